/*
 * Tests the cell layer of Sheet: writing and reading each value kind, display text under number
 * formats, the order in which cell, row, column and default formats apply, moving cells and
 * formats into another workbook, external link records and format use counts. format() clones cell
 * format 0, sets the number format, font and quote prefix, and adds the result, which returns the
 * existing index when an equal format is already in the list.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.formula.FormulaValue;
import com.tf.cvcalc.base.text.TextRun;

public class CellJobsTest {

	private Workbook book;
	private Sheet sheet;

	@Before
	public void setUp() {
		book = new Workbook();
		book.createSheets(1);
		sheet = book.getSheet(0);
	}

	/** A cell format of the given workbook with the number format code, font and quote prefix. */
	private static short format(Workbook wb, String code, int font, boolean quote) {
		CellFormat f = (CellFormat) wb.getPageFormat().get(0).clone();
		// getIndex adds the code to the number format list when it is new.
		f.setNumberFormatIndex(wb.getNumberFormat().getIndex(code));
		f.setFontIndex((short) font);
		f.setQuotePrefix(quote);
		return (short) wb.getPageFormat().addCellFormat(f);
	}

	// C1: write values of each kind and read them back
	@Test
	public void writeAndReadValues() {
		sheet.setCellDouble(2, 3, 5.0, (short) 0);
		sheet.setCellBoolean(0, 0, true, (short) 0);
		sheet.setCellErrorValue(0, 1, (byte) 7, (short) 0);
		// The formula's cached result is passed as the bits of a double, so getCellDouble reads
		// back 2.5.
		sheet.setCellFormula(1, 0, new byte[] { 1 }, Double.doubleToLongBits(2.5), (byte) 0, (short) 0);
		// A text formula keeps both its token bytes and its cached text.
		sheet.setCellFormulaText(1, 1, new byte[] { 9 }, "txt", (byte) 0, (short) 0);
		sheet.setCellData(1, 2, new SharedStringCell(book, book.addNameByString("abc"), (short) 0));

		assertEquals(5.0, sheet.getCellDouble(2, 3), 0);
		assertEquals(new Double(5.0), sheet.getCellObject(2, 3));
		assertTrue(sheet.isBooleanCell(0, 0));
		// Error code 7 reads back as #DIV/0!.
		assertEquals("#DIV/0!", sheet.getCellObject(0, 1).toString());
		assertEquals(2.5, sheet.getCellDouble(1, 0), 0);
		assertEquals("txt", sheet.getCellText(1, 1));
		assertArrayEquals(new byte[] { 9 }, sheet.getCellBytes(1, 1));
		assertEquals("abc", sheet.getCellText(1, 2));
		// The kind code of a number cell is 33, and of a boolean cell 3.
		assertEquals(33, sheet.getCellKind(2, 3));
		assertEquals(3, sheet.getCellKind(0, 0));
		// the kind of an error cell, not its error code 7
		assertEquals(4, sheet.getCellKind(0, 1));
		// A cell that was never set counts as empty.
		assertTrue(sheet.isEmptyCell(5, 5));
		assertFalse(sheet.isEmptyCell(2, 3));
	}

	// C2: display text under the cell's number format
	@Test
	public void displayText() {
		sheet.setCellDouble(2, 3, 5.0, format(book, "0.00", 0, false));
		// Under m/d/yyyy, serial 45000 reads 3/15/2023 in the 1900 system.
		sheet.setCellDouble(0, 0, 45000, format(book, "m/d/yyyy", 0, false));
		sheet.setCellBoolean(0, 1, false, (short) 0);
		sheet.setCellErrorValue(0, 2, (byte) 7, (short) 0);
		sheet.setCellDouble(0, 3, 1234, format(book, "#,##0_);(#,##0)", 0, false));

		assertEquals("5.00", sheet.getPlainCellText(2, 3));
		assertEquals("5.00", new String(sheet.getCellChars(2, 3)));
		assertEquals("3/15/2023", sheet.getPlainCellText(0, 0));
		assertEquals("FALSE", sheet.getPlainCellText(0, 1));
		assertEquals("#DIV/0!", sheet.getPlainCellText(0, 2));
		// the "_)" space is marked for the renderer and left out of the plain text
		assertEquals("1,234", sheet.getPlainCellText(0, 3));
		// getFormattedChars uses the number format index passed in, not the cell's own format.
		assertEquals("5.00", new String(sheet.getFormattedChars(sheet.getCellData(2, 3), book.getNumberFormat().getIndex("0.00"))));

		// Switching the workbook to the 1904 system changes the text of the stored serial without
		// touching the cell.
		book.getDocInfoValue().setDateMode(true);
		assertEquals("3/16/2027", sheet.getPlainCellText(0, 0));

		TextRun[] runs = { new TextRun(0, 1, (short) 0), new TextRun(1, 2, (short) 0) };
		sheet.setCellData(0, 4, new SharedStringCell(book, book.addNameByString("xyz"), format(book, "@", 0, true)));
		sheet.setCellRuns(0, 4, runs);
		// The runs come back as they were set.
		assertArrayEquals(runs, sheet.getCellRuns(0, 4));
		// the quote comes from the format on reading, it is not stored with the runs
		assertEquals("'xyz", sheet.getCellText(0, 4));
		((SharedStringCell) sheet.getCellData(0, 4)).clearQuotePrefix();
		assertEquals("xyz", sheet.getCellText(0, 4));
	}

	// C3: format precedence cell -> row -> column -> default
	@Test
	public void formatPrecedence() {
		// One format per level, with different codes, so each lookup shows which level wins.
		short col = format(book, "0.0", 0, false);
		short row = format(book, "0.00", 0, false);
		short cell = format(book, "0.000", 0, false);
		short def = format(book, "0%", 0, false);
		// A format applied to the whole sheet becomes the default.
		sheet.setDefaultFormatIfWhole(new CellRange(0, 0, 65535, 255), def);
		assertEquals(def, sheet.getFormatIndexAt(9, 9));
		// A format on all of column 2 becomes that column's format.
		sheet.setRangeFormat(new CellRange(0, 2, 65535, 2), col);
		assertEquals(col, sheet.getFormatIndexAt(9, 2));
		// A format on all of row 5 beats the column format at (5,2) and covers the rest of row 5.
		sheet.setRangeFormat(new CellRange(5, 0, 5, 255), row);
		assertEquals(row, sheet.getFormatIndexAt(5, 2));
		assertEquals(row, sheet.getFormatIndexAt(5, 7));
		// A format set on the cell beats both the row and the column.
		sheet.setCellFormatIndex(5, 2, cell);
		assertEquals(cell, sheet.getFormatIndexAt(5, 2));
		assertEquals("0.000", book.getNumberFormat().getFormat(sheet.getCellFormatAt(5, 2).getNumberFormatIndex()).toString());
		// Font index 0, taken from the cloned format 0, resolves to the workbook's first font.
		assertEquals(book.getFormatSettings().get(0), sheet.getFontFormat(sheet.getCellFormatAt(5, 2)));
		// Only columns 1..3 of row 11 take the format, and column 4 keeps the default.
		sheet.setColumnsFormat(11, 1, 3, cell);
		for (int c = 1; c <= 3; c++) {
			assertEquals(cell, sheet.getFormatIndexAt(11, c));
		}
		assertEquals(def, sheet.getFormatIndexAt(11, 4));
	}

	// C9: a cell and a column format moved into another workbook keep text, font and number format
	@Test
	public void moveIntoAnotherWorkbook() {
		Workbook other = new Workbook();
		other.createSheets(1);
		// This font exists only in the source workbook, so the move has to carry it across.
		FontFormat font = new FontFormat("Serif", 14f);
		int fi = book.getFormatSettings().addFontFormat(font);
		short fmt = format(book, "0.00", fi, false);
		// One run covers all three characters with the new font.
		int s = book.addNameEntry(new FormattedString("abc", new TextRun[] { new TextRun(0, 3, (short) fi) }));
		sheet.setCellData(0, 0, new SharedStringCell(book, s, fmt));
		// A column 4 format, which moves through the row info rather than with the cells.
		sheet.setRangeFormat(new CellRange(0, 4, 65535, 4), fmt);

		SheetCells row = sheet.getRow(0);
		// setBook moves the row's cells to the other workbook's sheet, and attachContext does the
		// same for the column formats.
		row.setBook(other.getSheet(0));
		sheet.getRowInfo().attachContext(other);

		FormatProperty cell = (FormatProperty) row.getCell(0);
		assertEquals("abc", cell.getStringValue());
		// The string index must now refer to the other workbook's name list, and its run's font
		// must resolve there to an equal font.
		FormattedString moved = (FormattedString) other.getNameList().get(cell.getIndexValue());
		assertEquals(font, other.getFormatSettings().get(moved.getRuns()[0].getFontIndex()));
		// Both the cell's format and column 4's format must resolve in the other workbook to the
		// same font and the 0.00 code.
		for (short f : new short[] { cell.getFormatIndex(), sheet.getRowInfo().findEntry(4).getValueB() }) {
			CellFormat cf = other.getPageFormat().get(f);
			assertEquals(font, other.getFormatSettings().get(cf.getFontIndex()));
			assertEquals("0.00", other.getNumberFormat().getFormat(cf.getNumberFormatIndex()).toString());
		}
	}

	// C9: a row detached from its sheet, then attached to a sheet of another workbook
	@Test
	public void detachedRowMovesIntoAnotherWorkbook() {
		Workbook other = new Workbook();
		other.createSheets(1);
		short fmt = format(book, "0.00", 0, false);
		sheet.setCellData(0, 0, new SharedStringCell(book, book.addNameByString("abc"), fmt));

		SheetCells row = sheet.getRow(0);
		// The row is detached (null) before it is attached, and the string and format must still
		// carry across.
		row.setBook(null);
		row.setBook(other.getSheet(0));

		FormatProperty cell = (FormatProperty) row.getCell(0);
		assertEquals("abc", cell.getStringValue());
		CellFormat cf = other.getPageFormat().get(cell.getFormatIndex());
		assertEquals("0.00", other.getNumberFormat().getFormat(cf.getNumberFormatIndex()).toString());
	}

	// C10: link record names and the value cache recorded when the linked workbook is read in
	@Test
	public void linkRecordAndValueCache() throws Exception {
		sheet.setCellDouble(1, 1, 4.0, (short) 0);
		sheet.setCellData(1, 2, new SharedStringCell(book, book.addNameByString("x"), (short) 0));
		sheet.setCellBoolean(2, 1, true, (short) 0);
		sheet.setCellErrorValue(2, 2, (byte) 23, (short) 0);

		// A link record named by its path. Sheet names get indexes 0 and 1 in the order they are
		// added.
		CellData link = new CellData(0, "C:\\book.xls");
		assertEquals(0, link.addName("Sheet1"));
		assertEquals(1, link.addName("Sheet2"));
		assertEquals(1, link.indexOfName("Sheet2"));
		assertEquals("C:\\book.xls", link.getText());

		Area3DPtg area = new Area3DPtg();
		area.setBounds(1, 1, 2, 2);
		// getLayout builds a sheet of the linked values for the area (1,1)..(2,2); here the linked
		// workbook is book itself.
		Sheet layout = link.getLayout(area, book, book);
		assertNotNull(layout);
		// Values come back by kind: a Double, a String, a Boolean, and the error as its Integer
		// code.
		Object[][] values = link.getValues(0, book, 1, 2, 1, 2);
		assertEquals(new Double(4.0), values[0][0]);
		assertEquals("x", values[0][1]);
		assertEquals(Boolean.TRUE, values[1][0]);
		assertEquals(new Integer(23), values[1][1]);
		assertEquals(4.0, layout.getCellDouble(1, 1), 0);
		// In the layout, error 23 reads back as #REF!.
		assertEquals("#REF!", layout.getPlainCellText(2, 2));
	}

	// Changing a cell's format moves one use from the old format to the new one
	@Test
	public void formatChangeMovesReference() {
		short a = format(book, "0.0", 0, false);
		short b = format(book, "0.00", 0, false);
		// Format 0 is already in use, so its count is checked relative to this starting value.
		int uses0 = book.getPageFormat().getReferenceCount(0);
		new NumberCell(book, 1, (short) 0);
		NumberCell cell = new NumberCell(book, 1, a);
		// a new cell adds a use of its own format and takes none from format 0
		assertEquals(uses0 + 1, book.getPageFormat().getReferenceCount(0));
		assertEquals(1, book.getPageFormat().getReferenceCount(a));
		// Giving the cell a new format moves its use: the count of a drops to 0 and the count of b
		// rises to 1.
		cell.setDoubleValue(2, b);
		assertEquals(0, book.getPageFormat().getReferenceCount(a));
		assertEquals(1, book.getPageFormat().getReferenceCount(b));
	}

	// IntegerCell gives its text through getStringValue; error literals parse to their values
	@Test
	public void integerAndErrorText() {
		assertEquals("12", new IntegerCell(book, 12, (short) 0).getStringValue());
		assertEquals("#N/A", FormulaValue.parse("#n/a").toString());
		// Text that is not an error literal parses to null.
		assertNull(FormulaValue.parse("abc"));
	}
}
