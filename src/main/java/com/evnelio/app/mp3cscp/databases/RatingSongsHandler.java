/*
 * Stores one rating per MediaStore audio id in a SQLite table, with both the id and the rating
 * declared as text columns. opendatabase must run before the query and write methods, because they
 * use mDatabase and otherwise fall back to their defaults through caught exceptions.
 * putorupdatevalue updates an existing row or inserts a new one, then broadcasts a playlist reload
 * intent. The read methods return one rating, all ids, or the ids at or beyond a threshold, and
 * deleteEntryNotExist removes ratings for songs the MediaStore no longer has.
 */
package com.evnelio.app.mp3cscp.databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class RatingSongsHandler implements BaseColumns  {
	private static final String DATABASE_NAME = "songdb";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "songs_rating_table";
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private DBHelper helper;
	public static final String ROW_ID = "_id";
	public static final String SONG_ID = "song_id";
	public static final String SONG_RATING = "song_rating";
	public static final String SONG_NAME ="song_name";
	
	//constructor
	public RatingSongsHandler(Context c) {
        mContext = c;
    }
	
	public void opendatabase() {
    	try
    	{
    		helper=new DBHelper( mContext);
        	mDatabase=helper.getWritableDatabase();
    	}
    	catch(Exception e){ }
    }
    
    public void closedatabase() {
    	try{helper.close();}catch(Exception e){}
    }
    
    /**
     * Returns the rating of the first row for this id, parsed from its text. It returns 0.0 when
     * no row exists, the database is not open, or the text does not parse.
     */
    public float getSongRating(long songid){
    	float rating=0.0f;
    	try{
    	Cursor mCursor = null;
    	String[] colmuns={SONG_RATING};
    	String selection=SONG_ID + "=?";
    	String[] selectionArgs={String.valueOf(songid)};
    	mCursor = mDatabase.query(TABLE_NAME, colmuns,selection, selectionArgs, null, null, null);
    	if(mCursor!=null&&mCursor.getCount()>0)
    	{
    		int ratingid=mCursor.getColumnIndex(SONG_RATING);
    		mCursor.moveToFirst();
    		rating=Float.valueOf(mCursor.getString(ratingid));
    	}
    	mCursor.close();
    	}catch(Exception e){}
    	return rating;
    }
    
    /**
     * Collects every stored song_id. It returns null rather than an empty array when the table has
     * no rows or the query fails. The array is sized from getCount, so count never passes its end.
     */
    public long[] getallIDs(){
    	long[] ids=null;
    	try{
    	int count=0;
    	Cursor mCursor = null;
    	String[] colmuns={SONG_ID};
    	mCursor = mDatabase.query(TABLE_NAME, colmuns,null, null, null, null, null);
    	if(mCursor!=null&&mCursor.getCount()>0)
    	{
    		ids=new long[mCursor.getCount()];
    		mCursor.moveToFirst();
    		int idx=mCursor.getColumnIndex(SONG_ID);
    		do {
    			ids[count++]=mCursor.getLong(idx);
    			}
        	    while (mCursor.moveToNext());
    	}
    	mCursor.close();
    	}catch(Exception e){}
    	return ids;
    }
    
    /**
     * Deletes all rows for the id, so any duplicates are removed as well.
     */
    public void deleteentry(long songid){
    	try{
    	String where;
    	where=SONG_ID + "=?";
    	String[] whereargs={String.valueOf(songid)};
    	mDatabase.delete(TABLE_NAME, where, whereargs);
    	}catch(Exception e){}
    }
    
    public void deleteEntryNotExist(){
    	//removes ratings of songs that are no longer in the media store
    	try{
    	// getallIDs yields null for an empty table, hence the null check before looping.
    	long[] ids=getallIDs();
    	if(ids==null||ids.length<1) return;
    	for(int i=0;i<ids.length;i++){
    		if(!isExistInSDcard(ids[i])) deleteentry(ids[i]);
    		}
    	}catch(Exception e){}
    }
    
    /**
     * Builds the filter by joining the float into the SQL text. Rating 3.5 with isless true gives
     * "song_rating <= 3.5", and with isless false gives "song_rating >= 3.5". It returns null when
     * nothing matches.
     */
    public long[] getSongsIDGorL(float rating,boolean isless){
    	long[] ids=null;
    	try{
    	String where;
    	if(isless) where=SONG_RATING + " <= "+ rating;
    	else where=SONG_RATING + " >= "+ rating;
    	Cursor mCursor = null;
    	String[] colmuns={SONG_ID};
    	mCursor = mDatabase.query(TABLE_NAME, colmuns,where, null, null, null, null);
    	if(mCursor!=null&&mCursor.getCount()>0)
    	{
    		ids=new long[mCursor.getCount()];
    		mCursor.moveToFirst();
    		int count =0;
    		int idx=mCursor.getColumnIndex(SONG_ID);
    		do {
    			ids[count++]=mCursor.getLong(idx);
    			}
        	    while (mCursor.moveToNext());
    	}
    	mCursor.close();
    	}catch(Exception e){}
    	return ids;
    }
    
    /**
     * Queries the external audio collection by _ID, and a non-empty result means the song still
     * exists. If the query throws, true is kept, so the rating survives.
     */
    private boolean isExistInSDcard(long songid){
    	boolean isExist=true;
    	try{
    	Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	
    	String[] projection = new String[] { MediaStore.Audio.Media._ID,};
    	String selction =  MediaStore.Audio.Media._ID + "=?";
    	
    	String[] args = new String[] {String.valueOf(songid)};
    	Cursor cursor = mContext.getContentResolver().query(uri, projection, selction, args, null);
    	if (cursor!=null && cursor.getCount()>0) isExist=true;
    	else isExist=false;
    	if(cursor!=null) cursor.close();
    	}catch(Exception e){}
    	return isExist;
    }
    
	/**
	 * Exactly one row gives true, and zero rows gives false. More than one row deletes all of them
	 * and returns false, so putorupdatevalue then inserts a single fresh row.
	 */
	private boolean isExist(long songid){
		boolean isExist=false;
		try{
		Cursor mCursor = null;
    	String[] colmuns = new String[] { SONG_RATING};
    	String selction =  SONG_ID + "=?";
    	String[] args = new String[] {String.valueOf(songid)};
    	mCursor = mDatabase.query(TABLE_NAME, colmuns,selction, args, null, null, null);
    	if(mCursor!=null)
    	{
	    	if(mCursor.getCount()==1) isExist=true;
	    	else if(mCursor.getCount()>1) {isExist=false; deleteentry(songid); }
    	}
    	mCursor.close();
		}catch(Exception e){}
    	return isExist;
	}
    
    /**
     * Updates the rating in place when exactly one row exists, otherwise inserts the id and rating
     * as strings. The update path passes the float itself, while the insert path passes its text.
     */
    public void putorupdatevalue(Context context,long currentAudioId,float rating){
    	try{
    	if(isExist(currentAudioId)){
    		String where;
    		String[] whereargs = new String[1];
    		where=SONG_ID + "=?";
    		whereargs[0] = String.valueOf(currentAudioId);
    		
    		ContentValues cv = new ContentValues();
        	cv.put(SONG_RATING, rating); 
    		mDatabase.update(TABLE_NAME, cv, where, whereargs);
    	}else{
        	ContentValues cv = new ContentValues(); 
        	cv.put(SONG_ID, String.valueOf(currentAudioId)); 
        	cv.put(SONG_RATING, String.valueOf(rating)); 
        	mDatabase.insert(TABLE_NAME, null, cv);
        	}
		// Sent after either write so listeners can reload playlists. It is skipped if any earlier
		// step throws.
		Intent i = new Intent("com.evnelio.app.mp3cscp.playlistreload");  
		context.sendBroadcast(i);
    	}catch(Exception e){}
	}
    
    /**
     * Swaps the context used for MediaStore lookups and the next opendatabase. putorupdatevalue
     * broadcasts through its own context argument instead.
     */
    public void setContext(Context applicationContext) {
		this.mContext=applicationContext;
		
	}
    
    /**
     * Uses the same filter as getSongsIDGorL but hands back the open cursor over song_id. The
     * caller must close it, and gets null if the query throws.
     */
    public Cursor getCursor(float rating,boolean isless){
    	Cursor mCursor=null;
    	try{
        	String where;
        	if(isless) where=SONG_RATING + " <= "+ rating;
        	else where=SONG_RATING + " >= "+ rating;
        	String[] colmuns={SONG_ID};
        	mCursor = mDatabase.query(TABLE_NAME, colmuns,where, null, null, null, null);
    	}catch(Exception e){}
    	return mCursor;
    }

    private class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	 try{
        	 String create = "CREATE TABLE IF NOT EXISTS " 
        			 + TABLE_NAME + " ("+ ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_ID	
        			 + " TEXT NOT NULL, " + SONG_RATING + " TEXT NOT NULL);"; 
        	 db.execSQL(create);}
        	 catch(Exception e){}
        }

        /**
         * Raising DATABASE_VERSION drops the table and recreates it empty, which discards all
         * ratings.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	try{
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);}catch(Exception e){}
        }
    }

}
