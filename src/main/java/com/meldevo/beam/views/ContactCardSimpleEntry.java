/*
 * Builds one entry view of a contact card for a home page, invitation or discovery action, and
 * reacts to taps on it. The constructor inflates the layout once and wires both entry buttons to
 * this listener; bind then records the contact, its presence buddy and the action, and shows the
 * matching sub-view and text. onClick uses the stored action to open the buddy's home page in a
 * browser or to send an invitation e-mail to every address found for the contact.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.ContactActionType;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.vcard.VCardField;

/**
 * Simple entry view for the home page, invitation and discovery actions of a contact card.
 * Tapping its button opens the home page or sends an invitation.
 */
public class ContactCardSimpleEntry implements View.OnClickListener {

    private final TextView titleText;
    private final TextView subtitleText;
    private final View rootView;
    private Buddy buddy;
    private Contact contact;
    /**
     * Set by bind and read by onClick, so bind must run before any tap is handled.
     */
    private ContactActionType action;
    private final Activity activity;
    private final ViewStub discoveryStub;
    private final View homePageView;
    private final View invitationView;
    private final TextView invitationText;

    public ContactCardSimpleEntry(Activity activity) {
        this.activity = activity;
        // The root is inflated without a parent; getView hands it to the caller to attach.
        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.contact_card_simple_entry, null);
        homePageView = rootView.findViewById(R.id.home_page_style);
        invitationView = rootView.findViewById(R.id.inviate_style);
        titleText = (TextView) homePageView.findViewById(R.id.contactcard_entry_text1);
        subtitleText =
            (TextView) homePageView.findViewById(R.id.contactcard_entry_text2);
        discoveryStub = (ViewStub) rootView.findViewById(R.id.contact_card_discoverying_area);

        invitationText = (TextView) invitationView.findViewById(R.id.invitation_main_text);

        invitationView.findViewById(R.id.contactcard_entry_button).setOnClickListener(this);
        // Both buttons route to the same onClick, which branches on action rather than on the view
        // id.
        homePageView.findViewById(R.id.contactcard_entry_button).setOnClickListener(this);
    }

    /**
     * Bind the textview on the entry with the buddy account info.
     *
     * @param action contact card action.
     * @param contact Contact.
     */
    public void bind(ContactActionType action, Contact contact) {
        this.contact = contact;
        // The contact must be non-null, since its presence info becomes the buddy used for the
        // home page link.
        this.buddy = contact.presenceInfo;
        this.action = action;
        homePageView.setVisibility(action == ContactActionType.ACTION_HOMEPAGE ? View.VISIBLE : View.GONE);

        // A discovery entry inflates its stub, makes the background clickable and returns early,
        // so the title and subtitle texts keep their earlier values.
        if (action == ContactActionType.ACTION_DISCOVERY) {
            discoveryStub.inflate();
            discoveryStub.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.contactcard_entry_bg).setOnClickListener(this);
            Log.log("ContactCardSimpleEntry : init : ", discoveryStub);
            return;
        }

        String subtitle = "";
        String title = "";

        if (action == ContactActionType.ACTION_HOMEPAGE) {
            title = UIController.getString(R.string.contact_card_entry_website);
            subtitle = contact.presenceInfo.homepageURL;
        }
        else if (action == ContactActionType.ACTION_INIVITE) {
            String displayName = contact.displayName;
            // Null or empty display names fall back to the unknown-contact string; the format then
            // takes the invitee name and the app name in that order.
            String inviteeName =
                (displayName == null || displayName.length() < 1 ? UIController
                    .getString(R.string.contact_unknown) : displayName);
            String invitationFormat =
                activity.getString(R.string.contact_card_entry_invitation_main_text);
            invitationText.setText(
                String.format(invitationFormat, inviteeName, activity.getString(R.string.app_name)));
        }
        // For an invitation both title and subtitle end up empty, since only the home page branch
        // sets them.
        titleText.setText(title);
        subtitleText.setText(subtitle);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (action == ContactActionType.ACTION_HOMEPAGE) {
            Intent intent;
            try {
                String linkURL = buddy.homepageURL;
                String lowerCaseUrl = buddy.homepageURL.toLowerCase();
                if (lowerCaseUrl.startsWith("http://") == false
                        && lowerCaseUrl.startsWith("https://") == false) {
                    linkURL = "http://" + linkURL;
                }

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
                activity.startActivity(intent);
            }
            catch (Throwable e) {
                e.printStackTrace();
                UIController.showMessage(UIController.getString(R.string.dialog_error),
                    UIController.getString(R.string.contact_card_entry_link_error));
            }
        }
        else if (action == ContactActionType.ACTION_INIVITE) {
            sendInviteEmail();
        }
    }

    private String[] getInviteeEmails() {
        List inviteeEmails =
            ContactHelper.getEmailsForContact(activity.getContentResolver(), contact);
        // The array is sized to the list, then filled in iterator order with each e-mail field's
        // value; an empty list gives an empty array.
        int emailSize = inviteeEmails.size();
        String[] selectedEmails = new String[emailSize];
        Iterator iterator = inviteeEmails.iterator();

        for (int i = 0; iterator.hasNext(); ++i) {
            VCardField field = (VCardField) iterator.next();
            selectedEmails[i] = field.value;
        }

        return selectedEmails;
    }

    private void sendInviteEmail() {
        String subject;
        String bodyText;
        Intent emailIntent;
        // The subject is formatted with the app name, and the body with the app name and the
        // configured download link, in that order.
        String linkUrl = OblafenController.getInstance().getConfig("oblafen_download_link");
        final String appName = activity.getString(R.string.app_name);
        subject = activity.getString(R.string.contact_card_entry_email_subject);
        subject = String.format(subject, appName);
        bodyText = activity.getString(R.string.contact_card_entry_email_body);
        bodyText = String.format(bodyText, appName, linkUrl);

        try {
            emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The send intent goes through a chooser with all invitee addresses as recipients; if
            // starting it fails, an error message is posted.
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, getInviteeEmails());
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
            activity.startActivity(Intent.createChooser(emailIntent,
                UIController.getString(R.string.contact_card_entry_send_email)));
        }
        catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(activity, UIController.getString(R.string.dialog_error),
                UIController.getString(R.string.contact_card_entry_email_failed), false);
        }
    }
}
