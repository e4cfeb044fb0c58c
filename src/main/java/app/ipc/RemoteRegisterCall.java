/*
 * Registers a BlockingResult as a callback on the remote service resolved from the locator. When
 * RemoteCall invokes notifyEmpty, the callback gets a null Bundle, so any thread blocked in
 * waitForResult returns.
 */
package app.ipc;

import android.os.RemoteException;

import app.common.Checks;

final class RemoteRegisterCall extends RemoteCall {

    final ServiceLocator locator;
    final BlockingResult callback;

    RemoteRegisterCall(ServiceLocator locator, BlockingResult callback) {
        super(locator, true);
        this.locator = locator;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).registerCallback(callback);
    }

    @Override protected final void notifyEmpty() {
        callback.onResultReceived(null);
    }
}
