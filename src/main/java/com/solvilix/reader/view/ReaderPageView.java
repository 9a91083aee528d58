/*
 * Renders one page of laid-out paragraphs onto the canvas, adds an ImageView child for each image
 * block, and turns touches into span or paragraph selections. A touch-down hit-tests the page and
 * gathers pending items into selectedSpans or selectedParagraphs. It may spread to underlined
 * spans on neighbouring lines, or to words that share a sentence and annotation level. The
 * matching touch-up resets the previous selection, moves the pending items into the page's
 * elements and blocks lists and reports them to the focus listener. Those two page lists hold the
 * committed selection, and every clear and reset method walks them. Warning and green word lists
 * are kept so that their spans can be recoloured on demand.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvilix.reader.R;
import com.solvilix.reader.layout.Block;
import com.solvilix.reader.layout.HighlightSpan;
import com.solvilix.reader.layout.ImageBlock;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.Line;
import com.solvilix.reader.layout.Paragraph;
import com.solvilix.reader.layout.TagBlock;
import com.solvilix.reader.layout.TextItem;
import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.Label;
import com.solvilix.reader.model.WordGroup;
import com.solvilix.reader.model.TextToken;
import com.solvilix.reader.session.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Paragraph/span selectable view
 */
public class ReaderPageView extends ViewGroup {

    /**
     * Page being shown: its rows are drawn, laid out and hit-tested, and its elements and blocks
     * lists hold the committed span and paragraph selection. Measure, draw, layout and touch all
     * dereference it without a null check, so it must be set before the view is attached.
     */
    private Line pageData; // a page containing (spans|paragraphs)
    // listeners
    private FocusChangeListener focusListener;
    /**
     * Told about each text item whose highlight is reset by any of the clear or reset methods.
     */
    private SpanResetListener spanResetListener;
    /**
     * Told about each committed paragraph that one of the clear methods resets.
     */
    private ParagraphResetListener paragraphResetListener;
    /**
     * Receives the word found under the finger, wrapped in a Label, when a touch lifts with search
     * enabled.
     */
    private SearchWordListener searchWordListener;

    /**
     * While false, touching a text item selects nothing, because findTouchedSpan returns before
     * adding it, and no search word is reported.
     */
    private boolean searchEnabled = false;
    /**
     * Sentence annotation groups that markWordSpan consults; setWordGroupList replaces the
     * contents rather than the list itself.
     */
    private List<WordGroup> wordGroups = new ArrayList<WordGroup>();

    public ReaderPageView(Context context) {
        super(context);
    }

    public ReaderPageView(Context context, Line pageData) {
        this(context);
        this.pageData = pageData;
        // Image views must exist as children before the first layout pass, since onLayout only
        // positions views that ImageBlocks already hold.
        addImageViews();
        // A ViewGroup skips onDraw by default; without this call no page text would be painted.
        this.setWillNotDraw(false); // need it or no onDraw invoked
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height comes from the page's own layout height rather than from the
        // parent's constraints.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // No need to deal children, we do it in onDraw and onLayout
        setMeasuredDimension(widthMeasureSpec, pageData.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas begin(0, 0)
        int currentHeight = 0;
        // Paragraphs are stacked top to bottom. Each one draws into a band that starts at the
        // running height and is computeHeight() tall, and the next band starts where that one
        // ends.
        for (Paragraph node : pageData.rows) {
            node.draw(canvas, currentHeight, 0, currentHeight + node.computeHeight(), node.getWidth());
            currentHeight += node.computeHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only image children need positioning, and the running height here advances by each
        // line's height plus the paragraph's bottomSpacing.
        int currentHeight = 0;
        for (Paragraph node : pageData.rows) {
            for (Block child : node.lines) {
                for (LayoutItem span : child.children) {
                    if (span instanceof ImageBlock) {
                        ImageView imageView = ((ImageBlock) span).getImageView();
                        // An image at the very top of the page is pushed down by one indent so
                        // that it does not touch the edge.
                        int imgTop = currentHeight == 0 ?
                                (int) (currentHeight + TextStyle.getInstance().getIndent())
                                : currentHeight;
                        // The bottom is clamped to leave three indents free at the page foot. With
                        // indent 10 and page height 800, an image 900 tall at the top gets top 10
                        // and bottom min(910, 770) = 770.
                        int imgBottom = (int) Math.min(span.height + imgTop,
                                pageData.getHeight() - 3 * TextStyle.getInstance().getIndent());
                        imageView.layout(getPaddingLeft(), imgTop, span.width + getPaddingLeft(), imgBottom);
                    }
                }
                currentHeight = currentHeight + child.getHeight();
            }
            currentHeight += node.bottomSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer-index bits, so a plain down or up is recognised even
        // in multi-touch events.
        final int action = MotionEventCompat.getActionMasked(ev);
        float touchX = ev.getX();
        float touchY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Only records a pending selection; nothing is committed, highlighted or redrawn
                // until the finger lifts.
                findTouchedSpan(touchX, touchY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // An empty pending selection means the tap hit nothing selectable, so focus is
                // reported lost instead of a selection change.
                if (selectedParagraphs.isEmpty() && selectedSpans.isEmpty()) {
                    if (focusListener != null)
                        focusListener.onFocusLost(this);
                } else {
                    // Resets and forgets the previously committed selection before the new one
                    // replaces it, so at most one tap's selection stays highlighted.
                    clearSelections();
                }
                if (!selectedSpans.isEmpty()) {
                    for (LayoutItem span : selectedSpans) {
                        if (span instanceof TextItem) {
                            ((TextItem) span).setHighlighted(true);
                        }
                    }
                    // Pending spans become the committed selection; the listener then receives the
                    // page's live list, not a copy.
                    pageData.elements.addAll(selectedSpans);
                    selectedSpans.clear();
                    if (focusListener != null) {
                        focusListener.onSpansSelected(this, pageData.elements);
                    }
                    invalidate();
                }
                if (!selectedParagraphs.isEmpty()) {
                    // Same commit step for whole paragraphs. In practice only one of the two
                    // pending lists is filled, because a TagBlock hit ends the scan early.
                    pageData.blocks.addAll(selectedParagraphs);
                    selectedParagraphs.clear();
                    if (focusListener != null) {
                        focusListener.onParagraphsSelected(this, pageData.blocks);
                    }
                    invalidate();
                }
                // The search word is reported after any commit. searchText was reset to empty on
                // touch-down, so a tap that found no word sends nothing.
                if (searchEnabled && StringUtils.isNotEmpty(searchText) && searchWordListener != null) {
                    Label label = new Label();
                    label.setText(searchText);
                    searchWordListener.onSearchWord(label);
                }
                break;
            }
        }
        // Consuming every event, including ACTION_DOWN, is what makes the framework deliver the
        // later ACTION_UP to this view.
        return true;
    }

    public void setEnableSearchText(boolean enable) {
        this.searchEnabled = enable;
    }

    /**
     * Pending spans gathered on touch-down, moved into pageData.elements on touch-up.
     */
    private List<LayoutItem> selectedSpans = new ArrayList<LayoutItem>();
    /**
     * Pending TagBlock paragraphs gathered on touch-down, moved into pageData.blocks on touch-up.
     */
    private List<Paragraph> selectedParagraphs = new ArrayList<Paragraph>();
    /**
     * Word to search for, set during hit-testing either from an annotation key or from a
     * ContentError token's text.
     */
    private String searchText;

    /**
     * Walks paragraphs and then their lines, keeping running top offsets in page coordinates, to
     * find the item under the touch point. It clears the pending state first, so each touch-down
     * starts from nothing.
     */
    private void findTouchedSpan(float x, float y) {
        searchText = "";
        selectedParagraphs.clear();
        selectedSpans.clear();
        int currentHeight = 0;
        for (int i = 0; i < pageData.rows.size(); i++) {
            Paragraph node = pageData.rows.get(i);
            // A TagBlock is selected as a whole when the touch falls inside it, ignoring its
            // bottom spacing, and the scan stops there. Any other paragraph falls through to
            // per-line hit-testing.
            if ((int) y >= currentHeight && (int) y <= currentHeight + node.computeHeight() - node.bottomSpacing) {
                if (node instanceof TagBlock) {
                    selectedParagraphs.add(node);
                    break;
                }
            }
            // subHeight tracks the top of each line within the paragraph, while currentHeight
            // stays at the paragraph's top until the paragraph is done.
            int subHeight = currentHeight;
            for (int j = 0; j < node.lines.size(); j++) {
                Block child = node.lines.get(j);
                int currentWidth = 0;
                if ((int) y >= subHeight && (int) y <= subHeight + child.height) {
                    for (LayoutItem item : child.children) {
                        // Items are tested left to right against a running x offset; the first
                        // item whose horizontal range contains the touch wins and the line scan
                        // stops.
                        if (x >= currentWidth && x <= currentWidth + item.width) {
                            // HighlightSpan is tested before the general text case, so such items
                            // are taken as they are, with no spreading and no search word.
                            if (item instanceof HighlightSpan) {
                                HighlightSpan span = (HighlightSpan) item;
                                selectedSpans.add(span);
                                break;
                            } else if (item instanceof TextItem) {
                                TextItem span = (TextItem) item;
                                // With search disabled the method returns immediately, leaving
                                // both pending lists empty, so the tap ends up as a focus loss.
                                if (searchEnabled) {
                                    if (span.underlined) {
                                        selectLinkedSpans(i, j, span);
                                    } else {
                                        // 按 sentenceId 的 annotation 层级选中同组的词
                                        markWordSpan(i, j, span);
                                    }
                                    // After markWordSpan has matched, the current-line pass of
                                    // selectSpansInSameSentence has already added the touched
                                    // span, because its source and level qualify. This block is
                                    // then skipped and the annotation key stays as the search
                                    // word. Otherwise the span is added here and the first
                                    // ContentError token supplies the word.
                                    if (!selectedSpans.contains(item)) {
                                        selectedSpans.add(item);
                                        for (TextToken word : span.spans) {
                                            if (word instanceof ContentError) {
                                                searchText = word.text;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    return;
                                }
                                break;
                            }
                        }
                        currentWidth = (int) (item.width + child.getBaseline() + currentWidth);
                    }
                }
                subHeight = subHeight + child.height;
            }
            // Moves to the next paragraph's top, matching the banding used in onDraw.
            currentHeight += node.computeHeight();
        }
    }

    /**
     * Looks for the first word group whose sentenceId equals the span's source, then the first
     * annotation entry, in the map's iteration order, whose level list contains the span's level.
     * It selects all spans of that sentence at those levels and records the entry's key as the
     * search word. When nothing matches, nothing is selected here and searchText stays empty.
     */
    private void markWordSpan(int i, int j, TextItem span) {
        outerLoop:
        for (WordGroup group : wordGroups) {
            if (!StringUtils.equals(group.sentenceId, span.getSource()))
                continue;
            Map<String, List<Integer>> annotationMap = group.annotation;
            Set<String> keys = annotationMap.keySet();
            for (String key : keys) {
                List<Integer> value = annotationMap.get(key);
                if (value.contains(span.getLevel())) {
                    selectSpansInSameSentence(i, j, span.getSource(), value);
                    searchText = key;
                    break outerLoop;
                }
            }
        }
    }

    /**
     * 按照给定的 sentenceId 的 level 列表高亮
     */
    private void selectSpansInSameSentence(int paragraphIndex, int lineIndex, String sentenceId, List<Integer> levels) {
        // Spreads within one paragraph only. The backward pass walks earlier lines from their last
        // item and stops at the first text item from another sentence. The current line takes
        // every qualifying span. The forward pass stops at the first other-sentence item or right
        // after adding the first span at a matching level.
        Paragraph paragraph = pageData.rows.get(paragraphIndex);
        boolean done = false;
        for (int j = lineIndex - 1; j >= 0 && !done; j--) {
            Block prevLine = paragraph.lines.get(j);
            for (int i = prevLine.children.size() - 1; i >= 0; i--) {
                LayoutItem item = prevLine.children.get(i);
                if (item instanceof TextItem) {
                    TextItem span = (TextItem) item;
                    if (!StringUtils.equals(span.getSource(), sentenceId)) {
                        done = true;
                        break;
                    }
                    // Spans of the same sentence at other levels are skipped, not treated as a
                    // boundary, so the backward pass can continue past them.
                    if (levels.contains(span.getLevel()) && !selectedSpans.contains(span)) {
                        selectedSpans.add(span);
                    }
                }
            }
        }
        Block currentLine = paragraph.lines.get(lineIndex);
        for (int i = 0; i < currentLine.children.size(); i++) {
            LayoutItem item = currentLine.children.get(i);
            if (item instanceof TextItem) {
                TextItem span = (TextItem) item;
                if (StringUtils.equals(span.getSource(), sentenceId) &&
                        levels.contains(span.getLevel()) && !selectedSpans.contains(span)) {
                    selectedSpans.add(span);
                }
            }
        }
        done = false;
        Paragraph displayedParagraph = pageData.rows.get(paragraphIndex);
        for (int j = lineIndex + 1; j < displayedParagraph.lines.size() && !done; j++) {
            Block nextLine = displayedParagraph.lines.get(j);
            for (int i = 0; i < nextLine.children.size(); i++) {
                LayoutItem item = nextLine.children.get(i);
                if (item instanceof TextItem) {
                    TextItem span = (TextItem) item;
                    if (!StringUtils.equals(span.getSource(), sentenceId)) {
                        done = true;
                        break;
                    }
                    // Unlike the backward pass, the forward pass ends as soon as one matching span
                    // is found on a later line.
                    if (levels.contains(span.getLevel())) {
                        if (!selectedSpans.contains(span)) {
                            selectedSpans.add(span);
                        }
                        done = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * From the given span, spread to select possible
     * underlined spans in its sibling lines of the same paragraph
     */
    private void selectLinkedSpans(int paragraphIndex, int lineIndex, TextItem firstSpan) {
        // A neighbouring span qualifies only when it is underlined and has the same source and
        // level as the touched span. The first non-qualifying text item on a line stops the whole
        // pass in that direction; items that are not text are skipped. The touched line itself is
        // left to the caller.
        Paragraph paragraph = pageData.rows.get(paragraphIndex);
        boolean done = false;
        for (int j = lineIndex - 1; j >= 0 && !done; j--) {
            Block prevLine = paragraph.lines.get(j);
            for (LayoutItem child : prevLine.children) {
                if (!(child instanceof TextItem)) continue;
                TextItem span = (TextItem) child;
                if (!span.underlined ||
                        !StringUtils.equals(firstSpan.getSource(), span.getSource()) ||
                        firstSpan.getLevel() != span.getLevel()) {
                    done = true;
                    break;
                }
                selectedSpans.add(span);
            }
        }
        done = false;
        Paragraph displayedParagraph = pageData.rows.get(paragraphIndex);
        for (int j = lineIndex + 1; j < displayedParagraph.lines.size() && !done; j++) {
            Block nextLine = displayedParagraph.lines.get(j);
            for (LayoutItem child : nextLine.children) {
                if (!(child instanceof TextItem)) continue;
                TextItem span = (TextItem) child;
                if (!span.underlined
                        || !StringUtils.equals(firstSpan.getSource(), span.getSource())
                        || firstSpan.getLevel() != span.getLevel()) {
                    done = true;
                    break;
                }
                selectedSpans.add(span);
            }
        }
    }

    /**
     * Receives the view plus the page's live selection lists, which later clear calls empty in
     * place.
     */
    public interface FocusChangeListener {
        void onFocusLost(ReaderPageView view);
        void onSpansSelected(ReaderPageView view, List<LayoutItem> selectedSpans);
        void onParagraphsSelected(ReaderPageView view, List<Paragraph> selectedParagraphs);
    }

    public interface SpanResetListener {
        void onSpanReset(TextItem item);
    }

    public interface ParagraphResetListener {
        void onParagraphReset(Paragraph item);
    }

    public interface SearchWordListener {
        void onSearchWord(Label word);
    }

    public void setOnFocusChangeListener(FocusChangeListener listener) {
        this.focusListener = listener;
    }

    public void clearSelection() {
        clearSelectionExcept(null);
    }

    /**
     * Excepted nodes are neither reset nor reported, but both lists are still emptied afterwards,
     * so those nodes also leave the committed selection. A null list excepts nothing.
     */
    public void clearSelectionExcept(List<Object> exceptedNodes) {
        if (!pageData.elements.isEmpty()) {
            for (LayoutItem item : pageData.elements) {
                if (!(item instanceof TextItem)) continue;
                if (exceptedNodes != null) {
                    if (exceptedNodes.contains(item)) continue;
                }
                ((TextItem) item).reset();
                if (spanResetListener != null)
                    spanResetListener.onSpanReset((TextItem) item);
            }
        }
        if (!pageData.blocks.isEmpty()) {
            for (Paragraph block : pageData.blocks) {
                if (exceptedNodes != null && exceptedNodes.contains(block)) continue;
                block.reset();
                if (paragraphResetListener != null)
                    paragraphResetListener.onParagraphReset(block);
            }
        }
        // Redraws only when something was selected, so clearing an empty selection costs no
        // invalidate.
        if (!pageData.elements.isEmpty() || !pageData.blocks.isEmpty()) {
            pageData.elements.clear();
            pageData.blocks.clear();
            invalidate();
        }
    }

    /**
     * Resets only items whose runtime class is exactly TextItem, so subclasses are left alone. The
     * elements list is not emptied, so those items stay in the committed selection.
     */
    public void resetWordSpans() {
        if (!pageData.elements.isEmpty()) {
            for (LayoutItem item : pageData.elements) {
                if (StringUtils.equals(item.getClass().getName(), TextItem.class.getName())) {
                    ((TextItem) item).reset();
                    if (spanResetListener != null)
                        spanResetListener.onSpanReset((TextItem) item);
                }
            }
            invalidate();
        }
    }

    /**
     * Resets every committed text item and notifies the span listener, then forgets all committed
     * spans. No redraw is requested here; the caller does that.
     */
    private void clearSelectedSpans() {
        if (!pageData.elements.isEmpty()) {
            for (LayoutItem item : pageData.elements) {
                if (item instanceof TextItem) {
                    ((TextItem) item).reset();
                    if (spanResetListener != null)
                        spanResetListener.onSpanReset((TextItem) item);
                }
            }
            pageData.elements.clear();
        }
    }

    /**
     * Paragraph counterpart of clearSelectedSpans; it also leaves redrawing to the caller.
     */
    private void clearSelectedParagraphs() {
        if (!pageData.blocks.isEmpty()) {
            for (Paragraph block : pageData.blocks) {
                block.reset();
                if (paragraphResetListener != null)
                    paragraphResetListener.onParagraphReset(block);
            }
            pageData.blocks.clear();
        }
    }

    /**
     * Used by touch-up to drop the old selection before committing a new one.
     */
    public void clearSelections() {
        clearSelectedSpans();
        clearSelectedParagraphs();
    }

    public Line getPageData() {
        return this.pageData;
    }

    /**
     * Drawables are detached from the old image children before they are removed, then children
     * are rebuilt for the new page's image blocks.
     */
    public void setPageData(Line pageData) {
        // unBindDrawable
        for (int i = 0; i < getChildCount(); i ++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                imageView.setImageDrawable(null);
            }
        }
        removeAllViews();
        this.pageData = pageData;
        addImageViews();
    }

    /**
     * Succeeds only when this exact instance is laid out on the page; the item is then added to
     * the committed spans without highlighting it or notifying anyone. Returns false and changes
     * nothing otherwise.
     */
    public boolean addSpan(LayoutItem item) {
        for (Paragraph node : pageData.rows) {
            for (Block line : node.lines) {
                for (LayoutItem span : line.children) {
                    if (StringUtils.equals(span.getClass().getName(), item.getClass().getName()) && span == item) {
                        pageData.elements.add(item);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds the paragraph to the committed blocks only if that same instance is one of the page's
     * rows.
     */
    public boolean addParagraph(Paragraph item) {
        boolean contains = false;
        for (Paragraph node : pageData.rows) {
            if (node == item) {
                pageData.blocks.add(item);
                contains = true;
                break;
            }
        }
        return contains;
    }

    private List<String> warningWords = new ArrayList<String>();
    private List<String> greenWords = new ArrayList<String>();

    /**
     * Recolours spans of the previous warning list with the warning colour and no underline before
     * the list is replaced. The new words stay unstyled until highlightWarningWords is called.
     */
    public void setWarningWords(List<String> words) {
        int color = getContext().getResources().getColor(R.color.color_base_button_warning);
        applyColorToWords(warningWords, color, false);
        warningWords.clear();
        warningWords.addAll(words);
    }

    /**
     * Same sequence as setWarningWords, using the green colour and the green list.
     */
    public void setGreenWords(List<String> words) {
        int color = getContext().getResources().getColor(R.color.color_298_green);
        applyColorToWords(greenWords, color, false);
        greenWords.clear();
        greenWords.addAll(words);
    }

    /**
     * Styles a whole text item when any of its ContentError tokens, compared by toString(), equals
     * one of the words. A null or empty list changes nothing and triggers no redraw.
     */
    private void applyColorToWords(List<String> words, int color, boolean underlined) {
        if (words != null && !words.isEmpty()) {
            List<LayoutItem> allSpans = getAllSpans();
            for (LayoutItem child : allSpans) {
                if (child instanceof TextItem) {
                    for (TextToken span : ((TextItem) child).spans) {
                        if (span instanceof ContentError) {
                            for (String item : words) {
                                if (StringUtils.equals(span.toString(), item)) {
                                    ((TextItem) child).setUnderlined(underlined);
                                    ((TextItem) child).setHighlightColor(color);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            invalidate();
        }
    }

    public void highlightGreenWords(boolean underlined) {
        int color = getContext().getResources().getColor(R.color.color_298_green);
        applyColorToWords(greenWords, color, underlined);
    }

    public void highlightWarningWords(boolean underlined) {
        int color = getContext().getResources().getColor(R.color.color_base_button_warning);
        applyColorToWords(warningWords, color, underlined);
    }

    /**
     * Flattens every line's items into one list in reading order: paragraph by paragraph, line by
     * line.
     */
    private List<LayoutItem> getAllSpans() {
        List<LayoutItem> children = new ArrayList<LayoutItem>();
        for (Paragraph node : pageData.rows) {
            for (Block line : node.lines) {
                children.addAll(line.children);
            }
        }
        return children;
    }

    /**
     * Each image block gets its own ImageView child, loaded by the block itself, whose position is
     * later set in onLayout.
     */
    private void addImageViews() {
        List<LayoutItem> allSpans = getAllSpans();
        for (LayoutItem child : allSpans) {
            if (child instanceof ImageBlock) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ((ImageBlock) child).loadInto(imageView);
                addView(imageView);
            }
        }
    }

    /**
     * Copies the groups into the view's own list, so later changes to the caller's list are not
     * seen.
     */
    public void setWordGroupList(List<WordGroup> data) {
        wordGroups.clear();
        wordGroups.addAll(data);
    }

    public void setOnSpanResetListener(SpanResetListener listener) {
        this.spanResetListener = listener;
    }

    public void setOnParagraphResetListener(ParagraphResetListener listener) {
        this.paragraphResetListener = listener;
    }

    public void setOnSearchWordListener(SearchWordListener listener) {
        this.searchWordListener = listener;
    }
}
