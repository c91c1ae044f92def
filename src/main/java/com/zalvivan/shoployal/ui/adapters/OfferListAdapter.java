/*
 * Feeds an expandable list, with categories as groups and offers as children, reading straight
 * from the list and map the caller passed in. Each child row shows the offer's discount, name,
 * distance to its shop and expiry. A background colour marks the offers whose ids are in
 * highlightedOfferIds.
 */
package com.zalvivan.shoployal.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.util.DistanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offers grouped by category: one group per entry of categories, in that order, and one child row
 * per offer of the category. Rows of the offers whose id is in highlightedOfferIds are marked;
 * highlightedOfferIds may be null.
 */
public class OfferListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> categories;
    private HashMap<String, ArrayList<Offer>> offersByCategory;
    private ArrayList<Integer> highlightedOfferIds;

    public OfferListAdapter(Context context, List<String> categories, HashMap<String, ArrayList<Offer>> offersByCategory, ArrayList<Integer> highlightedOfferIds) {
        this.context = context;
        this.categories = categories;
        this.offersByCategory = offersByCategory;
        this.highlightedOfferIds = highlightedOfferIds;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every category in categories needs an entry in offersByCategory; a missing key gives
        // null here and size() then throws.
        return offersByCategory.get(categories.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return offersByCategory.get(categories.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the position inside its group, so children of different groups
        // share ids; for example, the first child of every group is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Positions move when the data changes, so the list must not rely on these ids across
        // updates.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below is set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_offer_list_group, parent, false);
        }
        TextView tvCategory = (TextView) convertView.findViewById(R.id.tv_offer_list_group_category);
        tvCategory.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_offer_list_child, parent, false);
        }
        Offer offer = (Offer) getChild(groupPosition, childPosition);

        TextView tvDiscount = (TextView) convertView.findViewById(R.id.tv_offer_list_child_discount);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_offer_list_child_name);
        TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_offer_list_child_distance);
        TextView tvExpiry = (TextView) convertView.findViewById(R.id.tv_offer_list_child_expiry);

        tvDiscount.setText(context.getString(R.string.offer_list_discount, offer.discount));
        tvName.setText(offer.name);
        // getShop may return null when the local shop list lacks the shop, and DistanceHelper is
        // passed that value unchanged.
        tvDistance.setText(DistanceHelper.getInstance().getDistanceWithUnit(offer.getShop()));
        tvExpiry.setText(offer.expirationTime);

        // Both states are set, because a reused row may have shown a highlighted offer.
        boolean highlighted = highlightedOfferIds != null && highlightedOfferIds.contains(offer.id);
        convertView.setBackgroundColor(highlighted ? context.getResources().getColor(R.color.offer_list_highlight) : Color.TRANSPARENT);
        return convertView;
    }

    /**
     * Children must be selectable, or the list reports no child clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
