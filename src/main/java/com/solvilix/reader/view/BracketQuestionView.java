/*
 * Shows a quiz's choices as bracket-labelled paragraphs and scrolls to the chosen one. Outside
 * answer mode, fillQuestions replaces the article with one paragraph per choice of the first
 * question and labels each with its choice code in brackets. In answer mode it keeps the article
 * and sets a label on paragraphs whose text already holds a bracketed span. As the layout reports
 * paragraphs, onParagraphAdded collects those whose leading heading text holds brackets, and
 * setAnswer indexes that list by the selected choice's position, so collection order must match
 * choice order.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.solvilix.reader.layout.HeadingText;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.model.ArticleEditor;
import com.solvilix.reader.model.ContentNode;
import com.solvilix.reader.model.Paragraph;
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

public class BracketQuestionView extends ArticleView{

    /**
     * Laid-out paragraphs whose first line starts with heading text containing a bracketed span,
     * in the order the layout reports them.
     */
    private List<com.solvilix.reader.layout.Paragraph> bracketItems = new ArrayList<com.solvilix.reader.layout.Paragraph>();

    public BracketQuestionView(Context context, TextParagraph article) {
        super(context, article);
    }

    @Override
    protected void fillQuestions(List<QuizAnswerInfo> questions) {
        if (answerMode) {

            // Handles only paragraphs whose first child is a word node with a TextPart as its
            // first annotation, and sets the note at position 0,0 to a label carrying that same
            // text.
            for (int i = 0;i< articleModel.getWords().size();i++) {
                Paragraph p = articleModel.getWords().get(i);
                if (p.getChildren().size() > 0) {
                    ContentNode node = p.getChildren().get(0);
                    if (node instanceof WordNode) {
                        Annotation annotation = ((WordNode) node).getAnnotations().get(0);
                        if (annotation instanceof TextPart) {
                            TextPart textPart = (TextPart) annotation;
                            // The greedy pattern runs from the first '[' to the last ']', so "see
                            // [2] and [3]" is one match; only whether any match exists matters
                            // here.
                            Pattern p1 = Pattern.compile("\\[.*\\]");
                            Matcher m = p1.matcher(textPart.text);
                            if (m.find()) {
                                layoutModel.setNoteAt(i, 0, 0, new LabelAnnotation(textPart.text, "-1", 1, 1.3f));
                            }
                        }
                    }
                }
            }

        }else {
            // Only the first question is shown, so an empty list throws here.
            QuizAnswerInfo answerInfo = questions.get(0);
            articleModel = buildQuestionSet(answerInfo.getChoices());
            layoutModel = new ArticleEditor(articleModel);
            Paragraph p;
            // Paragraph i was built from choice i in buildQuestionSet, so the same index picks its
            // code; a choice with code B gets the label "[B]".
            for(int i=0;i<articleModel.getWords().size();i++) {
                p = articleModel.getWords().get(i);
                p.selectable = false;
                if(p.getChildren().size()>0 && p.getChildren().get(0) instanceof WordNode) {
                    layoutModel.addNoteAt(i, 0, 0, new LabelAnnotation("["+answerInfo.getChoices().get(i).getCode()+"]", "-1", -1, 1.3f));
                }
            }
        }
    }

    @Override
    protected void onParagraphAdded(com.solvilix.reader.layout.Paragraph p) {
        // Assumes every added paragraph has at least one line holding at least one item.
        LayoutItem item = p.lines.get(0).children.get(0);
        if (item instanceof HeadingText) {
            HeadingText model = (HeadingText) item;
            Pattern pattern = Pattern.compile("\\[.*\\]");
            Matcher matcher = pattern.matcher(model.getText());

            if (matcher.find()) {
                bracketItems.add(p);
            }
        }
    }

    @Override
    public void setAnswer(long questionId) {
        // bracket items are laid out one per choice, so the selected choice's index picks the item
        int index = -1;
        // No break on a match, so if several questions share the id, the last one with a selected
        // choice decides the index.
        for (int i=0;i<questions.size();i++) {
            int selected = -1;
            if (questions.get(i).getId() == questionId) {
                QuizAnswerInfo answer = questions.get(i);
                for (int j=0;j<answer.getChoices().size();j++) {
                    if (answer.getChoices().get(j).isSelected()) {
                        selected = j;
                        break;
                    }
                }
            }
            if (selected != -1) {
                index = selected;
            }
        }
        if (index!=-1) {
            com.solvilix.reader.layout.Paragraph selectParagraph = bracketItems.get(index);
            ViewParent parent = getParent();

            // Walks up the view tree to the nearest enclosing ScrollView; with none, nothing
            // scrolls.
            while (parent != null && !(parent instanceof ScrollView)) {
                parent = parent.getParent();
            }
            if (parent instanceof ScrollView) {
                // Example: offset 400 and bottomSpacing 31.5 give (int)31.5 = 31, halved to 15, so
                // the scroll goes to 385.
                int offset = getObjectOffset(selectParagraph) - ((int) selectParagraph.bottomSpacing) / 2;
                ((ScrollView) parent).smoothScrollTo(0, offset);
            }
        }
    }

    @Override
    public void onAnswered(long questionId, boolean smooth) {

    }

    /**
     * Builds one paragraph per choice, in choice order, each holding a single word node with the
     * choice content and "-1" ids.
     */
    private TextParagraph buildQuestionSet(List<QuizChoice> choices) {
        TextParagraph article = new TextParagraph("-1");
        for(QuizChoice choice:choices) {
            Paragraph p = new Paragraph("-1");
            WordNode node = new WordNode("-1");
            node.setContent(choice.getContent());
            p.addChild(node);
            article.addWord(p);
        }
        return article;
    }


}
