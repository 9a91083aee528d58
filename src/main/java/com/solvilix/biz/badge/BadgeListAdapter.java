/*
 * Turns a flat badge list into list rows of two kinds: title rows and rows of up to three badge
 * cells. setBadges rebuilds these rows and notifies the list. When grouping is on, the first time
 * a type name appears it adds a title row and starts a new badge row. getView reuses a recycled
 * view only if its tag holds the matching holder, and otherwise inflates a new one. bindBadgeCell
 * hides empty cells, grays unattained badges and forwards cell taps to the click listener.
 */
package com.solvilix.biz.badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.model.UserBadge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BadgeListAdapter extends BaseAdapter {

    private Context context;
    private List<ListItem> items = new ArrayList<>();
    private OnBadgeClickListener itemClickListener;

    public BadgeListAdapter(Context context) {
        this.context = context;
    }

    public void setBadges(List<UserBadge> badges, boolean groupByType) {
        // A null or empty list returns early, leaving the current rows unchanged.
        if (badges == null || badges.isEmpty()) {
            return;
        }

        items.clear();
        BadgeGroupItem groupItem = new BadgeGroupItem();
        Set<String> groupedTypes = new HashSet<>();
        for (UserBadge badge : badges) {
            // Only a type name's first appearance adds a title. Example: types X, X, X, X, Y give
            // title X, row [X, X, X], row [X], title Y, row [Y]; types X, Y, X give title X, row
            // [X], title Y, row [Y, X].
            if (groupByType && !groupedTypes.contains(badge.badgeTypeName)) {
                if (!groupItem.isEmpty()) {
                    items.add(groupItem);
                }
                items.add(new TitleItem(badge.badgeTypeName));
                groupedTypes.add(badge.badgeTypeName);
                groupItem = new BadgeGroupItem();
                groupItem.addBadge(badge);
                continue;
            }

            // Without grouping this only splits into rows of three: seven badges give rows of 3, 3
            // and 1.
            if (groupItem.isFull()) {
                items.add(groupItem);
                groupItem = new BadgeGroupItem();
            }
            groupItem.addBadge(badge);
        }
        // Flushes the last row, which may be partly filled.
        if (!groupItem.isEmpty()) {
            items.add(groupItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ListItem item = items.get(position);
        if (item.getType() == ItemType.TITLE) {
            String title = ((TitleItem) item).getTitle();
            TitleHolder holder;
            // The adapter reports a single view type, so a recycled view may belong to the other
            // row kind; the tag check catches this and inflates a fresh view.
            if (convertView != null && convertView.getTag() instanceof TitleHolder) {
                holder = (TitleHolder) convertView.getTag();
            } else {
                holder = new TitleHolder();
                convertView = View.inflate(context, R.layout.biz_item_user_badge_title, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.badge_group_title);
                convertView.setTag(holder);
            }
            holder.titleView.setText(title);
        } else {
            final BadgeGroupItem groupItem = (BadgeGroupItem) item;
            final UserBadge firstBadge = groupItem.firstBadge();
            final UserBadge secondBadge = groupItem.secondBadge();
            final UserBadge thirdBadge = groupItem.thirdBadge();

            GroupHolder holder;
            if (convertView != null && convertView.getTag() instanceof GroupHolder) {
                holder = (GroupHolder) convertView.getTag();
            } else {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.biz_item_user_badge_group, null);
                holder.firstCell = (ImageView) convertView.findViewById(R.id.first_cell);
                holder.secondCell = (ImageView) convertView.findViewById(R.id.second_cell);
                holder.thirdCell = (ImageView) convertView.findViewById(R.id.third_cell);
                convertView.setTag(holder);
            }

            bindBadgeCell(holder.firstCell, firstBadge);
            bindBadgeCell(holder.secondCell, secondBadge);
            bindBadgeCell(holder.thirdCell, thirdBadge);
        }
        return convertView;
    }

    private void bindBadgeCell(final ImageView cellView, final UserBadge badge) {
        // Missing badges in a short row leave their cell INVISIBLE, so the filled cells keep their
        // positions.
        if (badge == null) {
            cellView.setVisibility(View.INVISIBLE);
        } else {
            cellView.setVisibility(View.VISIBLE);
            if (badge.status == UserBadge.BadgeStatus.UNATTAINED) {
                ImageLoader.loadImageWithTransform(context, cellView, badge.img, new ImageLoader.GrayscaleTransformation(context), true);
            } else {
                ImageLoader.loadBitmap(context, cellView, badge.img);
            }
            // A new listener is set on every bind, so a recycled cell reports the badge it now
            // shows.
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBadgeClick(badge);
                    }
                }
            });
        }
    }

    public void setOnBadgeClickListener(OnBadgeClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnBadgeClickListener {
        void onBadgeClick(UserBadge badge);
    }

    private enum ItemType {
        TITLE, BADGE;
    }

    private abstract class ListItem {
        private ItemType type;

        public ListItem(ItemType type) {
            this.type = type;
        }

        public ItemType getType() {
            return type;
        }
    }

    private class BadgeGroupItem extends ListItem {

        /**
         * Matches the three cells of a group row.
         */
        private int maxPerRow = 3;
        private List<UserBadge> badges = new ArrayList<>();

        public BadgeGroupItem() {
            super(BadgeListAdapter.ItemType.BADGE);
        }

        public boolean isFull() {
            return badges.size() >= maxPerRow;
        }

        public boolean isEmpty() {
            return badges.isEmpty();
        }

        public void addBadge(UserBadge badge) {
            this.badges.add(badge);
        }

        /**
         * The three accessors return null past the row's size, and bindBadgeCell turns null into a
         * hidden cell.
         */
        public UserBadge firstBadge() {
            if (badges.size() >= 1) {
                return badges.get(0);
            }
            return null;
        }

        public UserBadge secondBadge() {
            if (badges.size() >= 2) {
                return badges.get(1);
            }
            return null;
        }

        public UserBadge thirdBadge() {
            if (badges.size() >= 3) {
                return badges.get(2);
            }
            return null;
        }
    }

    private class TitleItem extends ListItem {
        private String title;

        public TitleItem(String title) {
            super(ItemType.TITLE);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private class GroupHolder {
        private ImageView firstCell;
        private ImageView secondCell;
        private ImageView thirdCell;
    }

    private class TitleHolder {
        private TextView titleView;
    }
}
