/*
 * Lets Glide re-read a ByteBuffer from the start through the DataRewinder contract. Factory builds
 * one rewinder per buffer. Each rewindAndGet sets the position back to 0, so a second decoder
 * attempt sees the same bytes as the first.
 */
package image.buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder {
    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static class Factory implements DataRewinder.Factory {
        @Override
        public DataRewinder build(Object data) {
            // Data of any other type fails the cast with a ClassCastException.
            return buildRewinder((ByteBuffer) data);
        }

        public DataRewinder buildRewinder(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }
    }
}
