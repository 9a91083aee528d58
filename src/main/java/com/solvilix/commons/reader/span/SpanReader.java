/*
 * Lays out an article as pages in a ViewPager and measures how long it is read. Rendering runs on
 * a background looper: paragraphs become text lines and image lines in mLines, countPlaceHolder
 * groups those lines into per-page placeholder lists, and then a message to the foreground handler
 * installs the pager adapter. Page views register the line ranges they draw, so renderMatch can
 * recolour word underlines off the main thread and redraw only the views that changed. Reading
 * time builds up across pauses and page changes, with each interval capped, and a finish request
 * is refused with a hint until the article's minimum reading time is met.
 */
package com.solvilix.commons.reader.span;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.app.BaseActivity;
import com.solvilix.commons.reader.ReadHistory;
import com.solvilix.commons.reader.Reader;
import com.solvilix.commons.reader.article.Element;
import com.solvilix.commons.reader.article.Img;
import com.solvilix.commons.reader.article.Para;
import com.solvilix.commons.reader.article.RenderContext;
import com.solvilix.commons.reader.article.Sent;
import com.solvilix.commons.reader.model.ArticleContent;
import com.solvilix.commons.reader.model.WordGroup;
import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanGenerator;
import com.solvilix.commons.reader.text.SpanHelper;
import com.solvilix.commons.reader.text.SpanPaint;
import com.solvilix.commons.reader.text.SpanView;
import com.solvilix.commons.reader.text.impl.WordSpan;
import com.solvilix.commons.reader.text.impl.WordSpanGenerator;
import com.solvilix.commons.reader.text.impl.WordSpanTouchListener;
import com.solvilix.model.Word;
import com.solvilix.reader.commons.R;
import com.solvilix.util.UiUtil;
import com.solvilix.util.Worker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * mLines and mPlaceholder are filled on the background worker before MSG_CONTENT_FINISH is sent to
 * the main thread, which then hands them to the pager adapter.
 */
public class SpanReader extends Reader {

	/**
	 * Static, so every instance shares it; onImageClick and the selection callbacks use it without
	 * a null check.
	 */
	public static Callback mCallback;
	/**
	 * Pixel sizes are recomputed from dp on each attach; being static, the most recently attached
	 * reader's density applies to all instances.
	 */
	public static int H_PADDING;
	public static int IMAGE_PADDING;
	public static int FINISH_BUTTON_MARGIN_TOP;

	private static final int MSG_CONTENT_FINISH = 3;
	private static final int MSG_MATCH_FINISH = 4;
	/**
	 * Cap in milliseconds on any single counted reading interval.
	 */
	private static final int PAGE_TIME_LIMIT = 180000;

	private SpanHelper helper;
	private LinkedList<Line> mLines = new LinkedList<Line>();
	/**
	 * Holds one entry per pager page; each entry lists that page's line ranges and images in
	 * order.
	 */
	private ArrayList<List<Placeholder>> mPlaceholder = new ArrayList<List<Placeholder>>();
	/**
	 * Scratch list that setupLines reuses for every paragraph; it holds the spans generated from
	 * the current paragraph's sentences.
	 */
	private LinkedList<Span> paraSpans = new LinkedList<Span>();
	private WordSpanTouchListener wordSpanTouchListener;
	private TextView tvTitle;
	private ViewPager pager;
	private TextView tvIndicator;
	private ForegroundHandler mFgHandler;
	private Handler mBgHandler;
	private Worker mBgWorker;
	private TimeHelper mTimeHelper = new TimeHelper();
	/**
	 * Only touched on the background handler: registerSpanView posts there, and findSpanView runs
	 * inside renderMatch's background task.
	 */
	private List<SpanViewWrapper> spanviews = new LinkedList<SpanViewWrapper>();

	/**
	 * Starts as true and is refreshed from the callback each time pages are counted.
	 */
	private static boolean isSeparatePage = true;

	private static class ForegroundHandler extends Handler {

		/**
		 * The weak reference keeps queued messages from holding a destroyed reader in memory;
		 * messages that arrive after it is collected are dropped.
		 */
		private WeakReference<SpanReader> ref;

		private ForegroundHandler(SpanReader reader) {
			this.ref = new WeakReference<SpanReader>(reader);
		}

		@Override
		public void handleMessage(Message msg) {
			SpanReader reader = this.ref.get();
			if (reader == null)
				return;
			switch (msg.what) {
			// Background layout has finished: bind the pages to the pager, notify the holder and
			// zero the read-time total.
			case MSG_CONTENT_FINISH:
				reader.layout();
				if (!reader.isDetached())
					reader.mHolder.onLoadFinish();
				reader.mTimeHelper.reset();
				reader.setPageIndicate(isSeparatePage);

				break;
			case MSG_MATCH_FINISH:
				// Views whose underlines changed; the set can hold null when no registered view
				// covers a changed line, which is why of the null check.
				Set<SpanView> set = (Set<SpanView>) msg.obj;
				for (SpanView v : set)
					if (v != null)
						v.invalidate();
				break;
			}
		}
	}

	/**
	 * Tracks reading time in milliseconds. startTime marks the start of the open interval and time
	 * holds the running total. start zeroes the total and opens an interval, pause adds the open
	 * interval to the total, and recouting adds it and then opens a new one.
	 */
	private class TimeHelper {

		private long startTime;
		private int time;

		/**
		 * Zeroes only the total; startTime is kept, so the next recouting still counts from the
		 * last start.
		 */
		public void reset() {
			initReadTime();
		}

		public void pause() {
			calReadTime();
			storeReadTime();
		}

		public void start() {
			initReadTime();
			startTime = System.currentTimeMillis();
		}

		/**
		 * Returns the total including the interval it just closed. Example: start at 0 ms, a call
		 * at 40000 ms, then another at 100000 ms returns 100000.
		 */
		public int recouting() {
			calReadTime();
			startTime = System.currentTimeMillis();
			return time;
		}

		private void initReadTime() {
			int time = 0;
			this.time = time;
		}

		private void calReadTime() {
			int time = getCurrenctTime();
			this.time += time;
		}

		private void storeReadTime() {
		}

		// elapsed time since the last start, capped per page
		private int getCurrenctTime() {
			long time = System.currentTimeMillis();
			int t = (int) (time - startTime);
			// Example: 250000 ms spent on one page counts as 180000.
			if (t > PAGE_TIME_LIMIT)
				t = PAGE_TIME_LIMIT;
			return t;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mBgHandler runs posted layout and matching work on the worker's looper rather than on
		// the UI thread.
		mFgHandler = new ForegroundHandler(this);
		mBgWorker = new Worker("bg worker");
		mBgHandler = new Handler(mBgWorker.getLooper());
	}

	@Override
	public void onDestroy() {
		// Quits the worker's looper so its thread can end; anything posted after this is not run.
		mBgWorker.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void removeChoiceFromHolder() {
		wordSpanTouchListener.removeSelect(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Converts dp to pixels, e.g. 24 dp at density 3 gives 72 px.
		H_PADDING = UiUtil.dip(activity, 24);
		IMAGE_PADDING = UiUtil.dip(activity, 10);
		FINISH_BUTTON_MARGIN_TOP = UiUtil.dip(activity, 28);
	}

	@Override
	public void onResume() {
		// Each resume zeroes the total and opens a fresh interval, so time from earlier visible
		// periods is not carried over.
		mTimeHelper.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		mTimeHelper.pause();
		super.onPause();
	}

	@Override
	public void clearContent() {
	}

	@Override
	public void wordAdded(Word word) {
		// Once a word is added, underlines the current selection in the learning colour and
		// redraws only those spans; an empty selection is ignored.
		WordSpanTouchListener.Wrap wrap = wordSpanTouchListener.getWrap();
		if (wrap.isClear()) {
			return;
		}
		List<WordSpan> spans = wrap.span;
		for (WordSpan span : spans) {
			span.setDrawUnderLine(true);
			span.setUnderLineColor(0xFF209E85);
		}
		WordSpanTouchListener.invalidate(wrap);
	}

	@Override
	public void renderMatch() {
		// The recolouring runs on the worker, which also owns spanviews; only the invalidate calls
		// go back to the main thread, through MSG_MATCH_FINISH.
		mBgHandler.post(new Runnable() {
			@Override
			public void run() {
				Set<SpanView> set = findModifiedSpanView();
				Message msg = Message.obtain(null, MSG_MATCH_FINISH, set);
				mFgHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Sets each word's underline from the render context and collects the views that cover changed
	 * lines; image lines are skipped. A line counts as changed only when what is drawn actually
	 * changes, so a word that is already underlined in the right colour does not trigger a redraw.
	 */
	private Set<SpanView> findModifiedSpanView() {
		d("renderMatch");
		RenderContext rc = mHolder.getRenderContext();
		Set<SpanView> set = new HashSet<SpanView>();
		if (isDetached())
			return set;
		for (int i = 0; i < mLines.size(); i++) {
			Line l = mLines.get(i);
			boolean modified = false;
			if (!(l instanceof ImageLine)) {
				for (Span s : l.spans) {
					if (s instanceof WordSpan) {
						WordSpan word = (WordSpan) s;
						// Learning-all is checked first, so a word that matches both tests gets
						// the learning colour.
						if (rc.isLearningAll(word.text)) {
							if (!word.isDrawUnderLine() || word.getUnderLineColor() != 0xFF209E85)
								modified = true;
							word.setDrawUnderLine(true);
							word.setUnderLineColor(0xFF209E85);
							continue;
						} else if (rc.isUnlearned(word.text)) {
							if (!word.isDrawUnderLine() || word.getUnderLineColor() != 0xFFEC4272)
								modified = true;
							word.setDrawUnderLine(true);
							word.setUnderLineColor(0xFFEC4272);
							continue;
						}
						// Words in neither group lose their underline; a word that was already
						// plain does not mark its line as changed.
						if (word.isDrawUnderLine())
							modified = true;
						word.setDrawUnderLine(false);
					}
				}
			}
			if (modified)
				set.add(findSpanView(i));
		}
		return set;
	}

	public void requestFinishReading() {
		handleFinishRequest(mHolder);
	}

	/**
	 * start and end form a half-open range [start, end) of mLines indices drawn by view.
	 */
	public void registerSpanView(final SpanView view, final int start,
			final int end) {
		final SpanViewWrapper wrapper = new SpanViewWrapper(start, end, view);
		mBgHandler.post(new Runnable() {
			@Override
			public void run() {
				// Wrappers whose views were collected are pruned only once more than 100 are held;
				// this keeps the list bounded without a scan on every registration.
				if (spanviews.size() > 100) {
					for (int i = 0; i < spanviews.size();) {
						SpanViewWrapper w = spanviews.get(i);
						if (w.getView() == null)
							spanviews.remove(i);
						else
							i++;
					}
				}
				spanviews.add(wrapper);
			}
		});
	}

	/**
	 * Returns the first live view whose range contains idx, or null if there is none.
	 */
	private SpanView findSpanView(int idx) {
		SpanView view = null;
		for (SpanViewWrapper wrapper : spanviews)
			if (idx >= wrapper.start && idx < wrapper.end && wrapper.getView() != null) {
				view = wrapper.getView();
				break;
			}
		return view;
	}

	/**
	 * Compares whole seconds read with the article's minimum. Example: with minUsedSeconds 150 and
	 * 90000 ms read, usedTime is 90 and the hint shows 2 min 30 s; at 150 s or more, finishReading
	 * receives the seconds. The holder is cast, so it must be a BaseActivity.
	 */
	private void handleFinishRequest(ReaderHolder holder) {
		if (isDetached())
			return;
		BaseActivity activity = (BaseActivity) holder;
		// Also restarts the interval, so a refused request does not lose the time counted so far.
		int time = mTimeHelper.recouting();
		int usedTime = time / 1000;
		ArticleContent articleContent = holder.getArticleContent();

		if (usedTime < articleContent.minUsedSeconds) {
			int min = (int) articleContent.minUsedSeconds / 60;
			int sec = (int) articleContent.minUsedSeconds % 60;
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setMessage(
							String.format(activity
									.getString(R.string.ph_keep_reading_hint,
									min, sec)))
					.setPositiveButton(activity.getString(R.string.ok), null)
					.create();
			// The dialog is only shown while the activity is not finishing, because it needs a
			// live window.
			if (!activity.isFinishing())
				dialog.show();
		} else {
			holder.finishReading(usedTime);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Creates the touch listener and the SpanHelper that layout and the page views rely on.
		setup();
		View v = inflater.inflate(R.layout.fragment_span_reader, container, false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		tvTitle = (TextView) v.findViewById(R.id.titleEn);
		tvIndicator = (TextView) v.findViewById(R.id.indicator);
		pager.setOnPageChangeListener(mPageChangeListener);
		return v;
	}

	@Override
	public void renderContent() {
		d("renderContent");
		if (isDetached())
			return;
		tvTitle.setText(mHolder.getArticleContent().titleEn);
		// The title is set on the main thread. Parsing and pagination run on the worker and read
		// the pager's current width and height.
		mBgHandler.post(new Runnable() {
			@Override
			public void run() {
				countContent();
				mFgHandler.sendEmptyMessage(MSG_CONTENT_FINISH);
			}
		});
	}

	/**
	 * The order matters: parse runs first, the helper width is set before setupLines breaks text
	 * into lines, and countPlaceHolder needs the finished mLines.
	 */
	private void countContent() {
		parse();
		helper.setWidth(getContainerWidth());

		setupLines();
		countPlaceHolder();

	}

	private int getContainerWidth() {
		return this.getContentWidth(pager);
	}

	private int getContentWidth(View v) {
		// Text width inside the padding on both sides, e.g. a 1080 px pager with 72 px padding
		// leaves 936; a null view gives 0.
		return v == null ? 0 : v.getWidth() - H_PADDING * 2;
	}

	private int getContainerHeight() {
		return this.getContentHeigh(pager);
	}

	/**
	 * View height minus its vertical padding. While the result is not positive, it walks up to the
	 * parent; a null view gives 0.
	 */
	private int getContentHeigh(View v) {
		int h = 0;
		if (v == null)
			h = 0;
		else {
			h = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
			// no usable height yet, fall back to the parent's
			if (h <= 0) {
				View pv = (View) v.getParent();
				h = getContentHeigh(pv);
			}
		}

		return h;
	}

	/**
	 * Returns null for an index outside the page list.
	 */
	public List<Placeholder> getPlaceholderList(int i) {
		return i >= 0 && i < mPlaceholder.size() ? mPlaceholder.get(i) : null;
	}

	public SpanHelper getHelper() {
		return helper;
	}

	public LinkedList<Line> getLines() {
		return mLines;
	}

	public WordSpanTouchListener getWordSpanTouchListener() {
		return wordSpanTouchListener;
	}

	public static void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * A tap on an image first hides a shown overlay; otherwise it clears a word selection, and
	 * only if neither applies does it show the overlay.
	 */
	public void onImageClick() {
		if (isDetached())
			return;
		if (mCallback.isShowOverlay())
			mCallback.hideOverlay();
		else if (wordSpanTouchListener.isSelect())
			wordSpanTouchListener.removeSelect(true);
		else
			mCallback.showOverlay();

	}

	/***************************** pager *****************************/

	private void layout() {
		if (isDetached())
			return;
		// The indicator starts at page 1 of the total page count.
		tvIndicator.setText("1/" + mPlaceholder.size());
		SpanReaderPagerAdapter adapter = new SpanReaderPagerAdapter(
				getFragmentManager(), mPlaceholder);
		this.pager.setAdapter(adapter);
		int pos = 0;
		this.pager.setCurrentItem(pos);
	}

	/**************************** helper *****************************/

	private void setup() {
		// These callbacks forward to the holder and to the static mCallback; select and remove do
		// nothing once the reader is detached.
		this.wordSpanTouchListener = new WordSpanTouchListener(
				new WordSpanTouchListener.Callback() {
					@Override
					public void select(List<WordSpan> spans) {
						if (isDetached())
							return;

						// 从组装的需要翻译的英文句子中找到被选中的单词
						String text = null;
						// For each selected span, finds the first word group with the same
						// sentence id and takes its word at the span's offset. break only leaves
						// the inner loop, so a later span can replace the text. If nothing is
						// found, the first span's own text is used.
						for (WordSpan span : spans)
							for (WordGroup word : WordGroup.store)
								if (word.sentence_id.equals(span.sentID)) {
									text = word.offsetToWord.get(span.offset);
									break;
								}
						if (text == null)
							text = spans.get(0).text;

						mHolder.onChoice(text);
					}

					@Override
					public void remove(List<WordSpan> span) {
						if (isDetached())
							return;
						mHolder.onRemoveChoice();
					}

					@Override
					public void HideOverlay() {
						mCallback.hideOverlay();
					}

					@Override
					public void ShowOverlay() {
						mCallback.showOverlay();
					}

					@Override
					public boolean isShowOverlay() {
						return mCallback.isShowOverlay();
					}

				}, (BaseActivity) mHolder);

		// Text size is 16 sp and line spacing 10 sp; pagination adds lineSpace after every text
		// line.
		WordSpanGenerator generator = new WordSpanGenerator();
		SpanPaint paint = new SpanPaint();
		paint.setTextSize(UiUtil.sp(this.getActivity(), 16));
		paint.lineSpace = UiUtil.sp(this.getActivity(), 10);
		this.helper = new SpanHelper(generator, paint);

	}

	/**
	 * Rebuilds mLines from mContent. Each sentence is turned into spans as it is read. An image
	 * flushes the text gathered before it, regenerating spans from the joined sentence strings,
	 * and then adds a scaled image line. At the end of a paragraph, the sentence spans gathered
	 * since the last image are filled into lines.
	 */
	private void setupLines() {

		mLines.clear();

		List<Para> ps = mContent.getParas();
		for (Para p : ps) {

			List<Element> es = p.getElements();

			String text = null;
			paraSpans.clear();
			for (Element e : es)
				if (e instanceof Img) {

					if (text != null) {
						LinkedList<Span> spans = helper.getGenerator()
								.generate(text);
						helper.fillLineFromParagraph(mLines, spans);
						text = null;
						paraSpans.clear();
					}

					mLines.add(new ImageLine((Img) e, helper.getWidth(),
							getContainerHeight(), getActivity()));
				} else {
					Sent sent = (Sent) e;
					// The sentence id is static state read during generation and set right before
					// each generate call, so spans for different sentences must not be generated
					// at the same time.
					SpanGenerator.Standard.sSentID = sent.getID();
					LinkedList<Span> spans = helper.getGenerator().generate(
							sent.getSent());
					for (Span span : spans)
						paraSpans.add(span);

					if (text == null)
						text = sent.toString();
					else
						text += " " + sent.toString();
				}

			if (text != null)
				helper.fillLineFromParagraph(mLines, paraSpans);

		}

		// A finish button line closes the article unless it is already finished; it is an
		// ImageLine, so pagination treats it like an image.
		if (!isDetached() && !mHolder.getArticleContent().isFinished)
			mLines.add(new FinishButton(helper.getWidth(),
					getContainerHeight()));

	}

	/**
	 * Has a size but no image. Example: a content width of 900 gives a width of 720 and a height
	 * of 124 plus the top margin.
	 */
	static class FinishButton extends ImageLine {
		public FinishButton(float contentWidth, float contentHeigh) {
			width = (int) (contentWidth * 0.8);
			height = (int) (width * 0.173) + FINISH_BUTTON_MARGIN_TOP;
		}

	}

	static class ImageLine extends Line {

		Img img;
		int width, height;

		public ImageLine() {
		}

		/**
		 * Converts the image size from dp to pixels. An image wider than the content is scaled to
		 * the content width, keeping its aspect ratio, and if it is then taller than the content
		 * it is shrunk again. Example: 800x600 px in a width of 600 becomes 600x450; with a
		 * content height of 400 it becomes 533x400. An image that is not wider keeps its size.
		 */
		public ImageLine(Img img, float contentWidth, float contentHeigh,
				Context ctx) {
			this.img = img;
			int imgWidth = UiUtil.dip(ctx, img.getWidth());
			int imgHeight = UiUtil.dip(ctx, img.getHeight());

			if (imgWidth > contentWidth) {
				width = (int) contentWidth;
				height = (int) (imgHeight * contentWidth / imgWidth);

				if (height > contentHeigh) {
					width = (int) (width * contentHeigh / height);
					height = (int) contentHeigh;
				}
			} else {
				width = imgWidth;
				height = imgHeight;
			}

		}

		@Override
		public void draw(float left, float top, Canvas c, SpanPaint p, View v) {
		}

		@Override
		public String toString() {
			return "[" + width + "," + height + "]"
					+ (img == null ? "" : img.getUrl());
		}
	}

	static abstract class Placeholder {
	}

	/**
	 * Half-open range [start, end) of mLines shown on one page.
	 */
	static class LinesPlaceholder extends Placeholder {
		public int start, end;

		public LinesPlaceholder(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}
	}

	static class ImagePlaceholder extends Placeholder {
		public ImageLine image;

		public ImagePlaceholder(ImageLine image) {
			super();
			this.image = image;
		}

	}

	public interface Callback {
		void showOverlay();

		void hideOverlay();

		boolean isShowOverlay();

		boolean isSeparatePage();
	}

	/**************************** select and remove, highlight **********************/

	private class SpanViewWrapper {

		/**
		 * Half-open range of line indices the view draws; the view is held weakly so that
		 * discarded pages can be collected.
		 */
		int start, end;
		WeakReference<SpanView> ref;

		public SpanViewWrapper(int start, int end, SpanView view) {
			super();
			this.start = start;
			this.end = end;
			this.ref = new WeakReference<SpanView>(view);
		}

		public SpanView getView() {
			return this.ref.get();
		}
	}

	public void setSeparatePage() {
		if (mCallback != null)
			isSeparatePage = mCallback.isSeparatePage();
	}

	/**
	 * The page indicator is shown only in separate-page mode.
	 */
	public void setPageIndicate(boolean isSeparatePage) {
		if (isSeparatePage)
			tvIndicator.setVisibility(View.VISIBLE);
		else
			tvIndicator.setVisibility(View.GONE);
	}

	/**************************** pager and placeholder *****************************/

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int i, float v, int p) {
		}

		// On a page change: update the indicator, drop the selection, add the elapsed time to the
		// total and restart the interval, then save the page index as the reading position.
		@Override
		public void onPageSelected(int i) {
			tvIndicator.setText((i + 1) + "/" + mPlaceholder.size());
			wordSpanTouchListener.removeSelect(false);
			mTimeHelper.recouting();
			if (!isDetached())
				ReadHistory.writeReadPosition(mHolder.getBookId(),
						mHolder.getArticleContent().id, i);
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}
	};

	/**
	 * Splits mLines into pages. In separate-page mode, a page takes lines while the used height
	 * plus the next line stays below the container height; text lines also add lineSpace, images
	 * do not. Example: with a height of 1000, lineHeight 40 and lineSpace 10, the 20th line fits
	 * (950+40), the 21st does not, so a page holds 20 lines. Otherwise everything goes on one
	 * page, with text ranges split around images.
	 */
	private void countPlaceHolder() {

		mPlaceholder.clear();
		float height = getContainerHeight();
		float hh, ch = 0;
		float space = helper.getPaint().lineSpace;
		ArrayList<Placeholder> list = new ArrayList<Placeholder>();
		setSeparatePage();
		int start = 0, i = 0;
		while (i < mLines.size()) {
			Line line = mLines.get(i);
			hh = countLineHeight(line);// 获取每一行的高度
			boolean canAddLines = false;
			if (isSeparatePage)
				canAddLines = ch + hh < height;
			else
				canAddLines = true;

			if (canAddLines) {
				if (line instanceof ImageLine) {
					ch += hh;
					// Closes any pending text before the image; start then moves past the image.
					if (start < i) {
						list.add(new LinesPlaceholder(start, i));
						start = i;
					}
					list.add(new ImagePlaceholder((ImageLine) line));
					start++;
				} else {
					ch += hh + space;
				}
				i++;
			} else {
				// page is full: close it; the current line starts the next page
				if (start == i && list.isEmpty()) {
					// Nothing is on this page yet and this line alone is taller than the page, so
					// it gets a page of its own; otherwise the loop would never advance.
					i++;
					if (line instanceof ImageLine)
						list.add(new ImagePlaceholder((ImageLine) line));
					else
						list.add(new LinesPlaceholder(start, i));
					start = i;
				} else {
					// i is not advanced, so the line that did not fit is tried again on a fresh
					// page with ch reset.
					list.add(new LinesPlaceholder(start, i));
					start = i;
				}
				mPlaceholder.add(list);
				list = new ArrayList<Placeholder>();
				ch = 0;
			}

		}
		// start never passes i, so the remaining range, even an empty one, always becomes the last
		// page; an empty mLines gives one page with range [0, 0).
		if (start <= i) {
			d("add:" + start + ":" + i);
			list.add(new LinesPlaceholder(start, i));
			mPlaceholder.add(list);
		}
	}

	/**
	 * Images use their scaled height; all text lines share the paint's lineHeight.
	 */
	private float countLineHeight(Line line) {
		return line instanceof ImageLine ? ((ImageLine) line).height
				: helper.getPaint().lineHeight;
	}

}
