package com.zalvivan.corelibrary.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of business objects. Every row is inflated from one layout and
 * filled by getItemDisplayed.
 * 
 * @class BOAdapter
 */
public abstract class BOAdapter<T> extends BaseAdapter
{
    private Context mContext;
    /**
     * The caller's own list, not a copy: after the caller changes it, notifyDataSetChanged shows
     * the change.
     */
    private List<T> mItems;
    private int mItemLayoutId;

    /**
     * @param context the context the rows are inflated with
     * @param fragment the fragment showing the list (may be null)
     * @param items the items to show, one row each
     * @param itemLayoutId the layout of a row
     */
    public BOAdapter(Context context, Fragment fragment, List<T> items, int itemLayoutId)
    {
        mContext = context;
        mItems = items;
        mItemLayoutId = itemLayoutId;
    }

    /**
     * Fills the row v with item. Called on every bind, also for a reused row, so every view of the
     * row has to be set here.
     */
    protected abstract void getItemDisplayed(View v, T item, int position);

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public T getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        }

        getItemDisplayed(v, getItem(position), position);

        return v;
    }
}
