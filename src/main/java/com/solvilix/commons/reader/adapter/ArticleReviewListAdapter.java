/*
 * Shows a list of article reviews, one row each, with avatar, nickname, reading time, text and
 * vote count. Each row is inflated once and then reused through a ViewHolder kept in the view's
 * tag. Tapping an avatar opens that user's profile through the adapter's own onClick. Tapping the
 * vote icon passes the row position to the Callback given at construction.
 */
package com.solvilix.commons.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.commons.reader.model.ArticleReview;
import com.solvilix.commons.reader.model.Author;
import com.solvilix.community.activity.UserProfileActivity;
import com.solvilix.reader.commons.R;
import com.solvilix.widget.RoundImageView;

import java.util.List;

/**
 * 长日志列表Adapter
 */
public class ArticleReviewListAdapter extends BaseAdapter implements View.OnClickListener {

  private Context mContext;
  private LayoutInflater mInflater;
  private List<ArticleReview> mReviewList;
  private Callback mCallback;

  public ArticleReviewListAdapter(Context context, Callback callback) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    mCallback = callback;
  }

  /**
   * 设置数据
   * @param reviewList 长日志列表
   */
  public void setReviewList(List<ArticleReview> reviewList) {
    // The list is kept as given, not copied, and the list view is told to redraw at once; passing
    // null makes the list empty.
    this.mReviewList = reviewList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mReviewList != null ? mReviewList.size() : 0;
  }

  @Override
  public ArticleReview getItem(int pos) {
    return mReviewList != null ? mReviewList.get(pos) : null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if(convertView == null) {
      ViewHolder viewHolder = new ViewHolder();
      // Only a newly inflated row gets a holder here; a recycled convertView already carries one
      // in its tag, which the next step reads.
      convertView = mInflater.inflate(R.layout.item_article_review, null);
      viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
      viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
      viewHolder.timeCost = (TextView) convertView.findViewById(R.id.time_cost);
      viewHolder.content = (TextView) convertView.findViewById(R.id.content);
      viewHolder.numVote = (TextView) convertView.findViewById(R.id.num_vote);
      viewHolder.voteImage = (ImageView) convertView.findViewById(R.id.vote_image);
      convertView.setTag(viewHolder);
    }

    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    // When the item is null, the row's views are left as they were.
    if (getItem(position) != null) {
      ArticleReview review = getItem(position);
      viewHolder.avatar.setImageUrl(review.user.avatar);
      // The author object is stored on the avatar view so the shared onClick can open the right
      // profile.
      viewHolder.avatar.setTag(review.user);
      viewHolder.avatar.setOnClickListener(this);
      viewHolder.nickname.setText(review.user.nickname);
      viewHolder.timeCost.setText(getReviewCostTime(review.usedTime));
      viewHolder.content.setText(review.review);
      // A count of zero or less shows an empty label rather than 0.
      if (review.numVote > 0) {
        viewHolder.numVote.setText(review.numVote + "");
      } else {
        viewHolder.numVote.setText("");
      }

      if (review.isVoted) {
        viewHolder.voteImage.setImageResource(R.drawable.icon_praise_press);
        viewHolder.numVote.setTextColor(mContext.getResources().getColor(R.color.scr_vote_up_text));
      } else {
        viewHolder.voteImage.setImageResource(R.drawable.icon_praise);
        viewHolder.numVote.setTextColor(mContext.getResources().getColor(R.color.common_green));
      }

      // The row position is stored on the icon because the same view is reused for other rows; the
      // listener reads it back when tapped.
      viewHolder.voteImage.setTag(position);
      viewHolder.voteImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mCallback.voteReview((Integer)view.getTag());
        }
      });

    }

    return convertView;
  }

  @Override
  public void onClick(View v) {
    // Only the avatar view is handled; any other view passed here is ignored.
    if (v.getId() == R.id.avatar) {
      Author author = (Author) v.getTag();
      Intent intent = UserProfileActivity.createIntent(mContext, author.avatar,
          author.nickname, author.username, author.id);
      mContext.startActivity(intent);
    }
  }

  private class ViewHolder {
    public RoundImageView avatar;
    public TextView nickname;
    public TextView timeCost;
    public TextView content;
    public TextView numVote;
    public ImageView voteImage;
  }

  /**
   * 长日志列表内必须调用的的回调方法定义
   */
  public interface Callback {
    /**
     * Called with the tapped row's position when its vote icon is clicked.
     */
    void voteReview(int position);
  }

  private String getReviewCostTime(long usedTime) {
    StringBuilder sb = new StringBuilder("阅读时间：");
    // Reading time is treated as seconds; zero or less gives an empty string, so the label shows
    // no text.
    if (usedTime <= 0) {
      return "";
    } else {
      int mins = (int) (usedTime / 60);
      int seconds = (int) (usedTime % 60);
      // For example, 125 gives 2 minutes and 5 seconds, so the text reads 阅读时间：2分5秒.
      sb.append(mins + "分");
      sb.append(seconds + "秒");
      return sb.toString();
    }
  }

}
