/*
 * Shows a buddy's avatar and editable vCard fields in a table, and handles saving, discarding and
 * the delete flow for the contact. bindBuddy is the entry point: it clears the rows from any
 * earlier bind, works out whether the buddy is the user's own entry, sets the delete button, then
 * builds one row per supported vCard entry and refreshes the avatar. Each row's VCardTextField is
 * kept in the fields list, which getVCard, saveVcard, resetFields and isModified walk to push
 * edits into the shared vcard or roll them back. The delete path goes from confirmDelete to
 * startDelete to DeleteContactTask, which finishes the activity from the UI thread.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.android.views.VCardTextField;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.VCardUtils;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.presence.PresenceService;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * A contact card that displays a buddy's avatar and the contact information stored in its
 * {@link VCard}.
 */
public class ContactCardInfo extends ContactCard implements View.OnClickListener {

    /**
     * When false, each row's edit widget is disabled in populateFields, so the card is read-only.
     */
    private boolean editable = false;
    TableLayout tableLayout;
    /**
     * Holds the VCardTextField widgets of the rows now in tableLayout, in vCard entry order;
     * bindBuddy empties it before repopulating so no widget is kept twice.
     */
    public ArrayList fields = new ArrayList(15);
    private final ImageButton updateButton;
    /**
     * Set by bindBuddy and read by saveVcard; true only when the bound buddy is the same object
     * the controller returns as the user's own entry.
     */
    private boolean isMyself;
    /**
     * Created by startDelete and cancelled by DeleteContactTask on the UI thread, so it must exist
     * before that task runs.
     */
    ProgressDialog progressDialog;

    public ContactCardInfo(
        Activity activity, Context context, ContactCardListener contactCardListener,
        boolean editable) {
        super(activity, context, contactCardListener);

        inflateLayout(R.layout.vcard_template);

        this.editable = editable;

        updateButton = (ImageButton) contentView.findViewById(R.id.vcard_update_button);
        tableLayout = (TableLayout) contentView.findViewById(R.id.vcard_tablelayout);
        updateButton.setOnClickListener(this);
    }

    /**
     * Hide favorite area.
     */
    public void hideFavoriteArea() {
        contentView.findViewById(R.id.vcard_favorite_area).setVisibility(View.GONE);
    }

    public void setAvatarVisibility(int visibility) {
        contentView.findViewById(R.id.vcard_template_avatar).setVisibility(visibility);
    }

    @Override
    public void bindBuddy(Buddy buddy, VCard vcard) {
        super.bindBuddy(buddy, vcard);

        // Widgets from an earlier bind are cleared and their enclosing rows removed, so rebinding
        // does not stack a second set of rows.
        if (fields.size() > 0) {
            for (int i = 0, size = fields.size(); i < size; i++) {
                ((VCardTextField) fields.get(i)).clear();
                tableLayout.removeView(rowOf((View) fields.get(i)));
            }
            fields.clear();
        }

        // The comparison is by reference; an equal but separate Buddy object counts as someone
        // else.
        isMyself = buddy == OblafenController.getInstance().getMyself();
        Log.log("ContactCardInfo: isMyself: ", isMyself);

        Log.log("ContactCardInfo: vcard: ", vcard);

        try {
            contentView.findViewById(R.id.vcard_update_area).setVisibility(View.GONE);
            // The delete button appears only for a non-null buddy that is not the user's own
            // entry; the update area is hidden in every case, and any exception while looking up
            // these views is ignored.
            if ((OblafenController.getInstance().getMyself() != buddy && buddy != null)) {
                Button deleteButton = (Button) contentView.findViewById(R.id.vcard_delete_button);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(this);
            }
            else {
                contentView.findViewById(R.id.vcard_delete_button).setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
        }
        populateFields();
        refreshAvatar();
    }

    /**
     * Walks up from a row's child view to the ancestor whose parent is tableLayout, which is the
     * row that must be removed; the child has to sit somewhere under tableLayout.
     */
    private View rowOf(View child) {
        View v = child;
        while (v.getParent() != tableLayout) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Hides the avatar view entirely when the vCard yields no bitmap, rather than leaving an empty
     * frame.
     */
    private void refreshAvatar() {
        Bitmap avatar = VCardUtils.getAvatarBitmap(vcard);
        if (avatar == null) {
            setAvatarVisibility(View.GONE);
        }
        else {
            ((ImageView) contentView.findViewById(R.id.vcard_avatar)).setImageBitmap(avatar);
            setAvatarVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirm to save vcard.
     */
    @Override
    public void confirmSave(boolean save) {
        // With save true the card is saved at once; otherwise the user picks Save or Discard in a
        // dialog that cannot be cancelled. Both save paths return RESULT_OK with the modified flag
        // true and the buddy UID. If saveVcard throws, the activity stays open and the error text
        // is posted.
        if (save) {
            try {
                saveVcard();
                Intent okResultIntent = new Intent();
                okResultIntent.putExtra("EXTRA_IS_FOR_MODIFED_RESULT", true);
                okResultIntent.putExtra("EXTRA_BUDDY_UID", buddy.getUID());
                activity.setResult(Activity.RESULT_OK, okResultIntent);
                activity.finish();
            }
            catch (IOException e) {
                e.printStackTrace();
                UIController
                    .postMessage(activity, UIController.getString(R.string.dialog_error), e.getMessage(), true);
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(UIController.getString(R.string.dialog_info));

            builder.setMessage(UIController.getString(R.string.contactcardinfo_save_changes));
            builder.setCancelable(false);
            builder.setPositiveButton(UIController.getString(R.string.dialog_save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try {
                            saveVcard();

                            Intent okResultIntent = new Intent();
                            okResultIntent.putExtra(
                                "EXTRA_IS_FOR_MODIFED_RESULT", true);
                            okResultIntent
                                .putExtra("EXTRA_BUDDY_UID", buddy.getUID());
                            activity.setResult(Activity.RESULT_OK, okResultIntent);
                            activity.finish();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            UIController.postMessage(activity,
                                UIController.getString(R.string.dialog_error), e.getMessage(), true);
                        }
                    }
                });

            builder.setNegativeButton(UIController.getString(R.string.contactcardinfo_discard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Discarding rolls every widget back to its field's value before the
                        // activity finishes with the modified flag false.
                        resetFields();
                        Intent okResultIntent = new Intent();
                        okResultIntent
                            .putExtra("EXTRA_IS_FOR_MODIFED_RESULT", false);
                        activity.setResult(Activity.RESULT_OK, okResultIntent);
                        activity.finish();
                    }
                });

            AlertDialog savechanges = builder.create();
            savechanges.show();
        }
    }

    /**
     * Get the vcard with the recentest modification.
     */
    public VCard getVCard() {
        // Each widget writes its edited text back into the shared vcard, which is then returned;
        // an exception is only printed, so the caller may get a partly updated vcard.
        try {
            Log.log("ContactCardInfo: getCurrentTempVCard");
            for (int i = 0, size = fields.size(); i < size; ++i) {
                VCardTextField field = ((VCardTextField) fields.get(i));
                if (field.updateField()) {
                    // do nothing
                }
            }
            Log.log("ContactCardInfo: getCurrentTempVCard : vcard = ", vcard.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return vcard;
    }

    /**
     * First pushes every widget's text into vcard. For the own entry, the FN value is stored as
     * the display-name preference and the vCard is sent through the presence service. A native
     * buddy that is not the user throws IOException, and any other buddy returns without sending
     * anything.
     */
    final void saveVcard() throws IOException {
        Log.log("ContactCardInfo: saveVcard");

        // Update vcard first
        for (int i = 0, size = fields.size(); i < size; ++i) {
            ((VCardTextField) fields.get(i)).updateField();
        }
        if (isMyself) {
            Log.log("ContactCardInfo: save: save myself display name");
            String fullNameString = vcard.getValue("FN");
            PortalPreferences.getInstance()
                .put("USER_DISPLAY_NAME", fullNameString);
            PortalPreferences.getInstance().savePreferences();
        }

        if (buddy.isNative() || isMyself) {
            Log.log("ContactCardInfo: save: sipUri=",
                vcard.getValue("IMPP"));
            PresenceService contactService = OblafenController.getInstance().getContactService();

            Log.log("ContactCardInfo: save: isMyself=", isMyself);
            // Only the own vcard can be saved.
            if (!isMyself) {
                throw new IOException(getClass().getName()
                    + UIController.getString(R.string.contactcardinfo_not_supported));
            }
            contactService.updateMyVCard(vcard);
        }
    }

    /**
     * Reset fields.
     */
    final void resetFields() {
        // Undoes unsaved edits by having each widget reload its value from the vCard field.
        for (int i = 0, size = fields.size(); i < size; i++) {
            ((VCardTextField) fields.get(i)).refresh();
        }
    }

    /**
     * If any field has been modified.
     */
    @Override
    public boolean isModified() {
        // Uses |= rather than an early return, so every widget is asked; with no fields the result
        // is false.
        boolean modified = false;
        for (int i = 0, size = fields.size(); i < size; i++) {
            modified |= ((VCardTextField) fields.get(i)).isModified();
        }
        Log.log("ContactCardInfo: isModified: ", modified);
        return modified;
    }

    /**
     * Internal method to fill the table with rows for the vcard fields.
     */
    private void populateFields() {
        // Only TEL, EMAIL, ADR, FN, BDAY, ORG and ROLE entries get a row; IMPP and all other names
        // are skipped. The row title comes from a vCard label lookup keyed by the field type, or
        // by the name for ORG and ROLE; BDAY matches no branch and keeps an empty title. Labels
        // are loaded first so these lookups have text.
        if (vcard != null) {
            vcard.loadLabels(context);

            VCardField field;
            List entries = vcard.getEntries();

            for (int i = 0, size = entries.size(); i < size; i++) {
                field = (VCardField) entries.get(i);
                if ("IMPP".equals(field.name)) {
                    continue;
                } else if ("TEL".equals(field.name)
                        ||"EMAIL".equals(field.name)
                        || "ADR".equals(field.name)
                        || "FN".equals(field.name)
                        || "BDAY".equals(field.name)
                        || "ORG".equals(field.name)
                        || "ROLE".equals(field.name) ) {

                } else {
                    continue;
                }

                TableRow row = (TableRow) tableLayout.inflate(context, R.layout.vcard_table_row, null);
                TextView title = (TextView) row.findViewById(R.id.vcard_row_title);

                String rowTitle = "";
                if ("FN".equals(field.name)) {
                    rowTitle = vcard.getName(field.type);
                } else if ("TEL".equals(field.name)) {
                    rowTitle = vcard.getPhone(field.type);
                } else if ("EMAIL".equals(field.name)) {
                    rowTitle = vcard.getEmail(field.type);
                } else if ("ADR".equals(field.name)) {
                    rowTitle = vcard.getAddress(field.type);
                } else if ("ORG".equals(field.name)) {
                    rowTitle = vcard.getOrgOrRole(field.name);
                } else if ("ROLE".equals(field.name)) {
                    rowTitle = vcard.getOrgOrRole(field.name);
                }
                title.setText(rowTitle);

                VCardTextField fieldWidget = (VCardTextField) row.findViewById(R.id.vcard_row_edit);
                if ("ADR".equals(field.name)) {
                    // This changes the ADR value on the vCard field itself, so saving later writes
                    // the newline form back.
                    field.value = formatMultiline(field.value);
                }
                fieldWidget.setField(field);

                row.findViewById(R.id.vcard_row_edit).setEnabled(editable);

                Log.log("ContactCardInfo: refreshFields: [field.type = ", field.type,
                    "] rowTitle = ", rowTitle, " | field.value = ", field.value, ", object=",
                    System.identityHashCode(field));

                fieldWidget.setup(vcard, field.name, field.type, false);
                // The widget is kept in fields before its row is added, which lets rowOf find the
                // row again on the next bind.
                fields.add(fieldWidget);
                tableLayout.addView(row);
            }
        }
    }

    /**
     * Format the multi line field to display. Reformat the delimeter ';' into newline. so that the
     * string of "123;456;789" will be displayed as "123\n456\n789".
     *
     * @param str String containing the ';'.
     * @return String with newline delimeters.
     */
    private String formatMultiline(String str) {
        // Example: "Main St;Springfield;" becomes "Main St\nSpringfield\n", and trim gives "Main
        // St\nSpringfield". A null input is returned as null.
        return (str != null) ? str.replace(';', '\n').trim() : str;
    }

    // OnClickListener
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.log("ContactCardInfo: ContactCardInfo : onClick : ", id);
        // Delete clicks go through the confirmation dialog; share clicks open the share dialog.
        // Other ids, such as the update button, match no branch.
        if (R.id.vcard_delete_button == view.getId()) {
            confirmDelete();
        }
        else if (id == R.id.vcard_share_button) {
            BeamDialog.showShareDialog(activity);
        }
    }

    /**
     * The buddy name falls back to the unknown-contact string. Only the positive button goes on to
     * startDelete; the back button just closes the dialog.
     */
    private void confirmDelete() {
        String displayName = StyleHelper
            .resolveBuddyName(buddy, null, activity.getString(R.string.contact_unknown));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UIController.getString(R.string.contactcardinfo_delete_contact));
        builder.setMessage(String.format(
            UIController.getString(R.string.contactcardinfo_confirm_delete), displayName));
        builder.setCancelable(false);
        builder.setPositiveButton(UIController.getString(R.string.contactcardinfo_delete),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    startDelete();
                }
            });
        builder.setNegativeButton(UIController.getString(R.string.bottom_bar_back),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog confirmDeleteDialog = builder.create();
        confirmDeleteDialog.show();
    }

    final void startDelete() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(UIController.getString(R.string.contactcardinfo_deleting));
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The progress dialog is shown before the task is posted with zero delay, so it exists
        // when the task later cancels it.
        ThreadManager.post(new DeleteContactTask(this), 0);
    }

    /**
     * Static so it holds only the card reference it is given; it reaches the activity and progress
     * dialog through that card.
     */
    static class DeleteContactTask extends SafeRunnable {

        final ContactCardInfo contactCard;

        DeleteContactTask(ContactCardInfo contactCard_) {
            contactCard = contactCard_;
        }

        @Override
        public void doRun() {
            try {
                final long startTime = System.currentTimeMillis();
                final long sleepTime = 1500;
                // The elapsed time is measured right after startTime, so it is close to zero and
                // the thread sleeps for nearly the full 1500 ms.
                final long fakeNetworkTime = System.currentTimeMillis() - startTime;
                // Keep the progress dialog visible for at least sleepTime milliseconds.
                if (fakeNetworkTime < sleepTime) {
                    try {
                        Thread.sleep(sleepTime - fakeNetworkTime);
                    }
                    catch (InterruptedException ie) {
                    }
                }
            }
            catch (Exception e) {
                Log.logStackTrace(e, "ContactCardInfo: failed to remove contact");
                UIController.showMessage(UIController.getString(R.string.dialog_error),
                    UIController.getString(R.string.contactcardinfo_delete_failed));
            }
            // Posted after the try block, so it runs even when the catch branch has shown an
            // error. It cancels the dialog and finishes the activity with the deleted flag set, on
            // the UI thread.
            UIController.getUiHandler().post(new SafeRunnable() {
                @Override
                public void doRun() {
                    contactCard.progressDialog.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_CONTACT_DELETED", true);
                    contactCard.activity.setResult(Activity.RESULT_OK, intent);
                    contactCard.activity.finish();
                }
            });
        }
    }

}
