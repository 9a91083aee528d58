/*
 * Shows one example sentence in a row view: an English line whose vocab tags become a highlighted
 * word or a blank, an optional translation line, and a sliding delete panel toggled by an arrow.
 * bind turns an Example into an ExampleContent and passes it to show, which stores it in content
 * before buildAnnotation reads it. setExpanded turns sliding and the arrow on or off together, and
 * the holder starts collapsed.
 */
package com.solvilix.biz.misc.widget;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Example;
import com.solvilix.biz.common.model.ExampleContent;
import com.solvilix.biz.misc.cview.SlidingDeleteView;
import com.solvilix.biz.wordsearching.WordSearchingView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ExampleViewHolder {

    private ViewGroup container;
    private WordSearchingView enView;
    private TextView cnView;
    private int highlightColor;
    private ExampleContent content;
    private SlidingDeleteView slidingView;
    private ImageView arrowView;

    public ExampleViewHolder(ViewGroup container) {
        this.container = container;
        enView = (WordSearchingView) container.findViewById(R.id.tv_example_en);
        cnView = (TextView) container.findViewById(R.id.tv_example_cn);
        slidingView = (SlidingDeleteView) container.findViewById(R.id.sliding_delete);
        // With no sliding_delete child, the container itself becomes the panel if it is a
        // SlidingDeleteView; reset then clears any state the view still holds.
        if (slidingView == null && this.container instanceof SlidingDeleteView) {
            slidingView = (SlidingDeleteView) this.container;
        }
        if (slidingView != null) {
            slidingView.reset();
        }
        arrowView = (ImageView) container.findViewById(R.id.arrow_example);
        setExpanded(false);
        highlightColor = this.container.getContext().getResources().getColor(R.color.color_298_green_186_green);
        if (arrowView != null) {
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow closes an open panel and opens a closed one; without a panel the
                    // tap does nothing.
                    if (slidingView != null) {
                        if (slidingView.isOpened()) {
                            slidingView.close();
                        } else {
                            slidingView.open();
                        }
                    }
                }
            });
        }
    }

    public void setExpanded(boolean isExpanded) {
        if (slidingView != null) {
            slidingView.setSlidingEnable(isExpanded);
            slidingView.setClickable(isExpanded);
        }
        if (arrowView != null) {
            if (isExpanded) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }
        }
    }

    public void bind(Example example, boolean hightlight, boolean displayTranslation, boolean removeBorder) {
        ExampleContent c = new ExampleContent();
        c.setAnnotation(example.annotation, example.first, example.last, example.mid);
        c.setId(example.id);
        c.setTranslation(example.translation);
        show(c, hightlight, displayTranslation);
        // Removes the card look: the background becomes 0, which is fully transparent, and the
        // left and right padding become zero while the top and bottom padding stay.
        if (removeBorder) {
            container.setBackgroundColor(0);// 卡片背景色
            container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());
        }
    }

    public void show(ExampleContent ec, boolean highlight, boolean displayTranslation) {
        container.setVisibility(View.VISIBLE);
        // content must be set before buildAnnotation runs, because that method reads the field and
        // does not take ec as a parameter.
        content = ec;
        enView.clear();
        enView.setContent(buildAnnotation(highlight));
        if (displayTranslation) {
            cnView.setText(ec.getTranslation());
            cnView.setVisibility(View.VISIBLE);
        } else {
            cnView.setVisibility(View.GONE);
        }
    }

    // Replaces <vocab> tags with a highlighted word or a blank
    private Spanned buildAnnotation(boolean highlight) {
        Spanned s;
        // When content or its annotation is null or empty, the line shows only the blank.
        if (content == null || content.getAnnotation() == null) {
            s = Html.fromHtml("______");
        } else {
            String ex = content.getAnnotation();
            if (StringUtils.isEmpty(ex)) {
                s = Html.fromHtml("______");
            } else {
                // The lazy .*? matches each vocab pair separately: in "I <vocab>ran</vocab> and
                // <vocab>ate</vocab>" both words are replaced, whereas a greedy match would
                // swallow " and " between them.
                String rawPtn = "<vocab>(.*?)</vocab>";
                Pattern p = Pattern.compile(rawPtn);
                Matcher m = p.matcher(ex);
                String replacement = "______";
                if(highlight){
                    // The mask keeps the RGB bytes and drops alpha, so 0xFF3366CC gives "3366cc"
                    // and the $1 group makes <font color="#3366cc">ran</font>. Without highlight,
                    // every tagged word becomes the blank.
                    replacement = "<font color=\"#" +
                            Integer.toHexString(highlightColor & 0x00FFFFFF) +
                            "\">$1</font>";
                }
                String ret = m.replaceAll(replacement);
                s = Html.fromHtml(ret);
            }
        }
        return s;
    }

    public WordSearchingView getEnglishView(){
        return enView;
    }
}
