/*
 * Builds a category tree node by node: each Category holds a name, an id and an optional list of
 * child categories. getAsTreeNode turns the whole subtree into TreeNode objects, each with a
 * PreferredCategoriaViewHolder, by recursing into the children.
 */
package com.zalvivan.shoployal.bo;

import android.content.Context;

import com.zalvivan.shoployal.ui.adapters.PreferredCategoriaViewHolder;
import com.unnamed.b.atv.model.TreeNode;

import java.util.List;

public class Category {

    public String name;
    public int category_id;
    public List<Category> sub_categories;

    /**
     * Compares category_id only. The cast assumes the argument is a Category.
     */
    @Override
    public boolean equals(Object object)
    {
        return ((Category) object).category_id == this.category_id;
    }

    public String toString(){
        return name;
    }

    public TreeNode getAsTreeNode(Context context)
    {
        TreeNode node = new TreeNode(this).setViewHolder(new PreferredCategoriaViewHolder(context));

        // A null list produces a leaf node. An empty list gives the same result.
        if (sub_categories != null)
        {
            for (Category category: sub_categories)
            {
                node.addChild(category.getAsTreeNode(context));
            }
        }
        return node;
    }

    /**
     * False for both a null list and an empty list.
     */
    public boolean hasChild(){
        return sub_categories != null && sub_categories.size() > 0;
    }
}
