/*
 * Plays songs for the rest of the app through a binder and through command broadcasts. Most queue
 * and playback methods are synchronized on the service. They change the queue, the index into it
 * and the shuffle history, then call openCurrent to read that song's row from MediaStore and
 * prepare the player; play starts it. Every state change goes through notifyChange, which
 * broadcasts within the package, saves the preferences and redraws the notification and the
 * widgets. onCreate builds the player before the effects, because they attach to its audio
 * session. It then reloads the last song, paused at its saved position.
 */
package com.evnelio.app.mp3cscp.player.servicefun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.equalizer.BassBoostHandler;
import com.evnelio.app.mp3cscp.equalizer.EqualizerController;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.lockscreen.ScreenOnIntentReceiver;
import com.evnelio.app.mp3cscp.player.PlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import app.playlist.members.SongRepository;
import app.widget.SongInfo;
import app.widget.WidgetStateSaver;
import media.playback.MediaPlaybackService;

/**
 * The playback service behind MediaPlaybackService. One MediaPlayer plays a queue of MediaStore
 * audio ids, or one file opened from outside, with repeat, shuffle and party shuffle. Every change
 * is broadcast, saved to the preferences BootCompleteReceiver reads, and shown in a notification
 * and the widgets; each song played goes into "Recently played". Audio effects (equalizer, bass
 * boost, virtualizer, reverb) sit on the player's session, and the lock screen's receiver is
 * registered while the lock screen is on. The binder methods do what their callers use them for,
 * which is often not what their names say.
 */
public class PlaybackService extends Service implements MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Broadcast by notifyChange: META when the current song changes, PLAYSTATE for play, pause and
     * mode changes, QUEUE for queue edits, PLAYBACK_COMPLETE when a song ends and no next one
     * follows.
     */
    public static final String META_CHANGED = "com.evnelio.app.mp3cscp.player.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.evnelio.app.mp3cscp.player.playstatechanged";
    public static final String QUEUE_CHANGED = "com.evnelio.app.mp3cscp.player.queuechanged";
    public static final String PLAYBACK_COMPLETE = "com.evnelio.app.mp3cscp.player.playbackcomplete";
    /** Commands sent by the notification and, through AppwidgetControlsActivity, the widgets. */
    public static final String CMD_TOGGLE_PAUSE = "com.evnelio.app.mp3cscp.player.musicservicecommand.togglepause";
    public static final String CMD_NEXT = "com.evnelio.app.mp3cscp.player.musicservicecommand.next";
    public static final String CMD_PREVIOUS = "com.evnelio.app.mp3cscp.player.musicservicecommand.previous";
    public static final String CMD_REPEAT = "com.evnelio.app.mp3cscp.player.musicservicecommand.repeat";
    public static final String CMD_SHUFFLE = "com.evnelio.app.mp3cscp.player.musicservicecommand.shuffle";
    public static final String CMD_STOP = "com.evnelio.app.mp3cscp.player.musicservicecommand.stop";
    public static final String CMD_NOTIFICATION_UPDATE = "com.evnelio.app.mp3cscp.player.musicservicecommand.notification.update";
    /** Sent after a rating change; the widgets are drawn again. */
    public static final String WIDGET_UPDATE = "com.evnelio.app.mp3cscp.player.update";
    public static final String CMD_RATING_CHANGED = "com.evnelio.app.mp3cscp.player.musicservicecommand.rating_changed";

    /**
     * Stored in the preferences and returned as they are over the binder.
     */
    public static final int REPEAT_OFF = 0, REPEAT_CURRENT = 1, REPEAT_ALL = 2;
    public static final int SHUFFLE_OFF = 0, SHUFFLE_ON = 1, SHUFFLE_PARTY = 2;

    private static final String TAG = "PlaybackService";
    private static final String CHANNEL_ID = "com.evnelio.app.mp3cscp.player.playback";
    /**
     * One id for startForeground, notify and cancel, so each call replaces or removes the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 301;
    /** Party shuffle keeps this many songs queued after the current one. */
    private static final int PARTY_AHEAD = 5;
    /** The PresetReverb preset of each position of the equalizer screen's reverb list. */
    private static final short[] REVERB_PRESETS = {PresetReverb.PRESET_NONE, PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_PLATE};
    /**
     * readTrack reads these by position, so the order here must match its column indexes 0 to 6.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};

    /**
     * One player for the service's whole life, reset and reused for each song, so its audio
     * session, and the effects on it, stay the same.
     */
    MediaPlayer player;
    private final ArrayList<Long> queue = new ArrayList<>();
    /**
     * -1 means no song is selected; otherwise it indexes queue.
     */
    private int index = -1;
    /** Queue positions played before the current one while shuffle is on, for previous. */
    private final ArrayList<Integer> history = new ArrayList<>();
    private int repeatMode = REPEAT_OFF;
    private int shuffleMode = SHUFFLE_OFF;
    private final Random random = new Random();

    /**
     * All -1 when no song is loaded; readTrack sets them together with title, artist, album and
     * path.
     */
    private long audioId = -1, albumId = -1, artistId = -1;
    private String title, artist, album, path;
    /**
     * prepared is true once a data source is set and prepared, and play, seek, position and length
     * check it. playing is this service's own record of started or paused. pausedByFocus marks a
     * pause caused by a transient focus loss, so the next focus gain resumes. showNotification is
     * set by play and cleared by hideNotification.
     */
    private boolean prepared, playing, pausedByFocus, showNotification;
    /** The queue that a file opened from outside replaced; previous() brings it back. */
    private long[] savedQueue;
    /**
     * The index in savedQueue that closeFile returns to.
     */
    private int savedIndex;

    private AudioManager audioManager;
    private SharedPreferences prefs;

    /**
     * Created in createEffects; if a constructor throws, the effects after it stay null, and
     * onDestroy releases only those that are not null.
     */
    EqualizerController equalizer;
    BassBoostHandler bassBoost;
    Virtualizer virtualizer;
    PresetReverb reverb;
    /** True when the effects could not be created on this device. */
    private boolean effectsUnavailable;
    /** Registered while the lock screen is on. */
    private BroadcastReceiver screenReceiver;
    /** The song last put into "Recently played"; a newly loaded song resets it. */
    private long recordedId = -1;

    /**
     * Handles only the actions added to the filter in onCreate; the notification's buttons send
     * them through command.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CMD_TOGGLE_PAUSE.equals(action)) {
                // Decided by this service's own playing flag.
                if (playing) {
                    pause();
                } else {
                    play();
                }
            } else if (CMD_NEXT.equals(action)) {
                next(true);
            } else if (CMD_PREVIOUS.equals(action)) {
                previousTrack();
            } else if (CMD_REPEAT.equals(action)) {
                // The player screen's cycle: off, all, current (which turns shuffle off), off.
                if (repeatMode == REPEAT_ALL && shuffleMode != SHUFFLE_OFF) {
                    setShuffle(SHUFFLE_OFF);
                }
                setRepeat(repeatMode == REPEAT_OFF ? REPEAT_ALL : repeatMode == REPEAT_ALL ? REPEAT_CURRENT : REPEAT_OFF);
                notifyChange(PLAYSTATE_CHANGED);
            } else if (CMD_SHUFFLE.equals(action)) {
                // Turning shuffle on while repeating the current song first switches to repeat
                // all, since onCompletion replays a repeated song and shuffle would never pick
                // another.
                if (shuffleMode == SHUFFLE_OFF && repeatMode == REPEAT_CURRENT) {
                    setRepeat(REPEAT_ALL);
                }
                // Flips only between on and off; from party shuffle it goes to off.
                setShuffle(shuffleMode == SHUFFLE_OFF ? SHUFFLE_ON : SHUFFLE_OFF);
                notifyChange(PLAYSTATE_CHANGED);
            } else if (CMD_STOP.equals(action)) {
                pause();
                hideNotification();
                stopSelf();
            } else if (CMD_NOTIFICATION_UPDATE.equals(action)) {
                updateNotification();
            } else if (WIDGET_UPDATE.equals(action) || CMD_RATING_CHANGED.equals(action)) {
                updateWidgets();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        player = new MediaPlayer();
        // The player holds a partial wake lock while it plays, so playback goes on with the screen
        // off; this service is its completion listener.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnCompletionListener(this);
        // From Android O a notification needs a channel; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CMD_TOGGLE_PAUSE);
        filter.addAction(CMD_NEXT);
        filter.addAction(CMD_PREVIOUS);
        filter.addAction(CMD_REPEAT);
        filter.addAction(CMD_SHUFFLE);
        filter.addAction(CMD_STOP);
        filter.addAction(CMD_NOTIFICATION_UPDATE);
        filter.addAction(WIDGET_UPDATE);
        filter.addAction(CMD_RATING_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver;
            // the PendingIntents from command are addressed to this package.
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
        // The effects need the player's audio session id, so they come after the player;
        // restoreState comes last, once the preferences and effects are in place.
        createEffects();
        setLockScreen(prefs.getBoolean(getString(R.string.lock_onoff_key), false));
        restoreState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service if it is killed; the intent itself is ignored, since
        // commands arrive by broadcast or through the binder.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Saved before the player is released, because saveState reads the position from it.
        saveState();
        unregisterReceiver(commandReceiver);
        setLockScreen(false);
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null && !bassBoost.isUnableToLoad()) {
            bassBoost.destroy();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
        if (reverb != null) {
            reverb.release();
        }
        audioManager.abandonAudioFocus(this);
        hideNotification();
        player.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Replays without going through play or notifyChange, so nothing is broadcast and the song
        // is not recorded again.
        if (repeatMode == REPEAT_CURRENT) {
            player.seekTo(0);
            player.start();
            return;
        }
        // fromUser false makes next stop at the end of the queue unless repeat all is on.
        next(false);
    }

    @Override
    public void onAudioFocusChange(int change) {
        // Both permanent and transient losses pause; other changes, such as a request to duck,
        // leave playback as it is.
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            boolean wasPlaying = playing;
            pause();
            // wasPlaying is taken before pause clears playing; only a transient loss while playing
            // sets the flag, so a permanent loss never resumes by itself.
            pausedByFocus = wasPlaying && change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
        } else if (change == AudioManager.AUDIOFOCUS_GAIN && pausedByFocus) {
            pausedByFocus = false;
            play();
        }
    }

    // Queue

    synchronized void openList(long[] list, int position) {
        // A new list ends a file opened from outside without bringing back the queue it replaced;
        // party shuffle drops to plain shuffle because the given list replaces the songs picked
        // from the library.
        savedQueue = null;
        if (shuffleMode == SHUFFLE_PARTY) {
            shuffleMode = SHUFFLE_ON;
        }
        setQueue(list);
        if (!queue.isEmpty()) {
            // A negative position picks a random start, and one past the end is cut to the last
            // song; with 10 songs, position 15 gives 9. An empty list leaves index at -1.
            index = position >= 0 ? Math.min(position, queue.size() - 1) : random.nextInt(queue.size());
        }
        // Loads the song without starting it; the play state is left to the caller.
        openCurrent();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /** Adds songs: action 1 plays them now, 2 queues them next, 3 queues them last. */
    synchronized void enqueue(long[] list, int action) {
        if (list == null || list.length == 0) {
            return;
        }
        // Inserting shifts positions, so shuffle history would point at the wrong songs.
        history.clear();
        // Queue [a,b,c] at index 0 with [x,y] and action 2 gives [a,x,y,b,c]. When the current
        // song is last, the songs are appended instead, which has the same effect.
        if (action == 2 && index + 1 < queue.size()) {
            for (int i = 0; i < list.length; i++) {
                queue.add(index + 1 + i, list[i]);
            }
            notifyChange(QUEUE_CHANGED);
        } else {
            for (long id : list) {
                queue.add(id);
            }
            notifyChange(QUEUE_CHANGED);
            if (action == 1) {
                // Points at the first appended song: 3 songs plus 2 gives a size of 5 and index 3.
                index = queue.size() - list.length;
                openCurrent();
                play();
                notifyChange(META_CHANGED);
                return;
            }
        }
        // Nothing was selected before, so the first song is opened and played.
        if (index < 0) {
            index = 0;
            openCurrent();
            play();
            notifyChange(META_CHANGED);
        }
    }

    /** Plays the song at a queue position, keeping the play state. */
    synchronized void setQueuePosition(int position) {
        // Out-of-range positions are ignored; the song chosen is not added to shuffle history.
        if (position < 0 || position >= queue.size()) {
            return;
        }
        boolean wasPlaying = playing;
        index = position;
        openCurrent();
        if (wasPlaying) {
            play();
        }
        notifyChange(META_CHANGED);
    }

    synchronized void moveQueueItem(int from, int to) {
        int size = queue.size();
        if (size == 0) {
            return;
        }
        // Positions past the end mean the last one.
        from = Math.min(from, size - 1);
        to = Math.min(to, size - 1);
        queue.add(to, queue.remove(from));
        // Keeps index on the same song. Moving 0 to 3 in [a,b,c,d,e] with index 2 (c) gives
        // [b,c,d,a,e], and index becomes 1.
        if (index == from) {
            index = to;
        } else if (from < to && index > from && index <= to) {
            index--;
        } else if (to < from && index >= to && index < from) {
            index++;
        }
        history.clear();
        notifyChange(QUEUE_CHANGED);
    }

    /** Removes the queue positions first..last and returns how many went. */
    synchronized int removeRange(int first, int last) {
        int count = removeRangeQuietly(first, last);
        if (count > 0) {
            notifyChange(QUEUE_CHANGED);
        }
        return count;
    }

    /** Removes every occurrence of a song from the queue and returns how many went. */
    synchronized int removeAll(long id) {
        int count = 0;
        // Walks from the end so removing a match does not move the positions still to be checked.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) {
                count += removeRangeQuietly(i, i);
            }
        }
        if (count > 0) {
            notifyChange(QUEUE_CHANGED);
        }
        return count;
    }

    private int removeRangeQuietly(int first, int last) {
        // The range is clamped to the queue; if nothing is left of it, nothing is removed.
        first = Math.max(first, 0);
        last = Math.min(last, queue.size() - 1);
        if (last < first) {
            return 0;
        }
        // An index after the range moves back by its length; removing 2 to 4 with index 7 gives 4.
        boolean currentRemoved = index >= first && index <= last;
        if (currentRemoved) {
            // The song after the range now sits at first, so it becomes current.
            index = first;
        } else if (index > last) {
            index -= last - first + 1;
        }
        queue.subList(first, last + 1).clear();
        history.clear();
        if (currentRemoved) {
            boolean wasPlaying = playing;
            // If the range ran to the end, playback wraps to the first song, or to -1 when the
            // queue is now empty.
            if (index >= queue.size()) {
                index = queue.isEmpty() ? -1 : 0;
            }
            // openCurrent has already reset the player, so if the next song cannot be opened,
            // playback has stopped and listeners are told.
            if (openCurrent() && wasPlaying) {
                play();
            } else if (wasPlaying) {
                notifyChange(PLAYSTATE_CHANGED);
            }
            if (queue.isEmpty()) {
                hideNotification();
            }
            notifyChange(META_CHANGED);
        }
        // Counts the clamped range, which may be fewer than asked for.
        return last - first + 1;
    }

    /** Empties the queue, also ending a file opened from outside. */
    synchronized void clearQueue() {
        boolean wasPlaying = playing;
        savedQueue = null;
        setQueue(null);
        // With index -1 this clears the song details and resets the player.
        openCurrent();
        hideNotification();
        if (wasPlaying) {
            notifyChange(PLAYSTATE_CHANGED);
        }
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    private void setQueue(long[] list) {
        queue.clear();
        history.clear();
        index = -1;
        if (list != null) {
            for (long id : list) {
                queue.add(id);
            }
        }
    }

    // Playback

    synchronized void play() {
        if (!prepared) {
            if (queue.isEmpty() && path == null) {
                // Nothing to play: party shuffle fills the queue from the library.
                setShuffle(SHUFFLE_PARTY);
                return;
            }
            // An empty queue with a path is a file opened from outside that had no MediaStore row,
            // so the file is prepared again.
            if (!(queue.isEmpty() ? prepare(path) : openCurrent())) {
                return;
            }
        }
        // Focus is requested on each start, so it is held again after any earlier loss.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        playing = true;
        pausedByFocus = false;
        showNotification = true;
        // prepare resets recordedId, so a song is recorded once per load; resuming after a pause
        // does not record it again.
        if (audioId >= 0 && audioId != recordedId) {
            recordedId = audioId;
            SongRepository.recordPlay(this, audioId, Math.max(length(), 0));
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    synchronized void pause() {
        // When already paused, nothing changes and nothing is broadcast.
        if (playing) {
            player.pause();
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    synchronized void stop() {
        boolean wasPlaying = playing;
        // The queue and song details stay; play later reopens the current song through
        // openCurrent.
        resetPlayer();
        if (wasPlaying) {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void resetPlayer() {
        player.reset();
        prepared = false;
        playing = false;
    }

    /** Moves on; fromUser is false when the song ended by itself. */
    synchronized void next(boolean fromUser) {
        int next = nextIndex(fromUser);
        if (next < 0) {
            // A user's next at the end of the queue does nothing. A song that ended by itself
            // reopens the current song, paused at its start, or resets the player when the queue
            // is empty.
            if (fromUser) {
                return;
            }
            if (queue.isEmpty()) {
                resetPlayer();
            } else {
                openCurrent();
            }
            notifyChange(PLAYSTATE_CHANGED);
            notifyChange(PLAYBACK_COMPLETE);
            return;
        }
        // Only plain shuffle keeps history; previousTrack pops from it.
        if (shuffleMode == SHUFFLE_ON && next != index && index >= 0) {
            history.add(index);
        }
        index = next;
        openCurrent();
        play();
        notifyChange(META_CHANGED);
    }

    private int nextIndex(boolean fromUser) {
        if (shuffleMode == SHUFFLE_PARTY) {
            // Party shuffle tops the queue up first, then plays it in order through the sequential
            // branch, since its mode is not SHUFFLE_ON.
            fillParty();
        }
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (shuffleMode == SHUFFLE_ON) {
            // Candidates are the positions that are not current and not yet played in this round.
            ArrayList<Integer> left = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                if (i != index && !history.contains(i)) {
                    left.add(i);
                }
            }
            if (left.isEmpty()) {
                // Every song has been played: a song that ended by itself stops playback unless
                // repeat all is on, while a user's next starts a new round.
                if (repeatMode != REPEAT_ALL && !fromUser) {
                    return -1;
                }
                history.clear();
                for (int i = 0; i < size; i++) {
                    // The new round leaves out the current song so it does not play twice in a
                    // row, unless it is the only song.
                    if (i != index || size == 1) {
                        left.add(i);
                    }
                }
            }
            return left.get(random.nextInt(left.size()));
        }
        if (index + 1 < size) {
            return index + 1;
        }
        // Past the last song, playback wraps to the first when repeat all is on or the user asked
        // for next.
        return repeatMode == REPEAT_ALL || fromUser ? 0 : -1;
    }

    synchronized void previousTrack() {
        if (queue.isEmpty()) {
            return;
        }
        // With shuffle on, previous goes back along history; otherwise it steps back one, wrapping
        // from the first song to the last.
        if (shuffleMode == SHUFFLE_ON && !history.isEmpty()) {
            index = history.remove(history.size() - 1);
        } else {
            index = index > 0 ? index - 1 : queue.size() - 1;
        }
        openCurrent();
        // Previous always starts playback, even from a pause.
        play();
        notifyChange(META_CHANGED);
    }

    synchronized long seek(long position) {
        if (!prepared) {
            return -1;
        }
        // The position is clamped to 0 through the duration in milliseconds; -1 means nothing is
        // prepared.
        position = Math.max(0, Math.min(position, player.getDuration()));
        player.seekTo((int) position);
        return position;
    }

    synchronized long position() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    synchronized long length() {
        return prepared ? player.getDuration() : -1;
    }

    synchronized void setRepeat(int mode) {
        repeatMode = mode;
        // Only saves; callers that want listeners to hear of it send the broadcast themselves.
        saveState();
    }

    /** Party shuffle replaces the queue with songs picked from the library and plays them. */
    synchronized void setShuffle(int mode) {
        // Choosing the same mode again does nothing, except party shuffle, which builds a fresh
        // queue each time.
        if (mode == shuffleMode && mode != SHUFFLE_PARTY) {
            return;
        }
        shuffleMode = mode;
        history.clear();
        if (mode == SHUFFLE_PARTY) {
            // Discards any queue saved by openFile as well.
            savedQueue = null;
            setQueue(null);
            fillParty();
            if (queue.isEmpty()) {
                // The library had no music, so party shuffle cannot run.
                shuffleMode = SHUFFLE_OFF;
            } else {
                index = 0;
                openCurrent();
                play();
                notifyChange(META_CHANGED);
            }
        }
        saveState();
    }

    private void fillParty() {
        // Keeps PARTY_AHEAD songs after the current one. Size 8 with index 4 has 3 ahead, so 2 are
        // added; an empty queue with index -1 gets 5.
        if (queue.size() - index - 1 >= PARTY_AHEAD) {
            return;
        }
        Cursor cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
        long[] all = MusicUtils.getSongListForCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        // No music in the library leaves the queue as it is.
        if (all.length == 0) {
            return;
        }
        while (queue.size() - index - 1 < PARTY_AHEAD) {
            // Songs are picked with replacement, so the same song can be queued more than once.
            queue.add(all[random.nextInt(all.length)]);
        }
        notifyChange(QUEUE_CHANGED);
    }

    /** Plays one file path or URI string opened from outside in place of the queue. */
    synchronized void openFile(String source) {
        // Only the first outside file saves the queue; opening another one while it plays keeps
        // that saved queue.
        if (savedQueue == null) {
            savedQueue = getQueueIds();
            savedIndex = index;
        }
        setQueue(null);
        Cursor cursor;
        // MediaStore content URIs are queried directly; any other source is looked up by its file
        // path in the DATA column.
        if (source.startsWith("content://media/")) {
            cursor = MusicUtils.query(this, Uri.parse(source), COLUMNS, null, null, null);
        } else {
            cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{source}, null);
        }
        // A known song becomes a one-song queue; an unknown file keeps an empty queue, takes its
        // title from the last path segment and keeps its path so play can prepare it again.
        if (readTrack(cursor)) {
            queue.add(audioId);
            index = 0;
        } else {
            title = Uri.parse(source).getLastPathSegment();
            path = source;
        }
        // The file is loaded but not started.
        prepare(source);
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /** Ends playback of a file opened from outside and brings the earlier queue back. */
    synchronized void closeFile() {
        if (savedQueue == null) {
            return;
        }
        stop();
        setQueue(savedQueue);
        // An empty saved queue restores no selection.
        index = savedQueue.length > 0 ? savedIndex : -1;
        savedQueue = null;
        openCurrent();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    synchronized long[] getQueueIds() {
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = queue.get(i);
        }
        return ids;
    }

    /** Loads the song at the queue index into the player, without starting it. */
    private boolean openCurrent() {
        // Out of range clears the song details and resets the player.
        if (index < 0 || index >= queue.size()) {
            readTrack(null);
            resetPlayer();
            return false;
        }
        readTrack(MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(queue.get(index))}, null));
        // False when the song has no MediaStore row or its file cannot be prepared.
        return path != null && prepare(path);
    }

    private boolean prepare(String source) {
        resetPlayer();
        // Cleared so the next play of this load is recorded in Recently played.
        recordedId = -1;
        try {
            // Content URIs need the context to resolve; anything else is passed as a file path.
            if (source.startsWith("content://")) {
                player.setDataSource(this, Uri.parse(source));
            } else {
                player.setDataSource(source);
            }
            // Prepares synchronously, so the calling thread waits until the file is ready.
            player.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + source, e);
        }
        return prepared;
    }

    /** Takes the current song's details from the first row, or clears them; closes the cursor. */
    private boolean readTrack(Cursor cursor) {
        // Cleared first so a failed lookup leaves no details from the previous song.
        audioId = albumId = artistId = -1;
        title = artist = album = path = null;
        if (cursor == null) {
            return false;
        }
        boolean found = cursor.moveToFirst();
        if (found) {
            audioId = cursor.getLong(0);
            title = cursor.getString(1);
            artist = cursor.getString(2);
            artistId = cursor.getLong(3);
            album = cursor.getString(4);
            albumId = cursor.getLong(5);
            path = cursor.getString(6);
        }
        cursor.close();
        return found;
    }

    // State

    private void notifyChange(String what) {
        // Addressed to this app's package only.
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
        saveState();
        // A queue-only change leaves the current song and play state as they were, so the
        // notification is not redrawn.
        if (!QUEUE_CHANGED.equals(what)) {
            updateNotification();
        }
        updateWidgets();
    }

    /** Draws the current state into every player widget. */
    private void updateWidgets() {
        SongInfo info = new SongInfo();
        info.context = this;
        info.albumId = albumId;
        info.title = title;
        info.artist = artist;
        info.album = album;
        // 1-based for display; 0 when no song is selected.
        info.position = index + 1;
        info.playlistLengthMode = queue.size();
        info.songId = audioId;
        info.repeatMode = repeatMode;
        info.shuffleMode = shuffleMode;
        info.playing = playing;
        info.duration = Math.max(length(), 0);
        info.seekPosition = Math.max(position(), 0);
        // The favorites and rating lookups run only when a song is loaded.
        if (audioId >= 0) {
            info.inFavorites = SongRepository.containsSong(this, 2L, audioId, "FAVORITE");
            info.rating = SongRepository.getRating(this, audioId);
        }
        WidgetStateSaver.save(info);
    }

    // Effects and lock screen

    /** Puts the effects on the player's session and applies the equalizer preferences. */
    private void createEffects() {
        int session = player.getAudioSessionId();
        try {
            equalizer = new EqualizerController(this, session);
            bassBoost = new BassBoostHandler(0, session);
            virtualizer = new Virtualizer(0, session);
            reverb = new PresetReverb(0, session);
            // BassBoostHandler reports its own failure through isUnableToLoad instead of throwing,
            // and that failure also marks every other effect unavailable.
            effectsUnavailable = bassBoost.isUnableToLoad();
        } catch (RuntimeException e) {
            Log.w(TAG, "no audio effects", e);
            effectsUnavailable = true;
        }
        // Applies the saved on or off state to the new effects.
        setEffectsEnabled(prefs.getBoolean(getString(R.string.eq_is_enable_key), false));
    }

    /** Switches every effect on, with the saved preset and strengths, or off. */
    void setEffectsEnabled(boolean enabled) {
        if (effectsUnavailable) {
            return;
        }
        if (enabled) {
            equalizer.enable();
            bassBoost.enable();
            bassBoost.setStrength((short) prefs.getInt(getString(R.string.bass_strength_key), 0));
            virtualizer.setEnabled(true);
            virtualizer.setStrength((short) prefs.getInt(getString(R.string.virtualizer_strength_key), 0));
            reverb.setEnabled(true);
            int position = prefs.getInt(getString(R.string.eq_cur_preset_reverb_pos), 0);
            // A saved position outside the table uses preset value 0 instead of indexing past
            // REVERB_PRESETS.
            reverb.setPreset(position >= 0 && position < REVERB_PRESETS.length ? REVERB_PRESETS[position] : 0);
        } else {
            equalizer.disableAll();
            bassBoost.disable();
            virtualizer.setEnabled(false);
            reverb.setEnabled(false);
        }
    }

    /** Registers the lock screen's receiver for screen on and off, or unregisters it. */
    void setLockScreen(boolean enabled) {
        // Registering and unregistering happen only on a real change, so repeated calls with the
        // same value do nothing.
        if (enabled && screenReceiver == null) {
            screenReceiver = new ScreenOnIntentReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(screenReceiver, filter);
            }
        } else if (!enabled && screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private void saveState() {
        // position() is -1 when nothing is prepared and is stored as 0; the whole queue is not
        // saved, only its length.
        prefs.edit()
                .putLong(getString(R.string.current_playing_song_id_key), audioId)
                .putInt(getString(R.string.current_song_pos_key), index)
                .putLong(getString(R.string.current_seek_pos_key), Math.max(position(), 0))
                .putInt(getString(R.string.repeat_mode_key), repeatMode)
                .putInt(getString(R.string.shuffle_mode_key), shuffleMode)
                .putInt(getString(R.string.playlist_length_mode_key), queue.size())
                .apply();
    }

    /** Brings back the modes and the last song, at its saved position, without playing. */
    private void restoreState() {
        repeatMode = prefs.getInt(getString(R.string.repeat_mode_key), REPEAT_OFF);
        shuffleMode = prefs.getInt(getString(R.string.shuffle_mode_key), SHUFFLE_OFF);
        long songId = prefs.getLong(getString(R.string.current_playing_song_id_key), -1);
        // Only the last song comes back, as a one-song queue.
        if (songId >= 0) {
            queue.add(songId);
            index = 0;
            if (openCurrent()) {
                // Seeks to where the song was saved, but does not start playback.
                seek(prefs.getLong(getString(R.string.current_seek_pos_key), 0));
            } else {
                // The saved song can no longer be opened, so the service starts with an empty
                // queue.
                setQueue(null);
            }
        }
    }

    // Notification

    private void updateNotification() {
        // Nothing is shown until the first play or after hideNotification.
        if (!showNotification || title == null) {
            return;
        }
        // The album art (or none) when the settings' artwork_notification_key is on.
        boolean art = prefs.getBoolean(getString(R.string.artwork_notification_key), true);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(art ? BitmapFactory.decodeFile(AlbumArtCache.getAlbumArtFile(this, albumId).getPath()) : null)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(artist)
                .setShowWhen(false)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, PlayerActivity.class),
                        MusicUtils.getPendingIntentFlags()))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.playback_previous), command(CMD_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.playback_pause : R.string.playback_play), command(CMD_TOGGLE_PAUSE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.playback_next), command(CMD_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.playback_close), command(CMD_STOP))
                .build();
        // While playing, the service runs in the foreground, with the media playback type from
        // Android Q on. When paused it leaves the foreground but keeps the notification, which is
        // then no longer ongoing.
        if (playing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent command(String action) {
        // The request code is the action's hash, so each action keeps its own PendingIntent
        // instead of sharing one.
        return PendingIntent.getBroadcast(this, action.hashCode(), new Intent(action).setPackage(getPackageName()),
                MusicUtils.getPendingIntentFlags());
    }

    private void hideNotification() {
        showNotification = false;
        // Clears showNotification so later state changes do not bring the notification back until
        // play runs again.
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /** The binder. */
    private final MediaPlaybackService.Stub binder = new MediaPlaybackService.Stub() {
        @Override public boolean isPlaying() { return playing; }
        @Override public void play() { PlaybackService.this.play(); }
        @Override public void pause() { PlaybackService.this.pause(); }
        @Override public void stop() { PlaybackService.this.stop(); }
        @Override public void next() { PlaybackService.this.next(true); }
        @Override public void previous() { previousTrack(); }
        @Override public long getPosition() { return position(); }
        @Override public long getDuration() { return length(); }
        @Override public long seek(long position) { return PlaybackService.this.seek(position); }
        @Override public void rewind() { PlaybackService.this.seek(0); }
        // 1 while playing, 0 otherwise.
        @Override public int getPlaybackState() { return playing ? 1 : 0; }

        @Override public int getRepeatMode() { return repeatMode; }
        @Override public void setRepeatMode(int mode) { setRepeat(mode); }
        @Override public boolean isRepeating() { return repeatMode != REPEAT_OFF; }
        @Override public int getShuffleMode() { return shuffleMode; }
        @Override public void setShuffleMode(int mode) { setShuffle(mode); }

        @Override public int getQueuePosition() { return index; }
        // These accessors return the same value under different names.
        @Override public int getCurrentIndex() { return index; }
        @Override public int getQueueLength() { return queue.size(); }
        @Override public int getPlaylistSize() { return queue.size(); }
        @Override public int getQueueCapacity() { return queue.size(); }
        @Override public long getTrackIdAt(int position) {
            synchronized (PlaybackService.this) {
                return position >= 0 && position < queue.size() ? queue.get(position) : -1;
            }
        }
        @Override public long[] getQueueIds() { return PlaybackService.this.getQueueIds(); }
        @Override public int[] getQueueIndices() {
            synchronized (PlaybackService.this) {
                // Returns the shuffle history, the queue positions already played.
                int[] played = new int[history.size()];
                for (int i = 0; i < played.length; i++) {
                    played[i] = history.get(i);
                }
                return played;
            }
        }
        @Override public void setQueuePosition(int position) { PlaybackService.this.setQueuePosition(position); }
        @Override public int removeTrack(long id) { return removeAll(id); }
        @Override public int removeTracks(int first, int last) { return removeRange(first, last); }
        @Override public void moveQueueItem(int from, int to) { PlaybackService.this.moveQueueItem(from, to); }
        @Override public void openList(long[] list, int position) { PlaybackService.this.openList(list, position); }
        // Enqueues with the same actions as enqueue; the queue is not cleared first.
        @Override public void replaceQueue(long[] list, int action) { enqueue(list, action); }
        @Override public void enqueue(long[] list, int action) { PlaybackService.this.enqueue(list, action); }
        @Override public void clearQueue() { PlaybackService.this.clearQueue(); }
        @Override public void flush() { saveState(); }

        @Override public long getAudioId() { return audioId; }
        @Override public String getTrackName() { return title; }
        @Override public String getArtistName() { return artist; }
        @Override public String getAlbumName() { return album; }
        @Override public long getAlbumId() { return albumId; }
        @Override public long getArtistId() { return artistId; }
        @Override public String getDataPath() { return path; }
        // The cache flag is ignored.
        @Override public void openFile(String source, boolean cache) { PlaybackService.this.openFile(source); }
        @Override public void setDataPath(String source) { PlaybackService.this.openFile(source); }
        // Always false; isPlaying gives the play state.
        @Override public boolean isPaused() { return false; }
        @Override public void closeFile() { PlaybackService.this.closeFile(); }
        @Override public int getVolume() { return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); }
        @Override public String[] getPlaylistNames() { return new String[0]; }

        @Override public boolean isEffectsUnavailable() { return effectsUnavailable; }
        @Override public void enableEffects() { setEffectsEnabled(true); }
        @Override public void disableEffects() { setEffectsEnabled(false); }
        @Override public void setBassBoostStrength(int strength) {
            // This and the effect setters below do nothing when the effects are unavailable.
            if (!effectsUnavailable) bassBoost.setStrength((short) strength);
        }
        @Override public void setVirtualizerStrength(int strength) {
            if (!effectsUnavailable) virtualizer.setStrength((short) strength);
        }
        @Override public void setEqualizerBandLevel(int band, int level) {
            if (!effectsUnavailable) equalizer.setBandLevel((short) band, (short) level);
        }
        @Override public void useEqualizerPreset(int preset) {
            if (!effectsUnavailable) equalizer.applyPreset((short) preset);
        }
        @Override public void setReverbPreset(int preset) {
            if (!effectsUnavailable) reverb.setPreset((short) preset);
        }
        @Override public void reloadEqualizerPresets() {
            if (!effectsUnavailable) equalizer.reloadPresets();
        }
        @Override public void setLockScreenEnabled(boolean enabled) { setLockScreen(enabled); }
    };
}
