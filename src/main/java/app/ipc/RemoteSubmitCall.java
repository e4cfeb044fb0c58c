/*
 * Submits a name, value, flag and payload to the remote service resolved from the locator, passing
 * the inherited timeout. The payload is converted with BundleUtils.toBundle before sending, and no
 * callback is held, so nothing here waits for a reply.
 */
package app.ipc;

import android.os.RemoteException;

import app.common.Checks;
import app.util.BundleUtils;

final class RemoteSubmitCall extends RemoteCall {

    final ServiceLocator locator;
    final String name;
    final String value;
    final Object payload;
    final boolean flag;

    RemoteSubmitCall(ServiceLocator locator, String name, String value, Object payload, boolean flag) {
        super(locator, true);
        this.locator = locator;
        this.name = name;
        this.value = value;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    final void execute() throws RemoteException {
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).submit(name, value, BundleUtils.toBundle(payload), flag, timeout);
    }
}
