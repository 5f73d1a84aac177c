/*
 * Exercises small document value types through what they return: equality, cloning and string
 * forms of formatted and positioned strings, the flag word of a rich text box, option bits of a
 * named blob, name lookup in a style list, cloning of a change log, and a few index holders. Each
 * test builds its objects fresh, so no state passes between them.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

import com.tf.cvcalc.base.text.TextRun;

public class RecordJobsTest {

	// M5: strings with runs, positioned strings and text boxes
	@Test
	public void stringsWithRuns() {
		TextRun[] runs = { new TextRun(0, 2, (short) 1) };
		FormattedString s = new FormattedString("ab", runs);
		assertEquals(s, new FormattedString("ab", new TextRun[] { new TextRun(0, 2, (short) 1) }));
		// Equality compares the runs as well as the text: the same text with a run whose last
		// argument differs is unequal, and so is the text with no runs at all.
		assertFalse(s.equals(new FormattedString("ab", new TextRun[] { new TextRun(0, 2, (short) 2) })));
		assertFalse(s.equals(new FormattedString("ab")));
		assertEquals(s, s.clone());

		PositionedString p = new PositionedString("cd", runs, 3, 7);
		assertEquals(3, p.getStart());
		// The string form is the text, then " >> ", then the two position arguments 3 and 7.
		assertEquals("cd >> 3, 7", p.toString());

		RichText box = new RichText("text", null);
		// limit 8388608 -> size index 7 in bits 1-3, offset 0, wrapped bit 9
		assertEquals(0x20E, box.getFlags());
		assertEquals("text", ((RichText) box.clone()).getText());
	}

	// M6: small records and lists
	@Test
	public void smallRecords() {
		Workbook book = new Workbook();
		NamedBlob blob = new NamedBlob("Print_Area", new byte[0], NamedBlob.OPTION_B);
		blob.addOptionE(NamedBlob.OPTION_E);
		assertTrue(blob.isOptionB() && blob.isOptionDOrE() && !blob.isOptionA());

		SheetNameList names = book.getStyles();
		names.add(new NamedBlob("a", null, (short) 0));
		names.add(blob);
		assertEquals(1, names.indexOfName("Print_Area"));
		// Lookup is case-sensitive: the lowercase spelling gives -1 although "Print_Area" sits at
		// index 1.
		assertEquals(-1, names.indexOfName("print_area"));

		TransactionLog log = new TransactionLog();
		log.addEntry(new DocChange() {
		});
		assertEquals(1, ((TransactionLog) log.clone()).getEntries().size());

		ObservableList list = new ObservableList(null);
		assertTrue(list.isEmpty());
		assertEquals(0, list.getCount());

		assertEquals(-1, new NamedValue("x", new Double(1)).compareTo(new NamedValue("y", new Double(2))));
		// Column 256 is beyond the range a location accepts, so it counts as invalid.
		assertTrue(new CellLocation(0, 256).isInvalid());
		IndexQuad quad = new IndexQuad();
		quad.setThird((short) 3);
		quad.reset();
		// reset cleared the third field set just before it, so it reads back 0.
		assertEquals(0, quad.getThird());
	}

	// A location clones, and an equal key built afresh finds the entry stored under the first one
	@Test
	public void locationClonesAndEqualKeysHashAlike() {
		CellLocation loc = new CellLocation(2, 3);
		assertEquals(loc, loc.clone());

		ArrayList entries = new ArrayList();
		entries.add("a");
		HashSet keys = new HashSet();
		keys.add(new CellKey(3, 1, 2, entries));
		// The second key wraps a separate list with equal contents, and the set still keeps one
		// element, so key equality and hashing follow the list contents rather than the list
		// instance.
		keys.add(new CellKey(3, 1, 2, new ArrayList(entries)));
		assertEquals(1, keys.size());
		assertTrue(keys.contains(new CellKey(3, 1, 2, new ArrayList(entries))));
	}
}
