/*
 * Tracks which data rows of a sheet's autofilter range are shown, with the range itself stored as
 * the sheet-scoped "_FilterDatabase" workbook name. Each column's criteria object keeps its own
 * per-row visibility; updateRowVisibility combines those of the columns that have criteria, and
 * hideRows writes the result onto the sheet's rows. Range growth happens in two steps: expandRange
 * records a pending range, and commitExpandedRange resizes every visibility array before saving
 * the new definition. Criteria shapes are also queued by addCriteria and handed out to columns
 * only when distributeCriteria runs.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that represents the autofiltering of a range on a worksheet.
 */
public class AutoFilter
{
    /**
     * Sheet whose workbook holds the _FilterDatabase name; its sheet index scopes both the lookup
     * and the creation of that name.
     */
    protected Sheet sheet;

    /**
     * One criteria object per filter column; index c refers to sheet column firstColumn + c of the
     * filter range, as distributeCriteria computes it.
     */
    protected AutoFilterCriteria[] columns;

    /**
     * Combined visibility per data row, true meaning shown; flag 0 belongs to the row just below
     * the header.
     */
    protected boolean[] rowVisible;

    /**
     * Set by expandRange and cleared by commitExpandedRange; being transient, default
     * serialization skips it.
     */
    private transient CellRange pendingRange;

    /**
     * Shapes queued by addCriteria, held until distributeCriteria assigns them and resets this to
     * null.
     */
    private transient List pendingCriteria;

    protected AutoFilter()
    {
    }

    /**
     * Create a new AutoFilter on the given sheet with the specified number of
     * columns.
     */
    public AutoFilter( Sheet sheet, int columnCount )
    {
        this.sheet = sheet;
        // The first row of the filter range is the header, so there is one flag per data row. A
        // sheet without a _FilterDatabase name has no rows.
        CellRange range = findFilterRange();
        // For example, a range over rows 4 to 9 has a row count of 6, giving 5 flags.
        rowVisible = new boolean[range == null ? 0 : range.getRowCount() - 1];
        Arrays.fill( rowVisible, true );
        columns = new AutoFilterCriteria[columnCount];
        for ( int i = 0; i < columns.length; i++ )
        {
            // Every column gets the same row count, so index row in a column's visible rows lines
            // up with rowVisible[row].
            columns[i] = createColumn( rowVisible.length );
        }
    }

    /**
     * Get the autofilter range.
     */
    public CellRange getRange()
    {
        return findFilterRange();
    }

    /**
     * Decodes the name's definition and uses only its first range; returns null when the name is
     * absent or its definition yields no ranges.
     */
    protected CellRange findFilterRange()
    {
        FilterName name = findFilterName();
        if ( name != null )
        {
            CellRegion bounds = CellRegion.fromBytes( sheet.getWorkbook(),
                    name.getDefinition() );
            if ( bounds.size() >= 1 )
            {
                return bounds.getRange( 0 );
            }
            return null;
        }
        return null;
    }

    /**
     * Covers one sheet column from the row below the header to the last row; the filter range must
     * exist here.
     */
    CellRange getColumnRange( int col )
    {
        CellRange rng = findFilterRange();
        return new CellRange( rng.getFirstRow() + 1, col, rng.getLastRow(), col );
    }

    /**
     * Encodes the range with this sheet's index as the _FilterDatabase definition, updating an
     * existing name in place or adding a new one for this sheet.
     */
    protected void saveFilterDatabase( CellRange ref )
    {
        CellRegion bounds = new CellRegion(
                sheet.getSheetIndex(), ref );
        bounds.setAllFlags( true );
        byte[] content = bounds.toBytes3d( sheet
                .getWorkbook() );
        FilterName name = findFilterName();
        if ( name == null )
        {
            sheet.getWorkbook().addStreamFromBytes("_FilterDatabase",
                            content, sheet.getSheetIndex(),
                            (short) 1, false );
        }
        else
        {
            name.setDefinition( content );
        }
    }

    protected AutoFilterCriteria createColumn( int rowCount )
    {
        return new AutoFilterCriteria( this, rowCount );
    }

    /**
     * Data rows only, dropping the header; null when the range is the header row alone.
     */
    public CellRange getDataRange()
    {
        CellRange filterRange = findFilterRange();
        if ( filterRange.getRowCount() > 1 )
        {
            return new Area3DPtg( sheet.getSheetIndex(), filterRange.getFirstRow() + 1,
                    filterRange.getFirstColumn(), filterRange.getLastRow(), filterRange.getLastColumn() );
        }
        return null;
    }

    /**
     * Linear scan that returns the first _FilterDatabase entry whose sheet index matches this
     * sheet, or null.
     */
    public FilterName findFilterName()
    {
        FilterName[] names = sheet.getWorkbook().getStreams();
        for ( int i = 0; i < names.length; i++ )
        {
            if ( names[i].getSheetIndex() == sheet.getSheetIndex()
                    && names[i].getName().equals( "_FilterDatabase" ) )
            {
                return names[i];
            }
        }
        return null;
    }

    public AutoFilterCriteria getColumn( int col )
    {
        // Any index at or past the column count yields null instead of throwing.
        if ( columns != null && col < columns.length )
        {
            return columns[col];
        }
        return null;
    }

    /**
     * Matches by identity, not equals; returns -1 for a criteria object not held by this filter.
     */
    int indexOfColumn( AutoFilterCriteria col )
    {
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( columns[i] == col )
            {
                return i;
            }
        }
        return -1;
    }

    public Sheet getSheet()
    {
        return sheet;
    }

    /**
     * A row stays shown only if every column with criteria shows it; for example, a row shown by
     * column A but hidden by column C ends up hidden. Columns without criteria never restrict.
     */
    protected void updateRowVisibility()
    {
        List active = new ArrayList();
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( columns[i].hasCriteria() )
            {
                active.add( columns[i] );
            }
        }
        // With no active criteria, every row is shown again.
        if ( active.size() == 0 )
        {
            Arrays.fill( rowVisible, true );
            return;
        }
        for ( int row = 0; row < rowVisible.length; row++ )
        {
            boolean visible = true;
            for ( int i = 0; i < active.size(); i++ )
            {
                AutoFilterCriteria criteria = (AutoFilterCriteria) active
                        .get( i );
                if ( !criteria.getVisibleRows()[row] )
                {
                    visible = false;
                    break;
                }
            }
            rowVisible[row] = visible;
        }
    }

    public void refresh()
    {
        // Each column first recomputes its own visible rows over the current range; the
        // combination step reads those arrays, so it must come last.
        CellRange range = getRange();
        for ( int i = 0; i < columns.length; i++ )
        {
            columns[i].applyToRange( range );
        }
        updateRowVisibility();
    }

    /**
     * Same combination as updateRowVisibility but ignoring one column and writing to a fresh
     * array, so rowVisible itself is left unchanged.
     */
    boolean[] computeVisibilityExcluding( AutoFilterCriteria exclude )
    {
        boolean[] visible = new boolean[rowVisible.length];
        Arrays.fill( visible, true );
        List active = new ArrayList();
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( columns[i].hasCriteria() && columns[i] != exclude )
            {
                active.add( columns[i] );
            }
        }
        if ( active.size() == 0 )
        {
            return visible;
        }
        for ( int row = 0; row < visible.length; row++ )
        {
            boolean rowOk = true;
            for ( int i = 0; i < active.size(); i++ )
            {
                AutoFilterCriteria c = (AutoFilterCriteria) active.get( i );
                if ( !c.getVisibleRows()[row] )
                {
                    rowOk = false;
                    break;
                }
            }
            visible[row] = rowOk;
        }
        return visible;
    }

    protected void applyFilter()
    {
        hideRows( getRange() );
    }

    /**
     * Sheet row i uses flag i - firstRow - 1; with a range over rows 4 to 9, row 5 reads flag 0
     * and row 9 reads flag 4. One change event fires after all rows are set.
     */
    protected void hideRows( CellRange rng )
    {
        int end = rng.getLastRow();
        int rowIndex = 0;
        for ( int i = rng.getFirstRow() + 1; i <= end; i++, rowIndex++ )
        {
            if ( rowVisible[rowIndex] )
            {
                sheet.setRowsHiddenRange( i, i, false );
            }
            else
            {
                sheet.setRowsHiddenRange( i, i, true );
            }
        }
        sheet.fireChange( "autoFilterApplied", null, null );
    }

    public boolean isFiltered()
    {
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( columns[i].hasCriteria() )
            {
                return true;
            }
        }
        return false;
    }

    protected boolean[] getRowVisibility()
    {
        // Returns the live array, so callers see later updates.
        return rowVisible;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    /**
     * Expand the filter range downwards over the following rows that have
     * content in any of the range's columns, stopping at the first missing or
     * empty row.
     */
    public CellRange expandRange( CellRange originalRange, CellRange refRange )
    {
        int startCol = originalRange.getFirstColumn();
        int endCol = originalRange.getLastColumn();
        // Last sheet row holding data in the range's columns; no expansion is tried unless it lies
        // below the current last row.
        int lastRowWithData = sheet.getLastRowWithColumns( startCol, endCol );
        int endRow = originalRange.getLastRow();
        if ( lastRowWithData > endRow )
        {
            // Rows are accepted one by one and scanning stops at the first missing row or a row
            // empty across all range columns; for example, original rows 0 to 5, data in rows 6
            // and 7 and row 8 empty give endRow 7.
            for ( int r = originalRange.getLastRow() + 1; r <= lastRowWithData; r++ )
            {
                SheetCells cells = sheet.getRow( r );
                if ( cells == null )
                {
                    break;
                }
                boolean emptyRow = true;
                for ( int col = startCol; col <= endCol; col++ )
                {
                    if ( !cells.isRangeEmpty( col, col ) )
                    {
                        emptyRow = false;
                        break;
                    }
                }
                if ( emptyRow )
                {
                    break;
                }
                endRow = r;
            }
            if ( endRow > originalRange.getLastRow() )
            {
                // The pending range takes its columns from refRange while the returned range keeps
                // the original columns; both share the extended rows.
                pendingRange = new CellRange( originalRange.getFirstRow(),
                        refRange.getFirstColumn(), endRow, refRange.getLastColumn() );
                return new CellRange( pendingRange.getFirstRow(),
                        originalRange.getFirstColumn(), pendingRange.getLastRow(),
                        originalRange.getLastColumn() );
            }
            return originalRange;
        }
        return originalRange;
    }

    /**
     * Has an effect only after expandRange found new rows; the arrays are resized before the
     * definition is saved, and clearing the pending range makes a second call a no-op.
     */
    void commitExpandedRange()
    {
        if ( pendingRange != null )
        {
            resizeForRange( pendingRange );
            saveFilterDatabase( pendingRange );
            pendingRange = null;
        }
    }

    protected void resizeForRange( CellRange range )
    {
        // The new range must not have fewer data rows than before, since all existing flags are
        // copied; added rows start visible.
        int newRowCount = range.getRowCount() - 1;
        for ( int i = 0; i < columns.length; i++ )
        {
            columns[i].resizeVisibleRows( newRowCount );
        }
        boolean[] newVisibility = new boolean[newRowCount];
        System.arraycopy( rowVisible, 0, newVisibility, 0,
                rowVisible.length );
        for ( int i = rowVisible.length; i < newVisibility.length; i++ )
        {
            newVisibility[i] = true;
        }
        rowVisible = newVisibility;
    }

    public void addCriteria( CalcShape shape )
    {
        if ( pendingCriteria == null )
        {
            pendingCriteria = new ArrayList();
        }
        pendingCriteria.add( shape );
    }

    /**
     * Assign each pending shape, in order, to the next column that has no
     * shape yet, skipping columns whose header cell lies inside a merged
     * region without being its first column.
     */
    public void distributeCriteria()
    {
        // Nothing has been queued, so column shapes stay as they are.
        if ( pendingCriteria == null )
        {
            return;
        }
        CellRange filterRange = findFilterRange();
        // Shapes are placed left to right: each search starts after the column that took the
        // previous shape.
        int nextColumn = 0;
        for ( int s = 0; s < pendingCriteria.size(); s++ )
        {
            CalcShape criteria = (CalcShape) pendingCriteria.get( s );
            for ( int c = nextColumn; c < columns.length; c++ )
            {
                if ( columns[c].getShape() != null )
                {
                    continue;
                }
                // A header cell inside a merged region is skipped unless it is the region's first
                // column.
                if ( sheet.getCellFormatAt( filterRange.getFirstRow(),
                        filterRange.getFirstColumn() + c ).isMerged() )
                {
                    CellRange merged = sheet.getRangeList()
                            .findRange( filterRange.getFirstRow(),
                                    filterRange.getFirstColumn() + c );
                    if ( filterRange.getFirstColumn() + c != merged.getFirstColumn() )
                    {
                        continue;
                    }
                }
                columns[c].setShape( criteria );
                nextColumn = c + 1;
                break;
            }
        }
        // Any shape that found no free column is dropped along with the queue.
        pendingCriteria = null;
    }

    /**
     * Set the button range of each column. If the column's header cell starts
     * a merged region, the range spans that region's columns on the header
     * row; otherwise it is the header cell alone.
     */
    public void updateColumnRanges( CellRange filterRange )
    {
        for ( int i = 0; i < columns.length; i++ )
        {
            // The first row of this offset range is treated as the column's header row.
            CellRange colRange = columns[i].getOffsetRange( filterRange );
            CellRange merge = sheet.getRangeList().findRange( colRange.getFirstRow(),
                    colRange.getFirstColumn() );
            CellRange singleCell;
            // The merge is used only when it starts exactly at the header cell; one that merely
            // covers it from elsewhere leaves the button on the single cell.
            if ( merge != null
                    && merge.getFirstRow() == colRange.getFirstRow()
                    && merge.getFirstColumn() == colRange.getFirstColumn() )
            {
                singleCell = new CellRange( merge.getFirstRow(),
                        merge.getFirstColumn(), merge.getFirstRow(),
                        merge.getLastColumn() );
            }
            else
            {
                singleCell = new CellRange( colRange.getFirstRow(),
                        colRange.getFirstColumn(), colRange.getFirstRow(),
                        colRange.getFirstColumn() );
            }
            // The column's index is passed along with its button range.
            columns[i].notifyRangeChanged( singleCell, i );
        }
    }
}
