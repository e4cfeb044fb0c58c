/*
 * Shows the playing track from a bound playback service over the keyguard, with playback buttons,
 * a clock, an unlock control, and a control that toggles either the ringer mode or the music
 * stream mute. onCreate sets the first window flags, reads theme colors, wires views in initViews,
 * registers a receiver for player broadcasts and binds the service. onServiceConnected then either
 * adds the remaining window flags and fills the UI, or closes the screen. After that, broadcasts
 * drive updateTrackInfo and updatePlayButton, while two handlers run a clock loop and a progress
 * loop. Key events pass through dispatchKeyEvent into onVolumeKeyDown and handleKeyUp, which share
 * timing fields to tell short presses from held ones.
 */
package com.evnelio.app.mp3cscp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;

import app.playlist.members.SongRepository;
import media.playback.MediaPlaybackService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.Calendar;

/**
 * Lock-screen activity with track info, playback controls, a clock, a left unlock handle and a
 * right sound handle. It stays open only while the bound service reports isPlaying() true. It
 * closes on the lockscreen.close broadcast or a null data path.
 */
public class LockScreen extends BaseAppCompatActivity implements ServiceConnection {
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected, so it is null before binding
     * completes and after the service drops. Most methods copy it to a local and return early on
     * null. The two favorite threads read it directly inside a catch-all.
     */
    public static MediaPlaybackService playerService;
    /**
     * Static handler behind the clock loop: message code 1 redraws the clock through updateClock
     * and queues the next tick, using the number updateClock returns as the delay. onResume and
     * refreshUi start the loop; onPause and onDestroy remove pending ticks.
     */
    private static final Handler clockHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                case 1:
                    // At 10:15:42, updateClock returns 18, and that value goes to
                    // scheduleClockUpdate as the delay.
                    long millis = updateClock();
                    scheduleClockUpdate(millis);
                    break;
            }
        }
    };
    /**
     * Static so the static updateClock can reach them; initViews assigns them again for each new
     * instance.
     */
    private static TextView timeView;
    private static TextView ampmView;
    private static TextView dateView;
    private static TextView soundToggleView;
    /**
     * Used to fetch the audio and vibrator services in initViews and passed to showToast.
     */
    Context context = this;
    /**
     * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy.
     */
    private MusicUtils.ServiceBinding serviceToken;
    private ImageButton favoriteButton;
    private ImageButton playButton;
    private ImageButton repeatButton;
    private ImageView shuffleButton;
    /**
     * Tint for the repeat and shuffle buttons while they are off; accentColor tints them while on.
     * Both come from the theme in onCreate.
     */
    private int primaryColor;
    private int accentColor;
    private ImageView albumArtView;
    private SlidingTab slidingTab;
    private AudioManager audioManager;
    /**
     * True while the system ringer mode is vibrate or silent. It is set from isRingerOn in
     * initViews and when the right handle is grabbed, and flipped by toggleRingerMode.
     * updateSoundToggle reads it for the right handle's icons and hint in both slider modes.
     */
    private boolean ringerNotNormal;
    /**
     * Music level to restore when unmuting; 0 means nothing is saved, so toggleMute falls back to
     * half the maximum. volumeUp and volumeDown also overwrite it with the level they set.
     */
    private int savedVolume = 0;
    /**
     * Music stream maximum, read once in initViews; it is the upper cap for volumeUp and the base
     * of the unmute fallback.
     */
    private int maxVolume = 0;
    /**
     * True whenever the vibrator service lookup returned an object; toggleRingerMode then picks
     * vibrate instead of silent.
     */
    private boolean hasVibrator;
    TextView titleView;
    TextView trackNumView;
    TextView artistView;
    TextView albumView;
    private ProgressBar progressBar;
    private TextView positionView;
    private TextView durationView;
    /**
     * Created on first use and reused, so each new message replaces the one on screen instead of
     * queueing another toast.
     */
    private Toast toast;
    /**
     * keyDownTime marks the first down event of a volume-key press, and keyHoldDuration is
     * computed from it on key up. pressStartTime marks the last volume step during a hold, and
     * pressDuration is the time since then.
     */
    long keyDownTime = 0;
    long keyHoldDuration = 0;
    long pressStartTime = 0;
    long pressDuration = 0;
    /**
     * Both are read from preferences in onResume and default to false, which leaves the volume
     * keys to the system.
     */
    private boolean volumeKeysEnabled = false;
    private boolean reverseVolumeKeys = false;
    /**
     * Handle 1 closes the screen. Handle 2 is the right handle, whose trigger action and hint
     * depend on the right-slider preference.
     */
    private SlidingTab.OnTriggerListener slidingTabListener =
            new SlidingTab.OnTriggerListener () {

                @Override public void onTrigger (View v, int whichHandle) {
                    if (whichHandle == 1) {
                        finish();
                    } else if (whichHandle == 2) {
                        // A setting equal to the ringtone string, which is also the default,
                        // toggles the ringer mode; any other value mutes or unmutes the music
                        // stream. The sound toggle click listener in initViews and
                        // updateSoundToggle make the same test.
                        if (PreferenceUtils.getString(getApplicationContext(),
                                getString(R.string.lock_right_slider_key), getString(R.string.ringtone)).equals(
                                getString(R.string.ringtone))) {
                            toggleRingerMode();
                        } else {
                            toggleMute();
                        }

                        // Redraws the right handle and the sound label so they show the new state.
                        updateSoundToggle();
                    }
                }

                @Override public void onGrabbedStateChange (View v, int grabbedState) {
                    // The ringer mode is read again on grab, so a change made outside this screen
                    // since the last read is picked up before the hint is chosen.
                    if (grabbedState == 2) {
                        ringerNotNormal = isRingerOn();

                        int hint;
                        if (PreferenceUtils.getString(getApplicationContext(),
                                getString(R.string.lock_right_slider_key), getString(R.string.ringtone)).equals(
                                getString(R.string.ringtone))) {
                            hint = ringerNotNormal ? R.string.vibrate_off : R.string.vibrate_on;
                        } else {
                            // Follows toggleMute: at volume 0 the hint offers sound on, otherwise
                            // sound off.
                            hint = (0 == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                                    ? R.string.lockscreen_sound_on_label : R.string.lockscreen_sound_off_label;
                        }

                        slidingTab.setRightHintText(hint);
                    }

                    if (grabbedState == 1) {
                        slidingTab.setLeftHintText(R.string.unlock);
                    }
                }
            };
    /**
     * Registered in onCreate and unregistered in onDestroy; without a handler argument it runs on
     * the main thread, so it may touch views directly.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver () {
        @Override public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();

            // A new or finished track needs both track info and the play icon; a play-state change
            // needs only the icon; the close action ends the screen. Other actions are ignored.
            if (action.equals("com.evnelio.app.mp3cscp.player.metachanged") ||
                    action.equals("com.evnelio.app.mp3cscp.player.playbackcomplete")) {
                updateTrackInfo();
                updatePlayButton();
            } else if (action.equals("com.evnelio.app.mp3cscp.player.playstatechanged")) {
                updatePlayButton();
            } else if (action.equals("com.evnelio.app.mp3cscp.player.lockscreen.close")) {
                finish();
            }
        }
    };
    private View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            toggleShuffle();
        }
    };
    private View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            cycleRepeat();
        }
    };
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            togglePlayPause();
        }
    };
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            onPreviousClick();
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            // Reads the shared field once, so the null check and the call use the same reference
            // even if the service disconnects in between.
            MediaPlaybackService service = playerService;
            if (service == null) {
                return;
            }

            try {
                service.next();
            } catch (RemoteException e) {
                DebugLog.logException(e);
            }
        }
    };
    /**
     * Progress loop: message code 1 redraws the bar and times through updateProgress, then queues
     * the next tick with the delay it returns. scheduleProgressUpdate ends the loop once playback
     * stops.
     */
    private Handler progressHandler = new Handler() {
        @Override public void handleMessage (Message msg) {
            switch (msg.what) {
                case 1:
                    long next = updateProgress();
                    scheduleProgressUpdate(next);
                    break;
            }
        }
    };

    /**
     * Receives every key-down event from dispatchKeyEvent, not only volume keys. Keys other than
     * volume up and down, and all keys while the volume-key setting is off, get default handling.
     * Enabled volume keys are always consumed, so the system does not change the volume for them.
     */
    private boolean onVolumeKeyDown (KeyEvent event, int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return super.dispatchKeyEvent(event);
        }

        if (!volumeKeysEnabled) {
            return super.dispatchKeyEvent(event);
        }

        // Auto-repeat downs have a repeat count above 0 and keep the start time, so
        // keyHoldDuration on key up spans the whole hold.
        if (event.getRepeatCount() == 0) {
            keyDownTime = System.currentTimeMillis();
            pressStartTime = keyDownTime;
        }

        pressDuration = System.currentTimeMillis() - pressStartTime;

        // in reverse mode a long press skips tracks
        if (reverseVolumeKeys && event.isLongPress()) {
            // isLongPress is true on the repeat event the system flags once the press passes the
            // long-press timeout. Volume up goes to next and volume down to previous, and the
            // event is consumed either way.
            try {
                MediaPlaybackService service = playerService;
                if (service != null) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        service.next();
                    } else {
                        service.previous();
                    }
                }
            } catch (RemoteException e) {
                DebugLog.logException(e);
            }

            return true;
        }

        // repeat the volume step while the key is held
        if (pressDuration > 390 && !reverseVolumeKeys) {
            // Restarting the timer spaces the steps: a hold of about 1200 ms gives steps near 390,
            // 780 and 1170 ms, one level each.
            pressStartTime = System.currentTimeMillis();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeUp();
            } else {
                volumeDown();
            }
        }

        //ignore single short presses
        return true;
    }

    /**
     * Receives every key-up event; dispatchKeyEvent has already set keyHoldDuration. Back is
     * consumed, so it cannot leave the lock screen.
     */
    private boolean handleKeyUp (KeyEvent event, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    if (!volumeKeysEnabled) {
                        // With the setting off, the system handles the key, so the right handle
                        // and label are redrawn to follow any change to the music volume.
                        updateSoundToggle();
                        return super.dispatchKeyEvent(event);
                    }
                    // A 200 ms tap counts as short: in normal mode it skips to the next track, and
                    // in reverse mode it raises the volume one step. Holds of 390 ms or more are
                    // consumed with no action here, leaving them to the down handler's repeat
                    // steps or long-press skips.
                    if (keyHoldDuration < 390) { //short press
                        if (reverseVolumeKeys) {
                            volumeUp();
                        } else {
                            MediaPlaybackService service = playerService;
                            if (service != null) {
                                service.next();
                            }
                        }
                    } else {
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (!volumeKeysEnabled) {
                        updateSoundToggle();
                        return super.dispatchKeyEvent(event);
                    }
                    // Mirrors the volume-up branch, with previous() in place of next().
                    if (keyHoldDuration < 390) { //short press
                        if (reverseVolumeKeys) {
                            volumeDown();
                        } else {
                            MediaPlaybackService service = playerService;
                            if (service != null) {
                                service.previous();
                            }
                        }
                    } else {
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                case KeyEvent.KEYCODE_M:
                    // Mute keys and the letter M share toggleMute with the right handle.
                    toggleMute();
                    return true;
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_NUMPAD_8:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Plus, keypad 8 and D-pad up step the volume on key up even when the
                    // volume-key setting is off.
                    volumeUp();
                    return true;
                case KeyEvent.KEYCODE_MINUS:
                case KeyEvent.KEYCODE_NUMPAD_2:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    volumeDown();
                    return true;
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_NUMPAD_5: {
                    MediaPlaybackService service = playerService;
                    if (service != null) {
                        // isPlaying() decides pause versus resume here. The same test picks the
                        // pause or play icon in updatePlayButton.
                        if (service.isPlaying()) {
                            playerService.pause();
                        } else {
                            playerService.play();
                        }

                        updatePlayButton();
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    MediaPlaybackService service = playerService;
                    // Resumes only while isPlaying() is false; otherwise the key is consumed
                    // with no effect.
                    if (service != null && !service.isPlaying()) {
                        playerService.play();
                        updatePlayButton();
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    MediaPlaybackService service = playerService;
                    // Pauses only while isPlaying() is true; otherwise the key is consumed with
                    // no effect.
                    if (service != null && service.isPlaying()) {
                        playerService.pause();
                        updatePlayButton();
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_N:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_NUMPAD_6:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    MediaPlaybackService service = playerService;
                    if (service != null) {
                        service.next();
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_P:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_NUMPAD_4:
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    MediaPlaybackService service = playerService;
                    if (service != null) {
                        service.previous();
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    MediaPlaybackService service = playerService;
                    if (service != null) {
                        // Rewind jumps to the start of the track and leaves the play state as it
                        // was.
                        service.seek(0);
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_R:
                    cycleRepeat();
                    return true;
                case KeyEvent.KEYCODE_S:
                    toggleShuffle();
                    return true;
                default:
                    break;
            }
        } catch (RemoteException e) {
            DebugLog.logException(e);
        }

        // Keys without a case, and any key whose service call threw, get default handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same rule as SwipeListener.onSwipeLeft. At position 1500 ms it calls previous(); at 45000 ms
     * it seeks to 0 and plays, restarting the track.
     */
    private void onPreviousClick () {
        // Go to the previous song if less than two seconds in,
        // otherwise restart the current one
        MediaPlaybackService service = playerService;
        if (service == null) {
            return;
        }

        try {
            if (service.getPosition() < 2000) {
                playerService.previous();
            } else {
                playerService.seek(0);
                playerService.play();
            }
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Used to keep the progress bar and time code up to date
     */
    private void scheduleProgressUpdate (long delay) {
        // With no service, the method returns without queuing or removing ticks.
        try {
            MediaPlaybackService service = playerService;
            if (service == null) {
                return;
            }
            // The loop keeps going only while isPlaying() is true. Otherwise pending ticks are
            // removed, and the loop stays stopped until togglePlayPause or refreshUi starts it
            // again.
            if (playerService.isPlaying()) {
                Message msg = progressHandler.obtainMessage(1);
                progressHandler.sendMessageDelayed(msg, delay);
            } else {
                progressHandler.removeMessages(1);
            }
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Used to update the time/date label
     */
    private static void scheduleClockUpdate (long delay) {
        // The message is obtained before removeMessages, so only older queued ticks are dropped.
        // Afterwards exactly one tick is pending, whether the call came from onResume, refreshUi
        // or the handler itself.
        Message msg = clockHandler.obtainMessage(1);
        clockHandler.removeMessages(1);
        clockHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Used to keep the progress bar and time code up to date
     */
    private long updateProgress () {
        // Returns the delay for the next tick: 950 ms normally and also when there is no service,
        // 500 ms after a remote failure.
        try {
            MediaPlaybackService service = playerService;
            if (service == null) {
                return 950;
            }

            long pos = service.getPosition();
            long dur = service.getDuration();
            if (pos >= 0 && dur > 0) {
                if (playerService.isPlaying()) {
                    // The bar's maximum is 1000, so progress is per-mille of the track: 90000 ms
                    // into a 240000 ms track gives 1000 * 90000 / 240000 = 375. pos is a long, so
                    // the product is computed in long arithmetic. Negative positions or durations
                    // of 0 or less leave the views unchanged.
                    progressBar.setProgress((int) (1000 * pos / dur));
                    positionView.setText(PlayerUtils.formatDuration(pos));
                    durationView.setText(PlayerUtils.formatDuration(dur));
                }
            }

            return 950;
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }

        return 500;
    }

    /**
     * With no service, the play icon is shown.
     */
    private void updatePlayButton () {
        try {
            MediaPlaybackService service = playerService;
            if (service != null && service.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
            } else {
                playButton.setImageResource(R.drawable.ic_play);
            }
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    private void updateRepeatButton () {
        MediaPlaybackService service = playerService;
        if (service == null) {
            return;
        }
        try {
            // Any mode not matched below shows repeat-off. The tint is primary only for
            // REPEAT_OFF.
            int mode = service.getRepeatMode();
            switch (mode) {
                case PlaybackService.REPEAT_ALL:
                    repeatButton.setImageResource(R.drawable.vd_repeat);
                    break;
                case PlaybackService.REPEAT_CURRENT:
                    repeatButton.setImageResource(R.drawable.vd_repeat_once);
                    break;
                default:
                    repeatButton.setImageResource(R.drawable.vd_repeat_off);
                    break;
            }

            if (playerService.getRepeatMode() == PlaybackService.REPEAT_OFF) {
                repeatButton.setColorFilter(primaryColor);
            } else {
                repeatButton.setColorFilter(accentColor);
            }
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    private void updateShuffleButton () {
        MediaPlaybackService service = playerService;
        if (service == null) {
            return;
        }

        try {
            // Any mode other than off shows the pressed icon with the accent tint; off shows the
            // plain icon with primary.
            if (service.getShuffleMode() != PlaybackService.SHUFFLE_OFF) {
                shuffleButton.setImageResource(R.drawable.vd_shuffle_pressed);
            } else {
                shuffleButton.setImageResource(R.drawable.vd_shuffle);
            }

            if (playerService.getShuffleMode() == PlaybackService.SHUFFLE_OFF) {
                shuffleButton.setColorFilter(primaryColor);
            } else {
                shuffleButton.setColorFilter(accentColor);
            }
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * The toast is first made with LENGTH_LONG, but setDuration applies the requested length on
     * every call, including the first.
     */
    private void showToast (Context context, String message, int length) {
        if (toast == null) {
            toast = Toast.makeText(LockScreen.this, message, Toast.LENGTH_LONG);
        }

        toast.setText(message);
        toast.setDuration(length);
        toast.show();
    }

    /**
     * Flips the cached flag rather than reading the system mode. From normal (flag false), the
     * flag turns true and the mode goes to vibrate when a vibrator service exists, otherwise to
     * silent. The next call restores normal.
     */
    private void toggleRingerMode () {
        ringerNotNormal = !ringerNotNormal;
        if (ringerNotNormal) {
            audioManager.setRingerMode(hasVibrator ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    private void toggleShuffle () {
        MediaPlaybackService service = playerService;
        if (service == null) {
            return;
        }

        try {
            // Off turns shuffle on, and on or party turn it off. Any other value
            // changes nothing, but the button is still refreshed.
            int shuffle = service.getShuffleMode();
            if (shuffle == PlaybackService.SHUFFLE_OFF) {
                playerService.setShuffleMode(PlaybackService.SHUFFLE_ON);

                // shuffling and repeating the current track exclude each other
                if (playerService.getRepeatMode() == PlaybackService.REPEAT_CURRENT) {
                    playerService.setRepeatMode(PlaybackService.REPEAT_ALL);
                    updateRepeatButton();
                }

                showToast(context, getString(R.string.shuffle_on_notif), Toast.LENGTH_SHORT);
            } else if (shuffle == PlaybackService.SHUFFLE_ON || shuffle == PlaybackService.SHUFFLE_PARTY) {
                playerService.setShuffleMode(PlaybackService.SHUFFLE_OFF);
                showToast(context, getString(R.string.shuffle_off_notif), Toast.LENGTH_SHORT);
            }

            updateShuffleButton();
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * At volume 0 it restores savedVolume, or half the maximum when nothing is saved: with a
     * maximum of 15 that is 15 / 2 = 7 by integer division. Otherwise it saves the current level
     * and sets 0. FLAG_SHOW_UI shows the system volume panel in both cases.
     */
    private void toggleMute () {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (savedVolume == 0) ? maxVolume / 2 : savedVolume,
                    AudioManager.FLAG_SHOW_UI);
        } else {
            savedVolume = volume;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                    AudioManager.FLAG_SHOW_UI);
        }

        updateSoundToggle();
    }

    /**
     * Draws a 12-hour clock. Calendar.HOUR gives 0 for both midnight and noon, shown as 12, and
     * minutes are padded to two digits, so 12:05 in the afternoon shows 12:05 and PM. The date
     * reads like Mon 3 Jun. The return value is the seconds left in the current minute, from 1 to
     * 60.
     */
    private static long updateClock () {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR);
        String timeStr = minute <= 9 ? "0" + minute : "" + minute;
        String hourStr = hour == 0 ? "12" : "" + hour;
        timeView.setText(hourStr + ":" + timeStr);
        String ampm = c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        ampmView.setText(ampm);
        String dateStr = dayAbbrev(c.get(Calendar.DAY_OF_WEEK)) + " " +
                c.get(Calendar.DAY_OF_MONTH) + " " +
                monthAbbrev(c.get(Calendar.MONTH));
        dateView.setText(dateStr);
        return 60 - c.get(Calendar.SECOND);
    }

    /**
     * Runs the repository call off the main thread and sets the icon from the boolean it returns.
     * Any failure, including having no bound service, is logged and leaves the icon as it was.
     */
    private void toggleFavorite () {
        new Thread(new Runnable() {
            @Override public void run () {
                try {
                    boolean added = SongRepository.toggleFavorite(
                            LockScreen.this, playerService.getAudioId(), true);

                    // views may only be touched on the UI thread
                    runOnUiThread(() -> favoriteButton.setImageResource(
                            added ? R.drawable.vd_favorites : R.drawable.vd_favorite_border));
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }).start();
    }

    /**
     * Called once the service reports playing. The clock tick is queued after 1 ms and the first
     * progress tick after 950 ms; scheduleProgressUpdate queues it only while playback continues.
     */
    private void refreshUi () {
        updatePlayButton();
        updateShuffleButton();
        updateRepeatButton();
        updateTrackInfo();
        scheduleClockUpdate(1);
        scheduleProgressUpdate(950);
    }

    /**
     * Chooses the right handle's icon, hint, target and bar images, and the sound label. In ringer
     * mode: ringer not normal plus system vibrate shows the vibrate icon, ringer not normal
     * otherwise shows sound off, and normal shows sound on. The target and bar images follow
     * ringerNotNormal in both modes.
     */
    private void updateSoundToggle () {
        boolean isVibrateOn =
                ringerNotNormal && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

        boolean rightSlider =
                PreferenceUtils.getString(getApplicationContext(), getString(R.string.lock_right_slider_key),
                        getString(R.string.ringtone)).equals(getString(R.string.ringtone));

        int labelResId;

        int barrResId;
        if (rightSlider) {
            barrResId = ringerNotNormal
                    ? (isVibrateOn
                    ? R.drawable.ic_lockscreen_vibrate_on
                    : R.drawable.ic_lockscreen_sound_off)
                    : R.drawable.ic_lockscreen_sound_on;

            labelResId =
                    ringerNotNormal ? R.string.vibrate_off : R.string.vibrate_on;
        } else {
            // In music mode only the music stream level counts: at 0 the icon shows sound off and
            // the label offers sound on.
            boolean soundOff = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;

            barrResId = soundOff
                    ? R.drawable.ic_lockscreen_sound_off
                    : R.drawable.ic_lockscreen_sound_on;

            labelResId =
                    soundOff ? R.string.lockscreen_sound_on_label : R.string.lockscreen_sound_off_label;
        }

        boolean horizontal = slidingTab.isHorizontal();

        // leftback and leftfront hold the on images, and rightback and rightfront hold the off
        // images; isHorizontal picks the plain or land variant of each.
        int leftback = horizontal
                ? R.drawable.drw_lock_rightslider_back_on
                : R.drawable.drw_lock_rightslider_back_on_land;

        int leftfront = horizontal
                ? R.drawable.drw_lock_rightslider_front_on
                : R.drawable.drw_lock_rightslider_front_on_land;

        int rightback = horizontal
                ? R.drawable.drw_lock_rightslider_back_off
                : R.drawable.drw_lock_rightslider_back_off_land;

        int rightfront = horizontal
                ? R.drawable.drw_lock_rightslider_front_off
                : R.drawable.drw_lock_rightslider_front_off_land;


        slidingTab.setRightHintText(labelResId);

        // Ringer not normal gives the gray target with the off images; normal gives the yellow
        // target with the on images.
        slidingTab.setRightTabResources(barrResId,
                ringerNotNormal
                        ? R.drawable.ic_lockscreen_target_gray
                        : R.drawable.ic_lockscreen_target_yellow,
                ringerNotNormal ? rightback : leftback,
                ringerNotNormal ? rightfront : leftfront);

        soundToggleView.setText(labelResId);
        slidingTab.setLeftHintText(R.string.unlock);
    }

    /**
     * Called from onResume, the receiver and refreshUi. When onResume runs before the service
     * connects, the service is null and this returns without closing the screen.
     */
    private void updateTrackInfo () {
        MediaPlaybackService service = playerService;
        if (service == null) {
            return;
        }

        String currentPath = null;
        try {
            // When getDataPath throws, finish is requested but currentPath keeps the empty string.
            // The null check below then does not return, and the views are still filled.
            currentPath = "";
            currentPath = service.getDataPath();
        } catch (Exception e) {
            DebugLog.logException(e);

            finish();
        }

        try {
            if (currentPath == null) {
                // nothing is loaded in the service yet
                finish();
                return;
            }

            ((View) artistView.getParent()).setVisibility(View.VISIBLE);
            ((View) albumView.getParent()).setVisibility(View.VISIBLE);

            String artist = playerService.getArtistName();
            // The media store marks missing tags with its unknown string; that string is replaced
            // with the app's own string resource.
            if (MediaStore.UNKNOWN_STRING.equals(artist)) {
                artist = getString(R.string.unknown_artist_name);
            }


            artistView.setText(artist);

            String album = playerService.getAlbumName();
            long albumId = playerService.getAlbumId();

            if (MediaStore.UNKNOWN_STRING.equals(album)) {
                album = getString(R.string.unknown_album_name);
                // An unknown album also drops the id, so the art lookup below receives -1 instead
                // of the service's value.
                albumId = -1;
            }

            albumView.setText(album);
            titleView.setText(playerService.getTrackName());

            String trackNum = "";
            int len = playerService.getQueuePosition();
            int pos = playerService.getQueueLength();
            // getQueuePosition is the 0-based queue index and getQueueLength the queue size: index
            // 3 of 12 shows 4/12.
            trackNum += String.valueOf(len + 1) + "/" + String.valueOf(pos);
            trackNumView.setText(trackNum);

            File albumArt = AlbumArtCache.getAlbumFile(this, albumId);

            // Art is loaded only when the cached file exists and its path does not end with the
            // temporary suffix; otherwise the placeholder is set directly.
            if (albumArt.exists() && !albumArt.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                // The key combines the file name and modification time, so an art file rewritten
                // at the same path gets a new key and is decoded again instead of served from
                // Glide's cache.
                ObjectKey signature = new ObjectKey("browser_" + albumArt.getName() + "." +
                        albumArt.lastModified());

                // Center-crop fills the view, then the corners are rounded with a 25 px radius. A
                // failed load shows the unknown-album image, and a successful one cross-fades in.
                Glide.with(LockScreen.this)
                        .load(albumArt)
                        .signature(signature)
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .error(R.drawable.ic_unknown_album)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(albumArtView);
            } else {
                albumArtView.setImageResource(R.drawable.ic_unknown_album);
            }

            // Favorite state belongs to the track, so it is checked again for each new one.
            updateFavoriteIcon();
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        event.startTracking();

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (action) {
            case KeyEvent.ACTION_DOWN:
                return onVolumeKeyDown(event, keyCode);
            case KeyEvent.ACTION_UP:
                // keyDownTime changes only on the first down of a volume key while volume keys are
                // enabled, so for other keys this difference may span earlier presses. Only the
                // volume-key branches read it.
                keyHoldDuration = System.currentTimeMillis() - keyDownTime;
                return handleKeyUp(event, keyCode);
        }

        // Other actions, such as multiple-key events, get default handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Steps the music stream down one level, with 0 as the floor: from 1 it sets 0, and from 0 it
     * stays 0. savedVolume ends up holding the new level, which a later unmute restores.
     */
    private void volumeDown () {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (savedVolume > 0) {
            savedVolume--;
        }

        if (savedVolume < 0) {
            savedVolume = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                savedVolume, AudioManager.FLAG_SHOW_UI);

        updateSoundToggle();
    }

    /**
     * Steps up one level, capped at maxVolume: with a maximum of 15, 14 becomes 15 and 15 stays
     * 15.
     */
    private void volumeUp () {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (savedVolume < maxVolume) {
            savedVolume++;
        }

        if (savedVolume >= maxVolume) {
            savedVolume = maxVolume;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                savedVolume, AudioManager.FLAG_SHOW_UI);

        updateSoundToggle();
    }

    private static String monthAbbrev (int month) {
        // Calendar.MONTH runs from JANUARY to DECEMBER; any other value gives an empty string.
        switch (month) {
            case Calendar.JANUARY:
                return "Jan";

            case Calendar.FEBRUARY:
                return "Feb";

            case Calendar.MARCH:
                return "Mar";

            case Calendar.APRIL:
                return "Apr";

            case Calendar.MAY:
                return "May";

            case Calendar.JUNE:
                return "Jun";

            case Calendar.JULY:
                return "Jul";

            case Calendar.AUGUST:
                return "Aug";

            case Calendar.SEPTEMBER:
                return "Sep";

            case Calendar.OCTOBER:
                return "Oct";

            case Calendar.NOVEMBER:
                return "Nov";

            case Calendar.DECEMBER:
                return "Dec";
        }

        return "";
    }

    /**
     * Maps Calendar.SUNDAY through SATURDAY to three-letter names; any other value gives an empty
     * string.
     */
    private static String dayAbbrev (int day) {
        switch (day) {
            case Calendar.SUNDAY:
                return "Sun";

            case Calendar.MONDAY:
                return "Mon";

            case Calendar.TUESDAY:
                return "Tue";

            case Calendar.WEDNESDAY:
                return "Wed";

            case Calendar.THURSDAY:
                return "Thu";

            case Calendar.FRIDAY:
                return "Fri";

            case Calendar.SATURDAY:
                return "Sat";
        }

        return "";
    }

    /**
     * Checks off the main thread whether the current audio id is contained, passing the fixed
     * arguments 2L and "FAVORITE". It then sets the filled or outlined icon on the main thread.
     * Failures are logged and leave the icon unchanged.
     */
    private void updateFavoriteIcon () {
        new Thread(new Runnable() {
            @Override public void run () {
                try {
                    boolean added = SongRepository.containsSong(
                            LockScreen.this, 2L, playerService.getAudioId(),
                            "FAVORITE");

                    // views may only be touched on the UI thread
                    runOnUiThread(() -> favoriteButton.setImageResource(
                            added ? R.drawable.vd_favorites : R.drawable.vd_favorite_border));
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }).start();
    }

    private void cycleRepeat () {
        MediaPlaybackService service = playerService;
        if (service == null) {
            return;
        }

        try {
            int mode = service.getRepeatMode();
            // Cycles the value read by getRepeatMode through off, all, current and back to off,
            // each with its toast; any other value becomes off.
            if (mode == PlaybackService.REPEAT_OFF) {
                playerService.setRepeatMode(PlaybackService.REPEAT_ALL);
                showToast(context, getString(R.string.repeat_all_notif), Toast.LENGTH_SHORT);
            } else if (mode == PlaybackService.REPEAT_ALL) {
                playerService.setRepeatMode(PlaybackService.REPEAT_CURRENT);
                // repeating the current track turns shuffling off
                if (playerService.getShuffleMode() != PlaybackService.SHUFFLE_OFF) {
                    playerService.setShuffleMode(PlaybackService.SHUFFLE_OFF);
                    updateShuffleButton();
                }

                showToast(context, getString(R.string.repeat_current_notif), Toast.LENGTH_SHORT);
            } else {
                playerService.setRepeatMode(PlaybackService.REPEAT_OFF);
                showToast(context, getString(R.string.repeat_off_notif), Toast.LENGTH_SHORT);
            }

            // Refreshes the icon and tint whichever branch ran.
            updateRepeatButton();
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Pausing does not stop the progress loop here; its next tick sees isPlaying() false and
     * removes pending ticks.
     */
    private void togglePlayPause () {
        try {
            MediaPlaybackService service = playerService;
            if (service != null) {
                if (service.isPlaying()) {
                    playerService.pause();
                } else {
                    playerService.play();
                    // The progress loop stops while isPlaying() is false, so it is restarted on
                    // resume.
                    scheduleProgressUpdate(950);
                }
            }
        } catch (RemoteException e) {
            DebugLog.logException(e);
        }
    }

    private void initViews () {
        // audioManager must be set before isRingerOn and updateSoundToggle, which are both called
        // further down.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);
        albumView = findViewById(R.id.album);
        trackNumView = findViewById(R.id.tracknum);
        positionView = findViewById(R.id.pos);
        durationView = findViewById(R.id.duration);
        progressBar = findViewById(R.id.progress);
        // Matches the per-mille scale used by updateProgress.
        progressBar.setMax(1000);

        boolean hideTitle =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_title_key), false);
        boolean hideArtist =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_artist_key), false);
        boolean hideAlbum =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_album_key), false);

        if (hideTitle) {
            // INVISIBLE keeps a hidden label's space in the layout, so the rest of the screen does
            // not shift.
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hideArtist) {
            artistView.setVisibility(View.INVISIBLE);
        } else {
            artistView.setVisibility(View.VISIBLE);
        }

        if (hideAlbum) {
            albumView.setVisibility(View.INVISIBLE);
        } else {
            albumView.setVisibility(View.VISIBLE);
        }

        ringerNotNormal = isRingerOn();

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        hasVibrator = vibrator != null;

        favoriteButton = findViewById(R.id.btn_fav);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
                toggleFavorite();
            }
        });

        playButton = findViewById(R.id.play_all);
        playButton.requestFocus();
        playButton.setOnClickListener(playClickListener);

        ImageButton nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(nextClickListener);

        ImageButton previousButton = findViewById(R.id.previous);
        previousButton.setOnClickListener(previousClickListener);

        repeatButton = findViewById(R.id.repeat);
        repeatButton.setOnClickListener(repeatClickListener);

        shuffleButton = findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(shuffleClickListener);

        albumArtView = findViewById(R.id.album_art);

        slidingTab = findViewById(R.id.slide_unlock);
        // The left handle always unlocks, so its images are fixed apart from the land variants.
        slidingTab.setLeftHintText(R.string.unlock);

        boolean horizontal = slidingTab.isHorizontal();

        int portraitLeftsliderBack = horizontal
                ? R.drawable.drw_lock_leftslider_back
                : R.drawable.drw_lock_leftslider_back_land;

        int portraitLeftsliderFront = horizontal
                ? R.drawable.drw_lock_leftslider_front
                : R.drawable.drw_lock_leftslider_front_land;

        slidingTab.setLeftTabResources(R.drawable.ic_lockscreen_unlock,
                R.drawable.ic_lockscreen_target_green,
                portraitLeftsliderBack, portraitLeftsliderFront);

        slidingTab.setRightHintText(R.string.lockscreen_sound_on_label);

        int portraitRightsliderBack = horizontal
                ? R.drawable.drw_lock_rightslider_back_on
                : R.drawable.drw_lock_rightslider_back_on_land;

        int portraitRightsliderFront = horizontal
                ? R.drawable.drw_lock_rightslider_front_on
                : R.drawable.drw_lock_rightslider_front_on_land;

        // These right-handle images and the hint above are starting values; updateSoundToggle
        // replaces them further down once the current sound state is known.
        slidingTab.setRightTabResources(R.drawable.drw_lock_right_icon,
                R.drawable.ic_lockscreen_target_gray,
                portraitRightsliderBack,
                portraitRightsliderFront);

        slidingTab.setOnTriggerListener(slidingTabListener);

        timeView = findViewById(R.id.tv_time);
        ampmView = findViewById(R.id.tv_time_ampm);

        // Clock font loaded from the app's assets and shared by the time and the AM/PM views.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        timeView.setTypeface(font);
        ampmView.setTypeface(font);

        dateView = findViewById(R.id.tv_date);

        TextView unlockView = findViewById(R.id.unlock);
        soundToggleView = findViewById(R.id.sound_toggle);

        // Tapping the unlock label closes the screen, like the left handle.
        unlockView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
                finish();
            }
        });

        // Makes the same choice as the right handle's trigger, so both controls act on whichever
        // mode the preference selects.
        soundToggleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
                if (PreferenceUtils.getString(getApplicationContext(),
                        getString(R.string.lock_right_slider_key), getString(R.string.ringtone)).equals(
                        getString(R.string.ringtone))) {
                    toggleRingerMode();
                } else {
                    toggleMute();
                }

                updateSoundToggle();
            }
        });


        String unlockMode = PreferenceUtils.getString(getApplicationContext(),
                getString(R.string.lock_unlock_mode_key), getString(R.string.slider));

        // Slider is the default; any other stored value hides the slider and shows the button row
        // instead.
        if (unlockMode.equals(getString(R.string.slider))) {
            slidingTab.setVisibility(View.VISIBLE);
            findViewById(R.id.unlock_buttons).setVisibility(View.GONE);
        } else {
            slidingTab.setVisibility(View.GONE);
            findViewById(R.id.unlock_buttons).setVisibility(View.VISIBLE);
        }

        updateSoundToggle();

        boolean hidePlayButton =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_play_key), false);
        boolean hideNextButton =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_next_key), false);
        boolean hidePrevButton =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_privous_key), false);
        boolean hideRepeatButton =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_repeat_key), false);
        boolean hideShuffleButton =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_hide_shuffle_key), false);

        // These preferences only hide buttons; with a preference off, the button's visibility is
        // left as it is.
        if (hidePlayButton) {
            playButton.setVisibility(View.INVISIBLE);
        }

        if (hideNextButton) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        if (hidePrevButton) {
            previousButton.setVisibility(View.INVISIBLE);
        }

        if (hideRepeatButton) {
            repeatButton.setVisibility(View.INVISIBLE);
        }

        if (hideShuffleButton) {
            shuffleButton.setVisibility(View.INVISIBLE);
        }

        boolean enableSwipe =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_swipe_key), false);

        // Swiping is off by default; when on, touches on the album art go to SwipeListener.
        if (enableSwipe) {
            albumArtView.setOnTouchListener(new SwipeListener());
        }

        boolean hideTimeAndDate =
                PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_time_date_key), false);

        // Only the clock view is hidden; the clock loop still runs and updates it.
        if (hideTimeAndDate) {
            findViewById(R.id.clock).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a horizontal drag over the album art into a track change. deltaX is down minus up.
     * Down at 300 and up at 500 gives -200, which calls onSwipeLeft (previous or restart). Up at
     * 100 gives 200, which calls onSwipeRight (next).
     */
    public class SwipeListener implements View.OnTouchListener {

        /**
         * downX is captured on ACTION_DOWN and read on ACTION_UP.
         */
        private float downX, upX;

        public void onSwipeLeft () {
            MediaPlaybackService service = playerService;
            if (service == null) {
                return;
            }

            try {
                // Same rule as onPreviousClick: under 2000 ms goes to the previous track; later
                // than that restarts the current one.
                if (service.getPosition() < 2000) {
                    playerService.previous();
                } else {
                    playerService.seek(0);
                    playerService.play();
                }
            } catch (RemoteException e) {
                DebugLog.logException(e);
            }
        }

        public void onSwipeRight () {
            MediaPlaybackService service = playerService;
            if (service == null) {
                return;
            }

            try {
                service.next();
            } catch (RemoteException e) {
                DebugLog.logException(e);
            }
        }

        @Override public boolean onTouch (View v, MotionEvent event) {
            try {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        // Returning true on down keeps the rest of the gesture, including
                        // ACTION_UP, coming to this listener.
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        float deltaX = downX - upX;

                        // Drags of 100 px or less are not consumed.
                        if (Math.abs(deltaX) > 100) {
                            if (deltaX < 0) {
                                onSwipeLeft();
                                return true;
                            }

                            if (deltaX > 0) {
                                onSwipeRight();
                                return true;
                            }
                        } else {
                            return false;
                        }
                    }

                    case MotionEvent.ACTION_MOVE:
                        return false;
                }
            } catch (Exception ex) {
                DebugLog.logException(ex);
            }

            return false;
        }
    }

    /**
     * True for any mode other than normal, that is, vibrate or silent.
     */
    private boolean isRingerOn () {
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Adds the wallpaper, screen-on and keep-screen-on flags to the two keyguard flags set in
     * onCreate. Runs only once the service reports isPlaying() true.
     */
    public void enableLockScreenFlags () {
        // Failures from the window are logged, and the screen keeps the flags it already had.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (IllegalArgumentException | SecurityException exception) {
            DebugLog.logException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        boolean fullscreen = PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.lock_fullscreen_key),
                false);

        if (fullscreen) {
            // Fullscreen is optional and off by default.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // These two flags are added at once so the window can show over the keyguard while the
        // service binds; enableLockScreenFlags adds the rest.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // The transparent background lets the wallpaper show once FLAG_SHOW_WALLPAPER is added.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.lockscreen_layout);

        TypedValue typedValue = new TypedValue();
        int[] attrsArray = {R.attr.colorAccent, R.attr.colorPrimary};
        // Reads accent and primary from the current theme. getColor falls back to the app's color
        // resources when an attribute is missing, and recycle returns the array.
        TypedArray ta = obtainStyledAttributes(typedValue.data, attrsArray);
        accentColor = ta.getColor(0, getResources().getColor(R.color.colorAccent));
        primaryColor = ta.getColor(1, getResources().getColor(R.color.colorPrimary));
        ta.recycle();

        // Volume keys passed to the system adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Views are wired before the receiver is registered and the service is bound, so the
        // callbacks find them in place.
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
        filter.addAction("com.evnelio.app.mp3cscp.player.metachanged");
        filter.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
        filter.addAction("com.evnelio.app.mp3cscp.player.lockscreen.close");

        // Android 13 and later accept an explicit export flag; there the receiver is registered as
        // exported. The filter is copied into a new one in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playerReceiver, new IntentFilter(filter), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(playerReceiver, new IntentFilter(filter));
        }

        // onServiceConnected, called once binding completes, decides whether the screen stays.
        serviceToken = MusicUtils.bindToService(this, this);
    }

    @Override protected void onDestroy () {
        super.onDestroy();
        // clockHandler is static, so its ticks would otherwise stay queued after this instance is
        // gone.
        clockHandler.removeMessages(1);
        progressHandler.removeMessages(1);
        // Pairs with registerReceiver and bindToService in onCreate.
        unregisterReceiver(playerReceiver);
        MusicUtils.unbindFromService(serviceToken);
    }

    @Override protected void onPause () {
        super.onPause();
        // Only the clock loop stops while paused; the progress loop keeps running until playback
        // stops or onDestroy.
        clockHandler.removeMessages(1);
    }

    @Override protected void onResume () {
        super.onResume();
        // Refreshes the track on return; before the service connects this returns early.
        updateTrackInfo();

        // The volume-key settings are read on each resume, so a change made in settings applies
        // the next time the screen appears.
        volumeKeysEnabled = PreferenceUtils.getBoolean(getApplicationContext(),
                getString(R.string.lock_volume_key),
                false);

        reverseVolumeKeys = PreferenceUtils.getBoolean(getApplicationContext(),
                getString(R.string.lock_reverse_volume_key),
                false);

        // A delay of 0 redraws the clock at once and replaces any tick still queued.
        scheduleClockUpdate(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onServiceConnected (ComponentName name, IBinder service) {
        // Wraps the binder in the AIDL proxy; the static field makes it visible to every method
        // and handler.
        playerService = MediaPlaybackService.Stub.asInterface(service);

        try {
            // The screen stays only while isPlaying() is true; then the wider window flags are
            // added and the UI filled. When false it closes. A remote failure also closes it,
            // while other exceptions are only logged.
            if (playerService != null && playerService.isPlaying()) {
                enableLockScreenFlags();
                refreshUi();
            } else if (playerService != null && !playerService.isPlaying()) {
                finish();
            }
        } catch (RemoteException ex) {
            DebugLog.logException(ex);
            finish();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onServiceDisconnected (ComponentName name) {
        // Guarded callers skip their work from now on. The progress loop ends at its next tick,
        // because scheduleProgressUpdate then finds no service.
        playerService = null;
    }

}
