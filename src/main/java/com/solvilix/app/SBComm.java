/*
 * Maps task names to the family's app identifiers and picks the matching App entries out of a full
 * app list.
 */
package com.solvilix.app;

import com.solvilix.model.App;

import java.util.ArrayList;
import java.util.List;

public class SBComm {
	public static final String ID_WORDS = "com.solvilix.words";
	public static final String ID_SENTENCE = "com.solvilix.sentence";
	public static final String ID_READER = "com.solvilix.reader";
	public static final String ID_NEWS = "com.solvilix.news";
	public static final String ID_LISTEN = "com.solvilix.listen";

	public static final String TASK_NAME_SENTENCE = "sentence";
	public static final String TASK_NAME_BDC = "bdc";
	public static final String TASK_NAME_READ = "read";
	public static final String TASK_NAME_LISTEN = "listen";


	/**
	 * A null or unknown taskName matches no branch and returns the empty list, because equals is
	 * called on the constants. "read" collects both the reader and news apps.
	 */
	public static List<App> taskNameToApps(String taskName, List<App> allapps) {
		List<App> apps = new ArrayList<App>();
		
		if (allapps == null || allapps.isEmpty()) {
			return apps;
		}
		
		if (SBComm.TASK_NAME_BDC.equals(taskName)) {
			findApp(new String[] {ID_WORDS}, allapps, apps);
		} else if (SBComm.TASK_NAME_READ.equals(taskName)) {
			findApp(new String[] {ID_READER, ID_NEWS}, allapps, apps);
		} else if (SBComm.TASK_NAME_SENTENCE.equals(taskName)) {
			findApp(new String[] {ID_SENTENCE}, allapps, apps);
		} else if (SBComm.TASK_NAME_LISTEN.equals(taskName)) {
			findApp(new String[] {ID_LISTEN}, allapps, apps);
		}
		
		return apps;
	}
	
	/**
	 * The apps of the family (words, sentence, reader, news, listen) among allapps, in that order;
	 * a new list, empty when allapps is null or empty.
	 */
	public static List<App> solvilixApps(List<App> allapps) {
		List<App> apps = new ArrayList<App>();
		if (allapps == null || allapps.isEmpty()) {
			return apps;
		}
		findApp(new String[] {ID_WORDS, ID_SENTENCE, ID_READER, ID_NEWS, ID_LISTEN}, allapps, apps);
		return apps;
	}

	/**
	 * Appends to appList from apps without clearing it, ordered by appIds rather than by apps. For
	 * example, apps [news, reader] with ids {reader, news} gives [reader, news]. Every app whose
	 * identifier matches is added, so duplicate entries in apps stay duplicated.
	 */
	private static void findApp(String[] appIds, List<App> apps, List<App> appList){
		for (String appId: appIds) {
			for (App app: apps) {
				if (appId.equals(app.identifier)) {
					appList.add(app);
				}
			}
		}
	}
}
