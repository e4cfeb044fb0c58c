/*
 * Holds one raw LiveData reference that callers set and read back. It is null until
 * setSongsLiveData runs, and it outlives configuration changes the way any AndroidViewModel does.
 */
package app.playlist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class PlaylistViewModel extends AndroidViewModel {
    private LiveData songsLiveData;

    public PlaylistViewModel(Application application) {
        super(application);
    }

    public LiveData getSongsLiveData() {
        return songsLiveData;
    }

    public void setSongsLiveData(LiveData songsLiveData) {
        this.songsLiveData = songsLiveData;
    }
}
