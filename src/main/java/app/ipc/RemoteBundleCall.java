/*
 * Sends a Bundle to the remote service resolved from the locator, with the inherited timeout and
 * the BlockingResult the service answers through. When RemoteCall invokes notifyEmpty, the
 * callback receives a null Bundle so a thread waiting on it is released.
 */
package app.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import app.common.Checks;

final class RemoteBundleCall extends RemoteCall {

    final ServiceLocator locator;
    final Bundle bundle;
    final BlockingResult callback;

    RemoteBundleCall(ServiceLocator locator, Bundle bundle, BlockingResult callback) {
        super(locator, true);
        this.locator = locator;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).sendBundle(bundle, callback, timeout);
    }

    @Override protected final void notifyEmpty() {
        callback.onResultReceived(null);
    }
}
