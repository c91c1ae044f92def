/*
 * Lets a spinner pick an EServerType by the name of its region. The base ArrayAdapter builds rows
 * from spinner_row_text, then getView and getDropDownView replace each row's text with a string
 * resource chosen for the constant.
 */
package com.zalvivan.shoployal.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.EServerType;

/**
 * Spinner adapter over every EServerType; getItem gives the EServerType, the row shows the name of
 * its region.
 */
public class ServerAdapter extends ArrayAdapter<EServerType> {

    public ServerAdapter(Context context) {
        super(context, R.layout.spinner_row_text, EServerType.values());
        setDropDownViewResource(R.layout.spinner_row_text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter sets the constant's toString, such as "hu"; setText replaces it with
        // the region's readable name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getLabelResId(getItem(position)));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getDropDownView(position, convertView, parent);
        row.setText(getLabelResId(getItem(position)));
        return row;
    }

    /**
     * hu, ro and ww each have their own label. Any other constant falls through to the ie label.
     */
    private int getLabelResId(EServerType serverType) {
        switch (serverType) {
            case hu:
                return R.string.server_adapter_hu;
            case ro:
                return R.string.server_adapter_ro;
            case ww:
                return R.string.server_adapter_ww;
            default:
                return R.string.server_adapter_ie;
        }
    }
}
