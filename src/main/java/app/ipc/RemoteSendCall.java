/*
 * Sends a message with code 5 to the remote service resolved from the locator. The message carries
 * the key and the payload converted by BundleUtils.toBundle, and the two remaining bundle slots
 * are each built from null.
 */
package app.ipc;

import android.os.RemoteException;

import app.common.Checks;
import app.util.BundleUtils;

final class RemoteSendCall extends RemoteCall {

    final ServiceLocator locator;
    final String key;
    final Object payload;

    RemoteSendCall(ServiceLocator locator, boolean flag, int code, String key, Object payload, Object extra, Object extraTwo) {
        super(locator, false);
        this.locator = locator;
        this.key = key;
        this.payload = payload;
    }

    @Override
    final void execute() throws RemoteException {
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).sendMessage(5, key, BundleUtils.toBundle(payload), BundleUtils.toBundle(null), BundleUtils.toBundle(null));
    }
}
