/*
 * Keeps the filter state for one column of an AutoFilter range: either one or two criteria,
 * combined with AND or OR, or a top/percent rule. It also keeps one visibility flag per data row
 * below the header. Each apply method clears the old filter and has the context commit its
 * expanded range. It then stores the new criteria and reads every row of the column, shifted by
 * this object's index in the context, into a NamedValue pair. Finally it asks the context to
 * update row visibility and hide rows. The shape's presence in the sheet's shape list decides
 * whether a stored first criterion counts as an active filter.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.formula.FormulaValue;
import com.tf.cvcalc.doc.util.FileUtils;
import com.tf.drawing.IShapeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFilterCriteria implements Copyable {
	/** Name of special criterion that matches no rows.  This is used for the "All blanks" filter. */
	public static final String ALL_BLANKS_LABEL = CVResourceHolder
			.getString("ID_AUTOFILTER_DOPER_DOPER_ALL_BLANKS");

	/** Name of special criterion that matches all rows except those that match the "All blanks" filter. */
	public static final String ALL_NON_BLANKS_LABEL = CVResourceHolder
			.getString("ID_AUTOFILTER_DOPER_DOPER_ALL_NON_BLANKS");
	
	
	// =============================================================================
	// Private Statics
	// =============================================================================	
	
    private static final int MAX_RESULTS = 1000;
    

	/**	The shape instance of this criteria */
	protected CalcShape shape;
	/**	The top or percent rule of this criteria, if any. */
	protected FilterRule rule;
	// true if criteria are ANDed; false if they are ORed
	private boolean matchAll;

	// critera
	private Criterion firstCriterion;
	/**
	 * Set only through setCriteria; while it is non-null, applyToRange takes the two-criteria
	 * path.
	 */
	private Criterion secondCriterion;
	/** one element per row from top of AutoFilter range + 1 */
	protected boolean[] visibleRows;
	
	/**	The context of criteria. */
	protected AutoFilter context;

	/**
	 * Only stored and returned; the row loops in this class always skip exactly one header row,
	 * whatever this value is.
	 */
	private int headerRowCount;

	/**
	 * When true, operator 2 compares the whole text ignoring case and never treats wildcard
	 * characters as a pattern; applyPlainFilter sets it, and applyFilter and applyDualFilter clear
	 * it.
	 */
	protected boolean plainMatch;

	/**
	 * Index i of the flags stands for sheet row firstRow+1+i of the range, so numberOfRows should
	 * cover the data rows below the header.
	 */
	public AutoFilterCriteria(AutoFilter context, int numberOfRows) {
		super();
		this.context = context;
		visibleRows = new boolean[numberOfRows];
		Arrays.fill(visibleRows, true);
	}

	/**
	 * The column index of this criteria within the AutoFilter, used as the column shift in
	 * shiftRange; for example, index 2 on a range starting at column C reads column E.
	 */
	protected int getOffset() {
		return context.indexOfColumn(this);
	}

	/**
	 * A stored rule alone counts as a filter; a first criterion counts only while the shape is in
	 * the sheet's shape list.
	 */
	public boolean hasCriteria() {
		return (rule != null) || ((firstCriterion != null) && isRegistered());
	}

	public void setRule(boolean percent, boolean top, int value) {
		rule = new FilterRule(percent, top, value);
	}

	public void setFirstCriterion(Object value, byte operator) {
		firstCriterion = createCriterion(value, operator);
	}

	/**
	 * <p>Requests the context to update the rows visible on the sheet.</p>
	 * @param value
	 */
	public boolean applyPlainFilter(Object value) {
    	clearFilter();
		plainMatch = true;

		// Runs before context.getRange so that the range is read after the context commits its
		// expanded range.
		prepareUpdate();
		// Operator 2 with plainMatch set makes matchesCriterion compare the whole cell text,
		// ignoring case, with no wildcard handling.
		setFirstCriterion(value, (byte) 2);
		CellRange range = context.getRange();
		// applyCriteria returns true when it set at least one row's flag to hidden.
		boolean nonBlanksHidden = applyCriteria(getOffsetRange(range));

		context.updateRowVisibility();
		// The whole unshifted range is handed to context.hideRows after the visibility update.
		releaseRange(range);
		return nonBlanksHidden;
	}

	protected void prepareUpdate() {
		context.commitExpandedRange();
	}

	/**
	 * Same flow as applyPlainFilter, but with the given operator, and a criterion containing
	 * wildcards may match as a pattern.
	 */
	public boolean applyFilter(Object value, byte operator) {
    	clearFilter();
		plainMatch = false;

		prepareUpdate();
		setFirstCriterion(value, operator);
		CellRange range = context.getRange();
		boolean nonBlanksHidden = applyCriteria(getOffsetRange(range));

		context.updateRowVisibility();
		releaseRange(range);
		return nonBlanksHidden;
	}
	
	/**
	 * Turns a null other value into the empty string and drops one leading apostrophe from it
	 * before a case-insensitive compare; for example, "abc" matches "'ABC".
	 */
	private boolean matchesText(String text, Object other) {
	    String otherString = other instanceof String ? (String) other
                : other == null ? "" : other.toString(); //$NON-NLS-1$

        // strip a leading tick used to force a text interpretation
        if (otherString.startsWith("'")) {
          otherString = otherString.substring(1);
        }
	        return text.equalsIgnoreCase(otherString);
	}

	/**
	 * Uppercases both sides so the match ignores case; the second argument is the pattern.
	 */
	private boolean matchesWildcard(String text, String criterionText) {
		return FileUtils.matchesWildcard(text.toUpperCase(), criterionText.toUpperCase());
	}

	/**
	 * lhs is the criterion's NamedValue and rhs the cell's, and each comparison puts the criterion
	 * on the left; so operator 1 holds when the criterion is greater than the cell, e.g. criterion
	 * 5 against cell 3.0 gives 5.0 > 3.0, true.
	 */
	private boolean matchesCriterion(Object lhs, Object rhs_, byte operator) {
		NamedValue lhs2 = (NamedValue) lhs;
		NamedValue rhs = (NamedValue) rhs_;
		// A blank cell arrives as null and matches only a criterion that is null or holds a null
		// value.
		if (rhs == null) {
			if (lhs2 != null && lhs2.getValue() != null) {
				return false;
			} else {
				return true;
			}
		}
		boolean result = false;
		switch (operator) {
			// For operators 1, 3, 4 and 6 a type mismatch between criterion and cell leaves the
			// result false; booleans order false before true, so here only true against false
			// holds.
			case 1:
				if ((lhs2.getValue() instanceof Integer) || (lhs2.getValue() instanceof Double)) {
					if ((rhs.getValue() instanceof Integer) || (rhs.getValue() instanceof Double)) {
						result = ((Number) lhs2.getValue()).doubleValue() > ((Number) rhs.getValue())
								.doubleValue();
					}
				} else if (lhs2.getValue() instanceof Boolean) {
					if (rhs.getValue() instanceof Boolean) {
						result = ((Boolean) lhs2.getValue()).booleanValue() && !((Boolean) rhs.getValue()).booleanValue();
					}
				} else if (lhs2.getValue() instanceof FormulaValue) {
					if (rhs.getValue() instanceof FormulaValue) {
						result = ((FormulaValue) lhs2.getValue()).getNumeric() > ((FormulaValue) rhs.getValue())
								.getNumeric();
					}
				} else if (rhs.getValue() instanceof String) {
					result = AppEnvironment.getComparator().compare(lhs2.getKey(), rhs.getValue()) > 0;
				}
				break;
			case 2:
				// Without plainMatch, a criterion containing a wildcard is matched as a pattern,
				// and only against text cells; otherwise the whole text is compared, ignoring
				// case.
				if (plainMatch || !FileUtils.hasWildcard(lhs2.getKey())) {
					result = matchesText(lhs2.getKey(), rhs.getKey());
				} else if (rhs.getValue() instanceof String) {
					result = matchesWildcard(rhs.getKey(), lhs2.getKey());
				}
				break;
			case 3:
				if ((lhs2.getValue() instanceof Integer) || (lhs2.getValue() instanceof Double)) {
					if ((rhs.getValue() instanceof Integer) || (rhs.getValue() instanceof Double)) {
						result = ((Number) lhs2.getValue()).doubleValue() >= ((Number) rhs.getValue())
								.doubleValue();
					}
				} else if (lhs2.getValue() instanceof Boolean) {
					if (rhs.getValue() instanceof Boolean) {
						boolean a = (Boolean) lhs2.getValue();
						boolean b = (Boolean) rhs.getValue();
						result = a || !b;
					}
				} else if (lhs2.getValue() instanceof FormulaValue) {
					if (rhs.getValue() instanceof FormulaValue) {
						result = ((FormulaValue) lhs2.getValue()).getNumeric() >= ((FormulaValue) rhs.getValue())
								.getNumeric();
					}
				} else if (rhs.getValue() instanceof String) {
					result = AppEnvironment.getComparator().compare(lhs2.getKey(), rhs.getKey()) >= 0;
				}
				break;
			case 4:
				if ((lhs2.getValue() instanceof Integer) || (lhs2.getValue() instanceof Double)) {
					if ((rhs.getValue() instanceof Integer) || (rhs.getValue() instanceof Double)) {
						result = ((Number) lhs2.getValue()).doubleValue() < ((Number) rhs.getValue())
								.doubleValue();
					}
				} else if (lhs2.getValue() instanceof Boolean) {
					if (rhs.getValue() instanceof Boolean) {
						result = !((Boolean) lhs2.getValue()).booleanValue() && ((Boolean) rhs.getValue()).booleanValue();
					}
				} else if (lhs2.getValue() instanceof FormulaValue) {
					if (rhs.getValue() instanceof FormulaValue) {
						result = ((FormulaValue) lhs2.getValue()).getNumeric() < ((FormulaValue) rhs.getValue())
								.getNumeric();
					}
				} else if (rhs.getValue() instanceof String) {
					result = AppEnvironment.getComparator().compare(lhs2.getKey(), rhs.getKey()) < 0;
				}
				break;
			case 5:
				// Not-equal starts true, so a type mismatch counts as different; e.g. criterion 5
				// against a text cell keeps the row.
				result = true;
				if ((lhs2.getValue() instanceof Integer) || (lhs2.getValue() instanceof Double)) {
					if ((rhs.getValue() instanceof Integer) || (rhs.getValue() instanceof Double)) {
						result = ((Number) lhs2.getValue()).doubleValue() != ((Number) rhs.getValue())
								.doubleValue();
					}
				} else if (lhs2.getValue() instanceof Boolean) {
					if (rhs.getValue() instanceof Boolean) {
						result = ((Boolean) lhs2.getValue()).booleanValue() != ((Boolean) rhs.getValue())
								.booleanValue();
					}
				} else if (lhs2.getValue() instanceof FormulaValue) {
					if (rhs.getValue() instanceof FormulaValue) {
						result = ((FormulaValue) lhs2.getValue()).getNumeric() != ((FormulaValue) rhs.getValue())
								.getNumeric();
					}
				} else if (rhs.getValue() instanceof String) {
					result = AppEnvironment.getComparator().compare(lhs2.getKey(), rhs.getKey()) != 0;
				}
				break;
			case 6:
				if ((lhs2.getValue() instanceof Integer) || (lhs2.getValue() instanceof Double)) {
					if ((rhs.getValue() instanceof Integer) || (rhs.getValue() instanceof Double)) {
						result = ((Number) lhs2.getValue()).doubleValue() <= ((Number) rhs.getValue())
								.doubleValue();
					}
				} else if (lhs2.getValue() instanceof Boolean) {
					if (rhs.getValue() instanceof Boolean) {
						boolean a = (Boolean) lhs2.getValue();
						boolean b = (Boolean) rhs.getValue();
						result = !a || b;
					}
				} else if (lhs2.getValue() instanceof FormulaValue) {
					if (rhs.getValue() instanceof FormulaValue) {
						result = ((FormulaValue) lhs2.getValue()).getNumeric() <= ((FormulaValue) rhs.getValue())
								.getNumeric();
					}
				} else if (rhs.getValue() instanceof String) {
					result = AppEnvironment.getComparator().compare(lhs2.getKey(), rhs.getKey()) <= 0;
				}
				break;
			// The criterion key serves as the pattern, of the form parseCriterion builds for these
			// codes (text*, *text, *text*); only text cells can match.
			case 7:
			case 9:
			case 11:
				if (rhs.getValue() instanceof String) {
					result = matchesWildcard(rhs.getKey(), lhs2.getKey());
				}
				break;
			case 8:
			case 10:
			case 12:
				// The negated forms keep every non-text cell, because the result falls through to
				// true when the cell is not text.
				if (rhs.getValue() instanceof String) {
					result = !matchesWildcard(rhs.getKey(), lhs2.getKey());
					break;
				}
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Builds a one-column range at firstColumn+offset with the same rows; the input's last column
	 * is ignored.
	 */
	private CellRange shiftRange(CellRange range, int offset) {
		return new CellRange(range.getFirstRow(),
				range.getFirstColumn() + offset, range.getLastRow(), range.getFirstColumn() + offset);
	}

	/**
	 * Reads rows from firstRow+1, so the header is skipped, and indexes the flags from 0. It only
	 * ever sets flags to false, so a caller wanting a fresh result fills them with true first, as
	 * applyToRange does.
	 */
	private boolean applyCriteria(CellRange range) {
		boolean hiding = false;
		Object lhs = firstCriterion.getValue();
		byte operator = firstCriterion.getOperator();

		int rowOffset = 0;
		for (int row = range.getFirstRow() + 1; row <= range.getLastRow(); row++) {
			NamedValue rhs = readCell(context.getSheet(), row, range.getFirstColumn());
			// The labels are compared by reference with the constants, so only those exact String
			// instances select the blank filters; an equal string built elsewhere goes through
			// matchesCriterion.
			if (lhs == AutoFilterCriteria.ALL_BLANKS_LABEL) {
				// "All blanks" keeps only empty cells, hiding any row whose cell has content.
				if (rhs != null) {
					hiding = true;
					visibleRows[rowOffset] = false;
				}
			} else if (lhs == AutoFilterCriteria.ALL_NON_BLANKS_LABEL) {
				if (rhs == null) {
					visibleRows[rowOffset] = false;
					hiding = true;
				}
			} else {
				if (!matchesCriterion(lhs, rhs, operator)) {
					visibleRows[rowOffset] = false;
					hiding = true;
				}
			}
			rowOffset++;
		}
		return hiding;
	}

	public void setCriteria(Object value1, byte operator1, boolean matchAll, Object value2,
			byte operator2) {
		firstCriterion = createCriterion(value1, operator1);
		secondCriterion = createCriterion(value2, operator2);
		setMatchAll(matchAll);
	}

	/**
	 * Stores both criteria and the AND/OR choice, then evaluates every row with applyDualCriteria.
	 */
	public boolean applyDualFilter(Object value1, byte operator1, boolean matchAll, Object value2,
			byte operator2) {
    	clearFilter();
		plainMatch = false;

		prepareUpdate();
		setCriteria(value1, operator1, matchAll, value2, operator2);
		CellRange range = context.getRange();
		boolean nonBlanksHidden = applyDualCriteria(getOffsetRange(range));

		context.updateRowVisibility();
		releaseRange(range);
		return nonBlanksHidden;
	}

	/**
	 * Unlike applyCriteria, this writes every flag as true or false, so no earlier state survives.
	 * Both criteria test the same cell, read twice; with matchAll false a row shows when either
	 * criterion matches. The blank labels get no special handling here.
	 */
	private boolean applyDualCriteria(CellRange range) {
		boolean hiding = false;
		Object lhs1 = firstCriterion.getValue();
		final byte operator1 = firstCriterion.getOperator();
		Object lhs2 = secondCriterion.getValue();
		final byte operator2 = secondCriterion.getOperator();

		final Sheet sheet = context.getSheet();
		int rowOffset = 0;
		for (int row = range.getFirstRow() + 1; row <= range.getLastRow(); row++) {
			NamedValue rhs1 = readCell(sheet, row, range.getFirstColumn());
			NamedValue rhs2 = readCell(sheet, row, range.getFirstColumn());
			boolean match1 = matchesCriterion(lhs1, rhs1, operator1);
			boolean match2 = matchesCriterion(lhs2, rhs2, operator2);
			boolean match = false;
			if (matchAll) {
				match = match1 && match2;
			} else {
				match = match1 || match2;
			}
			if (match) {
				visibleRows[rowOffset] = true;
			} else {
				hiding = true;
				visibleRows[rowOffset] = false;
			}
			rowOffset++;
		}
		return hiding;
	}

	protected void releaseRange(CellRange range) {
		context.hideRows(range);
	}

	protected void endUpdate() {
		context.updateRowVisibility();
	}

	/**
	 * Clears this column's criteria, then has the context apply its filter again.
	 */
	public void reset() {
		clearFilter();
		context.applyFilter();
	}

	/**
	 * Every flag is evaluated afresh. The single-criterion path only hides rows, so the flags are
	 * shown first.
	 */
	public void applyToRange(CellRange range) {
		// A first criterion takes precedence over a rule; the rule runs only when no first
		// criterion is stored.
		if (hasCriteria() && (firstCriterion != null)) {
			CellRange offsetRange = getOffsetRange(range);
			if (secondCriterion != null) {
				applyDualCriteria(offsetRange);
			} else {
				Arrays.fill(visibleRows, true);
				applyCriteria(offsetRange);
			}
		} else if (rule != null) {
			applyRule(getOffsetRange(range));
		}
	}

	/**
	 * Shows the rows holding the rule's count of highest (top) or lowest numbers, or that percent
	 * of the column's numbers rounded up; every flag is written, and rows without a number hide.
	 */
	private void applyRule(CellRange range) {
		final Sheet sheet = context.getSheet();
		List numbers = new ArrayList();
		for (int row = range.getFirstRow() + 1; row <= range.getLastRow(); row++) {
			NamedValue cell = readCell(sheet, row, range.getFirstColumn());
			// Only Double values count, and readCell makes every number cell a Double.
			if (cell != null && cell.getValue() instanceof Double) {
				numbers.add(cell.getValue());
			}
		}
		java.util.Collections.sort(numbers);
		// A percent rounds up: 7 numbers at 30 percent give (210+99)/100 = 3; the count is then
		// capped at the number of values.
		int count = rule.isPercent() ? (numbers.size() * rule.getValue() + 99) / 100 : rule.getValue();
		count = Math.min(count, numbers.size());
		int rowOffset = 0;
		for (int row = range.getFirstRow() + 1; row <= range.getLastRow(); row++) {
			NamedValue cell = readCell(sheet, row, range.getFirstColumn());
			boolean match = false;
			// A count of 0 hides every row, numeric ones included.
			if (count > 0 && cell != null && cell.getValue() instanceof Double) {
				double value = ((Double) cell.getValue()).doubleValue();
				// Top keeps values at or above the count-th largest, and bottom keeps values at or
				// below the count-th smallest, so ties at the threshold all show. For example,
				// numbers 1, 2, 2, 3 with top 2 set the threshold at numbers.get(2) = 2, and three
				// rows show.
				match = rule.isTop() ? value >= ((Double) numbers.get(numbers.size() - count)).doubleValue()
						: value <= ((Double) numbers.get(count - 1)).doubleValue();
			}
			visibleRows[rowOffset++] = match;
		}
	}

	/**
	 * Returns the field itself, so changes made by the caller alter this criteria's flags.
	 */
	boolean[] getVisibleRows() {
		return visibleRows;
	}

	private Criterion createCriterion(Object value, byte operator) {
		return new Criterion(value, operator);
	}

	/**
	 * Returns at once when hasCriteria is false, leaving the flags and any stored first criterion
	 * unchanged.
	 */
	public void clearFilter() {
		if (!hasCriteria()) {
			return;
		}
		Arrays.fill(visibleRows, true);
		firstCriterion = null;
		secondCriterion = null;
		rule = null;
		// Pushes the restored all-visible flags to the context.
		context.updateRowVisibility();
	}

	public boolean getMatchAll() {
		return matchAll;
	}

	public void setMatchAll(boolean b) {
		matchAll = b;
	}


	/**
	 * Links the shape back to this criteria as its host; this needs a non-null shape, since
	 * setHostObj is called on it.
	 */
	public void setShape(CalcShape shape_) {
		shape = shape_;
		shape.setHostObj(this);
	}
	
	public CalcShape getShape() {
		return shape;
	}

	/**
	 * Gives the clone its own flag array, while the criteria, rule, shape and context stay shared
	 * with the original; returns null if cloning is refused.
	 */
	public Object clone() {
		AutoFilterCriteria crs = null;
		try {
			crs = (AutoFilterCriteria) super.clone();
			crs.visibleRows = visibleRows.clone();
		} catch (CloneNotSupportedException e) {
		}
		return crs;
		
	}
	
	/**
	 * Returns null for an empty cell. Otherwise the key is the trimmed display text, and the value
	 * is a Double for numbers, a Boolean for boolean kinds, or a FormulaValue parsed from the
	 * error byte. For any other cell it is the text without one leading apostrophe.
	 */
	private NamedValue readCell(Sheet sheet, int row, int column) {
		if (sheet.isEmptyCell(row, column))
			return null;
		String key = sheet.getCellText(row, column).trim();
		Object value;
		if (sheet.isNumberCell(row, column)) {
			value = new Double(sheet.getCellDouble(row, column));
		} else if (sheet.isBooleanKind(row, column)) {
			value = new Boolean(sheet.isBooleanCell(row, column));
		} else if (sheet.isErrorCell(row, column)) {
			value = FormulaValue.parse(sheet.getRow(row).getByteValue(column));
		} else {
			// strip a leading tick used to force a text interpretation
			if (key.startsWith("'")) {
				key = key.substring(1);
			}
			value = key;
		}
		return new NamedValue(key, value);		 
	}
	
    /**
     * Returns a list of the unique values in the column of this criteria.
     */
	public ValueArray getUniqueValues() {
		boolean hasBlanks = false;
		CellRange range = context.getRange();
		CellRange offsetRange = context.expandRange(getOffsetRange(range), range);

		Object format = null;

		final Sheet sheet = context.getSheet();
		Map distinct = new HashMap();
		List text = new ArrayList();
		List number = new ArrayList();
		List bool = new ArrayList();
		List error = new ArrayList();
		int column = offsetRange.getFirstColumn();
        int actualCount = 0;
        
        boolean[] visibilityExcluding = context.computeVisibilityExcluding(this);
        int visIndex = 0;
		for (int row = offsetRange.getFirstRow() + 1; row <= offsetRange.getLastRow(); row++) {
			int i = row - (offsetRange.getFirstRow() + 1);
            // Rows past the end of the exclusion array are always read; visIndex advances only
            // while i is within the array, so it stays equal to i.
            if ((i >= visibilityExcluding.length) || (visibilityExcluding[visIndex++])) {
				NamedValue value = readCell(sheet, row, column);
				if (value != null) {
					// Uppercasing makes "Abc" and "ABC" one entry, and the first one seen is kept.
					String key = value.getKey().toUpperCase();

                    if (!distinct.containsKey(key)) {
                        actualCount++;
						// A distinct value past MAX_RESULTS is left out, and the result then reports
						// itself incomplete.
						if (actualCount > MAX_RESULTS) {
							break;
						}
						distinct.put(key, format);
						// Kinds 1, 17, 33 and 36 go to numbers, 3 to booleans, 4 to errors, and
						// every other kind to text.
						switch (sheet.getCellKind(row, column)) {
						case 1:
						case 17:
						case 33:
						case 36:
							number.add(value);
							break;
						case 3:
							bool.add(value);
							break;
						case 4:
							error.add(value);
							break;
						default:
							text.add(value);
							break;
						}
					}
				} else {
					hasBlanks = true;
				}
            }
		}

		distinct.clear();
		Object[] numberArray = number.toArray();
		Object[] textArray = text.toArray();
		Object[] boolArray = bool.toArray();
		Object[] errorArray = error.toArray();

		java.util.Arrays.sort(numberArray, AppEnvironment.getComparator());
		java.util.Arrays.sort(textArray, AppEnvironment.getComparator());
		java.util.Arrays.sort(boolArray, AppEnvironment.getComparator());
		java.util.Arrays.sort(errorArray, AppEnvironment.getComparator());

		Object[] result = new Object[numberArray.length + textArray.length + boolArray.length + errorArray.length];
		int offset = 0;
		if(numberArray.length > 0){
			for (int i = 0; i < numberArray.length; i++) {
				result[i] = numberArray[i];
			}
			offset = numberArray.length;
		}

		if(textArray.length > 0){
			 System.arraycopy(textArray, 0, result, offset, textArray.length);
			offset +=  textArray.length;
		}

		if(boolArray.length > 0){
			System.arraycopy(boolArray, 0, result, offset, boolArray.length);
			offset += boolArray.length;
		}

		if(errorArray.length > 0)
			System.arraycopy(errorArray, 0, result, offset, errorArray.length);

		return new ValueArray(this, result, actualCount <= MAX_RESULTS);
	}
	
	
	/**
	 * The array of visibility rows is computed according to the number of rows currently
	 * determined for the data range; if that range has been extended, this array must become larger
	 * and marked as visible.
	 */
	void resizeVisibleRows(int requestedSize) {
		// requestedSize must be at least the current length, because arraycopy copies the whole
		// old array into the new one.
		boolean[] newVisibleRows = new boolean[requestedSize];
		System.arraycopy(visibleRows, 0, newVisibleRows, 0, visibleRows.length);
		for (int index = visibleRows.length; index < newVisibleRows.length; index++) {
			newVisibleRows[index] = true;
		}
		visibleRows = newVisibleRows;
	}

	public Criterion getFirstCriterion() {
		return firstCriterion;
	}

	public Criterion getSecondCriterion() {
		return secondCriterion;
	}

	public FilterRule getRule() {
		return rule;
	}

	public AutoFilter getContext() {
		return context;
	}

	/**
	 * The context's current range, shifted to this column.
	 */
	public CellRange getRange() {
		return shiftRange(context.getRange(), getOffset());
	}
	
	public CellRange getOffsetRange(CellRange range) {
		return shiftRange(range, getOffset());
	}

	public int getHeaderRowCount() {
		return headerRowCount;
	}
	
	public void setHeaderRowCount(int count) {
		headerRowCount = count;
	}
	
	/**
	 * Returns the sheet row of the first visible data row; e.g. a range starting at row 4 with
	 * flags false, true gives 4+1+1 = 6. With no criteria, or no visible flag, it returns 4.
	 */
	public int getFirstVisibleRow() {
		if (hasCriteria()) {
			CellRange range = context.getRange();
			CellRange offsetRange = shiftRange(range, getOffset());
			for (int index = 0; index < visibleRows.length; index++) {
				if (visibleRows[index]) {
					return offsetRange.getFirstRow() + 1 + index;
				}
			}
		}
		return 4;
	}

	/**
	 * Returns true if the current filter was applied as a plain match.
	 */
	public boolean getPlainMatch() {
		return plainMatch;
	}

	/**
	 * Parses the raw criterion data into a NamedValue holding both its text and its typed value.
	 */
	public static NamedValue parseCriterion(Object rawData, byte operator) {
		String text = rawData.toString();
		Object typedValue = null;
		switch (operator) {
		case 7:
		case 8:
			typedValue = text + '*';
			break;
		case 9:
		case 10:
			typedValue = '*' + text;
			break;
		case 11:
		case 12:
			typedValue = '*' + text + '*';
			break;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
			try {
				int value = Integer.parseInt(text);
				typedValue = new Integer(value);
			} catch (Exception exc) {
				try {
					double dvalue = Double.parseDouble(text);
					typedValue = new Double(dvalue);
				} catch (Exception exc2) {
					if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
						typedValue = new Boolean(text);
					} else {
						FormulaValue formulaValue = FormulaValue.parse(text);
						if (formulaValue != null) {
							typedValue = formulaValue;
						} else {
							typedValue = text;
						}
					}
				}
			}
			break;
		default:
			// assume just plain text
			typedValue = text;
			break;
		}
		return new NamedValue(typedValue.toString().trim(), typedValue);
	}

    /**
     * Registration means this criteria's shape is in the sheet's shape list; hasCriteria depends
     * on it.
     */
    public boolean isRegistered() {
		IShapeList shapeList = context.getSheet().getShapes();
		if (shapeList.indexOf(shape) > -1) {
			return true;
		}
		return false;
    }
    
	/**
	 * Checks membership before adding or removing, so repeated calls never add the shape twice.
	 */
	public void setRegistered(boolean flag) {
		IShapeList shapeList = context.getSheet().getShapes();
		if (flag) {
			if (shapeList.indexOf(shape) == -1) {
				shapeList.add(shape);
			}
		} else {
			if (shapeList.indexOf(shape) > -1) {
				shapeList.remove(shape);
			}
		}
	}

	/**
	 * Re-anchors the shape over the given range, with its end bounds one past the last row and the
	 * last column and every offset zero.
	 */
	public void notifyRangeChanged(CellRange range, int index) {
		if (shape == null || range == null) {
			return;
		}

		com.tf.cvcalc.doc.CellBounds cellBounds = new com.tf.cvcalc.doc.CellBounds(
				range.getFirstRow(), 0, range.getFirstColumn(), 0, range.getLastRow() + 1, 0, range
						.getLastColumn() + 1, 0);

		shape.setAnchor(new ShapeAnchor(context.getSheet(), cellBounds));
	}
}
