/*
 * A plain row holder whose key (playlist id, song id, type) and duration are fixed when it is
 * built, while position, play count, rating and the date strings are filled in afterwards.
 * SongRepository sets them on a new instance before insert, or changes them on a fetched one
 * before updateAll.
 */
package app.playlist.members;

/**
 * One row of the Members table: a song (MediaStore audio id) in a playlist, under the playlist's
 * type, with its position, play count, rating and dates.
 */
public class Song {
    /**
     * Public and mutable, and not set by the constructor, so a fresh instance holds 0 here until
     * something outside this class assigns it.
     */
    public long id;
    /**
     * The playlist id, song id and type have no setters; moving a row to another playlist goes
     * through MemberDao.updatePlaylistForSong.
     */
    private final long playlistId;
    private final long songId;
    private final String type;
    /**
     * Length in ms as read from MediaStore when the row is made; 0 when the song was not found
     * there.
     */
    private final long duration;
    /**
     * SongRepository sets this to the playlist's row count before insert, so a playlist with two
     * rows gives the new one position 2 and it lands after them.
     */
    private long position;
    private long playCount;
    /**
     * Stays 0 unless set, and the search list's star display treats 0 or less as unrated.
     */
    private float rating;
    /**
     * A number stored as text: ms since the epoch for most rows, but the MediaStore date_added in
     * seconds for playlist 4.
     */
    private String dateAdded;
    /**
     * Ms since the epoch as text, rewritten by SongRepository.recordPlay on every play of a
     * playlist 1 row.
     */
    private String lastPlayedAt;
    /**
     * The ten reserve fields are plain text slots with a getter and setter each and no logic in
     * this class.
     */
    private String reserveField1;
    private String reserveField2;
    private String reserveField3;
    private String reserveField4;
    private String reserveField5;
    private String reserveField6;
    private String reserveField7;
    private String reserveField8;
    private String reserveField9;
    private String reserveField10;

    /**
     * Only the fixed fields are set here: the counters and rating start at 0, and the date and
     * reserve strings start as null.
     */
    public Song(long playlistId, long songId, String type, long duration) {
        this.playlistId = playlistId;
        this.songId = songId;
        this.type = type;
        this.duration = duration;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getSongId() {
        return songId;
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getLastPlayedAt() {
        return lastPlayedAt;
    }

    public void setLastPlayedAt(String lastPlayedAt) {
        this.lastPlayedAt = lastPlayedAt;
    }

    public String getReserveField1() {
        return reserveField1;
    }

    public void setReserveField1(String reserveField1) {
        this.reserveField1 = reserveField1;
    }

    public String getReserveField2() {
        return reserveField2;
    }

    public void setReserveField2(String reserveField2) {
        this.reserveField2 = reserveField2;
    }

    public String getReserveField3() {
        return reserveField3;
    }

    public void setReserveField3(String reserveField3) {
        this.reserveField3 = reserveField3;
    }

    public String getReserveField4() {
        return reserveField4;
    }

    public void setReserveField4(String reserveField4) {
        this.reserveField4 = reserveField4;
    }

    public String getReserveField5() {
        return reserveField5;
    }

    public void setReserveField5(String reserveField5) {
        this.reserveField5 = reserveField5;
    }

    public String getReserveField6() {
        return reserveField6;
    }

    public void setReserveField6(String reserveField6) {
        this.reserveField6 = reserveField6;
    }

    public String getReserveField7() {
        return reserveField7;
    }

    public void setReserveField7(String reserveField7) {
        this.reserveField7 = reserveField7;
    }

    public String getReserveField8() {
        return reserveField8;
    }

    public void setReserveField8(String reserveField8) {
        this.reserveField8 = reserveField8;
    }

    public String getReserveField9() {
        return reserveField9;
    }

    public void setReserveField9(String reserveField9) {
        this.reserveField9 = reserveField9;
    }

    public String getReserveField10() {
        return reserveField10;
    }

    public void setReserveField10(String reserveField10) {
        this.reserveField10 = reserveField10;
    }
}
