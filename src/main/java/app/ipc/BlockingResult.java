/*
 * Lets a caller block until a remote reply arrives. onResultReceived stores the reply Bundle and
 * wakes a waiter, and waitForResult sleeps on the same monitor for up to the timeout before
 * reading whatever was stored. The received flag is guarded by that lock, so a waiter that arrives
 * after the reply returns at once. castResult pulls the "r" entry out of a reply and casts it to
 * the type the caller expects.
 */
package app.ipc;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResult extends BaseResult {

    private final AtomicReference result = new AtomicReference();
    private boolean received;

    /**
     * Returns null when the bundle or its "r" entry is absent; a wrong type is logged with both
     * class names and the ClassCastException is rethrown to the caller.
     */
    public static final Object castResult(Bundle bundle, Class c) {
        Object result = null;
        if (bundle != null) {
            Object item = bundle.get("r");
            if (item != null) {
                try {
                    result = c.cast(item);
                } catch (ClassCastException e) {
                    Log.w("AM", String.format("Unexpected object type. Expected, Received: %s, %s", c.getCanonicalName(), item.getClass().getCanonicalName()), e);
                    throw e;
                }
            }
        }
        return result;
    }

    @Override
    public final void onResultReceived(Bundle bundle) {
        synchronized (result) {
            try {
                result.set(bundle);
                received = true;
            } finally {
                result.notify();
            }
        }
    }

    public final String getStringResult(long timeoutMillis) {
        return (String) castResult(waitForResult(timeoutMillis), String.class);
    }

    /**
     * Returns null if the thread is interrupted; a timeout with no reply also yields null because
     * nothing has been stored.
     */
    public final Bundle waitForResult(long timeoutMillis) {
        synchronized (result) {
            if (!received) {
                try {
                    result.wait(timeoutMillis);
                } catch (InterruptedException ex) {
                    return null;
                }
            }
            return (Bundle) result.get();
        }
    }
}
