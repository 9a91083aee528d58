/*
 * Shows one book's cover image and reports taps on it to the hosting activity. newInstance stores
 * the cover URL, id and nameCn in the fragment arguments so they survive re-creation, and the
 * private getters read them back. onAttach requires the activity to implement
 * OnCoverClickListener. A tap on the image passes this fragment, the id and the name to that
 * listener.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.image.SmartImageView;
import com.solvilix.app.BaseFragment;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.model.Book;

public class BookCoverFragment extends BaseFragment<ReaderClient> {

   private OnCoverClickListener mClickListener;

   /**
    * The listener receives the fragment itself along with the book data, so a host showing several
    * covers can tell which one was tapped.
    */
   public static interface OnCoverClickListener {
      void onCoverClick(BookCoverFragment f, int bookId, String bookNameCn);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         // A host that does not implement the listener fails at attach time, with a message naming
         // the activity, rather than on the first tap.
         mClickListener = (OnCoverClickListener) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + " must implement OnCoverClickListener");
      }
   }

   public static BookCoverFragment newInstance(Book book) {
      BookCoverFragment f = new BookCoverFragment();
      Bundle args = new Bundle();
      // These keys must match the ones read in getCoverUrl, getBookId and getBookNameCn.
      args.putString("cover_url", book.coverUrl);
      args.putInt("id", book.id);
      args.putString("nameCn", book.nameCn);
      f.setArguments(args);
      return f;
   }

   private int getBookId() {
      return getArguments().getInt("id");
   }

   private String getBookNameCn() {
      return getArguments().getString("nameCn");
   }

   private String getCoverUrl() {
      return getArguments().getString("cover_url");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_book_cover, container, false);
      SmartImageView image = (SmartImageView) v.findViewById(R.id.cover);
      final String coverUrl = getCoverUrl();
      image.setImageUrl(coverUrl);
      image.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            mClickListener.onCoverClick(BookCoverFragment.this, getBookId(),
                  getBookNameCn());
         }
      });
      return v;
   }

}
