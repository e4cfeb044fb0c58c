package mediastub;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Makes small tagged MP3 files (silent MPEG-1 Layer III frames) for tests. */
public final class TestAudioFiles {

    // MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono: 144-byte frames of 36 ms; all-zero data is silence
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x18, (byte) 0xC0};
    private static final int FRAME_SIZE = 144, FRAME_MS = 36;

    private TestAudioFiles() {
    }

    /**
     * Writes about millis of silence to file as MP3 and tags it with title, artist, album, genre,
     * year and track (a null text or a 0 number leaves that field out). Returns file.
     */
    public static File writeMp3(File file, int millis, String title, String artist, String album,
                                String genre, int year, int track) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] frame = new byte[FRAME_SIZE];
            System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
            for (int i = 0; i < millis / FRAME_MS; i++) {
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        String[] values = {title, artist, album, genre, year == 0 ? null : String.valueOf(year),
                track == 0 ? null : String.valueOf(track)};
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE,
                FieldKey.YEAR, FieldKey.TRACK};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                tag.setField(keys[i], values[i]);
            }
        }
        audio.commit();
        return file;
    }

    /**
     * A new temporary folder with three files: a1.mp3 "Alpha" (Ann, First Album, Rock, 2001,
     * track 1, 2 s), a2.mp3 "Beta" (Ann, First Album, Rock, 2001, track 2, 3 s) and b1.mp3 "Gamma"
     * (Bob, Second Album, Jazz, 1999, track 1, 1 s).
     */
    public static File makeLibrary() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        folder.deleteOnExit();
        writeMp3(new File(folder, "a1.mp3"), 2000, "Alpha", "Ann", "First Album", "Rock", 2001, 1);
        writeMp3(new File(folder, "a2.mp3"), 3000, "Beta", "Ann", "First Album", "Rock", 2001, 2);
        writeMp3(new File(folder, "b1.mp3"), 1000, "Gamma", "Bob", "Second Album", "Jazz", 1999, 1);
        for (File file : folder.listFiles()) {
            file.deleteOnExit();
        }
        return folder;
    }
}
