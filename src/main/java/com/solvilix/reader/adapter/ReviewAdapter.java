/*
 * Shows article reviews with an avatar, nickname, time spent, text and vote count, and clips long
 * texts behind a more link. Taps on the avatar, the vote icon and the more link all reach the
 * adapter's own onClick, which tells them apart by view id and reads what getView stored in each
 * view's tag. Whether a review's text is clipped is remembered per review id in expandedIds or
 * collapsedIds. A new id is first shown in full, then measured after layout and clipped if it runs
 * past 10 lines. Votes are passed to the listener given at construction, along with the row
 * position.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.common.model.Author;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.reader.R;
import com.solvilix.reader.model.ArticleReview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewAdapter extends BaseAdapter implements View.OnClickListener {

    private List<ArticleReview> reviews = new ArrayList<ArticleReview>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the ids of reviews shown clipped to 10 lines with the more link visible. Only the key
     * counts; the value is always true.
     */
    private Map<Long, Boolean> expandedIds = new HashMap<Long, Boolean>();
    /**
     * Holds the ids of reviews shown in full with the more link hidden, either because they fit in
     * 10 lines or because the reader tapped more. setExpandedState keeps this map and expandedIds
     * disjoint.
     */
    private Map<Long, Boolean> collapsedIds = new HashMap<Long, Boolean>();
    /**
     * Marks reviews whose line count has already been scheduled for measuring. This stops repeated
     * binds from posting another measurement. An entry is removed only if its row is reused
     * before the measurement runs.
     */
    private Map<Long, Boolean> pendingIds = new HashMap<Long, Boolean>();

    private ReviewVoteListener voteListener;

    public interface ReviewVoteListener {
        void onVoteClick(int position);
    }

    public ReviewAdapter(Context context, ReviewVoteListener voteListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.voteListener = voteListener;
    }

    /**
     * Null keeps the current reviews. The expand maps are keyed by id and are not cleared here, so
     * a review that reappears keeps its state.
     */
    public void setReviews(List<ArticleReview> reviews) {
        if (reviews != null) {
            this.reviews.clear();
            this.reviews.addAll(reviews);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return getReview(position);
    }

    public ArticleReview getReview(int position) {
        if (position >= 0 && position < reviews.size()) {
            return reviews.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewHolder holder;
        if (convertView == null) {
            holder = new ReviewHolder();
            convertView = inflater.inflate(R.layout.item_article_review, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_review_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.item_review_nickname);
            holder.timeCost = (TextView) convertView.findViewById(R.id.item_review_time_cost);
            holder.content = (TextView) convertView.findViewById(R.id.item_review_content);
            holder.contentMore = (TextView) convertView.findViewById(R.id.item_review_content_more);
            holder.numVote = (TextView) convertView.findViewById(R.id.item_review_num_vote);
            holder.voteImage = (ImageView) convertView.findViewById(R.id.item_review_vote_image);
            convertView.setTag(holder);
        }
        holder = (ReviewHolder) convertView.getTag();
        if (getReview(position) != null) {
            final ArticleReview review = getReview(position);
            ImageLoader.loadImage(context, holder.avatar, review.user.avatar);

            holder.avatar.setTag(review.user);
            holder.avatar.setOnClickListener(this);
            holder.nickname.setText(review.user.nickname);
            holder.timeCost.setText(formatUsedTime(review.usedTime));
            holder.content.setText(review.review);

            holder.contentMore.setOnClickListener(this);
            // The more link carries the review id and its text view, so onClick can update that
            // row without a holder lookup. The posted measurement also reads this id back to check
            // the row still shows the same review.
            Object[] tag = {review.id, holder.content};
            holder.contentMore.setTag(tag);

            bindExpandState(holder.content, holder.contentMore, review.id);

            // A count of zero or less shows empty text rather than a number.
            if (review.numVote > 0) {
                holder.numVote.setText(review.numVote + "");
            } else {
                holder.numVote.setText("");
            }

            if (review.isVoted) {
                holder.voteImage.setImageResource(R.drawable.icon_praise_press);
                holder.numVote.setTextColor(context.getResources().getColor(R.color.color_f83_orange));
            } else {
                int textColor = context.getResources().getColor(R.color.color_298_green);
                holder.voteImage.setImageResource(R.drawable.icon_praise);
                holder.numVote.setTextColor(textColor);
            }
            // The position is stored for the vote listener and rebound on each bind, so a recycled
            // icon reports its current row.
            holder.voteImage.setTag(position);
            holder.voteImage.setOnClickListener(this);

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the tag that getView stored for that view id; for the avatar, the tag
        // is the review's user.
        if (v.getId() == R.id.item_review_avatar) {
            Author author = (Author) v.getTag();
            Intent intent = ProfileActivity
                    .newIntent(context, String.format("%s", author.id));
            context.startActivity(intent);
        } else if (v.getId() == R.id.item_review_vote_image) {
            voteListener.onVoteClick((Integer) v.getTag());
        } else if (v.getId() == R.id.item_review_content_more) {
            Object[] tag = (Object[]) v.getTag();
            Long id = (Long) tag[0];
            // Tapping more shows the full text and records the id as collapsed, so later binds
            // keep showing it in full.
            setExpandedState((TextView) tag[1], v, id, false);
        }
    }

    /**
     * Known ids are restored directly. A pending id, already waiting to be measured, is shown in
     * full without posting again. An unseen id is shown in full first, then a posted task measures
     * its lines once it has been laid out.
     */
    private void bindExpandState(final TextView textView, final View view, final Long id) {
        if (expandedIds.containsKey(id)) {
            setExpandedState(textView, view, id, true);
        } else if (collapsedIds.containsKey(id)) {
            setExpandedState(textView, view, id, false);
        } else if (pendingIds.containsKey(id)) {
            setCollapsedLayout(textView, view, false);
        } else {
            setCollapsedLayout(textView, view, false);
            // Line count is only known after layout, so decide on collapsing afterwards
            textView.post(new Runnable() {
                public void run() {
                    Object[] current = (Object[]) view.getTag();
                    if (current == null || !id.equals(current[0])) {
                        // The row now shows another review, so measure again on a later bind
                        pendingIds.remove(id);
                        return;
                    }
                    // More than 10 laid-out lines means clipping. For example, 14 lines stores the
                    // id in expandedIds and shows 10 lines with the more link, while 7 lines
                    // stores it in collapsedIds.
                    boolean expanded = textView.getLineCount() > 10;
                    setExpandedState(textView, view, id, expanded);
                }
            });
            pendingIds.put(id, true);
        }
    }

    /**
     * true clips the text to 10 lines with an end ellipsis and shows the more view. false removes
     * the line limit and the ellipsis and hides the more view with GONE.
     */
    private void setCollapsedLayout(TextView textView, View view, boolean expand) {
        if (expand) {
            textView.setMaxLines(10);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            view.setVisibility(View.VISIBLE);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the layout, then moves the id into the matching map and removes it from the other.
     */
    private void setExpandedState(TextView textView, View view, Long id, boolean expand) {
        setCollapsedLayout(textView, view, expand);
        if (expand) {
            if (!expandedIds.containsKey(id)) {
                expandedIds.put(id, true);
            }
            collapsedIds.remove(id);
        } else {
            if (!collapsedIds.containsKey(id)) {
                collapsedIds.put(id, true);
            }
            expandedIds.remove(id);
        }
    }

    private class ReviewHolder {
        public ImageView voteImage;
        public TextView numVote;
        public ImageView avatar;
        public TextView nickname;
        public TextView timeCost;
        public TextView content;
        public TextView contentMore;
    }

    /**
     * Splits seconds into minutes and remaining seconds: 125 gives 2 and 5, labelled 用时：2分5秒. Zero
     * or a negative value gives an empty string with no label.
     */
    private String formatUsedTime(long usedTime) {
        StringBuilder sb = new StringBuilder("用时：");
        if (usedTime <= 0) {
            return "";
        } else {
            int minutes = (int) (usedTime / 60);
            int seconds = (int) (usedTime % 60);
            sb.append(minutes + "分").append(seconds + "秒");
            return sb.toString();
        }
    }
}
