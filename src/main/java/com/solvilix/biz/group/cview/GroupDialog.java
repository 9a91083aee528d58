/*
 * Shows a dialog with no window title, holding a title, either a custom view or a text message,
 * and one button, and is normally made through the nested builder. The builder stores the chosen
 * parts, shows the dialog, and only then pushes each part into it, because the dialog's views are
 * looked up in onCreate, which runs when the dialog is first shown. Pressing the button dismisses
 * the dialog unless an interceptor is set and returns false.
 */
package com.solvilix.biz.group.cview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvilix.R;

public class GroupDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView buttonView;
    private FrameLayout contentContainer;
    private TextView contentText;
    private ClickInterceptor interceptor;

    public GroupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since the window rejects
        // feature requests once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.biz_layout_group_dialog);

        titleView = (TextView) findViewById(R.id.title);
        buttonView = (TextView) findViewById(R.id.button);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        contentText = (TextView) findViewById(R.id.content_text);

        buttonView.setOnClickListener(this);
    }

    /**
     * A null title is ignored, so whatever text the title view already holds stays.
     */
    public void setTitle(Spannable spannable){
        if (spannable != null){
            titleView.setText(spannable);
        }
    }

    public void hideTitle(){
        titleView.setVisibility(View.GONE);
    }

    /**
     * Clears the container first, so a second call replaces the earlier view instead of stacking
     * both.
     */
    public void setContent(View view){
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    public void setButtonText(Spannable spannable){
        buttonView.setText(spannable);
    }

    /**
     * Also forces the text view visible, so the message shows whatever visibility the layout gave
     * it.
     */
    public void setContentText(Spannable spannable){
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(spannable);
    }

    public void setInterceptor(ClickInterceptor interceptor){
        this.interceptor = interceptor;
    }


    @Override
    public void onClick(View view) {
        // Only the button's click can dismiss; when an interceptor is set and returns false, the
        // dialog stays open.
        int viewId = view.getId();
        if (viewId == R.id.button){
            if (interceptor == null){
                dismiss();
            } else if (interceptor.allowDismiss()){
                dismiss();
            }
        }
    }

    /**
     * Asked on each button press; true lets the dialog dismiss, false leaves it showing.
     */
    public interface ClickInterceptor{
        public boolean allowDismiss();
    }

    /**
     * Collects the dialog's parts so they can be applied after the dialog exists; each setter
     * returns the builder for chaining.
     */
    public static class GroupDialogBuilder {
        private Context context;
        private String title;
        private View contentView;
        private Spannable contentText;
        private Spannable buttonText;
        private ClickInterceptor interceptor;

        public GroupDialogBuilder(Context context) {
            this.context = context;
        }

        public GroupDialogBuilder setContentView(View view){
            this.contentView = view;
            return this;
        }

        public GroupDialogBuilder setButtonText(Spannable spannable){
            this.buttonText = spannable;
            return this;
        }

        public GroupDialogBuilder setTitle(String title){
            this.title = title;
            return this;
        }

        public GroupDialogBuilder setMessage(Spannable message){
            this.contentText = message;
            return this;
        }

        public GroupDialogBuilder setInterceptor(ClickInterceptor interceptor){
            this.interceptor = interceptor;
            return this;
        }

        /** Builds the dialog and shows it (create shows it too). */
        public GroupDialog show(){
            return create();
        }

        /**
         * A content view and a message are exclusive: setting both throws before any dialog is
         * made.
         */
        public GroupDialog create(){
            if (contentView != null && contentText != null){
                throw new IllegalStateException("GroupDialog");
            }
            GroupDialog dialog = new GroupDialog(context);
            // Must come before the setters below, because show runs onCreate, which finds the
            // title, button and content views; calling them earlier would hit null fields.
            dialog.show();

            if (title != null){
                dialog.setTitle(new SpannableString(title));
            } else {
                dialog.hideTitle();
            }

            if (buttonText != null){
                dialog.setButtonText(buttonText);
            }
            if (contentView != null){
                dialog.setContent(contentView);
            }
            if (contentText != null){
                dialog.setContentText(contentText);
            }

            if (interceptor != null){
                dialog.setInterceptor(interceptor);
            }
            return dialog;
        }
    }
}
