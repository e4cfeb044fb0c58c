/*
 * Runs on a worker thread started by FavoritesHandlerService. It calls
 * SongRepository.updateFavorites with the service's songIds and removeFromFavorite flag, keeps the
 * returned count in resultCount, and posts a FavoriteResultNotifier to the handler so the toast
 * runs on the handler's thread.
 */
package com.evnelio.app.mp3cscp.services;

import android.os.Handler;

import app.playlist.members.SongRepository;

import com.evnelio.app.mp3cscp.helperclass.DebugLog;

class FavoriteUpdateTask implements Runnable {
    final Handler handler;
    final FavoritesHandlerService service;
    int resultCount;

    FavoriteUpdateTask(FavoritesHandlerService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            resultCount = SongRepository.updateFavorites(service, service.songIds, service.removeFromFavorite);
            handler.post(new FavoriteResultNotifier(this));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Reached whether or not the update threw, but the notifier is only posted when the update
        // succeeds.
        service.stopSelf(service.startId);
    }

}
