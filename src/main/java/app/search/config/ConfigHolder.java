/*
 * Groups a Context, a list of items, an extras Bundle and a RemoteResultCallback into one object.
 * Each field is final and is set once, in the constructor.
 */
package app.search.config;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import app.ipc.RemoteResultCallback;

public class ConfigHolder {

    private final Context context;
    private final List items;
    private final Bundle extras;
    private final RemoteResultCallback callback;

    public ConfigHolder(Context context, List items, Bundle extras, RemoteResultCallback callback) {
        this.context = context;
        this.items = items;
        this.extras = extras;
        this.callback = callback;
    }
}
