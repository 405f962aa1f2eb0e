/*
 * Dispatches an address book data entry to the matching app screen. open is called from onCreate
 * here and by the four NativeAddressBook entry activities. It prepares UIController when the user
 * isn't ready, remembers the activity and hands the intent's data Uri to handleContactData. That
 * method reads DATA1, MIMETYPE and CONTACT_ID rows and acts on the first row carrying one of five
 * custom MIME types: chat, file transfer, disabled file transfer, contact card or video call.
 * Afterwards it either finishes the remembered activity or shows a dialog when no row was handled.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallAlreadyActiveException;

public class NativeAddressBookActivity extends Activity {

    /**
     * Set by open and finished by handleContactData once a row is handled. Being static, it holds
     * the activity from the latest open call.
     */
    static Activity currentActivity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        open(this, intent, null);
    }

    /**
     * Handles the contact data entry the intent points to
     *
     * @param activity to start the handling from
     * @param intent carrying the contact data Uri
     * @param optionNumber mime type to handle, or null for any
     */
    public static void open(final Activity activity, final Intent intent, final String optionNumber) {
        try {
            // Before the user is ready, UIController receives the application context and a
            // Handler bound to the calling thread's looper, which is the main thread when open is
            // called from onCreate.
            if (!BeamApp.isUserReady()) {
                UIController.setAppContext(activity.getApplicationContext());
                UIController.setMainHandler(new Handler());
            }
            currentActivity = activity;
            final Uri dataUri = intent.getData();
            // No phone number is passed, so the data Uri itself is queried, and chat rows use
            // startChat rather than a new task.
            handleContactData(activity, dataUri, null, optionNumber, false);
        } catch (final Exception e) {
            // Errors are logged, and the calling activity is finished so no blank screen remains.
            e.printStackTrace();
            activity.finish();
        }
    }

    /**
     * Reads the data rows and dispatches on the first handled one. It returns the DATA1 value of
     * the last row read, or null when there are no rows; open ignores this return value.
     */
    private static String handleContactData(final Context context, final Uri dataUri, final String phoneNumber, final String mimieType, final boolean startOnFront) {
        final ContentResolver cr = context.getContentResolver();
        final String[] projection = {
                ContactsContract.Data.DATA1,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.CONTACT_ID
        };

        String whereName = null;
        String[] whereNameParams = null;
        String data1 = null;
        String mimeTypeData1 = null;
        long contactId = -1;

        Cursor c;
        Log.logDebug("NativeAddressBookActivity dataUri : ", dataUri, " mimie type requested: ", mimieType);
        // This branch queries Data rows whose DATA1 equals "tel:+" followed by the number, for
        // example "123" gives "tel:+123".
        if (phoneNumber != null) {
            whereName = ContactsContract.Data.DATA1 + "=?";
            final String tel = "tel:" + "+" + phoneNumber;
            whereNameParams = new String[]{tel};
            final String[] projection1 = {
                    ContactsContract.Data.DATA1,
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.CONTACT_ID
            };


            final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            c = cr.query(ContactsContract.Data.CONTENT_URI, projection1, whereName, whereNameParams, null);
            Log.log("NativeAddressBookActivity phoneNumber isn't null: " + phoneNumber);
        } else {
            c = cr.query(dataUri, projection, null, null, null);
        }

        Log.logDebug("NativeAddressBookActivity cursor count():" + c.getCount());
        boolean handled = false;
        // The loop stops after the row that sets handled, so at most one action runs per call.
        while (c.moveToNext() && !handled) {
            // An exception while handling a row is printed, and the loop moves on to the next row.
            try {
                data1 = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
                mimeTypeData1 = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
                contactId = c.getLong(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                Log.logDebug("NativeAddressBookActivity remoteUri : ", data1, " mimie type: ", mimeTypeData1);
                // Rows with an empty DATA1 or MIME type are skipped. A null mimieType accepts any
                // MIME type; otherwise the row's type must be exactly equal.
                if (data1 != null && data1.length() > 0 && mimeTypeData1 != null && mimeTypeData1.length() > 0)
                    if (mimeTypeData1.equals(mimieType) || mimieType == null) {
                        final oblafen.Uri uri = new oblafen.Uri(data1);
                        if ("vnd.android.cursor.item/vnd.com.summit.profile.chat".equals(mimeTypeData1)) {
                            // handled is set before any availability check, so even when a toast
                            // or dialog appears instead of the screen, the row counts as handled
                            // and the activity is finished afterwards.
                            handled = true;
                            if (startOnFront) {
                                ChatActivity.startChatNewTask(context, uri, -1);
                            } else {
                                ChatActivity.startChat(context, uri);
                            }
                        } else if ("vnd.android.cursor.item/vnd.com.summit.filetransfer".equals(mimeTypeData1)) {
                            handled = true;
                            // The checks run in this order: service ready, then the
                            // fileTransferEnabled config flag, then requireConnected. A
                            // PortalErrorException from requireConnected shows the service-offline
                            // dialog.
                            if (BeamApp.isServiceReady()) {
                                if (BeamApp.getConfig().fileTransferEnabled) {
                                    try {
                                        OblafenController.requireConnected();
                                        ChatActivity.showShareScreen(context, uri, -1);
                                    } catch (PortalErrorException e) {
                                        BeamDialog.showServiceOfflineDialog(context);
                                    }
                                } else {
                                    BeamDialog.showFeatureNotAvailableDialog(context);
                                }
                            } else {
                                final String toastMessage = context.getString(R.string.beam_dialog_service_offline);
                                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                            }
                        } else if ("vnd.android.cursor.item/vnd.com.summit.disablefiletransfer".equals(mimeTypeData1)) {
                            handled = true;
                            // tell the user that this contact cannot receive files
                            final Contact contact = ContactHelper.getContactByUri(context.getContentResolver(), new oblafen.Uri(data1));
                            final String notCapableUserText = String.format(context.getResources()
                                    .getString(R.string.file_transfer_popup_not_capable_user), contact.displayName);

                            UIController.postPendingTask(notCapableUserText, true, true);
                        } else if ("vnd.android.cursor.item/vnd.com.summit.contactcard".equals(mimeTypeData1)) {
                            handled = true;
                            // The contact card opens only when a contact exists for the row's
                            // CONTACT_ID; otherwise the row still counts as handled and nothing
                            // opens.
                            if (contactId != -1) {
                                final Contact contact = ContactHelper.getContactById(context.getContentResolver(), contactId);
                                if (contact != null) {
                                    ContactCardActivity.start(context, contact.uid);
                                }
                            }
                        } else if ("vnd.android.cursor.item/vnd.com.summit.video.call".equals(mimeTypeData1)) {
                            handled = true;
                            if (BeamApp.isServiceReady()) {
                                if (TimeFormatter.isVideoCallEnabled()) {
                                    try {

                                        OblafenController.requireConnected();
                                        // A session is created for the URI string.
                                        // CallAlreadyActiveException calls
                                        // UIController.notifyResume instead of starting a second
                                        // session.
                                        VideoCallActivity.showAndCreateSession(context, uri.getUri(), 1, true);
                                    } catch (final PortalErrorException e) {
                                        BeamDialog.showServiceOfflineDialog(context);
                                    } catch (final CallAlreadyActiveException e) {
                                        UIController.notifyResume();
                                    }
                                } else {
                                    BeamDialog.showFeatureNotAvailableDialog(context);
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.beam_dialog_service_offline), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Exceptions inside the loop are caught per row, so the cursor is always closed here once
        // the query succeeded.
        c.close();

        if (!handled) {
            // This identity comparison matches only a caller that passes this same literal. open
            // passes null, so its callers get the second dialog when nothing was handled.
            if ("vnd.android.cursor.item/vnd.com.summit.profile.chat" == mimieType) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_info))
                        .setMessage(context.getString(R.string.discovery_video_call_cap_not_available,
                                context.getString(R.string.app_name) + " " + context.getString(R.string.chat_history_tab1_name_short).toLowerCase()))
                        .setNegativeButton(context.getString(R.string.bottom_bar_close), new CancelClickListener6())
                        .setPositiveButton(R.string.chat_send_as_sms, new SmsClickListener(dataUri, context)).show();
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.contact_card_disabled_services))
                        .setPositiveButton(context.getString(R.string.bottom_bar_ok), new FinishClickListener())
                        .show();
            }
        } else {
            // Only a handled row closes the activity passed to open. In the unhandled case the
            // dialog stays over the still-open activity.
            currentActivity.finish();
        }
        return data1;
    }

}
