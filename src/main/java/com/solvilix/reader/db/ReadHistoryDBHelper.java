/*
 * Creates the SQLite database that holds reading history: one table whose user and article id pair
 * is declared UNIQUE, with each history kept as a text column.
 */
package com.solvilix.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReadHistoryDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "SOLVILIX_READER_DB";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = String.format("CREATE TABLE %s" + " (%s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, UNIQUE(%s, %s));",
						 																							ReadHistoryDao.TABLE_READ_HISTORY,
						 																							ReadHistoryDao.COLUMN_ID,
																							 						     ReadHistoryDao.COLUMN_USER_ID,
																							 						     ReadHistoryDao.COLUMN_ARTICLE_ID,
																							 						     ReadHistoryDao.COLUMN_HISTORY,
																							 						     ReadHistoryDao.COLUMN_USER_ID,
																							 						     ReadHistoryDao.COLUMN_ARTICLE_ID);

	public ReadHistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		// Runs only when the database file is first created. The UNIQUE pair of user and article
		// ids is what lets the DAO's replace call overwrite an existing row for that pair instead
		// of adding a second one.
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {

	}
}
