/*
 * Base for study-room list screens. The constructor inflates one shared list layout, finds its
 * LoadingRecyclerView, builds a BackgroundView over the same layout and then calls the subclass's
 * initAdapter. Subclasses reach the list, root view and placeholder through protected fields. The
 * host places getRootView() in its UI and can toggle it with setVisible. BackgroundView shows or
 * hides an image, title and content panel inside the layout.
 */
package com.solvilix.biz.studyroom.common.mvp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.common.cview.loading.LoadingRecyclerView;
import com.solvilix.biz.common.mvp3.SBMvpView;

/**
 * 书房列表基类，负责管理书房的通用组件
 */

public abstract class StudyRoomBaseListView<T extends ViewModel> extends SBMvpView<T> {

    protected Activity activity;
    protected View rootView;
    protected LoadingRecyclerView recyclerView;
    protected BackgroundView backgroundView;


    /**
     * initAdapter() runs while this constructor is still executing. A subclass's own field
     * initializers have not run yet, so its fields are still unset at that point.
     */
    public StudyRoomBaseListView(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_list, null);
        recyclerView = (LoadingRecyclerView) rootView.findViewById(R.id.list);
        // Must come after rootView is assigned, because BackgroundView's field initializers look
        // up their views in rootView as soon as it is constructed.
        backgroundView = new BackgroundView();
        initAdapter();
    }

    /**
     * Called once from the constructor, after recyclerView and backgroundView exist, so an
     * implementation can attach its adapter to recyclerView there.
     */
    public abstract void initAdapter();


    public View getRootView() {
        return rootView;
    }

    public void addHeaderView(View headerView){
        recyclerView.addHeaderView(headerView);
    }

    public void setVisible(boolean visible ){
        // Uses GONE rather than INVISIBLE, so a hidden list takes no layout space.
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public class BackgroundView {
        /**
         * These lookups run at construction time against the outer rootView, so a BackgroundView
         * can only be built once that layout is inflated.
         */
        private View mBackgroundView = rootView.findViewById(R.id.list_background);
        private ImageView mImageView = (ImageView) rootView.findViewById(R.id.list_background_image);
        private TextView mTitleView = (TextView) rootView.findViewById(R.id.list_background_title);
        private TextView mContentView = (TextView) rootView.findViewById(R.id.list_background_content);

        BackgroundView() {
        }

        public void show(BackgroundInfo info) {
            show(info.imageRes, info.title, info.content);
        }

        public void show(int imgRes, String title, String content) {
            mBackgroundView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(imgRes);
            mTitleView.setText(title);
            mContentView.setText(content);
        }

        public void hide() {
            mBackgroundView.setVisibility(View.GONE);
        }
    }

}
