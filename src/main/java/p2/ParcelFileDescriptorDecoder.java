package p2;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class ParcelFileDescriptorDecoder implements g2.ResourceDecoder {
  private final Downsampler bitmapDecoder;

  public ParcelFileDescriptorDecoder(Downsampler bitmapDecoder) {
    this.bitmapDecoder = bitmapDecoder;
  }


  @Override
  public boolean handles(
      Object source,
      g2.Options options) {
    // Throws ClassCastException if the source is not a ParcelFileDescriptor.
    return isFileSupported((ParcelFileDescriptor) source, options);
  }



  @Override
  public i2.Resource decode(
      Object source,
      int width,
      int height,
      g2.Options options)
      throws IOException {
    return decodeFile((ParcelFileDescriptor) source, width, height, options);
  }

  public i2.Resource decodeFile(
      ParcelFileDescriptor source, int width, int height, g2.Options options)
      throws IOException {
    // Delegates straight to the Downsampler; width and height are passed through unchanged.
    return bitmapDecoder.decode(source, width, height, options);
  }

  public boolean isFileSupported(
          ParcelFileDescriptor file,
          g2.Options options
  ) {
      // The size limit is checked first, so an oversized descriptor on those devices is refused
      // without asking the Downsampler.
      return isSizeAllowed(file) && bitmapDecoder.handles(file);
  }

    // On HUAWEI and HONOR devices only descriptors up to 512 MiB are decoded.
    private boolean isSizeAllowed(ParcelFileDescriptor file) {
        String manufacturer = Build.MANUFACTURER;
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            return file.getStatSize() <= 536870912L;
        }
        return true;
    }
}
