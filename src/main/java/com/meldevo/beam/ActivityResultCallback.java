/*
 * Single-method callback that receives an activity result code together with its returned Intent.
 */
package com.meldevo.beam;

import android.content.Intent;

public interface ActivityResultCallback {
    public void onResult(int activityResult, Intent data);
}
