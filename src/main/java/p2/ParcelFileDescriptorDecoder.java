/*
 * Decodes bitmaps from ParcelFileDescriptor sources by delegating to a Downsampler. handles and
 * decode both cast the untyped source to a descriptor, and decode passes width, height and options
 * straight through. A source is accepted only when the manufacturer size check passes and the
 * Downsampler also accepts it.
 */
package p2;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;

public final class ParcelFileDescriptorDecoder implements ResourceDecoder {
  private final Downsampler bitmapDecoder;

  public ParcelFileDescriptorDecoder(Downsampler bitmapDecoder) {
    this.bitmapDecoder = bitmapDecoder;
  }


  @Override
  public boolean handles(
      Object source,
      Options options) {
    // A source that is not a ParcelFileDescriptor makes this cast throw rather than return false.
    return isFileSupported((ParcelFileDescriptor) source, options);
  }



  @Override
  public Resource decode(
      Object source,
      int width,
      int height,
      Options options)
      throws IOException {
    return decodeFile((ParcelFileDescriptor) source, width, height, options);
  }

  public Resource decodeFile(
      ParcelFileDescriptor source, int width, int height, Options options)
      throws IOException {
    return bitmapDecoder.decode(source, width, height, options);
  }

  public boolean isFileSupported(
          ParcelFileDescriptor file,
          Options options
  ) {
      // The size check runs first, so the Downsampler is not consulted for an oversized descriptor
      // on the listed devices.
      return isSizeAllowed(file) && bitmapDecoder.handles(file);
  }

    // On HUAWEI and HONOR devices only descriptors up to 512 MiB are decoded.
    private boolean isSizeAllowed(ParcelFileDescriptor file) {
        String manufacturer = Build.MANUFACTURER;
        // equalsIgnoreCase also matches forms such as "Huawei", and a null manufacturer fails both
        // tests.
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            // getStatSize reports -1 when the descriptor has no known size, so such descriptors
            // pass.
            return file.getStatSize() <= 536870912L;
        }
        return true;
    }
}
