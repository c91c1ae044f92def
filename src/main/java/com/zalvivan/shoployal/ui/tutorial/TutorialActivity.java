/*
 * Runs a five-page tutorial in a ViewPager with Skip and Next buttons. setupPager builds the pages
 * and keeps Next's label in step with the page shown. setupButtons makes Next move forward one
 * page, or end the tutorial on the last page, while Skip ends it at once. finishTutorial uses the
 * intent extra to decide whether to record the tutorial as watched and open FirstRunActivity
 * before closing.
 */
package com.zalvivan.shoployal.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.ShoployalBaseActivity;

/**
 * The five tutorial pages in a pager. Skip, or Next on the last page, finishes it: on the first run
 * this marks the tutorial watched and returns to FirstRunActivity; when started from the settings
 * (boolean extra "from_settings_extra") it only closes.
 */
public class TutorialActivity extends ShoployalBaseActivity {

    /**
     * getItem and isLastPage both depend on this count; with 5 pages, the last page is position 4.
     */
    private static final int PAGE_COUNT = 5;

    private ViewPager vpTutorial;
    private Button btnSkip;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        vpTutorial = (ViewPager) findViewById(R.id.vp_tutorial);
        btnSkip = (Button) findViewById(R.id.btn_tutorial_skip);
        btnNext = (Button) findViewById(R.id.btn_tutorial_next);

        setupPager();
        setupButtons();
    }

    private void setupPager() {
        vpTutorial.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 4, and any position above 3, gets Page5Fragment.
                switch (position) {
                    case 0:
                        return new Page1Fragment();
                    case 1:
                        return new Page2Fragment();
                    case 2:
                        return new Page3Fragment();
                    case 3:
                        return new Page4Fragment();
                    default:
                        return new Page5Fragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });

        // The listener fires only on page changes and not for the page shown at start, hence the
        // direct call below.
        vpTutorial.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNextButtonText(position);
            }
        });
        // Sets the label for the page shown now; for example, position 0 gives Next.
        showNextButtonText(vpTutorial.getCurrentItem());
    }

    /**
     * The last page turns Next into Finish.
     */
    private void showNextButtonText(int position) {
        // For example, position 4 equals PAGE_COUNT - 1 and shows Finish.
        btnNext.setText(isLastPage(position) ? R.string.tutorial_finish : R.string.tutorial_next);
    }

    private boolean isLastPage(int position) {
        return position == PAGE_COUNT - 1;
    }

    private void setupButtons() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vpTutorial.getCurrentItem();
                if (isLastPage(position)) {
                    finishTutorial();
                } else {
                    // This never goes past position 4, because the last page ends the tutorial
                    // instead of advancing.
                    vpTutorial.setCurrentItem(position + 1);
                }
            }
        });
    }

    private void finishTutorial() {
        // A missing extra counts as false, so a start without it is treated as the first run.
        if (!getIntent().getBooleanExtra("from_settings_extra", false)) {
            TutorialManager.getInstance().setTutorialWatched();
            // The next screen is started before finish, so the user moves straight on to
            // FirstRunActivity as this one closes.
            startActivity(new Intent(this, FirstRunActivity.class));
        }
        finish();
    }
}
