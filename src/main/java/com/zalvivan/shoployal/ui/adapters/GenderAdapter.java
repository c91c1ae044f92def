/*
 * Lets a spinner pick a Gender. The base ArrayAdapter builds each row from spinner_row_text, then
 * both the closed view and the drop-down rows have their text replaced by a string resource chosen
 * for that Gender.
 */
package com.zalvivan.shoployal.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.Gender;

/**
 * Spinner adapter over every Gender; getItem gives the Gender, the row shows its readable name.
 */
public class GenderAdapter extends ArrayAdapter<Gender> {

    public GenderAdapter(Context context) {
        super(context, R.layout.spinner_row_text, Gender.values());
        setDropDownViewResource(R.layout.spinner_row_text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter fills the row with the enum's toString, such as "MALE"; setText
        // overwrites that with the readable label.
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
     * Any value other than MALE gets the female label.
     */
    private int getLabelResId(Gender gender) {
        switch (gender) {
            case MALE:
                return R.string.gender_adapter_male;
            default:
                return R.string.gender_adapter_female;
        }
    }
}
