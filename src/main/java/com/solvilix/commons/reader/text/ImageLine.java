/*
 * Line holding an Img and its display size. The image's dimensions are converted from dip through
 * UiUtil and then shrunk to fit a maximum width and height while keeping the aspect ratio. The
 * line's height is set to the scaled image height. extraHeight is stored separately and is not
 * added to that height.
 */
package com.solvilix.commons.reader.text;

import android.content.Context;

import com.solvilix.commons.reader.article.Img;
import com.solvilix.util.UiUtil;

public class ImageLine extends Line {
    private Img img;
    private float extraHeight;
    private float iwidth, iheight;

    public Img getImg() {
        return img;
    }

    public void setImg(Img img) {
        this.img = img;
    }

    public float getImageWidth() {
        return iwidth;
    }

    public float getImageHeight() { return iheight; }

    public float getExtraHeight() {
        return extraHeight;
    }

    public ImageLine(Img img, float maxWidth, float maxHeight, Context ctx, float extraHeight) {
        this.img = img;
        // Without a Context both sizes stay 0, so the line gets height 0.
        int width = ctx == null ? 0 : UiUtil.dip(ctx, img.getWidth());
        int height = ctx == null ? 0 : UiUtil.dip(ctx, img.getHeight());
        // Example: a 400x300 image with maxWidth 200 becomes 200x150; if maxHeight were 100, it
        // then becomes 133x100, cut to whole pixels. Only a too-wide image is scaled: one within
        // maxWidth keeps its size even if it is taller than maxHeight.
        if (width > maxWidth) {
            this.iwidth = (int) maxWidth;
            this.iheight = (int) (height * maxWidth / width);
            if (this.iheight > maxHeight) {
                this.iheight = (int) maxHeight;
                this.iwidth = (int) (width * maxHeight / height);
            }
        } else {
            this.iwidth = width;
            this.iheight = height;
        }
        this.extraHeight = extraHeight;
        this.setHeight(this.iheight);
    }
}
