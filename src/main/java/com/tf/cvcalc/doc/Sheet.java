package com.tf.cvcalc.doc;

import com.tf.calc.doc.HistoryStack;
import com.tf.common.debug.DebugFlags;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.format.FormatOwner;
import com.tf.cvcalc.base.format.FormatSource;
import com.tf.cvcalc.base.format.FormatTarget;
import com.tf.cvcalc.base.format.FormulaConstants;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.formula.ErrorCode;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.base.util.CellValueData;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.base.util.SizeUtil;
import com.tf.cvcalc.base.util.ValueProvider;
import com.tf.cvcalc.ctrl.ViewRefresher;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.filter.FilterColors;
import com.tf.drawing.DrawingDefaults;
import com.tf.drawing.DrawingOptions;
import com.tf.drawing.EventKey;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IControlShape;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.IShape;
import com.tf.drawing.IShapeContainer;
import com.tf.drawing.IShapeList;
import com.tf.drawing.IShapeListListener;
import com.tf.drawing.IShapeOwner;
import com.tf.drawing.IShapeView;
import com.tf.drawing.ShapeEvent;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeListEvent;
import com.tf.drawing.TableShape;
import com.tf.xcom.pattern.Subject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A worksheet. Cells are held per row in the rows array, where slot i holds sheet row firstRow + i
 * and a null slot is a row with no SheetCells. Column formats live in the ColumnFormatTable,
 * merged ranges in CellAttributes, and drawing shapes in an IShapeList whose changes this sheet
 * listens to. The scans below treat rows as 0..65535 and columns as 0..255.
 */
public class Sheet implements ValueProvider, CellFormatProvider, 
        FormatSource, FormulaConstants, IShapeContainer, Subject, FormatTarget, 
        FormatOwner, IShapeOwner, IShapeListListener {
    
    private static final short CHART_COMPATIBLE_FLAG = 256;
    public static final byte MODE_CLEAR_FORMAT = 2;
    public static short DEFAULT_COLUMN_WIDTH = 270;
    public static final byte LEGACY_FORMAT_FLAG = 64;
    private static final short FREEZE_PANES_FLAG = 1024;
    private static final short AUTO_PAGE_BREAKS_FLAG = 2048;
    public static final byte MASK_31 = 31;
    public static final byte BIT_32 = 32;
    public static final byte VALUE_2 = 2;

    private RangeFormatter view = null;

    public static final byte MODE_0 = 0;

    /** A static variable that contains a Dimension for a screen. */
    public static Dimension defaultSize = null;

    public static final byte MODE_CLEAR_CONTENTS = 1;
    public static final byte BIT_64 = 64;
    private static final int RECALC_NEEDED_FLAG = 32768;

    /** The prefix of the default sheet name. */
    public static String sheetNamePrefix;

    private static final short DECIMAL_SEPARATOR_FLAG = 2;
    private static final short USED_VALUE_DATA_FLAG = 4;
    private static final short HIDE_AUTO_SHAPE_FLAG = 512;
    private static final short PROTECT_SHAPES_FLAG = 1;
    private static final short MANUAL_PAGE_BREAKS_FLAG = 8;
    private static final short PAGE_BREAK_BORDER_FLAG = 16;
    private static final short COMPATIBILITY_MODE_FLAG = 8192;
    public static final short DEFAULT_ROW_HEIGHT = 2261;
    public static final byte SPLIT_MASK_48 = 48;
    private static final short WRAP_AROUND_FLAG = 16384;
    public static final byte VIEW_OPTIONS_MASK = 15;
    public static final byte MODE_3 = 3;
    public static final byte KIND_ONE = 1;
    private static final short CALC_ON_SAVE_FLAG = 128;
    public static final byte VALUE_3 = 3;
    public static final byte SPLIT_MODE_MASK = 48;
    public static final byte VALUE_16 = 16;
    private static final short GROUP_OPTION_FLAG = 4096;
    public static final byte VALUE_0 = 0;

    protected Workbook workbook;
    private short defaultFormatIndex;
    private int colLeftPos;
    protected IShapeList shapes;
    protected AnchorTable cellStyles = new AnchorTable(this);
    private Selection selection = new Selection();
    private int leftCol;
    private boolean visible;
    private boolean showHeaders;
    private boolean active = false;
    /**
     * 56 is 32 + 16 + 8.
     */
    private byte styleFlags = 56;
    private byte displayFlags;

    /**
     * The formatter/accessor instance.
     */
    protected ColumnFormatTable columns;

    private ChartSettings sheetSettings;
    private AutoFilter validation;
    private long timestamp;
    private long revision;
    private CellAttributes mergeCells;
    private FilterList filters = new FilterList();
    private int firstRow;
    private int firstCol;
    private short indentLevel = 3;
    private LayoutHelper layoutHelper = new LayoutHelper(this);
    private PrintTitles printTitles;
    private PageSetup pageSetup;

    /** An object that contains an array of cell data within a spreadsheet. */
    private SheetCells[] rows;

    private short defaultWidth = DEFAULT_COLUMN_WIDTH;
    /**
     * 764 is 512 + 128 + 64 + 32 + 16 + 8 + 4, so a new sheet starts with HIDE_AUTO_SHAPE_FLAG,
     * CALC_ON_SAVE_FLAG, PAGE_BREAK_BORDER_FLAG, MANUAL_PAGE_BREAKS_FLAG and USED_VALUE_DATA_FLAG
     * set, among others. isHideAutoShape, isCalcOnSave,
     * isPageBreakBorder, isManualPageBreaks and isUsedValueData are therefore all true by default.
     */
    private short sheetFlags = 764;
    private String sheetName = "";
    private ViewSettings printSettings;
    private float zoom = 1.0f;
    private int rowTop;
    private SelectionRegion selectionRange;
    private DrawingOptions drawingOptions = new DrawingOptions();
    private int topRow;
    private int viewX;
    private int viewY;
    private String caption;
    private int sequence = 0;
    private SheetOwner owner;
            
    protected HistoryStack undoHistory = new HistoryStack();
    private HistoryStack redoHistory = new HistoryStack();

    /** Flag ranges of rows. */
    private CellFlagMap rowFlags;

    /** Flag ranges of columns. */
    private CellFlagMap colFlags;

    protected BorderCalculator shapeHelper;

    static Class cachedClass;
    
    static {        
        defaultSize = null;
        sheetNamePrefix = CVResourceHolder.getString("ID_OBJECT_SHEET_NAME");
        try {
            // The default size is 11/16 of the screen in each direction, measured from a 1/16
            // margin to the 3/4 mark. For height, 160 pixels are taken off the screen height
            // first. On a 1920x1080 screen: left 120, right 1440, width 1320; height base 920, top
            // 57, bottom 690, height 633.
            int left = Toolkit.getDefaultToolkit().getScreenSize().width/16;
            int top = (Toolkit.getDefaultToolkit().getScreenSize().height-160)/16;
            int right = Toolkit.getDefaultToolkit().getScreenSize().width*3/4;
            int bottom = (Toolkit.getDefaultToolkit().getScreenSize().height-160)*3/4;
            defaultSize = new Dimension(right-left, bottom-top);            
        } catch (Exception ex) {
            // Reached when the toolkit cannot report a screen size, for example when a headless
            // environment throws.
            defaultSize = new Dimension(800, 600);
        }
        
        // Started once, when the class is first initialized.
        new ClassPreloader().start();
        
    }

    /**
     * Creates a sheet named with the default prefix and the 1-based index.
     * 
     * @param book the owning workbook
     * @param sheetIndex 0-based index of this sheet
     */
    public Sheet(Workbook book, int sheetIndex) {
        initSheet(book, sheetIndex);
        // Names are 1-based: index 0 gives the prefix followed by "1".
        sheetName = new StringBuffer().append(sheetNamePrefix).append(sheetIndex + 1).toString();
    }

    /**
     * Creates a sheet with the given name.
     * 
     * @param book the owning workbook
     * @param sheetIndex 0-based index of this sheet
     * @param name the sheet name
     */
    public Sheet(Workbook book, int sheetIndex, String name) {
        initSheet(book, sheetIndex);
        sheetName = name;
    }
    
    protected BorderCalculator createShapeHelper() {
            return new BorderCalculator(this);
    }
    
    protected RangeFormatter createView() {
        return new RangeFormatter(this);
    }
    
    public RangeFormatter getView() {
        return view;
    }
    
    public void onSelectionChanged(SelectionRegion oldS, SelectionRegion newS) {
        fireChange("selction", oldS, newS);        
    }

    /**
     * Calculates recursively GCD between two given values.
     * 
     * @param a a factor
     * @param b other factor
     * @return a GCD between two values.
     */
    private int gcd(int a, int b) {
        // The arguments are ordered so that a <= b. When a reaches 0 (or below 1), b is the
        // result.
        if(a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        if(a < 1) {
            return b;
        }
        return gcd(b % a, a);
    }

    /**
     * Attaches a chart to the sheet.
     * 
     * @param chart
     */ 
    public void attachChart(ChartObject chart) {
        setChart(chart);
        getChartShape();
    }

    /**
     * Detaches a chart from the sheet.
     * 
     * @param chart
     */
    public void detachChart(ChartObject chart) {
        shapes.remove(com.tf.cvcalc.doc.util.ShapeUtils.findShapeByObject(shapes, (EmbeddedChart) chart));
        if (this.chart == chart) {
            this.chart = null;
            chartDrawing = null;
        }
    }

    /**
     * Creates a position key using the given row and column 
     * index.
     * 
     * @param row A row index of a cell.
     * @param col A column index of a cell.
     * @param rowMajor A flag interchanging <code>row</code> and <code>col</code>
     * in order to support column wise position key generation.
     * @return A generated key.
     */
    private final long toCellKey(int row, int col, boolean rowMajor) {
        // Builds a single ordering number for a cell so the find loops can tell when they have
        // passed their starting cell. With rowMajor set, row 3 column 5 gives 3 * 256 + 5 = 773;
        // otherwise it gives 5 * 65536 + 3 = 327683. Both products stay within int range for rows
        // up to 65535 and columns up to 255.
        long key = 0;
        if (rowMajor) {
            key = row * 256 + col;
        } else {
            key = col * 65536 + row;
        }
        return key;
    }

    /**
     * Clears the cells in the specified row range.
     * 
     * @param from A starting row index.
     * @param to An ending row index.
     */
    private final void clearCells(int from, int to) {
        for (int i = from; i <= to; i++) {
            if (this.getRow(i) != null) {
                this.getRow(i).setStyle(MODE_CLEAR_CONTENTS, (short) 0);
            }
        }
        // Rows are reset first so that trimRows can drop the ones left blank.
        trimRows(from, to);
    }

    /**
     * Applies the ranges in the specified RegionBag object to this sheet.
     * 
     * @param rb A RegionBag object.
     */
    public void applyRanges(SelectionRegion rb) {
        for (int i = 0, count = rb.size(); i < count; i++) {
            applyRange(rb.getRange(i));
        }
        // The list is stamped with this sheet's position after the ranges are applied.
        rb.setSheet(getSheetIndex());
    }

    /**
     * Finds the ending row index of the run of <code>null</code> rows after the given row.
     * 
     * @param startRow A starting row index.
     */
    private final int findRunEnd(int startRow) {
        // Returns the row just before the next existing row after startRow, or the last index if
        // no row follows.
        int ret = getLastIndex();

        for (int r = startRow + 1, last = ret; r <= last; r++) {
            if (this.getRow(r) != null) {
                ret = r - 1;
                break;
            }
        }

        return ret;
    }

    /**
     * Finds the starting row index of the run of <code>null</code> rows before the given row.
     * 
     * @param startRow A starting row index.
     */
    private final int findRunStart(int startRow) {
        // Returns the row just after the nearest existing row before startRow, or the first row if
        // none precedes.
        int ret = getFirstRow();

        for (int r = startRow - 1; r >= getFirstRow(); r--) {
            if (this.getRow(r) != null) {
                ret = r + 1;
                break;
            }
        }

        return ret;
    }

    /**
     * Trims the cells in the specified row range.
     * 
     * @param startRow A starting row index.
     * @param endRow An ending row index.
     */
    protected final void trimRows(int startRow, int endRow) {
        // Removes rows that are missing, or blank at the default height together with a blank
        // column table, inside the run of rows around startRow..endRow, bounded by the nearest
        // existing rows. The array is then shrunk to the remaining span.
        int first = getFirstRow();
        int last = getLastIndex();
        int firstNum = Math.max(findRunStart(startRow), this.getFirstRow());
        int lastNum = Math.min(findRunEnd(endRow), this.getLastIndex());

        // first moves forward only while the removed rows are contiguous from the array start. The
        // backward pass does the same for last, so blank rows in the middle stay as null slots.
        for (int i = firstNum; i <= lastNum; i++) {
            if (this.getRow(i) == null
                    || (this.getRow(i).canApplyStyle((short) 0) && this.getRowInfo()
                            .allMatchWidth((short) 0)
                            && this.getRow(i).getFormats().getValueA() == getDefaultWidth())) {
                this.setRow(i, null);
                if (i == first) {
                    first++;
                }
            }
        }

        for (int i = lastNum; i >= firstNum; i--) {
            if (this.getRow(i) == null
                    || (this.getRow(i).canApplyStyle((short) 0) && this.getRowInfo()
                            .allMatchWidth((short) 0)
                            && this.getRow(i).getFormats().getValueA() == getDefaultWidth())) {
                this.setRow(i, null);
                if (i == last) {
                    last--;
                }
            }
        }

        // Every row was removed, so the array is replaced by an empty one and firstRow is reset to
        // 0.
        if (first > last) {
            setRows(new SheetCells[0]);
            this.setFirstRow(0);
        } else {
            if ((first != this.getFirstRow()) || (last != this.getLastIndex())) {
                SheetCells[] newRows = new SheetCells[last - first + 1];
                // The copy offset is relative to the old firstRow. This is read from getFirstRow()
                // before setFirstRow replaces it.
                System.arraycopy(this.getRows(), first - this.getFirstRow(), newRows, 0, last - first + 1);
                setRows(newRows);
                this.setFirstRow(first);
            }
        }
    }

    /**
     * Applies the specified range of cells with a given <code>flag</code> argument.
     * 
     * @param flag A flag for <code>SheetCells</code> object.
     * @param range A range that will be used to set the flags.
     */
    protected final void applyRangeWithFlag(int flag, CellRange range) {
        int rowFirst = range.getFirstRow();
        int rowLast = range.getLastRow();

        // An entire-column range also sets the flag in the column format table, so rows created
        // later pick it up.
        if (range.isEntireColumns()) {
        	columns.applyAttribute(flag, (short) 0, range.getColumnRange());
        }

        // The row span is clamped to the existing rows unless the flag has bit 2 set on columns
        // that are neither whole nor formatted. In that case the full requested row range is
        // walked, and setRangeProperty creates every missing row through ensureRow.
        if ((flag & MODE_CLEAR_FORMAT) != MODE_CLEAR_FORMAT || range.isEntireColumns() 
        		|| columns.allHaveValue(range.getColumnRange(), (short) 0)) {
            rowFirst = Math.max(rowFirst, this.getFirstRow());
            rowLast = Math.min(rowLast, this.getLastIndex());
        }
        setRangeProperty(flag, rowFirst, rowLast, range.getColumnRange());
    }

    /**
     * Sets the range property in every row of the given row range.
     * 
     * @param type The property type.
     * @param start The starting row index.
     * @param end The ending row index.
     * @param range The column range in each row.
     */
    private void setRangeProperty(int type, int start, int end, IndexRange range) {
        for (int i = start; i <= end; i++) {
            this.ensureRow(i).setStyleWithPolicy(type, (short) 0, range);
        }
    }

    /**
     * Resets the given column range in all rows.
     * 
     * @param colFirst The first column index.
     * @param colLast The last column index.
     */
    private final void notifyRange(int colFirst, int colLast) {
        IndexRange index = new IndexRange(colFirst, colLast);
        for (int i = getFirstRow(); i <= getLastIndex(); i++) {
            if (this.getRow(i) != null) {
                this.getRow(i).setStyleWithPolicy(MODE_CLEAR_CONTENTS, (short) 0, index);
            }
        }
        // The whole sheet is trimmed afterwards because rows anywhere may have become blank.
        this.trimRows(this.getFirstRow(), this.getLastIndex());
    }

    /**
     * Refreshes the specified cell range.
     * 
     * @param range A cell range.
     */
    private final void refreshRange(CellRange range) {
        int rowFirst = range.getFirstRow();
        int rowLast = range.getLastRow();
        IndexRange index = new IndexRange(range.getFirstColumn(), range.getLastColumn());

        for (int i = rowFirst; i <= rowLast; i++) {
            if (this.getRow(i) != null) {
                this.getRow(i).setStyleWithPolicy(MODE_CLEAR_CONTENTS, (short) 0, index);
            }
        }

        this.trimRows(rowFirst, rowLast);
    }

    /**
     * Applies the given range to this sheet.
     * 
     * @param range The range to apply in this sheet.
     */
    public final void applyRange(CellRange range) {
        // Dispatch by shape. The whole sheet clears every row. Entire rows reset those rows.
        // Entire columns reset those columns in every existing row. Any other range resets only
        // its own rectangle. Each path ends in trimRows.
        if (range.isWholeSheet()) {
            this.clearAllCells();
        } else if (range.isWholeRows()) {
            this.applyRangeWithFlag(MODE_CLEAR_CONTENTS, range);
            this.trimRows(range.getFirstRow(), range.getLastRow());
        } else if (range.isEntireColumns()) {
            this.notifyRange(range.getFirstColumn(), range.getLastColumn());
        } else {
            this.refreshRange(range);
        }
    }
        
    /**
     * Clears all cells across the sheet.
     */
    private final void clearAllCells() {
        this.clearCells(getFirstRow(), getLastIndex());
    }

    /**
     * Creates a drawing shape.
     * 
     * @param shapeType shape type; 201 creates the sheet's chart shape
     * @return the new shape
     */
    public IShape createDrawingObject(int shapeType, boolean assignId, boolean forDoc){
        IShape shape = null;
        // Type 201 gets the calculation shape used for the sheet's chart, and every other type
        // gets the default shape.
        if(shapeType == 201){
            shape = new CalcShape();
        } else {
            shape = new DefaultShape();    
        }
        shape.setShapeType(shapeType);        
        shape.setOwner(this);
        
        // An id is taken from this sheet's sequence, which also advances the workbook's maximum
        // shape id.
        if(assignId){
            getNextSequenceValue();
            shape.setId(getSequence());
        }
        
        // Drawing defaults are copied from the workbook into a fresh map, so each shape gets its
        // own property map.
        if(forDoc){
            HashMap map = new HashMap();
            DrawingDefaults.copyTo(getWorkbookDrawing().getFormatMap(), map);
            shape.setProperties(map);
        }
        
        // Controls of type 202 are created unlocked.
        if(shape instanceof IControlShape && shapeType == 202){            
            ((IControlShape)shape).setLocked(false);
        }               
        return shape;
    }

    public TableShape createTableShape(Rectangle rect) {
        return null;
    }

    /**
     * Grows the row array so that it covers the rows of a given range.
     * 
     * @param range A range whose rows must be covered.
     */
    public void ensureRows(CellRange range) {
        // Existing rows keep their sheet index. With firstRow 10 and rows 10..14, a range of 8..20
        // gives newFirst 8 and 13 slots, and the old rows are copied starting at slot 2.
        if (this.firstRow <= range.getFirstRow() && this.getLastIndex() >= range.getLastRow()) {
        	return;
        }
        
        int newFirst = Math.min(range.getFirstRow(), this.firstRow);
        SheetCells[] newRows = new SheetCells[Math.max(this.getLastIndex(), range.getLastRow()) - newFirst + 1];
        
        System.arraycopy(this.rows, 0, newRows,
    			this.firstRow - newFirst, this.rows.length);
        
        this.rows = newRows;
        this.setFirstRow(newFirst);
    }

    /**
     * Looks up the start of the row run for the given range.
     * 
     * @param rb The range that has the starting index.
     */
    public final int ensureStartFor(SelectionRegion rb) {
        return findRunStart(rb.getFirstRow());
    }
    
    /**
     * Searches a merged range at the specified cell. If none is found, 
     * sets the given range to the specified cell.
     * 
     * @param range An object having a range value.
     * @param r A row index.
     * @param c A column index.
     * @return An object with a range value.
     */
    public final CellRange resolveRange(CellRange range, int r, int c) {
        CellRange merged = null;
        // A cell that is not merged, or a merged cell with no range found, resets the passed range
        // to that single cell and returns it.
        if (this.getCellFormatAt(r, c).isMerged()) {
            merged = this.getRangeList().findRange(r, c);
        }
        if (merged == null) {
            range.setBounds(r, c, r, c);
        } else {
            range = merged;
        }
        return range;
    }

    /**
     * Finds the cell with the same value as the search string specifies.
     * 
     * @param dirUp <code>true</code> determines row wise search.
     * @param columnMajor A search type.
     * @param caseSense <code>true</code> determines case sensitive search and
     * <code>false</code> determines non-case sensitive search.
     * @param parseWhole <code>true</code> determines search for matched string,
     * <code>false</code> determines search for string that contains the search string.
     * @param searchText A string to be searched. 
     * @param row The last row index of the searched area.
     * @param col The last column index of the searched area.
     * @return <code>true</code> if any matched string is found. <code>false</code>
     * if no more matched string is found.
     */
    public boolean findNext(boolean dirUp, byte columnMajor, boolean caseSense, boolean parseWhole,
            String searchText, int row, int col) {
        // An empty sheet has nothing to search.
        if (this.getLastIndex() == -1) {
            return false;
        }
        int currentRowIndex = this.getSelectionRange().getActiveRow();
        int currentColumnIndex = this.getSelectionRange().getActiveColumn();
        boolean isOnlyCell = this.isSingleSelection();
        
        // A single cell, or a single merged block, searches the whole sheet up to row and col and
        // moves the selection to the hit. Any larger selection searches only inside the selected
        // ranges and changes just the active cell.
        if (this.getSelectionRange().size() <= 1 && isOnlyCell) {
            int[] pos = toPosition(currentRowIndex, currentColumnIndex, dirUp, row, col);
            return findMatchWrapped(pos[0], pos[1], dirUp, columnMajor, caseSense, parseWhole, searchText, row, col);
        } else {
        	int[] pos = nextPositionInSelection(currentRowIndex, currentColumnIndex, dirUp);

        	return findMatch(pos[0], pos[1], dirUp, columnMajor, caseSense, parseWhole, searchText);
        }
    }

    /**
     * Finds the cell with the same value as the search string specifies
     * within the current selection.
     * 
     * @param row A row index of a cell to start search.
     * @param col A column index of a cell to start search.
     * @param caseSense <code>true</code> determines case sensitive search.
     * @param parseWhole <code>true</code> determines search for matched string.
     * @param searchText A string to be searched.
     * @return <code>true</code> if any matched string is found.
     */
    private boolean findMatch(int row, int col, boolean dirUp, byte columnMajor,
            boolean caseSense, boolean parseWhole, String searchText) {
        long startNum = toCellKey(row, col, dirUp);
        long last = startNum;
        int wrapCount = 0;

        // Stops after the second time a step moves from at-or-before the start key to at-or-after
        // it. Because prev starts equal to startNum, a first forward step already counts as one
        // crossing.
        do {
            long prev = last;
            if (this.matchesCell(row, col, columnMajor, parseWhole, caseSense, searchText)) {
                this.getSelectionRange().setActiveCell(row, col);
                return true;
            }
            int[] pos = nextPositionInSelection(row, col, dirUp);
            row = pos[0];
            col = pos[1];

            last = toCellKey(row, col, dirUp);

            // The crossing test compares keys, so this relies on toCellKey and
            // nextPositionInSelection using the same direction flag.
            if ((prev <= startNum) && (last >= startNum)) {
                wrapCount++;
            }
        } while (wrapCount <= 1);
        return false;
    }

    /**
     * Finds a shape having the specified id.
     * 
     * @param key A value to search to match the shape id.
     */
    public IShape findShapeById(long key) {
        for (int i = 0, size = this.getShapes().size(); i < size; i++) {
            IShape shape = this.getShapes().get(i);

            // A container is searched through its own findShapeById, where its own id is also
            // compared. The first match in list order wins.
            if (shape instanceof IShapeContainer) {

                shape = ((IShapeContainer) shape).findShapeById(key);
                if (shape != null) {
                    return shape;
                }

            } else if (shape.getId() == key) {
                return shape;
            }

        }

        return null;
    }

    /**
     * Finds the cell with the same value as the search string specifies.
     * 
     * @param row A row index of a cell to start search.
     * @param col A column index of a cell to start search.
     * @param caseSense <code>true</code> determines case sensitive search.
     * @param parseWhole <code>true</code> determines search for matched string.
     * @param searchText A string to be searched.
     * @param rowLimit The last row index of the searched area.
     * @param colLimit The last column index of the searched area.
     * @return <code>true</code> if any matched string is found.
     */
    private boolean findMatchWrapped(int row, int col, boolean dirUp,
            byte columnMajor, boolean caseSense, boolean parseWhole,
            String searchText, int rowLimit, int colLimit) {
        long startNum = toCellKey(row, col, dirUp);
        long last = startNum;
        int wrapCount = 0;

        do {
            long prev = last;
            if (this.matchesCell(row, col, columnMajor, parseWhole, caseSense, searchText)) {
                selectCell(row, col);
                return true;
            }

            int[] pos = toPosition(row, col, dirUp, rowLimit, colLimit);
            row = pos[0];
            col = pos[1];

            last = toCellKey(row, col, dirUp);

            // In addition to crossing the start key, reaching key 0 (row 0, column 0) counts as a
            // wrap, because toPosition sends the walk back to the top-left corner. The loop gives
            // up after the third counted event.
            if (((prev <= startNum) && (last >= startNum)) || (last == 0)) {
                wrapCount++;
            }
        } while (wrapCount <= 2);
        return false;
    }

    /**
     * Fires a change event of the given type.
     * 
     * @param type The change type.
     * @param oldValue The old value.
     * @param newValue The new value.
     */
    protected void fireChange(String type, Object oldValue, Object newValue) {
        getWorkbook().fireSheetChanged(this, type, oldValue, newValue);
    }
    
    /**
     * Gets the SheetCells with the specified row.
     * 
     * @param r A row number.
     * @return A SheetCells instance or <code>null</code>.
     */
    public final SheetCells getRow(int r) {
    	// Any index outside the array, including negative indices, reads as a missing row rather
    	// than throwing.
    	if (r - firstRow < 0 || r - firstRow >= rows.length) {
    		return null;
    	}
    	return rows[r - firstRow];
    }
    
    public final CellValueData getCell(int r, int c) {
        SheetCells cells = getRow(r);
        if (cells == null) {
            // Missing rows read as the shared empty cell, so callers never see null.
            return SheetCells.EMPTY_CELL;
        }

        return cells.getCell(c);
    }

    /**
     * Gets the value contained in the active cell.
     * 
     * @return Active cell value
     */
    public final CellValueData getActiveCellData() {
        return getCellData(getSelectionRange().getActiveRow(),
                getSelectionRange().getActiveColumn());
    }

    /**
     * Gets the indent level.
     * @return The indent level. 
     */
    public final short getIndentLevel() {
		return indentLevel;
	}

    /**
     * Gets a copy of the merged range at the specified cell, or a range
     * of the single cell.
     * 
     * @param r The row index
     * @param c The column index
     * @return A range
     */
    public final CellRange getRangeAt(int r, int c) {
        // A merged range is cloned so callers may change the result. resolveRange and syncRange
        // return or copy the found range without cloning it.
        CellRange range = null;
        if (this.getCellFormatAt(r, c).isMerged()) {
            range = this.getRangeList().findRange(r, c); 
        }
        if (range == null) {
            range = new CellRange(r, c, r, c);
        } else {
        	range = (CellRange) range.clone();
        }
        
        return range;
    }

    /**
     * Extends a given range to the merged range at its first cell.
     * 
     * @param rv A given range
     */
    public final void syncRange(CellRange rv) {

        if (this.getCellFormatAt(rv.getFirstRow(), rv.getFirstColumn()).isMerged()) {
            CellRange range = this.getRangeList().findRange(
                    rv.getFirstRow(), rv.getFirstColumn());
            if(range != null) {
                rv.copyFrom(range);
            }
        }
    }

    /**
     * Gets an associated workbook of this sheet.
     * 
     * @return The workbook associated with this sheet
     */
    public final Workbook getWorkbook() {
        return workbook;
    }

    public final CellValueData getCellData(int row, int col) {
        SheetCells cells = this.getRow(row);
        if (cells == null) {
            return SheetCells.EMPTY_CELL;
        }
        return cells.getCell(col);
    }
    
    /**
     * Gets the plain text contained in the corresponding cell.
     * 
     * @param r A row index of a cell.
     * @param c A column index of a cell.
     * @return The text data.
     */
    public final String getCellText(int r, int c) {
        if (this.getRow(r) == null) {
            // A missing row reads as an empty string.
            return "";
        }

        return this.getRow(r).getCellText(c);
    }

    /**
     * Gets the {@link Object} contained in the specified cell.
     */
    public final Object getCellObject(int r, int c) {
        CellValueData data = getCell(r, c);
        return data.getObjectValue();
    }

    /**
     * Gets the kind byte of the corresponding cell, or -1 for an empty cell.
     */
    public final byte getCellKind(int r, int c) {
    	if (isEmptyCell(r, c)) {
    		return -1;
    	}
        return (byte) this.getCell(r, c).getTypeCode();
    }
    
    /**
     * Returns the font format of a given cell format.
     * 
     * @param cellFormat A cell format.
     * @return A font format.
     */
    public final FontFormat getFontFormat(CellFormat cellFormat) {
    	return (FontFormat) workbook.getFormatSettings().get(cellFormat.getFontIndex());
    }

    /**
     * Returns a format instance that describes the CellValueData.
     * 
     * @param data the {@link CellValueData} used for the format query
     * @return The format information of the corresponding cell
     */
    public final CellFormat getCellFormat(CellValueData data) {
    	return getFormatByIndex(getFormatIndexOf(data));
    }
    
    /**
     * Returns a format instance that has the format index specified. 
     * 
     * @param fi
     * @return
     */
    public final CellFormat getFormatByIndex(int fi) {
    	return (CellFormat) getWorkbook().getPageFormat().get(fi);
    }
    
    /**
     * Returns a format instance that has the row and column index specified.
     * 
     * @param r a row index of a cell
     * @param c a column index of a cell
     * @return The format information of the corresponding cell
     */
    public final CellFormat getCellFormatAt(int r, int c) {
    	return getFormatByIndex(getFormatIndexAt(r, c));
    }
    
    /**
     * Returns the default format index of a sheet. 
     */
    public final short getDefaultFormatIndex() {
    	return defaultFormatIndex;
    }

    /**
     * Returns the format index of the given <code>CellValueData</code>.
     * If the argument is <code>null</code> or empty, the default format index
     * will be returned.
     * 
     * @param data
     * @return the format index of the given <code>CellValueData</code> 
     */
    public final short getFormatIndexOf(CellValueData data) {
    	// Null or empty data falls back to the sheet default format index.
    	if (data == null || data.isEmpty()) {
    		return getDefaultFormatIndex();
    	}
		return data.getFormatIndex();
    }

    /**
     * Returns the format index which should be used for the row
     * and column index specified. 
     * 
     * @param row a row index
     * @param col a column index
     * @return the format index which should be used
     */
    public final short getFormatIndexAt(int row, int col) {
    	// Precedence: a non-empty cell's own format, then the row's format if it has one, then the
    	// column's format, then the sheet default index.
    	SheetCells cells = getRow(row);
        if (cells == null) {
        	OutlineCell info = getRowInfo().findEntry(col);
            
            return getRowFormatIndex(info);
        } 
        
        CellValueData data = cells.getCell(col);
        if (data.isEmpty()) {
            if (cells.getFormats().hasFormat()) {
        		return getCellFormatIndex(cells);
            }
            
            return getRowFormatIndex(getRowInfo().findEntry(col));
        }
        
        return getFormatIndexOf(data);
	}
    
    /**
     * Gets the run data of a rich text cell.
     * 
     * @return A binary data, or <code>null</code> if the cell is not rich text.
     */
    public final byte[] getCellBytes(int r, int c) {
        if(isRichTextCell(r, c)) {
            return getCell(r, c).getBytesValue();
        }
        return null;
    }

    /**
     * Gets a boolean value contained in the specified cell.
     */
    public final boolean isBooleanCell(int r, int c) {
    	if (isEmptyCell(r, c)) {
    		return false; 
    	}
        return getCell(r, c).isRangeValue();
    }

    /**
     * Gets a double value contained in the specified cell.
     */
    public final double getCellDouble(int r, int c) {
    	if (isEmptyCell(r, c)) {
    		return 0; 
    	}
        return getCell(r, c).getDoubleValue();
    }

    /**
     * Gets the formatted runs in the specified cell.
     */
    public final TextRun[] getCellRuns(int r, int c) {
        if (this.getCell(r, c) != null) {
            // getCell returns a shared empty cell instead of null, so the check never fails.
            return this.workbook.getNameParts(this.getCell(r, c).getIndexValue());
        }
        return null;
    }

    /**
     * Gets the string contained in the specified cell.
     */
    public final String getCellFormatString(int r, int c) {
        return workbook.getNameAt(getCellIndex(r, c));
    }

    /**
     * Gets the shared string index of the corresponding cell, or -1 for an empty cell.
     */
    public final int getCellIndex(int r, int c) {
    	if (isEmptyCell(r, c)) {
    		return -1; 
    	}
        return this.getCell(r, c).getIndexValue();
    }

    /**
     * Gets a style information in the specified cell.
     */
    public final short getCellStyleAt(int r, int c) {
    	// A missing row has style 0.
    	if (this.getRow(r) == null) {
    		return 0;
    	}
        return this.getRow(r).getCellStyle(c);
    }

    /**
     * Returns the associated chart.
     * 
     * @return an instance that contains a chart data
     */
    public ChartObject getChartObject() {
        return chart;
    }
    
    private EmbeddedChart chart;
    private CalcShape chartDrawing;
    
    public CalcShape getChartShape(){
    	// The chart's shape on the sheet, or else a new one added to it, is kept in chartDrawing.
    	if(chart != null && (chartDrawing == null || chartDrawing.getHostObj() != chart)
    	        && (chartDrawing = com.tf.cvcalc.doc.util.ShapeUtils.findShapeByObject(shapes, chart)) == null){
    		CalcShape drawing = (CalcShape)createDrawingObject(201,true,false);
            chart.setSourceId(drawing.getId());    	    
    	    drawing.setHostObj(chart);
    	    chartDrawing = drawing;
    	    shapes.add(drawing);
    	}    		    	
    	return chartDrawing;
    }
    
    /**
     * Returns the format of a given column information.
     */
    public final CellFormat getColumnInfoFormat(OutlineCell info) {
        return getFormatByIndex(this.getRowFormatIndex(info));
    }

    /**
     * Returns the format for the given column index.
     */
    public final CellFormat getColumnFormat(int r) {
        return getFormatByIndex(getRowFormatIndexAt(r));
    }
    
    /**
     * Returns the format index of a column information, or the default
     * format index for <code>null</code>.
     */
    public final short getRowFormatIndex(OutlineCell info) {
    	// A column without a ColumnInfo entry uses the sheet default format index.
    	return (info == null) ? getDefaultFormatIndex() : info.getValueB();
    }
    
    public final short getRowFormatIndexAt(int r) {
        return getRowFormatIndex(getRowInfo().findEntry(r));
    }
    
    /**
     * Gets the column format table. 
     */
    public final ColumnFormatTable getRowInfo() {
        return columns;
    }

    public final int getColLeft() {
        return colLeftPos;
    }

    public final AnchorTable getCellStyles() {
        return cellStyles;
    }

    public final ChartSettings getSheetSettings() {
        return sheetSettings;
    }

    /**
     * Gets the default row height.
     */
    public final short getDefaultWidth() {
        return defaultWidth;
    }

    public final double getDefaultWidthPoints() {
        return SizeUtil.twipsToPoints(defaultWidth);
    }

    /**
     * Creates a SheetCells instance if the required row has not been.
     * 
     * @param rowIndex A row index.
     * @return A SheetCells instance.
     */
    protected SheetCells ensureRow(int rowIndex) {
        // The new row gets format index 0 and the value from getDefaultWidth(), which the
        // row-height getters use as the default row height.
        if (getRow(rowIndex) == null) {
            setRow(rowIndex, new SheetCells(this, this.getDefaultWidth(),
                    (short) 0, this.isVisible()));
        }
        return getRow(rowIndex);
    }

    /**
     * Gets the text of a cell value formatted with the given number format.
     * 
     * @param data A data that contains cell information.
     * @param formatIndex the format index
     * @return The formatted characters, or <code>null</code> for an empty cell.
     */
    public final char[] getFormattedChars(CellValueData data, short formatIndex) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        // Type 2 is formatted as text, using the cell's own string for rich text and the shared
        // string table otherwise. Types 17 and 33 are formatted as numbers under the workbook's
        // 1904 date setting. Type 3 is formatted as a boolean, and type 4 becomes its error code
        // text. Any other type yields an empty array.
        if (data.getTypeCode() == 2) {
            if(data.isRichText()) {
                return ((NumberFormat) workbook.getNumberFormat().getFormat(
                        formatIndex)).formatText(data.getFormatString());
            }
            return ((NumberFormat) workbook.getNumberFormat().getFormat(
                    formatIndex)).formatText(workbook.getNameAt(data.getIndexValue()));
        } else if ((data.getTypeCode() == 17)
                || (data.getTypeCode() == 33)) {
            return ((NumberFormat) workbook.getNumberFormat().getFormat(
                    formatIndex)).formatNumber(data.getDoubleValue(), workbook.getDocInfoValue().getDateMode());
        } else if (data.getTypeCode() == 3) {
            return ((NumberFormat) workbook.getNumberFormat().getFormat(
                    formatIndex)).formatBoolean(data.isRangeValue());
        } else if (data.getTypeCode() == 4) {
            return (ErrorCode.getErrorText(data.getByteValue()));
        }

        return new char[0];
    }

    /**
     * Gets a cell string contained in the specified cell.
     */
    public final char[] getCellChars(int r, int c) {
    	if (this.getRow(r) == null) {
    		// A missing row reads as an empty character array.
    		return new char[0];
    	}
        return this.getRow(r).getCharValues(c);
    }
    
    /**
     * Gets extracted plain cell string using <code>getCellChars</code> method.
     * 
     * @param r A row index.
     * @param c A column index.
     * @return A plain text.
     * @see com.tf.cvcalc.doc.Sheet#getCellChars(int, int)
     */
    public final String getPlainCellText(int r, int c) {
        char[] chars = getCellChars(r, c);
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < chars.length; ++i) {
            // '\uFFFF' starts an escape sequence that is skipped
            if (chars[i] == '\uFFFF') {
                ++i;
                if (chars[i] == '_') {
                    ++i;
                } else if (chars[i] == 'c') {
                    i += 2;
                } else if (chars[i] == '*') {
                    ++i;
                }
            } else {
                buff.append(chars[i]);
            }
        }
        return buff.toString();
    }

    public DrawingDocument getWorkbookDrawing() {
    	return workbook;
    }

    /**
     * Gets the minimum first column over all rows.
     */
    public final int getMinColumn() {
        return getMinColumnIn(0, CellRange.MAX_ROW);
    }

    /**
     * Gets the minimum first column in the specified row range.
     * 
     * @param from A starting row index.
     * @param to An ending row index.
     */
    public final int getMinColumnIn(int from, int to) {
        // 255 is the last column. It is returned when no row in the range and no column table
        // entry has a smaller start column.
        int ret = CellRange.MAX_COLUMN;
        int lastIndex = Math.min(to, this.getLastIndex());
        for (int r = Math.max(from, this.getFirstRow()); r <= lastIndex; r++) {
            SheetCells tempRow = this.getRow(r);
            if (tempRow != null && ret > tempRow.getRange().getStart()) {
                ret = tempRow.getRange().getStart();
            }
        }
        return (this.getRowInfo().size() == 0) ? ret : Math.min(ret, this.getRowInfo().getFirstIndex());
    }

    /**
     * Gets the row start number.
     */
    public final int getFirstRow() {
        return this.firstRow;
    }

    /**
     * Gets the first row that has content in the specified column.
     */
    public final int findFirstRowWithColumn(int col) {
        return findFirstRowWithColumns(col, col);
    }

    /**
     * Gets the first row that has content in the specified column range.
     */
    public final int findFirstRowWithColumns(int from, int to) {
        return findFirstRow(from, to, true);
    }

    /**
     * Gets the first row in the specified column range.
     * 
     * @param from The starting column index.
     * @param to The ending column index.
     * @param checkEmpty A flag for skipping empty rows.
     * @return A row index, or 0.
     */
    public final int findFirstRow(int from, int to, boolean checkEmpty) {
        int lastIndex = this.getLastIndex();

        // Returns 0 when no row qualifies, which is indistinguishable from a match at row 0.
        for (int r = this.getFirstRow(); r <= lastIndex; r++) {
            if (this.getRow(r) != null
                    && (!checkEmpty
                            || !this.getRow(r).canApplyStyle((short) 0)
                            || !this.getRow(r).isRangeEmpty(from, to))) {
                return r;
            }
        }

        return 0;
    }

    public final byte getStyleFlags() {
        return this.styleFlags;
    }
    
    /**
     * Gets auto filter information.
     */
    public final AutoFilter getAutoFilter() {
        // Until the sheet holds a "_FilterDatabase" name its filter has no columns; then a filter
        // over the name's columns takes its place.
        CellRange range = this.validation.getRange();
        if (this.validation.getColumnCount() == 0 && range != null) {
            this.validation = new AutoFilter(this, range.getColumnCount());
        }
        return this.validation;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final PrintDataModel getRowPrintModel() {
        return getPrintTitles().getRowModel();
    }

    public Selection getSelection() {
    	return this.selection;
    }

    public void setSelection(Selection selection) {
    	this.selection = selection;
    }

    /**
     * Gets the column range of a given row.
     * 
     * @param row A given row.
     * @return The column range, or <code>null</code> if the row does not exist.
     */
    public final IndexRange getColumnRange(int row) {
        SheetCells rowCells = this.getRow(row);
        return ((rowCells != null) ? rowCells.getRange() : null);
    }

    /**
     * Gets the last used column, including shapes.
     */
    public final int getUsedLastColumn() {
        int ret = 0;

        for (int i = this.getLastIndex(); i >= this.getFirstRow(); i--) {
            if (this.getRow(i) != null
                    && ret < this.getRow(i).getRange().getEnd()) {
                ret = this.getRow(i).getRange().getEnd();
            }
        }
        
        ShapeAnchor anchor;
        // Shape anchors count too, so the result covers drawings that extend past the last cell.
        for (int i = 0, size = this.getShapes().size(); i < size; i++) {
            anchor = (ShapeAnchor) this.getShapes().get(i).getAnchor();
            if(anchor != null){
                int col = anchor.getLocation().getColEnd();
                ret = ret < col ? col : ret;
            }
        }      
        return ret;
    }

    /**
     * Gets the last used column in the given row range, including shapes
     * lying within the range.
     * 
     * @param from A row start number.
     * @param to A row end number.
     */
    public final int getUsedLastColumnIn(int from, int to) {
        int ret = 0;
        for (int i = to; i >= from; i--) {
            if (this.getRow(i) != null
                    && ret < this.getRow(i).getRange().getEnd()) {
                ret = this.getRow(i).getRange().getEnd();
            }
        }
        
        ShapeAnchor anchor;
        for (int i = 0, size = this.getShapes().size(); i < size; i++) {
            anchor = (ShapeAnchor) this.getShapes().get(i).getAnchor();
            if(anchor != null){
                CellBounds rv = anchor.getLocation();
                // Only shapes that lie fully inside the row range are counted.
                boolean safe = rv.getRowStart() >= from && rv.getRowEnd() <= to;
                if(safe){
                    int col = rv.getColEnd();
                    ret = ret < col ? col : ret;
                }
            }
        }        
        return ret;
    }

    /**
     * Gets the row end number, including shapes.
     */
    public final int getLastUsedRow() {
        // Starts at firstRow, so a sheet with no cells and no shapes reports its first row.
        int ret = this.firstRow;
        boolean rowFound;

        for (int i = 0; i < this.rows.length; i++) {
            rowFound = !(this.getRow(this.firstRow + i) == null);
            
            if (rowFound
                    && this.getRow(this.firstRow + i).getRange()
                            .getEnd() >= 0) {
                ret = this.firstRow + i;
            }
        }
        
        ShapeAnchor anchor;
        for (int i = 0, size = this.getShapes().size(); i < size; i++) {
            anchor = (ShapeAnchor) this.getShapes().get(i).getAnchor();
            if(anchor != null){
                int row = anchor.getLocation().getRowEnd();
                ret = ret < row ? row : ret;
            }
        }
        
        return ret;
    }
    
    private void dumpFormatGetters(CellFormat format) {
        // Prints every public getter of the format to standard output through reflection, with an
        // empty argument list.
        Method[] methods = ((Object) format).getClass().getMethods();

        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().startsWith("get")) {
                try {
                    Object o = methods[i].invoke(format, null);
                    System.out.println(methods[i].getName() + ":" + o);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Gets the last row having content or a visible format, including shapes.
     */
    public final int getLastContentRow() {
        int ret = this.firstRow;
        boolean rowFound;

        for (int i = 0; i < this.rows.length; i++) {
            SheetCells row = this.getRow(this.firstRow + i);
            rowFound = !(row == null);
            
            if (rowFound) {
            	IndexRange indexrv = row.getRange();
            	boolean colFound = false;
            	
            	for (int j = indexrv.getStart(); j <= indexrv.getEnd(); j++) {
					CellValueData data = row.getCell(j);
					CellFormat format = getCellFormat(data);
					
					// A row counts if any cell in its column span has text or a format with
					// visible parts. Shapes are then taken into account as for getLastUsedRow.
					if (!data.getStringValue().equals("") || format.hasVisibleFormat()) {
						colFound = true;
						break;
					}					
				}	
            	
            	if (colFound) {
            		ret = this.firstRow + i;
            	}            	
            }
        }
        
        ShapeAnchor anchor;
        for (int i = 0, size = this.getShapes().size(); i < size; i++) {
            anchor = (ShapeAnchor) this.getShapes().get(i).getAnchor();
            if(anchor != null){
                int row = anchor.getLocation().getRowEnd();
                ret = ret < row ? row : ret;
            }
        }
        
        return ret;
    }

    /**
     * Gets the last column index over all rows.
     */
    public final int getLastColumnIndex() {
        return getLastColumnIndexIn(0, CellRange.MAX_ROW);
    }

    /**
     * Gets the last column index in the specified row range.
     * 
     * @param from A starting row index.
     * @param to An ending row index.
     */
    public final int getLastColumnIndexIn(int from, int to) {
        SheetCells rowTemp;
        int ret = this.getRowInfo().getLastIndex();
        
        for (int r = Math.max(from, this.getFirstRow()); r <= Math.min(to, this.getLastIndex()); r++) {
            rowTemp = this.getRow(r);
            if (rowTemp != null && ret < rowTemp.getRange().getEnd()) {
                ret = rowTemp.getRange().getEnd();
            }
        }

        return ret;
    }

    /**
     * Finds the first column from the given one whose format has a non-default pattern.
     * 
     * @param r The row number
     * @param c The column number to start from
     * @return The column found, or 255
     */
    public final int findNextFormattedColumn(int r, int c) {
        int ret = CellRange.MAX_COLUMN;

        // 255 is returned both when column 255 qualifies and when no column does.
        for (int i = c; i <= ret; i++) {
            // Any pattern flag value other than 50331648 counts as formatted.
            if (this.getCellFormatAt(r, i).getPatternFlags() != 50331648) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Gets the last used row within the given range.
     * 
     * @param range A range whose depth will be calculated
     */
    public int getRangeDepth(CellRange range) {
    	// The result is capped at the range's own last row.
    	return Math.min(getLastRowWithColumns(range.getFirstColumn(), range.getLastColumn()), range.getLastRow());
    }

    /**
     * Gets the index of the last element of the row array.
     */
    public final int getLastIndex() {
        // For an empty rows array this is firstRow - 1. trimRows resets firstRow to 0 when the
        // array empties, so an emptied sheet reports -1, which findNext checks for.
        return this.firstRow + this.rows.length - 1;
    }

    public final int getLastRowWithColumn(int col) {
	    return findLastRow(this.getFirstRow(), col, col);
	}		

    /**
     * Gets the last used row in the given column range.
     * @param from A starting column index.
     * @param to An ending column index.
     */
    public final int getLastRowWithColumns(int from, int to) {
        return findLastRow(this.getFirstRow(), from, to);
    }

    public final int findLastRow(int firstRow, int from, int to) {
        return findLastRowChecked(firstRow, from, to, true);
    }

    /**
     * Gets the last used row in the given column range.
     * 
     * @param firstRow A starting row index
     * @param from A starting column index.
     * @param to An ending column index.
     * @param checkCellFormat The flag whether to consider cell formats or not.
     * @return The last row, or -1.
     */
    public final int findLastRowChecked(int firstRow, int from, int to,
            boolean checkCellFormat) {
        int lastRow = this.getLastIndex();
        SheetCells rowTmp;
        int ret = -1;

        // The scan always reaches at least the sheet's first row, even when a later firstRow is
        // passed in.
        firstRow = Math.min(this.getFirstRow(), firstRow);

        // For the full column span the last array index is returned without checking whether that
        // row holds anything.
        if (from == 0 && to == CellRange.MAX_COLUMN) {
            return (firstRow > lastRow) ? -1 : lastRow;
        }

        for (int r = lastRow; r >= firstRow; r--) {
            rowTmp = this.getRow(r);
            if (rowTmp == null) {
                continue;
            }

            // When formats are checked, a row counts if it has content in from..to or carries its
            // own format. Otherwise, any existing row counts.
            if (checkCellFormat) {
                if (!rowTmp.isRangeEmpty(from, to)
                    || rowTmp.getFormats().hasFormat()) {
                    ret = r;
                    break;
                }
            } else {
                ret = r;
                break;
            }

        }

        return ret;
    }

    /**
     * Gets the shape serial number.
     */
    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Assigns a serial number for a drawing object in this sheet.
     * 
     * @return A serial number.
     */
    public long getNextSequenceValue() {
    	// With no shapes on the sheet yet, numbering restarts at the next 0x400 step above the
    	// high byte of the workbook maximum. For example, a maximum of 0x0812 gives 0x0C00, and
    	// this call returns 0x0C01.
    	int maxId = getWorkbook().getMaxShapeId();

    	// The restart happens only while the sheet has no shapes.
    	if(getShapes().size() == 0){
            sequence = (maxId & 0xFF00) + 0x400;
        }
    	
        this.sequence++;            

        // Keeps the workbook maximum ahead of every id handed out, so later calls on any sheet
        // start above it.
        if(getSequence() >= maxId){
            getWorkbook().setMaxShapeId(getSequence()+1);
        }
        
        return sequence;
    }
    
    public final int getLeftCol() {
        return leftCol;
    }
    
    /**
     * Returns the list of merged ranges.
     */
    public final CellAttributes getRangeList() {
        return mergeCells;
    }

    /**
     * Returns the list of filter ranges.
     */
    public final FilterList getFilters() {
        return filters;
    }

    /**
     * Gets the sheet name.
     */
    public final String getSheetName() {
        return sheetName;
    }

    /**
     * Returns lastRow + 1 when no row from `from` to lastRow exists, and callers read that as
     * "past the end".
     */
    private int findFirstRowFrom(int from, int lastRow) {
        for(; from <= lastRow; ++from){
            if(getRow(from) != null){
                return from;
            }
        }
        
        return lastRow + 1;
    }
    
    /** Reused row/column pair returned by the position helpers. */
    private transient int[] tempPos = new int[2];
    
    /**
     * Finds the next column after the given one that has a value or a
     * non-default format.
     */ 
    public final int findNextUsedColumn(int row, int col) {
    	++col;
        SheetCells rowData = this.getRow(row);

        // A missing row returns the next column without checking any column formats.
        if(rowData == null){
            return col;
        }
        
        for (int i = col; i <= CellRange.MAX_COLUMN; i++) {
            CellValueData cell = rowData.getCell(i);
            // Type 0 data is treated as no value.
            if (!cell.isEmpty() && cell.getTypeCode() != 0) {
                return i;
            }
            CellFormat fmt = getCellFormatAt(row, i);
            if (fmt.getPatternFlags() != 50331648 || fmt.isMerged()) {
                return i;
            }
        }
        return CellRange.MAX_COLUMN;
    }

    /**
     * Finds the next column that is not hidden.
     * 
     * @return the column index, or -1
     */ 
    public final int nextVisibleColumn(int col) {
        ++col;
        for(; col <= CellRange.MAX_COLUMN; ++col){
            if(!isColumnHidden(col)){
                return col;
            }
        }
        return -1;
    }

    /**
     * Finds the next row that is not hidden.
     * 
     * @return the row index, or -1
     */ 
    public final int nextVisibleRow(int row) {
        ++row;
        for(; row <= CellRange.MAX_ROW; ++row){
            if(!isRowHidden(row)){
                return row;
            }
        }
        return -1;
    }
    
    /**
     * Walks only through the active range of the selection. Its end is clipped to the last
     * existing row and to the last used column of the sheet. From the last cell it moves to the
     * first cell of the next range, wrapping to range 0, and makes that range active.
     */
    private int[] nextPositionInSelection(int r, int c, boolean columnMajor) {
        int rangeIndex = getSelectionRange().getActiveIndex();
        CellRange range = getSelectionRange().getRange(rangeIndex);
        int firstRow = range.getFirstRow();
        int firstColumn = range.getFirstColumn();
        int lastRow = getLastIndex() < range.getLastRow() ? getLastIndex() : range
                .getLastRow();
        int lastColumn = getLastColumnIndex() < range.getLastColumn() ? getLastColumnIndex() : range
                .getLastColumn();

        if (c >= lastColumn && findFirstRowFrom(r + 1, lastRow) > lastRow) {
            rangeIndex++;
            if (rangeIndex >= getSelectionRange().size()) {
                rangeIndex = 0;
            }
            getSelectionRange().setActiveIndex(rangeIndex);

            range = getSelectionRange().getActiveRange();
            r = range.getFirstRow();
            c = range.getFirstColumn();
            // The result lives in the shared tempPos array, so callers must read both values
            // before the next call to this method or to toPosition.
            tempPos[0] = r;
            tempPos[1] = c;
            return tempPos;
        }

        // When the flag is true, the walk crosses the columns of a row first, then jumps to the
        // next row that has a SheetCells, skipping null rows. Otherwise it goes down a column and
        // then moves one column right.
        if (columnMajor) {
            if (c >= lastColumn) {
                c = firstColumn;
                ++r;
                r = findFirstRowFrom(r, lastRow);
                if (r > lastRow) {
                    r = firstRow;
                }
            } else {
                ++c;
            }
        } else {
            if (r >= lastRow) {
                r = firstRow;
                c++;
                if (c > lastColumn) {
                    c = firstColumn;
                }
            } else {
                r++;
                r = findFirstRowFrom(r, lastRow);
            }
        }

        tempPos[0] = r;
        tempPos[1] = c;
        return tempPos;
    }

    /**
     * The whole-sheet version of nextPositionInSelection. The walk runs from row 0, column 0 to
     * rowBottom and colRight, wraps to 0 past either end, and returns the same shared tempPos
     * array.
     */
    private int[] toPosition(int rb, int cb, boolean b, int rowBottom,
            int colRight) {
        if (b) {
            if (cb >= colRight) {
                cb = 0;
                rb++;
                rb = findFirstRowFrom(rb, rowBottom);
                if (rb > rowBottom) {
                    rb = 0;
                }
            } else {
                cb++;
            }
        } else {
            if (rb >= rowBottom) {
                rb = 0;
                cb++;
                if (cb > colRight) {
                    cb = 0;
                }
            } else {
                rb++;
                rb = findFirstRowFrom(rb, rowBottom);
            }
        }

        tempPos[0] = rb;
        tempPos[1] = cb;
        return tempPos;
    }

    /**
     * Gets the sheet flags.
     * 
     * @return flag value
     */
    public final short getSheetFlags() {
        return sheetFlags;
    }

    /**
     * Gets the default size of a sheet in pixels.
     * 
     * @return default size
     */
    public final Dimension getDefaultSize() {
        return Sheet.defaultSize;
    }

    public LayoutHelper getLayoutHelper(){
        return layoutHelper;
    }
    
    /**
     * Calculates width(pixels) from column to last column.
     * 
     * @param col A column start index.
     * @param lastCol A column end index (exclusive).
     * @return The column width calculated.
     */
    public final int getColumnsWidth(int col, int lastCol) {
        return getColumnsWidthZoomed(col, lastCol, zoom);
    }

    /**
     * Calculates width(pixels) from column to last column.
     * 
     * @param col A column start index.
     * @param lastCol A column end index (exclusive).
     * @param zoom The zoom factor to apply.
     * @return The column width calculated.
     */
    public final int getColumnsWidthZoomed(int col, int lastCol, float zoom) {
        int ret = 0;

        // The end column is exclusive here, while sumColumnWidths includes its last column.
        for (int i = col; i < lastCol; i++) {
            ret += getRowInfo().getScaledWidth(i, zoom);
        }

        return ret;
    }
    
    public final int getLeftWidth() {
        // Width of the columns from getLeftCol() up to, but not including, getViewX().
        return getColumnsWidth(getLeftCol(), getViewX());
    }

    public final int getTopHeight() {
        return getRowsHeight(getTopRow(), getViewY());
    }

    /**
     * Calculates height(pixels) from row to last row.
     * 
     * @param row A row start index.
     * @param lastRow A row end index (exclusive).
     * @return The row height calculated.
     */
    public final int getRowsHeight(int row, int lastRow) {
        return getRowsHeightZoomed(row, lastRow, zoom);
    }

    public final int getRowsHeightZoomed(int row, int lastRow, float zoom) {
        return getRowsHeightFor(row, lastRow, zoom, false);
    }

    /**
     * Calculates the height(pixels) from row to last row.
     * 
     * @param row A row start index.
     * @param lastRow A row end index (exclusive).
     * @param zoom The zoom factor to apply.
     * @param isPrintMode The flag indicating print mode.
     * @return The row height calculated.
     */
    public final int getRowsHeightFor(int row, int lastRow, float zoom,
            boolean isPrintMode) {
        int ret = 0;

        for (int i = row; i < lastRow; i++) {
            ret += computeRowHeight(i, zoom, isPrintMode);
        }

        return ret;
    }
    
    /**
     * Gets print range.
     * 
     * @return print range
     */
    public final CellRegion getPrintArea() {
        byte[] b = getPrintAreaData();
        return (b != null) ? CellRegion.fromBytes(workbook, b) : null;
    }

    /**
     * Gets a binary print range data.
     */
    public final byte[] getPrintAreaData() {        
        byte[] ret = null;
        Workbook wb = getWorkbook();

        int count = wb.getStreamCount();

        for (int i = 0; i < count; i++) {
            FilterName name = wb.getStream(i);

            if (name.getName().equals("Print_Area") == false) {
                continue;
            }

            // The first matching name wins.
            if ((name.getSheetIndex() != getSheetIndex()) || (name.getData() ==null)) {
                continue;
            }

            ret = name.getData();

            break;
        }

        return ret;
    }

    public final PrintTitles getPrintTitles() {
        return printTitles;
    }

    /**
     * Finds the nearest visible column before the given one.
     * 
     * @param col A column index.
     * @return The column index, or -1.
     */
    public final int previousVisibleColumn(int col) {
        col--;
        
        ColumnFormatTable colInfo = getRowInfo();
        OutlineCell colData;

        for (; col >= 0; col--) {

            colData = colInfo.findEntry(col);
            // A column without a ColumnInfo entry counts as visible.
            if (colData == null) {
                return col;
            }

            if (!colData.isHidden()) {
                return col;
            }

        }

        return -1;
    }

    /**
     * Finds the nearest visible row before the given one.
     * 
     * @param row A row index.
     * @return The row index, or -1.
     */
    public final int previousVisibleRow(int row) {
        row--;
        SheetCells rowData;
        for (; row >= 0; row--) {
            rowData = getRow(row);
            // A missing row is hidden only while the default row height is 0. -1 means every row
            // above is hidden.
            if (!isHiddenRow(rowData)) {
                return row;
            }
        }

        return -1;
    }
    
    /**
     * Finds the nearest visible row before the given one.
     * 
     * @param row A row index.
     * @return The row index, or the given row if none is found.
     */
    public final int findPreviousVisibleRow(int row) {
        SheetCells rowData;

        for (int i = row - 1; i >= 0; i--) {
            rowData = this.getRow(i);
            if (!isHiddenRow(rowData)) {
                return i;
            }
        }

        // Unlike previousVisibleRow, this returns the given row, not -1, when every row above is
        // hidden.
        return row;
    }
    
    public PageSetup getPageSetup() {
        return pageSetup;
    }
    
    /**
     * Gets the length of the row array.
     */
    public final int getRowCount() {
        return this.rows.length;
    }

    /**
     * Gets the format of a row.
     * 
     * @param rowData A SheetCells object.
     */
    public final CellFormat getRowFormat(SheetCells rowData) {
        return getFormatByIndex(getCellFormatIndex(rowData));
    }
    
    /**
     * Gets a format for the given row.
     * 
     * @param row A row index.
     */
    public final CellFormat getRowFormatAt(int row) {
        return getFormatByIndex(getCellFormatIndexAt(row));
    }
    
    /**
     * Gets the format index of a row.
     * 
     * @param rowData A SheetCells object.
     * @return The format index of a SheetCells.
     */
    public final short getCellFormatIndex(SheetCells rowData) {
        if (rowData == null) {
            return getDefaultFormatIndex();
        }
        
        return rowData.getFormats().getValueB();
    }

    /**
     * Gets the cell format index for the row.
     * 
     * @param row A row index.
     */
    public final short getCellFormatIndexAt(int row) {
        return getCellFormatIndex(getRow(row));
    }

    /**
     * Gets the height of a row, or the default height for <code>null</code>.
     * 
     * @param rowData A SheetCells object.
     */
    public final short getRowHeight(SheetCells rowData) {
        // A missing row uses the default row height from getDefaultWidth().
        if (rowData == null) {
            return getDefaultWidth();
        }
        
        return rowData.getFormats().getValueA();
    }

    /**
     * Gets the height of the row.
     * 
     * @param row A row index.
     */
    public final short getRowHeightAt(int row) {
        return getRowHeight(getRow(row));
    }

    /**
     * Gets a preferred width of SheetCells.
     * 
     * @param rowData A SheetCells object.
     */
    public final int getPreferredWidth(SheetCells rowData) {
        if (rowData == null) {
            return getDefaultWidth();
        }

        return rowData.getFormats().getValueA();
    }

    /**
     * Gets a preferred width of the row.
     * 
     * @param row A row index.
     */
    public final int getPreferredWidthAt(int row) {
        return getPreferredWidth(getRow(row));
    }

    public final int sumPreferredWidths(int from, int to) {
        int ret = 0;

        for(int i=from; i <= to; ++i) {
            ret += getPreferredWidthAt(i);
        }
        
        return ret;
    }

    /**
     * Gets a row height in pixels.
     * 
     * @param row The row index.
     */
    public final int getRowHeightPixels(int row) {
        return SizeUtil.twipsToPixels(getRowHeightAt(row));
    }

    /**
     * Gets the summed pixel height of the given rows.
     * 
     * @param from A row start number.
     * @param to A row end number.
     */
    public final int sumRowHeightPixels(int from, int to) {
        int ret = 0;

        for (int i = from; i <= to; i++) {
            ret += getRowHeightPixels(i);
        }

        return ret;
    }

    /**
     * Gets a calculated column width of the given range.
     * 
     * @param from A column start number.
     * @param to A column end number.
     */
    public final int sumColumnWidths(int from, int to) {
        int result = 0;

        for(int column = from; column <= to; ++column){
            result += getRowInfo().getColumnWidth(column);
        }
        
        return result;        
    }

    /**
     * Gets the zoomed column width of the given range. 
     * @param from A column start number.
     * @param to A column end number.
     */
    public final int getZoomedColumnWidths(int from, int to) {
        // Sums the unzoomed widths first and rounds once, so per-column rounding errors do not add
        // up.
        return (int) (sumColumnWidths(from, to) * zoom + 0.5);    
    }

    /**
     * Calculates the row height in double type.
     * 
     * @param r The row index to look at.
     */
    public final double getRowHeightPoints(int r) {
        return SizeUtil.twipsToPoints(getRowHeightAt(r));
    }

    public final SheetCells[] getRows() {
        return rows;
    }
    
    public final int getRowTop() {
        return rowTop;
    }

    /**
     * Gets a selection range.
     */
    public final SelectionRegion getSelectionRange() {
        return selectionRange;
    }
    
    public Color getColor(int index) {
        return workbook.getPalette().getColor(FilterColors.toColorIndex(index));
    }
    
    /**
     * Gets all the contained Drawing Objects of this Sheet.
     */
    public IShapeList getShapes(){
        return shapes;
    }
    
    /**
     * Gets total count of shapes in this sheet.
     * Count includes group children.
     */
    public int getShapeCount() {
        int nShape = 0;
        
        // Each top-level shape counts once, plus every shape nested in groups at any depth.
        for (int i =0; i < shapes.size(); i++) {
            nShape++;
            if (shapes.get(i) instanceof GroupShape) {
                GroupShape group = (GroupShape) shapes.get(i);
                nShape += countChildShapes(group);
            }
        }
        
        return nShape;
    }
    
    private int countChildShapes(GroupShape group) {
        int nShape = 0;
        for (int i = 0; i < group.getChildList().size(); i++) {
            nShape++;
            if (group.getChild(i) instanceof GroupShape) {
                nShape += countChildShapes((GroupShape) group.getChild(i));
            }
        }
        
        return nShape;
    }
    
    /**
     * Returns the default format of the sheet.
     */
    public final CellFormat getDefaultFormat() {
        return getFormatByIndex(getDefaultFormatIndex());
    }
    
    public final int getSheetIndex() {
        // Sheets are matched by identity. -1 means the sheet is not in the workbook. The search
        // runs on every formula write.
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            if (workbook.getSheet(i) == this) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Gets view options.
     */    
    public final byte getViewOptions() {
        // The low four bits of displayFlags hold the view options.
        return (byte)(displayFlags & VIEW_OPTIONS_MASK);
    }

    public DrawingOptions getDrawingOptions() {
        return drawingOptions;
    }

    public final byte getSplitMode() {
        return (byte)(displayFlags & SPLIT_MODE_MASK);
    }
    
    /**
     * Gets the top row index.
     */
    public final int getTopRow() {
        return topRow;
    }
    
    /**
     * Calculates the column offset for the given x distance(pixels).
     * 
     * @param col A column index.
     * @param width A width to use as the base.
     * @return The column offset.
     */
    public final int getColumnOffset(int col, int width) {
        // Counts how many columns a pixel distance spans at the current zoom. Going right from
        // column 2 through 64-pixel columns, a width of 100 leaves 36 after column 2 and -28 after
        // column 3, so the result is 1. A width of 0 gives 0. The result stops at column 256, one
        // past the last column.
        int i2;
        if (width >= 0) {
            for (i2 = col - 1; width >= 0 && ++i2 <= CellRange.MAX_COLUMN;) {
                width -= getRowInfo().getScaledWidth(i2, zoom);
            }
        } else {
            // A negative width walks left, adding widths until the distance is used up, and can
            // stop at column -1.
            for (i2 = col; width < 0 && --i2 >= 0;) {
                width += getRowInfo().getScaledWidth(i2, zoom);
            }
        }

        return i2 - col;
    }

    public final short getZoomedDefaultWidth() {
        return getDefaultWidthZoomed(zoom);
    }
    
    public final short getDefaultWidthZoomed(float zoomFactor) {
        // Unlike the row height methods, this truncates after scaling instead of rounding.
        return (short) ((SizeUtil.twipsToPixels(getDefaultWidth()))
                * zoomFactor);
    }

    /**
     * Calculates the row offset for the given y distance(pixels).
     * 
     * @param row A row index.
     * @param height A height to use as the base.
     * @return The row offset.
     */
    public final int getRowOffset(int row, int height) {
        // The row walk below subtracts each row's height. With a zero default height, which
        // hideAllRows sets, absent rows would use up no distance and the loop would run to row
        // 65535.
        if(getDefaultWidth() == 0){
            return 0;
        }
        
        int row2;
        if (height >= 0) {
            for (row2 = row - 1; height >= 0 && ++row2 <= CellRange.MAX_ROW;) {
                height -= getViewRowHeight(row2);
            }
        } else {
            for (row2 = row; height < 0 && --row2 >= 0;) {
                height += getViewRowHeight(row2);
            }
        }

        return row2 - row;
    }

    /**
     * Calculates the pixel height of a row.
     * 
     * @param rowData A SheetCells object.
     * @param zoom A current zoom factor.
     */
    public final int getCellsHeightAtZoom(SheetCells rowData, float zoom) {
        return (int) (SizeUtil.twipsToPixels(getRowHeight(rowData)) * zoom + 0.5);
    }

    /**
     * Calculates the pixel height of a row at the current zoom.
     * 
     * @param row A row index.
     */
    public final int getViewRowHeight(int row) {
        return getRowHeightAtZoom(row, zoom);
    }

    public final int getRowHeightAtZoom(int r, float zoom) {
        return computeRowHeight(r, zoom, false);
    }

    /**
     * Calculates the pixel height of a row; hidden rows have no height.
     * 
     * @param r The row index to check
     * @param zoom The zoom factor to use
     * @param isPrintMode A print mode flag
     * @return The row height in pixel
     */
    public final int computeRowHeight(int r, float zoom, boolean isPrintMode) {
        SheetCells cells = null;
        boolean hidden = false;
        
        // In print mode the split-mode row hiding is ignored and only each row's own hidden flag
        // counts.
        if(isPrintMode == false){
            hidden = isRowsHidden();
        }
        if(hidden == false){
            cells = getRow(r);
            hidden = cells != null && cells.getFormats().isHidden();
        }
        // Hidden rows are 0 pixels high. Other rows are converted from twips, scaled by zoom and
        // rounded to the nearest pixel.
        return hidden ? 0 : (int) (SizeUtil.twipsToPixels(getRowHeight(cells)) * zoom + 0.5);
    }

    /**
     * Calculates the last fully visible row.
     * 
     * @param row A row index to look at
     * @param height A current height increment
     * @return the row index searched
     */
    public final int getLastVisibleRow(int row, int height) {
        int oldRowTop = row;
        int curRowTop = oldRowTop + getRowOffset(row, height);

        // Steps back one row when the row reached by the offset only partly fits in the height.
        if (getRowsHeight(oldRowTop, curRowTop + 1) > height) {
            --curRowTop;
        }

        return Math.min(curRowTop, CellRange.MAX_ROW);
    }

    /**
     * Calculates the last fully visible column.
     * 
     * @param col  A column index to look at
     * @param width A current width increment
     * @return the column index searched
     */
    public final int getLastVisibleColumn(int col, int width) {
        int oldColLeft = col;
        int curColLeft = oldColLeft + getColumnOffset(col, width);

        // Steps back one column when the column reached by the offset only partly fits in the
        // width.
        if (getColumnsWidth(oldColLeft, curColLeft + 1) > width) {
            --curColLeft;
        }

        return Math.min(curColLeft, CellRange.MAX_COLUMN);
    }    
    
    public final PrintDataModel getColumnPrintModel() {
        return getPrintTitles().getColumnModel();
    }
    
    /**
     * Gets the revision id for this sheet.
     */
    public final long getRevision() {
        return revision;
    }
    
    public final ViewSettings getViewSettings() {
        return printSettings;
    }
    
    public final int getViewX() {
        return viewX;
    }
    
    public final int getViewY() {
        return viewY;
    }

    /**
     * Returns zoom factor in double type.
     */
    public double getZoomValue() {
        return getZoomFactor();
    }
    
    /**
     * Return zoom factor of a sheet.
     */
    public final float getZoomFactor() {
        return  zoom;
    }

    /**
     * Gets the value of zoom in percentage format.
     */
    public final int getZoomPercent() {
        // 0.755 rounds to 76 percent.
        return Math.round(zoom * 100);
    }

    /**
     * Gets zoom as a reduced ratio.
     */
    public final Dimension getZoomRatio() {
        // The zoom is reduced to lowest terms: 0.75 gives 75:100, which becomes 3:4, and 1.25
        // gives 5:4. A zoom of 0 gives gcd 100 and a ratio of 0:1.
        int percent = Math.round(zoom * 100);

        int x = 100;
        
        int div = gcd(percent, x);

        int a = percent / div;
        int b = x / div;

        return new Dimension(a, b);
    }

    /**
     * Gets zoom as a percent text.
     */
    public final String getZoomText() {
        return (new StringBuffer()).append("").append(getZoomPercent()).append("%").toString();
    }
    
    /**
     * Expands the row array so that it includes the given row. All data in old rows will be preserved.
     * @param r A row index.
     */
    protected final void expandRows(int r) {
        // Precondition: r lies outside the current bounds, or the array is empty. If r were inside
        // the bounds, the last branch would allocate a shorter array and arraycopy of rows.length
        // elements would throw.
        SheetCells[] newRows;

        if (rows.length == 0) {
            firstRow = r;
            newRows = new SheetCells[1];
        } else if (r < firstRow) {
            // Growing upward: existing rows move up by firstRow - r slots. For example, firstRow
            // 10 with 5 rows, expanded to r = 7, gives 8 slots with the old rows at index 3.
            newRows = new SheetCells[getLastIndex() - r + 1];
            System.arraycopy(rows, 0, newRows,
                    firstRow - r, rows.length);

            firstRow = r;

        } else {
            newRows = new SheetCells[r - firstRow + 1];
            System.arraycopy(rows, 0, newRows, 0, rows.length);
        }

        rows = newRows;
    }

    /**
     * Initializes this sheet's resources.
     * 
     * @param book
     * @param sheetIndex 0-based index of this sheet
     */
    private void initSheet(Workbook book, int sheetIndex) {    
        // The order matters. The workbook must be set before anything that calls getWorkbook().
        // The shape list must exist before createShapeHelper() and before this sheet registers as
        // its listener. createView() runs last, so the view sees a fully initialized sheet.
        workbook = book;
        initRows();
        initColumns(book);
        selectionRange = new SelectionRegion(0, 0);
        printTitles = new PrintTitles(this);
        layoutHelper.reset();
        mergeCells = new CellAttributes();
        sheetSettings = new ChartSettings();
        validation = new AutoFilter(this, 0);
        printSettings = new ViewSettings();
        pageSetup = new PageSetup(false, this);
        shapes = new ShapeList();
        shapeHelper = createShapeHelper();
        shapes.addListener(this);

        getSelectionRange().setSheet(sheetIndex);
        
        view = createView();
    }
    
    /**
     * Stores the print titles defined by the given region.
     */
    public void setBuiltInName(CellRange region, String property){
        if (property.equals("Print_Titles")) {
            int rowFirst = region.getFirstRow();
            int rowLast = region.getLastRow();
            int colFirst = region.getFirstColumn();
            int colLast = region.getLastColumn();

            CellRegion cellRegion = new CellRegion(getSheetIndex(), rowFirst, colFirst, rowLast, colLast);
            cellRegion.setAllFlags(true);
            byte[] data = cellRegion.toBytes3d(workbook);

            // A region that spans all rows 0..65535 is stored as column titles. One that spans all
            // columns 0..255 is stored as row titles. Any other region is not stored.
            if (rowFirst == 0 && rowLast == CellRange.MAX_ROW) {
                printTitles.setColumnTitleData(data);
            } else if (colFirst == 0 && colLast == CellRange.MAX_COLUMN) {
                printTitles.setRowTitleData(data);
            } else {
            	if(DebugFlags.DEBUG){
                    System.err.println("CVSheet setBuiltInName");
            	}
            }
        }
    }
    
    protected void initRows() {
        setRows(new SheetCells[0]);
    }
    
    protected void initColumns(Workbook book) {
    	columns = new ColumnFormatTable(book, (FontFormat) book.getFormatSettings().get(0));
    }

    /**
     * Moves a selection and fires the selection change.
     * 
     * @param rows A row value.
     * @param cols A column value.
     */
    public final void moveSelection(SelectionRegion orig, int rows, int cols) {
        // make a copy before modifying.
        SelectionRegion toBeDeleted = (SelectionRegion) orig.clone();
        
        orig.moveTo(this, rows, cols);
        onSelectionChanged(toBeDeleted, orig);
    }
    
    /**
     * Moves the current selection to the given cell.
     * 
     * @param row A row value.
     * @param col A column value.
     */
    public final void selectCell(int row, int col) {
        moveSelection(getSelectionRange(), row, col);
    }

    /**
     * Checks whether all existing cells in the range are empty.
     * 
     * @param range A cell range object.
     */
    public final boolean isRangeEmpty(CellRange range) {
        int firstRow = Math.max(getFirstRow(), range.getFirstRow());
        int lastRow = Math.min(getLastIndex(), range.getLastRow());
        IndexRange colRange;
        
        // Rows missing from the array are skipped, since they hold no cells.
        for (int rowIndex = firstRow; rowIndex <= lastRow; rowIndex++) {
            if (this.getRow(rowIndex) != null) {
                colRange = range.getColumnRange();
                for (int colIndex = colRange.getStart(); colIndex <= colRange.getEnd(); colIndex++) {
                    if (!isEmptyCell(rowIndex, colIndex)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Checks if the cells in the range have no values.
     * 
     * @param range A range in which cell existence will be checked.
     */
    public final boolean hasNoValues(CellRange range) {
    	CellValueData data;
    	int firstRow = Math.max(getFirstRow(), range.getFirstRow());
        int lastRow = Math.min(getLastIndex(), range.getLastRow());
                
        IndexRange colRange;
        
        for (int rowIndex = firstRow; rowIndex <= lastRow; rowIndex++) {
            if (this.getRow(rowIndex) != null) {
                colRange = range.getColumnRange();
                for (int colIndex = colRange.getStart(); colIndex <= colRange.getEnd(); colIndex++) {
                    data = this.getCellData(rowIndex, colIndex);
                    // Types -1 and 0 count as no value, so formatted blank cells do not make the
                    // range non-empty.
                    if ((data == null) || (data.getTypeCode() == -1)
                            || (data.getTypeCode() == 0)) {
                        continue;
                    }

                    return false;
                }
            }
        }

        return true;
    }
    
    public final boolean isChartCompatible() {
    	return ((sheetFlags & CHART_COMPATIBLE_FLAG) == CHART_COMPATIBLE_FLAG);
    }
        
    public final boolean isFixedCell(int row, int col) {
    	return getCell(row, col).isFixed();
    }
    
    public final boolean isNoData(int row, int col) {
    	return getCell(row, col).isEmpty();
    }

    public final boolean isCaseValue(int row, int col) {
    	return getCell(row, col).isCase();
    }
    
    /**
     * Checks if the cell is a type of rich text.
     */
    public final boolean isRichTextCell(int row, int col) {
    	return getCell(row, col).isRichText();
    }
    
    /**
     * Checks if the cell is a type of empty string.
     */
    public final boolean isEmptyString(int row, int col) {
    	return getCell(row, col).isEmptyString();
    }
    
    /**
     * Checks if the cell is a type of boolean.
     */
    public final boolean isBooleanKind(int row, int col) {
    	return getCell(row, col).isFormulaValue();
    }
    
    /**
     * Checks if the cell is a type of date.
     */
    public final boolean isDateCell(int row, int col) {
    	return getCell(row, col).isDate();
    }

    /**
     * Checks if the cell holds a number.
     */
    public final boolean isNumberCell(int row, int col) {
    	SheetCells cells = getRow(row);
    	return cells != null && cells.isNumberCell(col);
    }

    /**
     * Checks if the cell holds a shared string.
     */
    public final boolean isTextCell(int row, int col) {
    	SheetCells cells = getRow(row);
    	return cells != null && cells.isTextCell(col);
    }

    /**
     * Checks if the cell holds an error code.
     */
    public final boolean isErrorCell(int row, int col) {
    	SheetCells cells = getRow(row);
    	return cells != null && cells.isErrorCell(col);
    }

    /**
     * Checks if the cell holds a formula.
     */
    public final boolean isFormulaCell(int row, int col) {
    	SheetCells cells = getRow(row);
    	return cells != null && cells.isFormulaCell(col);
    }

    /**
     * Checks if a cell entry is stored at the cell.
     */
    public final boolean hasCell(int row, int col) {
    	return !isNoData(row, col);
    }

    /**
     * Gets the cell entries stored on this sheet.
     */
    public final java.util.List getCells() {
    	java.util.List cells = new java.util.ArrayList();
    	for (int r = getFirstRow(); r <= getLastIndex(); r++) {
    		SheetCells row = getRow(r);
    		if (row == null) {
    			continue;
    		}
    		for (int c = row.getRange().getStart(); c <= row.getRange().getEnd(); c++) {
    			if (!isNoData(r, c) && !getCell(r, c).isDefault()) {
    				cells.add(getCell(r, c));
    			}
    		}
    	}
    	return cells;
    }
    
    /**
     * Frozen columns require both the freeze flag and a non-zero horizontal split position.
     */
    public final boolean hasFrozenColumns() {
        return isFreezePanes() && getViewX() != 0;
    }
    
    /**
     * Checks whether the selection is a single range covering the active cell's range.
     */
    public final boolean isSingleSelection() {
        // True for a single cell, or for a single range that equals the merged range at the active
        // cell.
        SelectionRegion selection = getSelectionRange();
        
        if (selection.size() > 1) {
            return false;
        }
        
        if (selection.isSingleCell()) {
            return true;
        }
        
        return getRangeAt(selection.getActiveRow(),
                selection.getActiveColumn()).equals(selection.getRange(0));
    }
    
    public final boolean isCalcOnSave() {
    	return ((sheetFlags & CALC_ON_SAVE_FLAG) == CALC_ON_SAVE_FLAG);
    }

    public final boolean isVisible() {
        return this.visible;
    }
    
    public final boolean isShowHeaders() {
        return showHeaders;
    }
    
    /**
     * Determines whether the given cell value data has no value.
     * 
     * @param data the cell data; can be <code>null</code>
     */
    public final boolean isBlankData(CellValueData data) {
        // Null data, empty data and type 0 data all count as blank.
        return data == null || data.isEmpty() || (data.getTypeCode() == 0);
    }
    
    public final boolean isEmptyCell(int row, int col) {        
        return isBlankData(this.getCellData(row, col));
    }
    
    /**
     * @param rowData A SheetCells object.
     * @return <code>true</code> if the zero value is to be displayed, <code>false</code> if not.
     */
    public final boolean isShowZero(SheetCells rowData) {
        // A missing row does not show zeros.
        if (rowData == null) {
            return false;
        }
        
        return rowData.getFormats().isShowZero();
    }

    public final boolean isShowZeroAt(int row) {
        return isShowZero(getRow(row));
    }

    public final boolean isMoveInRegion(SheetCells rowData) {
        if (rowData == null) {
            return false;
        }
        
        return rowData.getFormats().isMoveInRegion();
    }

    public final boolean isMoveInRegionAt(int row) {
        return isMoveInRegion(getRow(row));
    }

    /**
     * Returns true if the searched text matches the cell in the passed 
     * in row and column. Only the top-left cell of a merged range matches.
     * 
     * @param row The row number
     * @param col The column number
     * @param parseWhole whether the whole text must match
     * @param caseSense whether the comparison is case sensitive
     * @param searchText the text to search
     */
    protected boolean matchesCell(int row, int col, byte columnMajor, boolean parseWhole,
            boolean caseSense, String searchText) {
        // Only the top-left cell of a merged range can match, so a merged block is found once
        // rather than once per covered cell.
        CellRange range = getRangeAt(row, col);

        if (row != range.getFirstRow() || col != range.getFirstColumn()) {
            return false;
        }

        CellValueData data = getCellData(row, col);
        String tempVal = null;

        // Empty search text matches only empty cells, and a non-empty search text never matches an
        // empty cell.
        if (searchText.length() == 0) {
            return data.isEmpty();
        } else if (data.isEmpty()) {
            return false;
        }

        Object cellVal;
        
        // Cells other than type 2 are compared through Double.toString of their numeric value. The
        // number 5 is compared as "5.0", so a whole-text search for "5" misses it while a partial
        // search finds it.
        if (data.getTypeCode() == 2) {
        	cellVal = this.workbook.getNameList().getStringAt(data.getIndexValue()); 
        } else {
            cellVal = new Double(data.getDoubleValue());
        }

        tempVal = cellVal.toString();
        String tmp2 = new String(searchText); 
        
        // Case folding uses toUpperCase with the default locale on both sides.
        if (caseSense == false) {
            tmp2 = searchText.toUpperCase();
            tempVal = tempVal.toUpperCase();
        }
        
        if (parseWhole) {
            return (tempVal.equals(tmp2));
        } else {
            return (tempVal.indexOf(tmp2) != -1);
        }
    }
    
    public final boolean isFreezePanes() {
        return ((sheetFlags & FREEZE_PANES_FLAG) == FREEZE_PANES_FLAG);
    }
    
    public final boolean isAutoPageBreaks() {
        return ((sheetFlags & AUTO_PAGE_BREAKS_FLAG) == AUTO_PAGE_BREAKS_FLAG);
    }

    /**
     * Determines whether rows are hidden by the split mode.
     */
    public final boolean isRowsHidden() {    
    	byte mode = getSplitMode(); 
        // Split modes 32 and 48 hide every row on screen, and computeRowHeight then returns 0
        // outside print mode.
        return (mode == BIT_32
                || mode == SPLIT_MASK_48);
    }

    public final boolean isHiddenColumn(OutlineCell rowData) {
        if (rowData == null) {
            return false;
        }

        return rowData.isHidden();
    }

    /**
     * Checks whether a column is hidden.
     * 
     * @param col A column index.
     * @return whether this column is hidden
     */
    public final boolean isColumnHidden(int col) {
    	 return isHiddenColumn(getRowInfo().findEntry(col));
    }

    public final boolean isHiddenRow(SheetCells rowData) {
        // A missing row takes the default row height, which hideAllRows sets to 0.
        if (rowData == null) {
            return getDefaultWidth() == 0;
        }
        
        return rowData.getFormats().isHidden();
    }
    
    /**
     * Checks if a given row is hidden.
     * 
     * @param row A row index.
     */
    public final boolean isRowHidden(int row) {
        return isHiddenRow(getRow(row));
    }
    
    /**
     * Checks if the single selected range is the only merged range and
     * covers the active cell.
     */
    public final boolean isSingleMergedSelection() {
        SelectionRegion selectionRange = getSelectionRange();
        if(selectionRange.isSingleRange()) {
            int row = selectionRange.getActiveRow();
            int col = selectionRange.getActiveColumn();
            CellFormat cf = getCellFormatAt(row, col);
            CellAttributes attributes = getRangeList();
            
            // Requires the active cell to be merged and the sheet to hold exactly one merged
            // range, the one at the active cell, equal to the selected range.
            return cf.isMerged() && 
                   (attributes.size() == 1) &&
                   attributes.findRange(row, col).equals(selectionRange.getRange(0));
        }
        return false;
    }
    
    public final boolean isLegacyFormat() {
        return  (displayFlags & LEGACY_FORMAT_FLAG) == LEGACY_FORMAT_FLAG;
    }
    
    public final boolean isRecalcNeeded() {
        return ((sheetFlags & RECALC_NEEDED_FLAG) == RECALC_NEEDED_FLAG);
    }

    public final boolean hasFrozenRows() {
        return isFreezePanes() && getViewY() != 0;
    }

    public final boolean isDecimalSeparator() {
        return ((sheetFlags & DECIMAL_SEPARATOR_FLAG) == (DECIMAL_SEPARATOR_FLAG));
    }

    public final boolean isUsedValueData() {
        return ((sheetFlags & USED_VALUE_DATA_FLAG) == USED_VALUE_DATA_FLAG);
    }

    public final boolean isHideAutoShape() {
        return ((sheetFlags & HIDE_AUTO_SHAPE_FLAG) == HIDE_AUTO_SHAPE_FLAG);
    }

    public final boolean isProtectShapes() {
        return ((sheetFlags & PROTECT_SHAPES_FLAG) == PROTECT_SHAPES_FLAG);
    }
    
    /**
     * Checks if this sheet is active or not.
     */
    public boolean isActive() {
        return active;
    }

    public final boolean isManualPageBreaks() {
        return ((sheetFlags & MANUAL_PAGE_BREAKS_FLAG) == MANUAL_PAGE_BREAKS_FLAG);
    }

    public final boolean isPageBreakBorder() {
        return ((sheetFlags & PAGE_BREAK_BORDER_FLAG) == PAGE_BREAK_BORDER_FLAG);
    }

    public final boolean isCompatibilityMode() {
        return ((sheetFlags & COMPATIBILITY_MODE_FLAG) == COMPATIBILITY_MODE_FLAG);
    }
    
    /**
     * Returns whether the sheet view is split without frozen panes.
     */
    public final boolean isSplit() {
    	// A split is a non-zero split position without the freeze flag.
    	return !isFreezePanes() && (getViewX() != 0 || getViewY() != 0);
    }
    
    public final boolean isWrapAround() {
        return ((sheetFlags & WRAP_AROUND_FLAG) == WRAP_AROUND_FLAG);
    }
    
    public final boolean isGroupOption() {
    	return ((sheetFlags & GROUP_OPTION_FLAG) == GROUP_OPTION_FLAG);
    }
        
    /**
     * Expands row array for given specific row.
     * 
     * @param r A row as a base point.
     * @return A new SheetCells instance if the row has not been
     *         created before, or the existing instance.
     */
    public SheetCells getOrCreateRow(int r) {
        // A row below the current start grows the array downward. A row past the end grows it
        // upward. The first row of an empty sheet at firstRow 0 becomes the new start.
        if ((r - this.firstRow) < 0) {
            this.expandRows(r);
            this.firstRow = r;
        } else if ((r - this.firstRow) >= this.rows.length) {
            if ((this.firstRow == 0) && (this.rows.length == 0)) {
                this.firstRow = r;
            }
            
            this.expandRows(r);
        }

        if (this.rows[r - this.firstRow] == null) {
            this.rows[r - this.firstRow] = new SheetCells(this,
                    getDefaultWidth(), getDefaultFormatIndex(), isVisible());

            // Only rows made here register a reference to the default format index in the
            // workbook's cell format table. ensureRow creates rows with format index 0 and does
            // not add a reference.
            getWorkbook().getPageFormat().updateReference(-1, getDefaultFormatIndex());
        }

        return this.rows[r - this.firstRow];
    }

    public final void setRow(int index, SheetCells value) {
    	// Storing null never grows the array past its end, since a missing slot already reads as
    	// null. Below the start it still expands, so the slot exists to hold the null.
    	if(value == null) {
    		if(index - firstRow < rows.length) {
    			if (index - firstRow < 0) {
    				this.expandRows(index);
    				rows[index - firstRow] = value;
    			} else {
    				rows[index - firstRow] = value;
    			}
    		}
    	} else {
    		if (index < firstRow
    				|| index - firstRow >= rows.length) {
    			this.expandRows(index);
    		}

    		rows[index - firstRow] = value;
    	}
    }
    
    /**
     * Sets the indent level.
     * @param indentLevel The indent level. 
     */
    public final void setIndentLevel(short indentLevel) {
    	this.indentLevel = indentLevel;
    }    
    
    public final void setChartCompatible(boolean flag) {
        if (flag) {
            sheetFlags |= CHART_COMPATIBLE_FLAG;
        } else {
            sheetFlags &= ~CHART_COMPATIBLE_FLAG;
        }
    }
    
    public IShape getActiveShape() {
        return null;
    }
    
    public void setActiveShape(IShape shape) {
        
    }

    /**
     * Clears the flag ranges in the specified cell range.
     * 
     * @param range A cell range.
     */
    public void clearRangeFlags(CellRange range) {
        int rowFirst = Math.max(getFirstRow(), range.getFirstRow());
        int rowLast = Math.min(getLastIndex(), range.getLastRow());
        SheetCells rowTmp;

        for (int r = rowFirst; r <= rowLast; r++) {
            rowTmp = this.getRow(r);
            if (rowTmp != null) {
                rowTmp.clearCells(range.getColumnRange());
            }
        }

        if (range.isEntireColumns()) {
        	// Entire columns also clear the flag in the column format table.
        	getRowInfo().applyAttribute(MODE_CLEAR_FORMAT, VALUE_0,
        			range.getColumnRange());
        }
    }

    /**
     * Moves or clears the flag ranges in the specified cell range.
     * 
     * @param range A cell range.
     * @param oldRange A old cell range.
     */
    public void moveRangeFlags(CellRange range, CellRange oldRange) {
        int rowFirst = Math.max(getFirstRow(), range.getFirstRow());
        int rowLast = Math.min(getLastIndex(), range.getLastRow());
        SheetCells rowTmp;
        // Holds the old range's row span. Rows inside it move their column flags to the new
        // columns, and other rows in the new range are cleared.
        IndexRange colIndex = (oldRange != null) ? oldRange.getRowRange() : null;

        for (int r = rowFirst; r <= rowLast; r++) {
            rowTmp = this.getRow(r);
            if (rowTmp != null) {
                if (colIndex != null && colIndex.contains(r, r)) {
                    rowTmp.clearCellsExcept(range.getColumnRange(), oldRange.getColumnRange());
                } else {
                    rowTmp.clearCells(range.getColumnRange());
                }
            }
        }

        if (range.isEntireColumns()) {
        
	        IndexRange sheetLocal = this.computeColumnDiff(range, oldRange); 
	        
	        getRowInfo().applyAttribute(MODE_CLEAR_FORMAT, VALUE_0,
	        		sheetLocal);
        }
        
    }

    /**
     * Calculates the difference between the current range and an old range.
     * @param range The new range
     * @param oldRange The old range
     * @return
     */
    private IndexRange computeColumnDiff(CellRange range, CellRange oldRange) {
        
	    // When the new column range partly overlaps the old one without lying inside it, only the
	    // part outside the old range is returned. For new 6..12 and old 2..8 this is 9..12. In
	    // every other case the whole new range is returned.
	    if (range != null && oldRange != null) {
	 
	        IndexRange newRange = range.getColumnRange();
	        IndexRange oldIndexes = oldRange.getColumnRange();
	        
	        if (!oldIndexes.contains(newRange) && newRange.intersects(oldIndexes)) {
	        	IndexRange ret;
	            if (newRange.getStart() < oldIndexes.getStart()) {
	                ret = new IndexRange(newRange.getStart(), oldIndexes.getStart() - 1);
	            } else {
	                ret = new IndexRange(oldIndexes.getEnd() + 1, newRange.getEnd());
	            }
	            return ret;
	        }
	    }
	
	    // The full new range also covers the case where the old range is null.
	    return range.getColumnRange();
    }

    /**
     * Sets the format index of the specified cell range.
     * 
     * @param range A cell range.
     * @param cellFormatIndex The format index for the given range
     */
    public final void setRangeFormat(CellRange range, short cellFormatIndex) {
        // A range that covers the whole sheet also becomes the sheet default format before the
        // cells are changed.
        setDefaultFormatIfWhole(range, cellFormatIndex);
        // Format index 0 is handled as a reset of the format property, not as storing index 0.
        if (cellFormatIndex == 0) {
            applyRangeWithFlag(MODE_CLEAR_FORMAT, range);
        } else if (range.isEntireColumns()) {
            // Entire columns go into the column table and are also applied to every existing row,
            // because a row's own format would otherwise win over the column's.
            // Each column's own entry takes the format, so its width and flags stay.
            for (int c = range.getFirstColumn(); c <= range.getLastColumn(); c++) {
                columns.getOrCreateEntry(c).setValueB(cellFormatIndex);
            }
            setRangeFormatIndex(firstRow, getLastIndex(), range.getColumnRange(), cellFormatIndex);
        } else {
            setRangeFormatIndex(range.getFirstRow(),
                    range.getLastRow(), range.getColumnRange(), cellFormatIndex);
        }

    }

	/**
     * Sets a boolean value in the corresponding cell.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param value The boolean value.
     * @param cellFormatIndex A format index.
     */
    public final void setCellBoolean(int r, int c, boolean value,
            short cellFormatIndex) {
        ensureRow(r).setBoolean(c, value, cellFormatIndex);
    }

    /**
     * Sets a byte value in the corresponding cell.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param info A value to set.
     * @param cellFormatIndex A format index.
     */
    public final void setCellErrorValue(int r, int c,
            byte info, short cellFormatIndex) {
        ensureRow(r).setByte(c, info, cellFormatIndex);
    }
    
    /**
     * Sets the specified byte array in the corresponding cell.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param value A byte array.
     */
    final public void setCellFormula(int r, int c, byte[] value, long flag, byte loc, short cellFormatIndex) {
        ensureRow(r).setBinaryValue(getSheetIndex(), r, c, value, flag, loc, cellFormatIndex);
    }

    /**
     * Sets the specified byte array and string in the corresponding cell.
     * 
     * @param r A row index.
     * @param c A column index.
     */
    final public void setCellFormulaText(int r, int c, byte[] value, String flag, byte loc, short cellFormatIndex) {
        ensureRow(r).setStringValue(getSheetIndex(), r, c, value, flag, loc, cellFormatIndex);
    }

    /**
     * Set the specified double value contained in the corresponding cell.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param value A double value.
     */
    final public void setCellDouble(int r, int c, double value, short cellFormatIndex) {
    	ensureRow(r).setNumber(c, value, cellFormatIndex);
    }

    /**
     * Sets a cell data in the corresponding cell.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param data A cell data.
     */
    final public void setCellData(int r, int c, CellValueData data) {
    	ensureRow(r).setCell(c, data);
    }

    /**
     * Sets the cells format index in the specified row range with the values 
     * contained in the IndexRange object.
     * 
     * @param rowFirst A starting row index.
     * @param rowLast An ending row index.
     * @param range The column range for which data will be set.
     * @param cellFormatIndex A format index to set.
     */
    private void setRangeFormatIndex(int rowFirst, int rowLast, IndexRange range, short cellFormatIndex) {
        // A full column range is stored once as a row format. A partial range is applied cell by
        // cell, and rows are created as needed.
        if (cellFormatIndex == 0) {
            setRangeProperty(MODE_CLEAR_FORMAT, rowFirst, rowLast, range);
        } else if (range.isWholeRange()) {
            setRowsFormat(rowFirst, rowLast, cellFormatIndex);
        } else {
            for (int r = rowFirst; r <= rowLast; r++) {
                ensureRow(r).setRangeStyle(range, cellFormatIndex);
            }
        }
    }

    /**
     * Sets the format index for the corresponding cell.
     * A missing row is not created when the column already has that format.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param cellFormatIndex A format index to set.
     */
    final public void setCellFormatIndex(int r, int c, short cellFormatIndex) {
        // Format 0 resets the cell's format property. Any other index creates the row unless the
        // row is missing and the column already carries that exact index.
        if (cellFormatIndex == 0) {
            setRangeProperty(MODE_CLEAR_FORMAT, r, r, new IndexRange(c, c));
        } else if (getRow(r) != null
        			|| columns.findEntry(c) == null 
        			|| columns.findEntry(c).getValueB() != cellFormatIndex) {
            ensureRow(r).setCellStyle(c, cellFormatIndex);
        }
    }
    
    /**
     * Sets the format index for the given column range.
     * 
     * @param r A row index.
     * @param cellFormatIndex A format index.
     */
    final public void setColumnsFormat(int r, int colBegin, int colEnd, short cellFormatIndex) {
        ensureRow(r).setFormatRange(colBegin, colEnd, cellFormatIndex);
    }

    /**
     * Sets the format index for the given row range.
     * 
     * @param rowFirst A start row number.
     * @param rowLast A end row number.
     * @param cellFormatIndex A format index.
     */
    private void setRowsFormat(int rowFirst, int rowLast, short cellFormatIndex) {
        for (int r = rowFirst; r <= rowLast; r++) {
            ensureRow(r).resetStyle(cellFormatIndex);
        }
    }    
    
    /**
     * Sets the default format index of the sheet.
     * 
     * @param cellFormatIndex The default format index
     */
    public final void setDefaultFormatIndex(short cellFormatIndex) {
        // The change event is fired so views redraw with the new default.
        defaultFormatIndex = cellFormatIndex;
        fireChange("cellData", null, null);
    }
    
    /**
     * Sets the default format index when the range covers the whole sheet.
     * 
     * @param range A range.
     * @param cellFormatIndex A format index to set.
     */
    public final void setDefaultFormatIfWhole(CellRange range, short cellFormatIndex) {
    	// Only the default format index changes here, and no change event is fired.
    	if (range.isWholeSheet()) {
    		defaultFormatIndex = cellFormatIndex;   		
    	}
    }

    /**
     * Stores the formatted runs of the specified cell.
     * 
     * @param r A row index.
     * @param c A column index.
     * @param formattedRuns
     */
    public final void setCellRuns(int r, int c,
            TextRun[] formattedRuns) {
        FormattedString formattedString = new FormattedString(
                getCellFormatString(r, c), formattedRuns);

        ensureRow(r).setInteger(c, workbook.getNameList()
                .add(formattedString), getFormatIndexAt(r, c));
    }

    /**
    * Sets the chart.
    * 
    * @param chart
    */
    public void setChart(ChartObject chart) {
        this.chart = (EmbeddedChart) chart;
    }
    
    /**
     * Sets the column format table.
     * 
     * @param cols A formatter/accessor instance.
     */
    public final void setRowInfo(ColumnFormatTable cols) {
    	columns = cols;
		fireChange("miscModified", null, null);
    }

    public final void setColLeft(int leftCol) {
    	int old = this.colLeftPos;
    	
        this.colLeftPos = leftCol;
        
    	// The Silently variants below change the same fields without firing a change event.
    	fireChange("colLeft", new Integer(old), 
    		new Integer(this.colLeftPos));
    }
    
    /**
     * Sets the colLeftPos without firing a change.
     * 
     * @param colLeft
     */
    public final void setColLeftSilently(int colLeft){
        this.colLeftPos = colLeft;
    }

    public final void setCalcOnSave(boolean flag) {
        if (flag) {
            sheetFlags |= CALC_ON_SAVE_FLAG;
        } else {
            sheetFlags &= ~CALC_ON_SAVE_FLAG;
        }
    }	

    /**
     * Sets the default row height.
     * 
     * @param defaultWidth A height unit.
     */    
    public final void setDefaultWidth(short defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public final void setShowHeaders(boolean showHeader) {
        this.showHeaders = showHeader;
    }
   
    /**
     * Sets the row start number.
     * 
     * @param row Row start number.
     */
    public final void setFirstRow(int row) {
        this.firstRow = row;
    }

    public final void setFreezePanes(boolean flag) {
        if (flag) {
            sheetFlags |= FREEZE_PANES_FLAG;
        } else {
            sheetFlags &= ~FREEZE_PANES_FLAG;
        }
    }    

    public final void setAutoPageBreaks(boolean flag) {
        if (flag) {
            sheetFlags |= AUTO_PAGE_BREAKS_FLAG;
        } else {
            sheetFlags &= ~AUTO_PAGE_BREAKS_FLAG;
        }
    }

    public final void setStyleFlags(byte options) {
        this.styleFlags = options;
    }
    
    public final void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public final void setFirstCol(int max) {
        this.firstCol = max;
    }
    
    /**
     * Sets the leftmost column.
     * 
     * @param leftCol new leftcol index
     */
    public final void setLeftCol(int leftCol) {
    	int old = this.leftCol;
    	
        this.leftCol = leftCol;
        
    	fireChange("leftCol", new Integer(old), 
    		new Integer(this.leftCol));
    }    

    /**
     * Sets a sheet name.
     */
    public void setSheetName(String name) {
        this.sheetName = name;        

        fireChange("sheetName", null, null);
    }    

    public final void setSheetFlags(short flags) {
        this.sheetFlags = flags;
    }        
             
    public final void setPrintTitles(PrintTitles printTitles) {
        this.printTitles = printTitles;
    }     

    public final void setLegacyFormat(boolean flag) {
        if (flag) {
            // Setting the flag also marks the whole workbook, while clearing it affects only this
            // sheet.
            displayFlags |= LEGACY_FORMAT_FLAG;
            getWorkbook().setLegacyFormat(true);
        } else {
            displayFlags &= ~LEGACY_FORMAT_FLAG;
        }
    }

    public final void setRecalcNeeded(boolean needsRecalculation) {
        if (needsRecalculation) {
            sheetFlags |= RECALC_NEEDED_FLAG;
        } else {
            sheetFlags &= ~RECALC_NEEDED_FLAG;
        }
    }
    
    public final void setRows(SheetCells[] array) {
        rows = array;
    }
        
    /**
     * Replaces the row array with an empty one for the given row range.
     * 
     * @param rowFirst A starting row number
     * @param rowLast A ending row number.
     */    
    public final void resetRows(int rowFirst, int rowLast) {
        firstRow = rowFirst;
        rows = new SheetCells[rowLast - rowFirst + 1];
    }

    /**
     * Sets the top row without firing a change.
     */
    public final void setRowTopSilently(int toprow) {
    	int old = rowTop;
        this.rowTop = toprow;
    }    

    /**
     * Sets the top row.
     */
    public final void setRowTop(int toprow) {
    	int old = rowTop;
        this.rowTop = toprow;
        
    	fireChange("rowTop", new Integer(old), 
    			new Integer(this.rowTop));
    }    
    
    /**
     * Sets the selected ranges and fires the selection change.
     * 
     * @param selRegionBag The new selection.
     */
    public final void setSelectionRange(SelectionRegion selRegionBag) {
    	SelectionRegion oldRangeBag = null;
    	// The previous selection is copied before the field is replaced. The argument must not be
    	// null, because it is dereferenced right after being stored.
    	if (selRegionBag != null) {
    		oldRangeBag = (SelectionRegion) 
    			selectionRange.clone();
    	}   	
    	int sheetIndex = getSheetIndex();    	
        this.selectionRange = selRegionBag;
        this.selectionRange.setSheet(sheetIndex);
        onSelectionChanged(oldRangeBag , selRegionBag);
    }

    public final void setViewOptions(byte displayFlags) {
        // Only the low four bits are cleared before the argument is ORed in, so the argument
        // should carry bits inside VIEW_OPTIONS_MASK only.
        this.displayFlags = (byte) (this.displayFlags & ~VIEW_OPTIONS_MASK | displayFlags);
    }

    public final void setDecimalSeparator(boolean flag) {
        if (flag) {
            sheetFlags |= DECIMAL_SEPARATOR_FLAG;
        } else {
            sheetFlags &= ~DECIMAL_SEPARATOR_FLAG;
        }
    }
    
    public final void setUsedValueData(boolean flag) {
        if (flag) {
            sheetFlags |= USED_VALUE_DATA_FLAG;
        } else {
            sheetFlags &= ~USED_VALUE_DATA_FLAG;
        }
    }    

    public final void setHideAutoShape(boolean flag) {
        if (flag) {
            sheetFlags |= HIDE_AUTO_SHAPE_FLAG;
        } else {
            sheetFlags &= ~HIDE_AUTO_SHAPE_FLAG;
        }
    }

    public final void setProtectShapes(boolean flag) {
        if (flag) {
            sheetFlags |= PROTECT_SHAPES_FLAG;
        } else {
            sheetFlags &= ~PROTECT_SHAPES_FLAG;
        }
    }

    /**
     * Sets the sheet activation flag.
     */
    public void setActive(boolean flag) {
        this.active = flag;
    }

    public final void setManualPageBreaks(boolean flag) {
        if (flag) {
            sheetFlags |= MANUAL_PAGE_BREAKS_FLAG;
        } else {
            sheetFlags &= ~MANUAL_PAGE_BREAKS_FLAG;
        }
    }

    public final void setPageBreakBorder(boolean flag) {
        if (flag) {
            sheetFlags |= PAGE_BREAK_BORDER_FLAG;
        } else {
            sheetFlags &= ~PAGE_BREAK_BORDER_FLAG;
        }
    }

    public final void setCompatibilityMode(boolean flag) {
        if (flag) {
            sheetFlags |= COMPATIBILITY_MODE_FLAG;
        } else {
            sheetFlags &= ~COMPATIBILITY_MODE_FLAG;
        }
    }

    public final void setSplitMode(byte displayFlag) {
        // Bits 16 and 32 hold the split mode. The argument should carry only those bits, and the
        // view is refreshed after every change.
        displayFlags = (byte) (displayFlags & ~SPLIT_MODE_MASK | displayFlag);
        
        ViewRefresher.instance.refresh();
    }    

    /**
     * Sets the top row displayed on screen.
     */
    public final void setTopRow(int toprow){
    	int old = topRow;
    			
        topRow = toprow; 
        
    	fireChange("topRow", new Integer(old), new Integer(topRow));
    }        

    public final void setWrapAround(boolean flag) {
        if (flag) {
            sheetFlags |= WRAP_AROUND_FLAG;
        } else {
            sheetFlags &= ~WRAP_AROUND_FLAG;
        }
    }

    public final void setGroupOption(boolean flag) {
        if (flag) {
            sheetFlags |= GROUP_OPTION_FLAG;
        } else {
            sheetFlags &= ~GROUP_OPTION_FLAG;            
        }
    }    

    /**
     * Sets the current revision id.
     */
    public final void setRevision(long revisionId) {
        this.revision = revisionId;        
    }
    
    public final void setViewX(int x) {
        int oldX = this.viewX;
        this.viewX = x;
	    fireChange("x", new Integer(oldX), new Integer(this.viewX));
   } 
    
    /**
     * Sets the view x without firing a change.
     */
    public final void setViewXSilently(int x) {
        int oldX = this.viewX;
        this.viewX = x;
    } 
    
    public final void setViewY(int y) {
        int oldY = this.viewY;
        this.viewY = y;
	    fireChange("y", new Integer(oldY), new Integer(this.viewY));
   
    } 

    /**
     * Sets the view y without firing a change.
     */
    public final void setViewYSilently(int y) {
        int oldY = this.viewY;
        this.viewY = y;
    }
    
    /**
     * Sets the zoom factor.
     */
    public final void setZoom(float zoom) {
    	Float old = new Float(this.zoom);
    	this.zoom = zoom;
    	fireChange("zoom", old, new Float(this.zoom));
    }

    /**
     * Sets the zoom factor.
     * 
     * @param mult multiplier for zoom.
     * @param div divider for zoom.
     */
    public final void setZoomRatio(int mult, int div) {
        // Integer arguments are divided in float so that 3 and 4 give 0.75, not 0.
        setZoom(mult / (float) div);
    }    
    
    /**
     * Gets a string describing this Sheet.
     * @return A string representation of the Sheet.
     */
    public String toString() {
        return "SheetName=" + getSheetName();
    }
    
    /**
     * @param shape
     * @return an instance of IShapeView
     */
    public IShapeView createShapeView(IShape shape){
        IShapeView shapeView = null;
        shapeView = new SheetShapeView();
        return shapeView;
    }
    
    public String getCaption(){
        return caption;
    }
    
    public void setCaption(String caption){
        this.caption = caption;
    }

    public void onShapeEvent(ShapeEvent event) {

        EventKey eventKey = event.getKey();
        // Only the selection and bounds keys are registered in onShapeListChanged. Any other key
        // throws IllegalArgumentException.
        if(eventKey == IShape.SELECTION_KEY){
            IShape shape = (IShape)event.getSource();
            onShapeSelected(shape);
            fireChange("shapeSelection", null, null);
        } else if(eventKey == IShape.BOUNDS_KEY){
            fireChange("shapeBounds", null, null);
        } else {
            throw new IllegalArgumentException("Unknown event key : " + eventKey);
        }
    }

    /**
     * Called when a shape gets selected.
     * 
     * @param shape drawing object
     */
    protected void onShapeSelected(IShape shape){

    }    
    
    public void onShapeListChanged(ShapeListEvent event) {
        workbook.fireSheetChanged(this, "shapeListChanged", null, null);

        IShape shape = event.getShape();
        
        switch(event.getType()){
        // Type 0 registers this sheet for selection and bounds events on the shape, type 1
        // unregisters it, and other types only fire the list change.
        case 0:
            shape.addListener(IShape.SELECTION_KEY, this);
            shape.addListener(IShape.BOUNDS_KEY, this);
            break;
        case 1:
            shape.removeListener(IShape.SELECTION_KEY, this);
            shape.removeListener(IShape.BOUNDS_KEY, this);
            break;
        default:
            break;
        }
    }

    public static int computeFlags(boolean autoFilter, boolean hidden){
        if(autoFilter){
            if(hidden){
            	return 3;
            }
            return 2;
        }
        // The flags are two independent bits: auto-filter adds 2 and hidden adds 1, giving a value
        // from 0 to 3.
        if(hidden){
        	return 1;
        }
        return 0;
    }
    
    private int sheetIndex =  -1;

    public int getSheetIndexValue() {        
        return sheetIndex;
    }
    
    public void setSheetIndexValue(int index) {
        sheetIndex = index;
    }

    public SheetOwner getOwner(){
    	return owner;
    }    

    public void setOwner(SheetOwner owner){
        this.owner = owner;
    }    
    
    /**
     * Gets undo history.
     * 
     * @return undo history stack
     */
    public final HistoryStack getUndoHistory() {
        return undoHistory;
    }
    
    /**
     * Gets redo history.
     * 
     * @return redo history stack
     */
    public final HistoryStack getRedoHistory() {
        return redoHistory;
    }   
    
    public boolean isViewHeaders() {
        return getViewSettings().isHeadersVisible();
    }

    public void setViewHeaders(boolean viewHeaders) {        
        getViewSettings().setHeadersVisible(viewHeaders);
    }

    public boolean isViewFocused() {
        return getViewSettings().isFocused();
    }

    public void setViewFocused(boolean viewFocused) {
        getViewSettings().setFocused(viewFocused);
    }
    
    /**
     * Marks a range of rows or columns.
     * 
     * @param isRows Whether rows or columns are marked
     * @param start The starting row or column index
     * @param end The ending row or column index
     */
    public void markFlagRange(boolean isRows, int start, int end) {
        if (isRows) {
            if (rowFlags == null) {
                // The flag maps are created on first use, which is why clearFlagRanges checks them
                // for null.
                rowFlags = new CellFlagMap(this, 8, isRows, true);
            }
            rowFlags.mark(start, end);
        } else {
            if (colFlags == null) {
                colFlags = new CellFlagMap(this, 8, isRows, true);
            }
            colFlags.mark(start, end);
        }
    }    
    
    /**
     * Clears all row and column flag ranges
     */
    public void clearFlagRanges() {
        if (rowFlags != null) {
            rowFlags.clear();
        }
        if (colFlags != null) {
            colFlags.clear();
        }
    }

    /**
     * Sets the hidden flag of the rows in the given range.
     * 
     * @param from A row start number.
     * @param to A row end number.
     * @param isRows The hidden flag.
     */
    public final void setRowsHiddenRange(int from, int to, boolean isRows) {
        // Every row in the span is created so it can store the hidden flag.
        for (int i = from; i<=to; i++) { 
            getOrCreateRow(i).getFormats().setHiddenFlag(isRows);
            updateCollapsed(from, to, isRows);            
        }    
    }

    /**
     * Sets the hidden flag of the rows of the given ranges.
     * When showing rows, rows without height get the default height.
     * 
     * @param regionBag A RegionBag object.
     * @param isRows The hidden flag.
     */
    public final void setRowsHidden(SelectionRegion regionBag, boolean isRows) {
        int rgCount = regionBag.size();
        
        if (isRows) {
            // Hiding an entire-column range hides every row through hideAllRows. Other ranges
            // create each row so it can carry the hidden flag.
            int recalCount = regionBag.size();
            for (int i = 0; i < recalCount; i++) {
                CellRange range = regionBag.getRange(i);
                if (range.isEntireColumns()) {
                    hideAllRows();
                } else {
                    setRowsHiddenRange(range.getFirstRow(), range.getLastRow(), true);
                }
            }
        } else {

            short defaultFlag = getDefaultWidth();

            // Showing rows after hideAllRows would leave rows at zero height, so the default
            // height is restored first and zero-height rows are given it.
            if (defaultFlag == 0) {
                defaultFlag = DEFAULT_COLUMN_WIDTH;
                setDefaultWidth(defaultFlag);
            }

            int rowFirst;
            int rowLast;
            SheetCells row;
            for (int i = 0; i < rgCount; i++) {
                CellRange range = regionBag.getRange(i);

                // Only existing rows are shown. Missing rows already use the restored default
                // height.
                rowFirst = Math.max(getFirstRow(), range.getFirstRow());
                rowLast = Math.min(getLastIndex(), range.getLastRow());

                for (int r = rowFirst; r <= rowLast; r++) {
                    row = getRow(r);
                    if (row == null) {
                        continue;
                    }

                    row.getFormats().setHiddenFlag(isRows);

                    if (row.getFormats().getValueA() == 0) {
                        row.getFormats().setValueA(defaultFlag);
                    }
                }
            }
        }
        updateCollapsedRanges(regionBag, isRows);

        regionBag.setSheet(getSheetIndex());
        fireChange("cellData", null, null);
    }
  
    private void updateCollapsedRanges(SelectionRegion regionBag, boolean isRows) {
        for (int i = 0; i < regionBag.size(); i++) {
            CellRange range = regionBag.getRange(i);

            updateCollapsed(range.getFirstRow(), range.getLastRow(), isRows);
            
        }
        
    }
  
    /**
     * Updates the collapsed flag of the row next to the given row range
     * when the edge row of the range has a deeper outline level.
     * 
     * @param from A row start number.
     * @param to A row end number.
     * @param isRows The flag value.
     */
    private void updateCollapsed(int from, int to, boolean isRows) {
        int otherIndex;
        int rowIndex;

        // With headers visible, the row below the range is compared with the last row. Otherwise,
        // the row above is compared with the first row. The neighbour gets the collapsed flag only
        // if the edge row has a deeper outline level.
        if (getViewSettings().isHeadersVisible()) {
            otherIndex = to + 1;
            rowIndex = to;
        } else {
            otherIndex = from - 1;
            rowIndex = from;
        }
     
        SheetCells activeRow = getRow(rowIndex);
        SheetCells otherRow = getRow(otherIndex);
        if (activeRow == null || otherIndex < 0 || otherIndex > CellRange.MAX_ROW) { 
            return;
        }
        // The neighbour row is created if missing so it can carry the collapsed flag, but nothing
        // is done if the edge row itself is missing or the neighbour lies outside the sheet.
        if (otherRow == null) {
            otherRow = getOrCreateRow(otherIndex);
        }
        if (activeRow.getFormats().getLevel() > otherRow.getFormats().getLevel()) { 
            otherRow.getFormats().setCollapsed(isRows);  
        }
    }
    
    /**
     * Returns the print area of the specified sheet.
     * 
     * @param sheetIndex A sheet index.
     * @return The print area, or <code>null</code>
     */
    public final CellRegion getPrintAreaOf(int sheetIndex) {        
        byte[] b = getPrintAreaDataOf(sheetIndex);
        return (b != null) ? CellRegion.fromBytes(workbook, b) : null;
    }
     
    /**
     * Returns the binary print area data of the specified sheet.
     *
     * @param sheetIndex A sheet index.
     * @return byte array, or <code>null</code>
     */
    public final byte[] getPrintAreaDataOf(int sheetIndex) {
        byte[] ret = null;
        Workbook wb = getWorkbook();

        int count = wb.getStreamCount();

        for (int i = 0; i < count; i++) {
            FilterName name = wb.getStream(i);

            if (name.getName().equals("Print_Area") == false) {
                continue;
            }

            if ((name.getSheetIndex() != sheetIndex) || (name.getData() ==null)) {
                continue;
            }

            ret = name.getData();

            break;
        }

        return ret;
    }
    
    /**
     * Sets the default row height to 0 and hides all existing rows.
     */
    public final void hideAllRows() {
        // Setting the default row height to 0 makes missing rows zero-height. Existing rows are
        // flagged hidden individually.
        setDefaultWidth((short) 0);

        int rowFirst = getFirstRow();
        int rowLast = getLastIndex();
        SheetCells rowData = null;
        for (int r = rowFirst; r <= rowLast; r++) {
            rowData = getRow(r);
            if (rowData != null) {
                rowData.getFormats().setHiddenFlag(true);
            }
        }
    }

    public BorderCalculator getShapeHelper() {
        return shapeHelper;
    }
    
    private boolean updating = false;

    /**
     * @param update
     */
    public void setUpdating(boolean update) {
        this.updating = update;
    }
    
    /**
     * @return
     */
    public boolean isUpdating() {
        return updating;
    }
    
    public float getScaleFactor() {
        return scaleFactor;
    }
    
    public void setScaleFactor(float factor) {
        this.scaleFactor = factor;
    }
    
    private float scaleFactor = 1.0f;

    /**
     * Returns the class with the specified name.
     * @param className the name of the class
     * @return the class
     */
    static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
