/*
 * Exercises the mantra player screen under Robolectric, always reached through the home screen's
 * label: playback and seeking with their labels and progress bar, the saved repeat setting, the
 * lyrics toggle, the bell, shankh and flower effects, pausing for phone calls, surviving
 * recreation, the notification shown while playing in the background, and the banner and
 * interstitial ads. setUp points the sync at a closed port, registers clip lengths and grants the
 * phone permission before any screen starts.
 */
package com.zalvenix.smmantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity player;

    @Before
    public void setUp() throws Exception {
        AppHost.noServer(app);
        AppHost.tellClipLengths();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The player outlives its screen in a static field; each test starts with none.
        audioField().set(null, null);
    }

    private static Field audioField() throws Exception {
        // mediaPlayer is a private static field of MainActivity, so it is read and cleared through
        // reflection.
        Field field = MainActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return field;
    }

    private static MediaPlayer audio() throws Exception {
        return (MediaPlayer) audioField().get(null);
    }

    /** Opens the player from the home screen's label, as the user does. */
    private MainActivity open() {
        TopMain home = Robolectric.buildActivity(TopMain.class).setup().get();
        home.startedView.performClick();
        // The player is built from the intent home actually started, so the label's real target
        // and extras are what the test runs.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        player = controller.get();
        return player;
    }

    private static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playPauseLabelsAndSeek() throws Exception {
        open();
        SeekBar bar = player.findViewById(R.id.songProgressBar);
        assertEquals("00:00", text(R.id.songCurrentDurationLabel));
        // 00:10 comes from the 10000 ms registered for the mantra clip.
        assertEquals("00:10", text(R.id.songTotalDurationLabel));

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(audio().isPlaying());
        assertEquals(R.drawable.pause_icon, background(R.id.btnPlay));
        passTime(2500);
        assertEquals("00:02", text(R.id.songCurrentDurationLabel));
        // At 2500 ms of 10000 the label shows whole seconds, 00:02, and the bar reads 20: 2 of 10
        // whole seconds is 20 percent.
        assertEquals(20, bar.getProgress());

        // The touch start and stop are called around setProgress as a drag would, so the stop
        // handler seeks to progress 70, which is 7000 ms of 10000.
        player.onStartTrackingTouch(bar);
        bar.setProgress(70);
        player.onStopTrackingTouch(bar);
        passTime(150);
        // The 200 ms allowance covers the 150 ms that pass after the seek.
        assertEquals(7000, audio().getCurrentPosition(), 200);
        assertEquals("00:07", text(R.id.songCurrentDurationLabel));

        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(audio().isPlaying());
        assertEquals(R.drawable.play_icon, background(R.id.btnPlay));
    }

    @Test
    public void repeatToggleIsSavedAndEndWithoutRepeatRewinds() throws Exception {
        open();
        assertEquals(R.drawable.repeat, background(R.id.btnRepeat));
        // Repeat starts on, and the player loops to match.
        assertTrue(audio().isLooping());

        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals("Repeat Off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.no_repeat, background(R.id.btnRepeat));
        assertFalse(audio().isLooping());
        // getBoolean defaults to true here, so reading false proves the toggle was written to
        // myRepeatPrefs.
        assertFalse(app.getSharedPreferences("myRepeatPrefs", Context.MODE_PRIVATE).getBoolean("activated", true));

        // Destroying and reopening shows the setting is read back from preferences, not kept in
        // the screen.
        controller.pause().stop().destroy();
        open();
        assertEquals(R.drawable.no_repeat, background(R.id.btnRepeat));
        player.findViewById(R.id.btnPlay).performClick();
        // Passing 500 ms beyond the clip's length lets it end without looping: it stops, rewinds
        // to 0 and the button returns to play.
        passTime(AppHost.MANTRA_MS + 500);
        assertFalse(audio().isPlaying());
        assertEquals(0, audio().getCurrentPosition());
        assertEquals(R.drawable.play_icon, background(R.id.btnPlay));

        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals("Repeat On", ShadowToast.getTextOfLatestToast());
        assertTrue(audio().isLooping());
    }

    @Test
    public void lyricsButtonShowsAndHidesLyricsInTheirFont() {
        open();
        TextView lyrics = player.findViewById(R.id.tvLyrics);
        assertEquals(View.GONE, lyrics.getVisibility());
        // The typeface is checked by the font file name Robolectric records for it.
        assertTrue(shadowOf(lyrics.getTypeface()).getFontDescription().getFamilyName().endsWith("CarterOne.ttf"));
        player.findViewById(R.id.btnSave).performClick();
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        player.findViewById(R.id.btnSave).performClick();
        assertEquals(View.GONE, lyrics.getVisibility());
    }

    @Test
    public void bellAndShankhSoundAndMove() {
        open();
        player.bellImage2.performClick();
        // The ring's player is kept here because the end of the test checks that this instance was
        // released.
        MediaPlayer ring = player.bellSound;
        assertTrue(ring.isPlaying());
        assertSame(player.bellAnimation, player.bellImage2.getAnimation());

        player.shankhImage.performClick();
        assertTrue(player.shankhSound.isPlaying());
        assertSame(player.zoomOutAnimation, player.shankhImage.getAnimation());
        // The zoom in follows the end of the zoom out.
        assertFalse(player.zoomInAnimation.hasStarted());
        // 1000 ms is enough for the zoom out to end and for the 500 ms bell clip to finish.
        passTime(1000);
        assertTrue(player.zoomOutAnimation.hasEnded());
        assertTrue(player.zoomInAnimation.hasStarted());
        // Each ring's player is released when it ends, the shankh's when the screen goes.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.shankhSound).getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flowerTapAddsFallingFlowers() {
        open();
        FrameLayout container = player.findViewById(R.id.fl1);
        int before = container.getChildCount();
        player.flowerImage.performClick();
        player.flowerImage.performClick();
        assertEquals(before + 2, container.getChildCount());
        View flowers = container.getChildAt(before + 1);
        assertTrue(flowers instanceof FallingFlowersView);

        passTime(100);
        // Equal heights show the flowers view was laid out to fill the container.
        assertEquals(container.getHeight(), flowers.getHeight());
        passTime(3000);
        Bitmap frame = Bitmap.createBitmap(flowers.getWidth(), flowers.getHeight(), Bitmap.Config.ARGB_8888);
        flowers.draw(new Canvas(frame));
        int flowerPixels = 0;
        // Every second pixel in each direction is sampled, a quarter of the frame, and any pixel
        // of exactly the flowers' colour counts.
        for (int x = 0; x < frame.getWidth(); x += 2) {
            for (int y = 0; y < frame.getHeight(); y += 2) {
                if (frame.getPixel(x, y) == 0xFFEC407A) flowerPixels++;
            }
        }
        assertTrue(flowerPixels > 0);
    }

    @Test
    public void callPausesAndResumesOnlyWhatItPaused() throws Exception {
        open();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        player.findViewById(R.id.btnPlay).performClick();
        // A ringing call pauses audio that was playing, and the return to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(audio().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(audio().isPlaying());

        // Paused by the user before the call, the audio must stay paused after it.
        player.findViewById(R.id.btnPlay).performClick();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(audio().isPlaying());
    }

    @Test
    public void recreatedWhilePlayingKeepsOneCallListenerAndDropsOldUpdates() throws Exception {
        open();
        player.findViewById(R.id.btnPlay).performClick();
        TextView oldLabel = player.findViewById(R.id.songCurrentDurationLabel);
        // Recreation keeps the static player playing while the old screen goes; the old label
        // stays at 00:00 because updates for it stop, and the new screen's label advances.
        controller.recreate();
        passTime(2500);
        assertEquals("00:00", oldLabel.getText().toString());
        assertEquals("00:02", ((TextView) controller.get().findViewById(R.id.songCurrentDurationLabel)).getText().toString());

        // getListenersForFlags is private in Robolectric's telephony shadow; counting its
        // call-state listeners shows recreation left exactly one registered.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        int count = 0;
        for (Object listener : (Iterable<?>) listeners.invoke(shadowOf(app.getSystemService(TelephonyManager.class)),
                PhoneStateListener.LISTEN_CALL_STATE)) count++;
        assertEquals(1, count);
    }

    @Test
    public void leavingWhilePlayingNotifiesUntilBack() {
        open();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        controller.pause();
        // Leaving while nothing plays posts no notification under id 9999.
        assertNull(shadowOf(notifications).getNotification(9999));

        controller.resume();
        player.findViewById(R.id.btnPlay).performClick();
        controller.pause();
        // Pausing while playing posts notification 9999, whose tap reopens the player screen;
        // resuming removes it.
        Notification playing = shadowOf(notifications).getNotification(9999);
        assertEquals("Playing...", shadowOf(playing).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.resume();
        assertNull(shadowOf(notifications).getNotification(9999));
    }

    @Test
    public void bannerShowsAndBackShowsInterstitialOnlyWithMoreApps() {
        open();
        // Idling lets the banner load and be added to its container.
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout adContainer = player.findViewById(R.id.rl_addvertise);
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof AdView);

        // With no saved more-apps list, back closes the screen at once.
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // A one-entry saved list makes back show the interstitial first.
        app.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE).edit()
                .putString("moreapps", "[{\"id\":1}]").commit();
        open();
        shadowOf(Looper.getMainLooper()).idle();
        player.onBackPressed();
        // The screen closes when the interstitial reports it closed.
        assertFalse(player.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
