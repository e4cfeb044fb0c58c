package velvotor;

import android.content.Context;

import appsetinternal.VelvoTorClientImpl;

/**
 * Each call returns a new VelvoTorClientImpl for the given context.
 */
public abstract class VelvoTorClients {
    public static VelvoTorClient create(Context context) {
        return new VelvoTorClientImpl(context);
    }
}
