/*
 * An adapter for a spinner of strings, with one view for the closed spinner and another for each
 * dropdown row. Dropdown rows show an extra image on the selected position, and that image is
 * hidden again on the hidden position. Each view carries a tag string, so a row made in one mode
 * is not reused in the other. A position outside the list gets blank text, and blank text leaves
 * the view's existing text in place.
 */
package com.solvilix.biz.misc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> items = new ArrayList<>();

    /**
     * -1 matches no row, so no dropdown image is shown until a position is set. The same holds for
     * hiddenPosition.
     */
    private int selectedPosition = -1;
    private int hiddenPosition = -1;
    /**
     * When true, getCount leaves out the last item, so the spinner never shows it, although
     * getItem can still return it.
     */
    private boolean excludeLast = false;

    public SpinnerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Unlike setItems, this does not notify the adapter, so the caller must call
     * notifyDataSetChanged to refresh the views.
     */
    public void addItems(List<String> items) {
        this.items.addAll(items);
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (excludeLast) {
            return items.size() - 1;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private TextView dropdownText;
    private ImageView dropdownExtraImage;
    private View dropdownView;

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view is used only if it carries the dropdown tag. A view made by getView has
        // the other tag and is replaced by a new one.
        if (convertView == null || !convertView.getTag().toString().equals(TAG_DROPDOWN)) {
            View v = dropdownView == null ?
                    inflater.inflate(R.layout.biz_toolbar_spinner_item_dropdown, parent, false) :
                    dropdownView;
            v.setTag(TAG_DROPDOWN);
            convertView = v;
        }
        TextView dropdownText = this.dropdownText == null ?
                (TextView) convertView.findViewById(R.id.spinner_dropdown_text) :
                this.dropdownText;
        ImageView image = this.dropdownExtraImage == null ?
                (ImageView) convertView.findViewById(R.id.spinner_dropdown_extra_img) :
                this.dropdownExtraImage;
        final String text = getItemText(position);
        // Blank text skips setText, so a recycled row keeps the text it already had.
        if (StringUtils.isNotBlank(text)) {
            dropdownText.setText(text);
        }
        if (selectedPosition == position) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.INVISIBLE);
        }
        // Runs after the selected check, so the hidden position wins when both match. With
        // selected 2 and hidden 2, row 2's image stays invisible. INVISIBLE keeps the image's
        // space in the layout.
        if (hiddenPosition == position) {
            image.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * set position of selected item
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * set the position of the item whose selected icon will be set to INVISIBLE
     */
    public void setHiddenPosition(int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
    }

    private TextView nonDropdownText;
    private View nonDropdownView;
    private int nonDropdownTextId = R.id.spinner_item_text;
    private int nonDropdownLayoutId = R.layout.biz_toolbar_spinner_item_actionbar;
    private static final String TAG_NON_DROPDOWN = "NON_DROPDOWN";
    private static final String TAG_DROPDOWN = "DROPDOWN";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same tag rule as the dropdown: a dropdown row is never reused as the closed spinner
        // view.
        if (convertView == null || !convertView.getTag().toString().equals(TAG_NON_DROPDOWN)) {
            View v = nonDropdownView == null ?
                    inflater.inflate(nonDropdownLayoutId, parent, false) :
                    nonDropdownView;

            v.setTag(TAG_NON_DROPDOWN);
            convertView = v;
        }

        TextView tv = nonDropdownText == null ?
                (TextView) convertView.findViewById(nonDropdownTextId) :
                nonDropdownText;
        final String text = getItemText(position);
        if (StringUtils.isNotBlank(text)) {
            tv.setText(text);
        }
        return convertView;
    }

    /**
     * Out-of-range positions, including -1, give an empty string, which callers treat as blank.
     */
    private String getItemText(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return "";
        }
    }

    /**
     * Only views inflated after this call use the new layout. The text id must name a view inside
     * that layout, because getView looks the text view up by this id.
     */
    public void setLayoutIds(int layoutId, int textId) {
            this.nonDropdownLayoutId = layoutId;
        this.nonDropdownTextId = textId;
    }
}
