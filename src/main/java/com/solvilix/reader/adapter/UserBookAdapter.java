/*
 * Backs the user's bookshelf grid, showing either the first row of books or the whole shelf, with
 * each book's cover, title and reading progress. Tapping a book opens it. A long press shows that
 * row's delete button and mask, and only one row shows them at a time. Deleting goes through
 * confirmDelete, which asks for confirmation on purchased books; removeBook then updates the three
 * lists, notifies the view, posts an event and asks the server to delete the book.
 */
package com.solvilix.reader.adapter;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.cview.DialogBuilderFactory;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.event.BookIdEvent;
import com.solvilix.reader.b.BookOpener;
import com.solvilix.reader.model.UserBook;
import com.solvilix.reader.view.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.functions.Action1;

/**
 * <p>我的书籍列表数据源</p>
 * <p/>
 * <li>{@link #allBooks}：全部书籍数据源
 * <li>{@link #shortBooks}：按照每行显示 {@link #NUMBER_PER_ROW} 本的规则，第一行显示的书籍数据源
 * <li>{@link #visibleBooks}：当前显示的书籍数据源
 * <li>{@link #showAll}：是否显示书架上全部书籍，如果否，只显示第一行的书
 * <p/>
 * Notes：
 * <li>在显示被删除按钮和删除标志后，结束该状态需要手动调用
 * {@link #hideDeleteButtons()}方法。
 */
public class UserBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * setBooks and removeBook cut the first row with a literal 6, which equals this value.
     */
    private static final int NUMBER_PER_ROW = 6;

    private BaseActivity activity;

    private List<UserBook> visibleBooks = new ArrayList<>();

    private List<UserBook> shortBooks = new ArrayList<>();

    private List<UserBook> allBooks = new ArrayList<>();

    private boolean showAll = false;

    /**
     * Delete button of the row whose delete controls are showing, or null before any long press;
     * hideDeleteButtons hides it and the mask through these two references.
     */
    private ImageView deleteButton;

    private ImageView selectedMask;

    public UserBookAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserBookHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_user_book, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserBookHolder bookHolder = (UserBookHolder) holder;
        UserBook book = visibleBooks.get(position);
        // The book is set as the tag on both the container and the delete button, so the shared
        // click handlers know which book a tap belongs to.
        bookHolder.container.setOnClickListener(this);
        bookHolder.container.setOnLongClickListener(this);
        bookHolder.container.setTag(book);
        ImageLoader.loadBitmap(activity, bookHolder.cover, book.coverUrl);
        bookHolder.deleteButton.setOnClickListener(this);
        bookHolder.deleteButton.setTag(book);
        // The delete button is hidden on every bind, so a recycled row starts without a visible
        // delete button.
        bookHolder.deleteButton.setVisibility(View.GONE);
        // Example: 3 articles read out of 12 gives 0.25, and times a max of 100 that gives level
        // 25.
        float progress = book.progress * 1.0f / (book.numArticles * 1.0f);
        int level = (int) (progress * bookHolder.progressBar.getMax());
        bookHolder.progressBar.setProgress(level);
        bookHolder.progressBar.setVisibility(View.VISIBLE);
        bookHolder.title.setText(book.nameCn);
    }

    @Override
    public int getItemCount() {
        return visibleBooks.size();
    }

    public boolean isEmpty() {
        // Checks the whole shelf rather than the rows currently shown.
        return allBooks.size() == 0;
    }

    public boolean isShowingAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        // Both source lists stay as they are; only the shown list is rebuilt from one of them.
        visibleBooks.clear();
        if (showAll) visibleBooks.addAll(allBooks);
        else visibleBooks.addAll(shortBooks);
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void confirmDelete(final UserBook userBook) {
        // A null book, or one not currently shown, is ignored.
        if (userBook == null || !visibleBooks.contains(userBook)) {
            return;
        }
        // Trial books are removed at once without a dialog; other books need confirmation, and
        // cancelling only hides the delete controls.
        if (userBook.isTrial) {
            removeBook(userBook);
            return;
        }
        DialogBuilderFactory.create(activity)
                .setMessage("你需要重新购买才能继续阅读，但再购买不会收费，确认删除吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeBook(userBook);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideDeleteButtons();
                    }
                })
                .show();
    }

    private void removeBook(UserBook book) {
        // 书籍从数据源队列移除
        shortBooks.clear();
        allBooks.remove(book);
        // After the removal, the first-row list is refilled from the first six books left on the
        // shelf, so the next book moves up into the first row.
        Observable.from(allBooks).take(6).subscribe(new Action1<UserBook>() {
            @Override
            public void call(UserBook userBook) {
                shortBooks.add(userBook);
            }
        });
        // 当前显示数据源删除
        int pos = visibleBooks.indexOf(book);
        // The book is removed from the view, announced and deleted on the server only if it was
        // being shown. The server request runs on the io scheduler and is unsubscribed once the
        // activity is destroyed.
        if (pos != -1) {
            visibleBooks.remove(pos);
            notifyItemRemoved(pos);
            EventBusHelper.post(new BookIdEvent(book.id));
            ReadingService.getInstance(activity)
                    .deleteBook(book.id)
                    .subscribeOn(Schedulers.io())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<JsonElement>());
        }
        // 显示的书不足一行而全部书籍够一行时，改为显示全部书籍
        if (visibleBooks.size() < NUMBER_PER_ROW && allBooks.size() >= NUMBER_PER_ROW) {
            // Example: a collapsed shelf showing 6 of 10 books loses one, which leaves 5 shown and
            // 9 in total, so all 9 are shown.
            visibleBooks.clear();
            visibleBooks.addAll(allBooks);
            notifyDataSetChanged();
        }
    }

    /**
     * <p>更新我的书籍列表数据源。</p>
     * <ul>
     * <li>如果 replace 为 true，替换全部数据，只显示第一行的 {@link #NUMBER_PER_ROW} 本。
     * <li>如果 replace 为 false，追加数据并全部展示。
     * </ul>
     *
     * @param books   UserBook datatype list
     * @param replace replace or not
     */
    public void setBooks(List<UserBook> books, boolean replace) {
        if (replace) {
            visibleBooks.clear();
            allBooks.clear();
            shortBooks.clear();
            allBooks.addAll(books);
            // Each of the first six books goes into both the shown list and the first-row list, so
            // the shown list holds at most six books after a replace.
            Observable.from(books).take(6).subscribe(new Action1<UserBook>() {
                @Override
                public void call(UserBook userBook) {
                    visibleBooks.add(userBook);
                    shortBooks.add(userBook);
                }
            });
            notifyDataSetChanged();
        } else {
            allBooks.addAll(books);
            // pos is the count shown before appending. For example, 6 shown and allBooks grown to
            // 20 gives an inserted range starting at 6 with 14 items.
            int pos = visibleBooks.size();
            visibleBooks.clear();
            visibleBooks.addAll(allBooks);
            showAll = true;
            notifyItemRangeInserted(pos, visibleBooks.size() - pos);
        }
    }

    public void increaseProgress(long bookId) {
        // Every shelf entry with this id gets one more article read; the shown lists hold the same
        // objects, so the redraw picks up the new progress.
        for (UserBook book : allBooks) {
            if (book.id == bookId) book.progress++;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_container: {
                // While a row's delete button is showing, a tap on any book only dismisses the
                // delete controls instead of opening the book.
                if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE) {
                    hideDeleteButtons();
                    return;
                }
                UserBook book = (UserBook) v.getTag();
                BookOpener.open(activity, book.id);
                break;
            }
            case R.id.book_delete_btn: {
                UserBook book = (UserBook) v.getTag();
                // A delete tap goes on to confirmDelete only for a book that is still shown.
                if (visibleBooks.contains(book)) {
                    confirmDelete(book);
                }
                break;
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        switch (v.getId()) {
            case R.id.book_container: {
                // Controls on any previously pressed row are hidden first, so at most one row
                // shows them.
                hideDeleteButtons();
                deleteButton = (ImageView) v.findViewById(R.id.book_delete_btn);
                selectedMask = (ImageView) v.findViewById(R.id.book_selected_mask);
                deleteButton.setVisibility(View.VISIBLE);
                selectedMask.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so the container does not also receive a
                // click.
                result = true;
                break;
            }
        }
        return result;
    }

    private void hideDeleteButtons() {
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
        }
        if (selectedMask != null) {
            selectedMask.setVisibility(View.GONE);
        }
    }

    private class UserBookHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private CircleProgressBar progressBar;
        private ImageView cover;
        private TextView title;
        private ImageView deleteButton;

        public UserBookHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.book_container);
            cover = (ImageView) itemView.findViewById(R.id.book_cover);
            // onLongClick finds this same button again on the container and makes it visible.
            deleteButton = (ImageView) itemView.findViewById(R.id.book_delete_btn);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.book_progress);
            // The bar max the level above is computed against.
            progressBar.setMax(100);
            title = (TextView) itemView.findViewById(R.id.book_title);
        }
    }
}
