/*
 * Drives an AutoFilter over A1:C6 of a two-sheet workbook. setUp fills the data, binds the filter
 * to that range, adds one criteria shape per column and registers the columns. Each test then
 * applies criteria and checks which data rows are hidden. hidden() shows rows 1..5 as 'h' or '-',
 * and crit parses a criterion text under an operator code.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class AutoFilterJobsTest {

	private Workbook book;
	private Sheet sheet;
	private AutoFilter filter;
	private AutoFilterCriteria a, b, c;

	private void text(int r, int col, String s) {
		// Text goes through the workbook's name list. The index from addNameEntry is what the cell
		// refers to, with format 0.
		sheet.setCellData(r, col, new SharedStringCell(book, book.addNameEntry(new FormattedString(s)), (short) 0));
	}

	/** A1:C6: A = "b.x", "bax"; B = 10..50; C = 5, "pear", TRUE, #DIV/0!, blank. */
	@Before
	public void setUp() {
		book = new Workbook();
		book.createSheets(2);
		sheet = book.getSheet(0);
		text(1, 0, "b.x");
		text(2, 0, "bax");
		for (int r = 1; r <= 5; r++) {
			sheet.setCellDouble(r, 1, r * 10, (short) 0);
		}
		sheet.setCellDouble(1, 2, 5, (short) 0);
		text(2, 2, "pear");
		sheet.setCellBoolean(3, 2, true, (short) 0);
		sheet.setCellErrorValue(4, 2, (byte) 7, (short) 0);
		// The range covers header row 0 and data rows 1..5 over columns A..C.
		sheet.getAutoFilter().saveFilterDatabase(new CellRange(0, 0, 5, 2));
		filter = sheet.getAutoFilter();
		for (int i = 0; i < 3; i++) {
			filter.addCriteria(new CalcShape());
		}
		// distributeCriteria gives the three shapes to the columns, which getColumn then returns
		// by index.
		filter.distributeCriteria();
		a = filter.getColumn(0);
		b = filter.getColumn(1);
		c = filter.getColumn(2);
		for (int i = 0; i < 3; i++) {
			// Each column is registered; a6 shows that unregistering removes the column's shape
			// and its filter.
			filter.getColumn(i).setRegistered(true);
		}
	}

	private String hidden() {
		StringBuilder s = new StringBuilder();
		for (int r = 1; r <= 5; r++) {
			// One character per data row, top to bottom.
			s.append(sheet.isRowHidden(r) ? 'h' : '-');
		}
		return s.toString();
	}

	private static NamedValue crit(String text, int op) {
		return AutoFilterCriteria.parseCriterion(text, (byte) op);
	}

	@Test
	public void a1FilterBoundToFilterDatabase() {
		assertEquals(new CellRange(0, 0, 5, 2), filter.getRange());
		assertEquals("_FilterDatabase", filter.findFilterName().getName());
		assertEquals(3, filter.getColumnCount());
		assertSame(filter, sheet.getAutoFilter());
		AutoFilter none = book.getSheet(1).getAutoFilter();
		// A sheet without a filter range still returns an AutoFilter, and refresh leaves it
		// unfiltered.
		assertNull(none.getRange());
		none.refresh();
		assertFalse(none.isFiltered());
	}

	@Test
	public void a2FilterColumns() {
		b.applyFilter(crit("20", 4), (byte) 4);
		// Column B holds 10..50, so this criterion hides the rows holding 10 and 20.
		assertEquals("hh---", hidden());
		assertTrue(filter.isFiltered());
		b.applyDualFilter(crit("20", 6), (byte) 6, true, crit("40", 3), (byte) 3);
		// With the join flag true, the pair of criteria keeps 20, 30 and 40.
		assertEquals("h---h", hidden());
		b.applyDualFilter(crit("20", 1), (byte) 1, false, crit("40", 4), (byte) 4);
		// With the flag false, the pair keeps only 10 and 50.
		assertEquals("-hhh-", hidden());
		b.reset();
		c.applyFilter(AutoFilterCriteria.ALL_BLANKS_LABEL, (byte) 2);
		// The blanks label keeps only row 5, the blank cell of column C.
		assertEquals("hhhh-", hidden());
		c.clearFilter();
		a.applyPlainFilter(crit("BAX", 2));
		// The match ignores case: only "bax" in row 2 stays.
		assertEquals("h-hhh", hidden());
		a.clearFilter();
		b.reset();
		assertEquals("-----", hidden());
		assertFalse(filter.isFiltered());
		b.applyFilter(crit("20", 4), (byte) 4);
		// After these edits column B reads 100, 20, 1, 40, 50. The check follows refresh and
		// a.reset(), and b's stored criterion now hides the rows holding 20 and 1.
		sheet.setCellDouble(1, 1, 100, (short) 0);
		sheet.setCellDouble(3, 1, 1, (short) 0);
		filter.refresh();
		a.reset();
		assertEquals("-hh--", hidden());
	}

	@Test
	public void a3UniqueValues() {
		// A second 5 in row 5 must collapse into the first, leaving four unique values in column
		// C.
		sheet.setCellDouble(5, 2, 5, (short) 0);
		Object[] values = c.getUniqueValues().getValues();
		assertEquals(4, values.length);
		// Expected order: number, text, boolean, error.
		assertEquals(new Double(5), ((NamedValue) values[0]).getValue());
		assertEquals("pear", ((NamedValue) values[1]).getValue());
		assertEquals(Boolean.TRUE, ((NamedValue) values[2]).getValue());
		assertTrue(((NamedValue) values[3]).getValue() instanceof com.tf.cvcalc.base.formula.FormulaValue);
		ValueArray bValues = b.getUniqueValues();
		assertEquals(5, bValues.getValues().length);
		assertTrue(bValues.isComplete());
		text(3, 0, "apple");
		text(4, 0, "Banana");
		text(5, 0, "(pear)");
		// Text sorts without regard to case, with punctuation first.
		assertEquals("[(pear), apple, b.x, Banana, bax]", java.util.Arrays.toString(a.getUniqueValues().getValues()));
		// Rows 6..1050 add more values. At row 1000 there are exactly 1000 unique values and the
		// list is still complete; beyond that it caps at 1000 and reports incomplete.
		for (int r = 6; r <= 1050; r++) {
			sheet.setCellDouble(r, 1, r * 10, (short) 0);
			if (r == 1000) {
				assertTrue(b.getUniqueValues().isComplete());
			}
		}
		assertEquals(1000, b.getUniqueValues().getValues().length);
		assertFalse(b.getUniqueValues().isComplete());
	}

	@Test
	public void a4ExpandRange() {
		sheet.setCellDouble(6, 1, 60, (short) 0);
		// A value in row 6, just below the range, makes expandRange reach row 6.
		assertEquals(6, filter.expandRange(filter.getRange(), filter.getRange()).getLastRow());
		b.applyFilter(crit("50", 4), (byte) 4);
		// Applying a filter stores the expanded range, so row 6 is filtered as well; only its 60
		// stays visible.
		assertEquals(new CellRange(0, 0, 6, 2), filter.getRange());
		assertEquals("hhhhh", hidden());
		assertFalse(sheet.isRowHidden(6));
	}

	@Test
	public void a5ParseCriterion() {
		// The text is parsed as an integer, a double or a boolean. Text under codes 7 and 11 gets
		// * wildcards: one at the end for 7, one on each side for 11.
		assertEquals(new Integer(12), crit("12", 1).getValue());
		assertEquals(new Double(1.5), crit("1.5", 3).getValue());
		assertEquals(Boolean.TRUE, crit("TRUE", 5).getValue());
		assertEquals("abc*", crit("abc", 7).getValue());
		assertEquals("*abc*", crit("abc", 11).getKey());
	}

	@Test
	public void a6FilterButtons() {
		CalcShape shape = b.getShape();
		// The button shape points back to its column and is in the sheet's shape list.
		assertSame(b, shape.getHostObj());
		assertTrue(sheet.getShapes().indexOf(shape) > -1);
		filter.updateColumnRanges(filter.getRange());
		assertNotNull(shape.getAnchor());
		b.applyFilter(crit("20", 4), (byte) 4);
		shape.setBounds(new com.tf.drawing.BasicShapeBounds(0, 0, 16, 16));
		// The copy's host shares the same first criterion object.
		AutoFilterCriteria copy = (AutoFilterCriteria) ((CalcShape) shape.copyShape()).getHostObj();
		assertSame(b.getFirstCriterion(), copy.getFirstCriterion());
		b.setRegistered(false);
		// Unregistering removes the shape and drops the column's filter, so the sheet is no longer
		// filtered.
		assertEquals(-1, sheet.getShapes().indexOf(shape));
		assertFalse(filter.isFiltered());
	}

	@Test
	public void a7SheetFilters() {
		assertNotNull(FilterFactory.createFilter(sheet, new CellRange[] { filter.getRange() }));
		PlaceholderFilter placeholder = new PlaceholderFilter(sheet, 1);
		assertEquals(0, placeholder.getEmptyValue(1, 2));
		assertNull(placeholder.createEmptyCell(4));
	}

	@Test
	public void topAndPercentRulesFilterTheirRows() {
		// This rule keeps 40 and 50, and the rule below keeps 10 and 20. Each check follows
		// refresh and applyFilter.
		b.setRule(false, true, 2);
		filter.refresh();
		filter.applyFilter();
		assertEquals("hhh--", hidden());
		b.setRule(true, false, 40);
		filter.refresh();
		filter.applyFilter();
		assertEquals("--hhh", hidden());
	}

	@Test
	public void wildcardsMatchDotsAndParensLiterally() {
		// The dot matches literally: only "b.x" in row 1 starts with "b.".
		a.applyFilter(crit("b.", 7), (byte) 7);
		assertEquals("-hhhh", hidden());
		// No cell in column A contains "(", so every row is hidden.
		a.applyFilter(crit("(", 11), (byte) 11);
		assertEquals("hhhhh", hidden());
		text(3, 0, "x\\e1");
		// The backslash is literal too: only x\e1 in row 3 matches.
		a.applyFilter(crit("\\e", 11), (byte) 11);
		assertEquals("hh-hh", hidden());
	}
}
