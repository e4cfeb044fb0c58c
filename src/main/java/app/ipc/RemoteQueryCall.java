/*
 * Runs a query on the remote service resolved from the locator, forwarding the name, label, bundle
 * and both flags unchanged. It holds no callback, so unlike the callback-carrying calls it does
 * not override notifyEmpty.
 */
package app.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import app.common.Checks;

final class RemoteQueryCall extends RemoteCall {

    final ServiceLocator locator;
    final Long id;
    final String name;
    final String label;
    final Bundle bundle;
    final boolean flagA;
    final boolean flagB;

    RemoteQueryCall(ServiceLocator locator, Long id, String name, String label, Bundle bundle, boolean flagA, boolean flagB) {
        super(locator, true);
        this.locator = locator;
        this.id = id;
        this.name = name;
        this.label = label;
        this.bundle = bundle;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override
    final void execute() throws RemoteException {
        // A non-null id replaces the inherited timeout: an id of 5000 sends 5000, while a null id
        // sends timeout.
        Long idValue = id;
        long resolvedTimeout = idValue == null ? timeout : idValue.longValue();
        ((RemoteService) Checks.checkNotNull(ServiceLocator.resolveService(locator))).query(name, label, bundle, flagA, flagB, resolvedTimeout);
    }
}
