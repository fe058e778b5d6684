/*
 * Checks the more-apps list end to end under Robolectric: a local apps server runs on a copy of
 * the stub catalogue, the home screen syncs its list from that server into shared preferences, and
 * both the home grid and the more-apps screen show the saved entries in myID order with icons
 * fetched from the server. Clicks are checked by the store link they start, and the more-apps
 * screen by how back, the back view and the exit view close it.
 */
package com.zalvenix.extraforall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sun.net.httpserver.HttpServer;
import com.zalvenix.smmantra.AppHost;
import com.zalvenix.smmantra.MainActivity;
import com.zalvenix.smmantra.R;
import com.zalvenix.smmantra.TopMain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import appsserver.AppsServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared with the app: the sync's results are read from it, and saveApps writes the list into
     * it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE);
    private Path catalogue;
    private HttpServer server;
    private String address;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own copy of the catalogue, so appending to apps.tsv in one test
        // leaves the stub files and other tests untouched.
        catalogue = temp.newFolder().toPath();
        try (var files = Files.list(Path.of("stubs/server/catalogue"))) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, catalogue.resolve(file.getFileName()));
        }
        // Port 0 lets the system pick a free port; the real one is read back for the address.
        server = AppsServer.start(0, catalogue);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        AppHost.resetGlide();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Saves the list as the sync does, with myIDs out of order, and no server to sync with. */
    private void saveApps() {
        AppHost.noServer(app);
        // The entries are saved with myIDs 3, 1, 2, so a screen showing First, Second, Third
        // proves it sorted them by myID rather than keeping the saved order.
        prefs.edit().putString("moreapps", "["
                + "{\"id\":1,\"myID\":3,\"app_name\":\"Third\",\"app_desc\":\"\",\"app_icon_url\":\"" + address + "/icons/bells.png\",\"market_url\":\"com.example.third\"},"
                + "{\"id\":2,\"myID\":1,\"app_name\":\"First\",\"app_desc\":\"\",\"app_icon_url\":\"" + address + "/icons/aarti.png\",\"market_url\":\"com.example.first\"},"
                + "{\"id\":3,\"myID\":2,\"app_name\":\"Second\",\"app_desc\":\"\",\"app_icon_url\":\"" + address + "/icons/bhajan.png\",\"market_url\":\"com.example.second\"}]").commit();
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void syncSavesServerDataOnlyWhenChangedAndReloadsHomeGrid() throws Exception {
        // Runs any AsyncTask's background work on the calling thread, so one idle of the main
        // looper carries the sync through to its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost.serverAt(app, address);
        GridView grid = Robolectric.buildActivity(TopMain.class).setup().get().findViewById(R.id.GridView1);
        shadowOf(Looper.getMainLooper()).idle();
        // The stub catalogue's values land in preferences after the first sync: version code 2,
        // the store package, and three apps with Aarti Player first.
        assertEquals(2, prefs.getInt("versionCode", 0));
        assertEquals("com.zalvenix.smmantra", prefs.getString("PlayURl", ""));
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Aarti Player", ((AppInfo) grid.getAdapter().getItem(0)).getAppName());

        // The saved list is overwritten with an empty one while the server's data stays the same:
        // the next sync must leave the empty list in place, since it saves only on a change.
        prefs.edit().putString("moreapps", "[]").commit();
        Robolectric.buildActivity(TopMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", prefs.getString("moreapps", ""));

        // Appending a row with myID 4 changes the server's data, so this sync saves it and the
        // reopened home grid shows four apps, the new one last.
        Files.writeString(catalogue.resolve("apps.tsv"),
                "5\t4\tPuja Timer\tReminders\tbells.png\tcom.example.pujatimer\t1\t1\n", StandardOpenOption.APPEND);
        grid = Robolectric.buildActivity(TopMain.class).setup().get().findViewById(R.id.GridView1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Puja Timer", ((AppInfo) grid.getAdapter().getItem(3)).getAppName());
    }

    @Test
    public void homeGridShowsAppsInOrderWithIconsAndOpensStore() throws Exception {
        saveApps();
        TopMain home = Robolectric.buildActivity(TopMain.class).setup().get();
        GridView grid = home.findViewById(R.id.GridView1);
        // The list and its icons load off the main thread, so the test waits until three cells are
        // laid out.
        AppHost.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("First", name(grid, 0));
        assertEquals("Second", name(grid, 1));
        assertEquals("Third", name(grid, 2));

        ImageView icon = grid.getChildAt(0).findViewById(R.id.ivIcon);
        // A TransitionDrawable appears in the view only once the download from the local server
        // arrives; idleUntil's result is asserted so a load that never comes fails here.
        assertTrue(AppHost.idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable));
        // The image fades in over the placeholder.
        TransitionDrawable shown = (TransitionDrawable) icon.getDrawable();
        assertEquals(R.drawable.ic_noappicon, shadowOf(shown.getDrawable(0)).getCreatedFromResId());
        assertTrue(shown.getDrawable(1) instanceof GlideDrawable);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Position 1 holds Second after sorting; the market: link is the first intent tried, so it
        // is the one recorded.
        assertEquals("market://details?id=com.example.second", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsScreenShowsAppsInOrderOpensStoreAndCloses() throws Exception {
        saveApps();
        MoreApps screen = Robolectric.buildActivity(MoreApps.class).setup().get();
        AppHost.idleUntil(() -> screen.gridView.getChildCount() == 3);
        assertEquals("First", name(screen.gridView, 0));
        assertEquals("Third", name(screen.gridView, 2));
        screen.gridView.performItemClick(screen.gridView.getChildAt(2), 2, 2);
        assertEquals("market://details?id=com.example.third", shadowOf(screen).getNextStartedActivity().getDataString());

        // Back alone does not close the more-apps screen; the back view closes it and opens the
        // player screen, while the exit view closes it without starting anything.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.backView.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        MoreApps again = Robolectric.buildActivity(MoreApps.class).setup().get();
        again.exitView.performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
