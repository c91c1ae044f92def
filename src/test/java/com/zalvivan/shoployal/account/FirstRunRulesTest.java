/*
 * Checks the edges of the first-run flow. They cover which permission answer moves it on, what
 * back does on the restore form, and a base data sync the backend rejects for a deleted user. Each
 * case uses the same AppHost helpers as AccountTest.
 */
package com.zalvivan.shoployal.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the first run: the permission answer, back on the first-run screen and a base
 * data sync the backend refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunRulesTest extends AppHost {

    @Test
    public void onlyTheAnswerTo103GoesOnWhateverItSaysAndTheQuestionComesOnce() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        // A result with any code other than 103 is ignored, so nothing is launched.
        first.onRequestPermissionsResult(7, location, denied);
        assertNull(nextAppActivity());

        // Even with both permissions denied, the answer to 103 moves on to the tutorial. A new
        // FirstRunActivity then asks nothing and, with the tutorial not yet finished, opens it
        // again.
        first.onRequestPermissionsResult(103, location, denied);
        launched(TutorialActivity.class);
        FirstRunActivity again = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        launched(TutorialActivity.class);
    }

    @Test
    public void backOnTheRestoreFormLeaves() {
        FirstRunActivity first = pastTutorial();
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    /** The backend forgot the user: every sync step fails, the stored data stays and the wait ends. */
    @Test
    public void refusedSyncKeepsTheStoredDataAndStillOpensMain() throws Exception {
        // The first run stores the shops, the categories and the user. Deleting the user on the
        // backend afterwards makes the second run's requests fail.
        String slid = restoredUser();
        pastTutorial();
        runBaseDataSync();
        launched(MainActivity.class);
        assertTrue(JsonConnector.getInstance().deleteUser(slid).status);

        FirstRunActivity first = pastTutorial();
        runBaseDataSync();
        launched(MainActivity.class);
        assertTrue(first.isFinishing());
        // The same counts as after a good sync: a failed sync replaces none of the stored rows.
        assertEquals(7, DbManager.getInstance().getAllShops().size());
        assertEquals(9, DbManager.getInstance().getAllCategories().size());
        assertEquals(slid, UserManager.getInstance().getSLID());
    }
}
