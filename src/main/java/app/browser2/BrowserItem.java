package app.browser2;

import java.util.Objects;

/**
 * A selected row of the folder browser: the song or folder id together with its path. Equal ids
 * and paths make equal items, so selection lists can be searched with a fresh instance.
 */
class BrowserItem {
    private final long id;
    private final String path;

    BrowserItem(long id, String path) {
        this.id = id;
        this.path = path;
    }

    long getId() {
        return id;
    }

    String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BrowserItem)) {
            return false;
        }
        BrowserItem other = (BrowserItem) o;
        return id == other.id && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path);
    }
}
