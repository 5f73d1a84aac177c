/*
 * Holds a workbook's sheets, its raw data streams and several lookup tables, all created by
 * initialize() from the constructor. Link entries in the name table (a RangeList) carry an index
 * into the string table, whose CellData entries decide through their merged, hidden and modified
 * flags whether a link resolves into the styles table, the secondary table, the CellData's own
 * style or the workbook streams. Whether a sheet is hidden is read from its split mode, and the
 * visible-sheet navigation helpers scan the sheet array around the active index. Changes of the
 * active sheet are broadcast as "activeSheet" property changes. The stream and sheet arrays grow
 * by allocating a larger copy rather than resizing.
 */
package com.tf.cvcalc.doc;

import com.tf.common.i18n.I18nSettings;
import com.tf.cvcalc.base.PropertyChangeInfo;
import com.tf.cvcalc.base.format.CodeTable;
import com.tf.cvcalc.base.format.FormatSettings;
import com.tf.cvcalc.base.format.NumberFormatList;
import com.tf.cvcalc.base.format.PageFormat;
import com.tf.cvcalc.base.format.PageSetup;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.drawing.DrawingColor;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingEnvironment;
import com.tf.drawing.DrawingInfo;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.DrawingSheet;
import com.tf.drawing.FillFormat;
import com.tf.drawing.LineFormat;
import com.tf.drawing.TextFormat;
import com.tf.ole.compatibility.CompatibilityInfo;
import com.tf.ole.property.DocumentSummaryInformation;
import com.tf.ole.property.SummaryInformation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

public class Workbook implements DrawingDocument {
    /**
     * Not bounds-checked when set; an out-of-range value makes getActiveSheet return null.
     */
    private int activeSheetIndex;
    private boolean dirty = false;
    private boolean recalcPending = false;
    private boolean printing = false;
    /**
     * Built lazily by getFormatMap and then shared by every caller.
     */
    private java.util.Hashtable formatMap;
    private DocumentSummaryInformation documentProperties;
    /**
     * Changed only through setInitialized; initialize() does not touch it.
     */
    private boolean initialized = false;

    /**
     * Property change listeners.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Looked up by getLinkTarget when the linked CellData is merged.
     */
    private SheetNameList styles;
    /**
     * Replaced by a larger copy on each add; initialize() starts it as an empty array.
     */
    protected FilterName[] streams;
    protected FormatSettings formatSettings;
    private PageFormat pageFormat;
    /**
     * Name table of LinkEntry objects; each entry's link index points into stringTable.
     */
    private RangeList ranges;
    private NumberFormatList numberFormat;
    private CalcEngine calcEngine;
    private int topRow;

    private DocInfo docInfo;
    private PageSetup pageSetup;
    private SharedStringTable nameList;

    /**
     * Starts empty; setSheets and createSheets replace the whole array, and ensureSheetCapacity
     * may leave trailing null slots.
     */
    private Sheet[] sheets = new Sheet[0];

    /**
     * The file format version.
     */
    private String version = "3.0";
    /**
     * Holds the CellData entries that name-table links point to; addFormat appends to it.
     */
    private SizedBase stringTable;
    /**
     * Looked up by getLinkTarget when the linked CellData is hidden.
     */
    private SheetNameList secondaryTable;
    
    // zoom level
    private int zoomLevel = 0;

    /**
     * Currently visible tab.
     */
    private int selectedTab;

    /**
     * OLE compatibility information.
     */
    private CompatibilityInfo compatibilityInfo;

    private boolean protectedDoc;
    private int userLevel;

    private boolean printPreview = false;
    /**
     * Document property set data.
     */
    private SummaryInformation propertySet;

    private boolean locked = false;

    /*
     * The default font id of the workbook
     */
    private short defaultFontId = CodeTable.toCode(I18nSettings.getDefaultFont());

    /*
     * The default charset of the workbook
     */
    private short defaultCharset = CodeTable.toCode(I18nSettings.getDefaultCharset());

    /*
     * Document visibility flag.
     */
    private boolean visible = true;

    private int maxShapeId;
    private Palette palette = new Palette();
    private boolean legacyFormat;
    private boolean valid = true;

    /**
     * Creates a new Workbook object.
     */
    public Workbook(){
        // initialize() must run first because the streams array and the tables stay null until it
        // assigns them, and nearly every other method dereferences them.
        initialize();
    }

    /**
     * Adds a stream to the workbook.
     * @param new_stream    a stream to be added.
     * @return    the index of the added stream.
     */
    public int addStream(FilterName new_stream) {
        // Grows the array by exactly one; for example with 2 streams the copy has length 3, the
        // new stream lands at index 2 and 2 is returned. Duplicate names are not checked.
        FilterName[] n_streams = new FilterName[streams.length + 1];
        System.arraycopy(streams, 0, n_streams, 0, streams.length);
        streams = n_streams;
        streams[streams.length - 1] = new_stream;
        return (streams.length - 1);
    }

    /**
     * Adds multiple streams to workbook.
     * @param al    the streams to add.
     */
    public void addStreams(ArrayList al) {
        // Every element of al must be a FilterName, otherwise the second arraycopy throws
        // ArrayStoreException; elements are appended in list order after the existing streams, and
        // an empty list just produces an equal-length copy.
        int count = al.size();
        FilterName[] n_streams = new FilterName[streams.length + count];
        System.arraycopy(streams, 0, n_streams, 0, streams.length);
        System.arraycopy(al.toArray(), 0, n_streams, streams.length, count);
        streams = n_streams;
    }

    /**
     * Converts a byte array into FilterName and
     * adds it to the workbook streams.
     * @param   name        the name of the stream.
     * @param   bytecode    byte array to use.
     * @param   offset      offset into the byte array.
     * @param   streamID    the streams ID.
     * @param   useHeaderChecksum   checksum flag passed to the stream.
     * @return the array index
     */
    public int addStreamFromBytes(String name, byte[] bytecode, int offset, short streamID, boolean useHeaderChecksum) {
        // Because it delegates to addStream, the returned value is the new last index of the
        // streams array.
        return addStream(new FilterName(this, name, bytecode, offset, streamID, useHeaderChecksum));
    }

    /**
     * Adds a <code>PropertyChangeListener</code> to the listener list.
     * The "activeSheet" property is fired when the active sheet changes.
     * @param listener the <code>PropertyChangeListener</code> to be added.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void createSheets(int noSheets) {
        // Discards all existing sheets; each new Sheet is told its position. A count of 0 yields
        // an empty workbook and a negative count throws NegativeArraySizeException.
        sheets = new Sheet[noSheets];
        for (int i = 0; i < sheets.length; i++) {
            sheets[i] = new Sheet(this, i);
        }
    }

    private void initPropertyStore() {
        this.documentProperties = new DocumentSummaryInformation();
    }

    /*
     * This methods resets the document properties
     */
    public void resetDocument(){
        // Both property objects are replaced, so anything read earlier through getPropertySet or
        // getSummaryInfo is no longer the workbook's.
        initPropertySet();
        initPropertyStore();
    }

    private void initPropertySet() {
        // Requires docInfo to be set, which initialize() does; the save time is stamped with the
        // current clock.
        propertySet = new SummaryInformation();

        // set appName to propertySet
        propertySet.setApplicationName(getDocInfoValue().getAppName());

        // set lastSaved to propertySet
        propertySet.setLastSaveTime(new java.util.Date(System.currentTimeMillis()));
    }

    public void onResize(int size) {}

    protected final void ensureSheetCapacity(int capacity) {
        // Only ever grows the array; the added slots stay null until filled, so isHiddenSheet and
        // name lookups must not reach them before then.
        if (sheets.length < capacity) {
            Sheet[] nds = new Sheet[capacity];
            System.arraycopy(sheets, 0, nds, 0, sheets.length);
            setSheets(nds);
        }
    }

    public final boolean hasHiddenSheet() {
        int count = getSheetCount();
        for (int c = 0; c < count; c++) {
            // Returns on the first hidden sheet; an empty workbook gives false.
            if (isHiddenSheet(c)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasVisibleSheetInRange(int start, int end) {
        // end is exclusive, so start >= end gives false; every index in the range must hold a
        // sheet because isHiddenSheet dereferences it.
        for (int c = start; c < end; c++) {
            if (!isHiddenSheet(c)) {
                return true;
            }
        }
        return false;
    }

    public final int addName(int startrow, int endrow, String name) {
        // A CellData whose style is the current sheet count is appended to the string table, its
        // index becomes the LinkEntry's link index, and the returned value is the entry's position
        // in the name table.
        return getNameTable().add(new LinkEntry(addFormat(getSheetCount(), name), startrow, endrow));
    }

    public final int addRange(int startrow, int endrow) {
        // The null format makes addFormat mark the CellData modified, so getStreamAt treats this
        // entry as pointing into the workbook streams and getLinkTarget gives null unless the
        // CellData is also merged or hidden.
        return getNameTable().add(new LinkEntry(addFormat(getSheetCount(), (String) null), startrow, endrow));
    }

    public final int getRangeStart(int c) {
        // c must be a valid name-table index holding a LinkEntry, or the lookup or cast fails.
        return ((LinkEntry) getNameTable().get(c)).getFirstRow();
    }

    public final int getRangeEnd(int c) {
        return ((LinkEntry) getNameTable().get(c)).getLastRow();
    }

    public DrawingShape getShape(int c) {
        int count = getSheetCount();
        // Sheets are searched in order and the first sheet holding a shape with that id wins; null
        // when no sheet has it.
        for (int k = 0; k < count; k++) {
            DrawingSheet se = getDrawingSheet(k);
            DrawingShape shape = (DrawingShape) se.findShapeById(c);
            if (shape != null) {
                return shape;
            }
        }
        return null;
    }

    public final int addFormat(int style, String format) {
        // The null case builds a CellData from the style alone and flags it modified, which the
        // link-resolving methods read as a reference into the streams.
        if (format == null) {
            CellData s = new CellData(style);
            s.setModified(true);
            return getStringTable().add(s);
        }
        return getStringTable().add(new CellData(style, format));
    }

    protected void fireSheetChanged(Sheet sheet, String propertyPath, Object old, Object new_) {
        // PropertyChangeSupport does not notify listeners when old and new are equal and non-null,
        // so an unchanged value fires nothing.
        changes.firePropertyChange(new PropertyChangeInfo(sheet, propertyPath, old, new_));
    }

    public final Sheet getActiveSheet() {
        // Null when the active index is outside the sheet array, because getSheet swallows the
        // bounds error.
        return getSheet(getActiveSheetIndex());
    }

    public final int getActiveSheetIndex() {
        return activeSheetIndex;
    }

    public final SheetNameList getStyles() {
        return styles;
    }

    public DrawingInfo getChartInfo() {
        // The calculation engine doubles as the drawing info handed to the drawing layer.
        return calcEngine;
    }

    public final FormatSettings getFormatSettings() {
        return formatSettings;
    }

    public final PageFormat getPageFormat() {
        return pageFormat;
    }

    public java.util.Hashtable getFormatMap() {
        // Built once on first call; later calls return the same Hashtable, so changes made by a
        // caller are seen by every later caller.
        if (formatMap == null) {
            formatMap = new java.util.Hashtable();

            FillFormat fillProp = new FillFormat();
            fillProp.setColor(new DrawingColor(134217793));

            LineFormat lineProp = new LineFormat();
            lineProp.setColor(new DrawingColor(134217792));

            TextFormat textProp = new TextFormat();
            textProp.setEnabled(true);

            // Keys are the DrawingShape format constants, each mapped to its default fill, line or
            // text format.
            formatMap.put(DrawingShape.FILL_FORMAT, fillProp);
            formatMap.put(DrawingShape.LINE_FORMAT, lineProp);
            formatMap.put(DrawingShape.TEXT_FORMAT, textProp);
        }
        return formatMap;
    }

    public final FilterName getStream(int index) {
        // Unlike getSheet, an out-of-range index throws ArrayIndexOutOfBoundsException here.
        return streams[index];
    }

    public final int getStreamCount() {
        return streams.length;
    }

    /**
     * This function finds the given Stream Name in the Workbook.
     * @param name - the name of the stream to look for.
     * @return int - the index of the stream, or -1 if it is not found.
     */
    public final int findStream(String name) {
        for (int i = 0; i < streams.length; i++) {
            // Streams without data are skipped and the name match ignores case; a matching but
            // unavailable stream is passed over, so a later stream with the same name can be
            // returned instead.
            if ((streams[i].getData() != null)
                    && streams[i].getName().equalsIgnoreCase(name)) {
                if (streams[i].isAvailable()) {
                    return i;
                }
            }
        }
        return (-1);
    }

    public final FilterName[] getStreams() {
        return streams;
    }

    public DocumentSummaryInformation getSummaryInfo() {
        // Created on first request, so this never returns null.
        if (documentProperties == null) {
            this.initPropertyStore();
        }
        return documentProperties;
    }

    public DrawingSheet getDrawingSheet(int index) {
        return getSheet(index);
    }

    public int getFlags() {
        return 0;
    }

    public final NamedBlob getLinkTarget(int id, int index) {
        NamedBlob target = null;
        LinkEntry le = (LinkEntry) getNameTable().get(id);
        // Resolves id through the name table to a LinkEntry, then its link index to a CellData in
        // the string table.
        CellData s = (CellData) getStringTable().get(le.getLinkIndex());
        // Flags are tested in the order merged, hidden, not modified, and the first true one
        // chooses the table; a modified CellData that is neither merged nor hidden gives null.
        if (s.isMerged()) {
            target = (NamedBlob) getStyles().get(index);
        } else if (s.isHidden()) {
            target = (NamedBlob) getSecondaryTable().get(index);
        } else if (!s.isModified()) {
            target = (NamedBlob) s.getStyle().get(index);
        }
        return target;
    }

    public final RangeList getNameTable() {
        return ranges;
    }

    public final String getLinkName(int id, int index) {
        // Follows the same name-table to string-table chain as getLinkTarget and asks the CellData
        // for one of its names.
        return ((CellData) getStringTable().get(((LinkEntry) getNameTable().get(id)).getLinkIndex())).getName(index);
    }

    public final String[] getLinkNames(int id) {
        return ((CellData) getStringTable().get(((LinkEntry) getNameTable().get(id)).getLinkIndex())).getNames();
    }

    public final NumberFormatList getNumberFormat() {
        return numberFormat;
    }

    public final byte[] getStreamData(String name) {
        for (int i = 0; i < streams.length; i++) {
            // Matching here is case-sensitive and ignores availability, unlike findStream; the
            // first name match's data is returned even if it is null.
            if (streams[i].getName().equals(name)) {
                return streams[i].getData();
            }
        }
        return null;
    }

    public final String[] getChartSheetNames() {
        // Two passes so the result is sized exactly: the first counts sheets with split mode 32,
        // the second fills them in order; for split modes 0, 32, 32 the array holds the names of
        // sheets 1 and 2.
        int count = 0;
        int sheetCount = getSheetCount();
        for (int i = 0; i < sheetCount; i++) {
            if (getSheet(i).getSplitMode() == 32) {
                count++;
            }
        }

        String[] arr = new String[count];
        for (int i = 0, k = 0; i < sheetCount; i++) {
            if (getSheet(i).getSplitMode() == 32) {
                arr[k++] = getSheetArray()[i].getSheetName();
            }
        }
        return arr;
    }

    public final CalcEngine getCalcEngine() {
        return calcEngine;
    }

    private String getDefaultName() {
        // The sheet name prefix with the lowest number from count + 1 that no sheet uses yet.
        int n = getSheetCount() + 1;
        // findSheetIndex ignores case; for example with two sheets whose names use the prefix with
        // 3 and 5, n starts at 3, 3 is taken, so the prefix with 4 is returned.
        while (findSheetIndex(Sheet.sheetNamePrefix + n) != -1) {
            n++;
        }
        return Sheet.sheetNamePrefix + n;
    }

    public final int getTopRow() {
        return topRow;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * This function finds the stream name for a given stream value.
     * @param stream_value the stream value to look for.
     * @return the stream name, else null if not available.
     */
    public final String findStreamName(byte[] stream_value) {
        // A null argument yields null; otherwise contents are compared with Arrays.equals, so a
        // stream whose data is null never matches.
        if (stream_value == null) return null;
        String stream_name = null;
        for (int c = 0; c < streams.length; c++) {
            if (java.util.Arrays.equals(streams[c].getData(), stream_value)) {
                stream_name = streams[c].getName();
                break;
            }
        }
        return stream_name;
    }

    /**
     * Returns the stream at the given index if the entry refers to the workbook streams.
     * @param id - the index into the name table.
     * @param index - the stream index.
     * @return FilterName, or null.
     */
    public FilterName getStreamAt(int id, int index) {
        FilterName fn = null;
        // Same lookup chain as getLinkTarget; index is only used, and only bounds-checked by the
        // array, when the CellData is modified.
        LinkEntry le = (LinkEntry) getNameTable().get(id);
        CellData s = (CellData) getStringTable().get(le.getLinkIndex());
        if (s.isModified()) fn = streams[index];
        return fn;
    }

    public FilterName findStreamIgnoreCase(String name) {
        for (int i = 0; i < streams.length; i++) {
            // Both names are lowercased with the default locale; a null name throws
            // NullPointerException, and availability is not checked.
            if (streams[i].getName().toLowerCase().equals(name.toLowerCase())) {
                return streams[i];
            }
        }
        return null;
    }

    public final int getFirstVisibleSheetIndex() {
        // The search begins at the active sheet, not at 0, so sheets before the active one are not
        // considered.
        return getNextVisibleSheet(getActiveSheetIndex());
    }

    /**
     * @return Returns the first visible sheet starting from <tt>from</tt>, or -1
     */
    public final int getNextVisibleSheet(int from) {
        int count = getSheetCount();
        // A negative start is clamped to 0 and the start index itself is included; -1 when no
        // sheet from there on is visible.
        for (int i = Math.max(0, from); i < count; i++) {
            if (!isHiddenSheet(i)) return i;
        }
        return -1;
    }

    public final DocInfo getDocInfoValue() {
        return docInfo;
    }

    public final PageSetup getPageSetup() {
        return pageSetup;
    }

    /**
     * Returns currently visible tab.
     * @return currently visible tab index.
     */
    public int getSelectedTab() {
        return selectedTab;
    }

    public CompatibilityInfo getCompatibilityInfo() {
        if (compatibilityInfo == null) {
            compatibilityInfo = new CompatibilityInfo();
        }
        return compatibilityInfo;
    }

    public final int getPreviousVisibleSheet() {
        return getPreviousVisibleSheetFrom(getActiveSheetIndex());
    }

    public final int getPreviousVisibleSheetFrom(int current) {
        // The current sheet itself is excluded, so current 0 always gives -1.
        for (int i = current - 1; i >= 0; i--) {
            if (!isHiddenSheet(i)) {
                return i;
            }
        }
        return -1;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getCompatibilityFlags() {
        return 0;
    }

    public final SharedStringTable getNameList() {
        return nameList;
    }

    public final Sheet getSheet(int index) {
        Sheet sheet = null;
        try {
            // A negative or too large index is caught below and yields null rather than an
            // exception.
            sheet = sheets[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            // an index out of range yields null
        }
        return sheet;
    }

    public final int getSheetCount() {
        return (sheets == null) ? 0 : sheets.length;
    }

    public final int findSheetIndex(String n) {
        // Names are compared ignoring case, and every slot must hold a sheet or getSheetName
        // throws.
        for (int i = 0; i < sheets.length; i++) {
            Sheet s = sheets[i];
            if (s.getSheetName().equalsIgnoreCase(n)) {
                return i;
            }
        }
        return -1;
    }

    public final String[] getSheetNames() {
        String sarr[] = new String[getSheetCount()];
        for (int i = 0; i < sarr.length; i++) {
            sarr[i] = getSheetArray()[i].getSheetName();
        }
        return sarr;
    }

    protected final Sheet[] getSheetArray() {
        return sheets;
    }

    public DrawingEnvironment getDrawingEnvironment() {
        return null;
    }

    public final int addNameEntry(FormattedString fs) {
        return getNameList().add(fs);
    }

    public final int addNameByString(String name) {
        FormattedString fs = new FormattedString(name);
        // The text is set explicitly after construction in addition to passing the name to the
        // constructor.
        fs.setText(name);
        return getNameList().add(fs);
    }

    public final TextRun[] getNameParts(int name_id) {
        FormattedString fs = (FormattedString) getNameList().get(name_id);
        // null when the name list yields no entry for that id.
        return fs == null ? null : fs.getRuns();
    }

    /**
     * Returns the document properties.
     * @return document properties.
     */
    public SummaryInformation getPropertySet() {
        if (propertySet == null) {
            // Created empty on first request, without the application name and save time that
            // initPropertySet adds.
            propertySet = new SummaryInformation();
        }
        return propertySet;
    }

    public final SizedBase getStringTable() {
        return stringTable;
    }

    public final String getNameAt(int index) {
        return getNameList().getStringAt(index);
    }

    public int getTotalCellCount() {
        int count = getSheetCount();
        int t = 0;
        for (int c = 0; c < count; c++) {
            // Sums the cell collections of all sheets; every slot must hold a sheet.
            t += getSheet(c).getCells().size();
        }
        return t;
    }

    public final SheetNameList getSecondaryTable() {
        return secondaryTable;
    }

    public final String getVersion() {
        return version;
    }

    public final int getCurrentVisibleIndex() {
        // Prefers the first visible sheet at or after the active one and falls back to the nearest
        // visible one before it; with sheets hidden, visible, hidden and active index 2 the
        // forward search gives -1 and the backward one gives 1. -1 means no visible sheet at all.
        int currentIndex = getFirstVisibleSheetIndex();
        if (currentIndex == -1) {
            currentIndex = getPreviousVisibleSheet();
        }
        return currentIndex;
    }

    public final int countVisibleSheets() {
        int result = 0;
        int count = getSheetCount();
        for (int i = 0; i < count; i++) {
            if (!isHiddenSheet(i)) result++;
        }
        return result;
    }

    public final String[] getVisibleSheetNames() {
        int index = 0;
        int count = getSheetCount();
        // Sized from countVisibleSheets so the fill loop below places exactly that many names.
        String[] names = new String[countVisibleSheets()];
        for (int i = 0; i < count; i++) {
            if (!isHiddenSheet(i)) {
                names[index++] = getSheetArray()[i].getSheetName();
            }
        }
        return names;
    }

    public final void applyEdit(CellRegion region) {
        if (region != null) {
            // A region on another sheet first makes that sheet active, which fires an
            // "activeSheet" change.
            int svi = region.getSheet();
            if (svi != getActiveSheetIndex()) {
                setActiveSheetIndex(svi);
            }
            // Only a single-range region is widened to the merged range that covers it on its
            // sheet; multi-range regions are added unchanged.
            if (region.size() == 1) {
                final int si = region.getSheet();
                final CellRange rp = region.getRange(0);
                region.copyRangeAt(0, getSheet(si).getRangeList().getMergedRange(rp));
            }
            final Sheet actSheet = getSheet(getActiveSheetIndex());
            final SelectionRegion sel = actSheet.getSelectionRange();
            // The region's ranges are appended to the active sheet's selection, the last range
            // becomes the active one, and the active cell moves to that range's top-left cell.
            sel.addRanges(region.getRanges());
            sel.setActiveIndex(sel.size() - 1);
            sel.setActiveCell(sel.getActiveRange().getFirstRow(), sel.getActiveRange().getFirstColumn());
        }
    }

    private void initDocInfoAndPageSetup() {
        docInfo = new DocInfo();
        pageSetup = new PageSetup();
    }

    /**
     * Protected so a subclass can supply its own format settings; initialize() calls it.
     */
    protected void initFormatSettings() {
        formatSettings = new FormatSettings();
    }

    public final void initNumberFormat() {
        numberFormat = new NumberFormatList();
    }

    public final void initNameList() {
        nameList = new SharedStringTable();
    }

    public final void insertSheet(int at) {
        // Uses the lowest free default sheet name, as getDefaultName computes it.
        insertSheetNamed(at, getDefaultName());
    }

    public void insertSheetNamed(int at, String name) {
        // at must lie between 0 and the sheet count; for 3 sheets and at 1, sheet 0 stays at 0 and
        // sheets 1 and 2 move to 2 and 3, leaving slot 1 null until the new sheet is set.
        Sheet[] tmp = new Sheet[getSheetCount() + 1];
        System.arraycopy(getSheetArray(), 0, tmp, 0, at);
        System.arraycopy(getSheetArray(), at, tmp, at + 1, getSheetCount() - at);
        setSheets(tmp);
        setSheet(at, new Sheet(this, at));
        getSheet(at).setSheetName(name);
        int count = getSheetCount();
        // Sheets after the insertion point have moved up by one, so their selection regions are
        // told their new index.
        for (int i = at + 1; i < count; i++) {
            Sheet s = getSheet(i);
            s.getSelectionRange().setSheet(i);
        }
        // The name table shifts its entries past the inserted position, using the string table.
        getNameTable().shiftAfterInsert(at, getStringTable());
    }

    /**
     * Return the value of recalcPending.
     * @return boolean
     */
    public boolean isRecalcPending() {
        return recalcPending;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * c must be in range, because getSheet returns null otherwise and getSplitMode would throw.
     * Split modes 32 and 48 count as hidden, so sheets with 32, which getChartSheetNames lists,
     * are also hidden.
     */
    public final boolean isHiddenSheet(int c) {
        byte cc = getSheet(c).getSplitMode();
        return ((cc == 32) || (cc == 48));
    }

    public boolean isProtected() {
        return protectedDoc;
    }

    public boolean isPrintPreview() {
        return printPreview;
    }

    public boolean isPrinting() {
        return printing;
    }

    public boolean isLocked() {
        return locked;
    }

    public final void resetFormats() {
        // Only docInfo and pageSetup are replaced; format settings and number formats are kept.
        initDocInfoAndPageSetup();
    }

    /**
     * Return the value of dirty.
     * @return boolean
     */
    public boolean isDirty() {
        return dirty;
    }

    public void initialize() {
        // docInfo is created first; calling this again replaces every table and the stream array
        // with empty ones but keeps the sheet array.
        initDocInfoAndPageSetup();
        initFormatSettings();
        initNameList();
        initNumberFormat();
        pageFormat = new PageFormat();
        streams = new FilterName[0];
        styles = new SheetNameList();
        secondaryTable = new SheetNameList();
        ranges = new RangeList();
        stringTable = new SizedBase();
        calcEngine = new CalcEngine();
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public final void setActiveSheet(Sheet sheet, int index) {
        activeSheetIndex = index;
        // The sheet argument is only reported as the old value; the new active sheet is whatever
        // sits at index.
        changes.firePropertyChange("activeSheet", sheet, getActiveSheet());
    }

    public final void setActiveSheetIndex(int index) {
        // The old sheet is read before the index changes; re-selecting the same sheet fires
        // nothing because PropertyChangeSupport skips equal non-null values.
        Sheet sOld = getSheet(activeSheetIndex);
        activeSheetIndex = index;
        Sheet s = getActiveSheet();
        changes.firePropertyChange("activeSheet", sOld, s);
    }

    /**
     * Indicate that the workbook is dirty and needs to be saved.
     *
     * @param mod - The flag to set if the workbook is dirty or not.
     */
    public void setDirty(boolean mod) {
        dirty = mod;
    }

    /**
     * This method sets the value of recalcPending.
     * @param recalcPending boolean
     */
    public void setRecalcPending(boolean recalcPending) {
        this.recalcPending = recalcPending;
    }

    public final void setStreamCount(int count) {
        // Replaces all streams with an array of null slots, so the name lookups throw until every
        // slot has been filled.
        streams = new FilterName[count];
    }

    protected final void setStreams(FilterName[] arr) {
        streams = arr;
    }

    public void setSummaryInfo(DocumentSummaryInformation dsi) {
        documentProperties = dsi;
    }

    public void setInitialized(boolean init) {
        initialized = init;
    }

    public final void setTopRow(int tr) {
        topRow = tr;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Sets the currently visible tab.
     * @param selectedTab visible tab index.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setProtected(boolean protect) {
        protectedDoc = protect;
    }

    public void setUserLevel(int newUserLevel) {
        this.userLevel = newUserLevel;
    }

    protected final void setSheet(int sheet, Sheet s) {
        sheets[sheet] = s;
    }

    public final void setSheets(Sheet[] arr) {
        sheets = arr;
    }

    /*
     * This method sets the value of printPreview
     * @param boolean
     */
    public void setPrintPreview(boolean printPreview) {
        // Entering preview marks a recalculation as pending; leaving preview does not clear that
        // flag.
        if (printPreview) {
            setRecalcPending(true);
        }
        this.printPreview = printPreview;
    }

    public void setPropertySet(SummaryInformation newPropertySet) {
        this.propertySet = newPropertySet;
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public final void setVersion(String new_version) {
        version = new_version;
    }

    public void setLocked(boolean l) {
        // Uses the current print preview state, so locking or unlocking during preview also marks
        // a recalculation as pending.
        if (printPreview) {
            setRecalcPending(true);
        }
        this.locked = l;
    }

    /**
     * Set default font id.
     *
     * @param defaultFontId - default font id.
     */
    public void setDefaultFontId(short defaultFontId) {
        this.defaultFontId = defaultFontId;
    }

    /**
     * Returns default font id.
     *
     * @return - default font id.
     */
    public short getDefaultFontId() {
        return this.defaultFontId;
    }

    /**
     * The default charset of the workbook.
     *
     * @param v - the default charset
     */
    public void setDefaultCharset(short v) {
        defaultCharset = v;
    }

    /**
     * Returns default charset.
     *
     * @return - default charset.
     */
    public short getDefaultCharset() {
        return defaultCharset;
    }

    /**
     * Return the value of visible.
     * @return boolean
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set document visibility flag.
     *
     * @param visible boolean
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the highest shape id handed out in the workbook.
     */
    public int getMaxShapeId() {
        return maxShapeId;
    }

    public void setMaxShapeId(int id) {
        maxShapeId = id;
    }

    public Palette getPalette() {
        return palette;
    }

    /**
     * Marks the whole workbook as written in the legacy format.
     */
    public void setLegacyFormat(boolean flag) {
        legacyFormat = flag;
    }

    /**
     * Returns the application's calculation settings, or null when none are set.
     */
    public CalcSettings getSettings() {
        return AppEnvironment.getInstance().getSettings();
    }

    /**
     * false marks the whole workbook invalid.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
