/*
 * Carries a web message payload that is either a String or a byte array, together with optional
 * message ports. dataKind records which one is held: 0 for String, 1 for ArrayBuffer.
 * getStringData checks that kind first and throws IllegalStateException on a mismatch. Only the
 * byte-array constructor rejects a null payload.
 */
package webkit.compat;

import androidx.webkit.WebMessagePortCompat;

import java.util.Objects;

public class MessageData {
    private final String stringData;
    private final byte[] bufferData;
    private final WebMessagePortCompat[] ports;
    private final int dataKind;

    public MessageData(String data, WebMessagePortCompat[] ports) {
        this.stringData = data;
        this.bufferData = null;
        this.ports = ports;
        this.dataKind = 0;
    }

    public MessageData(byte[] data, WebMessagePortCompat[] ports) {
        this.bufferData = (byte[]) Objects.requireNonNull(data);
        this.stringData = null;
        this.ports = ports;
        this.dataKind = 1;
    }

    /**
     * For example, calling getStringData on a byte-array message throws with the text "ArrayBuffer
     * expected, but got String".
     */
    private void checkKind(int kind) {
        if (kind != this.dataKind) {
            throw new IllegalStateException("Wrong data accessor type detected. "
                    + kindName(this.dataKind) + " expected, but got " + kindName(kind));
        }
    }

    /**
     * Any kind other than 0 or 1 is reported as "Unknown".
     */
    private String kindName(int kind) {
        switch (kind) {
            case 0:
                return "String";
            case 1:
                return "ArrayBuffer";
            default:
                return "Unknown";
        }
    }

    public String getStringData() {
        checkKind(0);
        return stringData;
    }
}
