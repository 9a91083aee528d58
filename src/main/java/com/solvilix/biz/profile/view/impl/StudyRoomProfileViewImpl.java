/*
 * Drives the study room profile edit screen: it finds the form widgets in the activity, fills them
 * from a profile, and passes user actions to the object returned by getView(). Birthday, sex and
 * region take no keyboard input and are filled through a StudyRoomDatePickerDialog kept in the
 * shared dialog field. Region picking is a two-step exchange: showProvinces opens the dialog and
 * asks for the cities of the selected province, then showCities fills the second column and tracks
 * cityId. The send menu item returns the field texts plus provinceId, cityId and cityEdited to
 * getView().
 */
package com.solvilix.biz.profile.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.ImageUploader;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.biz.profile.presenter.contract.ProfileEditPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomCity;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomProvince;
import com.solvilix.biz.studyroom.common.tag.StudyRoomTextUtils;
import com.solvilix.biz.studyroom.guide.view.impl.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudyRoomProfileViewImpl extends BasePresenter<ProfileEditPresenter> implements
        com.solvilix.biz.profile.view.StudyRoomProfileView {

    private EditText nickNameEdit;
    private EditText positionEdit;
    private AutoCompleteTextView schoolEdit;
    private EditText descriptionEdit;
    private EditText birthdayEdit;
    private EditText sexEdit;
    private ImageView avatarView;
    private TextView modifyAvatarText;

    /**
     * Replaced each time a picker opens; showCities and the province listener work on whichever
     * dialog was stored last, so cities must arrive after showProvinces has created its dialog.
     */
    private StudyRoomDatePickerDialog dialog;
    /**
     * Month number (1 to 12) to the number of day entries the birthday picker lists, filled by
     * initDaysInMonth before any listener can read it.
     */
    private HashMap<Integer, Integer> daysInMonth;
    private AutoCompleteAdapter schoolAdapter;
    private List<StudyRoomProvince> provinces;
    /**
     * Null until a region dialog fills cities, and set back to null when a province has no cities,
     * so saveProfile can receive null ids.
     */
    private String cityId;
    private String provinceId;
    private String provinceName;
    /**
     * Becomes true only once a region dialog is confirmed, and is passed to saveProfile so the
     * receiver can tell a picked region from an untouched one.
     */
    private boolean cityEdited = false;

    public StudyRoomProfileViewImpl(Activity activity, StudyRoomProfile data) {
        super(activity);
        // Runs first so the map exists before the birthday click handler can use it.
        initDaysInMonth();
        nickNameEdit = (EditText) activity.findViewById(R.id.et_studyroom_profile_nick_name);
        positionEdit = (EditText) activity.findViewById(R.id.et_studyroom_profile_position);
        schoolEdit = (AutoCompleteTextView) activity.findViewById(R.id.et_studyroom_profile_school);
        descriptionEdit = (EditText) activity.findViewById(R.id.et_studyroom_profile_description);
        birthdayEdit = (EditText) activity.findViewById(R.id.et_studyroom_profile_birthday);
        sexEdit = (EditText) activity.findViewById(R.id.et_studyroom_profile_sex);
        avatarView = (ImageView) activity.findViewById(R.id.iv_studyroom_profile_edit_avatar);
        // Reads data.user.avatar directly, so data and its user must be non-null here.
        ImageLoader.loadImage(getActivity(), avatarView, data.user.avatar);
        modifyAvatarText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_modify_avatar);
        modifyAvatarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().onModifyAvatarClick();
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening; these three fields change only through
        // the click handlers below or through showProfile.
        birthdayEdit.setInputType(InputType.TYPE_NULL);
        positionEdit.setInputType(InputType.TYPE_NULL);
        sexEdit.setInputType(InputType.TYPE_NULL);
        sexEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new StudyRoomDatePickerDialog(getActivity());
                dialog.show();
                dialog.setVisibleColumns(1);
                dialog.setPickerTitle("选择性别");
                List<String> dayList = new ArrayList<String>();
                // The confirmed values are concatenated with no separator; with one visible column
                // the result is the single chosen label.
                dayList.clear();
                dayList.add("女");
                dayList.add("男");
                dialog.setFirstValues(dayList.toArray(new String[dayList.size()]));
                dialog.setConfirmListener(new StudyRoomDatePickerDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(List<String> data) {
                        StringBuilder builder = new StringBuilder();
                        for (String sex : data) {
                            builder.append(sex);
                        }
                        sexEdit.setText(builder.toString());
                    }
                });
            }
        });
        positionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().loadProvinces();
            }
        });
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new StudyRoomDatePickerDialog(getActivity());
                dialog.show();
                dialog.setVisibleColumns(2);
                List<String> monthList = new ArrayList<String>();
                for (int i = 1; i <= 12; i++) {
                    monthList.add(i + " 月");
                }
                dialog.setFirstValues(monthList.toArray(new String[monthList.size()]));
                // The dialog opens on January, so the second column starts with January's 31 days.
                Integer days = daysInMonth.get(1);
                List<String> dayList = new ArrayList<String>();
                for (int i = 1; i <= days; i++) {
                    dayList.add(i + " 日");
                }
                dialog.setSecondValues(dayList.toArray(new String[dayList.size()]));
                dialog.getFirstPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // newVal is treated as a zero-based index into the month column, so +1
                        // maps it to the map key; for example, index 1 gives key 2 and 29 day
                        // entries.
                        Integer days = daysInMonth.get(newVal + 1);
                        List<String> dayList = new ArrayList<String>();
                        for (int j = 1; j <= days; j++) {
                            dayList.add(j + " 日");
                        }
                        dialog.setSecondValues(dayList.toArray(new String[dayList.size()]));
                    }
                });
                dialog.setConfirmListener(new StudyRoomDatePickerDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(List<String> data) {
                        StringBuilder builder = new StringBuilder();
                        for (String time : data) {
                            builder.append(time);
                        }
                        // The month and day labels are joined directly, so picking the second
                        // month and the 5th day gives "2 月5 日".
                        birthdayEdit.setText(builder.toString());
                    }
                });
            }
        });
        schoolAdapter = new AutoCompleteAdapter(getActivity());
        schoolEdit.setAdapter(schoolAdapter);
        // With a threshold of 1, the dropdown can appear after one typed character.
        schoolEdit.setThreshold(1);
        schoolEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change sends the full current school text to the presenter.
                // showSchoolSuggestions refills this same adapter.
                String keyword = schoolEdit.getText().toString();
                getView().searchSchools(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void initDaysInMonth() {
        //key为月份，value为天数
        daysInMonth = new HashMap<Integer, Integer>();
        daysInMonth.put(1, 31);
        // February gets 29 entries so the picker can offer the 29th.
        daysInMonth.put(2, 29);
        daysInMonth.put(3, 31);
        daysInMonth.put(4, 30);
        daysInMonth.put(5, 31);
        daysInMonth.put(6, 30);
        daysInMonth.put(7, 31);
        daysInMonth.put(8, 31);
        daysInMonth.put(9, 30);
        daysInMonth.put(10, 31);
        daysInMonth.put(11, 30);
        daysInMonth.put(12, 31);
        // Starting from false here means a save before any region is confirmed reports the region
        // as unedited.
        cityEdited = false;
    }

    @Override
    public void showProfile(StudyRoomProfile profile) {
        nickNameEdit.setText(profile.user.nickname);
        // Moves the cursor to the end of the nickname that was just set.
        nickNameEdit.setSelection(nickNameEdit.getText().length());
        birthdayEdit.setText(StudyRoomTextUtils.formatMonthDay(profile.birthday));
        positionEdit.setText(profile.cityName);
        schoolEdit.setText(profile.schoolName);
        descriptionEdit.setText(profile.intro);
        // Gender 1 shows the male label, 0 the female label; null or any other value clears the
        // field.
        if (profile.gender == null) {
            sexEdit.setText("");
        } else if (profile.gender == 1) {
            sexEdit.setText(R.string.biz_text_studyroom_male);
        } else if (profile.gender == 0) {
            sexEdit.setText(R.string.biz_text_studyroom_female);
        } else {
            sexEdit.setText("");
        }

    }


    /**
     * 准备修改头像
     */
    @Override
    public void openAvatarPicker() {
        // Clears the uploader's state before a new pick starts.
        ImageUploader.clear();
        Intent intent = PictureListActivity.createIntent(getActivity(), 1);
        // Request code 32 is the value the activity's onActivityResult will see for this pick.
        getActivity().startActivityForResult(intent, 32);
    }

    @Override
    public void finishPage() {
        getActivity().finish();
    }

    @Override
    public void onAvatarPicked(Uri uri) {
        ImageLoader.loadUriImage(getActivity(), avatarView, uri);
    }

    @Override
    public void showProvinces(List<StudyRoomProvince> data) {
        // Stored so selectProvince can map a picker index back to a province.
        provinces = data;
        dialog = new StudyRoomDatePickerDialog(getActivity());
        dialog.show();
        dialog.setVisibleColumns(2);
        List<String> provinceList = new ArrayList<String>();
        for (StudyRoomProvince province : data) {
            provinceList.add(province.name);
        }
        dialog.setFirstValues(provinceList.toArray(new String[provinceList.size()]));
        dialog.setPickerTitle("编辑地区");
        // Preselects the first province and loads its cities so the second column is filled before
        // the user scrolls; with an empty list, provinceId and provinceName keep their earlier
        // values.
        if (data.size() > 0) {
            provinceName = data.get(0).name;
            getView().loadCities(data.get(0).id);
            provinceId = data.get(0).id;
        }
        ProvinceListener listener = new ProvinceListener();
        // The same listener gets scroll and value events so it can check the scroll state when a
        // value changes.
        dialog.getFirstPicker().setOnScrollListener(listener);
        dialog.getFirstPicker().setOnValueChangedListener(listener);
    }

    @Override
    public void showCities(final List<StudyRoomCity> cities) {
        List<String> cityList = new ArrayList<String>();
        for (StudyRoomCity city : cities) {
            cityList.add(city.name);
        }

        // When a province has no cities, the second column shows the province name alone and
        // cityId is cleared.
        if (cities == null || cities.size() == 0) {
            String provinceLabel = provinceName;
            String[] pickerValues = new String[1];
            pickerValues[0] = provinceLabel;
            dialog.setSecondValues(pickerValues);
            cityId = null;
        } else {
            dialog.setSecondValues(cityList.toArray(new String[cityList.size()]));
            // Matches the picker's initial position until the user moves the second column.
            cityId = cities.get(0).id;
            dialog.getSecondPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // newVal is used as an index into this call's cities list, which stays tied to
                    // this listener even if later calls replace it.
                    cityId = cities.get(newVal).id;
                }
            });

        }

        dialog.setConfirmListener(new StudyRoomDatePickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(List<String> data) {
                StringBuilder builder = new StringBuilder();
                List<String> sorted = new ArrayList<String>();
                sorted.clear();
                // Skips repeated labels, so a city column that repeats the province name yields
                // the name once; for example, ["A", "A"] produces "A".
                for (String city : data) {
                    if (!sorted.contains(city)) {
                        builder.append(city);
                        sorted.add(city);
                    }
                }

                // If getView().validateInput rejects the province and city ids, only the province
                // name is shown.
                if (getView().validateInput(provinceId, cityId)) {
                    positionEdit.setText(builder.toString());
                } else {
                    positionEdit.setText(provinceName);
                }
                // Set on every confirm, whichever text was shown.
                cityEdited = true;
            }
        });
    }


    @Override
    public boolean createMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.biz_actionbar_profile_modify, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.send) {
            // Region ids come from the tracked fields rather than the displayed text, so they
            // reflect the last picker state even if the field shows only the province name.
            getView().saveProfile(nickNameEdit.getText().toString(),
                    sexEdit.getText().toString(),
                    birthdayEdit.getText().toString(),
                    cityId,
                    schoolEdit.getText().toString(),
                    descriptionEdit.getText().toString(),
                    provinceId,
                    cityEdited);
            handled = true;
        }
        return handled;
    }

    @Override
    public void showSchoolSuggestions(List<String> values) {
        schoolAdapter.replaceItems(values);
    }

    /**
     * 选择省后触发
     */
    private void selectProvince(int position) {
        getView().loadCities(provinces.get(position).id);
        provinceId = provinces.get(position).id;
        provinceName = provinces.get(position).name;
    }

    /*
     * Selects the province whenever the province picker's value changes while the tracked scroll state is idle.
     */
    private class ProvinceListener implements NumberPicker.OnScrollListener,
            NumberPicker.OnValueChangeListener {

        /**
         * Starts idle so a value change before any scroll event still selects a province.
         */
        private int scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChange(NumberPicker view, int scrollState) {
            // Only a transition into the idle state is recorded; other states are ignored.
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                this.scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
            }
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                selectProvince(newVal);
            }
        }
    }
}
