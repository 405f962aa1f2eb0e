/*
 * Draws and updates one file transfer row for FileTransferController, which calls its lifecycle
 * methods. The constructor inflates the bar, shows the file name and size, and can also show a
 * decoded preview. Queued and waiting states show the pending text. Started and progress updates
 * show the active area with a percentage. A failure hides both areas, switches to the failed icon
 * and may open an error dialog. A finished incoming transfer removes itself from the controller
 * and opens an image-share dialog. Each dialog goes through UIController when there is a current
 * activity, and through the overlay activity launchers otherwise.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblafen.service.flootingwindow.DialerNativeOverlayController$InCallDialogActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.ft2.FileTransferInfo;

public class FileTransferViewBar implements View.OnClickListener, FileTransferController.FileTransferView {

    private final View rootView;
    private final TextView fileSizeText;
    private final TextView fileNameText;
    private final TextView pendingText;
    private final View activeArea;
    private final TextView percentageText;
    private final TextView sendingText;
    private final ProgressBar progressBar;
    private final View separator1;
    private final View separator2;
    private final ImageButton cancelButton;
    private final ImageView previewImage;

    private final Context context;
    private final FileTransferController controller;
    /**
     * Taken from ftInfo.ftId at construction. Used as the key for cancelling and for removal from
     * the controller.
     */
    private final String transferId;

    /**
     * autoOpen and the dialog size are read only in onTransferReceived. Setters called after that
     * callback have no effect on the dialog.
     */
    private boolean autoOpen = true;
    private int dialogWidth = 300;
    private int dialogHeight = 300;

    /**
     * Stays at -1 until the first updatePercent, so getPercent reports -1 before any progress
     * arrives.
     */
    private int percent = -1;

	public FileTransferViewBar(Context c, FileTransferController control, FileTransferInfo ftInfo) {
        context = c;
        transferId = ftInfo.ftId;
        this.controller = control;
        rootView = LayoutInflater.from(context).inflate(R.layout.filetransfer_bar, null);

        fileSizeText = (TextView)rootView.findViewById(R.id.filetransfer_bar_filesize);
        fileNameText = (TextView)rootView.findViewById(R.id.filetransfer_bar_filename);
        pendingText  = (TextView)rootView.findViewById(R.id.filetransfer_bar_pending_area);
        activeArea   = rootView.findViewById(R.id.filetransfer_bar_active_area);
        percentageText = (TextView) rootView.findViewById(R.id.filetransfer_bar_sending_percentage_text);
        sendingText    = (TextView) rootView.findViewById(R.id.filetransfer_bar_sending_text);
        progressBar    = (ProgressBar) rootView.findViewById(R.id.filetransfer_bar_progressbar);
        separator1     = rootView.findViewById(R.id.filetransfer_bar_sep1);
        separator2     = rootView.findViewById(R.id.filetransfer_bar_sep2);
        cancelButton   = (ImageButton) rootView.findViewById(R.id.filetransfer_bar_cancel_button);
        cancelButton.setOnClickListener(this);
        previewImage = (ImageView)rootView.findViewById(R.id.filetransfer_bar_file_preview);
        // bindInfo restores the separators and the cancel icon, which onTransferFailed hides or
        // replaces.
        bindInfo(ftInfo);
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setDialogSize(int width, int height) {
        this.dialogWidth = width;
        this.dialogHeight = height;
    }

    @Override
    public View getView() {
        return rootView;
    }

	private void bindInfo(FileTransferInfo info) {
    	
        fileSizeText.setText(TimeFormatter.formatFileSize(info.fileSize));
        fileNameText.setText(info.filename);
        separator1.setVisibility(View.VISIBLE);
        separator2.setVisibility(View.VISIBLE);
        cancelButton.setImageResource(R.drawable.icon_cancel_button_bg);
        if (BeamApp.getConfig().showFilePreview) {
            previewImage.setVisibility(View.VISIBLE);
            // BitmapFactory.decodeFile returns null when the file can't be decoded, and setting a
            // null bitmap leaves the preview empty.
            Bitmap bitmap = BitmapFactory.decodeFile(info.filepath);
            previewImage.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onTransferQueued(FileTransferInfo ftInfo) {
        // Queued and waiting look the same: the progress area is hidden and the pending text is
        // shown. Only the message differs.
        activeArea.setVisibility(View.GONE);
        pendingText.setVisibility(View.VISIBLE);
        pendingText.setText(context.getString(R.string.chat_txtview_queued));
    }
    @Override
    public void onWaitingResponse(FileTransferInfo ftInfo) {
        activeArea.setVisibility(View.GONE);
        pendingText.setVisibility(View.VISIBLE);
        pendingText.setText(context.getString(R.string.chat_txtview_vait_response));
    }
    @Override
    public void onTransferStarted(FileTransferInfo ftInfo) {
        pendingText.setVisibility(View.GONE);
        activeArea.setVisibility(View.VISIBLE);
        if (ftInfo.isOutgoing){
            sendingText.setText(context.getString(R.string.chat_txtview_sending));
        }
        else{
            sendingText.setText(context.getString(R.string.chat_txtview_receiving));
        }
        // Shows the progress the transfer already has, without waiting for the next update.
        updatePercent(ftInfo);
    }

    @Override
    public void onTransferFailed(FileTransferInfo ftInfo) {
        Log.logDebug("FileTransferViewBar: updateFileTransferFailed: ftInfo.errorCode=", ftInfo.errorCode);
        pendingText.setVisibility(View.GONE);
        activeArea.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
        cancelButton.setImageResource(R.drawable.icon_circle_failed_bg);

        // A code of 0 is replaced with 12 before lookup. Code 2 changes the views but opens no
        // dialog. For example, errorCode 0 becomes 12 and its message is shown, while errorCode 2
        // shows nothing.
        int errorCode = ftInfo.errorCode == 0 ? 12 : ftInfo.errorCode;
        if(errorCode != 2) {
            String errorMsg = TimeFormatter.getFileTransferErrorMessage(errorCode);
            // With no current activity, the message is shown through the overlay activity instead
            // of UIController.
            if(UIController.getCurrentActivity() == null) {
                DialerNativeOverlayController$InCallDialogActivity.launchMessageDialog(context, context.getString(R.string.dialog_info), errorMsg);
            } else {
                UIController.showMessage(context.getString(R.string.dialog_info), errorMsg);
            }
        }
    }
    
    @Override
    public void onTransferReceived(FileTransferInfo ftInfo) {
        // Outgoing transfers do nothing here. An incoming one removes itself from the controller
        // before its image-share dialog opens.
        if (!ftInfo.isOutgoing) {
            controller.removeFileTransfer(transferId);

            if(UIController.getCurrentActivity() == null) {
                DialerNativeOverlayController$InCallDialogActivity.launchImageShareDialog(context, ftInfo.ftId, ftInfo.filepath, dialogWidth, dialogHeight, autoOpen);
            } else {
                BeamDialog.showImageShareSuccessDialog(context, ftInfo.ftId, ftInfo.filepath, dialogWidth, dialogHeight, autoOpen);
            }
        }
    }

    @Override
    public void updatePercent(FileTransferInfo ftInfo) {
    	// The int cast truncates toward zero. For example, a progress of 42.9 shows "42 %" and
    	// sets the bar to 42.
    	percent = (int) ftInfo.getProgress();
        percentageText.setText(percent + " " + "%");
        progressBar.setProgress(percent);
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view given this listener. It opens a confirmation dialog
        // and does not cancel directly.
        if (v == cancelButton) {
            if(UIController.getCurrentActivity() == null) {
                DialerNativeOverlayController$InCallDialogActivity.launchCancelFileDialog(context, transferId);
            } else {
                BeamDialog.showCancelFileDialog(context, transferId);
            }
        }
    }
    
    @Override
    public int getPercent(){
    	return percent;
    }
}
