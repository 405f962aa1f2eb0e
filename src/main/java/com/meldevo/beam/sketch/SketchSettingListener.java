/*
 * Turns background setting changes into sketch directives and adds them through the controller, so
 * they are both drawn and sent. A background-color change builds a color directive from the shared
 * settings' current color. A background-image change builds an image directive from the stored
 * background image. Any other key is only logged. Both kinds are stamped with the current time as
 * end time and with kind 0 before being built.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.drawing.SettingKey;
import com.meldevo.beam.sketch.drawing.SettingsListener;
import com.meldevo.beam.sketch.model.BackgroundColorBuilder;
import com.meldevo.beam.sketch.model.BackgroundImageBuilder;
import com.meldevo.beam.sketch.model.DirectiveBuilder;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.utils.Log;

class SketchSettingListener implements SettingsListener {

    final SketchController controller;
    SketchSettingListener(SketchController controller){
        this.controller = controller;
    }

    @Override
    public void onSettingChanged(SettingKey setting) {
        Log.log(SketchController.tag , " onSettingChanged: setting = " , setting);
        DirectiveBuilder builder = null;
        if (setting == SettingKey.BACKGROUND_COLOR){
            BackgroundColorBuilder colorUpdate = new BackgroundColorBuilder();
            colorUpdate.setColor(this.controller.settings.getBackgroundColor());
            builder = colorUpdate;
        } else if (setting == SettingKey.BACKGROUND_IMAGE){
            BackgroundImageBuilder imageUpdate = new BackgroundImageBuilder();
            imageUpdate.setMimeType(this.controller.settings.getBackgroundImage());
            imageUpdate.setImageUrl("Base64");
            builder = imageUpdate;
        } else {
            Log.log(SketchController.tag , " onSettingChanged: setting " + setting + " is not a directive ");
        }

        // The builder stays null only for keys that are neither background setting, so nothing is
        // added for them.
        if (builder != null){
            builder.setEndTime(System.currentTimeMillis());
            builder.setKind(0);
            SketchDirective directive = builder.build();
            this.controller.addDirective(directive);
        }
    }



}
