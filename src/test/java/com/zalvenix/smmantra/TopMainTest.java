/*
 * Robolectric tests that build TopMain and MainActivity and check each action by popping the
 * intent it started from the shadow activity. setUp runs before every test and prepares the app
 * through AppHost, and each test builds fresh activities. So only saved preferences carry from one
 * build to the next within a test.
 */
package com.zalvenix.smmantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvenix.extraforall.MoreApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopMainTest {
    /**
     * The Robolectric application for the running test; the preferences written through it are the
     * ones the activities read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.noServer(app);
        AppHost.tellClipLengths();
        // Every permission check in the test then reports the phone-state permission as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private TopMain home() {
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views, toolbar and options menu exist before any click.
        return Robolectric.buildActivity(TopMain.class).setup().get();
    }

    @Test
    public void homeShowsTitleOpensPlayerAndShares() {
        TopMain home = home();
        assertEquals("SARVA MANGAL MANTRA", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());

        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // intents started after this one.
        home.startedView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        ImageButton shareIcon = null;
        // The assignment overwrites, so the last ImageButton among the toolbar's children is
        // taken; with none, the click below throws and the test fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) shareIcon = (ImageButton) toolbar.getChildAt(i);
        }
        shareIcon.performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Take a look at \"Sarva Mangal Mantra\"", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the store-link ending is fixed here, so the text before it may change without
        // failing the test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zalvenix.smmantra"));

        // From here startActivity throws ActivityNotFoundException for intents nothing resolves,
        // so the second click checks the toast the app shows for that failure.
        shadowOf(app).checkActivities(true);
        shareIcon.performClick();
        assertEquals("No Activity found to handle this Intent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePromptShowsOnlyForNewerSavedVersion() {
        // Saved version 1 must give no prompt; the second build, after version 2 is saved, must
        // show one.
        app.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE).edit()
                .putInt("versionCode", 1).putString("PlayURl", "com.zalvenix.smmantra").commit();
        home();
        // Null here means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());

        app.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE).edit().putInt("versionCode", 2).commit();
        TopMain home = home();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click queued on the main thread, so the started intent is in
        // place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The saved PlayURl value becomes the id in the store link.
        assertEquals("market://details?id=com.zalvenix.smmantra", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuActionsOnHomeAndPlayer() {
        // Both screens must answer the same four menu ids, so one loop checks them alike.
        Activity[] screens = {home(), Robolectric.buildActivity(MainActivity.class).setup().get()};
        for (Activity screen : screens) {
            // Sends the item to the activity's options-item handler, as a tap on the menu would.
            shadowOf(screen).clickMenuItem(R.id.action_moreapps);
            assertEquals(MoreApps.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            shadowOf(screen).clickMenuItem(R.id.action_share);
            assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());

            shadowOf(screen).clickMenuItem(R.id.action_rate);
            assertEquals("market://details?id=com.zalvenix.smmantra", shadowOf(screen).getNextStartedActivity().getDataString());

            shadowOf(screen).clickMenuItem(R.id.action_feedback);
            Intent mail = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:feedback@apps.example", mail.getDataString());
            assertEquals("Sarva Mangal Mantra", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }
}
