package com.tf.cvcalc.doc;

import com.tf.drawing.fd;

/**
 * The shape a sheet creates for every drawing type other than its chart shape (201).
 */
public class DefaultShape extends fd {
}
