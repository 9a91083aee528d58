/*
 * Placeholder wrapping one ImageLine; the wrapped line can be read and replaced through the
 * accessors.
 */
package com.solvilix.commons.reader.text;

public class ImagePlaceholder extends Placeholder {
    private ImageLine image;

    public ImagePlaceholder(ImageLine image) {
        this.image = image;
    }

    public ImageLine getImage() {
        return image;
    }

    public void setImage(ImageLine image) {
        this.image = image;
    }
}
