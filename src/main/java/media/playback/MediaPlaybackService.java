/*
 * Defines a Binder IPC contract for controlling a media player from another component: queue
 * editing, transport controls, track and album queries, and audio-effect settings. Stub is the
 * receiving side: an implementation subclasses it, and onTransact turns each incoming transaction
 * code into a call on that subclass, writing the result into the reply parcel. Proxy is the
 * calling side: each method writes the interface token and its arguments into a request parcel and
 * sends it with a fixed code, then checks the reply for a remote exception before reading any
 * result. asInterface chooses between the local Stub object and a new Proxy, so both sides must
 * agree on the descriptor string, on each method's code, and on the order of every argument and
 * result.
 */
package media.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each of the 56 methods is tied to one transaction code from 1 to 56, used both by a case in
 * Stub.onTransact and by the matching Proxy method. Adding a method means picking an unused code
 * and using it in both places; changing a code on only one side sends calls to the wrong method.
 */
public interface MediaPlaybackService extends IInterface {
    /**
     * Transaction 38; the reply carries one int after the no-exception marker.
     */
    int getRepeatMode() throws RemoteException;

    /**
     * Transaction 45. It declares no RemoteException, so callers cannot catch that checked type
     * here; a remote failure arrives as a RuntimeException.
     */
    int getCurrentIndex();

    /**
     * Transaction 31; the reply carries one string.
     */
    String getDataPath() throws RemoteException;

    /**
     * Transaction 20; the reply carries one long.
     */
    long getPosition() throws RemoteException;

    /**
     * Transaction 39. It declares no RemoteException; the proxy reports a failed call unchecked.
     */
    int getPlaybackState();

    /**
     * Transaction 19; the reply carries one long.
     */
    long getDuration() throws RemoteException;

    /**
     * Transaction 48. It declares no RemoteException; the proxy reports a failed call unchecked.
     */
    int getQueueCapacity();

    /**
     * Transaction 11; the reply carries one int.
     */
    int getQueueLength() throws RemoteException;

    /**
     * Transaction 28; the reply carries a long array. A same-process caller gets the Stub itself
     * from asInterface and so receives the implementation's own array object, not one rebuilt from
     * a parcel.
     */
    long[] getQueueIds() throws RemoteException;

    /**
     * Transaction 9; the reply carries one int.
     */
    int getQueuePosition() throws RemoteException;

    /**
     * Transaction 24; the reply carries one long.
     */
    long getAlbumId() throws RemoteException;

    /**
     * Transaction 23; the reply carries one string.
     */
    String getAlbumName() throws RemoteException;

    /**
     * Transaction 25; the reply carries one string.
     */
    String getArtistName() throws RemoteException;

    /**
     * Transaction 34; the reply carries one int.
     */
    int getShuffleMode() throws RemoteException;

    /**
     * Transaction 26; the reply carries one long.
     */
    long getArtistId() throws RemoteException;

    /**
     * Transaction 35; first is sent before last, and one int comes back. It declares no
     * RemoteException.
     */
    int removeTracks(int first, int last);

    /**
     * Transaction 10; an int index goes out and one long comes back.
     */
    long getTrackIdAt(int index) throws RemoteException;

    /**
     * Transaction 22; the reply carries one string.
     */
    String getTrackName() throws RemoteException;

    /**
     * Transaction 2; the boolean travels as an int, where 0 means false.
     */
    boolean isPaused() throws RemoteException;

    /**
     * Transaction 1, the lowest code; the boolean travels as an int, where 0 means false.
     */
    boolean isEffectsUnavailable() throws RemoteException;

    /**
     * Transaction 43; the boolean travels as an int. It declares no RemoteException.
     */
    boolean isRepeating();

    /**
     * Transaction 47; the reply carries an int array. It declares no RemoteException.
     */
    int[] getQueueIndices();

    /**
     * Transaction 36; a long id goes out and one int comes back.
     */
    int removeTrack(long id) throws RemoteException;

    /**
     * Transaction 12; the boolean travels as an int, where 0 means false.
     */
    boolean isPlaying() throws RemoteException;

    /**
     * Transaction 55; it takes no arguments and returns nothing beyond the no-exception marker.
     */
    void reloadEqualizerPresets() throws RemoteException;

    /**
     * Transaction 56, the highest code in use; it takes no arguments and returns nothing.
     */
    void flush() throws RemoteException;

    /**
     * Transaction 18; it takes no arguments and returns nothing.
     */
    void next() throws RemoteException;

    /**
     * Transaction 5; the string is sent first, then the boolean as int 1 or 0.
     */
    void openFile(String str, boolean cache) throws RemoteException;

    /**
     * Transaction 8; the long array is sent before the position. It declares no RemoteException.
     */
    void openList(long[] list, int position);

    /**
     * Transaction 3; it takes no arguments and returns nothing.
     */
    void enableEffects() throws RemoteException;

    /**
     * Transaction 14; it takes no arguments and returns nothing.
     */
    void closeFile() throws RemoteException;

    /**
     * Transaction 46; it takes no arguments and returns nothing.
     */
    void disableEffects() throws RemoteException;

    /**
     * Transaction 27; the long array is sent before the position.
     */
    void replaceQueue(long[] list, int position) throws RemoteException;

    /**
     * Transaction 42; it takes no arguments. It declares no RemoteException.
     */
    void rewind();

    /**
     * Transaction 21; one long goes out and one long comes back.
     */
    long seek(long position) throws RemoteException;

    /**
     * Transaction 30; one int goes out.
     */
    void setQueuePosition(int index) throws RemoteException;

    /**
     * Transaction 44; one int goes out.
     */
    void setBassBoostStrength(int strength) throws RemoteException;

    /**
     * Transaction 7; the long array is sent before action.
     */
    void enqueue(long[] list, int action) throws RemoteException;

    /**
     * Transaction 29; index is sent before newIndex.
     */
    void moveQueueItem(int index, int newIndex) throws RemoteException;

    /**
     * Transaction 41; it takes no arguments. It declares no RemoteException.
     */
    void clearQueue();

    /**
     * Transaction 40; the boolean travels as int 1 or 0.
     */
    void setLockScreenEnabled(boolean enabled) throws RemoteException;

    /**
     * Transaction 33; one int goes out.
     */
    void setShuffleMode(int mode) throws RemoteException;

    /**
     * Transaction 37; one int goes out.
     */
    void setRepeatMode(int mode) throws RemoteException;

    /**
     * Transaction 6; one string goes out. It declares no RemoteException.
     */
    void setDataPath(String path);

    /**
     * Transaction 16; it takes no arguments and returns nothing.
     */
    void play() throws RemoteException;

    /**
     * Transaction 17; it takes no arguments and returns nothing.
     */
    void previous() throws RemoteException;

    /**
     * Transaction 13; it takes no arguments and returns nothing.
     */
    void stop() throws RemoteException;

    /**
     * Transaction 51; band is sent before level.
     */
    void setEqualizerBandLevel(int band, int level) throws RemoteException;

    /**
     * Transaction 52; one int goes out.
     */
    void useEqualizerPreset(int preset) throws RemoteException;

    /**
     * Transaction 53; one int goes out.
     */
    void setReverbPreset(int preset) throws RemoteException;

    /**
     * Transaction 54; one int goes out.
     */
    void setVirtualizerStrength(int strength) throws RemoteException;

    /**
     * Transaction 32; the reply carries one long.
     */
    long getAudioId() throws RemoteException;

    /**
     * Transaction 50; the reply carries one int. It declares no RemoteException.
     */
    int getVolume();

    /**
     * Transaction 49; the reply carries a string array. It declares no RemoteException.
     */
    String[] getPlaylistNames();

    /**
     * Transaction 4; the reply carries one int. It declares no RemoteException.
     */
    int getPlaylistSize();

    /**
     * Transaction 15; it takes no arguments and returns nothing.
     */
    void pause() throws RemoteException;

    /**
     * Receiving end of the contract: a concrete subclass supplies all 56 methods, and Binder
     * routes each incoming request through onTransact to them. Because the class is itself a
     * Binder, one instance is both the IPC endpoint and the local implementation.
     */
    public abstract class Stub extends Binder implements MediaPlaybackService {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder
            // returns it. asInterface relies on that to give a same-process caller the object
            // itself and skip parceling.
            attachInterface(this, "com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
        }

        /**
         * Turns an IBinder into this interface. A null binder gives null. A binder whose local
         * interface under the descriptor is a MediaPlaybackService is returned as that object, so
         * calls are plain Java calls. Any other binder, such as one from another process, is
         * wrapped in a new Proxy that parcels each call.
         */
        public static MediaPlaybackService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
            // The instanceof test covers a local object registered under the same descriptor that
            // does not implement this interface; such a binder is treated like a remote one and
            // wrapped in a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof MediaPlaybackService)) {
                return new Proxy(iBinder);
            }
            return (MediaPlaybackService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own Binder, so the object itself is what gets handed across
            // processes.
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes 1 to 16777215 are Binder's range for user calls. For these the request must
            // start with this descriptor, and enforceInterface throws on any other token, so a
            // caller speaking another interface cannot reach the cases below. Codes outside that
            // range, such as the descriptor query, skip the check.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
            }
            switch (i) {
                case 1:
                    // A boolean result is sent as int 1 or 0. The Proxy decodes it with a nonzero
                    // test.
                    boolean effectsUnavailable = isEffectsUnavailable();
                    // The marker must come before the value. The Proxy calls readException first,
                    // which consumes the marker, and only then reads the result; reversed,
                    // readException would take the value as the header.
                    parcel2.writeNoException();
                    parcel2.writeInt(effectsUnavailable ? 1 : 0);
                    return true;
                case 2:
                    boolean paused = isPaused();
                    parcel2.writeNoException();
                    parcel2.writeInt(paused ? 1 : 0);
                    return true;
                case 3:
                    enableEffects();
                    parcel2.writeNoException();
                    return true;
                case 4:
                    int playlistSize = getPlaylistSize();
                    parcel2.writeNoException();
                    parcel2.writeInt(playlistSize);
                    return true;
                case 5:
                    // Java evaluates arguments left to right, so the string is read before the int
                    // flag, the same order openFile in the Proxy writes them. The nonzero test
                    // turns the flag back into a boolean.
                    openFile(parcel.readString(), parcel.readInt() != 0);
                    parcel2.writeNoException();
                    return true;
                case 6:
                    setDataPath(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 7:
                    // The array is rebuilt first and the int read after it, mirroring enqueue in
                    // the Proxy, which writes the array and then action.
                    enqueue(parcel.createLongArray(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 8:
                    // Same layout as enqueue: the long array first, then the position int.
                    openList(parcel.createLongArray(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 9:
                    int queuePosition = getQueuePosition();
                    parcel2.writeNoException();
                    parcel2.writeInt(queuePosition);
                    return true;
                case 10:
                    // The index is read from the request before the lookup. For example, a proxy
                    // call getTrackIdAt(3) arrives here as the int 3, and the long returned for
                    // index 3 goes back after the marker.
                    long trackIdAt = getTrackIdAt(parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeLong(trackIdAt);
                    return true;
                case 11:
                    int queueLength = getQueueLength();
                    parcel2.writeNoException();
                    parcel2.writeInt(queueLength);
                    return true;
                case 12:
                    boolean playing = isPlaying();
                    parcel2.writeNoException();
                    parcel2.writeInt(playing ? 1 : 0);
                    return true;
                case 13:
                    stop();
                    parcel2.writeNoException();
                    return true;
                case 14:
                    closeFile();
                    parcel2.writeNoException();
                    return true;
                case 15:
                    pause();
                    parcel2.writeNoException();
                    return true;
                case 16:
                    play();
                    parcel2.writeNoException();
                    return true;
                case 17:
                    previous();
                    parcel2.writeNoException();
                    return true;
                case 18:
                    next();
                    parcel2.writeNoException();
                    return true;
                case 19:
                    long duration = getDuration();
                    parcel2.writeNoException();
                    parcel2.writeLong(duration);
                    return true;
                case 20:
                    long position = getPosition();
                    parcel2.writeNoException();
                    parcel2.writeLong(position);
                    return true;
                case 21:
                    // The requested position is read as a long, and the reply carries the long
                    // that the implementation's seek returned, not the requested value.
                    long seek = seek(parcel.readLong());
                    parcel2.writeNoException();
                    parcel2.writeLong(seek);
                    return true;
                case 22:
                    String trackName = getTrackName();
                    parcel2.writeNoException();
                    parcel2.writeString(trackName);
                    return true;
                case 23:
                    String albumName = getAlbumName();
                    parcel2.writeNoException();
                    parcel2.writeString(albumName);
                    return true;
                case 24:
                    long albumId = getAlbumId();
                    parcel2.writeNoException();
                    parcel2.writeLong(albumId);
                    return true;
                case 25:
                    String artistName = getArtistName();
                    parcel2.writeNoException();
                    parcel2.writeString(artistName);
                    return true;
                case 26:
                    long artistId = getArtistId();
                    parcel2.writeNoException();
                    parcel2.writeLong(artistId);
                    return true;
                case 27:
                    // The array is read before the position, matching replaceQueue in the Proxy.
                    replaceQueue(parcel.createLongArray(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 28:
                    long[] queueIds = getQueueIds();
                    parcel2.writeNoException();
                    parcel2.writeLongArray(queueIds);
                    return true;
                case 29:
                    // Left-to-right evaluation makes the first readInt the current index and the
                    // second the new one. For example, a proxy call moveQueueItem(2, 5) writes 2
                    // then 5 and arrives here as moveQueueItem(2, 5).
                    moveQueueItem(parcel.readInt(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 30:
                    setQueuePosition(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 31:
                    String dataPath = getDataPath();
                    parcel2.writeNoException();
                    parcel2.writeString(dataPath);
                    return true;
                case 32:
                    long audioId = getAudioId();
                    parcel2.writeNoException();
                    parcel2.writeLong(audioId);
                    return true;
                case 33:
                    setShuffleMode(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 34:
                    int shuffleMode = getShuffleMode();
                    parcel2.writeNoException();
                    parcel2.writeInt(shuffleMode);
                    return true;
                case 35:
                    // First and last are read in write order, and the int returned by removeTracks
                    // is sent back. For example, removeTracks(0, 4) from a proxy arrives
                    // unchanged.
                    int removedFromRange = removeTracks(parcel.readInt(), parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeInt(removedFromRange);
                    return true;
                case 36:
                    // A long id comes in and an int goes back, so this code's request and reply
                    // layouts differ from code 35's.
                    int removedCount = removeTrack(parcel.readLong());
                    parcel2.writeNoException();
                    parcel2.writeInt(removedCount);
                    return true;
                case 37:
                    setRepeatMode(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 38:
                    int repeatMode = getRepeatMode();
                    parcel2.writeNoException();
                    parcel2.writeInt(repeatMode);
                    return true;
                case 39:
                    int playbackState = getPlaybackState();
                    parcel2.writeNoException();
                    parcel2.writeInt(playbackState);
                    return true;
                case 40:
                    // Any nonzero int means true here. The Proxy only ever sends 1 or 0.
                    setLockScreenEnabled(parcel.readInt() != 0);
                    parcel2.writeNoException();
                    return true;
                case 41:
                    clearQueue();
                    parcel2.writeNoException();
                    return true;
                case 42:
                    rewind();
                    parcel2.writeNoException();
                    return true;
                case 43:
                    boolean isRepeating = isRepeating();
                    parcel2.writeNoException();
                    parcel2.writeInt(isRepeating ? 1 : 0);
                    return true;
                case 44:
                    setBassBoostStrength(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 45:
                    int currentIndex = getCurrentIndex();
                    parcel2.writeNoException();
                    parcel2.writeInt(currentIndex);
                    return true;
                case 46:
                    disableEffects();
                    parcel2.writeNoException();
                    return true;
                case 47:
                    // The int array is written whole, and the Proxy rebuilds it with
                    // createIntArray.
                    int[] queueIndices = getQueueIndices();
                    parcel2.writeNoException();
                    parcel2.writeIntArray(queueIndices);
                    return true;
                case 48:
                    int queueCapacity = getQueueCapacity();
                    parcel2.writeNoException();
                    parcel2.writeInt(queueCapacity);
                    return true;
                case 49:
                    // The string array is written whole, and the Proxy rebuilds it with
                    // createStringArray.
                    String[] playlistNames = getPlaylistNames();
                    parcel2.writeNoException();
                    parcel2.writeStringArray(playlistNames);
                    return true;
                case 50:
                    int volume = getVolume();
                    parcel2.writeNoException();
                    parcel2.writeInt(volume);
                    return true;
                case 51:
                    // Band is read before level. For example, setEqualizerBandLevel(1, 300) from a
                    // proxy writes 1 then 300 and arrives here with those values in place.
                    setEqualizerBandLevel(parcel.readInt(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 52:
                    useEqualizerPreset(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 53:
                    setReverbPreset(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 54:
                    setVirtualizerStrength(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 55:
                    reloadEqualizerPresets();
                    parcel2.writeNoException();
                    return true;
                case 56:
                    flush();
                    parcel2.writeNoException();
                    return true;
                // 1598968902 is the value of Binder.INTERFACE_TRANSACTION. The reply is just the
                // descriptor, so a client can ask which interface this binder serves. It lies
                // outside the checked range, so no token is expected in the request.
                case 1598968902:
                    parcel2.writeString("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    return true;
            }
            // Any other code goes to Binder's default handling, which keeps the framework's
            // built-in transactions working; its return value tells the caller whether the code
            // was handled.
            return super.onTransact(i, parcel, parcel2, i2);
        }

        /**
         * Calling side for a binder that is not a local Stub. Each method follows the same
         * sequence: obtain a request and a reply parcel, write the token, write the arguments,
         * transact with flags 0, call readException, read any result, and recycle both parcels in
         * finally. The only state is mRemote, and every call uses its own parcels.
         */
        private static class Proxy implements MediaPlaybackService {
            /**
             * The binder every transact goes to. It is set once in the constructor and also
             * returned by asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public void replaceQueue(long[] ids, int position) throws RemoteException {
                // Both parcels come from Parcel's pool and are returned in finally, so they are
                // released even when transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument.
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeLongArray(ids);
                    parcel.writeInt(position);
                    // Flags 0 make this a blocking two-way call: the thread waits until the remote
                    // onTransact has filled parcel2.
                    this.mRemote.transact(27, parcel, parcel2, 0);
                    // readException rethrows an exception the remote side wrote in place of the
                    // no-exception marker. For a void method nothing else is read.
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void setVirtualizerStrength(int strength) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(strength);
                    this.mRemote.transact(54, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The reply is read only after readException, and any nonzero int counts as paused.
             */
            public boolean isPaused() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * i is the current position and i2 the target. They are written in that order because
             * the Stub's first readInt becomes the index argument.
             */
            public void moveQueueItem(int i, int i2) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(i);
                    parcel.writeInt(i2);
                    this.mRemote.transact(29, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The int from the reply is returned as it is; no check against a set of modes happens
             * on this side.
             */
            public int getRepeatMode() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(38, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public boolean isEffectsUnavailable() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(1, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void disableEffects() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(46, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void enableEffects() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(3, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The reply carries one long, read only after the marker has been consumed.
             */
            public long getAlbumId() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(24, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void setLockScreenEnabled(boolean enabled) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    // true is sent as 1 and false as 0, matching the nonzero test in onTransact.
                    // For example, setLockScreenEnabled(true) sends the token followed by the int 1.
                    int i = 0;
                    if (enabled) {
                        i = 1;
                    }
                    parcel.writeInt(i);
                    this.mRemote.transact(40, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The mode int is sent unchecked; any range rule belongs to the implementation.
             */
            public void setShuffleMode(int mode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(mode);
                    this.mRemote.transact(33, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * For example, removeTrack(42) sends the long 42 under code 36 and returns the int the
             * implementation produced.
             */
            public int removeTrack(long id) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeLong(id);
                    this.mRemote.transact(36, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void closeFile() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(14, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The position is sent as a long, and the long returned is whatever the remote seek
             * returned, passed through unchanged.
             */
            public long seek(long position) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeLong(position);
                    this.mRemote.transact(21, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The strength int is sent as given; this side applies no limits.
             */
            public void setBassBoostStrength(int strength) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(strength);
                    this.mRemote.transact(44, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public long getDuration() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(19, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public boolean isPlaying() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(12, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void pause() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(15, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The string is read after readException, so a remote failure throws here instead of
             * returning a value.
             */
            public String getAlbumName() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(23, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Returns the remote binder, not this proxy. Passing the interface onward therefore
             * hands over the underlying binder, and the receiver's asInterface can still find a
             * local object if one exists.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public void setReverbPreset(int preset) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(preset);
                    this.mRemote.transact(53, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getQueuePosition() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(9, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public String getArtistName() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(25, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void flush() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(56, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public long getArtistId() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(26, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void setQueuePosition(int index) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(index);
                    this.mRemote.transact(30, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public long getAudioId() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(32, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void previous() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(17, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * For example, getTrackIdAt(0) sends the token and the int 0 under code 10, and the
             * single long in the reply is returned.
             */
            public long getTrackIdAt(int index) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(index);
                    this.mRemote.transact(10, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public String getTrackName() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(22, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void reloadEqualizerPresets() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(55, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getQueueLength() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(11, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void next() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(18, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getShuffleMode() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(34, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Band is written before level. For example, setEqualizerBandLevel(2, -150) sends 2
             * then -150, and the Stub reads them back in that order.
             */
            public void setEqualizerBandLevel(int band, int level) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(band);
                    parcel.writeInt(level);
                    this.mRemote.transact(51, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(13, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public String getDataPath() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(31, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void useEqualizerPreset(int preset) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(preset);
                    this.mRemote.transact(52, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void play() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(16, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Although the parameter is called paths, it carries a long array. It is written
             * before action, so enqueue({4, 8}, 2) sends two longs and then the int 2.
             */
            public void enqueue(long[] paths, int action) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeLongArray(paths);
                    parcel.writeInt(action);
                    this.mRemote.transact(7, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * createLongArray builds a new array from the reply. The caller holds its own array,
             * separate from the one the remote side wrote.
             */
            public long[] getQueueIds() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(28, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.createLongArray();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * toQueue is written after the path as int 1 or 0, and the Stub turns it back into a
             * boolean with a nonzero test.
             */
            public void openFile(String path, boolean toQueue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeString(path);
                    parcel.writeInt(toQueue ? 1 : 0);
                    this.mRemote.transact(5, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void setRepeatMode(int mode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(mode);
                    this.mRemote.transact(37, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public long getPosition() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(20, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            // The methods below declare no RemoteException, so a failed transaction is rethrown unchecked.
            public int getPlaylistSize() {
                // The parcels are obtained before the try, so finally always has both to recycle,
                // even on the wrapped-exception path.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(4, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } catch (RemoteException e) {
                    // The RemoteException is kept as the cause, so a caller can unwrap it from the
                    // RuntimeException.
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The path string is sent as the only argument, and the method returns after the
             * marker is checked.
             */
            public void setDataPath(String path) {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeString(path);
                    this.mRemote.transact(6, parcel, parcel2, 0);
                    parcel2.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The array is written before the position, matching the Stub's read order for code 8.
             */
            public void openList(long[] list, int position) {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeLongArray(list);
                    parcel.writeInt(position);
                    this.mRemote.transact(8, parcel, parcel2, 0);
                    parcel2.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * First is written before last. For example, removeTracks(0, 4) sends 0 then 4 and
             * returns the int the implementation produced for that range.
             */
            public int removeTracks(int first, int last) {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    parcel.writeInt(first);
                    parcel.writeInt(last);
                    this.mRemote.transact(35, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Returns the raw int state; this side gives no meaning to particular values.
             */
            public int getPlaybackState() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(39, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void clearQueue() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(41, parcel, parcel2, 0);
                    parcel2.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void rewind() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(42, parcel, parcel2, 0);
                    parcel2.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Any nonzero reply int counts as true, matching the 1 or 0 the Stub writes.
             */
            public boolean isRepeating() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(43, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getCurrentIndex() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(45, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * createIntArray builds the result from the reply after readException has confirmed
             * success.
             */
            public int[] getQueueIndices() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(47, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.createIntArray();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getQueueCapacity() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(48, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * createStringArray rebuilds the array the Stub wrote with writeStringArray.
             */
            public String[] getPlaylistNames() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(49, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.createStringArray();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same wrapped-exception pattern as the other methods that declare no RemoteException;
             * the reply carries one int.
             */
            public int getVolume() {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.example.app.mp3cscp.player.servicefun.IMediaPlaybackService");
                    this.mRemote.transact(50, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
