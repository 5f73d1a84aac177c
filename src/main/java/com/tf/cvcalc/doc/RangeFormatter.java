package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.util.FormatRef;
import com.tf.cvcalc.base.util.CellValueData;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.util.RangeFormatUpdater;
import com.tf.drawing.IShapeList;

import java.util.Iterator;

/**
 * Applies a common format to cell ranges that become merged areas and keeps
 * the merged-range list and the cell anchors of the sheet in step.
 */
public class RangeFormatter {

    // Diagonal border style of the first cell of a range; cleared when the range does not keep it.
    protected byte borderStyle = 0;
    // borderStyle of each range, kept by createMetrics for the range's own restoreCells.
    protected byte[] borderStyles;

    public static final int OPTION_1 = 0;
    public static final int OPTION_2 = 0;
    public static final int OPTION_3 = 0;
    public static final int OPTION_4 = 0;

    protected Sheet sheet;
    protected AnchorTable anchors;

    public RangeFormatter(Sheet s) {
	sheet = s;
	anchors = sheet.getCellStyles();
    }

    public RangeFormatter(Sheet s, RangeFormatUpdater updater) {
	sheet = s;
	anchors = sheet.getCellStyles();
    }

    /**
     * Formats an area with the default updater.
     * 
     * @param area the ranges to format.
     */
    public void formatRange(SelectionRegion area) {
	formatRange(area, new RangeFormatUpdater(sheet));
    }

    /**
     * Formats an area using a specific updater.
     * 
     * @param area the ranges to format.
     * @param updater to format the cells.
     */
    public void formatRange(SelectionRegion area, RangeFormatUpdater updater) {
	CellRange[] ranges = area.getRanges();
	// Formats are read before applyRanges clears the cells, since prepareFormat looks at their
	// values, formats and anchors. metrics[i] and borderStyles[i] belong to ranges[i].
	FormatRef[] metrics = createMetrics(ranges);
	sheet.applyRanges(area);
	updater.setEnabled(false);
	for (int i = 0; i < ranges.length; i++) {
	    borderStyle = borderStyles[i];
	    restoreCells(ranges[i], metrics[i], updater);
	}
	area.setChangeState((int) sheet.getRevision());
    }

    /**
     * Clears the cells of the range and applies a common format to it.
     * 
     * @param range to format.
     */
    public void removeCells(CellRange range) {
	// Must run before applyRange, which clears what prepareFormat reads.
	FormatRef metrics = prepareFormat(range);
	sheet.applyRange(range);
	RangeFormatUpdater updater = new RangeFormatUpdater(sheet);
	updater.setNumericAttributes(false, 0, false, (byte) 0, false, 0, true, true, false, false, false, false);
	updater.setEnabled(false);
	restoreCells(range, metrics, updater);
    }

    /**
     * Clears the cells of the range and applies a common format to it.
     * 
     * @param range to format.
     * @param metrics to apply instead of the automatic ones.
     */
    public void removeCells(CellRange range, FormatRef metrics) {
	sheet.applyRange(range);
	RangeFormatUpdater updater = new RangeFormatUpdater(sheet);
	updater.setNumericAttributes(false, 0, false, (byte) 0, false, 0, true, true, false, false, false, false);
	updater.setEnabled(false);
	restoreCells(range, metrics, updater);
    }

    /**
     * Order matters: applyFormat sets the first cell's format, which copyFormat then reads and
     * spreads over the whole range, and anchors other than the first cell's are removed last.
     */
    protected void restoreCells(CellRange range, FormatRef metrics, RangeFormatUpdater updater) {
	// Apply format to the first cell of the range
	applyFormat(updater, range, metrics);
	// A clone is stored, so later changes to the caller's range leave the merged list alone.
	if (!range.isSingleCell()) {
	    // Only ranges of more than one cell are recorded as merged.
	    sheet.getRangeList().addRange((CellRange) range.clone());
	}

	copyFormat(updater, range);
	adjustAnchors(range);
    }

    /**
     * Gives the bounding box of the anchors inside the range, or null when there are none. The
     * first anchor seeds the bounds so they do not start from 0.
     */
    protected CellRange findMergedBounds(CellRange range) {
	Iterator mit = anchors.anchorsIn(range);
	int minr = 0, minc = 0, maxr = 0, maxc = 0;
	boolean first = true;

	while (mit.hasNext()) {
	    CellCommentInfo em = (CellCommentInfo) mit.next();

	    if (first) {
		minr = em.getRow();
		maxr = em.getRow();
		minc = em.getColumn();
		maxc = em.getColumn();
		first = false;
	    } else {
		minr = Math.min(minr, em.getRow());
		maxr = Math.max(maxr, em.getRow());
		minc = Math.min(minc, em.getColumn());
		maxc = Math.max(maxc, em.getColumn());
	    }
	}
	if (first)
	    return null;

	return new CellRange(minr, minc, maxr, maxc);
    }

    /**
     * Columns of the range clipped to the row's used span, then widened to the anchor bounds when
     * the row lies in them. For range columns 2..6, row span 4..9 and anchor columns 1..3, the
     * result is 4..6 widened to 1..6. A row with no cells gives the anchor columns, or null.
     */
    protected IndexRange computeRowSpan(int row, CellRange range, CellRange mBound) {
	IndexRange rowSpan = sheet.getColumnRange(row);

	if (rowSpan == null || rowSpan.getLength() <= 0) {
	    return mBound != null ? mBound.getColumnRange() : null;
	}

	int minColumn, maxColumn;

	if (mBound != null && mBound.containsRow(row)) {
	    minColumn = Math.max(range.getFirstColumn(), rowSpan.getStart());
	    maxColumn = Math.min(range.getLastColumn(), rowSpan.getEnd());
	    minColumn = Math.min(minColumn, mBound.getFirstColumn());
	    maxColumn = Math.max(maxColumn, mBound.getLastColumn());
	} else {
	    minColumn = Math.max(range.getFirstColumn(), rowSpan.getStart());
	    maxColumn = Math.min(range.getLastColumn(), rowSpan.getEnd());
	}

	return new IndexRange(minColumn, maxColumn);
    }

    /**
     * Rows of the range clipped to the sheet's used rows, then widened to the anchor bounds. For
     * range rows 0..10, sheet rows 3..7 and anchor rows 2..4, the result is 2..7.
     */
    protected IndexRange computeSpan(CellRange range, CellRange mBound) {
	int minRow, maxRow;

	minRow = Math.max(range.getFirstRow(), sheet.getFirstRow());
	maxRow = Math.min(range.getLastRow(), sheet.getLastIndex());
	if (mBound != null) {
	    minRow = Math.min(minRow, mBound.getFirstRow());
	    maxRow = Math.max(maxRow, mBound.getLastRow());
	}

	return new IndexRange(minRow, maxRow);
    }

    public final boolean hasAnyOverlap(CellRange[] area) {
	for (int i = 0; i < area.length; i++) {
	    if (isOverlapping(area[i]))
		return true;
	}

	return false;
    }

    /**
     * A range already in the merged list is never reported. Otherwise the result is true as soon
     * as a second cell in the span holds a value or an anchor.
     */
    public boolean isOverlapping(CellRange range) {
	if (sheet.getRangeList().indexOf(range) > -1)
	    return false;
	CellRange mergedBounds = findMergedBounds(range);
	IndexRange rowRange = computeSpan(range, mergedBounds);

	// A span whose first index is -1 gives false without scanning.
	if (rowRange.getStart() == -1)
	    return false;

	if (rowRange.getLength() > 0) {
	    int count = 0;

	    for (int row = rowRange.getStart(); row <= rowRange.getEnd(); row++) {
		IndexRange rowSpan = computeRowSpan(row, range, mergedBounds);
		if (rowSpan == null || rowSpan.getLength() <= 0)
		    continue;
		for (int column = rowSpan.getStart(); column <= rowSpan.getEnd(); column++) {
		    // Only cells that hold a value or an anchor are counted
		    if (sheet.isEmptyCell(row, column) && anchors.getAnchor(row, column) == null) {
			continue;
		    }
		    // Counting stops at two, as one occupied cell is allowed.
		    count++;
		    if (count > 1)
			return true;
		}
	    }
	}
	return false;
    }

    /**
     * Identifies the format reference for the given range.
     * 
     * @param range the current used range.
     * @return the format reference.
     */
    protected FormatRef prepareFormat(CellRange range) {
	// borderStyle starts as the first cell's diagonal style and drops to 0 whenever the scanned
	// span differs from the range or a scanned cell lacks a diagonal style; applyFormat then
	// clears the diagonal.
	borderStyle = sheet.getCellFormatAt(range.getFirstRow(), range.getFirstColumn()).getDiagonalStyle();

	// A range that is already merged keeps its format
	if (sheet.getRangeList().indexOf(range) > -1) {
	    // The clone keeps later changes from reaching the sheet's own reference.
	    return (FormatRef) sheet.getCellData(range.getFirstRow(), range.getFirstColumn()).clone();
	}

	CellRange mergedBounds = findMergedBounds(range);
	IndexRange rowRange = computeSpan(range, mergedBounds);

	if (!range.getRowRange().isSame(rowRange))
	    borderStyle = 0;

	CellValueData firstMetrics = null;

	if (rowRange.getStart() != -1) {
	    for (int r = rowRange.getStart(); r <= rowRange.getEnd(); r++) {
		IndexRange rowSpan = computeRowSpan(r, range, mergedBounds);
		if (rowSpan != null && !range.getColumnRange().isSame(rowSpan))
		    borderStyle = 0;
		if (rowSpan == null || rowSpan.getLength() <= 0) {
		    continue;
		}
		for (int c = rowSpan.getStart(); c <= rowSpan.getEnd(); c++) {
		    CellValueData metrics = sheet.getCellData(r, c);
		    if (!sheet.isEmptyCell(r, c)) {
			if (firstMetrics == null)
			    firstMetrics = metrics;
			if (!metrics.isEmpty()) {
			    // Check border
			    if (sheet.getCellFormat(metrics).getDiagonalStyle() == 0) {
				borderStyle = 0;
			    }
			} else {
			    if (sheet.getCellFormat(firstMetrics).getDiagonalStyle() == 0) {
				borderStyle = 0;
			    }
			}
		    }
		    // Apply format here if there is anchor
		    if (anchors.getAnchor(r, c) != null) {
			// An anchored cell with no format reference gets a merged copy of its format
			// registered, which also clears borderStyle.
			if (metrics == null) {
			    CellFormat newStyle = (CellFormat) sheet.getCellFormatAt(r, c)
				    .clone();
			    newStyle.setMerged(true);
			    sheet.setCellFormatIndex(r, c, (short) sheet.getWorkbook().getPageFormat()
				    .addCellFormat(newStyle));
			    borderStyle = 0;
			} else if (sheet.getCellFormat(metrics).getDiagonalStyle() == 0) {
			    borderStyle = 0;
			}
		    }
		}
	    }
	}
	// Registers a merged copy of the first cell's format and returns a clone of its new reference.
	if (firstMetrics == null) {
	    CellFormat newStyle = (CellFormat) sheet.getCellFormatAt(range.getFirstRow(), range.getFirstColumn())
		    .clone();
	    newStyle.setMerged(true);
	    short index = (short) sheet.getWorkbook().getPageFormat().addCellFormat(newStyle);
	    sheet.setCellFormatIndex(range.getFirstRow(), range.getFirstColumn(), index);

	    return (FormatRef) sheet.getCellData(range.getFirstRow(), range.getFirstColumn()).clone();
	}

	return (FormatRef) firstMetrics.clone();
    }

	/**
     * Applies the format reference to the first cell of the range.
     */
    protected void applyFormat(RangeFormatUpdater updater, CellRange range, FormatRef firstMetrics) {
	int row1 = range.getFirstRow();
	int col1 = range.getFirstColumn();
	// Read before setCellData replaces the first cell's format, so the original left and top
	// borders can be put back.
	CellFormat origFormat = sheet.getCellFormatAt(row1, col1);

	sheet.setCellData(row1, col1, (CellValueData) firstMetrics);
	CellFormat af = (CellFormat) sheet
		.getFormatByIndex(firstMetrics.getFormatIndex()).clone();

	updater.applyStyle(af, true, true, true, true);

	af.setLeftStyle(origFormat.getLeftBorderStyle());
	af.setLeftWidth(origFormat.getLeftBorderFlags());
	af.setTopStyle(origFormat.getTopBorderStyle());
	af.setTopWidth(origFormat.getTopBorderFlags());
	// The right and bottom borders are cleared here; copyFormat then sets the outer borders over
	// the whole range.
	af.setRightStyle((byte) 0);
	af.setRightWidth((byte) 0);
	af.setBottomStyle((byte) 0);
	af.setBottomWidth((byte) 0);
	if (borderStyle == 0) {
	    af.setDiagonalStyle((byte) 0);
	    af.setDiagonalColor((byte) 0);
	    af.setDiagonalLine((byte) 0);
	}
	// A single cell is not marked as merged
	if (range.isSingleCell())
	    af.setMerged(false);
	else
	    af.setMerged(true);

	// The new format index is stored as a short, as addCellFormat returns a wider int.
	short index = (short) sheet.getWorkbook().getPageFormat().addCellFormat(af);
	sheet.setCellFormatIndex(row1, col1, index);
    }

    /**
     * Collects the format references for the given ranges.
     * 
     * @param ranges the ranges to inspect.
     * @return an array with a format reference for each range.
     */
    protected FormatRef[] createMetrics(CellRange[] ranges) {
	FormatRef[] metrics = new FormatRef[ranges.length];
	borderStyles = new byte[ranges.length];

	for (int i = 0; i < ranges.length; i++) {
	    metrics[i] = prepareFormat(ranges[i]);
	    borderStyles[i] = borderStyle;
	}

	return metrics;
    }
    
    /**
     * Only the anchor on the first cell survives; every other anchor in the range loses its shape
     * and its entry.
     */
    private void adjustAnchors(CellRange range) {
	Iterator it = anchors.anchorsIn(range);
	while (it.hasNext()) {
	    CellCommentInfo info = (CellCommentInfo) it.next();

	    if (info.getRow() == range.getFirstRow() && info.getColumn() == range.getFirstColumn())
		continue;

	    IShapeList shapes = sheet.getShapes();
	    shapes.remove(info.findShape(shapes));
	    anchors.removeAnchor(info);
	}
    }

    /**
     * Refreshes the anchors of the range.
     * 
     * @param range that had changed.
     */
    public void updateShapes(CellRange range) {
      anchors.restoreShapes(range, null, sheet.getShapes());
    }

    /**
     * Removes the merged ranges that overlap the range and resets their alignment.
     * 
     * @param range the range to clear.
     */
    public void clearFormat(CellRange range) {
      CellRange[] ranges = sheet.getRangeList().getOverlapping(range);
      // getOverlapping gives null when no merged range meets the range, and nothing is changed
      // then.
      if (ranges != null) {
	  sheet.getRangeList().remove(ranges);
	  RangeFormatUpdater updater = new RangeFormatUpdater(sheet);
	  updater.setNumericAttributes(true, 0, false, (byte) 0, false, 0, true, false, false, false,
		  false, false);
	  // The alignment reset goes to the removed merged ranges, while clearTo applies its updater
	  // to the given range instead.
	  updater.applyToRanges(ranges);
      }
    }

    /**
     * Removes the merged ranges that overlap the range.
     * 
     * @param range the range to clear.
     * @param updater applied to the range afterwards.
     */
    public void clearTo(CellRange range, RangeFormatUpdater updater) {
      CellRange[] ranges = sheet.getRangeList().getOverlapping(range);
      if (ranges != null) {
	  sheet.getRangeList().remove(ranges);
	  updater.applyRange(range);
      }
    }

    /**
     * Removes the merged ranges found in the area.
     * 
     * @param area to inspect.
     */
    public void removeBorders(SelectionRegion area) {
      CellRange[] ranges = sheet.getRangeList().getOverlappingIn(area);
      if (ranges != null) {
	  sheet.getRangeList().remove(ranges);
      }
    }

    /**
     * Removes the merged ranges found in the area.
     * 
     * @param area to inspect.
     * @param updater applied to the removed ranges.
     */
    public void removeBordersWith(SelectionRegion area, RangeFormatUpdater updater) {
      CellRange[] ranges = sheet.getRangeList().getOverlappingIn(area);
      if (ranges != null) {
	  sheet.getRangeList().remove(ranges);
	  updater.applyToRanges(ranges);
      }
    }
    
    public boolean hasMergedOverlap(CellRange[] ranges) {
	for (int i = 0; i < ranges.length; i++) {
	    if (sheet.getRangeList().overlaps(ranges[i]))
		return true;
	}
	
	return false;
    }
    
    /**
     * Applies the format of the first cell and the common outer borders to the whole range.
     */
    protected void copyFormat(RangeFormatUpdater updater, CellRange range) {
        // Get the starting format
        int row = range.getFirstRow();
        int col = range.getFirstColumn();
        CellFormat format = sheet.getCellFormatAt(row, col);
        FontFormat fm = sheet.getFontFormat(format);

        // Use a new updater
        RangeFormatUpdater fu = new RangeFormatUpdater(sheet);

        // Insert the basic parameters 
        fu.setNumericAttributes(true, format.getHorizontalAlignment(), true, (byte) format.getIndent(), 
                true, format.getRotation(), true, format.isMerged(), 
                true, format.isWrapText(), true, format.isShrinkToFit());

        fu.setFontAttributes(true, fm.getFamily(), true, fm.getFontName(), true, fm.getFontSize(),
            true, fm.getFontStyle(), true, fm.getUnderline() != 0, true, fm.isStrikeout(),
            true, fm.getFontColor(), true, fm.getScriptA(), fm.getScriptB());

        fu.setFormatIndex(format.getNumberFormatIndex());

        byte bt = format.getPattern();
        // For pattern 1 the background and foreground arguments are passed in swapped order.
        if(bt == 1) 
            fu.setSwapAttributes(true, (byte) format.getFillBackground(), true, (byte) format.getFillForeground(), true, bt);
        else {
            fu.setSwapAttributes(true, (byte) format.getFillForeground(), true, (byte) format.getFillBackground(), true, bt);
        }
        
        fu.setWrapAttributes(true, format.isLocked(), true, format.isHidden());

        int minr = range.getFirstRow();
        int maxr = range.getLastRow();
        int minc = range.getFirstColumn();
        int maxc = range.getLastColumn();

        // Define the borders
        byte left = format.getLeftBorderStyle();
        byte leftBW = format.getLeftBorderFlags();
        byte right;
        byte rightBW;
        byte top = format.getTopBorderStyle();
        byte topBW = format.getTopBorderFlags();
        byte bottom;
        byte bottomBW;

        // Get the missing information from the edges
        CellFormat af = sheet.getCellFormatAt(maxr, maxc);
        // Right and bottom borders come from the last cell, while left and top come from the
        // first.
        right = af.getRightBorderStyle();
        rightBW = af.getRightBorderFlags();
        bottom = af.getBottomBorderStyle();
        bottomBW = af.getBottomBorderFlags();

        // Check if all cells in the selection have the same borders
        if(!updater.isBorderLeftOn()) {
            // Borders on the left
            fu.setLeftEdgeEnabled(false);
            // Each edge is compared along its own column or row; for rows 2..4 the left scan
            // checks rows 3 and 4 in the first column.
            for(int r=minr+1;r<=maxr;r++) {
                CellFormat cell = sheet.getCellFormatAt(r, minc);
                byte b1 = cell.getLeftBorderStyle();
                byte b2 = cell.getLeftBorderFlags();
				if (b1 != left || b2 != leftBW) {
                    // One differing cell turns the whole edge into the fallback pair 56 and 0.
                    left = 56;
                    leftBW = 0;
                    break;
                }
            }
        } else {
            // An edge set on the caller's updater overrides the cells, and fu keeps that edge
            // enabled.
            left = updater.getBorderLeftStyle();
            leftBW = updater.getBorderLeftWidth();
        }

        // Borders on the right
        if(!updater.isBorderRightOn()) {
            fu.setRightEdgeEnabled(false);
            for(int r=minr;r<maxr;r++) {
                CellFormat cell = sheet.getCellFormatAt(r, maxc);
                byte b1 = cell.getRightBorderStyle();
                byte b2 = cell.getRightBorderFlags();
				if (b1 != right || b2 != rightBW) {
                    right = 56;
                    rightBW = 0;
                    break;
                }
            }
        } else {
            rightBW = updater.getBorderRightWidth();
            right = updater.getBorderRightStyle();
        }

        // Borders on the top
        if(!updater.isBorderTopOn()) {
            fu.setTopEdgeEnabled(false);
            for(int c=minc+1;c<=maxc;c++) {
                CellFormat cell = sheet.getCellFormatAt(minr, c);
                byte b1 = cell.getTopBorderStyle();
                byte b2 = cell.getTopBorderFlags();
				if (b1 != top || b2 != topBW) {
                    top = 56;
                    topBW = 0;
                    break;
                }
            }
        } else {
            topBW = updater.getBorderTopWidth();
            top = updater.getBorderTopStyle();
        }

        // Bottom borders
        if(!updater.isBorderBottomOn()) {
            fu.setBottomEdgeEnabled(false);
            for(int c=minc;c<maxc;c++) {
                CellFormat cell = sheet.getCellFormatAt(maxr, c);
                byte b1 = cell.getBottomBorderStyle();
                byte b2 = cell.getBottomBorderFlags();
				if (b1 != bottom || b2 != bottomBW) {
                    bottom = 56;
                    bottomBW = 0;
                    break;
                }
            }
        } else {
            bottomBW = updater.getBorderBottomWidth();
            bottom = updater.getBorderBottomStyle();
        }

        // Add the borders to the updater
        fu.setBorderAttributes(true, left, leftBW, 
                true, top, topBW, 
                true, right, rightBW, 
                true, bottom, bottomBW,
                false, (byte) 0, (byte) 0,
                false, (byte) 0, (byte) 0,
                true, format.getDiagonalColor(), format.getDiagonalLine(), 
                true, format.getDiagonalStyle());

        // Apply the updater to the whole selection
        fu.applyRange(range);
    }
}
