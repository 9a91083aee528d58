/*
 * Article view for a quiz in which each answer choice is matched by position to a paragraph whose
 * leading heading text holds a bracketed part. While questions are filled in, all-word paragraphs
 * are made unselectable, and a label note is attached to paragraphs whose first word carries
 * bracketed text. As laid-out paragraphs are added, those starting with bracketed heading text are
 * collected in order, so choice index i refers to the i-th such paragraph. Picking or answering a
 * choice scrolls the nearest enclosing ScrollView to that paragraph.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.solvilix.reader.layout.HeadingText;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.Paragraph;
import com.solvilix.reader.model.ContentNode;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.WordNode;
import com.solvilix.reader.model.annotation.Annotation;
import com.solvilix.reader.model.annotation.LabelAnnotation;
import com.solvilix.reader.model.annotation.TextPart;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScrollToMatchView extends ArticleView {

    public ScrollToMatchView(Context context, TextParagraph data) {
        super(context, data);
    }

    @Override
    protected void fillQuestions(List<QuizAnswerInfo> questions) {
        // The questions argument is not read; only the article's paragraphs are inspected here.
        for (int i = 0; i < articleModel.getWords().size(); i++) {
            com.solvilix.reader.model.Paragraph p = articleModel.getWords().get(i);
            // A paragraph made only of WordNodes, or with no children at all, is marked
            // unselectable.
            boolean allWords = true;
            for (ContentNode child : p.getChildren()) {
                if (child instanceof WordNode) continue;
                allWords = false;
                break;
            }
            if (allWords) {
                p.selectable = false;
            }
            if (p.getChildren().size() > 0) {
                ContentNode node = p.getChildren().get(0);
                if (node instanceof WordNode) {
                    // Assumes a leading WordNode carries at least one annotation, since the first
                    // one is read without a size check.
                    Annotation firstAnnotation = ((WordNode) node).getAnnotations().get(0);
                    if (firstAnnotation instanceof TextPart) {
                        TextPart textPart = (TextPart) firstAnnotation;
                        // Greedy and unanchored: any '[' followed later on the same line by ']'
                        // counts, so "see [2] below" matches.
                        Pattern pattern = Pattern.compile("\\[.*\\]");
                        Matcher matcher = pattern.matcher(textPart.text);
                        if (matcher.find()) {
                            LabelAnnotation annotation = new LabelAnnotation(textPart.text, "-1", -1, 1.3f);
                            layoutModel.setNoteAt(i, 0, 0, annotation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bracketed paragraphs in the order they were added; a choice's index is used directly as a
     * position in this list.
     */
    private List<Paragraph> paragraphsWithBrackets = new ArrayList<Paragraph>();

    @Override
    protected void onParagraphAdded(Paragraph node) {
        // Only the first item of the first line is checked, and it must be a HeadingText for the
        // paragraph to count.
        if (node.lines.isEmpty()) return;
        if (node.lines.get(0).children.isEmpty()) return;
        LayoutItem item = node.lines.get(0).children.get(0);
        if (item == null || !(item instanceof HeadingText)) return;
        HeadingText headingText = (HeadingText) item;
        Pattern pattern = Pattern.compile("\\[.*\\]");
        Matcher matcher = pattern.matcher(headingText.getText());
        if (matcher.find()) {
            paragraphsWithBrackets.add(node);
        }
    }

    @Override
    public void setAnswer(long answerId) {
        int choiceIndex = -1;
        // The index of the selected choice in a quiz with this id becomes the target; with no
        // selected choice nothing scrolls.
        for (int j = 0; j < questions.size(); j++) {
            QuizAnswerInfo quiz = questions.get(j);
            if (quiz.getId() == answerId) {
                for (int i = 0; i < quiz.getChoices().size(); i++) {
                    QuizChoice choice = quiz.getChoices().get(i);
                    if (choice.isSelected()) {
                        // scroll to paragaphsWithBrackets
                        choiceIndex = i;
                        break;
                    }
                }
            }
        }
        if (choiceIndex != -1) {
            // Needs at least choiceIndex + 1 bracketed paragraphs to have been collected.
            Paragraph paragraphWithBrackets = paragraphsWithBrackets.get(choiceIndex);
            ViewParent viewParent = getParent();
            // Climbs the parent chain to the nearest ScrollView; when there is none, no scroll
            // happens.
            while (viewParent != null && !(viewParent instanceof ScrollView)) {
                viewParent = viewParent.getParent();
            }
            // The cast binds before the division, so integer division applies: offset 1200 with
            // bottomSpacing 25.0 scrolls to 1200 - 12 = 1188.
            if (viewParent instanceof ScrollView) {
                ((ScrollView) viewParent).smoothScrollTo(0, getObjectOffset(paragraphWithBrackets)
                        - (int)paragraphWithBrackets.bottomSpacing / 2);
            }
        }
    }

    @Override
    public void onAnswered(long answerId, boolean delayed) {
        // Outside answer mode an answer never moves the page.
        if (!answerMode)
            return;
        int choiceIndex = -1;
        for (int j = 0; j < questions.size(); j++) {
            QuizAnswerInfo quiz = questions.get(j);
            if (quiz.getId() == answerId) {
                for (int i = 0; i < quiz.getChoices().size(); i++) {
                    QuizChoice choice = quiz.getChoices().get(i);
                    // Here the target is the correct choice, not the one the user selected.
                    if (choice.isCorrect()) {
                        // scroll to paragaphsWithBrackets
                        choiceIndex = i;
                        break;
                    }
                }
            }
        }
        if (choiceIndex != -1) {
            Paragraph paragraphWithBrackets = paragraphsWithBrackets.get(choiceIndex);
            ViewParent viewParent = getParent();
            while (viewParent != null && !(viewParent instanceof ScrollView)) {
                viewParent = viewParent.getParent();
            }
            // Scrolls only for delayed notifications; an immediate one finds the target but leaves
            // the page where it is.
            if (viewParent instanceof ScrollView && delayed) {
                ((ScrollView) viewParent).smoothScrollTo(0, getObjectOffset(paragraphWithBrackets)
                        - (int)paragraphWithBrackets.bottomSpacing / 2);
            }
        }
    }
}
