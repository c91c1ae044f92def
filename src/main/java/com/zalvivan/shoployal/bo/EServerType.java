/*
 * Four server choices. name() returns the lowercase text exactly as declared.
 */
package com.zalvivan.shoployal.bo;

public enum EServerType {
    ie,
    hu,
    ro,
    ww;
}
