/*
 * Edits the annotation lists of the nodes inside a TextParagraph, in place. The key-based methods
 * scan every paragraph whose block id equals blockId and every WordNode child whose text equals
 * sentenceId, and they apply the change to each match, so repeated ids are changed repeatedly. The
 * position-based methods go straight to one paragraph and one child by index. Every method returns
 * silently when the article or the new item is null, and when nothing matches, nothing changes.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.annotation.Annotation;
import com.solvilix.reader.model.annotation.TextPart;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ArticleEditor {

    private TextParagraph article;

    public ArticleEditor(TextParagraph article) {
        this.article = article;
    }

    /**
     * Appends to the end of each matching node's list. StringUtils.equals treats two nulls as
     * equal, so a null blockId or sentenceId matches nodes whose id is null.
     */
    public void addNote(String blockId, String sentenceId, Annotation annotation) {
        if (article == null || annotation == null) return;
        for (Paragraph paragraph : article.getWords()) {
            if (StringUtils.equals(paragraph.getBlockId(), blockId)) {
                for (ContentNode node : paragraph.getChildren()) {
                    if (node instanceof WordNode && StringUtils.equals(((WordNode) node).getText(), sentenceId)) {
                        ((WordNode) node).annotations.add(annotation);
                    }
                }
            }
        }
    }

    /**
     * Same matching as addNote, but inserts at index 0, so the new annotation comes before all
     * existing ones.
     */
    public void prependNote(String blockId, String sentenceId, Annotation annotation) {
        if (article == null || annotation == null) return;
        for (Paragraph paragraph : article.getWords()) {
            if (StringUtils.equals(paragraph.getBlockId(), blockId)) {
                for (ContentNode node : paragraph.getChildren()) {
                    if (node instanceof WordNode && StringUtils.equals(((WordNode) node).getText(), sentenceId)) {
                        ((WordNode) node).annotations.add(0, annotation);
                    }
                }
            }
        }
    }

    /**
     * List.set throws IndexOutOfBoundsException when position is negative or not below a match's
     * list size, and matches handled before that point stay changed.
     */
    public void setNote(String blockId, String sentenceId, int position, Annotation annotation) {
        if (article == null || annotation == null) return;
        for (Paragraph paragraph : article.getWords()) {
            if (StringUtils.equals(paragraph.getBlockId(), blockId)) {
                for (ContentNode node : paragraph.getChildren()) {
                    if (node instanceof WordNode && StringUtils.equals(((WordNode) node).getText(), sentenceId)) {
                        ((WordNode) node).annotations.set(position, annotation);
                    }
                }
            }
        }
    }

    /**
     * Out-of-range paragraph or node indexes just return. Position must be below the current size,
     * so this can only insert before an existing entry and never append. For example, with 3
     * annotations, positions 0 to 2 insert and 3 does nothing.
     */
    public void addNoteAt(int paragraphPosition, int nodePosition, int position, Annotation annotation) {
        if (article == null || annotation == null) return;
        if (paragraphPosition < 0 || paragraphPosition >= article.getWords().size()) return;
        Paragraph paragraph = article.getWords().get(paragraphPosition);
        if (nodePosition < 0 || nodePosition >= paragraph.getChildren().size()) return;
        ContentNode node = paragraph.getChildren().get(nodePosition);
        if (node instanceof WordNode && position >= 0 && position < node.getAnnotations().size())
            ((WordNode) node).annotations.add(position, annotation);
    }

    /**
     * Here the position < size check equals List.set's own range, so the set never throws.
     */
    public void setNoteAt(int paragraphPosition, int nodePosition, int position, Annotation annotation) {
        if (article == null || annotation == null) return;
        if (paragraphPosition < 0 || paragraphPosition >= article.getWords().size()) return;
        Paragraph paragraph = article.getWords().get(paragraphPosition);
        if (nodePosition < 0 || nodePosition >= paragraph.getChildren().size()) return;
        ContentNode node = paragraph.getChildren().get(nodePosition);
        if (node instanceof WordNode && position >= 0 && position < ((WordNode) node).getAnnotations().size())
            ((WordNode) node).annotations.set(position, annotation);
    }

    /**
     * Same matching as addNote; puts the annotation before the word whose index in the sentence is
     * position (after the last word when none is that far), so it sits at that place in the text.
     */
    public void insertAt(String blockId, String sentenceId, int position, Annotation annotation) {
        if (article == null || annotation == null) return;
        for (Paragraph paragraph : article.getWords()) {
            if (StringUtils.equals(paragraph.getBlockId(), blockId)) {
                for (ContentNode node : paragraph.getChildren()) {
                    if (node instanceof WordNode && StringUtils.equals(((WordNode) node).getText(), sentenceId)) {
                        List<Annotation> annotations = ((WordNode) node).annotations;
                        // Defaults to the end of the list, used when no TextPart qualifies.
                        int index = annotations.size();
                        for (int i = 0; i < annotations.size(); i++) {
                            Annotation a = annotations.get(i);
                            // Non-TextPart entries are passed over, and the first TextPart whose
                            // level is at least position wins. For example, levels 0, 1, 2 with
                            // position 1 give index 1, and position 5 gives the end.
                            if (a instanceof TextPart && ((TextPart) a).level >= position) {
                                index = i;
                                break;
                            }
                        }
                        annotations.add(index, annotation);
                    }
                }
            }
        }
    }

    /**
     * Inserts just before the first paragraph with a matching block id, then stops. If no block id
     * matches, the paragraph is not added.
     */
    public void insertParagraph(String blockId, Paragraph paragraph) {
        if (article == null || paragraph == null) return;
        for (int index = 0; index < article.getWords().size(); index++) {
            if (StringUtils.equals(article.getWords().get(index).getBlockId(), blockId)) {
                article.getWords().add(index, paragraph);
                return;
            }
        }
    }
}
