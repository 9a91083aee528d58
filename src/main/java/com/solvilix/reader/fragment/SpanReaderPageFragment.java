/*
 * Builds one ViewPager page as a vertical LinearLayout from the placeholder list at its index,
 * fetched from the FragmentHolder that the host activity's getSpanReader returns. Image
 * placeholders become fixed-size remote image views, finish placeholders an inflated
 * finish-reading panel, and every other placeholder is cast to TextPlaceholder and turned into a
 * SpanView by the holder. Taps on the page background call the activity's fireOverlap, and taps on
 * the finish panel call the holder's finishReading.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.loopj.android.image.SmartImageView;
import com.solvilix.commons.reader.text.FinishPlaceholder;
import com.solvilix.commons.reader.text.ImageLine;
import com.solvilix.commons.reader.text.ImagePlaceholder;
import com.solvilix.commons.reader.text.Placeholder;
import com.solvilix.commons.reader.text.SpanView;
import com.solvilix.commons.reader.text.TextLine;
import com.solvilix.commons.reader.text.TextPlaceholder;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.ArticleActivity;
import com.solvilix.reader.activity.ReaderHolder;

import java.util.List;

public class SpanReaderPageFragment extends ReaderFragment {

    private FragmentHolder mHolder;
    /**
     * Shared by both finish-panel variants.
     */
    private View.OnClickListener mOnFinishReadingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHolder.finishReading();
        }
    };

    /**
     * Contract the page fragment uses to reach the reader that owns the paginated content.
     */
    public interface FragmentHolder {
        /**
         * 通过Placeholder的索引找到相应的Placeholder
         */
        public List<Placeholder> getPlaceholderList(int index);

        /**
         * 获取阅读器的左右边距padding
         */
        public int getReaderPadding();

        /**
         * 创建一个SpanView
         */
        public SpanView createSpanView(List<TextLine> lines, int holderIndex);

        public boolean isFinished();

        public void finishReading();
    }

    /**
     * The index is kept in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static SpanReaderPageFragment newInstance(int index) {
        SpanReaderPageFragment fragment = new SpanReaderPageFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The holder is fetched on attach so that onCreateView can use it; the host must implement
        // ReaderHolder.
        mHolder = ((ReaderHolder) activity).getSpanReader();
    }

    private int getIndex() {
        return getArguments().getInt("index");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        // This horizontal padding matches the reader padding subtracted from the content width, so
        // each page is as wide as the width its lines were laid out for.
        root.setPadding(mHolder.getReaderPadding(), 0, mHolder.getReaderPadding(), 0);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAttached()) {
                    ((ArticleActivity) getActivity()).fireOverlap();
                }
            }
        });
        // A null or empty list leaves the page empty.
        List<Placeholder> placeholderList = mHolder.getPlaceholderList(getIndex());
        if (placeholderList != null && !placeholderList.isEmpty()) {
            for (Placeholder p : placeholderList) {
                if (p instanceof ImagePlaceholder) {
                    ImageLine img = ((ImagePlaceholder) p).getImage();
                    View view = createImageView(img);
                    root.addView(view);
                } else if (p instanceof FinishPlaceholder) {
                    View view = createFinishView(inflater);
                    root.addView(view);
                } else {
                    // Passing the placeholder index registers the view so later underline updates
                    // can find and redraw it.
                    SpanView spanview = mHolder.createSpanView(((TextPlaceholder) p).getLines(),
                        p.getIndex());
                    root.addView(spanview);
                }
            }
        }
        return root;
    }

    private View createImageView(ImageLine img) {
        SmartImageView imgView = new SmartImageView(getActivity());
        imgView.setImageUrl(img.getImg().getUrl());
        // Uses the width and height computed during pagination; the extra height becomes bottom
        // padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) img.getImageWidth(),
                (int) img.getImageHeight());
        params.gravity = Gravity.CENTER;
        imgView.setLayoutParams(params);
        imgView.setPadding(0, 0, 0, (int) img.getExtraHeight());
        return imgView;
    }

    private View createFinishView(LayoutInflater inflater) {
        // Inflated without a parent, so layout params are set below; the holder's isFinished picks
        // which of the two panels is shown.
        View view = inflater.inflate(R.layout.reader_finish_reading, null);
        if (mHolder.isFinished()) {
            View finishView = view.findViewById(R.id.finish_readding2);
            finishView.setVisibility(View.VISIBLE);
            finishView.setOnClickListener(mOnFinishReadingListener);
        } else {
            View finishView = view.findViewById(R.id.finish_readding1);
            finishView.setVisibility(View.VISIBLE);
            finishView.setOnClickListener(mOnFinishReadingListener);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        return view;
    }
}
