/*
 * First tutorial page: inflates fragment_tutorial1 and turns its two images into links.
 * acquireReferences finds both image views, and onFragmentLoadFinished then attaches listeners
 * that open the Facebook and Twitter addresses held in string resources.
 */
package com.zalvivan.shoployal.ui.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;

public class Page1Fragment extends ShopLoyalBaseFragment {

    private ImageView facebookImage;
    private ImageView twitterImage;
    private TextView skipText;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial1;
    }

    @Override
    protected void acquireReferences() {
        facebookImage = (ImageView) rootView.findViewById(R.id.iv_tutorial_fb);
        twitterImage = (ImageView) rootView.findViewById(R.id.iv_tutorial_twitter);
    }

    @Override
    protected void onFragmentLoadFinished() {
        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address comes from a string resource, and ACTION_VIEW hands the URI to
                // whichever installed app handles it, such as a browser.
                Uri uri = Uri.parse(getString(R.string.facebook_address));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        twitterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the Facebook image, using the twitter_address string resource.
                Uri uri = Uri.parse(getString(R.string.twitter_address));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
}
