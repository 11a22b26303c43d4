/*
 * Keeps one SQLite database with a single photo table. Each row holds a captured file's name,
 * storage path, size and type, an optional sender, and the time it was uploaded. The constructor
 * only builds the open helper. open() must run before any insert, query, update or delete, because
 * they all use the db field it sets, and close() releases that handle. Rows get a creation
 * timestamp on insert and are read back as cursors of location, filename and size. A row counts as
 * not yet uploaded while its upload time is null, and updateImageUpload fills that time by
 * filename.
 */
package com.talbemex.scanpdf2mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class DBAdapter {

	public static final String DATABASE_NAME = "WhizCapture.db";

	public static final String TBL_PHOTO = "tblPhoto";

	/**
	 * photo_id is declared as an integer primary key, so SQLite assigns it, and insert returns it
	 * as the new row id.
	 */
	private static final String PHOTO_ID = "photo_id";
	private static final String PHOTO_FILENAME = "filename";
	private static final String PHOTO_STORE_LOCATION = "file_location";
	private static final String PHOTO_TIME = "photo_time";
	private static final String PHOTO_SIZE = "photo_size";
	private static final String PHOTO_TYPE = "photo_type";
	private static final String PHOTO_SEND_BY = "photo_send_by";
	private static final String PHOTO_UPLOAD_TIME = "photo_upload_time";

	private static final String IS_VALID = "is_valid";
	private static final String LAST_INDEX = "last_index";

	/**
	 * Raising this makes the helper call onUpgrade on existing installs, which drops the table and
	 * every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TAG = "WhizCapture-DB";

	// SQL Statement to create a new database.
	private static final String CREATE_TBL_PHOTO = "create table if not exists "
			+ TBL_PHOTO
			+ " (" + PHOTO_ID + " integer primary key , " + PHOTO_FILENAME
			+ " text not null, " + PHOTO_STORE_LOCATION + " text not null, "
			+ PHOTO_TIME + " text not null, " + PHOTO_SIZE
			+ " integer not null, " + PHOTO_TYPE + " text not null, "
			+ PHOTO_SEND_BY + " text, " + PHOTO_UPLOAD_TIME + " text );";
	
	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of the application using the database.
	private final Context context;
	// Database open/upgrade helper
	private WhizCaptureDBOpenHelper dbHelper;

	/**
	 * Building the helper does not touch the disk; the database file is created or opened only
	 * when open() first runs.
	 */
	public DBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new WhizCaptureDBOpenHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Any exception is swallowed, including the NullPointerException thrown when open() was never
	 * called, so callers can call this unconditionally.
	 */
	public void close() {
		try {
		db.close();		
		} catch(Exception ex) {
			
		}
	}

	/**
	 * If a writable handle cannot be obtained, this falls back to getReadableDatabase, and later
	 * writes then go to that handle. An exception from the fallback propagates to the caller.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Removes every row but keeps the table. tblName is concatenated into the SQL text, so it has
	 * to be a table name such as TBL_PHOTO. SQL errors are printed, not rethrown.
	 */
	public void clearTable(String tblName) {
		try {
			db.execSQL("delete from " + tblName);
			Log.i(TAG, "rows deleted from " + tblName + " TABLE");
		} catch (SQLException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Insert the new row, returning the primary key value of the new row
	 */
	public synchronized long insertPhoto(String filename, String filelocation,
			String filesize, String photoattachedto) {
		// photo_send_by and photo_upload_time stay null, so the row counts as not uploaded.
		// filesize arrives as a String, and the integer column's affinity converts it when it
		// looks numeric. insert returns -1 on failure rather than throwing.
		ContentValues newPhotoValues = new ContentValues();
		// Assign values for each row.
		newPhotoValues.put(PHOTO_FILENAME, filename);
		newPhotoValues.put(PHOTO_STORE_LOCATION, filelocation);
		// The timestamp is stored as Date.toString text, so it compares and sorts as text, not in
		// time order.
		newPhotoValues.put(PHOTO_TIME, Calendar.getInstance().getTime().toString());
		newPhotoValues.put(PHOTO_SIZE, filesize);
		newPhotoValues.put(PHOTO_TYPE, photoattachedto);
		
		Log.d(TAG, newPhotoValues.toString());
		return db.insert(TBL_PHOTO, null, newPhotoValues);
	}

	/**
	 * Insert the new row, returning the primary key value of the new row
	 */
	public synchronized long insertPhoto(String filename, String filelocation,
			String filesize, String photoattachedto, String photosendby) {
		// Same as the four-argument form, but it also fills photo_send_by, the column the
		// two-argument getAllImagesName matches against.
		ContentValues newPhotoValues = new ContentValues();
		// Assign values for each row.
		newPhotoValues.put(PHOTO_FILENAME, filename);
		newPhotoValues.put(PHOTO_STORE_LOCATION, filelocation);
		newPhotoValues.put(PHOTO_TIME, Calendar.getInstance().getTime().toString());
		newPhotoValues.put(PHOTO_SIZE, filesize);
		newPhotoValues.put(PHOTO_TYPE, photoattachedto);
		newPhotoValues.put(PHOTO_SEND_BY, photosendby);
		return db.insert(TBL_PHOTO, null, newPhotoValues);
	}
	
	/**
	 * Retun the list of all files which are not uploaded
	 */
	public Cursor getNotUploadedImagesName() {
		// Every query here returns the columns in the order location, filename, size, so callers
		// can read them at cursor indexes 0, 1 and 2.
		return db.query(TBL_PHOTO, new String[] { PHOTO_STORE_LOCATION,
				PHOTO_FILENAME, PHOTO_SIZE }, PHOTO_UPLOAD_TIME + " is NULL",
				null, null, null, null);
	}

	/**
	 * Retun the list of all files which are not uploaded
	 */
	public Cursor getNotUploadedImagesName(String photosendby) {
		// The argument is compared with photo_type, not photo_send_by, and only rows with a null
		// upload time come back.
		return db.query(TBL_PHOTO, new String[] { PHOTO_STORE_LOCATION,
				PHOTO_FILENAME, PHOTO_SIZE }, PHOTO_TYPE + "= ? and "
				+ PHOTO_UPLOAD_TIME + " is NULL",
				new String[] { String.valueOf(photosendby) }, null, null,
				null);
	}

	/**
	 * Retun the list of all files
	 */
	public Cursor getAllImagesName() {
		return db.query(TBL_PHOTO, new String[] { PHOTO_STORE_LOCATION,
				PHOTO_FILENAME, PHOTO_SIZE }, null, null, null, null, null);
	}

	/**
	 * Retun the list of all files
	 */
	public Cursor getAllImagesName(String photouploadedto) {
		// Returns rows whose photo_type equals the argument, uploaded or not.
		return db.query(TBL_PHOTO, new String[] { PHOTO_STORE_LOCATION,
				PHOTO_FILENAME, PHOTO_SIZE }, PHOTO_TYPE + "= ?",
				new String[] { String.valueOf(photouploadedto) }, null, null, null);
	}

	/**
	 * Both conditions must hold. Rows made by the four-argument insertPhoto have a null
	 * photo_send_by, and a null never equals a bound value, so those rows never match here.
	 */
	public Cursor getAllImagesName(String photoUploadServer, String usEmail) {
		String sqlQuery = PHOTO_TYPE + "= ? and " + PHOTO_SEND_BY + "=?";		
		
		return db.query(TBL_PHOTO, 
				new String[] { PHOTO_STORE_LOCATION, PHOTO_FILENAME, PHOTO_SIZE }, 
				sqlQuery, new String[] { String.valueOf(photoUploadServer),
						String.valueOf(usEmail) }, null, null, null);
	}

	/**
	 * Runs one update per name, stamping every row with that filename with the current time, so
	 * duplicates are all marked. An empty array changes nothing. No transaction wraps the loop, so
	 * a failure midway leaves the earlier names already stamped.
	 */
	public void updateImageUpload(String[] fname) {
		for (int i = 0; i < fname.length; i++)
			db.execSQL("update tblPhoto set photo_upload_time=? where filename=?",
					new Object[] { Calendar.getInstance().getTime().toString(),
							String.valueOf(fname[i]) });
	}

	/**
	 * Deletes every row with this filename, whatever its type.
	 */
	public void DeleteImage(String fname) {
		db.execSQL("delete from tblPhoto where filename=?",
				new Object[] { String.valueOf(fname) });
	}

	/**
	 * The second argument is matched against photo_type, so only rows of that type with this
	 * filename are removed.
	 */
	public void DeleteImage(String fname, String usEmail) {
		db.execSQL("delete from tblPhoto where photo_type= ? and filename=?",
				new Object[] { String.valueOf(usEmail), String.valueOf(fname) });
	}

	public Cursor getImageLocation(String fname) {
		return null;
	}

	/** Inner class to create the database. */
	private static class WhizCaptureDBOpenHelper extends SQLiteOpenHelper {
		public WhizCaptureDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs to
		// create a new one.
		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Runs only when the database file is new. The "if not exists" clause also makes it
			// harmless when onUpgrade calls it after the drop.
			_db.execSQL(CREATE_TBL_PHOTO);
		}

		/**
		 * Any version change discards all data: the table is dropped and rebuilt from
		 * CREATE_TBL_PHOTO.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + _oldVersion
					+ _newVersion + ", which will destroy all old data");
			// Drop the table.
			_db.execSQL("DROP TABLE IF EXISTS " + TBL_PHOTO);
			// Create a new one.
			onCreate(_db);
		}
	}

}
