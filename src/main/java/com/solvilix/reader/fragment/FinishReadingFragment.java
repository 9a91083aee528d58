/*
 * Shows a finish button for the article being read. When the button is tapped, the fragment
 * notifies the host and passes the article's content, id and used reading time to
 * mClient.finishReading with a plain DataResponseHandler. The host activity supplies all of these
 * values through FragmentHolder.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvilix.app.BaseFragment;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;

public class FinishReadingFragment extends BaseFragment<ReaderClient> {

   private FragmentHolder mHolder;
   private Button mFinishBtn;
   protected int numEncountered;
   protected int numActiviated;
   protected int numFinished;

   public interface FragmentHolder {
      int getArticleId();

      int getUsedTime();

      String getArticleContent();

      void onFinishReadingSuccess();
   }

   @Override
   public void onAttach(Activity activity) {
      // The cast is unchecked, so a host that does not implement FragmentHolder fails here with a
      // ClassCastException.
      mHolder = (FragmentHolder) activity;
      super.onAttach(activity);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.fragment_finish_reading, container,
            false);
      mFinishBtn = (Button) root.findViewById(R.id.finish_btn);
      mFinishBtn.setOnClickListener(new FinishReadingClickListener());
      return root;
   }

   public void finishReading(String content, int articleId, int usedTime) {
      mClient.finishReading(getActivity(), articleId, content, usedTime,
            new DataResponseHandler());
   }

   class FinishReadingClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         // The host is notified before the request is sent, and the request's result does not
         // affect this click.
         mHolder.onFinishReadingSuccess();
         String content = mHolder.getArticleContent();
         // A null article content is sent as an empty string.
         if (content == null)
            content = "";
         int articleId = mHolder.getArticleId();
         int usedTime = mHolder.getUsedTime();
         finishReading(content, articleId, usedTime);
      }
   }
}
