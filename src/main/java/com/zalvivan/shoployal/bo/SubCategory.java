/*
 * A flat id and name pair. getSubcategoryAsCategory turns it into a new Category with the same id
 * and name and null sub_categories, so hasChild on the result returns false.
 */
package com.zalvivan.shoployal.bo;

public class SubCategory {

    public int category_id;
    public String name;

    public Category getSubcategoryAsCategory ()
    {
        Category subCategoryCategory = new Category();
        subCategoryCategory.category_id = category_id;
        subCategoryCategory.name = name;
        return subCategoryCategory;
    }
}
