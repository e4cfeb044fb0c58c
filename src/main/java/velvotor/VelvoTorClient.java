/*
 * A client contract whose only method returns a PendingTask.
 */
package velvotor;

import taskapi.PendingTask;

public interface VelvoTorClient {

    PendingTask getTask();
}
