/*
 * Holds two word lists for rendering an article, words being learned and words not yet learned,
 * where each entry is a Match with a base word and its variant spellings. Lookups compare trimmed
 * variants. Most queries consult the static Callback to see whether each list's highlighting is
 * on, so setCallback must be called before them. matchLearning moves a word into the learning list
 * or adds it there.
 */
package com.solvilix.commons.reader.article;

import com.solvilix.commons.reader.model.Match;
import com.solvilix.model.Model;

import java.util.ArrayList;
import java.util.List;

public class RenderContext {

	public interface Callback {
		public boolean renderLearningAllIsOn();
		public boolean renderUnlearnedIsOn();
	}
	
	public boolean mLearningAllIsOn = false;
	public boolean mUnlearnedIsOn = false;
	
	/**
	 * Static, so one callback is shared by every RenderContext instance.
	 */
	public static Callback mCallback;
	
	private List<Match> mLearningAll = new ArrayList<Match>();// 正在学习的词
	private List<Match> mUnlearned = new ArrayList<Match>();// 未学习的词
	
	public List<Match> getLearningAll() {
		return mLearningAll;
	}

	public List<Match> getUnlearned() {
		return mUnlearned;
	}

	public int getLearningAllCount() {
		System.out.println("getLearningAllCount()" + mLearningAll.size());
		return mLearningAll.size();
	}

	public int getUnlearnedCount() {
		return mUnlearned.size();
	}

	/**
	 * A null argument is replaced with an empty list, so the lists are never null.
	 */
	public void setLearningAll(List<Match> learningAll) {
		mLearningAll = learningAll == null ? new ArrayList<Match>() : learningAll;
	}

	public void setUnlearned(List<Match> unlearned) {
		mUnlearned = unlearned == null ? new ArrayList<Match>() : unlearned;
	}
	
	public static void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Returns every variant of every learning match as JSON, or an empty list when learning
	 * highlighting is off; for example, matches with variants [run, runs] and [go] give run, runs,
	 * go.
	 */
	public String getLearnAllJSON() {
		ArrayList<String> list = new ArrayList<String>();
		if(!mCallback.renderLearningAllIsOn()) {
			return Model.toJson(list);
		}
		for(Match match: mLearningAll) {
			list.addAll(match.variants);
		}
		return Model.toJson(list);
	}
	
	public String getUnlearnedJSON() {
		ArrayList<String> list = new ArrayList<String>();
		if(!mCallback.renderUnlearnedIsOn()) {
			return Model.toJson(list);
		}
		for(Match match: mUnlearned) {
			list.addAll(match.variants);
		}
		return Model.toJson(list);
	}
	
	public boolean isLearningAll(String word) {
		if(!mCallback.renderLearningAllIsOn()) {
			return false;
		}
		for(Match match: mLearningAll) {
			for(String v : match.variants) {
				if(v.trim().equals(word.trim())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isUnlearned(String word) {
		if(!mCallback.renderUnlearnedIsOn()) {
			return false;
		}
		for(Match match: mUnlearned) {
			for(String v : match.variants) {
				if(v.trim().equals(word.trim())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * When learning highlighting is off, this returns false and changes nothing. Otherwise, if
	 * unlearned highlighting is on, the first unlearned Match with a variant equal to the trimmed
	 * word is removed and reused; for example, " runs " finds the run match. With no such match, a
	 * new Match is made from the word as passed.
	 */
	public boolean matchLearning(String word) {
		if(!mCallback.renderLearningAllIsOn()) {
			return false;
		}
		Match match = null;
		if(mCallback.renderUnlearnedIsOn()) 
			for(int i=0; match == null && i<mUnlearned.size(); i++) {
				Match m = mUnlearned.get(i);
				for(String v : m.variants) {
					if(v.trim().equals(word.trim())) {
						match = m;
						mUnlearned.remove(i);
						// The break leaves the variant loop, and the non-null match stops the
						// outer loop, so index i is not used after the removal.
						break;
					}
				}
			}
		if(match == null) match = newMatch(word);
		mLearningAll.add(match);
		return true;
	}
	
	private Match newMatch(String word) {
		Match match = new Match();
		match.word = word;
		match.variants = new ArrayList<String>();
		match.variants.add(word);
		return match;
	}
	
	/**
	 * Maps a variant to its base word, searching the learning list before the unlearned one,
	 * regardless of the callback flags; "runs" gives "run", and an unknown word is returned
	 * unchanged.
	 */
	public String getWord(String word) {
		for(Match match : mLearningAll) {
			for(String v : match.variants) {
				if(v.trim().equals(word.trim())) {
					return match.word; 
				}
			}
		}
		for(Match match : mUnlearned) {
			for(String v : match.variants) {
				if(v.trim().equals(word.trim())) {
					return match.word; 
				}
			}
		}
		return word;
	}
	
}
