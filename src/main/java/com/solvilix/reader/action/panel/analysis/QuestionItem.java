/*
 * Base for question panels. The constructor inflates a shared frame with a content text view and
 * attaches inside it the subclass layout named by getLayoutId. Subclasses supply the question, the
 * count and the refresh logic. Option selections are reported through OnOptionSelectedListener.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.model.QuizQuestion;

import org.apache.commons.lang.StringUtils;

public abstract class QuestionItem {
    protected Context context;
    private ViewGroup root;
    private TextView contentView;

    public QuestionItem(Context context, OnOptionSelectedListener listener) {
        this.context = context;
        // Inflated with no parent, so the frame's own layout_ attributes are not applied; whatever
        // adds getRootView() to a parent supplies its layout params.
        root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_base_apq, null);
        contentView = (TextView) root.findViewById(R.id.apq_content);
        // Called from this constructor before subclass field initializers run, so implementations
        // must return a constant; -1 skips the inner layout.
        int layoutId = getLayoutId();
        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(layoutId, root, true);
        }
    }

    /**
     * Blank text hides the content view; a later non-blank call sets the text but does not make
     * the view visible again.
     */
    protected void setContent(String content) {
        if (StringUtils.isNotBlank(content)) {
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    public final View getRootView() {
        return root;
    }

    protected abstract int getLayoutId();

    protected abstract QuizQuestion getQuestion();

    public abstract int getCount();

    public abstract void refresh();

    /**
     * Receives the item along with the question id and option id, so one listener can serve
     * several panels and tell them apart.
     */
    public static interface OnOptionSelectedListener {
        public void onOptionSelected(QuestionItem item, long quizId, long optionId);
    }
}
