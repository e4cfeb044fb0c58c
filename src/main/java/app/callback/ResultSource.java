/*
 * Declares getHandle, which returns a Handle, and a no-argument release.
 */
package app.callback;

import handles.Handle;

public interface ResultSource {
    Handle getHandle();
    void release();
}
