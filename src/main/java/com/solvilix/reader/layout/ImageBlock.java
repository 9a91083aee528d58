/*
 * Layout item that reserves room for an image scaled to a given width and later loads the bitmap
 * into an ImageView; draw paints nothing, so the image appears only through that view.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.solvilix.biz.common.util.ImageLoader;

public class ImageBlock extends LayoutItem {

    private ImageView imageView;
    private String imageUrl;


    public ImageBlock(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ImageBlock create(com.solvilix.reader.model.ImageBlock imageNode, int width, int height) {
        float originalWidth = imageNode.getWidth();
        float originalHeight = imageNode.getHeight();
        // Keeps the aspect ratio and caps the result at height - 1: width 600 for a 300 x 400
        // image gives 800, capped to 699 when height is 700. A zero source width with nonzero
        // height divides to Infinity and is capped the same way.
        int contentHeight = (int) ((width / originalWidth) * originalHeight);

        contentHeight = Math.min(contentHeight, height - 1);

        ImageBlock block = new ImageBlock(width, contentHeight);
        block.imageUrl = imageNode.getSource();

        return block;
    }

    public void loadInto(ImageView imageView) {
        this.imageView = imageView;
        ImageLoader.loadBitmap(imageView.getContext(), imageView, imageUrl);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int paddingTop, int lineHeight, int paddingBottom) {

    }
}
