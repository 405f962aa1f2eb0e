/*
 * Turns background setting changes into sketch directives and hands them to the presenter's
 * directive queue. A background-color change builds a color directive from the sketch manager's
 * current color. A background-image change builds an image directive from the manager's stored
 * background image. Any other key is only logged. Both directive kinds are stamped with the
 * current time as end time and with kind 0, then built and enqueued.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.drawing.SettingKey;
import com.meldevo.beam.sketch.drawing.SettingsListener;
import com.meldevo.beam.sketch.model.BackgroundColorBuilder;
import com.meldevo.beam.sketch.model.BackgroundImageBuilder;
import com.meldevo.beam.sketch.model.DirectiveBuilder;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.utils.Log;

class CanvasSettingListener implements SettingsListener {

    final SketchMapPresenter canvas;
    CanvasSettingListener(SketchMapPresenter canvas){
        this.canvas = canvas;
    }


    @Override
    public void onSettingChanged(SettingKey setting) {
        Log.log(SketchMapPresenter.TAG , " onSettingChanged: setting = " , setting);
        DirectiveBuilder builder = null;
        if (setting == SettingKey.BACKGROUND_COLOR){
            BackgroundColorBuilder colorUpdate = new BackgroundColorBuilder();
            colorUpdate.setColor(canvas.sketchManager.getBackgroundColor());
            builder = colorUpdate;
        } else if (setting == SettingKey.BACKGROUND_IMAGE){
            BackgroundImageBuilder imageUpdate = new BackgroundImageBuilder();
            imageUpdate.setMimeType(canvas.sketchManager.getBackgroundImage());
            imageUpdate.setImageUrl("Base64");
            builder = imageUpdate;
        } else {
            Log.log(SketchMapPresenter.TAG , " onSettingChanged: setting " + setting + " is not a directive ");
        }

        // The builder stays null only for keys that are neither background setting, so nothing is
        // enqueued for them.
        if (builder != null){
            builder.setEndTime(System.currentTimeMillis());
            builder.setKind(0);
            SketchDirective directive = builder.build();
            canvas.enqueueDirective(directive);
        }
    }



}
