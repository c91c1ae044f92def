/*
 * Stores a category row with id, name, parent id and a checked flag; equality compares ids alone.
 */
package com.zalvivan.shoployal.bo.db;

public class DbCategory {
    public int id;
    public String name;
    public int parentId;
    public boolean isChecked;

    @Override
    public boolean equals(Object o) {
        // The cast is unchecked, so a null argument throws NullPointerException and any other type
        // throws ClassCastException.
        DbCategory dbCategory = (DbCategory) o;
        return dbCategory.id == this.id;
    }
}
