/*
 * Runs one start-up like a user's and makes no assertions: its output is the printed home screen
 * text and a picture of it. The gate gets a granted phone permission, home is built from the
 * intent the gate started, and the test waits for the more-apps list and every icon before reading
 * and drawing the screen.
 */
package com.zalvenix.smmantra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvenix.extraforall.RunTimePermissionCheck;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import appsserver.AppsServer;

/**
 * Starts the app as its users do, with the apps server stand-in on a free local port: the launcher
 * activity, the user granting the phone permission at the system prompt, then the home screen.
 * Prints what it shows and saves it as target/home.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The catalogue is served in place rather than copied, since nothing here changes it.
        HttpServer server = AppsServer.start(0, Path.of("stubs/server/catalogue"));
        Application app = RuntimeEnvironment.getApplication();
        // Setting the address before any activity starts makes the first sync reach this server.
        AppHost.serverAt(app, "http://127.0.0.1:" + server.getAddress().getPort());
        AppHost.tellClipLengths();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        RunTimePermissionCheck gate = Robolectric.buildActivity(RunTimePermissionCheck.class, launch).setup().get();
        // The grant is recorded before the result callback runs, as after a real prompt, so any
        // later permission check agrees with the result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gate.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        TopMain home = Robolectric.buildActivity(TopMain.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // The list arrives, then each icon fades in over its placeholder.
        AppHost.idleUntil(() -> home.appGrid.getChildCount() > 0);
        // The second wait passes only when every laid-out cell's icon has turned into a
        // TransitionDrawable, that is, Glide has delivered it.
        AppHost.idleUntil(() -> {
            for (int i = 0; i < home.appGrid.getChildCount(); i++) {
                ImageView icon = home.appGrid.getChildAt(i).findViewById(R.id.ivIcon);
                if (!(icon.getDrawable() instanceof TransitionDrawable)) return false;
            }
            return true;
        });
        System.out.println("Title: " + ((TextView) home.findViewById(R.id.tvTitle)).getText());
        System.out.println("Label: " + home.startedView.getText());
        // The adapter's count bounds the loop over TopMain's static list, so only entries the grid
        // holds are printed.
        for (int i = 0; i < home.appGrid.getAdapter().getCount(); i++) {
            System.out.println("More apps: " + TopMain.moreAppsList.get(i).getAppName());
        }

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A device draws frame after frame: the fade ends in a later one.
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
        // Stopping the server last keeps it serving icons through the final frames.
        server.stop(0);
    }
}
