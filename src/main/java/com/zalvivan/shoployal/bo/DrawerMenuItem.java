/*
 * One navigation drawer entry: resource ids for its title and icon, paired with the EContentType
 * it stands for.
 */
package com.zalvivan.shoployal.bo;

public class DrawerMenuItem {

    public int titleResId;
    public int iconResId;
    public EContentType contentType;

    public DrawerMenuItem(int titleResId, int iconResId, EContentType contentType)
    {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.contentType = contentType;
    }
}
