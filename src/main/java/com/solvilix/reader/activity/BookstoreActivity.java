/*
 * Bookstore screen with a grid of books and a navigation drawer listing tags and grades. Start-up
 * chains its requests strictly in order: tags fill the drawer, then grades, then books by
 * intensity fill the grid, and each step starts from the previous step's success handler. Picking
 * a drawer entry shows its name on the action-bar toggle and reloads the grid by grade or by tag.
 * The backPressed flag, updated by touches, launches and Back, decides whether finish really
 * closes the screen or only goes home with action "refresh".
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.BookStoreGridAdapter;
import com.solvilix.reader.adapter.BookStoreNavigationAdapter;
import com.solvilix.reader.fragment.FooterFragment;
import com.solvilix.reader.model.Book;

import java.util.List;

@SuppressLint("NewApi")
public class BookstoreActivity extends BaseActivity implements FooterFragment.FragmentHolder {

	private BookstoreDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
	private BookStoreNavigationAdapter mAdapter;
	private ListView mDrawerList;
    private BookStoreGridAdapter mGridAdapter;
	private GridView mBookGrid;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private boolean backPressed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Set before anything else, so a finish that comes before any touch or launch goes home
    	// instead of closing.
    	backPressed = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookstore);
		mBookGrid = (GridView) findViewById(R.id.book_grid);
		mGridAdapter = new BookStoreGridAdapter(this);
		mBookGrid.setAdapter(mGridAdapter);
		mBookGrid.setOnItemClickListener(new OnBookClickListener());
		// Both titles start as the activity title. mTitle tracks the selected entry, while
		// mDrawerTitle is shown whenever the drawer opens.
		mTitle = mDrawerTitle = getTitle();
		// Must run before initData so mAdapter exists when the tag response arrives.
		initNavigationList();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Needs mDrawerLayout, assigned just above, because the toggle is registered as the drawer
        // listener and its button acts on the layout.
        buildActionBar();
        initData();
	}
	
	private void buildActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view must be set before the toggle is built, because the toggle's constructor
        // looks up its button inside this view.
        getSupportActionBar().setCustomView(R.layout.bs_drawer_indicator);
        mDrawerToggle = new BookstoreDrawerToggle();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	
	private void initData() {
		// The dialog stays up through the tag and grade requests and is dismissed only once the
		// first book list arrives or a failure is handled.
		showProgressDialog();
		bookTags();
	}

	/**
	 * Each book loader replaces the whole grid contents and then dismisses the dialog. Failures go
	 * to the common handler, which also dismisses it.
	 */
	private void bookByIntensity() {
		mClient.bookByIntensity(this, 1, new ModelResponseHandler<Book>(Book.class) {

			@Override
			public void onSuccess(int statusCode, List<Book> data) {
				mGridAdapter.setBooks(data);
				dismissProgressDialog();
			}

			@Override
			public void onFailure(ModelResponseException exp,
					JsonElement response) {
				handleCommonException(exp);
				
			}
		});
	}
	
	private void bookRecommend() {
		mClient.bookRecommend(this, new ModelResponseHandler<Book>(Book.class) {

			@Override
			public void onSuccess(int statusCode, List<Book> data) {
				mGridAdapter.setBooks(data);
				dismissProgressDialog();
			}

			@Override
			public void onFailure(ModelResponseException exp,
					JsonElement response) {
				handleCommonException(exp);
				
			}
		});
	}
	
	private void bookByTag(String tag) {
		mClient.bookByTag(this, tag, new ModelResponseHandler<Book>(Book.class) {

			@Override
			public void onSuccess(int statusCode, List<Book> data) {
				mGridAdapter.setBooks(data);
				dismissProgressDialog();
			}

			@Override
			public void onFailure(ModelResponseException exp,
					JsonElement response) {
				handleCommonException(exp);
				
			}
		});
	}
	
	private void bookByGrade(String grade) {
		mClient.bookByGrade(this, grade, new ModelResponseHandler<Book>(Book.class) {

			@Override
			public void onSuccess(int statusCode, List<Book> data) {
				mGridAdapter.setBooks(data);
				dismissProgressDialog();
			}

			@Override
			public void onFailure(ModelResponseException exp,
					JsonElement response) {
				handleCommonException(exp);
			}
		});
	}
	
	/**
	 * A failure here stops the chain, so grades and books are never requested.
	 */
	private void bookTags() {
		mClient.bookTags(this, new DataResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JsonElement response) {
				List<String> tags = toStringList(response);
				mAdapter.setTagList(tags);
				bookGrades();
			}
			
			@Override
			public void onFailure(ModelResponseException exp, JsonElement response) {
				handleCommonException(exp);
			}
		});
	}
	
	private void bookGrades() {
		mClient.bookGrades(this, new DataResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JsonElement response) {
				List<String> grades = toStringList(response);
				mAdapter.setGradeList(grades);
				// Only after both drawer lists are filled does the default grid content load.
				bookByIntensity();
			}
			
			@Override
			public void onFailure(ModelResponseException exp, JsonElement response) {
				handleCommonException(exp);
			}
		});
	}
	
	public void initNavigationList() {
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mAdapter = new BookStoreNavigationAdapter(this, mDrawerList);
		mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}
	
	/* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }
    
    private void selectItem(int position) {
        d("select:"+ position);
    	mDrawerList.setItemChecked(position, true);
    	// The adapter item is read one position back from the clicked row, so row 3 maps to item
    	// 2.
    	String name = mAdapter.getItem(position-1);
    	mAdapter.setHighLight(name);
        setTitle(name);
        mDrawerLayout.closeDrawer(mDrawerList);
        showProgressDialog();
        if(mAdapter.getIndex() == 0) { // grade
        	// The selected name is passed unchanged as the query value.
        	bookByGrade(name);
        } else {
        	bookByTag(name);
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Super is not called, so the window title stays as it is and the name appears only on the
        // toggle button. The null check covers calls made before buildActionBar creates the
        // toggle.
        mTitle = title;
        if ( mDrawerToggle != null ) mDrawerToggle.update();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the button's selected state and text in line with the drawer after a restore.
        if ( mDrawerLayout!= null ) mDrawerToggle.syncState();
    }
    
    /**
     * Custom drawer toggle built on a plain button. Its selected state mirrors whether the drawer
     * is open, and its text shows mTitle when closed and mDrawerTitle when open.
     */
    private class BookstoreDrawerToggle implements DrawerLayout.DrawerListener {

    	private Button mToggle;
    	
    	public BookstoreDrawerToggle() {
        	View actionbar = getSupportActionBar().getCustomView();
        	mToggle = (Button) actionbar.findViewById(R.id.drawer_toggle);
        	mToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isDrawerVisible is also true while the drawer is partly slid out, so a tap
					// during a slide closes it.
					if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
				       	 mToggle.setSelected(false);
				           mDrawerLayout.closeDrawer(GravityCompat.START);
				       } else {
				       	mToggle.setSelected(true);
				       	mDrawerLayout.openDrawer(GravityCompat.START);
				       }
				}
			});
        	update();
    	}
    	
    	public void update() {
    		update( mTitle );
    	}
    	
    	public void update(CharSequence title) {
    		mToggle.setText(title);
    	}
		
		public void syncState() {
			// Both branches show mTitle, so after a sync an open drawer shows the selected name
			// rather than mDrawerTitle, unlike onDrawerOpened.
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
		       	 mToggle.setSelected(true);
		       	 update();
		    } else {
		       	mToggle.setSelected(false);
		       	update();
		    }
		}

		@Override
		public void onDrawerClosed(View arg0) {
        	mToggle.setSelected(false);
        	update();
		}

		@Override
		public void onDrawerOpened(View arg0) {
        	mToggle.setSelected(true);
            update( mDrawerTitle );
		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {
		}

		@Override
		public void onDrawerStateChanged(int arg0) {
		}
    	
    }
    
    private class OnBookClickListener implements GridView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Book book = mGridAdapter.getItem(position);
			// The detail screen is opened by id alone, and the Book itself is not passed.
			BookDetailActivity.start(BookstoreActivity.this, book.id);
		}
    	
    }

	@Override
	public void onArrowButtonClick(boolean isUp) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Any touch that reaches the activity clears the flag, so the next finish really closes
    	// the screen.
    	backPressed = false;
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// The default onBackPressed calls finish, which reads the flag before this method sets it.
		// With no touch since creation, finish goes home. goHome goes through the overridden
		// startActivity, which clears the flag, and this line then sets it back to true.
		super.onBackPressed();
    	backPressed = true;
	}

	@Override
	public void startActivity(Intent intent) {
    	// Every launch clears the flag. So in BaseActivity's home and failure paths, where
    	// startActivity runs first, the following finish really finishes.
    	backPressed = false;
		super.startActivity(intent);
	}
	
	@Override
	public void finish() {
		// When the flag is set, the activity is not finished here. Instead HomeActivity is opened
		// with CLEAR_TOP, which finishes this screen only if a HomeActivity lies below it in the
		// task.
		if(backPressed) {
			goHome("refresh");
		} else {
			super.finish();
		}
	}
    
}
