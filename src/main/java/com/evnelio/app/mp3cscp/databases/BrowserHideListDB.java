/*
 * Keeps a small SQLite table of song or folder paths that a browser should hide, and each row
 * written here gets -1 as its song_id. Callers must call opendatabase before using the table and
 * closedatabase afterward. Until then mDatabase is null, and the database methods swallow the
 * resulting exception and return their defaults. putorupdatevalue adds a path once, getPathsToHide
 * reads the paths back, and deleteEntryNotExistP prunes paths that the MediaStore no longer lists,
 * either as a file or as a folder prefix.
 */
package com.evnelio.app.mp3cscp.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;

public class BrowserHideListDB implements BaseColumns  {
	private static final String DATABASE_NAME = "browserhldb";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "browser_hide_list_table";
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private DBHelper helper;
	public static final String ROW_ID = "_id";
	public static final String SONG_ID = "song_id";
	public static final String SONG_PATH = "song_path";
	
	//constructor
	public BrowserHideListDB(Context c) {
        mContext = c;
    }
	
	/**
	 * Creates the helper and opens a writable database, and the first open runs DBHelper.onCreate.
	 * If this throws, mDatabase stays null and later calls fall back to their defaults.
	 */
	public void opendatabase() {
    	try
    	{
    		helper=new DBHelper(mContext);
        	mDatabase=helper.getWritableDatabase();
    	}
    	catch(Exception e){}
    }
    
    public void closedatabase() {
    	try{helper.close();}catch(Exception e){}
    }
    
    /**
     * Returns every stored path except the literal "-1". The list is empty when the table is empty
     * or any step throws.
     */
    public ArrayList<String> getPathsToHide(){
    	ArrayList<String> paths = new ArrayList<String>();
    	try{
    	Cursor mCursor = null;
    	String[] colmuns={SONG_PATH};
    	mCursor = mDatabase.query(TABLE_NAME, colmuns,null, null, null, null, null);
    	if(mCursor!=null)
    	{
    		if(mCursor!=null&&mCursor.getCount()>0)
        	{
        		mCursor.moveToFirst();
        		int idx=mCursor.getColumnIndex(SONG_PATH);
        		do {
        			String pt =mCursor.getString(idx);
        			if(!(pt.equals("-1")))
        				paths.add(pt);   			
        			}            	    
        	    while (mCursor.moveToNext());
        	}
    	}
    	mCursor.close();
    	}catch(Exception e){}
    	return paths;
    }
 
	/**
	 * Targets rows whose song_id compares below zero. putorupdatevalue stores -1 in song_id for
	 * each row it inserts.
	 */
	public void deleteAllFolderentry(){
    	try{
    	String where;
    	where=SONG_ID + "<0";
    	mDatabase.delete(TABLE_NAME, where, null);
    	}catch(Exception e){}
    }
    
	/**
	 * Removes every row whose path equals the argument exactly, including any duplicates.
	 */
	public void deleteentry(String path){
    	try{
    	String where;
    	where=SONG_PATH + "=?";
    	String[] whereargs={String.valueOf(path)};
    	mDatabase.delete(TABLE_NAME, where, whereargs);
    	}catch(Exception e){}
    }
	
	public void deleteEntryNotExistP(){
    	//used to delete paths/folders that dont exist anymore
    	try{
    	// Reads all stored paths first, then deletes each one that isExistInSDcard reports as
    	// missing.
    	ArrayList<String> paths = getPathsToHide();
    	if (paths==null) return;
    	if (paths.size()==0) return;
    	for(int i=0;i<paths.size();i++){
    		String p = paths.get(i);
    		if(!isExistInSDcard(p)) deleteentry(p);
    		}
    	}catch(Exception e){}
    }
	
	/**
	 * Looks for MediaStore audio rows whose file path equals the argument or lies below it. For
	 * "/music/rock" the arguments are "/music/rock" and "/music/rock/%", so a folder counts as
	 * present while it still holds any audio file. If the query throws, the result stays true and
	 * the entry is kept.
	 */
	private boolean isExistInSDcard(String path){
    	boolean isExist=true;
    	try{
    	Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	
    	String[] projection = new String[] { MediaStore.Audio.Media._ID,};
    	String selction =  MediaStore.Audio.AudioColumns.DATA+ "=? OR " + MediaStore.Audio.AudioColumns.DATA + " LIKE ?";
    	
    	String[] args = new String[] {path, path + "/%"};
    	Cursor cursor = mContext.getContentResolver().query(uri, projection, selction, args, null);
    	if (cursor!=null && cursor.getCount()>0) isExist=true;
    	else isExist=false;
    	if(cursor!=null) cursor.close();
    	}catch(Exception e){}
    	return isExist;
    }
    
	/**
	 * Gives true only when exactly one row has this path, and false when there are zero rows.
	 */
	private boolean isExist(String path){
		boolean isExist=false;
		try{
		Cursor mCursor = null;
    	String[] colmuns = new String[] { SONG_PATH};
    	String selction =  SONG_PATH+ "=?";
    	String[] args = new String[] {path};
    	mCursor = mDatabase.query(TABLE_NAME, colmuns, selction, args, null, null, null);
    	
    	if(mCursor!=null)
    	{
	    	if(mCursor.getCount()==1) isExist=true;
	    	else if(mCursor.getCount()>1) isExist=false;
    	}
    	mCursor.close();
		}catch(Exception e){}
    	return isExist;
	}
    
    /**
     * Inserts the path with song_id -1 only when isExist reports it absent, so a path already
     * stored once is left unchanged.
     */
    public void putorupdatevalue(String path){
    	try{
    	if(!isExist(path)){
    		ContentValues cv = new ContentValues(); 
        	cv.put(SONG_ID, -1); 
        	cv.put(SONG_PATH, path); 
        	mDatabase.insert(TABLE_NAME, null, cv); 
        }
    	}catch(Exception e){}
    }
    
    /**
     * Replaces the context used by later MediaStore queries and by the next opendatabase.
     */
    public void setContext(Context applicationContext) {
		this.mContext=applicationContext;
		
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
        			 + " TEXT NOT NULL, " + SONG_PATH + " TEXT NOT NULL);"; 
        	 db.execSQL(create);}
        	 catch(Exception e){}
        }

        /**
         * Drops the table and recreates it empty, so all stored paths are lost whenever
         * DATABASE_VERSION rises.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	try{
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);}catch(Exception e){}
        }
    }

}
