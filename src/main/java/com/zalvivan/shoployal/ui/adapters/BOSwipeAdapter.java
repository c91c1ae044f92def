package com.zalvivan.shoployal.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

/**
 * List adapter whose rows hold a SwipeLayout. Each row is inflated from rowLayout, and
 * getView(row, swipe, item) fills it with swipe being the row's SwipeLayout of id swipeLayoutId.
 * The adapter works on the given list itself, so changes the caller makes to that list show after
 * notifyDataSetChanged.
 */
public abstract class BOSwipeAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items;
    private int rowLayout;
    private int swipeLayoutId;

    public BOSwipeAdapter(Context context, List<T> items, int rowLayout, int swipeLayoutId) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
        this.swipeLayoutId = swipeLayoutId;
    }

    /**
     * Fills row with item. Called on every bind, also for reused rows.
     */
    protected abstract void getView(View row, SwipeLayout swipe, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        SwipeLayout swipe = (SwipeLayout) row.findViewById(swipeLayoutId);
        // A reused row may still be swiped open for the item it showed before.
        swipe.close();
        getView(row, swipe, getItem(position));
        return row;
    }

    /**
     * Removes the item from the list and shows the change.
     */
    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }
}
