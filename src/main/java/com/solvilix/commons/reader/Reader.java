/*
 * Base fragment for article readers, which requires its host activity to implement ReaderHolder.
 * That interface declares the callbacks readers use for choices, load and reading completion, and
 * for access to the book ID, article content and render context. Subclasses call parse to turn the
 * holder's article content into mContent, then implement rendering, clearing and word handling.
 */
package com.solvilix.commons.reader;

import android.app.Activity;

import com.solvilix.app.BaseFragment;
import com.solvilix.commons.reader.article.ContentEn;
import com.solvilix.commons.reader.article.ContentParser;
import com.solvilix.commons.reader.article.RenderContext;
import com.solvilix.commons.reader.model.ArticleContent;
import com.solvilix.http.APIClient;
import com.solvilix.model.Word;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class Reader extends BaseFragment<APIClient> {

	public interface ReaderHolder {
		public void onChoice(String choice);
		public void onRemoveChoice(); 
		public int getBookId();
		public void onLoadFinish();
		public ArticleContent getArticleContent();
		public void finishReading(int currentPage);
		public RenderContext getRenderContext();
		public Reader getReader();
	}
	
	protected ReaderHolder mHolder;
	protected ContentEn mContent;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time, with a message naming the activity, if the activity does not
		// implement ReaderHolder.
		try {
			mHolder = (ReaderHolder) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ReaderHolder");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Needs mHolder, so it can only run after onAttach; the holder's article content string is
	 * what ContentParser reads.
	 */
	protected void parse() {
		ContentParser parser = new ContentParser();
		try {
			// If parsing fails, the error is only printed and mContent is left empty, so content
			// from an earlier article is never kept.
			mContent = new ContentEn(null);
			mContent = parser.parse(mHolder.getArticleContent().content);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public abstract void renderContent();
	public abstract void clearContent();
	public abstract void removeChoiceFromHolder();
	public abstract void renderMatch();
	public abstract void wordAdded(Word word);
}
