/*
 * Declares one factory method that builds a worker from a UUID and a data object, returning a
 * ResultFuture.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import app.async.ResultFuture;

public interface WorkerDataFactory {
    ResultFuture createWorkerWithData(Context context, UUID uuid, androidx.work.b_2 objData);
}
