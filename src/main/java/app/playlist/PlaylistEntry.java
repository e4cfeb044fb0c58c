/*
 * Holds one stored playlist row as a Serializable bean of String and long fields. Some fields are
 * public and read directly as well as through getters. The rest are private and reached only
 * through accessors. PlaylistRepository fills id, name, type, sort and search keys and both
 * timestamps before it hands an instance to PlaylistDao.insertPlaylist. No method here checks or
 * derives a value; each accessor only reads or writes its field.
 */
package app.playlist;

import java.io.Serializable;

/**
 * Every field is a String or a long, so default Java serialization covers the whole object without
 * custom hooks.
 */
public class PlaylistEntry implements Serializable {
    private String color;
    private String displayName;
    private String genre;
    private String iconPath;
    /**
     * Public and also reachable through setLastUpdated; both default playlists and newly saved
     * user playlists start at 0.
     */
    public long lastUpdated;
    private String label;
    public String name;
    /**
     * Set to 0 for the four default playlists and for playlists written by savePlaylist.
     */
    public long dateAdded;
    private String keyword;
    /**
     * The repository keeps ids 1 to 4 for its default playlists and numbers user playlists from
     * 100 upward.
     */
    public long id;
    /**
     * The repository writes the labels RECENT_PLAYED, FAVORITE, RATED_SONGS, RECENTLY_ADDED or
     * USER here.
     */
    public String type;
    public long numTracks;
    /**
     * Total length of the playlist's songs in milliseconds.
     */
    public long duration;
    private String summary;
    private String notes;
    private String source;
    private String ownerName;
    private String sortKey;

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * For USER playlists, savePlaylist stores here either the current time in milliseconds as text
     * (new playlist) or the value getNameById returned for the id being replaced.
     */
    public String getSortKey() {
        return sortKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * savePlaylist fills this with the save time in milliseconds, written as a decimal string.
     */
    private String searchKey;
    public long getLastUpdated() {
        return lastUpdated;
    }

    public long getId() {
        return id;
    }

    public long getNumTracks() {
        return numTracks;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColor() {
        return color;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSummary() {
        return summary;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getGenre() {
        return genre;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSource() {
        return source;
    }

    public String getNotes() {
        return notes;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setSortKey(String albumSortKey) {
        this.sortKey = albumSortKey;
    }

    public void setSearchKey(String artistSearchKey) {
        this.searchKey = artistSearchKey;
    }

    public void setLastUpdated(long playlistDateModified) {
        this.lastUpdated = playlistDateModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setColor(String albumKey) {
        this.color = albumKey;
    }

    public void setIconPath(String albumNames) {
        this.iconPath = albumNames;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
