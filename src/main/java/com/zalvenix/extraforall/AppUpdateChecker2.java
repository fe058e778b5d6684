package com.zalvenix.extraforall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.zalvenix.smmantra.R;

/**
 * Tells the user of a newer version, from what AppUpdateChecker saved in myAppManagerPrefs.
 */
public class AppUpdateChecker2 {
    private Context context;

    public AppUpdateChecker2(Context c) {
        context = c;
    }

    /**
     * When the saved versionCode is above the installed one, shows a dialog whose button opens the
     * store page of the saved PlayURl, and returns true. Otherwise shows nothing.
     */
    public boolean check() {
        SharedPreferences prefs = context.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE);
        int installedVersion;
        try {
            installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (prefs.getInt("versionCode", 0) <= installedVersion) {
            return false;
        }
        final String app_package = prefs.getString("PlayURl", context.getPackageName());
        new AlertDialog.Builder(context)
                .setTitle("Update Available")
                .setMessage("A new version of " + context.getString(R.string.app_name) + " is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MenuActions.openStorePage(context, app_package);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
        return true;
    }
}
