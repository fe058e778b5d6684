/*
 * Shared by the tests of both packages: the clip table feeds Robolectric's media player, the two
 * server methods write the address the app's sync reads, idleUntil advances the main looper while
 * giving background threads real time, and resetGlide clears Glide's instance between tests.
 */
package com.zalvenix.smmantra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part that a device does by itself: the clips' lengths, time passing, a fresh Glide. */
public class AppHost {
    /**
     * Length of the mantra clip in milliseconds; tests use it to reach the clip's end, and the
     * player shows it as 00:10.
     */
    public static final int MANTRA_MS = 10000;

    public static void tellClipLengths() {
        int[][] clips = {{R.raw.sarva_mangal_mangalye, MANTRA_MS}, {R.raw.bell, 500}, {R.raw.shankhsound, 1000}};
        for (int[] clip : clips) {
            // The key is the android.resource URI built from the resource id, and MediaInfo takes
            // the duration and a preparation delay of 0, so prepare finishes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zalvenix.smmantra/" + clip[0]),
                    new ShadowMediaPlayer.MediaInfo(clip[1], 0));
        }
    }

    /** Points the apps server setting at a closed port of this machine. */
    public static void noServer(Context context) {
        serverAt(context, "http://127.0.0.1:1");
    }

    public static void serverAt(Context context, String address) {
        context.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE).edit()
                .putString("server", address).commit();
    }

    /** Lets time pass on the main looper and on background threads until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of the 200 rounds advances 25 ms of looper time and sleeps 25 ms of real time for
        // other threads, so it gives up after about 5 seconds of each and returns false.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** Glide keeps one instance per process; each test's application gets its own. */
    public static void resetGlide() throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // tearDown is private and static, hence setAccessible and the null receiver.
        tearDown.invoke(null);
    }
}
