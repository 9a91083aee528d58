/*
 * Lays out group tags as a vertical stack of rows, four equal-width tag views per row, and lets
 * the user select up to three of them. setTags replaces the tags, clears the selection and
 * rebuilds the rows; each tag view carries its GroupTag as the view tag, which getSelectedTags
 * reads back in the order the tags were picked.
 */
package com.solvilix.biz.group.cview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvilix.R;
import com.solvilix.biz.common.model.GroupTag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupTagsLayout extends LinearLayout {
    private Context context;
    private List<GroupTag> tags = new ArrayList<>();
    /**
     * Selected views in click order, kept at three or fewer by the click listener.
     */
    private LinkedList<View> selectedViews = new LinkedList<>();

    private OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselecting always works; selecting a fourth tag is refused with a toast and leaves
            // the selection as it was.
            if (v.isSelected()){
                v.setSelected(false);
                // remove finds the view through GroupTagView.equals, which matches by view id.
                selectedViews.remove(v);
            } else if (selectedViews.size() >= 3) {
                Toast.makeText(context, "最多选择三个标签", Toast.LENGTH_SHORT).show();
            } else {
                v.setSelected(!v.isSelected());
                selectedViews.addLast(v);
            }
        }
    };

    public void setTags(List<GroupTag> tags) {
        this.tags.clear();
        // The selection is cleared here because the old tag views are about to be replaced.
        this.selectedViews.clear();
        this.tags.addAll(tags);
        populateTags();
    }

    public List<String> getSelectedTags(){
        List<String> result = new ArrayList<>();
        for (View view : selectedViews) {
            GroupTag tag = (GroupTag) view.getTag();
            result.add(String.valueOf(tag.name));
        }

        return result;
    }

    public void populateTags(){
        if(this.tags == null || tags.isEmpty()) return;
        Resources res = context.getResources();
        int padding3 = (int) res.getDimension(R.dimen.padding3);

        int tagsSize = tags.size();
        LinearLayout currentRow = null;
        int tagWidth = 0;

        // Old rows are dropped so that repeated calls do not add duplicate rows.
        removeAllViews();

        for(int i = 0; i < tagsSize; i++){
            // 4 views per row
            if (i % 4 == 0){
                currentRow = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                currentRow.setLayoutParams(params);
                currentRow.setGravity(Gravity.LEFT);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                addView(currentRow);

                // Each tag has a padding3 margin on both sides, so four tags lose 8 × padding3 of
                // the row: 400 px wide with padding3 of 6 gives (400 - 48) / 4 = 88 px per tag.
                // The width comes from the last measure pass.
                tagWidth = (getMeasuredWidth() - padding3 * 2 * 4) / 4;
            }
            View v = createTagView(tagWidth, i, tags.get(i));
            if (currentRow != null && v != null){
                currentRow.addView(v);
            }
        }
    }

    private View createTagView(int width, int index, GroupTag tag){
        Resources res = context.getResources();
        int padding3 = (int) res.getDimension(R.dimen.padding3);
        int textsize13 = (int) res.getDimension(R.dimen.textsize13);
        int height20 = (int) res.getDimension(R.dimen.height20);

        LayoutParams tagLp = new LayoutParams(width, height20);
        tagLp.setMargins(padding3, padding3, padding3, padding3);
        tagLp.gravity = Gravity.CENTER;
        GroupTagView tagView = new GroupTagView(context);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize13);
        tagView.setLayoutParams(tagLp);
        // Ids are index + 1 and so distinct within one populate; GroupTagView equality depends on
        // this.
        tagView.setId(index + 1);
        tagView.setText(tag.name);
        // The GroupTag stored on the view is what getSelectedTags reads back.
        tagView.setTag(tag);
        tagView.setSelected(false);
        tagView.setSingleLine(true);
        tagView.setPadding(5,0,5,0);
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        tagView.setOnClickListener(tagClickListener);
        return tagView;
    }

    public GroupTagsLayout(Context context) {
        super(context);
        init(context);
    }

    public GroupTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupTagsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        this.setOrientation(VERTICAL);
    }

}
