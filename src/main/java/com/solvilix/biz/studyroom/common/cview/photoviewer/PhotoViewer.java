/*
 * Shows a list of photos full-screen in a popup with a swipeable pager, opened at a given index.
 * show() copies the list into the shared photos field that the inner adapter reads by position,
 * then builds a screen-sized PopupWindow anchored to root. A tap on any page dismisses it, and a
 * long press goes to the optional listener. Only the first URL of each PhotoData is loaded,
 * through Glide with full disk caching and a solid-color placeholder.
 */
package com.solvilix.biz.studyroom.common.cview.photoviewer;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvilix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看控件
 */
public class PhotoViewer {

  private ViewPager viewPager;

  private PopupWindow popupWindow;

  private Context context;

  private List<PhotoData> photos;

  private OnPhotoLongClickListener photoLongClickListener;

  @ColorInt
  private int placeholderColor;

  public PhotoViewer(Context context, @ColorInt int placeholderColor) {
    this.context = context;
    photos = new ArrayList<>();
    this.placeholderColor = placeholderColor;
  }

  public void show(List<PhotoData> photos, int position, View root) {
    // Calls made while the viewer is open are ignored, so the visible pager's data and page don't
    // change under it.
    if (isShowing()) {
      return;
    }
    // The list is copied before the adapter is set because the adapter reads this field; later
    // changes to the caller's list aren't seen.
    this.photos.clear();
    this.photos.addAll(photos);

    View contentView =
        LayoutInflater.from(context).inflate(R.layout.biz_layout_studyroom_photo_viewer, null);
    viewPager = (ViewPager) contentView.findViewById(R.id.zoom_view_pager);
    viewPager.setAdapter(new PhotoPagerAdapter());
    viewPager.setCurrentItem(position);
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Point size = new Point();
    // The popup takes the display size that getSize reports, e.g. 1080×1920 gives a 1080×1920
    // window.
    windowManager.getDefaultDisplay().getSize(size);
    popupWindow = new PopupWindow(contentView, size.x, size.y);
    popupWindow.setTouchable(true);
    popupWindow.setAnimationStyle(R.style.SolvilixBiz_PopupWindow_Studyroom);
    popupWindow.showAtLocation(root, Gravity.LEFT, 0, 0);
  }

  public void dismiss() {
    if (isShowing()) {
      popupWindow.dismiss();
      // Nulled so isShowing() turns false and the next show() builds a fresh window and pager.
      popupWindow = null;
    }
  }

  public boolean isShowing() {
    // False before the first show() and after dismiss().
    return popupWindow != null && popupWindow.isShowing();
  }


  private class PhotoPagerAdapter extends PagerAdapter {

    @Override public int getCount() {
      return photos.size();
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      PhotoView photoView = new PhotoView(container.getContext());
      // Captured per page so each long press reports the photo of its own page.
      final PhotoData photoData = photos.get(position);
      photoView.setOnViewTapListener(new PhotoView.OnViewTapListener() {
        @Override public void onViewTap(View view, float x, float y) {
          dismiss();
        }
      });
      photoView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View view) {
          // Returns false when no listener is set, leaving the long press unhandled.
          return photoLongClickListener !=null && photoLongClickListener.onPhotoLongClick(view, photoData);
        }
      });
      Glide.with(context)
          .load(photoData.getUrls().get(0))
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .placeholder(new ColorDrawable(placeholderColor))
          .into(photoView);
      container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return photoView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      // instantiateItem returns the page view itself as its key, so it can be removed directly and
      // matched by identity below.
      container.removeView((View) object);
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  public void setOnPhotoLongClickListener(OnPhotoLongClickListener listener){
    this.photoLongClickListener = listener;
  }


  public interface OnPhotoLongClickListener {
    boolean onPhotoLongClick(View view, PhotoData photoData);
  }
}
