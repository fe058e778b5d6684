/*
 * Creating a checker at once starts a background task that runs checkUpdate and then
 * checkMoreApps, in that order. If that task saved a new more-apps list, TopMain.loadMoreApps runs
 * on the main thread afterwards. Both checks store their connection in one shared field, and fetch
 * reads from that field, so each fetch has to follow directly the check that opened it, and the
 * two checks must not run at once. check() runs separately on the caller's thread and only reads
 * preferences.
 */
package com.zalvenix.extraforall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.zalvenix.smmantra.R;
import com.zalvenix.smmantra.TopMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Syncs the update line and the more-apps list from the apps server into myAppManagerPrefs, and
 * check() tells the user of a newer version from what was saved. Each of checkUpdate and
 * checkMoreApps opens its connection and reads Cache-Control. It downloads the body only when that
 * value differs from the one stored alongside the last saved data.
 */
public class AppUpdateChecker {
    SharedPreferences prefs;
    private Context context;
    HttpURLConnection connection;
    /**
     * Set by saveMoreApps on the background thread and read in onPostExecute; stays false when the
     * list was unchanged or could not be saved.
     */
    Boolean moreAppsLoaded=false;
    private String updateCacheControl, cachedUpdateFlag;
    private String moreAppsCacheControl, cachedMoreAppsFlag;

    public AppUpdateChecker(Context c) {
        context = c;
        prefs = context.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE);
        // The network work starts here, so merely constructing a checker triggers a sync.
        new FetchTask().execute();
    }

    private class FetchTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected void onPreExecute() { super.onPreExecute(); }
        @Override
        protected Object doInBackground(Object... arg0) {
            checkUpdate();
            checkMoreApps();
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // TopMain.loadMoreApps is called only when this run saved a new list.
            if(moreAppsLoaded){
                TopMain.loadMoreApps();
            }
        }
    }

    private void applyUpdate(String updateData){
        // Drop the leading bracket and the trailing bracket plus newline
        String dataJSON = updateData.substring(1, updateData.length() - 2);
        // Example: the body "[12,com.x,1]" is read as "[12,com.x,1]\n", trims to "12,com.x,1" and
        // splits into versionCode 12, PlayURl com.x and AppStatus 1. A non-numeric first or third
        // field throws NumberFormatException, which reaches checkUpdate's catch before anything is
        // committed.
        String[] udateAppData = dataJSON.split(",");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionCode", Integer.parseInt(udateAppData[0]));
        editor.putString("PlayURl", udateAppData[1]);
        editor.putInt("AppStatus", Integer.parseInt(udateAppData[2]));
        // The header value is committed together with the data, so a failed parse leaves the old
        // value and the next run fetches again.
        editor.putString("updateAppFlag", updateCacheControl);
        editor.commit();
    }

    private void saveMoreApps(String moreAppsData){
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("moreapps", moreAppsData);
            editor.putString("moreAppFlag", moreAppsCacheControl);
            editor.commit();
            moreAppsLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkUpdate() {
        cachedUpdateFlag = prefs.getString("updateAppFlag", "");
        // The base comes from the "server" preference, or its default, and the package name is
        // appended to it.
        String updateUrl = prefs.getString("server", "https://apps.example") + "/AppsManager/updateapps/"+context.getPackageName()+".php";

        try {
            connection = (HttpURLConnection) new URL(updateUrl).openConnection();
            connection.connect();
            // A missing header gives null, which never equals the stored string, so in that case
            // the body is read on every run.
            updateCacheControl = connection.getHeaderField("Cache-Control");
            // Only read the body when the server's Cache-Control value differs from the stored one
            if (!cachedUpdateFlag.equals(updateCacheControl)) {
                fetch(updateUrl, "update");
            } else {
                // With nothing to read, the connection is closed here; on the other path fetch
                // closes it.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetch(String url, String mode) {
        BufferedReader reader = null;
        try {
            // Reads the response of the connection held in the field, which the calling check
            // opened just before.
            InputStream in_stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in_stream));
            StringBuffer buffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back; a non-empty body
                // therefore ends in "\n", which applyUpdate's trim counts on.
                buffer.append(line + "\n");
            }
            String finaldata = buffer.toString();
            // The mode picks the handler; any other mode reads the body and discards it.
            if(mode.equals("update")){
                applyUpdate(finaldata);
            }else if(mode.equals("moreapp")){
                saveMoreApps(finaldata);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection even when the read fails.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void checkMoreApps() {
        cachedMoreAppsFlag = prefs.getString("moreAppFlag", "");
        String moreAppUrl = prefs.getString("server", "https://apps.example") + "/AppsManager/moreapps/ws_moreapps_god.php?market_url="+context.getPackageName();

        try {
            connection = (HttpURLConnection) new URL(moreAppUrl).openConnection();
            connection.connect();
            moreAppsCacheControl = connection.getHeaderField("Cache-Control");
            // Same compare as checkUpdate, here against the header value stored with the last
            // saved list.
            if (!cachedMoreAppsFlag.equals(moreAppsCacheControl)) {
                fetch(moreAppUrl, "moreapp");
            } else {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the saved versionCode is above the installed one, shows a dialog whose button opens the
     * store page of the saved PlayURl, and returns true. Otherwise shows nothing. It reads what an
     * earlier sync saved, not what the sync this checker started may still be fetching.
     */
    public boolean check() {
        int installedVersion;
        try {
            installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Example: saved 12 over installed 11 shows the dialog. An equal or lower saved code, or
        // nothing saved (default 0), returns false.
        if (prefs.getInt("versionCode", 0) <= installedVersion) {
            return false;
        }
        // Falls back to this app's own package when no store target has been saved.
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
