/*
 * Builds the shared frame of every analysis panel: a fixed outer layout with a current-question
 * section, a collapsible full-text section and a slot into which each subclass inflates its own
 * content. Subclasses name that content through getContentLayoutId and find its views after this
 * constructor returns. Callers fill the text sections with setCurrentQuestionText and setFullText,
 * which hide a section when given blank text.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.reader.R;

import org.apache.commons.lang.StringUtils;

public abstract class BaseAnalysisView extends ChoicePanelBase {
    private FrameLayout container;
    private LinearLayout currentQuestionContainer;
    private LinearLayout fullTextContainer;
    private TextView currentQuestionContent;
    private TextView fullTextContent;
    private TextView fullTextShowButton;

    /**
     * Starts false, so the first click on the toggle shows the full text.
     */
    private boolean expanded = false;

    public BaseAnalysisView(Context context) {
        // Passes a null listener; analysis panels have no listener to report option selections to.
        super(context, null);
        if (getRootView() == null) {
            return;
        }

        container = (FrameLayout) getRootView().findViewById(R.id.apq_base_anls_container);
        currentQuestionContainer = (LinearLayout) getRootView().findViewById(R.id.apq_base_anls_current_question_container);
        fullTextContainer = (LinearLayout) getRootView().findViewById(R.id.apq_base_anls_full_text_container);
        currentQuestionContent = (TextView) getRootView().findViewById(R.id.apq_base_anls_current_question_content);
        fullTextContent = (TextView) getRootView().findViewById(R.id.apq_base_anls_full_text_content);
        fullTextShowButton = (TextView) getRootView().findViewById(R.id.apq_base_anls_full_text_show_btn);
        // Each click flips expanded and then sets both the button label and the full-text
        // visibility from it, so label and visibility always change together.
        fullTextShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if (expanded) {
                    fullTextShowButton.setText("收起");
                    fullTextContent.setVisibility(View.VISIBLE);
                } else {
                    fullTextShowButton.setText("展开");
                    fullTextContent.setVisibility(View.GONE);
                }
            }
        });

        // Called while the subclass is still being constructed, before its field initializers run,
        // so implementations must return a constant; -1 means no content layout. The content is
        // attached inside container, which is why subclasses can find its views through
        // getRootView() afterwards.
        int contentLayoutId = getContentLayoutId();
        if (contentLayoutId != -1) {
            LayoutInflater.from(context).inflate(contentLayoutId, container, true);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_apq_base_anls;
    }

    /**
     * Blank means null, empty or whitespace-only per StringUtils.isBlank; the section is then
     * hidden and its previous text left unchanged.
     */
    public void setCurrentQuestionText(String text) {
        if (StringUtils.isBlank(text)) {
            currentQuestionContainer.setVisibility(View.GONE);
        } else {
            currentQuestionContainer.setVisibility(View.VISIBLE);
            currentQuestionContent.setText(text);
        }
    }

    /**
     * Same blank rule, applied to the full-text section; showing the section does not expand the
     * text, which stays under the toggle button's control.
     */
    public void setFullText(String text) {
        if (StringUtils.isBlank(text)) {
            fullTextContainer.setVisibility(View.GONE);
        } else {
            fullTextContainer.setVisibility(View.VISIBLE);
            fullTextContent.setText(text);
        }
    }

    protected abstract int getContentLayoutId();
}
