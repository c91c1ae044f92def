package com.zalvivan.shoployal.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvivan.shoployal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over the ages a user can pick, from MIN_AGE to MAX_AGE; getItem gives the age as
 * an Integer.
 */
public class AgeAdapter extends ArrayAdapter<Integer> {

    private static final int MIN_AGE = 14;
    private static final int MAX_AGE = 99;

    public AgeAdapter(Context context) {
        super(context, R.layout.spinner_row_text, getAges());
        setDropDownViewResource(R.layout.spinner_row_text);
    }

    private static List<Integer> getAges() {
        List<Integer> ages = new ArrayList<>();
        for (int age = MIN_AGE; age <= MAX_AGE; age++) {
            ages.add(age);
        }
        return ages;
    }
}
