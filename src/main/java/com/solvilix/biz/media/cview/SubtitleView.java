/*
 * Wraps an existing container, not a View subclass, that holds an English and a Chinese TextView,
 * and updates them from PlaybackController events. bindController registers a listener. Each
 * position update applies the per-language visibility and shows the subtitle the timeline finds
 * for that position. Each visibility change switches both texts between the small and large sizes.
 * Until setTimeline supplies a timeline, updates only toggle visibility and never set text.
 */
package com.solvilix.biz.media.cview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.media.PlaybackController;
import com.solvilix.biz.media.PlayerEventListener;
import com.solvilix.biz.media.bean.Subtitle;
import com.solvilix.biz.media.bean.SubtitleTimeline;

public class SubtitleView {

    private Context context;
    private View container;
    private TextView englishView;
    private TextView chineseView;
    private int smallTextSize;
    private int largeTextSize;

    private SubtitleTimeline subtitleTimeline = null;
    private Subtitle currentSubtitle = null;

    public SubtitleView(Context context, View container) {
        this.context = context;
        this.container = container;

        englishView = (TextView) this.container.findViewById(R.id.video_detail_subtitle_en);
        chineseView = (TextView) this.container.findViewById(R.id.video_detail_subtitle_cn);

        smallTextSize = context.getResources().getDimensionPixelSize(R.dimen.textsize14);
        largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.textsize18);
    }

    /**
     * Compares shown-or-hidden state, so an INVISIBLE view counts as hidden and is left unchanged
     * when visible is false.
     */
    public void setChineseVisible(boolean visible) {
        if((chineseView.getVisibility() == View.VISIBLE) != visible) {
            chineseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnglishVisible(boolean visible) {
        if((englishView.getVisibility() == View.VISIBLE) != visible) {
            englishView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTimeline(SubtitleTimeline timeline) {
        subtitleTimeline = timeline;
    }

    public void bindController(PlaybackController controller) {
        controller.addListener(new PlayerEventListener() {
            @Override
            public void onPositionUpdate(long position, boolean chineseVisible, boolean englishVisible) {
                setChineseVisible(chineseVisible);
                setEnglishVisible(englishVisible);
                updateSubtitle(position);
            }

            // A visible controller state uses the larger text size on both lines; otherwise both
            // use the smaller one.
            @Override
            public void onVisibilityChanged(boolean visible) {
                if(visible) {
                    chineseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                    englishView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                } else {
                    chineseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                    englishView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                }
            }
        });
    }

    /**
     * No match clears both lines and forgets the current subtitle, so reaching the same subtitle
     * again sets its text anew. A match with the same index as the current one skips setText, so
     * the text is not reset on every position tick.
     */
    private void updateSubtitle(long timestamp) {
        if (subtitleTimeline != null) {
            Subtitle subtitle = subtitleTimeline.findSubtitle(timestamp);
            if (subtitle == null) {
                englishView.setText("");
                chineseView.setText("");
                currentSubtitle = null;
            } else if (currentSubtitle == null || currentSubtitle.getIndex() != subtitle.getIndex()) {
                englishView.setText(subtitle.getHighlightContent());
                chineseView.setText(subtitle.getTranslation());
                currentSubtitle = subtitle;
            }
        }
    }
}
