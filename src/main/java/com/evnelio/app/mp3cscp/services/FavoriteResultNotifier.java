/*
 * Runs on the thread of the handler that FavoriteUpdateTask posts it to, after the favorites
 * update has finished. It reads the task's resultCount and the service's removeFromFavorite flag
 * and songIds to choose which toast to show. It then broadcasts a favorite-icon update.
 */
package com.evnelio.app.mp3cscp.services;

import android.content.Intent;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

class FavoriteResultNotifier implements Runnable {
    final FavoriteUpdateTask task;

    FavoriteResultNotifier(FavoriteUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        FavoritesHandlerService service = task.service;
        if (service.removeFromFavorite) {
            // When removing and the count is zero, the toast reports songIds.length instead of the
            // count. For example, three ids with a result of 0 show "3" with the removed text
            // through showToast.
            if (task.resultCount == 0)
                PlayerUtils.showToast(service, service.songIds.length + " "
                        + service.getString(R.string.songs_removed_from_favorites), true);
            else
                PlayerUtils.makeToast(service, task.resultCount + " " + service.getString(R.string.songs_removed_from_favorites));
        } else {
            // When adding, a count of 0 shows the songs-already-added message instead of a number.
            if (task.resultCount > 0)
                PlayerUtils.makeToast(service, task.resultCount + " " + service.getString(R.string.songs_add_to_favorites));
            else
                PlayerUtils.showToast(service, service.getString(R.string.songs_already_added), true);
        }
        // Sent after both adding and removing, so track browsers can refresh their favorite icons.
        service.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.trackbrowser.fav.icon.update"));
    }

}
