/*
 * Starts and binds to a local artwork service for an activity and reports connect and disconnect
 * to one ConnectionListener given at bind time. bindArtworkService must be called first.
 * onServiceConnected then takes the service instance from the binder and registers a listener on
 * it. That listener's disconnect path, like a lost connection, clears isBound, notifies the caller
 * and unbinds.
 */
package app.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;

public class ArtworkServiceConnection {

    /**
     * Set when the connection succeeds. It is not cleared on disconnect; only isBound is.
     */
    public ArtworkHandlerService service;
    public boolean isBound = false;
    private ConnectionListener listener;
    private final ContextWrapper context;

    public ArtworkServiceConnection(Activity activity) {
        context = new ContextWrapper(activity);
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the ArtworkHandlerService instance
            isBound = true;
            // The cast only works because the service hands back its LocalBinder from the same
            // process.
            ArtworkServiceConnection.this.service = ((ArtworkHandlerService.LocalBinder) service).getService();
            ArtworkServiceConnection.this.service.setCompletionListener(new ConnectionListener() {
                @Override
                public void onConnected() {

                }

                @Override
                public void onDisconnected() {
                    isBound = false;
                    if (listener != null)
                        listener.onDisconnected();
                    unbindArtworkService();
                }
            });
            if (listener != null)
                listener.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
            if (listener != null)
                listener.onDisconnected();
            unbindArtworkService();
        }
    };

    public void bindArtworkService(Intent i, ConnectionListener listener) {
        this.listener = listener;
        // Starting the service before binding keeps it running after unbind, until it is stopped.
        context.startService(i);
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindArtworkService() {
        try {
            // unbindService throws IllegalArgumentException for a connection that is no longer
            // registered. That happens when both the completion path and onServiceDisconnected
            // unbind, and the catch only logs it.
            context.unbindService(connection);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    public interface ConnectionListener {

        void onConnected();

        void onDisconnected();

        /** Called by the service when a run ends; handled like a lost connection. */
        default void onComplete() {
            onDisconnected();
        }

    }

}
