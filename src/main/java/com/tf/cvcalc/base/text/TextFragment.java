package com.tf.cvcalc.base.text;

/**
 * A fragment of a rich text. No member of it is read by the document model.
 */
public class TextFragment {
}
