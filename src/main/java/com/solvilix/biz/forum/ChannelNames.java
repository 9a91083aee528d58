package com.solvilix.biz.forum;

public class ChannelNames {

	// Maps a forum slug to its display name, falling back to the given title.
	public static String getChannelName(String slug, String title) {
		// Any slug not listed, including null, leaves the given title as the result.
		String name = title;
		if ("uses".equals(slug)) {
			name = "集思广益";
		} else if ("misc".equals(slug)) {
			name = "天南海北";
		} else if ("17school".equals(slug)) {
			name = "英语学苑";
		} else if ("mobile".equals(slug)) {
			name = "星河手机版";
		} else if ("read".equals(slug)) {
			name = "星河阅读";
		} else if ("quora".equals(slug)) {
			name = "Quora 翻译";
		}
		return name;
	}

}
