/*
 * Shows a long toast on the activity that saved the image. The text is the fragment's save message
 * followed by the absolute path SaveImageTask wrote.
 */
package com.meldevo.beam;

import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class SaveSuccessToast extends SafeRunnable {
    final SaveImageTask saveTask;
    final String savedPath;

    SaveSuccessToast(SaveImageTask saveImageTask, String saveFilePath) {

        saveTask = saveImageTask;
        savedPath = saveFilePath;
    }

    @Override
    public void doRun() {
        Toast.makeText(saveTask.activity, saveTask.fragment.getString(R.string.whitBoard_interactif_save) + savedPath, Toast.LENGTH_LONG)
                .show();
    }
}
