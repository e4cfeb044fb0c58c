/*
 * Asks the remote service resolved from the locator to set a key to a value with a flag, and
 * passes it the BlockingResult to answer through. When RemoteCall invokes notifyEmpty, the
 * callback gets a null Bundle instead, which releases a waiting thread with no result.
 */
package app.ipc;

import android.os.RemoteException;

import app.common.Checks;

final class RemoteSetValueCall extends RemoteCall {

    final ServiceLocator locator;
    final String key;
    final String value;
    final boolean flag;
    final BlockingResult callback;

    RemoteSetValueCall(ServiceLocator locator, String key, String value, boolean flag, BlockingResult callback) {
        super(locator, true);
        this.locator = locator;
        this.key = key;
        this.value = value;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).setValue(key, value, flag, callback);
    }

    @Override protected final void notifyEmpty() {
        callback.onResultReceived(null);
    }
}
