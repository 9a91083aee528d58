/*
 * Stores per-book reading state in a private SharedPreferences file: the last article as JSON
 * keyed by book ID, plus a read position and a read time, each tied to an article ID. Only save
 * takes an Application, and it records that Application in the static mContext. readAsModel and
 * the position and time methods use that static, so save must have run earlier in the process.
 */
package com.solvilix.commons.reader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solvilix.commons.reader.model.BookArticle;
import com.solvilix.model.Model;
import com.solvilix.util.LogUtils;

public abstract class ReadHistory {
	protected static final String TAG = "sr_" + ReadHistory.class.getSimpleName(); 
	
	private static final String PREFS_NAME = "SRReadHistory";
	
	public static Application mContext;
	
	/**
	 * Serializes the article with Model.toJson and stores it under the book ID as a string key;
	 * for example, book 7 is stored under "7". commit writes synchronously.
	 */
	public static void save(Application context, int bookId, BookArticle article) {
		String json = Model.toJson(article);
		mContext = context;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Integer.toString(bookId), json);
		editor.commit();
	}
	
	
	/**
	 * Returns null when nothing has been saved for the book.
	 */
	public static String read(Application context, int bookId) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(Integer.toString(bookId), null);
	}
	
	public static BookArticle readAsModel(int bookId) {
		String json = read(mContext, bookId);
		// Missing entries give null; otherwise the stored JSON is parsed back into a BookArticle.
		return json != null ? Model.fromJson(json, BookArticle.class) : null;
	}
	
	private static final String READ_POSITION = "ReadPosition";
	/**
	 * Keys join the book ID and the suffix, so book 7 uses "7ReadPosition" and
	 * "7ReadPosition_aid". The position is returned only when the stored article ID equals aid; a
	 * different or missing article gives -1.
	 */
	public static int readReadPosition(int bookId, String aid) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String oldAid = settings.getString(bookId + READ_POSITION + "_aid", "");
		if(!oldAid.equals(aid)) return -1;
		return settings.getInt(bookId + READ_POSITION, -1);
	}
	/**
	 * Writes the position and its article ID together, so a later read for another article returns
	 * -1.
	 */
	public static void writeReadPosition(int bookId, String aid, int pos) { 
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(bookId + READ_POSITION, pos);
		editor.putString(bookId + READ_POSITION + "_aid", aid);
		editor.commit();
	}
	
	private static final String READ_TIME = "ReadTime";
	/**
	 * Uses the same keying and article-ID check as readReadPosition, with the ReadTime suffix.
	 */
	public static int readReadTime(int bookId, String aid) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String oldAid = settings.getString(bookId + READ_TIME + "_aid", "");
		if(!oldAid.equals(aid)) return -1;
		return settings.getInt(bookId + READ_TIME, -1);
	}
	/**
	 * Here pos holds the time value stored under the ReadTime key.
	 */
	public static void writeReadTime(int bookId, String aid, int pos) { 
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(bookId + READ_TIME, pos);
		editor.putString(bookId + READ_TIME + "_aid", aid);
		editor.commit();
	}
	
	protected static void d(String msg) {
		LogUtils.LOGD(TAG, msg);
	}
}
