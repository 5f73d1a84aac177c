package com.tf.cvcalc.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.tf.cvcalc.doc.util.FileUtils;

public class OtherJobsTest {

	private static void settingsWithPath(String path) {
		CalcSettings settings = new CalcSettings();
		if (path != null) {
			settings.getProperties().setProperty("String Path", path);
		}
		AppEnvironment.getInstance().setSettings(settings);
	}

	@Test
	public void m1HeaderFooterText() {
		Workbook book = new Workbook();
		book.createSheets(2);
		HeaderFooter hf = new HeaderFooter(new FieldValue[] { new FieldValue((short) 0, FieldValue.PAGE_NUMBER) },
				new FieldValue[0], new FieldValue[] { new FieldValue((short) 0, FieldValue.TYPE_5) }, book);
		assertEquals("1, Sheet1", hf.toString());
		assertEquals("(none)", new HeaderFooter(book).toString());
	}

	@Test
	public void m1FileNameFieldWithoutPathIsEmpty() {
		FieldValue file = new FieldValue((short) 0, FieldValue.FILE_NAME);
		try {
			settingsWithPath(null);
			assertEquals("", FieldValue.resolveText(null, file, false));
			settingsWithPath("C:\\d\\a.xls");
			assertEquals("a.xls", FieldValue.resolveText(null, file, false));
		} finally {
			AppEnvironment.getInstance().setSettings(null);
		}
	}

	@Test
	public void m2PathHelpers() {
		assertEquals("a.xls", FileUtils.getFileName("C:\\d\\a.xls"));
		assertEquals("A:", FileUtils.getRootPrefix("A:\\test\\"));
		assertNull(FileUtils.getRootPrefix("test"));
		assertTrue(FileUtils.matchesWildcard("abc", "a*"));
		assertTrue(FileUtils.matchesWildcard("a.c", "a?c"));
		assertFalse(FileUtils.matchesWildcard("abc", "a.c"));
		assertFalse(FileUtils.matchesWildcard("abc", "a.*"));
		assertTrue(FileUtils.matchesWildcard("A\\E1", "A\\E?"));
		assertTrue(FileUtils.matchesWildcard("C:\\EXPORT\\DATA", "C:\\EXPORT\\*"));
		assertTrue(FileUtils.matchesWildcard("LINE1\nLINE2", "LINE1*"));
	}

	@Test
	public void m2ResourcePathUsesTheFolderOfTheCurrentFile() {
		try {
			settingsWithPath("C:\\a.xls_old\\a.xls");
			PositionedString s = FileUtils.toResourcePath("C:\\a.xls_old\\sub\\b.xls");
			assertEquals("sub\u0003b.xls", s.getText());
			// paths without a drive prefix
			settingsWithPath("/home/u/a.xls");
			s = FileUtils.toResourcePath("/tmp/b.xls");
			assertEquals("tmp\u0003b.xls", s.getText());
			assertEquals(2, s.getEnd());
			s = FileUtils.toResourcePath("D:\\x\\y.xls");
			assertEquals("Dx\u0003y.xls", s.getText());
			assertEquals(1, s.getEnd());
		} finally {
			AppEnvironment.getInstance().setSettings(null);
		}
	}

	@Test
	public void m3ValueOrdering() {
		Object[] values = { Boolean.TRUE, "Banana", Integer.valueOf(10), "apple", Double.valueOf(2), "" };
		Arrays.sort(values, AppEnvironment.getComparator());
		assertArrayEquals(new Object[] { Double.valueOf(2), Integer.valueOf(10), "", "apple", "Banana", Boolean.TRUE },
				values);
		String[] order = { "", "10", "2", "apple", "\u00e6ble", "Banana" };
		java.util.Random random = new java.util.Random(1);
		for (int n = 0; n < 300; n++) {
			String[] mix = new String[64];
			for (int i = 0; i < mix.length; i++) {
				mix[i] = order[random.nextInt(order.length)];
			}
			Arrays.sort(mix, AppEnvironment.getComparator());
			for (int i = 1; i < mix.length; i++) {
				assertTrue(Arrays.asList(order).indexOf(mix[i - 1]) <= Arrays.asList(order).indexOf(mix[i]));
			}
		}
	}

	@Test
	public void m4LocalizedStrings() {
		assertEquals("Sheet", CVResourceHolder.getString("ID_OBJECT_SHEET_NAME"));
	}
}
