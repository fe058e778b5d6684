/*
 * Drives the phone-state permission gate through its three outcomes: already granted, denied with
 * the system still willing to ask, and denied for good. The gate is started as a launcher would
 * start it, denials are fed straight into its result callback with request code 100, and the
 * dialogs it shows are answered by clicking their buttons.
 */
package com.zalvenix.extraforall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zalvenix.smmantra.TopMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RunTimePermissionCheckTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<RunTimePermissionCheck> launch() {
        // The app's launch intent is passed in so the gate sees the same intent a launcher would
        // send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(RunTimePermissionCheck.class, launcher).setup();
    }

    private void deny(Activity gate, boolean askAgain) {
        // Whether the system would show a rationale tells a plain denial (true) from one where the
        // user chose not to be asked again (false); it is set before the callback that reads it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, askAgain);
        gate.onRequestPermissionsResult(100, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets work the button's handler posted run before the test checks the outcome.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionOpensHomeAndCloses() {
        shadowOf(app).grantPermissions(PHONE);
        // With the permission already held, setup alone must open home and finish the gate.
        RunTimePermissionCheck gate = launch().get();

        assertEquals(TopMain.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void plainDenialExplainsThenAsksAgainOrCloses() {
        RunTimePermissionCheck gate = launch().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        assertEquals(PHONE, asked.requestedPermissions[0]);
        assertEquals(100, asked.requestCode);

        deny(gate, true);
        press(DialogInterface.BUTTON_POSITIVE);
        // A new request object shows the positive button asked for the permission again instead of
        // closing.
        assertNotSame(asked, shadowOf(gate).getLastRequestedPermission());
        assertFalse(gate.isFinishing());

        deny(gate, true);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void permanentDenialSendsToSettingsAndReturnWithGrantOpensHomeOnce() {
        ActivityController<RunTimePermissionCheck> controller = launch();
        RunTimePermissionCheck gate = controller.get();
        deny(gate, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The permanent-denial dialog tells the user the way through the settings screen, since
        // the system will no longer prompt.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("Go to Settings -> Permissions -> Allow"));
        press(DialogInterface.BUTTON_POSITIVE);

        Intent settings = shadowOf(gate).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for a result, on this app's own package.
        assertEquals("package:com.zalvenix.smmantra", settings.getDataString());

        shadowOf(gate).clearNextStartedActivities();
        shadowOf(app).grantPermissions(PHONE);
        // RESULT_CANCELED is what the settings screen returns whatever the user did there, so the
        // gate must check the permission itself; the lifecycle calls that follow mimic coming back
        // to the screen.
        shadowOf(gate).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.pause().stop().restart().start().resume();

        assertEquals(TopMain.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean both the result and the resume opened home; exactly
        // one must be recorded.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }
}
