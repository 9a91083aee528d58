/*
 * A centred text tag that colours itself by its selected state and counts as equal to any other
 * tag view with the same view id; GroupTagsLayout relies on that id equality when it removes a tag
 * from its selection list.
 */
package com.solvilix.biz.group.cview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.solvilix.R;

public class GroupTagView extends TextView{
    private Context context;

    public GroupTagView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        this.setSelected(false);
        this.setGravity(Gravity.CENTER);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isSelected()){
            this.setBackgroundResource(R.color.color_298_green_186_green);
            this.setTextColor(this.getResources().getColor(R.color.color_fff_white_tfff_white));
        } else {
            this.setBackgroundResource(R.color.color_base_bg2);
            this.setTextColor(this.getResources().getColor(R.color.color_base_text1));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof  GroupTagView)){
            return super.equals(o);
        }

        return getId() == ((GroupTagView)o).getId();
    }

    @Override
    public int hashCode() {
        Long id = Long.valueOf(getId());
        return id.hashCode();
    }
}
