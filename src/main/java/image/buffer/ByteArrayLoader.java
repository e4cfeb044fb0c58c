/*
 * Wraps a byte array as a Glide Resource. The constructor rejects null through Preconditions, get
 * hands back the same array, and getSize reports its length in bytes.
 */
package image.buffer;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A resource that holds image bytes from a given byte array.
 */
public class ByteArrayLoader implements Resource<byte[]> {

    private final byte[] bytes;

    public ByteArrayLoader(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * Nothing is released, so the array stays usable after Glide recycles this resource.
     */
    @Override
    public void recycle() {

    }
}
