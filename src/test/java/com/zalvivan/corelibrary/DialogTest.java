/*
 * Checks HoloDialog's layout, click routing, style colours, no-title feature and non-cancelable
 * progress variant, and that FullScreenImageViewDialog grows an image from its thumbnail to the
 * screen and shrinks it back. Dialogs appear only through the main looper, so each check runs it
 * with idle or shown first and then reads views from the window's decor view.
 */
package com.zalvivan.corelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.corelibrary.dialog.FullScreenImageViewDialog;
import com.zalvivan.corelibrary.dialog.HoloDialog;
import com.zalvivan.corelibrary.util.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * HoloDialog (with its ProgressDialog) and FullScreenImageViewDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Advances the main looper's clock by millis and runs every task that falls due; 0 runs only
     * what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs pending main-looper work first, since the dialog is not showing until then, and returns
     * the dialog shown most recently.
     */
    private static Dialog shown() {
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // isShown also needs every ancestor visible, so text inside a hidden row or container
        // fails here rather than passing on its value.
        assertTrue("not shown: " + view, view.isShown());
        return ((TextView) view).getText().toString();
    }

    @Test
    public void holoDialogShowsItsPartsInBothStylesAndProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        HoloDialog.Builder builder = new HoloDialog.Builder(activity).setTitle("Delete list?")
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage("All 3 items go.")
                .setNegativeButton("Cancel", v -> clicks.add("Cancel")).setNeutralButton("Later", null)
                .setPositiveButton("Delete", v -> clicks.add("Delete")).show();
        View light = shown().getWindow().getDecorView();
        assertEquals("Delete list?", text(light, R.id.titleText));
        assertTrue(light.findViewById(R.id.titleIcon).isShown());
        assertEquals("All 3 items go.", text(light, R.id.message));
        assertEquals("Cancel|Later|Delete", text(light, R.id.negativeButton) + "|" + text(light, R.id.neutralButton)
                + "|" + text(light, R.id.postiveButton));
        // With all three buttons set, both dividers between them are shown.
        assertTrue(light.findViewById(R.id.negativeButtonDivider).isShown());
        assertTrue(light.findViewById(R.id.neutralButtonDivider).isShown());
        // The neutral button has a null listener, so its click must record nothing and not throw;
        // only the positive click adds to the list.
        light.findViewById(R.id.neutralButton).performClick();
        light.findViewById(R.id.postiveButton).performClick();
        assertEquals(Arrays.asList("Delete"), clicks);
        // The default light style draws message text in a colour other than white, unlike the dark
        // style's list rows checked below.
        assertNotEquals(Color.WHITE, ((TextView) light.findViewById(R.id.message)).getCurrentTextColor());
        builder.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Dark, with an item list in place of the message.
        int[] picked = {-1};
        // setItems takes the message's place: the message is hidden and a ListView becomes the
        // first child of the custom frame.
        new HoloDialog.Builder(activity, HoloDialog.EDialogStyle.DARK).setTitle("Choose a server")
                .setItems(Arrays.asList("Ireland", "Hungary"), (dialog, which) -> picked[0] = which).show();
        View dark = shown().getWindow().getDecorView();
        assertFalse(dark.findViewById(R.id.message).isShown());
        ListView list = (ListView) ((FrameLayout) dark.findViewById(R.id.custom)).getChildAt(0);
        // The list was laid out by shown(), so child 1 is the row for position 1, the second item,
        // and its click must reach the listener as which = 1.
        View row = list.getChildAt(1);
        assertEquals("Hungary", text(row, R.id.holo_dilaog_list_item_text));
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.holo_dilaog_list_item_text)).getCurrentTextColor());
        list.performItemClick(row, 1, 1);
        assertEquals(1, picked[0]);

        HoloDialog.ProgressDialog progress = new HoloDialog.ProgressDialog(activity);
        progress.show("Synchronising", "Downloading offers...");
        Dialog dialog = shown();
        View window = dialog.getWindow().getDecorView();
        assertEquals("Synchronising", text(window, R.id.titleText));
        assertEquals("Downloading offers...", text(window.findViewById(R.id.custom), R.id.message));
        // Back is pressed and the looper run; the dialog must stay up, so it is not cancelable,
        // and only cancel() closes it.
        dialog.onBackPressed();
        idle(0);
        assertTrue("not cancelable", dialog.isShowing());
        progress.cancel();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void holoDialogNoTitleFeatureHidesTitleRow() {
        HoloDialog dialog = new HoloDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setTitle("Offers");
        dialog.setMessage("2 new offers");
        // The feature is requested after the title is set but before show(), and the title row
        // must still be hidden.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        View window = shown().getWindow().getDecorView();
        assertFalse(window.findViewById(R.id.titleText).isShown());
        assertEquals("2 new offers", text(window, R.id.message));
    }

    /** Where the animation puts its view (given in the view's own size) at the given fraction. */
    private static RectF at(Animation animation, float fraction, View view) {
        Transformation transformation = new Transformation();
        // Samples the animation at startTime plus that fraction of its duration, so 0 gives its
        // first frame and 1 its last.
        animation.getTransformation(animation.getStartTime() + (long) (fraction * animation.getDuration()), transformation);
        RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
        transformation.getMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void fullScreenImageGrowsFromItsViewAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        ImageView thumbnail = new ImageView(activity);
        thumbnail.setImageBitmap(picture);
        // The 160 by 120 thumbnail sits 40 px from the left and 300 px from the top of the frame,
        // matching the bitmap's own size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(160, 120);
        params.leftMargin = 40;
        params.topMargin = 300;
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(thumbnail, params);
        activity.setContentView(screen);
        idle(0);
        RectF thumbnailRect = ViewHelper.getImageRect(thumbnail);

        FullScreenImageViewDialog dialog = new FullScreenImageViewDialog(activity, thumbnail);
        dialog.setImageBitmap(picture);
        // Round 0 closes with a tap and round 1 with back, both on the same dialog object, so
        // closing must leave it ready to show again.
        for (int round = 0; round < 2; round++) {
            dialog.show();
            idle(0);
            dialog.onWindowFocusChanged(true); // as the system does when the shown window gets focus
            ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            ImageView image = (ImageView) layout.getChildAt(1);
            Animation grow = image.getAnimation();
            // 600 ms of looper time passes before the checks, by which time the thumbnail must be
            // hidden behind the open image.
            idle(600);
            assertEquals(View.INVISIBLE, thumbnail.getVisibility());
            // Starts over the thumbnail (widened to the screen's shape), ends filling the screen.
            RectF start = at(grow, 0, image);
            // Width and centre are compared to half a pixel; height is left out, since the start
            // frame takes the screen's proportions.
            assertEquals(thumbnailRect.width(), start.width(), 0.5);
            assertEquals(thumbnailRect.centerX(), start.centerX(), 0.5);
            assertEquals(thumbnailRect.centerY(), start.centerY(), 0.5);
            assertEquals(new RectF(0, 0, screen.getRootView().getWidth(), screen.getRootView().getHeight()), at(grow, 1, image));

            // First a tap on the image, then the back key shrinks it back onto the thumbnail.
            if (round == 0) {
                image.performClick();
            } else {
                dialog.onBackPressed();
            }
            Animation shrink = image.getAnimation();
            idle(600);
            // The shrink must end exactly where the grow began, so the image lands back on the
            // thumbnail.
            assertEquals(start, at(shrink, 1, image));
            assertFalse(dialog.isShowing());
            dialog.onWindowFocusChanged(false); // as the system does when the closed window loses focus
            // The thumbnail is checked visible again only after the window has lost focus.
            assertEquals(View.VISIBLE, thumbnail.getVisibility());
        }
    }
}
