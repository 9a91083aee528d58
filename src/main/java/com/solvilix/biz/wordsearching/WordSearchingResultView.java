/*
 * Fills a word-search result layout from a Search model and routes its clicks to a ResultListener.
 * bindViews must run once before any other method, because every view field stays null until it
 * runs. showSearch first hides every optional section, then sets the word, sound button and
 * pronunciation, and picks Chinese-only or Collins definitions from a stored state value.
 * Pronunciation placement is measured later on the view's message queue, and onLayoutReady fires
 * one queue turn after that. The Collins arrow toggles the extra-definitions list locally through
 * its activated flag.
 */
package com.solvilix.biz.wordsearching;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.app.PronounceMode;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.BdcSettingStore;
import com.solvilix.biz.common.util.FontCache;
import com.solvilix.biz.common.util.NightModeUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 查词结果页，包括查词后对各个控件的数据赋值、点击响应等操作
 */

public class WordSearchingResultView implements View.OnClickListener {
    private View rootView;
    private TextView contentView, pronView, cnDefinitionView, collinsStatusView, collinsTopDefinitionView,
            collinsTopCnDefinitionView;
    private LinearLayout wordContentContainer, cnDefinitionContainer, otherCollinsContainer,
            collinsContainer;
    private Activity activity;
    private RelativeLayout.LayoutParams pronLayoutParams, contentBelowLayoutParams;

    private View soundButton, collinsArrow, checkCollinsButton;
    private Typeface notoFont;
    private Typeface segoeFont;
    private ResultListener listener;

    /**
     * Only the two typefaces are loaded here; views are looked up later in bindViews.
     */
    public WordSearchingResultView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        notoFont = FontCache.loadTypeface(activity, "NotoSans-Regular.ttf");
        segoeFont = FontCache.loadTypeface(activity, "segoeui.ttf");
    }

    public void bindViews() {
        contentView = (TextView) rootView.findViewById(R.id.item_review_content);
        pronView = (TextView) rootView.findViewById(R.id.pron);
        cnDefinitionView = (TextView) rootView.findViewById(R.id.cn_definition);
        collinsStatusView = (TextView) rootView.findViewById(
                R.id.collins_status);
        collinsTopDefinitionView = (TextView) rootView.findViewById(
                R.id.collins_definition_top);
        collinsTopCnDefinitionView = (TextView) rootView.findViewById(
                R.id.collins_cn_definition_top);

        LinearLayout collinsSignView = (LinearLayout) rootView.findViewById(
                R.id.collins_sign_container);
        wordContentContainer = (LinearLayout) rootView.findViewById(
                R.id.word_content_container);
        cnDefinitionContainer = (LinearLayout) rootView.findViewById(
                R.id.cn_definition_container);
        collinsContainer = (LinearLayout) rootView.findViewById(
                R.id.collins_definition_container);
        otherCollinsContainer = (LinearLayout) rootView.findViewById(
                R.id.other_collins_definitions_container);

        soundButton = rootView.findViewById(R.id.btn_sound);
        collinsArrow = rootView.findViewById(R.id.collins_arrow);
        checkCollinsButton = rootView.findViewById(R.id.check_collins);

        contentView.setOnClickListener(this);
        pronView.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        collinsArrow.setOnClickListener(this);
        collinsSignView.setOnClickListener(this);
        checkCollinsButton.setOnClickListener(this);

        // The arrow is drawn at 0.6 alpha in night mode and fully opaque otherwise.
        boolean dayMode = !NightModeUtils.isNightMode();
        if (dayMode) {
            collinsArrow.setAlpha(1f);
        } else {
            collinsArrow.setAlpha(0.6f); // 夜间模式下透明度低一点
        }

        collinsTopDefinitionView.setTypeface(notoFont);
        pronView.setTypeface(segoeFont);

        // Keeps the layout-defined params as the inline placement and builds a second set that
        // puts the pronunciation below the word, left-aligned. adjustPronWidth switches between
        // these two exact objects and compares them by reference.
        pronLayoutParams = (RelativeLayout.LayoutParams) pronView.getLayoutParams();
        // 发音换行的参数
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, contentView.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
        contentBelowLayoutParams = lp;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Tapping the sound button, the word or the pronunciation all raise the same pronunciation
        // callback with the tapped view.
        if (id == R.id.btn_sound ||
                id == R.id.item_review_content ||
                id == R.id.pron) {
            if (listener != null) {
                listener.onPronunciationClick(v);
            }
        } else if (id == R.id.collins_arrow) {
            // The arrow's activated flag records whether the extra list is expanded, so each tap
            // flips both.
            if (!v.isActivated()) {
                otherCollinsContainer.setVisibility(View.VISIBLE);
                collinsArrow.setActivated(true);
            } else {
                otherCollinsContainer.setVisibility(View.GONE);
                collinsArrow.setActivated(false);
            }

        } else if (id == R.id.check_collins) {
            if (listener != null) listener.onCheckCollinsClick();
        } else if (id == R.id.collins_sign_container) {
            if (listener != null) listener.onCollinsSignClick();
        }
    }

    /**
     * Hides every optional section and clears the arrow and sound-button states so nothing from
     * the previous word stays on screen; showSearch calls this first.
     */
    public void resetViews() {
        pronView.setVisibility(View.GONE);
        wordContentContainer.setVisibility(View.GONE);
        collinsArrow.setVisibility(View.GONE);
        cnDefinitionContainer.setVisibility(View.GONE);
        otherCollinsContainer.setVisibility(View.GONE);
        collinsContainer.setVisibility(View.GONE);
        collinsArrow.setActivated(false);
        soundButton.setVisibility(View.GONE);
        soundButton.setSelected(false);
    }


    public void showSearch(Search search) {
        resetViews();

        // The sound button appears only when the result has a non-blank audio name.
        if (StringUtils.isNotBlank(search.audioName)) {
            soundButton.setVisibility(View.VISIBLE);
        }
        contentView.setText(StringUtils.trimToEmpty(search.content));

        // The posted task runs after this method returns, so it sees the pronunciation text set
        // below and measures laid-out widths. The nested post gives the view a turn to apply any
        // new layout params before onLayoutReady fires.
        pronView.post(new Runnable() {
            @Override
            public void run() {
                adjustPronWidth();

                pronView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onLayoutReady();
                    }
                });
            }
        });

        // US pronunciation is the default; UK replaces it only when the stored play mode is UK.
        String pron = search.pronunciations.us;
        if (BdcSettingStore.getPlayMode(activity) == PronounceMode.UK) {
            pron = search.pronunciations.uk;
        }
        if (StringUtils.isNotBlank(pron)) {
            // The text is wrapped in slashes and parsed as HTML, so a value "abc" shows as /abc/.
            pronView.setText(Html.fromHtml("/" + pron + "/"));
            pronView.setVisibility(View.VISIBLE);
        }

        showDefinitions(search);
    }


    /**
     * 根据宽度动态调整发音的位置
     */
    private void adjustPronWidth() {
        // 这里故意多加一个字符的宽度作为余量
        String pronText = pronView.getText().toString() + "W";
        Rect bounds = new Rect();
        pronView.getPaint().getTextBounds(pronText, 0, pronText.length(), bounds);
        int pronWidth = bounds.width();
        // pronRight is the pronunciation's left margin plus its measured text width, including the
        // extra-character margin.
        int pronRight = pronLayoutParams.leftMargin + pronWidth;

        // Example: margin 10 and text width 90 give pronRight 100; with a word 150 wide and a
        // button 40 wide the sum is 290, so a 300-wide parent keeps the pronunciation inline while
        // a 290-wide parent moves it below, since equality also wraps.
        ViewGroup parent = (ViewGroup) pronView.getParent();
        ViewGroup.LayoutParams oldParam = pronView.getLayoutParams();
        RelativeLayout.LayoutParams param;
        // 如果单词、发音和发音按钮不能放在一行就让发音换行
        if (pronRight + contentView.getWidth() + soundButton.getWidth()
                >= parent.getWidth()) {
            param = contentBelowLayoutParams;
        } else {
            param = pronLayoutParams;
        }


        // Params are set only when the choice changes, which avoids requesting another layout for
        // the same placement.
        if (param != oldParam) {
            pronView.setLayoutParams(param);
        }
    }

    private void showDefinitions(Search search) {
        // Only state values 2 and 1 take the Collins path; any other value shows the Chinese
        // definitions and the check-Collins button.
        int state = AppletStatusHelper.getCollinsState(activity);
        if (state == 2
                || state == 1) {
            // 如果用户正在使用柯林斯或者试用
            if (search.definitions == null
                    || search.definitions.en == null || search.definitions.en.isEmpty()) {
                // 对于一些查不到柯林斯词典的词
                showCnDefinitions(search.definitions);
                // With no English definitions the Collins path falls back to the Chinese text and
                // hides the Collins section.
                checkCollinsButton.setVisibility(View.GONE);
                collinsContainer.setVisibility(View.GONE);
            } else {
                // senseId, cast to int, is used as the index of the English definition shown at
                // the top.
                showTopDefinition(search.definitions,
                        (int) search.senseId);
                showCollinsDefinitions(search.definitions,
                        (int) search.senseId);
                if (state == 2) {
                    collinsStatusView.setText("正在使用");
                } else if (state == 1) {
                    collinsStatusView.setText("正在试用");
                }
            }
        } else {
            // The Collins container stays hidden here, as left by resetViews.
            showCnDefinitions(search.definitions);
            checkCollinsButton.setVisibility(View.VISIBLE);
        }
        // The word content block is shown on every path.
        wordContentContainer.setVisibility(View.VISIBLE);
    }


    public void showCollinsDefinitions(Search.WordsDefinitions
            definitions, int showIndex) {
        // A negative index or an empty English list builds nothing, and the container keeps the
        // visibility set before.
        if (showIndex < 0) {
            return;
        }
        if (definitions == null || definitions.en.isEmpty()) {
            return;
        }

        // Old rows are removed first so a refresh does not duplicate them.
        otherCollinsContainer.removeAllViews();
        // Numbering starts at 2 because the top definition takes "1.". Example: four English
        // entries with showIndex 1 give rows for entries 0, 2 and 3 labelled 2., 3. and 4.
        int index = 2;
        for (int i = 0; i < definitions.en.size(); i++) {
            if (i == showIndex) {
                continue;
            }
            Search.Definition def = definitions.en.get(i);
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.biz_layout_item_collins, null);
            TextView d = (TextView) view.findViewById(
                    R.id.definition_content);
            TextView cd = (TextView) view.findViewById(
                    R.id.cn_definition);
            ImageView iv = (ImageView) view.findViewById(
                    R.id.top_definition);
            d.setTypeface(notoFont);
            d.setText(Html.fromHtml(StringUtils.trimToEmpty(index + ". " +
                    formatDefinition(def.pos, highlightVocab(def.defn)))));

            // The Chinese line uses the same list index as the English one and is hidden when the
            // Chinese list is shorter or that entry is empty.
            if (i < definitions.cn.size() &&
                    StringUtils.isNotEmpty(definitions.cn.get(i).defn)) {
                cd.setText(Html.fromHtml(definitions.cn.get(i).defn));
                cd.setVisibility(View.VISIBLE);
            } else {
                cd.setVisibility(View.GONE);
            }

            // The tag holds the index in the English list, not the displayed number, so the click
            // callback receives that index.
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (listener != null) {
                        listener.onCollinsItemClick(position);
                    }
                }
            });
            otherCollinsContainer.addView(view);
            index++;
        }
        // The section is shown collapsed; the extra rows stay hidden until the arrow is tapped.
        collinsContainer.setVisibility(View.VISIBLE);
        collinsArrow.setActivated(false);
    }

    public void showCnDefinitions(Search.WordsDefinitions definitions) {
        StringBuilder cnNeatDefinitionBuilder = new StringBuilder();
        // Builds one line per Chinese entry as "pos defn", joined by newlines with no trailing
        // one. Example: two entries give "n. x\nv. y".
        if (definitions != null && !definitions.cn.isEmpty()) {
            for (int i = 0; i < definitions.cn.size(); i++) {
                Search.Definition def = definitions.cn.get(i);
                cnNeatDefinitionBuilder.append(def.pos + " " + def.defn);
                if (i != definitions.cn.size() - 1) {
                    cnNeatDefinitionBuilder.append("\n");
                }
            }
        }

        // The container is hidden when nothing was appended, for example when the list is null or
        // empty.
        if (StringUtils.isNotEmpty(cnNeatDefinitionBuilder.toString())) {
            cnDefinitionView.setText(
                    StringUtils.trimToEmpty(cnNeatDefinitionBuilder.toString()));
            cnDefinitionContainer.setVisibility(View.VISIBLE);
        } else {
            cnDefinitionContainer.setVisibility(View.GONE);
        }
    }


    /**
     * 设置释义是否单行显示 true-- 单行显示 false--不限制行数
     */
    public void setSingleLine(boolean singleLine) {
        // Applies to the Chinese summary and the top Collins line only, not to the extra rows.
        cnDefinitionView.setSingleLine(singleLine);
        collinsTopDefinitionView.setSingleLine(singleLine);
    }


    /**
     * 显示折叠的释义窗口的箭头
     */
    public void showCollinsArrow() {
        collinsArrow.setVisibility(View.VISIBLE);
    }


    /**
     * 刷新查词结果
     */
    public void refresh(Search search) {
        // Collapses the extra list before redrawing; showSearch then resets the rest.
        collinsArrow.setActivated(false);
        otherCollinsContainer.setVisibility(View.GONE);
        showSearch(search);
    }


    /**
     * Example: pos "n." and defn "a thing" give "<I>n.</I>&nbsp;&nbsp;a thing"; a blank pos gives
     * only the definition, and both blank give an empty string.
     */
    private String formatDefinition(String pos, String defn) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(pos)) {
            sb.append("<I>").append(pos).append("</I>").append("&nbsp;&nbsp;");
        }
        if (StringUtils.isNotBlank(defn)) {
            sb.append(defn);
        }
        return sb.toString();
    }


    private void showTopDefinition(Search.WordsDefinitions
            definitions, int showIndex) {
        if (definitions == null) {
            return;
        }
        StringBuilder top_defSb = new StringBuilder();

        List<Search.Definition> enDefinitions = definitions.en;
        List<Search.Definition> cnDefinitions = definitions.cn;

        // The "1. " prefix appears only when there is more than one English definition, matching
        // the numbering of the extra rows.
        if (definitions.en.size() > 1) {
            top_defSb.append("1. ");
        }
        if (showIndex >= 0 && showIndex < enDefinitions.size()) {
            top_defSb.append(formatDefinition(enDefinitions.get(showIndex).pos,
                    highlightVocab(enDefinitions.get(showIndex).defn)));
            // Showing a top definition always turns off the single-line mode that setSingleLine
            // may have set.
            collinsTopDefinitionView.setSingleLine(false);
            collinsTopDefinitionView.setText(Html.fromHtml(top_defSb.toString()));
        } else {
            collinsTopDefinitionView.setText("");
        }

        // The Chinese top line is bounds-checked against the Chinese list separately, so it can be
        // blank while the English line is filled.
        if (showIndex >= 0 && showIndex < cnDefinitions.size()) {
            collinsTopCnDefinitionView.setText(cnDefinitions.get(showIndex).defn);
        } else {
            collinsTopCnDefinitionView.setText("");
        }
    }

    /**
     * 把 vocab 标签转换成 HTML 的 strong 标签
     */
    private static final Pattern PATTERN_STRONG =
            Pattern.compile("<vocab>(.*?)</vocab>");

    /**
     * Non-greedy matching converts each vocab pair on its own. Example: "a <vocab>big</vocab>
     * <vocab>cat</vocab>" becomes "a <strong>big</strong> <strong>cat</strong>". A null or empty
     * input returns "".
     */
    private String highlightVocab(String defn) {
        return StringUtils.isEmpty(defn) ? "" :
                PATTERN_STRONG.matcher(defn).replaceAll("<strong>$1</strong>");
    }

    /**
     * A null listener is allowed; every call site checks for null before calling it.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }


    /**
     * 查词结果展示页交互接口
     */
    public interface ResultListener {
        /**
         * Called after the pronunciation placement has been applied following showSearch.
         */
        void onLayoutReady();

        /**
         * The position is the index in the English definition list.
         */
        void onCollinsItemClick(int position);

        void onPronunciationClick(View v);

        void onCheckCollinsClick();

        void onCollinsSignClick();

    }
}
