package com.tf.cvcalc.base.formula;

/**
 * The formula code's name for the shared constants (error literals and codes).
 */
public interface FormulaConstants extends com.tf.cvcalc.base.format.FormulaConstants {
}
