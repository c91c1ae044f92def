package com.zalvivan.shoployal.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.Category;

/**
 * Node view of a Category in the preferred categories tree: its name indented by the node's level,
 * a "+" / "-" mark on categories with subcategories, and a check box that selects the node while
 * the tree is in selection mode. A tap on the row opens or closes the node.
 */
public class PreferredCategoriaViewHolder extends TreeNode.BaseNodeViewHolder<Category> {
    /**
     * Left padding per level below the top one. For example, level 3 gives 100.
     */
    private static final int CHILD_CATEGORY_PADDING = 50;

    private CheckBox cbSelected;
    private TextView tvExpandMark;
    private Category category;

    public PreferredCategoriaViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, Category value) {
        category = value;
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_preferred_category_node, null, false);
        // The root is level 0, so the top categories are level 1 and get no indent.
        view.setPadding(CHILD_CATEGORY_PADDING * (node.getLevel() - 1), 0, 0, 0);

        TextView tvName = (TextView) view.findViewById(R.id.tv_preferred_category_node_name);
        tvName.setText(value.name);

        tvExpandMark = (TextView) view.findViewById(R.id.tv_preferred_category_node_expand);
        showExpandMark(node.isExpanded());

        cbSelected = (CheckBox) view.findViewById(R.id.cb_preferred_category_node_selected);
        cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node.setSelected(isChecked);
            }
        });
        cbSelected.setChecked(node.isSelected());
        return view;
    }

    @Override
    public void toggle(boolean active) {
        showExpandMark(active);
    }

    /**
     * AndroidTreeView calls this when selection mode changes and when it selects the node, so the
     * check box follows the node's selected state.
     */
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        cbSelected.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        cbSelected.setChecked(mNode.isSelected());
    }

    private void showExpandMark(boolean expanded) {
        if (category.hasChild()) {
            tvExpandMark.setText(expanded ? "-" : "+");
        } else {
            tvExpandMark.setText("");
        }
    }
}
