/*
 * Runs the reader's toolbar: search and setting buttons, learned and unlearned word counts, and an
 * arrow button that swaps places with the toolbar container. The hosting activity must implement
 * FragmentHolder; onAttach casts it, and every click and the render context go through it. The
 * host drives the display. renderData refreshes the counts from the host's RenderContext.
 * showButtonAsUp, showButtonAsDown and showContainer switch between the arrow and the container
 * through ArrowButtonHelper, which remembers the arrow direction reported back on click. All of
 * these calls need onCreateView to have run first.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.commons.reader.text.RenderContext;
import com.solvilix.reader.utils.RenderArticleUtil;

/**
 * 搜索，底部阅读的单词数，底部设置
 */
public class ReadToolbarFragment extends ReaderFragment {
    /**
     * The host activity, set in onAttach and used by every click handler and by renderData.
     */
    private FragmentHolder mHolder;

    private TextView mTvLearned;
    private TextView mTvLearnedCnt;
    private TextView mTvUnlearned;
    private TextView mTvUnlearnedCnt;
    private ImageButton mBtnSearch;
    private ImageButton mBtnSetting;

    private ArrowButtonHelper mArrowButtonHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with a message naming the activity, so that a host missing the interface fails
        // at attach time rather than on the first click.
        try {
            mHolder = (FragmentHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_read_toolbar, container, false);
        mTvLearned = (TextView) root.findViewById(R.id.label_learned);
        mTvLearnedCnt = (TextView) root.findViewById(R.id.learned_cnt);
        mTvUnlearned = (TextView) root.findViewById(R.id.label_unlearned);
        mTvUnlearnedCnt = (TextView) root.findViewById(R.id.unlearned_cnt);

        mBtnSearch = (ImageButton) root.findViewById(R.id.search);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHolder.onSearchButtonClick();
            }
        });
        mBtnSetting = (ImageButton) root.findViewById(R.id.setting);
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHolder.onSettingButtonClick();
            }
        });

        mArrowButtonHelper = new ArrowButtonHelper(root);

        return root;
    }

    public void renderData() {

        // Hides all four views first, then shows each label and count pair only when its render
        // setting is on; with both settings off, nothing is shown.
        mTvUnlearned.setVisibility(View.GONE);
        mTvUnlearnedCnt.setVisibility(View.GONE);
        mTvLearned.setVisibility(View.GONE);
        mTvLearnedCnt.setVisibility(View.GONE);

        RenderContext rc = mHolder.getRenderContext();
        if (RenderArticleUtil.isRenderLearnedOn(getActivity())) {
            mTvLearned.setVisibility(View.VISIBLE);
            mTvLearnedCnt.setVisibility(View.VISIBLE);
            // For example, a learned count of 12 is shown as "(12)".
            mTvLearnedCnt.setText("(" + rc.getLearnedCount() + ")");
        }
        if (RenderArticleUtil.isRenderUnlearnedOn(getActivity())) {
            mTvUnlearned.setVisibility(View.VISIBLE);
            mTvUnlearnedCnt.setVisibility(View.VISIBLE);
            mTvUnlearnedCnt.setText("(" + rc.getUnlearnedCount() + ")");
        }
    }

    public void showButtonAsUp() {
        // Delegates to the helper, which is created in onCreateView.
        mArrowButtonHelper.showButtonAsUp();
    }

    public void showButtonAsDown() {
        mArrowButtonHelper.showButtonAsDown();
    }


    public void showContainer() {
        mArrowButtonHelper.showContainer();
    }

    /**
     * 切换箭头按钮与工具栏容器的显示
     */
    private class ArrowButtonHelper{
        private ImageButton mBtnArrow;
        private RelativeLayout mContainer;
        /**
         * Starts true to match the up image set in the constructor. The value is passed to the
         * host on click so the host knows which way the arrow points.
         */
        private boolean mIsUp = true;

        public ArrowButtonHelper(View v) {
            mContainer = (RelativeLayout) v.findViewById(R.id.container);
            mBtnArrow = (ImageButton) v.findViewById(R.id.btn_arrow);
            mBtnArrow.setImageResource(R.drawable.btn_arrow_up);
            mBtnArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolder.onArrowButtonClick(mIsUp);
                }
            });
        }

        private void showButtonAsUp() {
            mIsUp = true;
            mBtnArrow.setImageResource(R.drawable.btn_arrow_up);
            mBtnArrow.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the container's layout space while the arrow shows; showContainer
            // instead uses GONE on the arrow, which frees its space.
            mContainer.setVisibility(View.INVISIBLE);
        }

        private void showButtonAsDown() {
            mIsUp = false;
            mBtnArrow.setImageResource(R.drawable.btn_arrow_down);
            mBtnArrow.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        }

        private void showContainer()  {
            mBtnArrow.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks the host activity must provide: the render context for the counts, plus the
     * handlers for the arrow, search and setting buttons.
     */
    public interface FragmentHolder {

        public RenderContext getRenderContext();

        public void onArrowButtonClick(boolean isUp);

        public void onSearchButtonClick();

        public void onSettingButtonClick();
    }
}
