/*
 * Its single method has an empty body, so calling it does nothing.
 */
package com.zalvivan.shoployal.util;

public class DbExportHelper {
    public static void export() {
    }
}
