package com.tf.calc.doc;

/**
 * The undo or redo history of a sheet (see Sheet.getUndoHistory/getRedoHistory).
 */
public class HistoryStack {
}
