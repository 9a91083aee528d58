/*
 * Shows the intro screen for creating a group and reports a press of the continue button to a
 * registered listener. The create type is stored in the fragment arguments as an enum ordinal.
 * onCreateView reads it back and picks one of three hint builders, which fill the description view
 * and, for two types, the notice view. Highlighted parts come from highlightText, which colours a
 * whole string and sets its pixel size, and are appended to a plain builder.
 */
package com.solvilix.biz.group.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.group.create.GroupCreateType;

public class GroupIntroduceFragment extends BizBase implements View.OnClickListener {

    private TextView descriptionView;
    private TextView noticeView;

    private OnContinueListener listener;

    /**
     * The enum is stored by ordinal, so GroupCreateType.fromIndex must map the same ordinal back
     * to the same constant.
     */
    public static GroupIntroduceFragment newInstance(GroupCreateType type) {
        GroupIntroduceFragment fragment = new GroupIntroduceFragment();
        Bundle args = new Bundle();
        args.putInt("create_group_type", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_group_introduce, container, false);
        descriptionView = (TextView) view.findViewById(R.id.description);
        noticeView = (TextView) view.findViewById(R.id.notice);
        ((Button) view.findViewById(R.id.continue_button)).setOnClickListener(this);
        // Runs after the view lookups because each hint method writes straight into
        // descriptionView or noticeView.
        GroupCreateType type = GroupCreateType.fromIndex(getArguments().getInt("create_group_type"));
        // Only these three types set any text; for any other type both text views keep whatever
        // the inflated layout gives them.
        switch (type) {
            case CREATE_PUBLIC_GROUP:
                showPublicGroupHint();
                break;
            case CREATE_PRIVATE_GROUP:
                showPrivateGroupHint();
                break;
            case CREATE_CLASS_GROUP:
                showClassGroupHint();
                break;
        }
        return view;
    }

    private void showPublicGroupHint() {
        // getDimension returns pixels, truncated to int here, and the one-argument
        // AbsoluteSizeSpan also reads its size as pixels.
        int textSize = (int) getResources().getDimension(R.dimen.textsize22);
        SpannableStringBuilder builder = createTextBuilder(
            "新创建的公开小组最多能容纳 ")
            .append(highlightText("20", textSize))
            .append(" 人，打卡率超过 ")
            .append(highlightText("85%", textSize))
            .append(" 后可以扩招．");
        descriptionView.setText(builder);
    }

    private void showPrivateGroupHint() {
        // The plain sentence goes to the description. The capacity line, with its highlighted
        // number, goes to the notice view, which is made visible here.
        descriptionView.setText("私密小组是为好友提供的私人学习场所，一旦建立就不能转为公开，且不可扩建．");
        int textSize = (int) getResources().getDimension(R.dimen.textsize22);
        SpannableStringBuilder builder = createTextBuilder("（可容纳 ")
            .append(highlightText("15", textSize)).append(" 人）");
        noticeView.setText(builder);
        noticeView.setVisibility(View.VISIBLE);
    }

    private void showClassGroupHint() {
        // Starts from an empty builder so the highlighted title comes first, sized from textsize19
        // instead of the textsize22 used by the other hints.
        SpannableStringBuilder builder = createTextBuilder("")
            .append(highlightText("学友班级", (int) getResources().getDimension(R.dimen.textsize19))).append("是比学友小组更强大的学" +
                "习管理系统．感兴趣的老师可以发邮件和我们联系，创建你的班级．");
        descriptionView.setText(builder);
        noticeView.setVisibility(View.VISIBLE);
        noticeView.setText("邮箱：contact@studyapp.example");
    }

    private SpannableStringBuilder createTextBuilder(String text) {
        return new SpannableStringBuilder(text);
    }

    /**
     * Both spans cover the whole string, from 0 to length, with SPAN_EXCLUSIVE_EXCLUSIVE. Text
     * later inserted at either edge does not inherit the colour or size. For example, "85%"
     * becomes three coloured characters at textSize pixels.
     */
    private SpannableString highlightText(String text, int textSize) {
        SpannableString spannableString = new SpannableString(text);
        int textColor = getResources().getColor(R.color.color_298_green_186_green);
        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, spannableString.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, spannableString.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // The isAdded check drops clicks that arrive once the fragment is no longer attached. With
        // no listener set, the button does nothing.
        if (listener != null && isAdded()) {
            listener.onContinue();
        }
    }

    /**
     * Replaces any earlier listener; passing null makes the continue button a no-op.
     */
    public void setOnContinueListener(OnContinueListener listener) {
        this.listener = listener;
    }

    public interface OnContinueListener {

        void onContinue();

    }
}
