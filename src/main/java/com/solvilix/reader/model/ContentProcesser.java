/*
 * Edits a parsed Article in place. Element insertion and replacement locate a sentence either by
 * matching paragraph and sentence IDs or by list positions, then change one entry in its element
 * list; only RichSent groups are touched, other group types are left alone. The paragraph methods
 * insert a RichPara next to an ID-matched paragraph in the list returned by getParas. A null
 * article or null new item makes a method return without change.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.element.Element;

import org.apache.commons.lang.StringUtils;

/**
 * 对文章解析完成后的内容进行进一步处理，方便扩展
 *
 */
public class ContentProcesser {
    
    private Article mArticle;
    
    public ContentProcesser(Article article) {
        mArticle = article;
    }
    
    public void insertElementInSentByPos(String paraID, String sentID, int pos, Element element) {
    }
    
    /**
     * 在 ParaID 对应的段落的 SendID 对应的句子尾部插入当前element
     */
    public void insertElementInSentAtLast(String paraID, String sentID, Element element) {
        if (null == mArticle || element == null) {
            return;
        }

        // IDs are compared with StringUtils.equals, so null matches null; the element goes into
        // every matching sentence of every matching paragraph, and all of them share the same
        // instance.
        for (RichPara p : mArticle.getParas()) {
            if (StringUtils.equals(p.getID(), paraID)) {
                for (ElementGroup ele : p.getElementGroups()) {
                    if (ele instanceof RichSent) {
                        RichSent sent = (RichSent) ele;
                        if (StringUtils.equals(sent.getId(), sentID)) {
                            sent.elements.add(element);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 在 ParaID 对应的段落的 SendID 对应的句子头部插入当前element
     */
    public void insertElementInSentAtFirst(String paraID, String sentID, Element element) {
        if (null == mArticle || element == null) {
            return;
        }

        for (RichPara p : mArticle.getParas()) {
            if (StringUtils.equals(p.getID(), paraID)) {
                for (ElementGroup ele : p.getElementGroups()) {
                    if (ele instanceof RichSent) {
                        RichSent sent = (RichSent) ele;
                        if (StringUtils.equals(sent.getId(), sentID)) {
                            // Index 0 puts the element before all existing elements of the
                            // sentence.
                            sent.elements.add(0, element);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 替换 ParaID 对应的段落的 SendID 对应的句子pos位置的elemnet
     */
    public void replaceElementInSent(String paraID, String sentID, int pos, Element element) {
        if (null == mArticle || element == null) {
            return;
        }

        for (RichPara p : mArticle.getParas()) {
            if (StringUtils.equals(p.getID(), paraID)) {
                for (ElementGroup ele : p.getElementGroups()) {
                    if (ele instanceof RichSent) {
                        RichSent sent = (RichSent) ele;
                        if (StringUtils.equals(sent.getId(), sentID)) {
                            // pos is not checked here: outside 0 to size minus one, List.set
                            // throws IndexOutOfBoundsException.
                            sent.elements.set(pos, element);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 在paraPos pos 对应的段落的 groupPos pos 对应的句子中在 elementPos 位置插入一个 element
     */
    public void insertElementByPos(int paraPos, int groupPos, int elementPos, Element element) {
        if (null == mArticle || element == null) {
            return;
        }

        // Out-of-range positions make the call do nothing instead of throwing.
        if (paraPos < 0 || paraPos >= mArticle.getParas().size()) {
            return;
        }
        RichPara p = mArticle.getParas().get(paraPos);
        
        if (groupPos < 0 || groupPos >= p.getElementGroups().size()) {
            return;
        }
        ElementGroup elementGroup = p.getElementGroups().get(groupPos);
        
        if (elementGroup instanceof RichSent) {
            RichSent sent = (RichSent) elementGroup;
            // elementPos must be an existing index and the new element goes before it, so a
            // three-element sentence accepts 0 to 2, and 3, which would append, is ignored.
            if (elementPos >= 0 && elementPos < elementGroup.getElements().size()) {
                sent.elements.add(elementPos, element);
            }
        }
    }
    
    /**
     * 在paraPos pos 对应的段落的 groupPos pos 对应的句子中替换 elementPos pos对应的element
     */
    public void replaceElementByPos(int paraPos, int groupPos, int elementPos, Element element) {
        if (null == mArticle || element == null) {
            return;
        }

        if (paraPos < 0 || paraPos >= mArticle.getParas().size()) {
            return;
        }
        RichPara p = mArticle.getParas().get(paraPos);
        
        if (groupPos < 0 || groupPos >= p.getElementGroups().size()) {
            return;
        }
        ElementGroup elementGroup = p.getElementGroups().get(groupPos);
        
        if (elementGroup instanceof RichSent) {
            RichSent sent = (RichSent) elementGroup;
            if (elementPos >= 0 && elementPos < sent.getElements().size()) {
                sent.elements.set(elementPos, element);
            }
        }
    }


    /**
     * 在ParaID 对应的段落的前面插入新的段落
     */
    public void insertParaAtBehind(String paraId, RichPara para) {
        if (null == mArticle || para == null) {
            return;
        }

        for (int i=0; i<mArticle.getParas().size(); i++) {
            OriginPara temp = mArticle.getParas().get(i);
            if (StringUtils.equals(temp.getID(), paraId)) {
                // Inserting at the matched index pushes that paragraph to i+1, so the new one
                // lands before it: [A, B, C] with paraId B becomes [A, new, B, C]. Only the first
                // match is used.
                mArticle.getParas().add(i, para);
                break;
            }
        }
    }

    /**
     * 在ParaID 对应的段落的后面插入新的段落
     */
    public void insertParaAtAfter(String paraId, RichPara para) {
        if (null == mArticle || para == null) {
            return;
        }

        for (int i=0; i<mArticle.getParas().size(); i++) {
            OriginPara temp = mArticle.getParas().get(i);
            if (StringUtils.equals(temp.getID(), paraId)) {
                mArticle.getParas().add(i+1, para);
                // Steps over the inserted paragraph so the loop resumes at the next original one;
                // without it a new paragraph whose ID equals paraId would match itself and be
                // inserted again. Every match gets the same instance: [A, B, A] with paraId A
                // gives [A, N, B, A, N].
                i++;
            }
        }
    }
}
