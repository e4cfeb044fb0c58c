package actionmode;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Callbacks of the main screen's select mode, driven by its action-mode toolbar.
 */
public interface ActionModeCallback {
    boolean onActionItemClicked(MenuItem item);

    boolean onCreateActionMode(Menu menu);

    void onDestroyActionMode();
}
