/*
 * Fills a word card from a Search result: the word, its pronunciation, a tap-to-play audio area
 * and its definitions. The caller constructs it, calls bindViews once to look up the child views
 * and wire the toggle and arrow, then calls showSearch for each word. When the Collins check
 * passes and English definitions exist, the chosen sense is shown as the numbered top definition,
 * and the other senses are built as collapsible rows under an arrow; tapping a row reports that
 * sense through OnSenseClickListener, and showSense can then promote it to the top. In every other
 * case the Chinese definitions are joined into one block, and the English ones are listed in a
 * section that a toggle opens and closes.
 */
package com.solvilix.biz.misc.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solvilix.R;
import com.solvilix.biz.common.app.PronounceMode;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.BdcSettingStore;
import com.solvilix.biz.common.util.FontCache;
import com.solvilix.biz.common.util.NightModeUtils;
import com.solvilix.biz.common.util.WordAudioPlayer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class WordCardView {
    protected ViewGroup container;
    protected Activity activity;

    /**
     * Loaded once per card through FontCache in the constructor and applied to the word,
     * pronunciation and definition texts.
     */
    protected Typeface notoFont;
    protected Typeface segoeFont;

    protected TextView contentView;
    protected TextView pronunciationView;
    protected TextView definitionView;
    protected TextView collinsDefinitionView;
    protected TextView collinsCnDefinitionView;
    protected LinearLayout enDefinitionContainer;
    protected RelativeLayout cnDefinitionContainer;
    protected LinearLayout wordContentContainer;
    protected LinearLayout collinsDefinitionContainer;
    protected LinearLayout otherCollinsContainer;
    protected ImageButton soundButton;
    protected ToggleButton enToggle;
    /**
     * The pronunciation's layout params from the XML layout, beside the word; pronAltLayoutParams
     * places it below the word instead, and alignPronunciation switches between the two.
     */
    protected RelativeLayout.LayoutParams pronLayoutParams;
    protected RelativeLayout.LayoutParams pronAltLayoutParams;

    private WordCardView.OnSenseClickListener listener;
    /**
     * The last shown result; showSense rebuilds the other-sense rows from it, so showSearch must
     * have run first.
     */
    private Search search;
    protected ImageView collinsArrow;

    public WordCardView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        notoFont = FontCache.loadTypeface(activity, "NotoSans-Regular.ttf");
        segoeFont = FontCache.loadTypeface(activity, "segoeui.ttf");
    }

    /**
     * Must run before showSearch or showSense, since every view field is assigned here.
     */
    public void bindViews() {
        this.wordContentContainer = (LinearLayout) this.container.findViewById(R.id.word_content_container);
        this.cnDefinitionContainer = (RelativeLayout) this.container.findViewById(R.id.cn_definition_container);
        this.enDefinitionContainer = (LinearLayout) this.container.findViewById(R.id.en_definition_container);
        this.collinsDefinitionContainer = (LinearLayout) this.container.findViewById(R.id.colloins_definition_container);
        this.otherCollinsContainer = (LinearLayout) this.container.findViewById(R.id.other_colloins_definition_container);
        this.contentView = (TextView) this.container.findViewById(R.id.content);
        this.pronunciationView = (TextView) this.container.findViewById(R.id.pron);
        this.soundButton = (ImageButton) this.container.findViewById(R.id.btn_sound_in_word);
        this.definitionView = (TextView) this.container.findViewById(R.id.definition);
        this.enToggle = (ToggleButton) this.container.findViewById(R.id.toggle_en);
        this.collinsDefinitionView = (TextView) this.container.findViewById(R.id.collins_definition_top);
        this.collinsCnDefinitionView = (TextView) this.container.findViewById(R.id.collins_cn_definition_top);
        this.collinsArrow = (ImageView) this.container.findViewById(R.id.collins_arrow);
        this.pronLayoutParams = (RelativeLayout.LayoutParams) this.pronunciationView.getLayoutParams();
        // -2 is WRAP_CONTENT for both dimensions; rule 3 is BELOW and rule 5 is ALIGN_LEFT, so
        // this layout puts the pronunciation under the word, aligned with its left edge.
        RelativeLayout.LayoutParams altParams = new RelativeLayout.LayoutParams(-2, -2);
        altParams.addRule(3, this.contentView.getId());
        altParams.addRule(5, this.contentView.getId());
        this.pronAltLayoutParams = altParams;

        enToggle.setChecked(false);
        enToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click flips the view's selected state, and the English list is shown only
                // while that state is selected.
                view.setSelected(!view.isSelected());

                if (view.isSelected()) {
                    enDefinitionContainer.setVisibility(View.VISIBLE);
                } else {
                    enDefinitionContainer.setVisibility(View.GONE);
                }
            }
        });

        if (!NightModeUtils.isNightMode()) {
            this.collinsArrow.setAlpha(1.0f);
        } else {
            this.collinsArrow.setAlpha(0.6f);
        }
        this.collinsArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activated state records whether the other senses are expanded, so each tap
                // toggles both the list and the arrow's look.
                if (!view.isActivated()) {
                    otherCollinsContainer.setVisibility(View.VISIBLE);
                    collinsArrow.setActivated(true);
                } else {
                    otherCollinsContainer.setVisibility(View.GONE);
                    collinsArrow.setActivated(false);
                }
            }
        });

        this.contentView.setTypeface(notoFont);
        this.pronunciationView.setTypeface(segoeFont);
        this.collinsDefinitionView.setTypeface(notoFont);
    }

    /**
     * A null result is ignored and leaves the card as it was.
     */
    public void showSearch(final Search searchObj) {
        if (searchObj != null) {
            this.search = searchObj;
            // With no audio name, the sound icon is hidden and the old click handler is removed,
            // so a tap on a reused card plays nothing.
            if (StringUtils.isBlank(searchObj.audioName)) {
                this.soundButton.setVisibility(View.GONE);
                this.wordContentContainer.setOnClickListener(null);
            } else {
                this.soundButton.setVisibility(View.VISIBLE);

                this.wordContentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The play mode is read when the tap happens, so a setting changed after
                        // display still picks the UK or US addresses correctly; any mode other
                        // than UK uses the US list.
                        PronounceMode playMode = BdcSettingStore.getPlayMode(activity);
                        String audioFileName = WordAudioPlayer.buildAudioFileName(searchObj.audioName, playMode);
                        if (playMode == PronounceMode.UK) {
                            WordAudioPlayer.playWordList(activity, searchObj.audioAddresses.uk, audioFileName, view);
                        } else {
                            WordAudioPlayer.playWordList(activity, searchObj.audioAddresses.us, audioFileName, view);
                        }
                    }
                });
            }

            // The US form is the default, and UK mode replaces it; a value such as "həˈləʊ" is
            // shown as "/həˈləʊ/".
            String pron = searchObj.pronunciations.us;
            if (BdcSettingStore.getPlayMode(activity) == PronounceMode.UK) {
                pron = searchObj.pronunciations.uk;
            }
            if (StringUtils.isNotBlank(pron)) {
                pronunciationView.setText(Html.fromHtml("/" + pron + "/"));
            } else {
                pronunciationView.setText("");
            }

            // Posting waits until layout has finished, so alignPronunciation can read real widths.
            pronunciationView.post(new Runnable() {
                @Override
                public void run() {
                    alignPronunciation();
                }
            });
            contentView.setText(searchObj.content);
            // numSense is passed as showArrow; more than one sense means an arrow and numbered
            // rows.
            showDefinitions(searchObj.definitions.cn, searchObj.definitions.en, (int) searchObj.senseId, searchObj.numSense);
        }
    }

    /**
     * sense indexes both lists in parallel: the English and Chinese definitions at the same index
     * describe the same sense.
     */
    private void showDefinitions(List<Search.Definition> cnDefinitions, List<Search.Definition> enDefinitions, int sense, int showArrow) {
        if (isAvailable() && enDefinitions != null && !enDefinitions.isEmpty()) {
            this.cnDefinitionContainer.setVisibility(View.GONE);
            this.enDefinitionContainer.setVisibility(View.GONE);

            StringBuilder topCollinsDefn = new StringBuilder();
            // The "1. " prefix appears only when there are other senses to number after it; with
            // numSense 3 and sense 0 the top line reads "1. <I>n</I>&nbsp;&nbsp;..." and the rows
            // are numbered 2 and 3.
            if (showArrow > 1) {
                topCollinsDefn.append("1. ");
            }
            // A sense outside the English list leaves the top line empty instead of failing.
            if (sense >= 0 && sense < enDefinitions.size()) {
                topCollinsDefn.append(formatDefinition(enDefinitions.get(sense).pos, highlightVocab(enDefinitions.get(sense).defn)));
                this.collinsDefinitionView.setText(Html.fromHtml(topCollinsDefn.toString()));
            } else {
                this.collinsDefinitionView.setText("");
            }

            if (cnDefinitions != null && sense >= 0 && sense < cnDefinitions.size()) {
                this.collinsCnDefinitionView.setText(cnDefinitions.get(sense).defn);
            } else {
                this.collinsCnDefinitionView.setText("");
            }
            this.collinsDefinitionContainer.setVisibility(View.VISIBLE);
            //collins definition
            showCollinsDefinitions(enDefinitions, cnDefinitions, sense);
            // Each new word starts with the arrow collapsed and the other senses hidden, whatever
            // state the previous word left.
            setCollinsArrowVisible(showArrow > 1);
            collinsArrow.setActivated(false);
            otherCollinsContainer.setVisibility(View.GONE);
        } else {
            //no Collins definition
            this.collinsDefinitionContainer.setVisibility(View.GONE);
            //chinese definitions
            if (cnDefinitions != null && !cnDefinitions.isEmpty()) {
                String str = "";
                for (int i = 0; i < cnDefinitions.size(); i++) {
                    Search.Definition definition = cnDefinitions.get(i);
                    // Part of speech and text are joined with no separator, and <br> goes only
                    // between entries; two entries "n." "cat" and "v." "run" become
                    // "n.cat<br>v.run".
                    str += definition.pos + definition.defn;
                    str += i != cnDefinitions.size() - 1 ? "<br>" : "";
                }
                this.definitionView.setText(Html.fromHtml(str.trim()));
                cnDefinitionContainer.setVisibility(View.VISIBLE);
            } else {
                this.cnDefinitionContainer.setVisibility(View.GONE);
            }

            //English definitions
            if (enDefinitions != null && !enDefinitions.isEmpty()) {
                // The rows are rebuilt from scratch, so rows from the previous word never remain.
                enDefinitionContainer.removeAllViews();
                for (Search.Definition definition : enDefinitions) {
                    final String partOfSpeech = definition.pos;
                    final String definitionText = definition.defn;

                    LayoutInflater inflater = activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.biz_layout_en_definition,
                            enDefinitionContainer,
                            false);
                    TextView partOfSpeechView =
                            ((TextView) view.findViewById(R.id.en_definition_pos));
                    TextView definitionView =
                            ((TextView) view.findViewById(R.id.en_definition));

                    definitionView.setTypeface(notoFont);

                    partOfSpeechView.setText(Html.fromHtml(italicizePos(partOfSpeech)));
                    definitionView.setText(definitionText);
                    enDefinitionContainer.addView(view);
                }

                enToggle.setVisibility(View.VISIBLE);
                // The section opens or closes according to the toggle's checked state, so a toggle
                // that was left open stays open for the next word.
                if (enToggle.isChecked()) {
                    enDefinitionContainer.setVisibility(View.VISIBLE);
                } else {
                    enDefinitionContainer.setVisibility(View.GONE);
                }
            } else {
                enToggle.setVisibility(View.GONE);
                enDefinitionContainer.setVisibility(View.GONE);
            }
            // In this mode there are no other senses to expand, so the arrow is always hidden.
            setCollinsArrowVisible(false);
        }
    }

    private void alignPronunciation() {
        // The extra "W" adds about one wide character of room to the measured width.
        String entirePron = pronunciationView.getText().toString() + "W";
        Rect w = new Rect();
        TextPaint paint = pronunciationView.getPaint();
        paint.getTextBounds(entirePron, 0, entirePron.length(), w);
        int pronWidth = w.width();
        RelativeLayout.LayoutParams params = pronLayoutParams;
        int pronRealWidth = params.leftMargin + pronWidth;
        ViewGroup container = (ViewGroup) pronunciationView.getParent();
        final RelativeLayout.LayoutParams newParams;
        // If the margin plus the pronunciation width plus the word's width reaches the parent's
        // width, the pronunciation moves below the word; for example, margin 20, pronunciation 190
        // and word 400 in a 600-wide parent give 610, so the layout below is used.
        if (pronRealWidth + contentView.getWidth() >= container.getWidth()) {
            newParams = pronAltLayoutParams;
        } else {
            newParams = pronLayoutParams;
        }
        // Params are set only when they change, which avoids a layout request on every call.
        if (newParams != pronunciationView.getLayoutParams()) {
            pronunciationView.setLayoutParams(newParams);
        }
    }

    /**
     * Writes an italic pos, two non-breaking spaces, then defn. For example:
     * "<I>n</I>&nbsp;&nbsp;text". Blank parts are left out, so both blank gives "".
     */
    private String formatDefinition(String pos, String defn) {
        StringBuilder definitionString = new StringBuilder();
        if (StringUtils.isNotBlank(pos)) {
            definitionString.append(italicizePos(pos));
            definitionString.append("&nbsp;&nbsp;");
        }
        if (StringUtils.isNotBlank(defn)) {
            definitionString.append(defn);
        }
        return definitionString.toString();
    }

    /**
     * Returns markup that the callers pass through Html.fromHtml.
     */
    private String italicizePos(String pos) {
        return "<I>" + pos + "</I>";
    }

    private String highlightVocab(String defn) {
        if (StringUtils.isEmpty(defn)) {
            return "";
        }

        // The non-greedy group makes each <vocab> pair match on its own; "a <vocab>x</vocab> b
        // <vocab>y</vocab>" becomes "a <strong>x</strong> b <strong>y</strong>". Null or empty
        // input gives "".
        Pattern pattern = Pattern.compile("<vocab>(.*?)</vocab>");
        Matcher matcher = pattern.matcher(defn);
        return matcher.replaceAll("<strong>$1</strong>");
    }

    /**
     * Decides between the Collins layout and the plain Chinese and English layout in
     * showDefinitions.
     */
    protected boolean isAvailable() {
        return AppletStatusHelper.isCollinsEnabled(activity);
    }

    private void setCollinsArrowVisible(boolean flag) {
        if (flag) {
            collinsArrow.setVisibility(View.VISIBLE);
        } else {
            collinsArrow.setVisibility(View.GONE);
        }
    }

    /**
     * A negative sense or a null list returns without clearing, so the existing rows stay as they
     * are.
     */
    private void showCollinsDefinitions(List<Search.Definition> definitions, List<Search.Definition> cnDefinitions, long sense) {
        if (sense >= 0 && definitions != null) {
            //remove all item
            otherCollinsContainer.removeAllViews();

            // Numbering starts at 2 because the top sense is shown as 1; with four senses and
            // sense 1, the indices 0, 2 and 3 are shown as 2, 3 and 4.
            int serialNum = 2;
            for (int i = 0; i < definitions.size(); i++) {
                final Search.Definition definition = definitions.get(i);
                if (i != sense) {
                    View layout = LayoutInflater.from(activity).inflate(R.layout.biz_layout_item_collins,
                            otherCollinsContainer, false);
                    TextView definitionContent = (TextView) layout.findViewById(R.id.definition_content);
                    TextView cnDefinition = (TextView) layout.findViewById(R.id.cn_definition);
                    ImageView topDefinition = (ImageView) layout.findViewById(R.id.top_definition);

                    definitionContent.setTypeface(notoFont);
                    definitionContent.setText(Html.fromHtml(StringUtils.trimToEmpty(serialNum + ". " + formatDefinition(definition.pos, highlightVocab(definition.defn)))));

                    Search.Definition cnDefn = null;
                    // A Chinese row is shown only when a non-empty entry exists at the same index;
                    // otherwise its view is hidden and cnDefn stays null.
                    if (cnDefinitions != null && i < cnDefinitions.size() && StringUtils.isNotEmpty(cnDefinitions.get(i).defn)) {
                        cnDefn = cnDefinitions.get(i);
                        final String text = cnDefinitions.get(i).defn;
                        cnDefinition.setText(Html.fromHtml(text));
                        cnDefinition.setVisibility(View.VISIBLE);
                    } else {
                        cnDefinition.setVisibility(View.GONE);
                    }
                    // The definition, its Chinese entry and its index are stored on the view, so
                    // the shared click handler reads the values of the row that was tapped.
                    topDefinition.setTag(definition);
                    topDefinition.setTag(R.id.biz_tag_key_cn_definition, cnDefn);
                    topDefinition.setTag(R.id.biz_tag_key_sense_id, i);
                    topDefinition.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Search.Definition definition = (Search.Definition) view.getTag();
                            Search.Definition cnDefn = (Search.Definition) view.getTag(R.id.biz_tag_key_cn_definition);
                            int senseId = (Integer) view.getTag(R.id.biz_tag_key_sense_id);
                            if (listener != null) {
                                listener.onSenseClick(senseId, definition, cnDefn);
                            }
                        }
                    });

                    otherCollinsContainer.addView(layout);
                    serialNum++;
                }
            }
        }
    }

    /**
     * Shows the given sense as the top definition, always numbered "1. ", collapses the list, and
     * rebuilds the other rows without that sense. showSearch must have run first, since
     * this.search is read.
     */
    public void showSense(int sense, Search.Definition en, Search.Definition cn) {
        collinsArrow.setActivated(false);
        otherCollinsContainer.setVisibility(View.GONE);
        if (en != null && !StringUtils.isEmpty(en.defn)) {
            String collinsDefn = StringUtils.trimToEmpty("1. " + formatDefinition(en.pos, highlightVocab(en.defn)));
            collinsDefinitionView.setText(Html.fromHtml(collinsDefn));
        } else {
            collinsDefinitionView.setText("");
        }
        if (cn != null && !StringUtils.isEmpty(cn.defn)) {
            collinsCnDefinitionView.setText(Html.fromHtml(cn.defn));
        } else {
            collinsCnDefinitionView.setText("");
        }
        showCollinsDefinitions(this.search.definitions.en, this.search.definitions.cn, sense);
    }

    /**
     * 解释视图点击事件
     */
    public interface OnSenseClickListener {
        /**
         * senseId is the index into the English definitions; cn is null when no Chinese entry
         * exists for that index.
         */
        void onSenseClick(int senseId, Search.Definition en, Search.Definition cn);
    }

    /**
     * With no listener, taps on the other-sense rows do nothing.
     */
    public void setOnSenseClickListener(OnSenseClickListener listener) {
        this.listener = listener;
    }
}
