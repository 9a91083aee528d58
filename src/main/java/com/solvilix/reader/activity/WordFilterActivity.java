/*
 * Lets the user choose a word category and switch the display of learned and unlearned words.
 * Categories are fetched from the client and rendered as radio buttons, two to a row, with each
 * click going to CategoryClickListener. The switches write to RenderPrefs immediately and set a
 * result code that tells the caller what changed. categoryChanged and switchChanged are
 * package-visible so the helper listener classes can share them.
 */
package com.solvilix.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.common.ReaderBaseActivity;
import com.solvilix.reader.model.Category;
import com.solvilix.reader.session.RenderPrefs;

import java.util.List;

public class WordFilterActivity extends ReaderBaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Result codes: 200 means only the switches changed, 300 only the category, and 400 both.
	 */
	public static final int RESULT_SWITCH_CHANGED = 200;
	public static final int RESULT_CATEGORY_CHANGED = 300;
	public static final int RESULT_BOTH_CHANGED = 400;

	private IndicatorWrapper indicator;
	private LinearLayout categoryContainer;
	RadioButton[] categoryButtons;
	private SwitchCompat learnedSwitch;
	private SwitchCompat unlearnedSwitch;

	boolean categoryChanged = false;
	boolean switchChanged = false;

	private View.OnClickListener categoryClickListener = new CategoryClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_filter);
		indicator = (IndicatorWrapper) findViewById(R.id.filter_indicator);
		// Fetch failures are reported to IndicatorFailureListener.
		indicator.setOnHandleFailureListener(new IndicatorFailureListener(this));

		categoryContainer = (LinearLayout) findViewById(R.id.category_container);
		learnedSwitch = (SwitchCompat) findViewById(R.id.setting_switch_learned);
		unlearnedSwitch = (SwitchCompat) findViewById(R.id.setting_switch_unlearned);
		learnedSwitch.setOnCheckedChangeListener(this);
		// The listeners are attached before the prefs are applied in renderCategories, so
		// onCheckedChanged must ignore values that match the stored prefs.
		unlearnedSwitch.setOnCheckedChangeListener(this);

		loadCategories();
	}

	final void loadCategories() {
		// Clears the indicator before each category fetch.
		resetIndicator();
		mClient.category(this, new CategoryListCallback(this, Category.class));
	}

	void loadCategoryOptions(Category category) {
		mClient.categoryAll(this, new CategoryOptionsCallback(this, category));
	}

	final void loadCategoryWords(int category) {
		// Shows a progress dialog while the category update request runs.
		showProgressDialog();
		mClient.updateCategory(this, category, new CategoryWordsCallback(this, Category.class));
	}

    //render---------------------------------------------------------------------------------------------

	void renderCategories(List<Category> categories, Category category) {
		// A null or empty list renders nothing and leaves the switches unset from prefs.
		if (categories != null && categories.size() > 0) {

			LayoutInflater inflater = LayoutInflater.from(this);

			// Rounds up to whole rows. Example: 5 categories give (5+1)/2 = 3 rows and 6 buttons,
			// and 4 give 2 rows and 4 buttons.
			int pairs = (categories.size() + 1) / 2;
			// 按偶数个初始化, 每行两个按钮
			categoryButtons = new RadioButton[pairs * 2];

			for (int i = 0; i < categoryButtons.length; i += 2) {
				// Inflated without a parent, so explicit layout params are supplied when the row
				// is added.
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_level_category, null);
				View line = layout.findViewById(R.id.category_labels_bottom_line);

				categoryButtons[i] = (RadioButton) layout.findViewById(R.id.button_left);
				categoryButtons[i].setOnClickListener(categoryClickListener);
				categoryButtons[i + 1] = (RadioButton) layout.findViewById(R.id.button_right);
				categoryButtons[i + 1].setOnClickListener(categoryClickListener);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The last row hides its bottom line.
				if (i == categoryButtons.length - 2) {
					line.setVisibility(View.INVISIBLE);
				}
				categoryContainer.addView(layout, layoutParams);
			}

			for (int i = 0; i < categoryButtons.length; i++) {
				RadioButton categoryButton = categoryButtons[i];
				// 奇数个分类时, 最后一个按钮没有对应的分类
				if (i >= categories.size()) {
					// The spare right button stays invisible rather than gone, so it still holds
					// its place in the row.
					categoryButton.setVisibility(View.INVISIBLE);
					continue;
				}
				Category item = categories.get(i);
				categoryButton.setText(item.name);
				// The tag holds the category's int id, the same kind of value loadCategoryWords
				// takes.
				categoryButton.setTag(item.category);
				// Only the button for the current category is checked; a null category leaves all
				// unchecked.
				if (category != null && item.category == category.category) {
					categoryButton.setChecked(true);
				}
			}

			// setChecked fires onCheckedChanged, but the value matches the prefs, so no change
			// flag is set.
			learnedSwitch.setChecked(RenderPrefs.isRenderLearned(this));
			unlearnedSwitch.setChecked(RenderPrefs.isRenderUnlearned(this));
		}
	}

	// listeners--------------------------------------------------------------------------------------------
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (compoundButton.getId() == R.id.setting_switch_learned) {
			// Only a real difference from the stored pref counts as a change and is saved.
			if (checked != RenderPrefs.isRenderLearned(this)) {
				switchChanged = true;
				RenderPrefs.setRenderLearned(this, checked);
			}
		} else if (compoundButton.getId() == R.id.setting_switch_unlearned) {
			if (checked != RenderPrefs.isRenderUnlearned(this)) {
				switchChanged = true;
				RenderPrefs.setRenderUnlearned(this, checked);
			}
		}

		// Only the switch-related results are set here. If categoryChanged alone is true, this
		// method sets no result.
		if (switchChanged && categoryChanged) {
			setResult(RESULT_BOTH_CHANGED);
		} else if (switchChanged) {
			setResult(RESULT_SWITCH_CHANGED);
		}
	}

	// utils--------------------------------------------------------------------------------------------
	private void resetIndicator() {
		// Null-guarded, as are the other indicator helpers.
		if (indicator != null) {
			indicator.reset();
		}
	}

	final void showIndicatorLoading() {
		if (indicator != null) {
			indicator.showLoading();
		}
	}

	final void hideIndicatorLoading() {
		if (indicator != null) {
			indicator.hideLoading();
		}
	}
}
