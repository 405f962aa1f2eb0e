/*
 * Builds and shows the app's confirmation, warning and information dialogs, pop ups and toasts,
 * mostly through AlertDialog.Builder, with button listeners that call OblafenController services
 * (blocking, file transfer, messaging, provisioning) or start activities. Some methods show the
 * dialog themselves, while showContactDialog and the build methods return an unshown AlertDialog
 * for the caller to show. Several messages are handed to UIController (showMessage, postMessage,
 * postPendingTask) instead of being built here. The service pop ups read a setting first, show a
 * custom Dialog only when it allows, and write the checkbox choice back through ShowPopUpCallBack
 * before PopUpCallBack lets the caller go on. Nested abstract classes build the call transfer and
 * identity selection dialogs and leave the follow-up actions to subclasses.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ContactCardActivity;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.PhoneLinesManagementActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.SettingsCallVideoActivity;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessageSession;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.telephony.TelephonyService;

/**
 *
 * Static helpers that build and show the app's dialogs, pop ups and toasts.
 *
 */
@SuppressWarnings("unused")
public class BeamDialog {

    /**
     * Asks the user to confirm removing uri from the blocked list, with uri substituted into the
     * message. The positive button goes straight to the caller's listener, which must do the
     * unblocking itself, because this method never touches the blocked list. Cancel only
     * dismisses, so the caller hears nothing when the user declines.
     */
    public static void showRemoveBlockedDialog(Context context, final String uri,
            final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.beamdialog_unblock));
        alert.setMessage(String.format(
                context.getString(R.string.beamdialog_remove_from_blocked), uri));

        // Yes
        alert.setPositiveButton(
                context.getString(R.string.dialog_yes), listener);

        // No
        alert.setNegativeButton(
                context.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The dialog is created and shown here and is not returned, so the caller has no handle to
        // dismiss it later.
        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * Confirms clearing all junk. As in showRemoveBlockedDialog, the actual clearing happens in
     * the caller's positive listener, and Cancel only dismisses.
     */
    public static void showClearJunkDialog(Context context,
            final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.beamdialog_clear));
        alert.setMessage(context.getString(R.string.beamdialog_clear_all_junk));

        // Yes
        alert.setPositiveButton(
                context.getString(R.string.dialog_yes), listener);

        // No
        alert.setNegativeButton(
                context.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * Warns that sending a file of sizeBytes may add charges. With setCancelable(false) the back
     * key can't close it, so it closes through Yes or Cancel and the matching caller listener
     * runs. A null listener still closes the dialog but reports nothing.
     */
    public static void showFileSizeWarningDialog(Context context, final long sizeBytes,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.beamdialog_warning));
        // The readable size from TimeFormatter.formatFileSize fills the resource's placeholder.
        // For example, the sizeBytes of a large video become its formatted size inside the charge
        // sentence.
        String size = TimeFormatter.formatFileSize(sizeBytes);
        String msg = String.format(
                context.getString(R.string.beamdialog_send_add_charges), size);
        alert.setMessage(msg);
        alert.setCancelable(false);

        // The checkbox layout is added only when the app config flag is set. This method never
        // reads the checkbox, so a listener that needs its state must look it up through the
        // DialogInterface it receives.
        if (BeamApp.getConfig().showFileSizeWarningCheckbox) {
            LayoutInflater factory = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with a null root because the AlertDialog gives it a parent on
            // setView, so the XML root's layout params are not applied.
            View layout = factory.inflate(
                    R.layout.dialog_file_size_warning_checkbox, null);
            alert.setView(layout);
        }

        // Yes
        alert.setPositiveButton(context.getString(R.string.dialog_yes),
                listener);

        // No
        alert.setNegativeButton(context.getString(R.string.dialog_cancel),
                cancelListener);
        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * Shows the video compression message with maxSizeBytes formatted into it. Unlike
     * showFileSizeWarningDialog, the checkbox layout is always added, whatever the config flag
     * says. There is a single OK button and setCancelable(false), so the listener is the only way
     * the dialog reports closing.
     */
    public static void showCompressWarningDialog(Context context, final long maxSizeBytes,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.beamdialog_warning));
        String size = TimeFormatter.formatFileSize(maxSizeBytes);
        alert.setMessage(String.format(context.getString(R.string.beamdialog_compress_video_msg), size));
        alert.setCancelable(false);
        // The listener reads both checkboxes of this layout.
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alert.setView(factory.inflate(R.layout.dialog_file_size_warning_checkbox, null));
        alert.setPositiveButton(context.getString(R.string.dialog_ok), listener);
        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * Warns about charges when several files are sent. The size in the message is read from
     * OblafenController.getFtWarnSizeBytes at show time rather than passed in, so it follows the
     * controller's current threshold.
     */
    public static void showMultipleChargesDialog(Context context,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.beamdialog_warning));
        // If the controller's threshold changes after the dialog is built, the text already shown
        // keeps the old value.
        long size = OblafenController.getInstance().getFtWarnSizeBytes();
        String sizeStr = TimeFormatter.formatFileSize(size);
        String msg = String.format(
                context.getString(R.string.beamdialog_send_add_charges_multiple), sizeStr);

        alert.setMessage(msg);
        alert.setCancelable(false);

        // Yes
        alert.setPositiveButton(context.getString(R.string.dialog_yes),
                listener);

        // No
        alert.setNegativeButton(context.getString(R.string.dialog_cancel),
                cancelListener);
        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * Tells the user the file of sizeBytes is too large to send. It has only OK and is not
     * cancelable, so listener is the single exit. The checkbox layout is added under the same
     * config flag as the size warning.
     */
    public static void showFileTooLargeDialog(Context context, final long sizeBytes,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.dialog_info));
        String size = TimeFormatter.formatFileSize(sizeBytes);
        String msg = String.format(
                context.getString(R.string.beamdialog_file_too_large), size);
        alert.setMessage(msg);
        alert.setCancelable(false);

        if (BeamApp.getConfig().showFileSizeWarningCheckbox) {
            LayoutInflater factory = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = factory.inflate(
                    R.layout.dialog_file_size_warning_checkbox, null);
            alert.setView(layout);
        }

        // ok
        alert.setPositiveButton(context.getString(R.string.dialog_ok), listener);

        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * Returns text only and shows nothing. The string comes from UIController.getAppContext(), so
     * it can be called where no Activity is at hand, and the caller decides where the message
     * appears.
     */
    public static String formatReceiveChargesMessage(final long sizeBytes) {
        String size = TimeFormatter.formatFileSize(sizeBytes);
        String msg = String.format(UIController.getAppContext().getString(
                R.string.beamdialog_receive_add_charges), size);
        return msg;
    }

    /**
     * errorCode 2 selects the too-large text with sizeBytes formatted in, and any other code
     * selects the generic can't-load text and ignores sizeBytes. For example, errorCode 2 gives
     * the too-large sentence with the formatted size, while errorCode 0 gives the can't-load
     * sentence. Display is left to UIController.postMessage, and finishOnClose is passed through
     * unchanged.
     */
    public static void showFileErrorDialog(Activity activity, int errorCode, final long sizeBytes,
            boolean finishOnClose) {
        String title = activity.getString(R.string.dialog_info);
        String msg;
        if (errorCode == 2) {
            String size = TimeFormatter.formatFileSize(sizeBytes);
            msg = String.format(
                    activity.getString(R.string.beamdialog_file_too_large), size);
        } else {
            msg = activity.getString(R.string.beamdialog_file_cant_load);
        }
        UIController.postMessage(activity, title, msg, finishOnClose);
    }

    /**
     * Builds the receive-side too-large text, with fileName in the first placeholder and the
     * formatted size in the second. The argument order must match the resource.
     */
    public static String formatReceiveFileTooLarge(final String fileName, final long sizeBytes) {
        String size = TimeFormatter.formatFileSize(sizeBytes);
        String msg = String.format(
                UIController.getAppContext().getString(R.string.beamdialog_receive_file_too_large),
                fileName, size);
        return msg;
    }

    /**
     * Returns the broken-file text with fileName filled in, without showing anything.
     */
    public static String formatReceiveBrokenFile(final String fileName) {
        String msg = String.format(
                UIController.getAppContext().getString(R.string.beamdialog_receive_broken_file),
                fileName);
        return msg;
    }

    /**
     * Asks whether to block incoming messages from displayName. On Block, uri is added to the
     * messaging service's blocked list, and runnable runs only after that call returns normally.
     * Any exception from either step is printed and reported with the block-failed message
     * instead.
     */
    public static void showBlockDialog(final Activity activity, final String uri,
            String displayName, final Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setIcon(R.drawable.icon_block);
        builder.setTitle(activity.getString(R.string.beamdialog_block));

        String msg = String.format(
                activity.getString(R.string.beamdialog_block_incoming_msg), displayName);
        builder.setMessage(msg);

        // Block
        builder.setPositiveButton(activity.getString(R.string.beamdialog_block),
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("boxing")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the service call, so it is already gone
                        // when an error message appears.
                        dialog.dismiss();
                        try {
                            OblafenController.getInstance().getMessagingService()
                                    .addBlockedUri(uri);

                            runnable.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIController.showMessage(
                                    activity.getString(R.string.dialog_error),
                                    activity.getString(R.string.beamdialog_block_failed));
                        }
                    }
                });
        // Cancel
        builder.setNegativeButton(activity.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alt = builder.create();
        alt.show();
    }


    /**
     * Offers to unblock displayName before the action the caller wanted. On Unblock the uri is
     * removed from the blocked list. If that throws, the user sees the unblock-failed message, but
     * the dialog is still dismissed and listener still runs, so the original action goes ahead
     * either way. Cancel skips listener entirely.
     */
    public static void showUnblockBeforeActionDialog(final Context context,
            String displayName, final Uri uri, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.beamdialog_unblock));
        String msg = String.format(
                context.getString(R.string.beamdialog_remove_from_blocked_before_action),
                displayName);

        builder.setMessage(msg);

        // Unblock
        builder.setPositiveButton(
                context.getString(R.string.beamdialog_unblock),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            OblafenController.getInstance().getMessagingService()
                                    .removeBlockedUri(uri.getUri());
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIController.showMessage(context.getString(R.string.dialog_error),
                                    context.getString(R.string.beamdialog_unblock_failed));
                        }
                        // The original action receives this dialog and the positive button's which
                        // value. A null listener means the caller only wanted the unblock.
                        dialog.dismiss();
                        if (listener != null) {
                            // Call the original action listener
                            listener.onClick(dialog, which);
                        }
                    }
                });
        // Cancel
        builder.setNegativeButton(
                context.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alt = builder.create();
        alt.show();
    }

    /**
     * Mirrors showBlockDialog for removal: runnable runs only when removeBlockedUri returns
     * without throwing, and any failure is printed and shown as the unblock-failed message.
     */
    public static void showUnblockUserDialog(final Context context, final String uri,
            String displayName, final Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.beamdialog_unblock));
        String msg = String.format(
                context.getString(R.string.beamdialog_unblock_user), displayName);

        builder.setMessage(msg);

        // Unblock
        builder.setPositiveButton(
                context.getString(R.string.beamdialog_unblock),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            OblafenController.getInstance().getMessagingService().removeBlockedUri(uri);
                            runnable.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIController.showMessage(
                                    context.getString(R.string.dialog_error),
                                    context.getString(R.string.beamdialog_unblock_failed));
                        }
                    }
                });

        // Cancel
        builder.setNegativeButton(
                context.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alt = builder.create();
        alt.show();
    }

    /**
     * Builds on UIController.getCurrentActivity() rather than on context, so the dialog appears
     * over whatever activity is current. context is used only for the failure toast. Yes asks the
     * file transfer service to cancel the transfer keyed by filePath. No has an empty listener and
     * relies on the automatic dismissal.
     */
    public static void showCancelFileDialog(Context context,
            final String filePath) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                 UIController.getCurrentActivity());
         alert.setTitle(UIController.getString(R.string.dialog_cancel));
         alert.setMessage(UIController
                 .getString(R.string.chat_txtview_cancel_file));

         // Yes
         alert.setPositiveButton(UIController.getString(R.string.dialog_yes),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         // Any failure to cancel, Throwable included, is logged and the user told.
                         try {
                             OblafenController.getInstance().getFt2Service().cancel(filePath);
                         } catch (Throwable e) {
                             e.printStackTrace();
                             Toast.makeText(context, R.string.filetransfer_cancel_failed, Toast.LENGTH_LONG).show();
                         }
                     }
                 });

         // No
         alert.setNegativeButton(UIController.getString(R.string.dialog_no),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                     }
                 });
         AlertDialog alt = alert.create();
         alt.show();
    }

    /**
     * Shows the image at path as a thumbnail scaled with desiredThumbSize and screenW. If loading
     * throws, b stays null and the dialog opens with an empty ImageView. The View button exists
     * only when canShowImage and opens path in an outside app. Each way of closing, whether View,
     * Close or a back-key cancel, calls BeamApp.notifyUserChanged(filePath) once.
     */
    public static void showImageShareSuccessDialog(final Context context, final String filePath,
            final String path, int desiredThumbSize, int screenW, boolean canShowImage) {
        Log.log("BeamDialog: showImageShareSuccessDialog: filepath=", path);
        Bitmap b = null;
        try {
            b = UIController.loadBitmap(path, desiredThumbSize, screenW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ImageView layout = new ImageView(context);
        layout.setImageBitmap(b);
        builder.setView(layout);
        if (canShowImage) {
            // view
            builder.setPositiveButton(context.getString(R.string.dialog_view),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // path is the file opened and shown, while filePath is only the key
                            // handed to notifyUserChanged. The two parameters can differ.
                            TimeFormatter.openFileWithNativeApp(context, path);
                            BeamApp.notifyUserChanged(filePath);
                        }
                    });
        }
        // Close
        builder.setNegativeButton(context.getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        BeamApp.notifyUserChanged(filePath);
                    }

                });
        // Button clicks dismiss rather than cancel, so this listener runs only for back or outside
        // cancels and never doubles the notification from the buttons.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BeamApp.notifyUserChanged(filePath);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers an incoming image from contact, which must be non-null because its displayName is
     * read. The message is the incoming line and, when getFileTransferSizeStatus(size, true)
     * returns 1, a size warning after a space, then a newline and the formatted size. Backing out
     * of the dialog neither accepts nor rejects the transfer.
     */
    public static void showImageShareIncomingDialog(final Activity activity,
            final FileTransferController caller, final FileTransferInfo transferInfo,
            Contact contact, final String contactUri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.beamdialog_image_share_title));

        final long size = transferInfo.fileSize;
        int warnSize = TimeFormatter.getFileTransferSizeStatus(size, true);
        StringBuilder msg = new StringBuilder();
        msg.append(String.format(
                activity.getString(R.string.beamdialog_image_share_incoming_msg),
                contact.displayName));
        // For example, a status of 1 gives "incoming line + space + warning + newline + size
        // line", and any other status gives "incoming line + newline + size line".
        if (warnSize == 1) {
            msg.append(" ").append(activity
                    .getString(R.string.beamdialog_image_share_size_warning));
        }
        msg.append("\n").append(String.format(
                activity.getString(R.string.beamdialog_image_share_file_size),
                TimeFormatter.formatFileSize(size)));

        builder.setMessage(msg.toString());

        // Accept
        builder.setPositiveButton(activity.getString(R.string.dialog_accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // acceptIncoming runs before addFileTransfer, so the caller records
                            // the transfer only when the accept did not throw. A failure shows the
                            // accept-error message.
                            OblafenController.getInstance().getFt2Service()
                                    .acceptIncoming(transferInfo.ftId, contactUri);
                            caller.addFileTransfer(transferInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIController.showMessage(
                                    activity.getString(R.string.dialog_error),
                                    activity.getString(R.string.beamdialog_image_share_error_accept));
                        }
                    }
                });
        // Cancel
        builder.setNegativeButton(activity.getString(R.string.dialog_decline),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A failed reject is only printed, and the user is not told.
                            OblafenController.getInstance().getFt2Service()
                                    .rejectIncoming(transferInfo.ftId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog alt = builder.create();
        alt.show();
    }

    /**
     * Shows the video share disabled message as a long toast centered on screen.
     */
    public static void showSendingVideoShareDisabledToast(Context context) {
        Toast toast = Toast.makeText(context,
                context.getString(R.string.beamdialog_sending_video_share_disabled),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * errorCode is turned into text for the first placeholder, and the full name string from
     * resources fills the second.
     */
    public static void showVideoCallCodecErrorToast(Context context, int errorCode) {
        String message = String.format(context.getString(R.string.beamdialog_video_call_codec_error),
                    String.valueOf(errorCode), context.getString(R.string.hd_video_call_term_full_name));
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The toast sits at the top center, 200 pixels down. remoteContact must be non-null because
     * its displayName fills the message.
     */
    public static void showFullscreenRemovedToast(Context context, Contact remoteContact) {
        String msg = String.format(context.getString(R.string.video_call_fullscreen_removed_video),
                remoteContact.displayName);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }

    /**
     * Uses a fixed message with the same top placement but a short duration. remoteContact does
     * not shape the text.
     */
    public static void showFullscreenLocalRemovedToast(Context context, Contact remoteContact) {
        String msg = context.getString(R.string.video_call_fullscreen_local_video_removed);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }

    /**
     * Shows the sign-in delay message as a long centered toast.
     */
    public static void showSignInTimeoutToast(Context context) {
        Toast toast = Toast.makeText(context,
                context.getString(R.string.signin_timeout_delay), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * String.format with no arguments still parses format specifiers, so the resource text must
     * not contain a bare percent sign. The message is queued through UIController.postPendingTask
     * rather than shown here.
     */
    public static void showVideoCallCancelDialog(Context context, Contact remoteContact) {
        String msg = String.format(context.getString(R.string.beam_dialog_video_call_cancel));
        UIController.postPendingTask(msg, true, true);
    }

    /**
     * The offline message goes through UIController.postPendingTask with the same two flags as the
     * video call cancel message.
     */
    public static void showServiceOfflineDialog(Context context) {
        UIController.postPendingTask(context.getString(R.string.beam_dialog_service_offline), true, true);
    }

    /**
     * Shows the chat unavailable text under the info title via UIController.showMessage.
     */
    public static void showChatUnavailable(Context context) {
        String msg = context.getString(R.string.beam_dialog_chat_unavailable);
        UIController.showMessage(context.getString(R.string.dialog_info), msg);
    }

    /**
     * Shows the feature-not-available text under the info title via UIController.showMessage.
     */
    public static void showFeatureNotAvailableDialog(Context context) {
        String msg = context.getString(R.string.beam_dialog_feature_not_available);
        UIController.showMessage(context.getString(R.string.dialog_info), msg);
    }

    /**
     * Hands UIController.showIconDialog both the resource id and the loaded Drawable of the same
     * icon, with the accepted wifi calling text as the body.
     */
    public static void showWifiCallingDialog(Context context) {
        String boldTxt = context.getString(R.string.beam_dialog_first_time_dialer_dislayed_accepted_wifi_calling);
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_card_call_wifi_yellow);
        String title = context.getString(R.string.beam_dialog_first_time_dialer_dislayed_title);
        UIController.showIconDialog(title, R.drawable.icon_card_call_wifi_yellow, boldTxt,
                drawable);
    }

    /**
     * Offers to send a failed chat entry again. The positive label and the flag passed to
     * ChatActivity.sendMessageAgain depend on config and inbox mode. The resend reaches
     * ChatActivity only if it is the current activity at click time. Otherwise the click just
     * dismisses.
     */
    public static void showResendDialog(Context context, final HistoryEntry chat) {
        int chatMode = TimeFormatter.getInboxMode();
        String msg = context.getString(R.string.beamdialog_chat_sendagain_txt);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_info));
        builder.setMessage(msg);
        boolean doResend;
        String resendTxt;
        // For example, config "1" with inbox mode 2 gives the send-as-SMS label and false. Config
        // "1" with mode 0 gives the resend label and true. Config absent or anything else gives
        // the resend label and true.
        if ("1".equals(OblafenController.getInstance().getConfig("Android.ResendAsSms"))
                && chatMode != 0) {
            doResend = false;
            resendTxt = context.getString(R.string.chat_send_as_sms);
        } else {
            doResend = true;
            resendTxt = context.getString(R.string.dialog_resend);
        }
        // A final copy of doResend is needed so the anonymous listener can capture it.
        final boolean isPositive = doResend;

        // Resend
        builder.setPositiveButton(resendTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Activity activity = UIController.getCurrentActivity();
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).sendMessageAgain(chat, isPositive);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel
        builder.setNegativeButton(context.getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // builder.show() creates and shows the dialog in one call, and the AlertDialog is not
        // kept.
        builder.show();
    }

    /**
     * Resends an instant message by looking up its session by msg.content2 and sending msg.content
     * again. If the lookup gives no usable session or sendMessage throws, the exception is caught
     * and the send-failed message is shown.
     */
    public static void showResendMessageDialog(final Context context, final HistoryEntry msg) {
        String txt = context.getString(R.string.beamdialog_chat_sendagain_txt);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_info));
        builder.setMessage(txt);
        String resendTxt = context.getString(R.string.dialog_resend);

        // Resend
        builder.setPositiveButton(resendTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    InstantMessageSession session = OblafenController.getInstance().getImService()
                            .getSessionWithId(msg.content2);
                    session.sendMessage(msg.content);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIController.showMessage(
                            context.getString(R.string.dialog_error),
                            context.getString(R.string.chat_send_msg_failed));
                }
            }
        });

        // Cancel
        builder.setNegativeButton(context.getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    // Chat utils
    public static void showImageSharePickerDefault(Context context, final String contactUri) {
        showImageSharePicker(context, contactUri, null);
    }

    /**
     * Lists camera and gallery, then starts a file transfer to contactUri with the source code
     * that matches the chosen row. The uri list always holds exactly one entry. Picking a row
     * dismisses without calling cancelListener, which runs only when the picker is cancelled.
     */
    public static void showImageSharePicker(final Context context, final String contactUri, 
            final DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.beamdialog_imageshare_title));
        CharSequence[] items = new CharSequence[] {
                context.getString(R.string.beamdialog_imageshare_camera),
                context.getString(R.string.beamdialog_imageshare_gallery)
        };
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.setItems(items,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // First item is the camera, second the gallery
                int imageSource = (which == 0) ? 4 : 1;
                ArrayList<Uri> uris = new ArrayList<oblafen.Uri>();
                uris.add(new Uri(contactUri));
                FileTransferActivity.startTransferDefault(context, uris, imageSource);
            }
        });
        AlertDialog alt = builder.create();
        alt.show();
    }

    /**
     * Plain list dialog whose listener receives the index of the chosen entry in items as which.
     */
    public static void showItemsDialog(final Activity parent, int titleId, final String[] items,
            final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(parent.getString(titleId));
        builder.setItems(items, listener);
        AlertDialog alt = builder.create();
        alt.show();
    }


    /**
     * Builds, without showing it, the dialog about a contact: its name as title, the message, and
     * a button to its contact card; an unknown contact shows the message alone.
     */
    public static AlertDialog showContactDialog(final Activity activity, final Contact contact, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.dialog_icon);
        builder.setMessage(message);
        // A contact without a uid is treated like no contact, with the info title and no View
        // button, since the contact card is opened by uid.
        if (contact != null && contact.uid != null) {
            builder.setTitle(contact.displayName);
            builder.setPositiveButton(activity.getString(R.string.dialog_view), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ContactCardActivity.start(activity, contact.uid);
                }
            });
        } else {
            builder.setTitle(activity.getString(R.string.dialog_info));
        }
        // A null listener on Close still dismisses the dialog, so no handler is needed.
        builder.setNegativeButton(activity.getString(R.string.dialog_close), null);
        return builder.create();
    }

    // Builds welcome dialog
    public static AlertDialog buildWelcomeDialog(final Activity activity) {
        String appName = activity.getString(R.string.app_name);
        String welcomeMessage =
                String.format(activity.getString(R.string.contacts_welcome_message), appName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_welcome));
        builder.setMessage(welcomeMessage);
        builder.setIcon(R.drawable.dialog_icon);

        // Play
        builder.setPositiveButton(activity.getString(R.string.dialog_play_video),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TimeFormatter.playIntroVideo(activity);
                    }
                });

        // Cancel
        builder.setNegativeButton(activity.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();
    }

    /**
     * Shows the not-connected message under the info title. showServiceUnavailableDialog picks
     * this one in most cases.
     */
    public static void showJoynNotConnectedDialog(Context context) {
        UIController.showMessage(context.getString(R.string.dialog_info),
                context.getString(R.string.beam_dialog_joyn_not_connected));
    }

    /**
     * Offers the apps that can send text, to tell others about the app.
     */
    public static void showShareDialog(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // getString with a format argument fills the app name into the share text directly.
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_dialog_text,
                activity.getString(R.string.app_name)));
        // The intent is wrapped in createChooser, so the system shows the app list each time
        // instead of using a default app.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_dialog_title)));
    }

    /**
     * Reports a failed call under the error title through UIController.showMessage.
     */
    public static void showCallFailedDialog(Context context) {
        UIController.showMessage(context.getString(R.string.dialog_error),
                context.getString(R.string.dialer_incall_failed_call));
    }

    /**
     * Explains a chat entry's status in one reason line of the chat_statuses_info layout. File
     * transfers branch on extraFlags: failed shows a reason chosen by sns, forbidden incoming
     * shows the blacklisted status, and successful lists participant names. Group chats list names
     * from entry.fileSizeText. Any exception is printed and the dialog still opens. Where no
     * branch runs, for example a null entry, the reason area keeps its layout default visibility.
     */
    public static void showChatStatusesInfoDialog(Context context, HistoryEntry entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_info));
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.chat_statuses_info, null);
        try {
            if (entry != null && entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
                Log.log("BeamDialog : showChatStatusesInfoDialog : entry.extraFlags = " + entry.extraFlags);
                Log.log("BeamDialog : showChatStatusesInfoDialog : entry.sns = " + entry.sns);
                if (entry.extraFlags == FileTransferInfo.STATE_FAILED) {
                    // Failed transfer: show the reason
                    TextView reasonTxt = (TextView) layout.findViewById(R.id.statuses_ft_failed_reason);
                    // Each sns code picks one reason string, and codes 1, 3, 5, 10 and 17 also
                    // insert entry.remoteDisplayName. Codes 101, 13 and any unlisted code share
                    // the session-failed text, so sns 42 reads the same as 101.
                    if (entry.sns == 2) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_cancel_by_local));
                    } else if (entry.sns == 1) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_cancel_by_remote,
                                entry.remoteDisplayName));
                    } else if (entry.sns == 6) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_interrupted_by_local));
                    } else if (entry.sns == 5) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_interrupted_by_remote,
                                entry.remoteDisplayName));
                    } else if (entry.sns == 100) {
                        reasonTxt.setText(context.getString(R.string.incoming_filetransfer_no_space_desc));
                    } else if (entry.sns == 4) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_rejected_by_local));
                    } else if (entry.sns == 3) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_rejected_by_remote,
                                entry.remoteDisplayName));
                    } else if (entry.sns == 17) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_remote_offline,
                                entry.remoteDisplayName));
                    } else if (entry.sns == 11) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_time_out));
                    } else if (entry.sns == 16) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_file_to_big));
                    } else if (entry.sns == 10) {
                        reasonTxt.setText(context.getString(R.string.filetransfer_error_remote_is_blocked,
                                entry.remoteDisplayName));
                    } else if (entry.sns == 101) {
                        reasonTxt.setText(context.getString(R.string.incoming_filetransfer_session_failed));
                    } else if (entry.sns == 13) {
                        reasonTxt.setText(context.getString(R.string.incoming_filetransfer_session_failed));
                    } else {
                        reasonTxt.setText(context.getString(R.string.incoming_filetransfer_session_failed));
                    }
                    layout.findViewById(R.id.statuses_ft_failed_area).setVisibility(View.VISIBLE);
                } else if (entry.extraFlags == FileTransferInfo.STATE_FORBIDDEN && !entry.isOutgoing) {
                    ((TextView) layout.findViewById(R.id.statuses_ft_failed_reason))
                            .setText(context.getString(R.string.contact_group_card_status,
                                    context.getString(R.string.incoming_filetransfer_mime_type_blacklisted)));
                    layout.findViewById(R.id.statuses_ft_failed_area).setVisibility(View.VISIBLE);
                } else if (entry.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                    Log.debug("BeamDialog: showChatStatusesInfoDialog: content5=", entry.imdn,
                            ", content6=", entry.resumeToken);
                    String participants = entry.resumeToken;
                    // Outgoing entries pass null, so getParticipantsNames returns null and the
                    // area is hidden. Names appear only for incoming ones, read from
                    // entry.resumeToken.
                    String names = getParticipantsNames(context, entry.isOutgoing ? null : participants);
                    if (names != null && names.length() != 0) {
                        ((TextView) layout.findViewById(R.id.statuses_ft_failed_reason))
                                .setText(context.getString(R.string.group_chat_status_detailed, names));
                        layout.findViewById(R.id.statuses_ft_failed_area).setVisibility(View.VISIBLE);
                    } else {
                        layout.findViewById(R.id.statuses_ft_failed_area).setVisibility(View.GONE);
                    }
                }
            } else if (entry != null && entry.type == HistoryEntry.TYPE_GROUP_CHAT) {
                // This inner try keeps a name lookup failure from skipping the rest. The layout is
                // still attached and the dialog still shown.
                try {
                    Log.debug("BeamDialog: showChatStatusesInfoDialog: content3=", entry.fileSizeText);
                    String names = getParticipantsNames(context, entry.fileSizeText);
                    if (names != null && names.length() != 0) {
                        ((TextView) layout.findViewById(R.id.statuses_ft_failed_reason))
                                .setText(context.getString(R.string.group_chat_status_detailed, names));
                        layout.findViewById(R.id.statuses_ft_failed_area).setVisibility(View.VISIBLE);
                    } else {
                        layout.findViewById(R.id.statuses_ft_failed_area).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is attached after all branches, so a failure part way shows whatever had been
        // filled in so far.
        builder.setView(layout);
        // Ok
        builder.setPositiveButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // Resolves a comma separated list of uris to their contacts' display names
    private static String getParticipantsNames(Context context, String participants) {
        String names = null;
        String[] uris;
        if (participants != null) {
            uris = participants.split(",");
        } else {
            uris = null;
        }
        if (uris != null && uris.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (String uri : uris) {
                Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
                        new Uri(uri));
                // The separator goes before every name except the first, so the result never
                // starts or ends with ", ".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(contact.displayName);
            }
            names = builder.toString();
        }
        return names;
    }

    /**
     * Builds a dialog to compose a call subject. At the end opens a
     * dialer activity with provided information
     */
    public static AlertDialog buildComposeCallSubjectDialog(final Activity activity,
            Contact contact, final String uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.beamdialog_compose_ps_call_subject_title);
        
        // Add edit text
        final EditText input = new EditText(activity);
        // The entered text becomes the call subject passed to the dialer.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        String hint = activity.getString(R.string.beamdialog_compose_ps_call_subject_hint);
        input.setHint(hint);
        builder.setView(input);

        builder.setIcon(R.drawable.dialog_icon);
        builder.setPositiveButton(R.string.beamdialog_compose_ps_call_subject_call_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() closes the dialog, but the EditText keeps its text, so reading
                        // it afterwards still works. An empty field passes an empty subject.
                        dialog.cancel();
                        String callTitle = input.getText().toString();
                        Log.log("BeamDialog : buildComposeCallTilteDialog: entered title :  ", callTitle);
                        startDialerCall(activity, uri, callTitle);
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
            new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Starts the in-call activity with the subject. If a call is already active, the exception is
     * printed and UIController.notifyResume() is called instead. A PortalErrorException leads to
     * showServiceUnavailableDialog, which chooses which message to show. Any other exception
     * propagates to the caller.
     */
    static void startDialerCall(Activity activity, String uri, String callSubject) {
        try {
            DialerInCallActivity.launchWithSubject(activity, uri, callSubject);
        } catch (CallAlreadyActiveException e) {
            e.printStackTrace();
            UIController.notifyResume();
        } catch (PortalErrorException e) {
            showServiceUnavailableDialog(activity);
        }
    }

    /**
     * Builds, without showing, the SMS invitation dialog. The link line is formatted with
     * countryCode, and the editable name starts as displayName. Send builds the body from the
     * edited name and the link and sends it to phoneNumber. Both buttons finish the host activity
     * unless it is already finishing. Backing out of the dialog finishes nothing.
     */
    public static AlertDialog buildSmsInvitationDialog(final Activity activity,
            final String displayName, final String phoneNumber, final String countryCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater factory = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(
                R.layout.sms_invitation_dialog, null);
        TextView name = (TextView) layout.findViewById(R.id.name);
        TextView linkTxt = (TextView) layout.findViewById(R.id.link_text);
        final String invitationLink = String.format(
                activity.getString(R.string.beam_dialog_send_invitation_line2), countryCode);
        linkTxt.setText(invitationLink);
        final EditText nameInput = (EditText) layout.findViewById(R.id.name_input);
        nameInput.setText(displayName);
        Log.log("BeamDialog : buildSMSInvitationDialog : displayName = ", displayName);

        builder.setIcon(R.drawable.dialog_icon);
        builder.setPositiveButton(R.string.dialog_send,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            SmsManager smsManager = SmsManager.getDefault();
                            String txt = nameInput.getText().toString();
                            String smsBody = buildInvitationBody(txt, invitationLink);
                            String destPhoneNumber = phoneNumber;
                            Log.log("BeamDialog : buildSMSInvitationDialog : destPhoneNumber=", destPhoneNumber);
                            Log.log("BeamDialog : buildSMSInvitationDialog : smsBody=", smsBody);
                            Log.log("BeamDialog : buildSMSInvitationDialog : countryCode=", countryCode);

                            // divideMessage splits the body by SMS length. For example, a body
                            // that fits one message gives a single part and goes through
                            // sendTextMessage, and a longer one goes out as a multipart message.
                            ArrayList<String> parts = smsManager.divideMessage(smsBody);
                            if (parts.size() > 1) {
                                smsManager.sendMultipartTextMessage(destPhoneNumber, null, parts,
                                        null, null);
                            } else {
                                smsManager.sendTextMessage(destPhoneNumber, null, smsBody, null,
                                        null);
                            }

                            // Everything from here on runs only if sending did not throw. A send
                            // failure is just printed, with no toast, no preference and no finish.
                            dialog.cancel();
                            Toast.makeText(activity,
                                    R.string.popup_service_sms_send, Toast.LENGTH_LONG).show();
                            try {
                                // The key is the fixed prefix plus the SIP uri form of
                                // phoneNumber, and the stored value is the raw phoneNumber. A
                                // failure here is only printed and does not stop the finish below.
                                String prefKey = "ContactCardActivitySmsInvitation"
                                        + ContactHelper.formatToSipUri(phoneNumber);
                                BeamPreferenceController.putString(activity, prefKey, phoneNumber);
                                Log.log("BeamDialog : buildSMSInvitationDialog SharedPreferences key = ",
                                        prefKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Finish activity
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The name is cut by UIController.truncateText to 50 before it fills the first
                    // placeholder, and the link fills the second.
                    private String buildInvitationBody(String txt, String invitationLink) {
                        txt = UIController.truncateText(txt, 50);
                        String body = String.format(
                                activity.getString(R.string.beam_dialog_send_invitation_body), txt,
                                invitationLink);
                        return body;
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // Finish activity
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
        builder.setTitle(R.string.beam_dialog_send_invitation_title);
        builder.setView(layout);
        return builder.create();
    }

    /**
     * Builds, without showing, the dialog that accepts or rejects a provisioning request from
     * device. The message is the description string joined directly to the device's display name,
     * with no separator added. Each button dismisses, finishes the activity, then calls the
     * provisioning service. finish() only schedules teardown, so the service call still runs.
     */
    public static AlertDialog buildProvisioningDialog(final Activity activity,
            final ProvisioningDevice device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.provisioning_device_dialog_title));
        builder.setIcon(R.drawable.dialog_icon);
        builder.setMessage(activity.getString(R.string.provisioning_device_dialog_desc)
                + device.getDisplayName());
        builder.setPositiveButton(activity.getString(R.string.provisioning_device_btn_accept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        OblafenController.getInstance().getProvisioningService()
                                .acceptProvisioningRequest(device);
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.provisioning_device_btn_reject),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        OblafenController.getInstance().getProvisioningService()
                                .rejectProvisioningRequest(device);
                    }
                });
        return builder.create();
    }

    // View, import and merge
    public static AlertDialog buildVcardDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.vcard_title_vcard));
        CharSequence[] items = new CharSequence[] {
                context.getString(R.string.vcard_title_vcard_view),
                context.getString(R.string.vcard_title_vcard_import),
                context.getString(R.string.vcard_title_vcard_merge)
        };
        builder.setItems(items,  listener);
        return builder.create();
    }

    // Pop up dialogs (with don't show again option)
    public static void showCallServicePopUp(Context context, final PopUpCallBack back) {
        boolean isEnabled = SettingsCallVideoActivity.shouldShowCsCallWarning(context);
        if (isEnabled) {
            final Context app = context;
            showPopUp(context, R.string.popup_service_cs_call_title,
                    R.string.popup_service_cs_call_sumary,
                    R.string.popup_service_cs_call_box_summary,
                    isEnabled, new ShowPopUpCallBack() {
                        public void onCheckBoxState(boolean isChecked) {
                            // The checkbox means "don't show again", so its checked state is
                            // inverted before storing. Both buttons report it.
                            SettingsCallVideoActivity.setShowCsCallWarning(app, !isChecked);
                        }

                        public void onAccept() { back.onContinue(); }

                        public void onDecline() {}
                    }, null, null);
        } else {
            back.onContinue();
        }
    }

    /**
     * Same flow as showCallServicePopUp, guarded by the SMS warning setting. Decline abandons the
     * action.
     */
    public static void showSmsServicePopUp(Context context, final PopUpCallBack back) {
        boolean isEnabled = SettingsCallVideoActivity.shouldShowSmsWarning(context);
        if (isEnabled) {
            final Context app = context;
            showPopUp(context, R.string.popup_service_sms_title,
                    R.string.popup_service_sms_sumary,
                    R.string.popup_service_sms_box_summary,
                    isEnabled, new ShowPopUpCallBack() {
                        public void onCheckBoxState(boolean isChecked) {
                            SettingsCallVideoActivity.setShowSmsWarning(app, !isChecked);
                        }

                        public void onAccept() { back.onContinue(); }

                        public void onDecline() {}
                    }, null, null);
        } else {
            back.onContinue();
        }
    }

    /**
     * Same flow as showCallServicePopUp, guarded by the email warning setting. Decline abandons
     * the action.
     */
    public static void showEmailServicePopUp(Context context, final PopUpCallBack back) {
        boolean isEnabled = SettingsCallVideoActivity.shouldShowEmailWarning(context);
        if (isEnabled) {
            final Context appContext = context;
            showPopUp(context, R.string.popup_service_email_title,
                    R.string.popup_service_email_sumary,
                    R.string.popup_service_email_box_summary,
                    isEnabled, new ShowPopUpCallBack() {
                        public void onCheckBoxState(boolean isChecked) {
                            SettingsCallVideoActivity.setShowEmailWarning(appContext, !isChecked);
                        }

                        public void onAccept() {
                             back.onContinue();
                        }

                        public void onDecline() {}
                    }, null, null);
        } else {
            back.onContinue();
        }
    }

    /**
     * Shown only when the controller allows auto accept, the pop up setting is on and the user
     * preference is still off. Unlike the other pop ups, both buttons continue. Accept also sets
     * USER_PREF_AUTO_ACCEPT_FT to true, which makes the condition false next time. The buttons are
     * relabelled yes and no.
     */
    public static void showFileAutoAcceptPopUp(Context context, final PopUpCallBack back) {
        boolean isEnabled = OblafenController.isFtAutoAccept()
                && SettingsChatFileShareActivity.isAutoAcceptPopupEnabled(context)
                && !PreferencesController.getUserPrefFtAutoAccept(context);
        if (isEnabled) {
            final Context app = context;
            showPopUp(context, R.string.dialog_info,
                    R.string.popup_service_ft_auto_accept_sumary,
                    R.string.popup_service_ft_auto_accept_box_summary, isEnabled,
                    new BeamDialog.ShowPopUpCallBack() {
                        public void onCheckBoxState(boolean isChecked) {
                            SettingsChatFileShareActivity.setAutoAcceptPopupEnabled(app, !isChecked);
                        }

                        public void onDecline() {
                            back.onContinue();
                        }

                        public void onAccept() {
                            PreferencesController.setPreference(app, "USER_PREF_AUTO_ACCEPT_FT", true);
                            back.onContinue();
                        }
                    }, app.getString(R.string.dialog_yes), app.getString(R.string.dialog_no));
        } else {
            back.onContinue();
        }
    }

    /**
     * showPopUp calls onCheckBoxState first and then onAccept or onDecline on each button press. A
     * back-key cancel calls none of them.
     */
    public static abstract interface ShowPopUpCallBack {
        public abstract void onAccept();

        public abstract void onDecline();

        public abstract void onCheckBoxState(boolean isChecked);
    }

    /**
     * Lets the pop up helpers tell the caller to go on with the guarded action.
     */
    static abstract interface PopUpCallBack {
        public abstract void onContinue();
    }

    /**
     * showMessageDialog, showYesNoDialog and showFormattedYesNoDialog report their buttons through
     * this interface.
     */
    public static abstract interface MessageCallBack {
        public abstract void onPositive();

        public abstract void onNegative();
    }

    /**
     * Shows a custom Dialog from the pop_up layout. title and sumary are string resource ids, and
     * checkBoxSumary is used only when showCheckBox is true. A null button title keeps the
     * layout's own label. Each button reports the checkbox state, then its decision, then
     * dismisses. Back cancels with no callback. The dialog is returned already showing.
     */
    public static Dialog showPopUp(Context context, int title, int sumary, int checkBoxSumary,
            boolean showCheckBox, final ShowPopUpCallBack callBack, String buttonTitle,
            String canelButtonTitle) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.pop_up);

        final TextView textView = (TextView) dialog.findViewById(R.id.message);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_btn);
        dialog.setTitle(title);
        textView.setText(sumary);
        if (showCheckBox) {
            checkBox.setText(checkBoxSumary);
        } else {
            // The hidden checkbox is still read and reported by either button.
            checkBox.setVisibility(View.GONE);
        }
        if (buttonTitle != null) {
            Button button = (Button) dialog.findViewById(R.id.accept_btn);
            button.setText(buttonTitle);
        }
        if (canelButtonTitle != null) {
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setText(canelButtonTitle);
        }

        // Looks up the same accept button found above for relabelling. Both lookups return one
        // view.
        Button acceptBtn = (Button) dialog.findViewById(R.id.accept_btn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callBack.onCheckBoxState(checkBox.isChecked());
                callBack.onAccept();
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callBack.onCheckBoxState(checkBox.isChecked());
                callBack.onDecline();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * OK always calls back.onPositive, and Cancel appears only when showNegativeButton is set.
     * back is used without a null check, unlike showYesNoDialog. Backing out calls neither method.
     */
    public static void showMessageDialog(Context context, final MessageCallBack back,
            int title, int msg, boolean showNegativeButton) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setIcon(R.drawable.dialog_icon);

        // Yes
        alert.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        back.onPositive();
                    }
                });

        // No
        if (showNegativeButton) {
            alert.setNegativeButton(
                    android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            back.onNegative();
                        }
                    });
        }
        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * back may be null here. Each button calls its callback first and then dismisses.
     */
    public static void showYesNoDialog(Context context, final MessageCallBack back,
            int title, int msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setIcon(R.drawable.dialog_icon);

        // Yes and No
        alert.setMessage(msg).setPositiveButton(
                R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (back != null) {
                            back.onPositive();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(
                R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (back != null) {
                            back.onNegative();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog alt = alert.create();
        alt.show();
    }

    /**
     * args fill the placeholders of the msg resource before it is shown. The negative button reads
     * Cancel rather than No, and a null back is allowed.
     */
    public static void showFormattedYesNoDialog(Context context, final MessageCallBack back,
            int title, int msg, Object... args) {
        Resources res = context.getResources();
        String text = String.format(res.getString(msg), args);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setIcon(R.drawable.dialog_icon);

        // Yes and No
        alert.setMessage(text).setPositiveButton(
                R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (back != null) {
                            back.onPositive();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(
                R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (back != null) {
                            back.onNegative();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog alt = alert.create();
        alt.show();
    }

    // Location utils
    public static AlertDialog showLocationSettingsDialog(final Activity activity,
            final boolean finishActivityOnDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_info));
        builder.setMessage(activity.getString(R.string.mylocation_setting_not_enabled));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (finishActivityOnDismiss) {
                        activity.finish();
                    }
                }
            });
        // Button dismissals don't reach this listener, so the finish here covers only back and
        // outside cancels.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (finishActivityOnDismiss) {
                    activity.finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Same Settings button as showLocationSettingsDialog, but nothing here finishes the activity.
     */
    public static AlertDialog showMoreLocationSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_info));
        builder.setMessage(activity.getString(R.string.mylocation_setting_more_to_enabled));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Asks whether to share location with the sender of msg. The sender uri is built from msg's
     * remote uri and display name, then resolved to a contact name. Accept opens
     * MyLocationActivity for msg.msgId. Decline rejects the pull, and errors are only printed.
     * Backing out does neither, so the request stays unanswered.
     */
    public static void showLocationRequestDialog(final Activity activity,
            final HistoryEntry msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getString(R.string.beamdialog_incoming_location_request_title);
        builder.setTitle(title);

        final Uri from = new Uri(msg.remoteUri, msg.remoteDisplayName);
        String name = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), from).displayName;

        String body = String.format(
                activity.getString(R.string.chat_history_row_msg_location_incoming), name);
        builder.setMessage(body);

        builder.setCancelable(true);
        // Share
        builder.setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                MyLocationActivity.startForRequest(activity, from, msg.msgId);
            }
        });
        // Decline
        builder.setNegativeButton(R.string.dialog_decline, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    OblafenController.getInstance().getFt2Service().rejectLocationPull(msg.msgId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Formats maxFiles into the message and posts it through UIController.postMessage, passing
     * finishActivity through.
     */
    public static void showMaxFilesDialog(Activity activity, int maxFiles, boolean finishActivity) {
        String title = activity.getString(R.string.dialog_info);
        String msg = String.format(
                activity.getString(R.string.beamdialog_max_files_in_bundle_reached), maxFiles);
        UIController.postMessage(activity, title, msg, finishActivity);
    }

    /**
     * Informational OK-only dialog, shown directly through builder.show().
     */
    public static void showSdcardMissingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_info));
        builder.setMessage(context.getString(R.string.beamdialog_sdcard_missing_for_ft));
        // Ok
        builder.setPositiveButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /** The call controller refused the action in its current state. */
    public static void showStateError(Context context) {
        UIController.showMessage(context.getString(R.string.dialog_error),
                context.getString(R.string.beamdialog_state_error));
    }

    /** The portal could not carry out the request. */
    public static void showPortalError(Context context) {
        UIController.showMessage(context.getString(R.string.dialog_error),
                context.getString(R.string.beamdialog_portal_error));
    }

    /**
     * Shows the chat disabled text under the info title.
     */
    public static void showChatDisabledDialog(Context context) {
        UIController.showMessage(context.getString(R.string.dialog_info),
                context.getString(R.string.smsactivity_chat_disabled));
    }

    /**
     * Shows the video share unavailable text under the info title.
     */
    public static void showVideoUnavailableDialog(Context context) {
        UIController.showMessage(context.getString(R.string.dialog_info),
                context.getString(R.string.beamdialog_video_share_unavailable));
    }

    /** Names the contact whose video share ended. */
    public static void showVideoShareEnded(Context context, Contact remoteContact) {
        String msg = String.format(context.getString(R.string.beamdialog_video_share_ended),
                remoteContact == null ? "" : remoteContact.displayName);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * OK-only dialog saying the service is unavailable during a call.
     */
    public static void showServiceUnavailableInCallDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_info));
        builder.setMessage(context.getString(R.string.beamdialog_service_unavailable_in_call));
        // Ok
        builder.setPositiveButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * The CDMA dialog appears only when the controller is not connected and the device is on CDMA
     * 1xRTT. For example, connected on any network gives the not-connected message, and
     * disconnected off 1xRTT also gives it.
     */
    public static void showServiceUnavailableDialog(Context context) {
        if (OblafenController.isConnected() || !UIController.isConnectedToCdma1xRtt(context)) {
            showJoynNotConnectedDialog(context);
        } else {
            showCdmaUnavailableDialog(context);
        }
    }

    /**
     * Formats the app name into the CDMA text under the connectivity title. OK cancels the dialog.
     */
    private static void showCdmaUnavailableDialog(Context context) {
        String app = context.getString(R.string.app_name);
        String msg = String.format(
                context.getString(R.string.beamdialog_service_unavailable_cdma), app);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.signin_timeout_cdma_connectivity_title));
        builder.setMessage(msg);
        // Ok
        builder.setPositiveButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    // Call transfer dialog
    static abstract class ShowCallTransferDialog {
        public abstract void pickContact(ContactPickerBuilder builder);
        public abstract void pickDevice();

        public ShowCallTransferDialog(Context context, boolean endCallAtTransfer) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.select_transfer_line_dialog);

            View myDevicesArea = dialog.findViewById(R.id.select_line_my_devices_area);
            // The my devices area is visible only when endCallAtTransfer is true.
            if (endCallAtTransfer) {
                myDevicesArea.setVisibility(View.VISIBLE);
            } else {
                myDevicesArea.setVisibility(View.GONE);
            }

            // 1st item
            dialog.findViewById(R.id.select_line_transfer_contact_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Pick a contact or phone number
                            ContactPickerBuilder builder = new ContactPickerBuilder();
                            // The picker settings are fixed here, and pickContact only decides
                            // whether a fragment or an activity launches the picker.
                            builder.maxSelection = 9901;
                            builder.listType = 6;
                            builder.rowMode = 1;
                            pickContact(builder);
                        }
                    });
            // 2nd item
            dialog.findViewById(R.id.select_line_transfer_device_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the contact button, the device picker is started before the
                        // dialog is dismissed.
                        pickDevice();
                        dialog.dismiss();
                    }
                });
            // Cancel
            dialog.findViewById(R.id.dialog_close_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // The dim amount is set only from Ice Cream Sandwich up, and older versions keep the
            // default dim.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dialog.getWindow().setDimAmount(0.5f);
            }
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
            dialog.show();
        }
    }

    /**
     * Builds the transfer dialog over the fragment's activity, which must be attached. Results are
     * routed back to the fragment, and the constructor does the showing, so the new object is
     * dropped.
     */
    public static void showCallTransferDialogForFragment(final Fragment fragment, boolean endCallAtTransfer) {
        new ShowCallTransferDialog(fragment.getActivity(), endCallAtTransfer) {
            @Override
            public void pickContact(ContactPickerBuilder builder) {
                ContactPickerActivity.launch(fragment, builder);
            }
            @Override
            public void pickDevice() {
                PhoneLinesManagementActivity.startPickerFromFragment(fragment);
            }
        };
    }

    /**
     * Activity version of the transfer dialog, launching both pickers from activity.
     */
    public static void showCallTransferDialogForActivity(final Activity activity, boolean endCallAtTransfer) {
        new ShowCallTransferDialog(activity, endCallAtTransfer) {
            @Override
            public void pickContact(ContactPickerBuilder builder) {
                ContactPickerActivity.launch(activity, builder);
            }
            @Override
            public void pickDevice() {
                PhoneLinesManagementActivity.startPicker(activity);
            }
        };
    }

    // Select identity dialog
    public static abstract class ShowSelectIdentityDialog {
        /**
         * Created in every case, but shown only when both lines are free and a corporate identity
         * exists.
         */
        final Dialog dialog ;

        // Called with the chosen local identity, or null when no line is free
        public abstract void onIdentitySelected(String localUri);
        public abstract void onIdentityCancelled();

        public ShowSelectIdentityDialog(final Context context) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.select_identity_dialog_2);

            final String personal = TimeFormatter.getFirstLocalUserUri();
            final String corporate = TimeFormatter.getSecondLocalUserUri();

            // Check active calls first
            int personalCalls = 0;
            int corporateCalls = 0;
            try {
                TelephonyService telephonyService = (TelephonyService) OblafenController
                        .getOblafenClient().getService("telephony");
                String[] telephonyIds = telephonyService.getAllIds();
                if (telephonyIds != null) {
                    for (String id : telephonyIds) {
                        MMtelSession s = telephonyService.getSessionWithId(id);
                        if (s != null) {
                            if (TimeFormatter.isPersonalIdentity(s.getLocalURI())) {
                                personalCalls++;
                            }
                            if (TimeFormatter.isCorporateIdentity(s.getLocalURI())) {
                                corporateCalls++;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // For example, 0 personal and 1 corporate call are both free and show the picker. 1
            // and 0 selects corporate directly. 1 and 2 selects null.
            boolean freePersonal = personalCalls == 0;
            // The corporate line is free while it has fewer than two calls
            boolean freeCorporate = corporateCalls < 2;

            if (freePersonal && freeCorporate) {
                // 1st number
                if (personal != null) {
                    TextView personalTxt = (TextView) dialog.findViewById(R.id.select_line_personal_number_txt);
                    String formattedPersonalNumber = StyleHelper.formatDisplayNumber(personal, context.getString(R.string.contact_unknown));
                    personalTxt.setText(formattedPersonalNumber);
                }
                // Without a corporate identity, personal is chosen at once and the dialog, though
                // partly filled, is never shown.
                if (corporate == null) {
                    onIdentitySelected(personal);
                } else {
                    // 2nd number
                    TextView corporateTxt = (TextView) dialog.findViewById(R.id.select_line_corporate_number_txt);
                    String formattedCorporateNumber = StyleHelper.formatDisplayNumber(corporate, context.getString(R.string.contact_unknown));
                    corporateTxt.setText(formattedCorporateNumber);
                    
                    // 1st
                    dialog.findViewById(R.id.select_line_personal_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onIdentitySelected(personal);
                        }
                    });
                    // 2nd
                    dialog.findViewById(R.id.select_line_corporate_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onIdentitySelected(corporate);
                        }
                    });
                    // Cancel
                    dialog.findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onIdentityCancelled();
                        }
                    });
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        dialog.getWindow().setDimAmount(0.5f);
                    }
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
                    // Cancel listener
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onIdentityCancelled();
                        }
                    });
                    dialog.show();
                }
            } else if (freePersonal || freeCorporate) {
                // Only one line is free here, and that identity is passed even if it is null.
                onIdentitySelected(freePersonal ? personal : corporate);
            } else {
                onIdentitySelected(null);
            }
        }
    }

    // Incoming group chat invitation
    public static class ShowIncomingChatSession extends SafeRunnable {
        String sessionId;

        @Override
        public void doRun() {
            // The session is looked up when the runnable runs and is captured for the decline
            // listener.
            final InstantMessageSession session = OblafenController.getInstance().getImService()
                    .getSessionWithId(sessionId);
            Uri remoteUri = session.getInitiatorUri();
            final Activity activity = UIController.getCurrentActivity();
            String title;
            // An invitation without an initiator uri is titled as an unknown contact.
            if (remoteUri == null) {
                title = UIController.getString(R.string.contact_unknown);
            } else {
                title = ContactHelper.getContactByAndroidUri(activity.getContentResolver(),
                        remoteUri).displayName;
            }
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.incoming_message_dialog,
                    (ViewGroup) activity.findViewById(R.id.incoming_msg_dialog_layout));
            TextView imgSource = (TextView) layout.findViewById(R.id.incoming_msg_name);
            StringBuilder builder = new StringBuilder();
            builder.append(title);
            builder.append(":");
            imgSource.setText(builder.toString());
            TextView txt = (TextView) layout.findViewById(R.id.incoming_msg_text);
            String subject = session.getSubject();
            // Without a subject, the default join text is shown. Either text passes through
            // UIController.getRichText.
            if (subject == null) {
                txt.setText(UIController.getRichText(activity,
                        UIController.getString(R.string.beamdialog_join_group_chat)));
            } else {
                txt.setText(UIController.getRichText(activity, subject));
            }
            ((ImageView) layout.findViewById(R.id.incoming_msg_dialog_avatar))
                    .setImageResource(R.drawable.avatar_group_med);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setView(layout);
            alertBuilder.setTitle(UIController.getString(R.string.beam_dialog_activity_gc_invite));
            alertBuilder.setCancelable(false);
            // Accept
            alertBuilder.setPositiveButton(UIController.getString(R.string.dialog_accept),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Context context = activity;
                            // Both buttons clear the invitation notification for sessionId before
                            // closing. Accept then opens the group chat with an empty participant
                            // list and the session id.
                            TimeFormatter.clearGroupChatInvitationNotification(context, sessionId);
                            dialog.cancel();
                            ChatActivity.startGroupChat(activity, new ArrayList(0), sessionId);
                        }
                    });
            // Decline
            alertBuilder.setNegativeButton(UIController.getString(R.string.dialog_decline),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TimeFormatter.clearGroupChatInvitationNotification(activity, sessionId);
                            dialog.cancel();
                            // The session is terminated only when its state is not 10.
                            if (session.getState() != 10) {
                                session.terminate();
                            }
                        }
                    });
            AlertDialog dialog = alertBuilder.create();
            dialog.getWindow().makeActive();
            activity.setVisible(true);
            dialog.show();
        }
    }

    /**
     * List adapter for provisioning devices. Its items must be ProvisioningDevice instances.
     */
    public static final class ProvisionAdapter extends ArrayAdapter{

        protected ProvisionAdapter() {
            super(null, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused. A new row inflates the platform select_dialog_item
                // once and then only has its text replaced.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(
                            android.R.layout.select_dialog_item, null);
                }

                ProvisioningDevice device = (ProvisioningDevice) getItem(position);
                TextView mTextView = (TextView) convertView
                        .findViewById(android.R.id.text1);
                mTextView.setText(device.getDisplayName());
                return convertView;
        }
    }

    /**
     * Callback that receives the provisioning device the user picked.
     */
    public static abstract class ProvisionPostiveSelectionLisener {

        public abstract void onDeviceSelected(ProvisioningDevice provisionDevice);

    }

}
