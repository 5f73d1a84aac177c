package com.tf.cvcalc.base.formula;

/**
 * Constants of the formula token code.
 */
public interface FormulaConstants2 {
}
