/*
 * Runs a widget configuration screen that doubles as a live player preview: it reads the widget id
 * from the launching intent, hosts a settings fragment, and binds to the playback service to
 * mirror the current track, artwork, rating, repeat, shuffle and progress. Views are looked up in
 * onStart, and onResume binds the service and registers a receiver for player broadcasts.
 * onServiceConnected then calls refreshAll, which fills every view and starts a handler loop that
 * redraws progress each second while playback runs. Buttons forward commands to the service, and
 * colour and visibility choices are stored in preferences keyed by a subclass prefix plus the
 * widget id. Back, the save button and onPause all go through commitResult, which returns
 * RESULT_OK with the id and snapshots the player state for the widget.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.ColorPickerDialog;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.mypreference.ColorSelectorPreference;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import media.playback.MediaPlaybackService;
import app.playlist.members.SongRepository;

import java.io.File;

/**
 * Subclasses supply the widget type and the preference key prefix. Implementing ServiceConnection
 * lets bindToService report the binder straight back to this activity.
 */
public abstract class PlayerWidgetConfigActivity extends BaseAppCompatActivity implements ServiceConnection {
    //播放状态广播接收
    private BroadcastReceiver stateReceiver;
    /**
     * Handle returned by bindToService, kept so that onPause unbinds the same connection it
     * opened.
     */
    private MusicUtils.ServiceBinding serviceBinding;
    /**
     * AIDL proxy to the playback service. It is null until onServiceConnected and again after
     * onPause, so each method that talks to the service either checks it first or runs inside a
     * catch.
     */
    private MediaPlaybackService mediaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the result as cancelled up front, so the host discards the new widget if the
        // activity ends before commitResult sets RESULT_OK.
        setResult(RESULT_CANCELED);
        Intent intentBind = getIntent();
        Bundle extras = intentBind.getExtras();
        // Without extras, appWidgetId keeps its field default of 0.
        if (extras != null) {
            //小部件id
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // A back press stores the result and saved state before finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                commitResult();
                finish();
            }
        });
        // The fragment gets its type, id and prefix through fields before it is shown, so it can
        // build the same preference keys this activity reads.
        BaseWidgetSettingsFragment fr = new BaseWidgetSettingsFragment();
        fr.widgetType = getWidgetType();
        fr.appWidgetId = appWidgetId;
        fr.prefKeyPrefix = getPrefKeyPrefix();
        showFragment(fr);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // commitResult runs before mediaService is cleared because saveWidgetState reads from the
        // service. Removing all handler callbacks stops the progress loop, and the receiver is
        // unregistered to match its registration in onResume.
        try {
            //保存配置
            commitResult();
            MusicUtils.unbindFromService(serviceBinding);
            mediaService = null;
            uiHandler.removeCallbacksAndMessages(null);
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Binds again on every resume; the connection callback then refreshes all views.
            serviceBinding = MusicUtils.bindToService(this, this);
            //接收播放状态广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
            filter.addAction("com.evnelio.app.mp3cscp.player.metachanged");
            filter.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
            filter.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
            // On API 33 and later the receiver is registered with an explicit exported flag;
            // earlier versions use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stateReceiver, new IntentFilter(filter), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(stateReceiver, new IntentFilter(filter));
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        // Wraps the raw binder in the AIDL proxy, then fills all views now that the service can be
        // queried.
        mediaService = MediaPlaybackService.Stub.asInterface(arg1);
        //更新布局信息
        refreshAll();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

    }

    @Override
    protected void onStart() {
        // Views are bound here, before onResume binds the service, so refreshAll finds them when
        // the connection arrives.
        super.onStart();
        bindViews();
    }

    /**
     * Supplied by the subclass and handed to the settings fragment.
     */
    public abstract int getWidgetType();

    /**
     * Prefix for every preference key in this class. A key is prefix plus stem plus widget id: for
     * example, prefix "w_" and id 7 give "w_title_color_7".
     */
    public abstract String getPrefKeyPrefix();

    /**
     * Reads the same hide_repeat_ preference as refreshAll. INVISIBLE keeps the buttons' layout
     * space, so the rest of the preview does not shift.
     */
    public void updateRepeatVisibility() {
        //是否隐藏重复和随机选项
        if (PreferenceUtils.getBoolean(getApplicationContext(), getPrefKeyPrefix() + "hide_repeat_" + appWidgetId, false)) {
            repeatButton.setVisibility(View.INVISIBLE);
            shuffleButton.setVisibility(View.INVISIBLE);
        } else {
            repeatButton.setVisibility(View.VISIBLE);
            shuffleButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Stores the result and saves state before the default back handling runs.
        commitResult();
        super.onBackPressed();
    }

    public void showFragment(Fragment fr) {
        // Replaces whatever occupies R.id.content, using a fade transition.
        FragmentTransaction x = getSupportFragmentManager().beginTransaction();
        x.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        x.replace(R.id.content, fr);
        x.commit();
    }

    /**
     * Widget id from the launching intent. It ends every preference key and is returned in the
     * result.
     */
    private int appWidgetId;
    /**
     * Preview views, assigned by bindViews in onStart. Each one may be null when the subclass
     * layout lacks it.
     */
    private TextView titleView;
    private TextView artistView;
    private TextView albumView;
    private TextView trackNumView;
    private TextView positionView;
    private ProgressBar progressBar;
    private ImageButton nextButton, previousButton;
    private ImageButton playButton;
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageView artworkView;
    /**
     * Five star buttons. Clicking one stores a rating from 1 to 5, and updateRatingStars redraws
     * all of them.
     */
    private ImageButton rating1;
    private ImageButton rating2;
    private ImageButton rating3;
    private ImageButton rating4;
    private ImageButton rating5;


    /**
     * 圆角
     */
    private Bitmap roundCorners(Bitmap bitmap) {

        //圆角
        int cornerRadius = 40;
        //绘制后的图片
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws an opaque rounded rectangle on a transparent bitmap of the same size, then paints
        // the source with SRC_IN so only pixels inside the rectangle remain. The radius of 40 is
        // in bitmap pixels, so it looks relatively smaller on large artwork.
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the rounded rectangle
        // stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        // Only this colour's alpha matters: SRC_IN keeps source pixels wherever this shape left
        // the destination opaque.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 播放状态广播接收
     */
    {
        // Created in an instance initializer, so it exists from construction, before onResume
        // registers it. A metadata change redraws everything and a play-state change redraws only
        // the play icon. Any of the four registered actions restarts the progress loop at once.
        stateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (action.equals("com.evnelio.app.mp3cscp.player.metachanged")) {
                        refreshAll();
                    } else if (action.equals("com.evnelio.app.mp3cscp.player.playstatechanged")) {
                        //更新播放ui
                        updatePlayPauseIcon();
                    }
                    if (progressBar != null) {
                        Message msg = uiHandler.obtainMessage(MSG_REFRESH_PROGRESS);
                        // Removing the pending message first keeps a single refresh loop running.
                        uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
                        uiHandler.sendMessageDelayed(msg, 0);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        };
    }


    private void bindViews() {
        // Every view is optional, and listeners are attached only to views the layout actually
        // has.
        View saveView = findViewById(R.id.save);
        if (saveView != null) {
            saveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commitResult();
                    finish();
                }
            });
        }
        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);
        albumView = findViewById(R.id.album);
        trackNumView = findViewById(R.id.tracknum);
        positionView = findViewById(R.id.pos);
        progressBar = findViewById(R.id.progress);
        if (progressBar != null) {
            // Progress is shown in thousandths, matching the scale that updateProgress computes.
            progressBar.setMax(1000);
        }
        playButton = findViewById(R.id.play_all);
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        repeatButton = findViewById(R.id.repeat);
        shuffleButton = findViewById(R.id.shuffle);
        rating1 = findViewById(R.id.rating_btn_1);
        rating2 = findViewById(R.id.rating_btn_2);
        rating3 = findViewById(R.id.rating_btn_3);
        rating4 = findViewById(R.id.rating_btn_4);
        rating5 = findViewById(R.id.rating_btn_5);
        artworkView = findViewById(R.id.album_art);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayPause();
                }
            });
        }
        // 下一首
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clicks made before the service connects do nothing.
                        if (mediaService != null) {
                            mediaService.next();
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
        }
        // 上一首
        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (mediaService != null) {
                            mediaService.previous();
                        }

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
        }
        if (repeatButton != null) {
            repeatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cycleRepeat();
                }
            });
        }

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleShuffle();
                }
            });
        }
        if (rating1 != null) {
            rating1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(1f);
                }
            });
        }
        if (rating2 != null) {
            rating2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(2f);
                }
            });
        }
        if (rating3 != null) {
            rating3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(3f);
                }
            });
        }
        if (rating4 != null) {
            rating4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(4f);
                }
            });
        }
        if (rating5 != null) {
            rating5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(5f);
                }
            });
        }

    }

    /**
     * 播放
     */
    public void togglePlayPause() {
        try {

            // Toggles on the service's current state. A RemoteException is dropped without
            // logging, while other exceptions are logged.
            if (mediaService != null) {
                if (mediaService.isPlaying()) {
                    mediaService.pause();
                } else {
                    mediaService.play();
                }
            }
        } catch (RemoteException ex) {
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    /**
     * 随机
     */
    public void toggleShuffle() {

        // Turning shuffle on also moves repeat current to repeat all. Shuffle on and party
        // shuffle go back to off. Any other value changes nothing and
        // shows no toast. A RemoteException here is dropped without logging.
        try {
            // Reads the field once, so every call below uses the same proxy.
            MediaPlaybackService mediaService = this.mediaService;
            if (mediaService != null) {
                try {
                    int shuffleMode = mediaService.getShuffleMode();
                    if (shuffleMode == PlaybackService.SHUFFLE_OFF) {
                        mediaService.setShuffleMode(PlaybackService.SHUFFLE_ON);
                        if (mediaService.getRepeatMode() == PlaybackService.REPEAT_CURRENT) {
                            mediaService.setRepeatMode(PlaybackService.REPEAT_ALL);
                        }

                        Toast.makeText(this, getString(R.string.shuffle_on_notif), Toast.LENGTH_LONG).show();
                    } else if (shuffleMode == PlaybackService.SHUFFLE_ON
                            || shuffleMode == PlaybackService.SHUFFLE_PARTY) {
                        mediaService.setShuffleMode(PlaybackService.SHUFFLE_OFF);
                        Toast.makeText(this, getString(R.string.shuffle_off_notif), Toast.LENGTH_LONG).show();
                    }

                } catch (RemoteException ex) {
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 循环
     */
    public void cycleRepeat() {
        // Cycle on getRepeatMode: off becomes all, and all becomes current and also turns
        // shuffle off. Every other value becomes off.
        try {

            MediaPlaybackService mediaService = this.mediaService;
            if (mediaService != null) {
                int repeatMode = mediaService.getRepeatMode();
                if (repeatMode == PlaybackService.REPEAT_OFF) {
                    mediaService.setRepeatMode(PlaybackService.REPEAT_ALL);
                    Toast.makeText(this, getString(R.string.repeat_all_notif), Toast.LENGTH_LONG).show();
                } else if (repeatMode == PlaybackService.REPEAT_ALL) {
                    mediaService.setRepeatMode(PlaybackService.REPEAT_CURRENT);
                    if (mediaService.getShuffleMode() != PlaybackService.SHUFFLE_OFF) {
                        mediaService.setShuffleMode(PlaybackService.SHUFFLE_OFF);
                    }
                    Toast.makeText(this, getString(R.string.repeat_current_notif), Toast.LENGTH_LONG).show();
                } else {
                    mediaService.setRepeatMode(PlaybackService.REPEAT_OFF);
                    Toast.makeText(this, getString(R.string.repeat_off_notif), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * The only message type uiHandler handles.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;

    /**
     * Each refresh reschedules itself one second later. The loop continues only while
     * scheduleProgressUpdate finds isPlaying() true, and otherwise waits for the next broadcast
     * or refreshAll.
     */
    private final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Draws progress now and asks for the next tick one second later.
                case MSG_REFRESH_PROGRESS:
                    updateProgress();
                    scheduleProgressUpdate(1000);
                    break;
            }
        }
    };

    /**
     * Replaces any pending tick with one due after the given delay. When the service is paused or
     * unbound, no tick is queued, which ends the loop.
     */
    private void scheduleProgressUpdate(long delay) {
        try {
            if (mediaService != null && mediaService.isPlaying()) {
                Message msg = uiHandler.obtainMessage(MSG_REFRESH_PROGRESS);
                uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
                uiHandler.sendMessageDelayed(msg, delay);
            }
        } catch (RemoteException e) {
            DebugLog.logException(e);
        }
    }

    private void updateProgress() {
        if (mediaService == null) return;
        try {
            long position = mediaService.getPosition();
            long duration = mediaService.getDuration();
            // An unknown or zero duration shows a placeholder and an empty bar, and it also keeps
            // the division below from running with zero.
            if (position >= 0 && duration > 0) {
                positionView.setText(PlayerUtils.formatDuration(position));
                // Multiplies in long before dividing, then casts. For position 30000 and duration
                // 120000, 1000 × 30000 / 120000 = 250, a quarter of the bar's max of 1000.
                progressBar.setProgress((int) (1000 * position / duration));
            } else {
                positionView.setText("--:--");
                progressBar.setProgress(0);
            }
        } catch (RemoteException e) {
            DebugLog.logException(e);
        }
    }

    private void updatePlayPauseIcon() {
        // Returns quietly when either the service or the button is missing.
        if (mediaService == null || playButton == null) return;
        try {
            boolean isPlaying = mediaService.isPlaying();
            int resId = isPlaying ? R.drawable.ic_pause : R.drawable.ic_play;
            playButton.setImageResource(resId);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    /**
     * 更新重复模式图标
     */
    private void updateRepeatIcon() {
        // Any mode not matched below shows the off icon.
        if (mediaService == null) return;
        try {
            int mode = mediaService.getRepeatMode();
            int resId;
            switch (mode) {
                case PlaybackService.REPEAT_ALL:
                    resId = R.drawable.ic_repeat;
                    break;
                case PlaybackService.REPEAT_CURRENT:
                    resId = R.drawable.ic_repeat_once;
                    break;
                default:
                    resId = R.drawable.ic_repeat_off;
            }
            // refreshAll calls this only when repeatButton exists.
            repeatButton.setImageResource(resId);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void updateShuffleIcon() {
        if (mediaService == null) return;
        try {
            int shuffleMode = mediaService.getShuffleMode();
            // Any mode other than off shows the pressed shuffle icon.
            int resId = shuffleMode != PlaybackService.SHUFFLE_OFF
                    ? R.drawable.ic_shuffle_pressed
                    : R.drawable.ic_shuffle;
            // refreshAll calls this only when shuffleButton exists.
            shuffleButton.setImageResource(resId);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void updateTrackInfo() {
        if (mediaService == null) return;
        try {
            // Text colours come from per-widget preferences written by pickColor, falling back to
            // white when unset.
            int title_color = PreferenceUtils.getInt(this, getPrefKeyPrefix() + "title_color_" + appWidgetId, Color.WHITE);
            int artist_color = PreferenceUtils.getInt(this, getPrefKeyPrefix() + "artist_color_" + appWidgetId, Color.WHITE);
            int album_color = PreferenceUtils.getInt(this, getPrefKeyPrefix() + "album_color_" + appWidgetId, Color.WHITE);
            if (titleView != null) titleView.setTextColor(title_color);
            if (artistView != null) artistView.setTextColor(artist_color);
            if (albumView != null) albumView.setTextColor(album_color);

            String trackName = mediaService.getTrackName();
            String artistName = mediaService.getArtistName();
            String albumName = mediaService.getAlbumName();
            // A null track name is treated as an empty queue.
            String error = trackName == null ? getString(R.string.emptyplaylist) : null;

            if (error != null) {
                // Artist and album are hidden rather than blanked, and the other branch makes them
                // visible again.
                if (titleView != null) titleView.setText(error);
                if (artistView != null) artistView.setVisibility(View.GONE);
                if (albumView != null) albumView.setVisibility(View.GONE);
                if (trackNumView != null) trackNumView.setText(getString(R.string.default_queue_pos));
            } else {
                // 显示
                if (artistView != null) artistView.setVisibility(View.VISIBLE);
                if (albumView != null) albumView.setVisibility(View.VISIBLE);
                //显示信息
                if (titleView != null) titleView.setText(trackName);
                if (artistView != null) artistView.setText(artistName);
                if (albumView != null) albumView.setText(albumName);
                if (trackNumView != null) {
                    // Shows the one-based queue position over the queue length. For example,
                    // zero-based position 4 in a queue of 10 gives "5/10".
                    int totalTracks = mediaService.getQueuePosition() + 1;
                    int currentPos = mediaService.getQueueLength();
                    String trackNumStr = totalTracks + "/" + currentPos;
                    trackNumView.setText(trackNumStr);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Sets the first argument on rating1, the second on rating2, and so on through rating5.
     */
    private void setRatingIcons(int rated1, int rated2, int rated3, int rated4, int rated5) {
        rating1.setImageResource(rated1);
        rating2.setImageResource(rated2);
        rating3.setImageResource(rated3);
        rating4.setImageResource(rated4);
        rating5.setImageResource(rated5);
    }

    /**
     * 更新评分UI
     *
     * @param rating 评分
     */
    public void updateRatingStars(float rating) {
        // Starts with all stars empty. A rating that matches none of the half-step values from 0.5
        // to 5, including 0, leaves them empty.
        int r1 = R.drawable.vd_star_empty, r2 = R.drawable.vd_star_empty, r3 = R.drawable.vd_star_empty;
        int r4 = R.drawable.vd_star_empty, r5 = R.drawable.vd_star_empty;
        if (rating == 0.5f) {
            r5 = R.drawable.ic_star_half;
        } else if (rating == 1f) {
            r5 = R.drawable.vd_star;
        } else if (rating == 1.5f) {
            r1 = R.drawable.ic_star_half;
            r5 = R.drawable.vd_star;
        } else if (rating == 2f) {
            r5 = r1 = R.drawable.vd_star;
        } else if (rating == 2.5f) {
            r5 = r1 = R.drawable.vd_star;
            r2 = R.drawable.ic_star_half;
        } else if (rating == 3f) {
            r1 = r2 = r5 = R.drawable.vd_star;
        } else if (rating == 3.5f) {
            r1 = r2 = r5 = R.drawable.vd_star;
            r3 = R.drawable.ic_star_half;
        } else if (rating == 4f) {
            r5 = r1 = r2 = r3 = R.drawable.vd_star;
        } else if (rating == 4.5f) {
            r5 = r1 = r2 = r3 = R.drawable.vd_star;
            r4 = R.drawable.ic_star_half;
        } else if (rating == 5f) {
            r1 = r2 = r3 = r4 = r5 = R.drawable.vd_star;
        }
        // r5 is passed first, so it lands on rating1, r1 on rating2, and so on. For 2.5, r5 and r1
        // are full and r2 is half, which gives full, full, half, empty, empty.
        setRatingIcons(r5, r1, r2, r3, r4);
    }

    /**
     * 加载评分
     *
     * @param songId 音频id
     */
    public void loadRating(final long songId) {
        // Reads the stored rating on a worker thread, then posts the star update to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final float rating = SongRepository.getRating(PlayerWidgetConfigActivity.this, songId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRatingStars(rating);
                    }
                });
            }
        }).start();
    }

    /**
     * 设置评分
     */
    public void setRating(final float rating) {
        // Does nothing before the service connects, or when no track is current, which shows as a
        // negative audio id.
        if (mediaService == null) return;
        try {
            if (mediaService.getAudioId() < 0) return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The id is read again from MusicUtils on the worker thread. The rating is
                    // stored, the stars are redrawn on the UI thread, and a player update
                    // broadcast is sent.
                    long songId = MusicUtils.getCurrentAudioId();
                    SongRepository.setRating(PlayerWidgetConfigActivity.this, songId, rating);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRatingStars(rating);
                        }
                    });
                    sendBroadcast(new Intent("com.evnelio.app.mp3cscp.player.update")); //更新
                }
            }).start();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * type is the key stem, so the colour is stored as prefix plus type plus widget id, the same
     * key updateTrackInfo reads. The preview swatch and the matching text view change at once,
     * while other stems are only stored. Cancel changes nothing.
     */
    public void pickColor(final String type, final int defaultColor, final ColorSelectorPreference preview) {
        ColorPickerDialog dialog = new ColorPickerDialog(this, defaultColor, new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                PreferenceUtils.putInt(getApplicationContext(), getPrefKeyPrefix() + type + appWidgetId, color);
                preview.setPreviewColor(color);
                switch (type) {
                    case "title_color_":
                        titleView.setTextColor(color);
                        break;
                    case "artist_color_":
                        artistView.setTextColor(color);
                        break;
                    case "album_color_":
                        albumView.setTextColor(color);
                        break;
                }

            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Refreshes each optional view from the service in order: artwork, text, rating, icons,
     * visibility, play state and progress. All steps share one try, so an exception skips the
     * remaining steps.
     */
    private void refreshAll() {
        if (mediaService == null) return;
        try {
            if (nextButton != null) {
                nextButton.setImageResource(R.drawable.ic_next);
            }
            if (previousButton != null) {
                previousButton.setImageResource(R.drawable.ic_previous);
            }
            if (artworkView != null) {
                // Cached artwork is used only when the file exists and its path does not end with
                // the cache's temp suffix; otherwise the bundled cover is shown.
                final File file = AlbumArtCache.getAlbumFile(this, mediaService.getAlbumId());
                if (file.exists() && !file.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                    Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                    b = roundCorners(b);
                    artworkView.setImageBitmap(b);
                } else {
                    artworkView.setImageResource(R.drawable.ic_widget_cover);
                }
            }
            //更新信息
            updateTrackInfo();
            //更新评分
            if (rating1 != null) {
                // The rating loads asynchronously, so the stars may update after this method
                // returns.
                loadRating(mediaService.getAudioId());
            }
            //更新重复和随机icon
            if (repeatButton != null) {
                updateRepeatIcon();
            }
            if (shuffleButton != null) {
                updateShuffleIcon();
            }
            //是否显示
            if (PreferenceUtils.getBoolean(this, getPrefKeyPrefix() + "hide_repeat_" + appWidgetId, false)) {
                if (repeatButton != null) {
                    repeatButton.setVisibility(View.INVISIBLE);
                }
                if (shuffleButton != null) {
                    shuffleButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (repeatButton != null) {
                    repeatButton.setVisibility(View.VISIBLE);
                }
                if (shuffleButton != null) {
                    shuffleButton.setVisibility(View.VISIBLE);
                }
            }
            //更新播放ui
            updatePlayPauseIcon();
            //刷新进度
            if (progressBar != null) {
                // A delay of 0 starts the loop now, and scheduleProgressUpdate keeps it going only
                // while playback runs.
                Message msg = uiHandler.obtainMessage(MSG_REFRESH_PROGRESS);
                uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
                uiHandler.sendMessageDelayed(msg, 0);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Reached from back, the save button and onPause. Each call sets RESULT_OK with the id, so the
     * host keeps the widget, and then saves state again.
     */
    private void commitResult() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        saveWidgetState();
    }


    /**
     * Calls reset first, then collects a snapshot from the service on this thread, but only when
     * playback is paused. If the service is not bound, the isPlaying call throws after reset has
     * run, and the catch logs it.
     */
    private void saveWidgetState() {
        try {
            WidgetStateSaver.reset();

            if (!mediaService.isPlaying()) {

                final SongInfo info = new SongInfo();
                info.context = this;
                //专辑id
                info.albumId = mediaService.getAlbumId();
                //歌名
                info.title = mediaService.getTrackName();
                //歌手
                info.artist = mediaService.getArtistName();
                //专辑名称
                info.album = mediaService.getAlbumName();
                //队列位置和数量
                info.position = mediaService.getQueuePosition() + 1;
                // position above is stored one-based, and this field receives the queue length.
                info.playlistLengthMode = mediaService.getQueueLength();
                //id
                info.songId = mediaService.getAudioId();
                //重复
                info.repeatMode = mediaService.getRepeatMode();
                info.shuffleMode = mediaService.getShuffleMode();
                // Read again from the service; this branch is entered only after it reported not
                // playing.
                info.playing = mediaService.isPlaying();
                //总进度
                info.duration = mediaService.getDuration();
                //进度
                info.seekPosition = mediaService.getPosition();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // info is fully built on the UI thread before the worker starts. The
                        // worker fills in only the two fields that need repository lookups, then
                        // hands the object to WidgetStateSaver.save.
                        info.inFavorites = SongRepository.containsSong(info.context, 2L, info.songId, "FAVORITE");
                        info.rating = SongRepository.getRating(info.context, info.songId);
                        WidgetStateSaver.save(info);
                    }
                }).start();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
