/*
 * RichSent variant whose setSent builds RichChangeColorTextElement words instead of
 * RichTextElement ones; toString and isLetter behave as in RichSent.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.element.RichChangeColorTextElement;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 变色句子
 *
 * 在句子结构基础上，将句子中每个单词变为一个元素，改变英文的背景色和字体色
 */

public class RichChangeColorSent extends RichSent {

	public RichChangeColorSent(String id) {
		super(id);
	}

	@Override
	public void setSent(String ctt) {
		content = StringUtils.trimToEmpty(StringEscapeUtils.unescapeHtml(ctt));
		// Splits on single spaces and numbers words from 0; doubled spaces give empty words, e.g.
		// "a  b" yields "a", "", "b" at 0, 1, 2. Elements are appended, never cleared.
		String[] levelWords = content.split(" ");
		int i = 0;
		for (String word : levelWords) {
			RichChangeColorTextElement richChangeColorTextElement = new RichChangeColorTextElement(word, id, i);
			elements.add(richChangeColorTextElement);
			i++;
		}
	}

	@Override
	public String toString() {
		return content.toString();
	}

	@Override
	protected boolean isLetter(char ele) {
		return ((ele == '_') || ('a' <= ele && ele <= 'z') || ('A' <= ele && ele <= 'Z')
				|| ele == '-' || ele == '\'' || ele == '’' || ele == '.');
	}
}
