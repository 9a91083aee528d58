/*
 * Shows the books that are not yet on the user's shelf, with an action bar popup menu to filter
 * them by subject or by difficulty. On creation it first loads the user's shelf into an id set.
 * Only after that does it request the full book list and the subject list, and the subject
 * callback then chains into the difficulty request; the popup is built only once difficulties
 * arrive. Every list response is filtered against the id set before the render methods refill
 * mBookList, which the adapter, item clicks and result handling all share. Coming back from a
 * detail screen adds the new id to the set and removes matching books from the shown list.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.AllBookAdapter;
import com.solvilix.reader.model.Book;
import com.solvilix.reader.model.BookDetail;
import com.solvilix.reader.model.UserBook;
import com.solvilix.util.DeviceUtil;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 所有书籍页面.
 */

public class AllBookActivity extends ReaderActivity implements AdapterView.OnItemClickListener{

    /**
     * Ids of books already on the user's shelf. fetchUserBook fills it and onActivityResult adds
     * to it, and every render excludes these ids; nothing in this class removes entries from it.
     */
    private Set<Long> mUserBookIdSet = new HashSet<>();

    /**
     * Holds the books currently shown. onItemClick indexes into this same instance and
     * onActivityResult removes from it, so it must match the adapter's rows position for position.
     */
    private List<Book> mBookList = new ArrayList<>();
    private AllBookAdapter mBookAdapter;
    private ListView mBookListView;//书籍列表
    private LinearLayout mEmptyBookListView;//书籍列表为空时显示contain

    private View mActionBarCategoryView;//actionbar上的类别Menu
    /**
     * Stays null until initCategoryMenu runs, which happens only after difficulties load with at
     * least one entry; until then a tap on the action bar header does nothing.
     */
    private PopupWindow mPopupMenuWindow;

    //书籍分类List,包括【全部书籍】【题材】【难度】
    private List<String> mCategoryList = new ArrayList<>();
    private IndicatorWrapper mIndicatorWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_book);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        mEmptyBookListView = (LinearLayout) findViewById(R.id.empty_container);
        mBookAdapter = new AllBookAdapter(this);
        mBookListView = (ListView)findViewById(R.id.all_book_list);
        mBookListView.setOnItemClickListener(this);
        mBookListView.setAdapter(mBookAdapter);
        // This entry is added before any request, so index 0 is always the all-books item, and the
        // click handler relies on that. The finished list looks like [all, subject, A, B,
        // difficulty, X]: each header label is followed by its own entries.
        mCategoryList.add("全部书籍");

        // Starts the request chain. createCategoryMenu only installs the header view, does not
        // wait for any result, and shows immediately.
        fetchUserBook();
        createCategoryMenu();
    }

    /**
     * 获取用户书架上的书，用于对列表中的书籍进行过滤
     */
    private void fetchUserBook(){
        // The indicator shown here is hidden by fetchAllBook's callback, or by this request's own
        // failure handler.
        showIndicator();
        mClient.bookUser(this, new ModelResponseHandler<UserBook>(UserBook.class) {
            @Override
            public void onSuccess(int statusCode, List<UserBook> data) {
                if(data != null){
                    for (UserBook userBook :data){
                        mUserBookIdSet.add(userBook.id);
                    }
                }
                // Both requests run only after the shelf ids are stored, so the first list is
                // filtered against the full set. If this request fails, neither runs, and both the
                // list and the menu stay empty.
                fetchAllBook();
                fetchAllTags();
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                hideIndicator();
                if(!handleCommonException(error)){
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * 全部书籍获取,根据用户的书进行过滤
     */
    private void fetchAllBook() {
        // Unlike the tag and grade fetches, this method does not show the indicator itself, so
        // callers must show it first.
        mClient.allBook(this, new ModelResponseHandler<Book>(Book.class) {
            @Override
            public void onSuccess(int statusCode, List<Book> data) {
                // A null response leaves the current list and empty view as they are; the only
                // change is that the indicator is hidden.
                if (data != null) {
                    List<Book> siftedBooks = new ArrayList<>();
                    for (Book book :data){
                        if(!mUserBookIdSet.contains(book.id)){
                            siftedBooks.add(book);
                        }
                    }
                    if(siftedBooks.isEmpty()){
                        renderEmptyBookList();
                    }else{
                        renderBookList(siftedBooks);
                    }
                }
                hideIndicator();
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                hideIndicator();
                if(!handleCommonException(error)){
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * 获取所有题材
     */
    private void fetchAllTags(){
        // Because the difficulty request starts only from this callback, the subject entries
        // always come before the difficulty entries in mCategoryList. A null response stops the
        // chain, so no popup is built.
        mClient.bookTags(AllBookActivity.this, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement response) {
                if(response != null){
                    List<String> categories = Model.createList(response, String.class);
                    // The subject header is added even when no subjects come back, so the click
                    // handler can still find its index.
                    mCategoryList.add("题材");
                    if(categories != null && categories.size() > 0){
                        mCategoryList.addAll(categories);
                    }
                    fetchAllGrades();
                }
            }
        });
    }

    /**
     * 获取所有的难度分级
     */
    private void fetchAllGrades(){
        mClient.bookGrades(AllBookActivity.this, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement response) {
                if (response != null) {
                    List<String> grades = Model.createList(response, String.class);
                    mCategoryList.add("难度");
                    if (grades != null && grades.size() > 0) {
                        mCategoryList.addAll(grades);
                        // The popup is built only when at least one difficulty arrives. With an
                        // empty list the labels are still collected, but no menu is ever created.
                        initCategoryMenu(mCategoryList);
                    }
                }
            }
        });
    }

    /**创建Actionbar上的Menu*/
    private void createCategoryMenu(){
        // Inflated with no parent; the ActionBar layout params set below give it its size and
        // position.
        mActionBarCategoryView = getLayoutInflater().inflate(R.layout.book_category_header,null);
        mActionBarCategoryView.setBackgroundResource(R.drawable.actionbar_item_bg);
        mActionBarCategoryView.setOnClickListener(mOnHeaderMenuClickListener);
        ActionBar.LayoutParams al = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.MATCH_PARENT);
        al.gravity = Gravity.LEFT|Gravity.BOTTOM;
        getSupportActionBar().setCustomView(mActionBarCategoryView,al);
    }

    /**创建PopupWindow形式的Menu*/
    private void initCategoryMenu(List<String> categoryList){
        LinearLayout menuContainer = new LinearLayout(this);
        menuContainer.setOrientation(LinearLayout.VERTICAL);

        ScrollView layout = new ScrollView(this);
        layout.setBackgroundResource(R.drawable.bg_shadow_all_book);
        layout.setVerticalScrollBarEnabled(false);
        layout.addView(menuContainer);

        for(int i = 0; i < categoryList.size(); i++){
            RelativeLayout menuItem = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_book_category,null, false);
            TextView tvCategory = (TextView)menuItem.findViewById(R.id.category);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvCategory.getLayoutParams();

            // The two header rows show a divider, sit left-aligned with larger text, and get no
            // click listener, so tapping them does nothing. Every other row is centred, black and
            // clickable.
            if(StringUtils.equals(categoryList.get(i) , "题材") || StringUtils.equals(categoryList.get(i) , "难度")){
                menuItem.findViewById(R.id.line).setVisibility(View.VISIBLE);
                lp.leftMargin = (int) getResources().getDimension(R.dimen.margin4);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.all_book_category_textsize));
            }else{
                lp.topMargin = (int) getResources().getDimension(R.dimen.margin5);
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.margin5);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                menuItem.setOnClickListener(mOnMenuItemClickListener);
                tvCategory.setTextColor(getResources().getColor(R.color.sr_text_black));
            }

            // The tag stores the row's index in categoryList. The item click listener uses it to
            // look up mCategoryList, which works because the same list is passed in here.
            menuItem.setTag(i);
            menuContainer.addView(menuItem);
            tvCategory.setText(categoryList.get(i));
        }

        int width = (int) getResources().getDimension(R.dimen.popup_window_all_book_width);
        //Meizu手机上限定PopupWindow的高度
        if(DeviceUtil.isMeiZu()){
            int screenHeigth = getWindowManager().getDefaultDisplay().getHeight();
            int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int height = getSupportActionBar().getHeight();
            mPopupMenuWindow = new PopupWindow(layout, width,screenHeigth - height -contentTop);
        }else{
            mPopupMenuWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup or the back key close it.
        mPopupMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupMenuWindow.setFocusable(true);
        mPopupMenuWindow.setOutsideTouchable(true);
    }

    /**Actionbar上的Menu点击*/
    private View.OnClickListener mOnHeaderMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPopupMenuWindow != null) {
                if (mPopupMenuWindow.isShowing()) {
                    mPopupMenuWindow.dismiss();
                } else {
                    // Horizontal offset is half the header width minus a third of the popup width.
                    // For example, header 200 and popup 300 give 100 − 100 = 0, so the popup lines
                    // up with the header's left edge.
                    int xoff = (mActionBarCategoryView.getWidth() / 2 - mPopupMenuWindow.getWidth() / 3);
                    mPopupMenuWindow.showAsDropDown(mActionBarCategoryView, xoff, 0);
                }
            }
        }
    };

    /**PopupWindow形式的菜单点击*/
    private View.OnClickListener mOnMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only rows carrying an Integer tag are handled; initCategoryMenu sets one on every
            // row.
            if(view.getTag() instanceof Integer){
                int position = (Integer)view.getTag();
                // The header label shows the chosen category right away, before its request
                // finishes.
                TextView categoryText = (TextView)mActionBarCategoryView.findViewById(R.id.text);
                categoryText.setText(mCategoryList.get(position));

                //书籍列表分类请求
                int gradePosition = mCategoryList.indexOf("题材");
                int tagPosition = mCategoryList.indexOf("难度");
                // Positions strictly between the two header labels are subjects, and later
                // positions are difficulties. With [all, subject, A, B, difficulty, X],
                // gradePosition is 1 and tagPosition is 4, so position 2 fetches by tag A and
                // position 5 fetches by grade X.
                if(position == 0){
                    // fetchAllBook does not show the indicator on its own, so it is shown here
                    // first.
                    showIndicator();
                    fetchAllBook();//全部图书
                }else if(position > gradePosition && position < tagPosition){
                    fetchBookListByTag(mCategoryList.get(position));//题材书籍
                }else{
                    fetchBookListByGrade(mCategoryList.get(position));//难度书籍
                }

                //收起菜单
                if(mPopupMenuWindow != null){
                    mPopupMenuWindow.dismiss();
                }
            }
        }
    };

    /**
     * 通过题材获取书籍列表
     */
    private void fetchBookListByTag(String tagName){
        showIndicator();
        mClient.bookByTag(this, tagName, new ModelResponseHandler<Book>(Book.class) {
            @Override
            public void onSuccess(int statusCode, List<Book> data) {
                hideIndicator();
                List<Book> siftedBooks = new ArrayList<>();
                if(data != null){
                    for (Book book :data){
                        // Subject results keep only books whose intensity equals 1 and that are
                        // not on the shelf, a stricter rule than fetchAllBook uses. A null or
                        // fully filtered result shows the empty view.
                        if(book.intensity == 1 && !mUserBookIdSet.contains(book.id)){
                            siftedBooks.add(book);
                        }
                    }
                }

                if(siftedBooks.isEmpty()){
                    renderEmptyBookList();
                }else{
                    renderBookList(siftedBooks);
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                hideIndicator();
                if(!handleCommonException(error)){
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * 通过难度获取书籍列表
     */
    private void fetchBookListByGrade(String gradeName){
        showIndicator();
        mClient.bookByGrade(this, gradeName, new ModelResponseHandler<Book>(Book.class) {
            @Override
            public void onSuccess(int statusCode, List<Book> data) {
                hideIndicator();
                List<Book> siftedBooks = new ArrayList<>();
                if (data != null) {
                    for (Book book : data) {
                        // Uses the same intensity and shelf filter as fetchBookListByTag, so both
                        // category kinds show the same subset of books.
                        if (book.intensity == 1 && !mUserBookIdSet.contains(book.id)) {
                            siftedBooks.add(book);
                        }
                    }
                }

                if (siftedBooks.isEmpty()) {
                    renderEmptyBookList();
                } else {
                    renderBookList(siftedBooks);
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                hideIndicator();
                if (!handleCommonException(error)) {
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * 清空书籍列表并显示空列表提示
     */
    private void renderEmptyBookList(){
        // The shared list is cleared in place rather than replaced, so mBookList stays the
        // instance that item clicks and result handling index into.
        mBookList.clear();
        mBookAdapter.setBookList(mBookList);
        mEmptyBookListView.setVisibility(View.VISIBLE);
    }

    private void renderBookList(List<Book> bookList){
        // A null list changes nothing: the previous rows and the empty view's visibility stay as
        // they are.
        if(bookList != null){
            mBookList.clear();
            mBookList.addAll(bookList);
            mBookAdapter.setBookList(mBookList);
            mEmptyBookListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is checked against mBookList, so a click outside its range starts nothing.
        if(position >=0 && position < mBookList.size()){
            Book book = mBookList.get(position);
            // The request code used here is the one onActivityResult checks for before reading the
            // returned book id.
            startActivityForResult(BookDetailActivity.createIntent(this, new BookDetail(book)), 17);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 17){
            if(resultCode == 18 && data != null){
                //将新加入的书籍ID记入用户书籍集合
                long bookId = data.getLongExtra("book_id", -1);
                mUserBookIdSet.add(bookId);

                //对显示的书籍进行过滤
                Iterator<Book> iterator = mBookList.iterator();
                while (iterator.hasNext()){
                    Book book = iterator.next();
                    if(mUserBookIdSet.contains(book.id)){
                        iterator.remove();
                    }
                }

                // Removing the last shown book switches to the empty view; otherwise the adapter
                // is handed the shortened list.
                if(mBookList.isEmpty()){
                    renderEmptyBookList();
                }else{
                    mBookAdapter.setBookList(mBookList);
                }
            }

            // This result code closes this screen too, whether or not any data came back.
            if(resultCode == 19){
                finish();
            }
        }
    }

    /**
     * These wrappers are called from the request callbacks, and every success or failure path of
     * the list requests ends by hiding the indicator.
     */
    private void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    private void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    /**
     * Builds an explicit intent with no extras, since onCreate reads nothing from its intent.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AllBookActivity.class);
        return intent;
    }

}
