/*
 * Turns an article into a "choose the best title for each paragraph" quiz whose answer slots are
 * tag blocks. fillQuestions inserts one highlighted heading per question and letters the plain
 * paragraphs [A], [B] and so on. As the layout reports paragraphs, onParagraphAdded collects the
 * tag blocks, and the other methods pair paragraphItems.get(i) with questions.get(i), so both
 * lists must share one order. bindItem sets a block's text and colors from the question's state,
 * and onAnswered adds focus: the wrapped look, the highlight set and scrolling.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.solvilix.reader.R;
import com.solvilix.reader.layout.TagBlock;
import com.solvilix.reader.model.Paragraph;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.SplitTextNode;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.WordNode;
import com.solvilix.reader.model.annotation.LabelAnnotation;
import com.solvilix.reader.model.annotation.TextPart;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ParagraphTitleView extends ArticleView {

    /**
     * Tag blocks in the order the layout reported them; position i holds the block for
     * questions.get(i).
     */
    private List<TagBlock> paragraphItems = new ArrayList<TagBlock>();

    public ParagraphTitleView(Context context, TextParagraph article) {
        super(context, article);
    }

    @Override
    protected void fillQuestions(List<QuizAnswerInfo> questions) {
        // labelIndex numbers the question headings from 1; labelStyle is the letter given to the
        // first plain paragraph.
        int labelIndex = 1;
        char labelStyle = 'A';
        for (QuizAnswerInfo answerInfo : questions) {

            Paragraph p = new Paragraph("-1");
            SplitTextNode questionText = new SplitTextNode("-1");

            // Counts non-highlighted paragraphs up to and including the one whose block id
            // matches, giving its 1-based position among plain paragraphs; with no match the count
            // is all plain paragraphs.
            int parNumber=0;
            for(int i=0;i<articleModel.getWords().size();i++) {
                Paragraph per = articleModel.getWords().get(i);
                if (!per.highlighted) {
                    parNumber++;
                    if (StringUtils.equals(per.getBlockId(),answerInfo.getParagraphGid())){
                        break;
                    }
                }
            }

            // E.g. a second question about the third plain paragraph gives parNumber 3 and the
            // heading "2.Choose the best title for paragraph C".
            questionText.setContent(labelIndex++ + "." + "Choose the best title for paragraph " + (char)(labelStyle+parNumber-1));
            p.addChild(questionText);
            // The counting and lettering loops skip highlighted paragraphs, so this keeps the
            // heading from being counted as article text.
            p.highlighted = true;
            layoutModel.insertParagraph(answerInfo.getParagraphGid(), p);
        }

        Paragraph paragraph;
        // Post-increment gives the first qualifying paragraph "[A]", the next "[B]"; these letters
        // agree with the headings only when every plain paragraph passes this test.
        for (int i = 0;i<articleModel.getWords().size();i++) {
            paragraph = articleModel.getWords().get(i);
            if(!paragraph.highlighted && paragraph.getChildren().size()>0 && paragraph.getChildren().get(0) instanceof WordNode
                    && (((WordNode) paragraph.getChildren().get(0)).getAnnotations().get(0) instanceof TextPart)) {

                layoutModel.addNoteAt(i, 0,0, new LabelAnnotation("["+(labelStyle++)+"]", "-1", -1, 1.3f));
            }
        }
    }

    @Override
    protected void onLayoutFinished() {
        super.onLayoutFinished();

        // Binds every question to its block without the wrapped look, then focuses the first
        // question with scrolling.
        for (int i=0;i<questions.size();i++) {
            QuizAnswerInfo answerInfo = questions.get(i);
            // Throws if fewer blocks were collected than there are questions.
            TagBlock item = paragraphItems.get(i);

            bindItem(answerInfo, item, false);
        }

        if (paragraphItems.size()>0) {
            QuizAnswerInfo answerInfo = questions.get(0);
            onAnswered(answerInfo.getId(), true);
        }

    }

    @Override
    protected void onParagraphAdded(com.solvilix.reader.layout.Paragraph p) {
        if (p instanceof TagBlock) {
            paragraphItems.add((TagBlock) p);
        }
    }

    @Override
    protected void onPagesChanged(List<com.solvilix.reader.layout.Paragraph> changeList) {
        // Only the first known tag block in the change list is rebound and reported to the
        // listener; the loop stops there.
        for(com.solvilix.reader.layout.Paragraph item:changeList) {
            if (!(item instanceof TagBlock)){
                continue;
            }
            int index = paragraphItems.indexOf(item);
            if (index == -1) {
                continue;
            }
            TagBlock tagBlock = (TagBlock) item;
            QuizAnswerInfo answerInfo = questions.get(index);

            // smoothMode true here gives the wrapped highlight or plain style outside answer mode.
            bindItem(answerInfo,tagBlock, true);

            if (questionListener != null) {
                questionListener.onQuestionPressed(answerInfo.getId());
            }
            break;
        }
    }

    @Override
    public void setAnswer(long questionId) {
        for (int i=0;i<questions.size();i++){
            QuizAnswerInfo answer = questions.get(i);
            if (answer.getId() != questionId) {
                continue;
            }
            // Puts the first selected choice's text into the question's block and has each page
            // view that accepts the block lay out and redraw.
            for(QuizChoice option:answer.getChoices()) {
                if (!option.isSelected()) {
                    continue;
                }
                com.solvilix.reader.layout.Paragraph p = paragraphItems.get(i);
                if (p instanceof TagBlock) {
                    ((TagBlock)p).setText(option.getContent());
                    refreshChildViews(p);
                }
                break;
            }
        }
    }

    @Override
    public void onAnswered(long questionId, boolean smoothScroll) {
        // Unwraps every block first, so only the focused block can end up wrapped.
        clearWrapped();

        int cur = -1;
        for(int i=0;i<questions.size();i++) {
            if (questions.get(i).getId() == questionId) {
                cur = i;
                break;
            }
        }

        if (cur != -1) {
            List<Object> l = new ArrayList<Object>();
            TagBlock tagBlock = paragraphItems.get(cur);
            QuizAnswerInfo answerInfo = questions.get(cur);

            // Colors by the first selected choice; with no choice selected the block keeps its
            // current style.
            if(answerMode) {
                for(QuizChoice choice:answerInfo.getChoices()) {
                    if (choice.isSelected()) {
                        applyResultStyle(tagBlock,choice.isCorrect(),true);
                        break;
                    }
                }
            }else {
                if (answerInfo.isMultipleChoice()) {
                    applyHighlightStyle(tagBlock,true);
                }else {
                    applyPlainStyle(tagBlock);
                }
            }


            // The focused block becomes the only highlighted object.
            l.add(tagBlock);
            setHighLightObjects(l);



            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof ScrollView)) {
                parent = parent.getParent();
            }

            if (parent instanceof ScrollView && smoothScroll) {
                // Example: offset 600 and bottomSpacing 24.8 give (int)24.8 = 24, halved to 12, so
                // the scroll goes to 588.
                int offset = getObjectOffset(tagBlock) - (int)tagBlock.bottomSpacing/2;
                ((ScrollView) parent).smoothScrollTo(0,offset);

            }
        }



    }

    /**
     * Unfocused look: white text on a gray fill, not wrapped.
     */
    private void resetItemStyle(TagBlock item) {
        Resources resources = getContext().getResources();
        int textColor = resources.getColor(R.color.color_777_gray);
        item.setTextColor(Color.WHITE);
        item.setFillColor(textColor);
        item.setWrapped(false);

    }

    private void applyHighlightStyle(TagBlock tagBlock, boolean multi) {
        Resources resources = getContext().getResources();
        int fillColor = resources.getColor(R.color.color_db9_orange);
        int textColor = resources.getColor(R.color.color_666_gray);
        int borderColor = resources.getColor(R.color.color_777_gray);

        tagBlock.setFillColor(fillColor);
        tagBlock.setTextColor(textColor);
        tagBlock.setWrapped(multi);
        tagBlock.setBorderColor(borderColor);
    }

    private void applyPlainStyle(TagBlock tagBlock) {
        Resources resources = getContext().getResources();
        int textColor = resources.getColor(R.color.color_666_gray);
        int borderColor = resources.getColor(R.color.color_777_gray);
        tagBlock.setWrapped(true);
        tagBlock.setBorderColor(borderColor);
        // 0x00 is a fully transparent color, so only the border and text show.
        tagBlock.setFillColor(0x00);
        tagBlock.setTextColor(textColor);
    }

    private void applyResultStyle(TagBlock tagBlock, boolean correct, boolean multi) {
        int fillColor;
        if (correct) {
            fillColor = getContext().getResources().getColor(R.color.color_298_green);
        }else {
            fillColor = getContext().getResources().getColor(R.color.color_base_button_warning);
        }

        tagBlock.setFillColor(fillColor);
        tagBlock.setWrapped(multi);
        tagBlock.setTextColor(Color.WHITE);
    }

    /**
     * smoothMode is passed on as the wrapped flag, so it also decides whether the block draws
     * wrapped.
     */
    private void bindItem(QuizAnswerInfo answerInfo, TagBlock tagBlock, boolean smoothMode) {
        if (answerMode) {
            boolean found = false;
            for (QuizChoice option : answerInfo.getChoices()) {
                if (option.isSelected()) {
                    found = true;
                    applyResultStyle(tagBlock, option.isCorrect(), smoothMode);
                    tagBlock.setText(option.getContent());
                    break;
                }
            }

            // An unanswered question is shown as wrong, with its sequence number as text; sequence
            // 4 shows "4.".
            if (!found) {
                applyResultStyle(tagBlock, false, smoothMode);
                tagBlock.setText(answerInfo.getSequence() + ".");
            }
        }else {
            if (answerInfo.isMultipleChoice()) {
                // No break: with several selected choices each one restyles the block and the last
                // one's content stays as its text; with none, style and text are left unchanged.
                for(QuizChoice option:answerInfo.getChoices()) {
                    if (option.isSelected()) {
                        applyHighlightStyle(tagBlock,smoothMode);
                        tagBlock.setText(option.getContent());
                    }
                }
            }else {
                if (smoothMode) {
                    applyPlainStyle(tagBlock);
                }else {
                    resetItemStyle(tagBlock);
                }

            }
        }
    }

    /**
     * Only page views whose addParagraph returns true are re-measured and redrawn.
     */
    private void refreshChildViews(com.solvilix.reader.layout.Paragraph paragraph) {
        for (int i=0;i<getChildCount();i++) {
            View page = getChildAt(i);
            if (page instanceof ReaderPageView) {
                if (((ReaderPageView) page).addParagraph(paragraph)){
                    ((ReaderPageView) page).requestLayout();
                    ((ReaderPageView) page).invalidate();
                }
            }
        }
    }

    private void clearWrapped() {
        for (TagBlock item: paragraphItems) {
            item.setWrapped(false);
        }
    }

    @Override
    protected void onParagraphReset(com.solvilix.reader.layout.Paragraph p) {
        super.onParagraphReset(p);
        if (p instanceof TagBlock) {
            // Blocks not collected by onParagraphAdded get only the base class reset.
            int index = paragraphItems.indexOf(p);
            if (index == -1) {
                return;
            }
            bindItem(questions.get(index), (TagBlock) p, false);
        }
    }

    @Override
    public void invalidate() {
        // Rebinding with smoothMode false can clear the wrapped look set by onAnswered; it assumes
        // questions is at least as long as paragraphItems.
        for (int i=0;i<paragraphItems.size();i++) {
            TagBlock p = paragraphItems.get(i);
            QuizAnswerInfo answer = questions.get(i);

            bindItem(answer,p, false);
        }
        super.invalidate();
    }

}
