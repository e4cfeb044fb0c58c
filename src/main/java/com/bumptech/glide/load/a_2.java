/*
 * Runs a list of image header parsers in order over one image source and returns the first answer
 * that is not the "unknown" result: -1 for orientation, or ImageType.UNKNOWN for type. The source
 * can be a file descriptor rewinder, an InputStream or a ByteBuffer. Each public method wraps its
 * source in a small callback (g_2 for orientation, h_2 for type) that hands the source to one
 * parser and then puts it back before the next parser runs. d and h run the shared loop. An
 * exception from any parser leaves the loop at once and reaches the caller.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {
    /**
     * Callback that applies one parser to a captured source and gives its image type; h treats
     * UNKNOWN as "no answer, try the next parser".
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Callback that applies one parser to a captured source and gives its orientation; d treats -1
     * as "no answer, try the next parser".
     */
    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * A fresh FileInputStream is opened over the descriptor for each parser. rewindAndGet() is
     * called again after the parser finishes, both on success and when it throws. A thrown
     * exception stops the search without trying later parsers.
     */
    public static int a(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                int orientation;
                try {
                    // Each parser reads through a new buffered stream over the descriptor that
                    // rewindAndGet() returns, and the stream takes its buffer from arrayPool.
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(recyclableBufferedInputStream, arrayPool);
                } catch (Throwable th) {
                    // The stream is still null if rewindAndGet() or a constructor threw, so
                    // release() is only called on one that was built.
                    if (recyclableBufferedInputStream != null) {
                        recyclableBufferedInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // This is the success path, which also releases the stream and calls
                // rewindAndGet() before the result goes back to d.
                recyclableBufferedInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream gives -1 without calling any parser.
     */
    public static int b(final List<ImageHeaderParser> list, final InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        InputStream bufferedStream = inputStream;
        // mark/reset is what lets every parser start from the same byte, so a stream without it is
        // wrapped in a buffered stream from the pool.
        if (!bufferedStream.markSupported()) {
            bufferedStream = new RecyclableBufferedInputStream(bufferedStream, arrayPool);
        }
        // This final copy is needed because the anonymous callback can only capture a final or
        // effectively final local.
        final InputStream markedStream = bufferedStream;
        // The mark must be set before the loop, because every parser's finally block resets to it.
        // The limit is 5242880 bytes (5 × 1024 × 1024). Under the InputStream contract, reset()
        // may fail once a parser reads past that limit.
        bufferedStream.mark(5242880);
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, arrayPool);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives -1. The buffer is rewound to position 0 after every parser, including
     * one that throws.
     */
    public static int c(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    // The finally block sets the position to 0, not back to where it was. A buffer
                    // passed in at position 10 is read from 10 by the first parser and from 0 by
                    // every later one. The cast binds the call to Buffer.position(int), which
                    // older runtimes also provide.
                    return imageHeaderParser.getOrientation(byteBuffer, arrayPool);
                } finally {
                    ((Buffer) byteBuffer).position(0);
                }
            }
        });
    }

    /**
     * Asks each parser in list order and stops at the first result other than -1. For example, if
     * the parsers answer -1 and then 6, the result is 6 and the third parser is never called. An
     * empty list, or one where every parser answers -1, gives -1.
     */
    private static int d(List<ImageHeaderParser> list, g_2 orientationParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationParser.a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType e(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                ImageHeaderParser.ImageType imageType;
                try {
                    // getType needs no pool, but the buffered stream still draws its buffer from
                    // arrayPool.
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    imageType = imageHeaderParser.getType(recyclableBufferedInputStream);
                } catch (Throwable th) {
                    if (recyclableBufferedInputStream != null) {
                        recyclableBufferedInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                recyclableBufferedInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return imageType;
            }
        });
    }

    public static ImageHeaderParser.ImageType f(final List<ImageHeaderParser> list, final InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream gives UNKNOWN without calling any parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream bufferedStream = inputStream;
        if (!bufferedStream.markSupported()) {
            bufferedStream = new RecyclableBufferedInputStream(bufferedStream, arrayPool);
        }
        final InputStream markedStream = bufferedStream;
        // The mark and its 5242880-byte limit follow the same rule as in the orientation variant,
        // since each parser resets to it.
        bufferedStream.mark(5242880);
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * This variant takes no ArrayPool, because getType(ByteBuffer) is called without one.
     */
    public static ImageHeaderParser.ImageType g(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ((Buffer) byteBuffer).position(0);
                }
            }
        });
    }

    /**
     * Same loop as d, with UNKNOWN as the "no answer" value. The first other type wins, and an
     * empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 imageTypeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType imageType = imageTypeParser.a(list.get(i));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
