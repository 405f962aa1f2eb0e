/*
 * Builds a background-image directive by collecting an image URL, fit mode and MIME type and
 * passing them after the inherited start time, end time and kind to SketchDtvBackgroundImage.
 */
package com.meldevo.beam.sketch.model;

public final class BackgroundImageBuilder extends DirectiveBuilder {

    private String imageUrl;
    /**
     * If left unset, fitMode is 0 and both strings are null, and they are passed on unchanged.
     */
    private int fitMode;
    private String mimeType;

    @Override
    public SketchDirective build() {
        return createBackgroundImage();
    }

    public BackgroundImageBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BackgroundImageBuilder setFitMode(int fitMode) {
        this.fitMode = fitMode;
        return this;
    }

    public BackgroundImageBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public SketchDtvBackgroundImage createBackgroundImage() {
        return new SketchDtvBackgroundImage(startTime, endTime, kind, imageUrl, fitMode, mimeType);
    }
}
