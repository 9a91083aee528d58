/*
 * Stores and loads one reading-history record per user and article, kept as a Gson-serialized JSON
 * string in the read_history table. A lazily created single instance holds the open helper. Each
 * public call opens a writable database, runs one replace or query, and closes the helper in a
 * finally block, so no connection stays open between calls. Exceptions are printed and swallowed,
 * so a caller sees a lost write or a null result rather than an error.
 */
package com.solvilix.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.solvilix.reader.model.ReadHistory;

public class ReadHistoryDao {
	public static final String TABLE_READ_HISTORY  = "read_history";
	public static final String COLUMN_ID  = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_ARTICLE_ID = "article_id";
	public static final String COLUMN_HISTORY = "history";	// history using json string format

	private SQLiteDatabase database;
	private ReadHistoryDBHelper dbHelper;
	private static ReadHistoryDao readHistoryDao = null;

	private ReadHistoryDao(Context context){
		dbHelper = new ReadHistoryDBHelper(context);
	}

	public static ReadHistoryDao getInstance(Context context){
		if (readHistoryDao == null){
			readHistoryDao = new ReadHistoryDao(context);
		}
		return readHistoryDao;
	}

	private void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * update or insert readHistory for an article
	 * @param userId
	 * @param articleId
	 * @param history
	 */
	public void updateHistory(long userId, long articleId, ReadHistory history){
		// A null history writes nothing and leaves any stored record untouched.
		if (history != null){
			try{
				open();
				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_USER_ID, userId);
				contentValues.put(COLUMN_ARTICLE_ID, articleId);
				contentValues.put(COLUMN_HISTORY, new Gson().toJson(history));
				// replace deletes any row that conflicts on the unique user/article pair and
				// inserts this one, so a second save for the same pair overwrites the first; _id
				// is never set here and stays null.
				database.replace(TABLE_READ_HISTORY, null, contentValues);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				close();
			}
		}
	}

	public ReadHistory getHistory(long userId, long articleId){
		Cursor cursor = null;
		ReadHistory history = null;
		try{
			open();
			cursor = database.query(TABLE_READ_HISTORY,
					new String[]{COLUMN_HISTORY},
					COLUMN_USER_ID + "=? and " + COLUMN_ARTICLE_ID + "=?" ,
					new String[]{Long.toString(userId), Long.toString(articleId)}, null, null, null);
			// Only the first row is read, and the unique constraint allows at most one; with no
			// row the method returns null.
			if (cursor != null && cursor.moveToFirst()){
				history = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY)), ReadHistory.class);
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			close();
		}
		return history;
	}
}
