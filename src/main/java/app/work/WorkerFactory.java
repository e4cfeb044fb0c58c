/*
 * Declares one factory method that builds a worker from a UUID and WorkerOptions, returning a
 * ResultFuture.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import app.async.ResultFuture;

public interface WorkerFactory {
    ResultFuture createWorker(Context context, UUID uuid, WorkerOptions options);
}
