/*
 * Callback contract for added and removed objects, with two boolean flag constants.
 */
package com.tf.cvcalc.doc;

public interface Listener
{
    public static boolean ENABLED = true;
    public static boolean DISABLED = false;
    public void addItem(Object obj);
    public void removeItem(Object obj);
}
