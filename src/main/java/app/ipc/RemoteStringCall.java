/*
 * Requests the string stored under a key from the remote service, and the reply lands in the
 * BlockingResult, where getStringResult reads its "r" entry. notifyEmpty delivers a null Bundle,
 * which getStringResult turns into a null string.
 */
package app.ipc;

import android.os.RemoteException;

import app.common.Checks;

final class RemoteStringCall extends RemoteCall {

    final ServiceLocator locator;
    final String key;
    final BlockingResult callback;

    RemoteStringCall(ServiceLocator locator, String key, BlockingResult callback) {
        super(locator, true);
        this.locator = locator;
        this.key = key;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).requestString(key, callback);
    }

    @Override protected final void notifyEmpty() {
        callback.onResultReceived(null);
    }
}
