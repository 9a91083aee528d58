/*
 * Builds one reader page as a vertically scrolling column of views for the placeholders that the
 * shared SpanReader holds at this page's index. onAttach must run before onCreateView: it takes
 * the reader from the host activity, which has to implement Reader.ReaderHolder. Each placeholder
 * becomes one of three views: a finish button, a remote image, or a SpanView showing a range of
 * the reader's shared line list. Each SpanView is registered back with the reader. Taps that no
 * child consumes go to the reader's image-click handler.
 */
package com.solvilix.commons.reader.span;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.image.SmartImageView;
import com.solvilix.app.BaseFragment;
import com.solvilix.commons.reader.Reader;
import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.SpanHelper;
import com.solvilix.commons.reader.text.SpanView;
import com.solvilix.commons.reader.text.impl.VerticalScrollView;
import com.solvilix.http.APIClient;
import com.solvilix.reader.commons.R;

import java.util.List;

public class SpanReaderPageFragment extends BaseFragment<APIClient> {

  private Reader.ReaderHolder mHolder;
  private SpanReader mReader;

  /**
   * Both casts fail fast with a ClassCastException if the host or its reader has the wrong type,
   * so a page is never built without a SpanReader.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mHolder = (Reader.ReaderHolder) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement ReaderHolder");
    }
    try {
      mReader = (SpanReader) mHolder.getReader();
    } catch (ClassCastException e) {
      throw new ClassCastException(mHolder.getReader().toString() + " must implement ReaderHolder");
    }
  }

  /**
   * The page index travels in the arguments bundle, so the fragment can be recreated with a
   * no-argument constructor and still find its placeholders.
   */
  public static SpanReaderPageFragment newInstance(int phIndex) {
    SpanReaderPageFragment fragment = new SpanReaderPageFragment();
    Bundle args = new Bundle();
    args.putInt("ph_index", phIndex);
    fragment.setArguments(args);
    return fragment;
  }

  private int getPhIndex() {
    return getArguments().getInt("ph_index");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout layout = new LinearLayout(getActivity());

    VerticalScrollView scrollview = new VerticalScrollView(getActivity());

    layout.setOrientation(LinearLayout.VERTICAL);
    // Only left and right padding is set; vertical spacing comes from the child views.
    layout.setPadding(SpanReader.H_PADDING, 0, SpanReader.H_PADDING, 0);

    List<SpanReader.Placeholder> list = mReader.getPlaceholderList(getPhIndex());

    // With no placeholders at this index, the bare column is returned without the scroll view.
    if (list == null) {
      return layout;
    }

    SpanHelper helper = mReader.getHelper();
    List<Line> lines = mReader.getLines();
    SpanView view;

    for (SpanReader.Placeholder p : list) {

      if (p instanceof SpanReader.ImagePlaceholder) {
        SpanReader.ImageLine image = ((SpanReader.ImagePlaceholder) p).image;
        if (image instanceof SpanReader.FinishButton) {
          Button view1 = (Button) inflater.inflate(R.layout.button_finish_reading,
              null);
          view1.setGravity(Gravity.CENTER);
          // The button height is reduced by the top margin so that button plus margin fill exactly
          // the space the layout reserved, e.g. height 200 and margin 40 give a 160 button below a
          // 40 gap.
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(image.width, image.height -
              SpanReader.FINISH_BUTTON_MARGIN_TOP);
          view1.setLayoutParams(lp);
          // The margin and gravity are set after setLayoutParams, but on the same params object,
          // so they still apply.
          lp.topMargin = SpanReader.FINISH_BUTTON_MARGIN_TOP;
          lp.gravity = Gravity.CENTER_HORIZONTAL;
          view1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
              mReader.requestFinishReading();
            }
          });
          layout.addView(view1);
        } else {
          SmartImageView view1 = new SmartImageView(getActivity());
          view1.setPadding(SpanReader.IMAGE_PADDING, SpanReader.IMAGE_PADDING, SpanReader.IMAGE_PADDING,
              SpanReader.IMAGE_PADDING);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(image.width, image.height);
          view1.setLayoutParams(lp);
          lp.gravity = Gravity.CENTER_HORIZONTAL;
          view1.setImageUrl(image.img.getUrl());
          layout.addView(view1);
        }

        d("add:" + image);
      } else {
        SpanReader.LinesPlaceholder lp = (SpanReader.LinesPlaceholder) p;
        view = helper.createSpanView(getActivity());
        view.setOnSpanTouchListener(mReader.getWordSpanTouchListener());
        // The view draws only lines start to end of the reader's shared list.
        view.setLines(lines, lp.start, lp.end);
        layout.addView(view);
        // Registering the view with its range lets the reader find which view shows given lines.
        mReader.registerSpanView(view, lp.start, lp.end);
        d("add:" + lp.start + ":" + lp.end);
      }
    }

    // The column is made clickable so that taps falling between children reach onImageClick.
    layout.setClickable(true);
    layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        mReader.onImageClick();
      }
    });

    scrollview.addView(layout);

    return scrollview;
  }
}
