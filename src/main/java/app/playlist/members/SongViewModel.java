package app.playlist.members;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Holds the song list of the open track list. getSongs follows whichever LiveData was last given
 * to setSource, so observers stay attached when the source is replaced.
 */
public class SongViewModel extends AndroidViewModel {
    private final MediatorLiveData<List<Song>> songs = new MediatorLiveData<List<Song>>();
    private LiveData<List<Song>> source;

    public SongViewModel(Application application) {
        super(application);
    }

    public void setSource(LiveData<List<Song>> source) {
        if (this.source != null) {
            songs.removeSource(this.source);
        }
        this.source = source;
        songs.addSource(source, new Observer<List<Song>>() {
            @Override
            public void onChanged(List<Song> list) {
                songs.setValue(list);
            }
        });
    }

    public LiveData<List<Song>> getSongs() {
        return songs;
    }
}
