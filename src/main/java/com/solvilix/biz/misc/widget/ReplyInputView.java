package com.solvilix.biz.misc.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.util.ImageUploader;

/**
 * The reply bar put into a screen's footer: a text field, a picture button that shows how many
 * pictures are picked (ImageUploader), and a send button. The listener is told of a send and of a
 * tap on the picture button.
 */
public class ReplyInputView {

    public interface OnInputListener {
        void onSend();

        void onPickImage();
    }

    private final View inputView;
    private final EditText contentInput;
    private final TextView imageButton;
    private OnInputListener listener;

    public ReplyInputView(Activity activity, ViewGroup parent) {
        inputView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_reply_input, parent, false);
        parent.addView(inputView);
        contentInput = (EditText) inputView.findViewById(R.id.reply_input_content);
        imageButton = (TextView) inputView.findViewById(R.id.reply_input_image);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickImage();
                }
            }
        });
        inputView.findViewById(R.id.reply_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSend();
                }
            }
        });
        refreshImages();
    }

    public void setHint(String hint) {
        contentInput.setHint(hint);
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    public void showInput() {
        inputView.setVisibility(View.VISIBLE);
    }

    public void hideInput() {
        inputView.setVisibility(View.GONE);
    }

    public View getInputView() {
        return inputView;
    }

    public String getContent() {
        return contentInput.getText().toString();
    }

    public void setContent(String content) {
        contentInput.setText(content);
        contentInput.setSelection(contentInput.length());
    }

    /** Shows the number of pictures picked for this reply. */
    public void refreshImages() {
        int count = ImageUploader.size();
        imageButton.setText(count > 0
                ? inputView.getResources().getString(R.string.biz_reply_input_images, count)
                : inputView.getResources().getString(R.string.biz_reply_input_image));
    }

    /**
     * Empties the field and the picture count after a reply was sent (the screen then empties the
     * picks themselves, ImageUploader.reset()).
     */
    public void reset() {
        contentInput.setText("");
        imageButton.setText(R.string.biz_reply_input_image);
    }
}
