/*
 * Plays one mantra track with a seek bar, a repeat toggle and lyrics, plus tap-to-animate bells,
 * conch and falling flowers. The MediaPlayer is static, so when the screen is destroyed while
 * playing, the track keeps going and the next instance's setupPlayer reuses it instead of creating
 * a new one. progressUpdater reposts itself every 100 ms to mirror the player in the labels and
 * seek bar, converting through TimeFormatter, and the seek-bar touch handlers stop and restart it.
 * onPause posts notification 9999 while playing, and onResume cancels it. Back may show an
 * interstitial, and closing that ad finishes the screen.
 */
package com.zalvenix.smmantra;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvenix.extraforall.AppUpdateChecker;
import com.zalvenix.extraforall.BannerAdLoader;
import com.zalvenix.extraforall.MenuActions;

public class MainActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener {


    private ImageButton playButton, repeatButton, lyricsButton;
    private SeekBar progressBar;
    private TextView currentTimeLabel;
    private TextView totalTimeLabel;
    private TimeFormatter timeFormatter;
    /**
     * Static so playback outlives the activity; null means no player yet, and onDestroy resets it
     * to null only after releasing an idle player.
     */
    private static MediaPlayer mediaPlayer = null;
    TextView lyricsView;
    ImageView bellImage1, bellImage2, shankhImage, flowerImage;
    MediaPlayer bellSound, shankhSound;
    Animation bellAnimation, zoomInAnimation, zoomOutAnimation;
    FrameLayout flowerContainer;
    FallingFlowersView flowerView;
    /**
     * Mirrors the "activated" preference in repeatPrefs; it is re-read from the preference before
     * each use, defaulting to true.
     */
    boolean repeatOn;
    SharedPreferences repeatPrefs;
    boolean lyricsVisible = false;
    private Handler handler = new Handler();
    /**
     * Set only by phoneListener when it pauses for a ringing call, and cleared when it resumes.
     */
    static boolean pausedByCall = false;
    TelephonyManager telephonyManager;
    boolean pendingFlag = false;
    NotificationManager notificationManager;

    /**
     * Created at field initialisation with this activity, before onCreate runs.
     */
    MenuActions moreAppsHelper = new MenuActions(this);
    BannerAdLoader bannerAd;
    InterstitialAd interstitialAd;


    /**
     * Pauses on ringing only if audio is playing, and sets pausedByCall so that idle resumes only
     * playback this listener paused. A track the user paused stays paused after the call. Static,
     * like the player, so every instance registers this one listener and none holds a dead screen.
     */
    private static PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Each state is handled in its own try, so a failure while checking for ringing can't
            // skip the idle branch.
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedByCall = true;
                    }
                }
            } catch (Exception ex) {
            }
            try {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (pausedByCall) {
                        mediaPlayer.start();
                        pausedByCall = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Reads the player, fills both time labels and moves the seek bar, then posts itself again 100
     * ms later; any exception, such as from a null player, ends the loop by removing pending
     * callbacks.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                totalTimeLabel.setText("" + timeFormatter.formatTime(totalDuration));
                currentTimeLabel.setText("" + timeFormatter.formatTime(currentDuration));

                // e.g. 65,400 ms into 215,400 ms becomes 65 of 215 seconds, 30.23 percent, which
                // truncates to 30.
                int progress = timeFormatter.positionToProgress(currentDuration, totalDuration);

                progressBar.setProgress(progress);
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                handler.removeCallbacks(progressUpdater);
            }

        }
    };

    /**
     * Builds an auto-cancelling notification whose tap returns to this activity; it is posted with
     * the fixed id 9999, the same id that onResume and onDestroy cancel.
     */
    private void showNotification(String title, String msgStr) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(msgStr);
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // second copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code before
        // this one is made.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        // Stored in the field so onResume and onDestroy can cancel the notification; until this
        // first runs the field is null, and their try blocks absorb the failure.
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(9999, mBuilder.build());
    }

    /**
     * Requires progressBar, the labels, timeFormatter and repeatPrefs to be set. A fresh player
     * resets the seek bar and labels; a surviving one has its play/pause icon restored and the
     * progress loop restarted. Either way, looping and the repeat icon follow the stored
     * preference.
     */
    private void setupPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(MainActivity.this,
                    R.raw.sarva_mangal_mangalye);

            progressBar.setProgress(0);
            progressBar.setMax(100); // It means 100% .0-99
            currentTimeLabel.setText("00:00");
            // The new player's duration fills the total label at once instead of waiting for the
            // first loop run.
            totalTimeLabel.setText(timeFormatter.formatTime(mediaPlayer.getDuration()));
        } else {
            if (mediaPlayer.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.pause_icon);
            } else {
                playButton.setBackgroundResource(R.drawable.play_icon);
            }
            progressBar.setProgress(0);
            progressBar.setMax(100); // It means 100% .0-99
            totalTimeLabel.setText(timeFormatter.formatTime(mediaPlayer.getDuration()));
            startProgressUpdates();
        }
        // Defaults to true, so repeat is on until the user turns it off.
        repeatOn = repeatPrefs.getBoolean("activated", true);

        if (repeatOn) {
            repeatButton.setBackgroundResource(R.drawable.repeat);
            mediaPlayer.setLooping(true);
        } else {
            repeatButton.setBackgroundResource(R.drawable.no_repeat);
            mediaPlayer.setLooping(false);
        }
    }

    /**
     * Posts progressUpdater to run in 100 ms; from then on it keeps reposting itself until an
     * exception or removeCallbacks stops it.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * A "moreapps" value of two characters or fewer, e.g. "" or "[]", takes the normal back
     * behaviour. Otherwise finish() is called when interstitialAd.isLoaded() is false. The AdListener
     * set in onCreate also calls finish() from onAdClosed().
     */
    @Override
    public void onBackPressed() {
        SharedPreferences appPrefs = getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE);
        String MORE_JSON_APPS = appPrefs.getString("moreapps", "");
        if (MORE_JSON_APPS.length() <= 2) {
            super.onBackPressed();
        } else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.om);


        playButton = (ImageButton) findViewById(R.id.btnPlay);
        repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
        lyricsButton = (ImageButton) findViewById(R.id.btnSave);

        progressBar = (SeekBar) findViewById(R.id.songProgressBar);
        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

        bellImage1 = (ImageView) findViewById(R.id.ivBell1);
        bellImage2 = (ImageView) findViewById(R.id.ivBell2);
        shankhImage = (ImageView) findViewById(R.id.ivShankh);
        flowerImage = (ImageView) findViewById(R.id.ivFlower);
        flowerContainer = (FrameLayout) findViewById(R.id.fl1);
        lyricsView = (TextView) findViewById(R.id.tvLyrics);

        Typeface custom_font_lyric = Typeface.createFromAsset(getAssets(), "CarterOne.ttf");
        lyricsView.setTypeface(custom_font_lyric);
        // Must be set before setupPlayer, which reads the repeat preference from it.
        repeatPrefs = getSharedPreferences("myRepeatPrefs", Context.MODE_PRIVATE);
        shankhSound = MediaPlayer.create(MainActivity.this, R.raw.shankhsound);

        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

        // Created before setupPlayer, which formats the duration with it.
        timeFormatter = new TimeFormatter();
        setupPlayer();

        bellImage1.setOnClickListener(new DecorationClickListener());
        bellImage2.setOnClickListener(new DecorationClickListener());
        shankhImage.setOnClickListener(new DecorationClickListener());
        flowerImage.setOnClickListener(new DecorationClickListener());
        progressBar.setOnSeekBarChangeListener(this);

        // When the conch's zoom-out ends, zoom-in starts, so one tap scales the image out and then
        // back in.
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shankhImage.startAnimation(zoomInAnimation);
            }
        });


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setBackgroundResource(R.drawable.play_icon);
                startProgressUpdates();
                mediaPlayer.pause();
            }
        });

        // Rewinds to the start on completion. The repeat preference is re-read so that a change
        // made since setupPlayer takes effect. With repeat off, the track is left paused at 0 with
        // the play icon shown.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
                repeatOn = repeatPrefs.getBoolean("activated", true);
                if (!repeatOn) {
                    playButton.setBackgroundResource(R.drawable.play_icon);
                    mp.pause();
                }
            }
        });

        // Chooses pause or resume from isPlaying, not from the icon shown; resuming also posts the
        // progress loop.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        // Changing button image to play button
                        playButton.setBackgroundResource(R.drawable.play_icon);
                    }
                } else {
                    // Resume song
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        // Changing button image to pause button
                        playButton
                                .setBackgroundResource(R.drawable.pause_icon);
                        startProgressUpdates();
                    }
                }
            }
        });
        // Flips the stored preference and applies it to the player's looping at once; commit
        // writes it synchronously, so the completion listener and the next setupPlayer read the
        // new value.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatOn = repeatPrefs.getBoolean("activated", true);
                SharedPreferences.Editor editor = repeatPrefs.edit();
                if (!repeatOn) {
                    repeatButton.setBackgroundResource(R.drawable.repeat);
                    mediaPlayer.setLooping(true);
                    editor.putBoolean("activated", true);
                    Toast.makeText(MainActivity.this, "Repeat On",
                            Toast.LENGTH_SHORT).show();
                } else {
                    repeatButton.setBackgroundResource(R.drawable.no_repeat);
                    mediaPlayer.setLooping(false);
                    editor.putBoolean("activated", false);
                    Toast.makeText(MainActivity.this, "Repeat Off",
                            Toast.LENGTH_SHORT).show();
                }
                editor.commit();
            }
        });
        // The flag starts false, so the first tap sets the view VISIBLE whatever the layout's
        // initial state.
        lyricsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyricsVisible) {
                    lyricsView.setVisibility(View.GONE);
                    lyricsVisible = false;
                } else {
                    lyricsView.setVisibility(View.VISIBLE);
                    lyricsVisible = true;
                }
            }
        });
        // call will pause mediaplayer and when call ended, it will resume mediaplayer
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stays registered while the track plays on after this screen closes;
        // onDestroy unregisters it only when the player is released.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        RelativeLayout bannerAdContainer = (RelativeLayout) findViewById(R.id.rl_addvertise);

        bannerAd = new BannerAdLoader(this, bannerAdContainer);
        bannerAd.loadBanner();

        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(this);
        appUpdateChecker.check();

        // interstitial
        interstitialAd = new InterstitialAd(this);
        // Loaded once per screen so onBackPressed can show it if ready; otherwise back just
        // finishes.
        interstitialAd.setAdUnitId(getResources().getString(R.string.intertitial_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad completes the back press that showed it.
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The next MainActivity's setupPlayer starts its own progress updates.
        handler.removeCallbacks(progressUpdater);
        shankhSound.release();
        // Only an idle player is released and reset to null. A playing one stays in the static
        // field, along with its notification and call listener, for the next MainActivity to pick
        // up.
        if (!mediaPlayer.isPlaying()) {
            // stop playing mp3 which playing in background
            mediaPlayer.release();
            mediaPlayer = null;
            try{
                notificationManager.cancel(9999);
            }catch (Exception ex){}
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Delegates the four menu actions to MenuActions; other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_moreapps:
                moreAppsHelper.showMoreApps();
                return true;
            case R.id.action_share:
                moreAppsHelper.shareApp();
                return true;
            case R.id.action_rate:
                moreAppsHelper.rateApp();
                return true;
            case R.id.action_feedback:
                moreAppsHelper.sendFeedback();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the user the track continues in the background; the catch covers a null player.
        try {
            if (mediaPlayer.isPlaying())
                showNotification(getString(R.string.app_name), "Playing...");
        } catch (Exception ex) {
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    /**
     * Removes the playing notification once the screen is back in front; before the first
     * notification the field is null, and the catch absorbs that.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            notificationManager.cancel(9999);
        }catch (Exception ex){}
    }

    /**
     * Stops the loop so it doesn't pull the thumb back while the user drags.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the dropped thumb position to milliseconds, seeks, then restarts the loop; e.g.
        // progress 50 on a 215,400 ms track seeks to 107,000 ms.
        handler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = timeFormatter.progressToPosition(seekBar.getProgress(), totalDuration);

        mediaPlayer.seekTo(currentPosition);
        startProgressUpdates();
    }

    /**
     * A bell tap creates a new MediaPlayer each time, so rings can overlap; each is released when
     * its ring ends. The shankh reuses one player. Each flower tap adds another FallingFlowersView
     * on top of earlier ones.
     */
    private class DecorationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView image = (ImageView) v;
            if (image.getId() == R.id.ivBell1 || image.getId() == R.id.ivBell2) {
                // A fresh animation instance is loaded on each tap and started on the tapped bell.
                bellSound = MediaPlayer.create(MainActivity.this, R.raw.bell);
                bellAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bellanimation);
                bellSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                bellSound.start();
                image.startAnimation(bellAnimation);
            } else if (image.getId() == R.id.ivShankh) {
                shankhSound.start();
                image.startAnimation(zoomOutAnimation);
            } else if (image.getId() == R.id.ivFlower) {
                // The new view gets its size when it is laid out in the container, which triggers
                // the flower setup in onSizeChanged.
                flowerView = new FallingFlowersView(MainActivity.this);
                flowerContainer.addView(flowerView);
            }
        }
    }
}
