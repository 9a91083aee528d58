/*
 * Drives a list that shows a topic's header image and description in row 0, followed by one row
 * per book in the topic. setTopic loads the topic and wraps each book in an item carrying a
 * selected flag, and getItem and getView shift positions by one to skip the header. Book taps come
 * back through onClick to toggleSelection. Outside select mode a tap is reported as a plain book
 * click; in select mode it flips the selection of an unpurchased book and reports the new state to
 * the listener.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.model.BookDetail;
import com.solvilix.reader.model.TopicBookList;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TopicBookListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private String topicImgUrl;
    private String description;
    private List<BookItem> items = new ArrayList<>(); // 只存书籍，书单头部占位置 0，在getView方法里进行区分
    private LayoutInflater inflater;

    private boolean selectMode;
    private OnBookSelectListener listener;


    public interface OnBookSelectListener {
        void onBookClick(long id);

        void onBookSelect(boolean selected, long id);
    }

    /**
     * Pairs a book with its selection state; the flag lives only in the adapter and is cleared
     * whenever setTopic rebuilds the items.
     */
    private class BookItem {
        private BookDetail book;
        private boolean selected;

        public BookItem(BookDetail book) {
            this.book = book;
        }
    }

    public TopicBookListAdapter(Context context, OnBookSelectListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void setTopic(TopicBookList topic) {
        // Loading a topic also leaves select mode and drops every earlier selection, because the
        // items are recreated with selected false.
        items.clear();
        selectMode = false;
        topicImgUrl = topic.topicImgUrl;
        description = topic.description;
        // Observable.from with no scheduler emits synchronously, so all items are added before the
        // redraw below.
        Observable.from(topic.books)
                .map(new Func1<BookDetail, BookItem>() {
                    @Override
                    public BookItem call(BookDetail book) {
                        return new BookItem(book);
                    }
                }).subscribe(new Action1<BookItem>() {
            @Override
            public void call(BookItem item) {
                items.add(item);
            }
        });
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is for the header, so an empty topic still shows a single row.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // 第一个item为头部，不应返回
        int realPosition = position - 1;
        // Example: position 3 reads items index 2, while position 0 and positions past the last
        // book give null.
        if (realPosition >= 0 && realPosition < items.size()) {
            return items.get(realPosition);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row for its type; convertView is not read.
        switch (getItemViewType(position)) {
            case 0:
                TopicHeadHolder headHolder = new TopicHeadHolder();
                convertView = inflater.inflate(R.layout.layout_topic_head, parent, false);
                headHolder.image = (ImageView) convertView.findViewById(R.id.topic_detail_head);
                headHolder.description = (TextView) convertView.findViewById(R.id.topic_detail_head_des);
                ImageLoader.loadBitmap(context, headHolder.image, topicImgUrl);
                headHolder.description.setText(description);
                break;
            case 1:
                TopicBookHolder bookHolder = new TopicBookHolder();
                convertView = inflater.inflate(R.layout.item_topic_book, parent, false);
                bookHolder.cover = (ImageView) convertView.findViewById(R.id.topic_book_cover);
                bookHolder.check = (ImageView) convertView.findViewById(R.id.topic_book_check);
                bookHolder.title = (TextView) convertView.findViewById(R.id.topic_book_title);
                bookHolder.author = (TextView) convertView.findViewById(R.id.topic_book_author);
                bookHolder.grade = (TextView) convertView.findViewById(R.id.topic_book_grade);
                bookHolder.description = (TextView) convertView.findViewById(R.id.topic_book_description);
                bookHolder.container = (LinearLayout) convertView.findViewById(R.id.book_container);
                // The container's tag holds the adapter position rather than the book, so
                // toggleSelection resolves a tap through getItem again.
                bookHolder.container.setOnClickListener(this);
                BookItem book = (BookItem) getItem(position);
                if (book != null) {
                    ImageLoader.loadBitmap(context, bookHolder.cover, book.book.coverUrl);
                    bookHolder.title.setText(book.book.nameCn);
                    bookHolder.author.setText(String.format("作者：%s", book.book.author));
                    bookHolder.grade.setText(String.format("难度：%s", book.book.gradeInfo));
                    bookHolder.description.setText(book.book.descriptionCn);
                    bookHolder.container.setTag(position);
                    // The check mark appears only in select mode and only for books not yet
                    // purchased, with one drawable for selected and another for unselected.
                    if (selectMode && !book.book.userInfo.isPurchased) {
                        bookHolder.check.setVisibility(View.VISIBLE);
                        if (book.selected) {
                            bookHolder.check.setImageResource(R.drawable.icon_check_round);
                        } else {
                            bookHolder.check.setImageResource(R.drawable.bg_topic_book_no_choose);
                        }
                    } else {
                        bookHolder.check.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return convertView;
    }

    // 0：书单头部，1：书籍
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer position are handled; any other view passed here is
        // ignored.
        if (v.getTag() instanceof Integer) {
            toggleSelection((int) v.getTag());
        }
    }

    private void toggleSelection(int position) {
        BookItem book = (BookItem) getItem(position);
        if (book != null) {
            // Outside select mode a tap is an ordinary book click, and the selection flag is left
            // untouched.
            if (!selectMode) {
                if (listener != null) {
                    listener.onBookClick(book.book.id);
                }
                return;
            }
            // Purchased books cannot be selected, which matches getView hiding their check mark.
            if (book.book.userInfo.isPurchased) {
                return;
            }
            book.selected = !book.selected;
            if (listener != null) {
                listener.onBookSelect(book.selected, book.book.id);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks every item, purchased ones included, and redraws; unlike toggleSelection, it sends no
     * onBookSelect calls to the listener.
     */
    public void selectAll() {
        for (BookItem item : items) {
            item.selected = true;
        }
        notifyDataSetChanged();
    }

    private class TopicHeadHolder {
        private ImageView image;
        private TextView description;
    }

    private class TopicBookHolder {
        private ImageView cover;
        private ImageView check;
        private TextView title;
        private TextView author;
        private TextView grade;
        private TextView description;
        private LinearLayout container;
    }
}
