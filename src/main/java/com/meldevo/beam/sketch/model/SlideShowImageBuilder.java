/*
 * Builds a slide-show image directive from an image URL, fit mode and MIME type, passed with the
 * inherited start time, end time and kind to SketchDtvSlideShowImage.
 */
package com.meldevo.beam.sketch.model;

public final class SlideShowImageBuilder extends DirectiveBuilder {

    private String imageUrl;
    /**
     * Defaults when never set: fitMode 0, and imageUrl and mimeType null.
     */
    private int fitMode;
    private String mimeType;

    @Override
    public SketchDirective build() {
        return createSlideShowImage();
    }

    public SlideShowImageBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public SlideShowImageBuilder setFitMode(int fitMode) {
        this.fitMode = fitMode;
        return this;
    }

    public SlideShowImageBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public SketchDtvSlideShowImage createSlideShowImage() {
        return new SketchDtvSlideShowImage(startTime, endTime, kind, imageUrl, fitMode, mimeType);
    }

}
