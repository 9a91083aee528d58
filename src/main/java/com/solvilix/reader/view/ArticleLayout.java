/*
 * Lays out a TextParagraph article as ReaderPageView pages, but only once a measured width is
 * known. If layoutArticle runs before measuring, the article is stored and onMeasure lays it out
 * later; laidOut stops later measure passes from repeating that work. In mode 1 each paragraph is
 * laid out and added to a Line group, and a page view is added as a child once the group reaches
 * 30 lines or three rows. In any other mode, paragraphs are split line by line at contentHeight
 * into the public pages list, and no views are added. Word lists and highlight switches are pushed
 * to the ReaderPageView children that already exist.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.layout.Block;
import com.solvilix.reader.layout.HeadingText;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.Line;
import com.solvilix.reader.layout.Paragraph;
import com.solvilix.reader.layout.SelectableBlock;
import com.solvilix.reader.layout.TagBlock;
import com.solvilix.reader.layout.TextItem;
import com.solvilix.reader.model.Match;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.WordGroup;
import com.solvilix.reader.session.TextStyle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ArticleLayout extends LinearLayout {

  /**
   * Measured height minus vertical padding; placeParagraph starts a new page when the added line
   * heights would go past it.
   */
  private float contentHeight;

  private float contentWidth;
  /**
   * Height already used on the page being filled in page-splitting mode; it is set back to 0 at
   * the start of each layout and after each page break.
   */
  private float usedHeight = 0;
  private TextParagraph article;
  /**
   * Filled only in page-splitting mode (articleMode other than 1); each entry holds the rows of
   * one page.
   */
  public List<Line> pages = new ArrayList<>();
  /**
   * Group of rows being filled; its lineIndex counts their lines and decides when a page is
   * closed, in both modes.
   */
  private Line currentGroup;
  private List<String> learnedWords;
  private List<String> unLearnedWords;
  private List<WordGroup> wordGroups;
  /**
   * Set after a layout so that onMeasure does not redo it on every measure pass; only init clears
   * it.
   */
  private boolean laidOut = false;
  private OnDrawFinishedListener drawFinishedListener;
  private OnMeasureFinishedListener measureFinishedListener;

  private boolean enableSearchText = false;
  /**
   * 1 means page views are added one after another as children; any other value means the article
   * is split into pages.
   */
  private int articleMode = 1;

  public ArticleLayout(Context context) {
    super(context);

    init();
  }

  protected void init() {
    laidOut = false;
    learnedWords = new ArrayList<>();
    unLearnedWords = new ArrayList<>();
    wordGroups = new ArrayList<>();

    currentGroup = new Line();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Content size comes from the spec sizes whatever the spec mode; a layout that was asked for
    // while the width was still zero is carried out here.
    int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
    int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

    contentWidth = measureWidth - getPaddingLeft() - getPaddingRight();
    contentHeight = measureHeight - getPaddingTop() - getPaddingBottom();

    if (article != null && !laidOut) {
      layoutArticle(article);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (drawFinishedListener != null) {
      // Called after the children have drawn, on every draw pass and not only the first.
      drawFinishedListener.onDrawFinished();
    }
  }

  protected void onLayoutStart() {
  }

  protected void onLayoutFinished() {

  }

  protected void onPageCreated(ReaderPageView pageView) {
  }

  protected void onParagraphAdded(Paragraph paragraph) {

  }

  protected void onPagesChanged(List<Paragraph> selectedParagraphs) {
  }

  protected void onSpanTouched(LayoutItem item) {
  }

  protected void onWordTouched(Block line) {
  }

  protected void clearSpanSelection(TextItem span) {
    // Matching the exact class name means only plain TextItem spans lose their highlight;
    // subclasses keep their state.
    if (StringUtils.equals(span.getClass().getName(), (TextItem.class.getName()))) {
      span.setHighlighted(false);
    }
  }

  protected void onParagraphReset(Paragraph paragraph) {
  }

  public void layoutArticle(TextParagraph article) {
    this.article = article;

    // With no measured width yet, the article is only stored, and onMeasure lays it out later.
    if (contentWidth == 0) {
      return;
    }

    removeAllViews();
    onLayoutStart();
    pages.clear();
    // The current group is emptied and reused rather than replaced, so each layout starts from an
    // empty group whose line count is 0.
    currentGroup.rows.clear();
    currentGroup.lineIndex = 0;
    currentGroup.blocks.clear();
    currentGroup.elements.clear();
    usedHeight = 0;
    // mode 1 adds page views directly, other modes split the article into pages
    if (articleMode == 1) {
      addPageViews(article);
    }else{
      layoutPages(article);
    }
    laidOut = true;
    if (measureFinishedListener != null) {
      // Fires after the whole layout is done, before the onLayoutFinished hook.
      measureFinishedListener.onMeasureFinished();
    }
    onLayoutFinished();
  }

  private ReaderPageView createPageView() {
    int height = 0;
    // Page height is the sum of each row's computed height, so a page view in mode 1 is only as
    // tall as its content.
    for (Paragraph row : currentGroup.rows) {
      height += row.computeHeight();
    }
    currentGroup.setHeight(height);

    ReaderPageView pageView = new ReaderPageView(getContext(), currentGroup);
    pageView.setEnableSearchText(enableSearchText);
    // Span and paragraph reset callbacks from the page are sent on to this layout's overridable
    // methods.
    pageView.setOnSpanResetListener(new ReaderPageView.SpanResetListener() {
      @Override public void onSpanReset(TextItem span) {
        clearSpanSelection(span);
      }
    });
    pageView.setOnParagraphResetListener(new ReaderPageView.ParagraphResetListener() {
      @Override public void onParagraphReset(Paragraph paragraph) {
        ArticleLayout.this.onParagraphReset(paragraph);
      }
    });

    onPageCreated(pageView);
    return pageView;
  }

  private void placeParagraph(String header, Paragraph row, float bottomSpacing) {
    // Walks the row's lines, adding their heights, until one would overflow the page. The
    // usedHeight > 0 check lets the first line of an empty page through even if it is taller than
    // contentHeight, so each recursion places at least one line. Example: contentHeight 100,
    // usedHeight 60, lines of 20, 20 and 20. The first two fit (80, then exactly 100), and the
    // third would reach 120, so startIndex is 2.
    int startIndex = -1;
    for (int i = 0; i < row.lines.size(); i++) {
      Block line = row.lines.get(i);
      if (usedHeight > 0 && usedHeight + line.getHeight() > contentHeight) {
        startIndex = i;
        break;
      }
      usedHeight += line.getHeight();
    }

    // The whole row fits and joins the current page. Its spacing is added to usedHeight and may
    // push it past contentHeight; the next paragraph's first line then overflows at once and moves
    // to a new page.
    if (startIndex == -1) {
      currentGroup.rows.add(row);
      currentGroup.lineIndex += row.lines.size();
      usedHeight += bottomSpacing;
    } else {
      // Overflowing lines move into a new Paragraph that keeps the title and spacing. The rest of
      // the row stays on this page unless it is empty, as happens when its very first line
      // overflowed.
      List<Block> nextPageLines = new ArrayList<Block>();
      for (int i = startIndex; i < row.lines.size(); i++) {
        nextPageLines.add(row.lines.get(i));
      }
      for (Block line : nextPageLines) {
        row.lines.remove(line);
      }
      if (!row.lines.isEmpty()) {
        currentGroup.rows.add(row);
        currentGroup.lineIndex += row.lines.size();
      }

      // A closed page is recorded with the full content height, not the sum of its row heights.
      currentGroup.setHeight((int) contentHeight);
      pages.add(currentGroup);

      usedHeight = 0;
      Paragraph nextPage =
          new Paragraph((int) contentWidth, (int) bottomSpacing);
      nextPage.bottomSpacing = bottomSpacing;
      nextPage.setTitle(header);
      nextPage.lines.addAll(nextPageLines);
      currentGroup = new Line();
      // The carried-over lines start a new Line group with usedHeight at 0 and are placed
      // recursively, breaking again if they still fill more than one page.
      placeParagraph(header, nextPage, bottomSpacing);
    }
  }

  private void layoutParagraph(com.solvilix.reader.model.Paragraph paragraph){
    // Page-splitting path: the paragraph is laid out at the content width with the shared indent
    // and line spacing, then passed to placeParagraph, which may split it across pages.
    final float indent = TextStyle.getInstance().getIndent();
    final float lineSpacing = TextStyle.getInstance().getLineSpacing();

    Paragraph row = new Paragraph((int) contentWidth, (int) lineSpacing);
    row.setTitle(paragraph.getTitle());
    // Items and lines added during layout are passed on to onSpanTouched and onWordTouched.
    row.setListener(new Paragraph.Listener() {
      @Override public void onItemAdded(LayoutItem item) {
        ArticleLayout.this.onSpanTouched(item);
      }

      @Override public void onLineAdded(Block line) {
        ArticleLayout.this.onWordTouched(line);
      }
    });
    row.layout(paragraph, indent, lineSpacing, (int) contentHeight);

    placeParagraph(paragraph.getTitle(), row, lineSpacing);
  }

  //处理每个段落
  private void addParagraph(com.solvilix.reader.model.Paragraph paragraph) {
    // Continuous path: the row type follows the model's flags, with highlighted winning over
    // selectable, and rows are never split across page views.
    final float indent = TextStyle.getInstance().getIndent();
    final float lineSpacing = TextStyle.getInstance().getLineSpacing();

    Paragraph row;
    if (paragraph.highlighted) {
      row = new TagBlock((int) contentWidth, (int) lineSpacing);
    } else if (paragraph.selectable) {
      row = new SelectableBlock((int) contentWidth, (int) lineSpacing);
    } else {
      row = new Paragraph((int) contentWidth, (int) lineSpacing);
    }
    row.setTitle(paragraph.getTitle());
    row.setListener(new Paragraph.Listener() {
      @Override public void onItemAdded(LayoutItem item) {
        ArticleLayout.this.onSpanTouched(item);
      }

      @Override public void onLineAdded(Block line) {
        ArticleLayout.this.onWordTouched(line);
      }
    });
    row.layout(paragraph, indent, lineSpacing, (int) contentHeight);

    currentGroup.rows.add(row);

    onParagraphAdded(row);

    currentGroup.lineIndex += row.lines.size();
    // A page view is closed once the group reaches 30 lines or three rows. For example, rows of
    // 12, 10 and 9 lines give lineIndex 31 at the third row, and three short rows close the page
    // as well.
    if (currentGroup.lineIndex >= 30 || currentGroup.rows.size() >= 3) {
      addView(createPageView(), new LayoutParams(-1, -2));
      currentGroup = new Line();
    }
  }

  private void layoutPages(TextParagraph article){
    for (com.solvilix.reader.model.Paragraph paragraph : article.getWords()) {
      layoutParagraph(paragraph);
    }
    // A last group that has lines takes its height from its rows' computed heights, not from
    // contentHeight; an empty group is dropped.
    if (currentGroup.lineIndex != 0) {
      int height = 0;
      for (Paragraph row : currentGroup.rows) {
        height += row.computeHeight();
      }
      currentGroup.setHeight(height);
      pages.add(currentGroup);
    }
  }

  private void addPageViews(TextParagraph article) {
    for (com.solvilix.reader.model.Paragraph paragraph : article.getWords()) {
      addParagraph(paragraph);
    }

    // The last, partly filled group still becomes a page view, unless its rows hold no lines.
    if (currentGroup.lineIndex != 0) {
      addView(createPageView(), new LayoutParams(-1, -2));
    }
  }

  public void setEnableSearchText(boolean enable) {
    this.enableSearchText = enable;
  }

  public void setLearnedWords(List<Match> matchs) {
    // Every variant of each match goes into one flat list, which is pushed only to the
    // ReaderPageView children present at the time of the call.
    learnedWords.clear();
    for (Match m : matchs) {
      learnedWords.addAll(m.variants);
    }

    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof ReaderPageView) {
        ((ReaderPageView) child).setGreenWords(learnedWords);
      }
    }
  }

  public void setUnLearnedWords(List<Match> matchs) {
    unLearnedWords.clear();
    for (Match m : matchs) {
      unLearnedWords.addAll(m.variants);
    }
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof ReaderPageView) {
        ((ReaderPageView) child).setWarningWords(unLearnedWords);
      }
    }
  }

  public void setWordGroupList(List<WordGroup> wordGroups) {
    // The incoming list is copied into the field, but the children receive the caller's own list,
    // because the parameter hides the field here.
    this.wordGroups.clear();
    this.wordGroups.addAll(wordGroups);

    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof ReaderPageView) {
        ((ReaderPageView) child).setWordGroupList(wordGroups);
      }
    }
  }

  public void setHighlightEnabled(boolean newEnable) {
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof ReaderPageView) {
        ((ReaderPageView) child).highlightGreenWords(newEnable);
      }
    }
  }

  public void setUnderlineEnabled(boolean newEnable) {
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof ReaderPageView) {
        ((ReaderPageView) child).highlightWarningWords(newEnable);
      }
    }
  }

  public void setArticleMode(int mode) {
    this.articleMode = mode;
  }

  public void setOnDrawFinishedListener(OnDrawFinishedListener listener) {
    drawFinishedListener = listener;
  }

  public void setOnMeasureFinishedListener(OnMeasureFinishedListener listener) {
    this.measureFinishedListener = listener;
  }

  public interface OnDrawFinishedListener {
    void onDrawFinished();
  }

  public interface OnMeasureFinishedListener {
    void onMeasureFinished();
  }

  protected void applyHighlightColors(List<LayoutItem> spans) {
    // Only items whose exact class is TextItem or HeadingText are recolored, and the cast to
    // TextItem relies on HeadingText being a TextItem. The colors are looked up in resources for
    // each matching item.
    for (LayoutItem item : spans) {
      if (StringUtils.equals(item.getClass().getName(), (TextItem.class.getName())) ||
          StringUtils.equals(item.getClass().getName(), HeadingText.class.getName())) {
        TextItem span = (TextItem) item;
        int backColor =
            getContext().getResources().getColor(R.color.color_298_green_186_green);
        int foreColor =
            getContext().getResources().getColor(R.color.color_fff_white_tfff_white);
        span.setBackgroundColor(backColor);
        span.setTextColor(foreColor);
      }
    }
  }
}
