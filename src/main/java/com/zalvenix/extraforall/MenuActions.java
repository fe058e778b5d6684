/*
 * Carries out the options menu's choices for the activity it holds: starting the more-apps screen,
 * sharing a store link to this app, opening this app's store page to rate it, and starting a
 * feedback email. The static store-page opener needs only a context and a package name, so it can
 * open any app's page.
 */
package com.zalvenix.extraforall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalvenix.smmantra.R;

/**
 * The options menu's actions, shared by the screens that show the menu. Built in a field
 * initialiser, before the activity's onCreate, so the constructor only keeps the activity.
 */
public class MenuActions {
    private Activity activity;

    public MenuActions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the store page of the app with that package: the store app, else the web page.
     */
    public static void openStorePage(Context context, String app_package) {
        try {
            // A market: link goes to the store app; when no activity takes it, startActivity
            // throws ActivityNotFoundException and the catch retries with the store's web address
            // for the same package.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app_package)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + app_package)));
        }
    }

    public void showMoreApps() {
        activity.startActivity(new Intent(activity, MoreApps.class));
    }

    /**
     * The catch shows a toast when no app accepts ACTION_SEND.
     */
    public void shareApp() {
        try {
            String packageName = activity.getPackageName();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // The app name comes from the string resources and the link from the running package
            // name, so both follow whichever build holds this class.
            String app_name = "Take a look at \"" + activity.getResources().getString(R.string.app_name) + "\"";
            i.putExtra(Intent.EXTRA_SUBJECT, app_name);
            String link = "Try this awesome app. \nhttps://play.google.com/store/apps/details?id=" + packageName;
            i.putExtra(Intent.EXTRA_TEXT, link);
            activity.startActivity(i);
        } catch (Exception e) {
            Toast toast = Toast.makeText(activity, "No Activity found to handle this Intent", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void rateApp() {
        // Rating goes to this app's own store page, through the same store-app-then-web choice.
        openStorePage(activity, activity.getPackageName());
    }

    public void sendFeedback() {
        // ACTION_SENDTO with a mailto: URI is meant for email apps; the recipient comes from the
        // feedback_email resource and the subject is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }
}
