/*
 * Reads the whole file into memory, indexes its MPEG Layer III frames in readFrames, and lets two
 * seek bars pick start and end times in ms. readFrames fills frameOffsets and frameTimes in step,
 * each ending with a closing entry, and onCreate closes the screen when no frame was found. On
 * Save, save maps both times to frame indexes with frameAt. It then writes the frame-aligned bytes
 * between the two offsets to the first free name of the form base_cutN.mp3 and has the media
 * scanner add it.
 */
package com.evnelio.app.mp3cscp.cutter;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The audio cutter. Opened with the extras "path" and "id" of an MP3 song, it lets the user pick a
 * start and an end, and Save writes the whole MPEG frames between them to a new file beside the
 * original (without the ID3 tag), which the media scanner then adds.
 */
public class CutterActivity extends BaseAppCompatActivity {

    /**
     * Gives kbit/s per 4-bit bitrate index, the first table for MPEG 1 and the second for MPEG 2
     * and 2.5; readFrames rejects indexes 0 and 15 before any lookup.
     */
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Gives Hz per 2-bit rate index for MPEG 1; readFrames halves these for MPEG 2 and quarters
     * them for MPEG 2.5.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private File source;
    private byte[] data;
    /**
     * Byte offset and start time (ms) of each Layer III frame; one more offset ends the last frame.
     */
    private final ArrayList<Integer> frameOffsets = new ArrayList<>();
    /**
     * Stays the same length as frameOffsets; times are whole ms, truncated from a running double
     * total.
     */
    private final ArrayList<Long> frameTimes = new ArrayList<>();
    private SeekBar startBar;
    private SeekBar endBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);
        source = new File(getIntent().getStringExtra("path"));
        try {
            data = Files.readAllBytes(source.toPath());
            readFrames();
        } catch (IOException e) {
            // A read error leaves no frames, so the check below closes the screen.
            frameTimes.clear();
        }
        // Fewer than two entries means only the closing entry exists, so no valid frame was found.
        if (frameTimes.size() < 2) {
            Toast.makeText(this, R.string.cutter_unsupported, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.cutter_title)).setText(source.getName());
        final TextView startText = findViewById(R.id.cutter_start_time);
        final TextView endText = findViewById(R.id.cutter_end_time);
        startBar = findViewById(R.id.cutter_start);
        endBar = findViewById(R.id.cutter_end);
        // The closing time is the total length in ms and sets the range of both bars.
        final int duration = (int) (long) frameTimes.get(frameTimes.size() - 1);
        startBar.setMax(duration);
        endBar.setMax(duration);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Refreshes both labels, whichever bar moved.
                startText.setText(getString(R.string.cutter_start, PlayerUtils.formatDuration(startBar.getProgress())));
                endText.setText(getString(R.string.cutter_end, PlayerUtils.formatDuration(endBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // The end bar starts at the file's end and the start bar at 0, so an untouched Save covers
        // every frame.
        endBar.setProgress(duration);
        listener.onProgressChanged(endBar, duration, false);
        findViewById(R.id.cutter_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bars are not kept in order; save rejects a start at or after the end.
                save(startBar.getProgress(), endBar.getProgress());
            }
        });
    }

    /**
     * Walks the frame headers after an ID3v2 tag, up to the first byte that starts no frame (an
     * ID3v1 tag or the end). The last time entry is the end of the last frame.
     */
    private void readFrames() {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The ID3v2 size is syncsafe, with 7 bits per byte, and excludes the 10-byte header:
            // bytes 0, 0, 2, 1 give 2<<7|1 = 257, so frames start at 267. Flag bit 0x10 adds a
            // 10-byte footer.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0)
                pos += 10;
        }
        double time = 0;
        while (pos + 4 <= data.length) {
            final int b1 = data[pos + 1] & 0xff;
            final int b2 = data[pos + 2] & 0xff;
            final int version = (b1 >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
            final int bitrateIndex = b2 >> 4;
            final int rateIndex = (b2 >> 2) & 3;
            // Stops at the first bytes that are not a usable Layer III header: missing 11 sync
            // bits, the reserved version 1, another layer, a free or bad bitrate index, or the
            // reserved rate index.
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
                break;
            final int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            final int samples = version == 3 ? 1152 : 576;
            final int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
            // Computes the frame size in bytes plus the padding bit. For MPEG 1 at 128 kbit/s and
            // 44100 Hz, 1152/8 = 144 and 144*128000/44100 = 417 in integer division, so frames are
            // 417 or 418 bytes.
            final int length = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
            // A truncated last frame is left out.
            if (pos + length > data.length)
                break;
            // A first frame holding a Xing/Info header describes the whole file; a cut leaves it out.
            final String head = new String(data, pos, Math.min(length, 64), StandardCharsets.ISO_8859_1);
            // Only the very first frame is tested; a skipped Xing/Info frame adds no time, so
            // times start at 0 with the frame after it.
            if (!(frameOffsets.isEmpty() && (head.contains("Xing") || head.contains("Info")))) {
                frameOffsets.add(pos);
                frameTimes.add((long) time);
                // MPEG 1 at 44100 Hz adds 1152*1000/44100, about 26.12 ms, per frame; keeping the
                // total as a double avoids drift from truncation.
                time += samples * 1000.0 / sampleRate;
            }
            pos += length;
        }
        frameOffsets.add(pos);
        frameTimes.add((long) time);
    }

    private int frameAt(long ms) {
        int i = 0;
        // Returns the first frame starting at or after ms, or the closing index when ms is past
        // every start. With starts 0, 26 and 52, ms 30 gives 2.
        while (i < frameTimes.size() - 1 && frameTimes.get(i) < ms)
            i++;
        return i;
    }

    private void save(long startMs, long endMs) {
        final int first = frameAt(startMs);
        final int last = frameAt(endMs);
        // An end that maps to the same or an earlier frame leaves nothing to write.
        if (last <= first) {
            Toast.makeText(this, R.string.cutter_range, Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = source.getName();
        final int dot = name.lastIndexOf('.');
        // A dot at index 0 is not taken as an extension, so a name like ".x" is kept whole.
        final String base = dot > 0 ? name.substring(0, dot) : name;
        File target;
        int n = 1;
        // Tries base_cut1.mp3, base_cut2.mp3 and so on, beside the source, until a name is free.
        do {
            target = new File(source.getParentFile(), base + "_cut" + n++ + ".mp3");
        } while (target.exists());
        final int from = frameOffsets.get(first);
        try (FileOutputStream out = new FileOutputStream(target)) {
            // The end offset is exclusive: start 0 and end 30 ms over starts 0, 26 and 52 write
            // frames 0 and 1.
            out.write(data, from, frameOffsets.get(last) - from);
        } catch (IOException e) {
            // A failed write removes the partial file.
            target.delete();
            Toast.makeText(this, R.string.cutter_failed, Toast.LENGTH_LONG).show();
            return;
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{target.getAbsolutePath()}, null, null);
        Toast.makeText(this, getString(R.string.cutter_saved, target.getName()), Toast.LENGTH_LONG).show();
        finish();
    }
}
