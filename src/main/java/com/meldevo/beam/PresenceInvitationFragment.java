/*
 * Lets the user page through pending presence invitations and accept or decline each one. onStart
 * rebuilds pendingWatchers from the buddy list service and draws the entry at currentIndex. The
 * arrows move that index, decline rejects on the calling thread, and accept hands the work to
 * AcceptInvitationTask. Successful handling goes through removeCurrentInvitation, which redraws,
 * or tells the host through PresenceInvitationListener to close once the list is empty.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Watcher;
import oblafen.buddylist.BuddyListService;

public class PresenceInvitationFragment extends Fragment
implements DialogInterface.OnCancelListener, View.OnClickListener
{
    /**
     * Runs when the accept progress dialog is cancelled, by the user or by the result task.
     */
    @Override
	public void onCancel(DialogInterface dialog)
    {
        this.listener.onInvitationDismissed();
    }

    /**
     * The host activity must implement PresenceInvitationListener; if the cast fails, it is
     * rethrown as a ClassCastException when the fragment attaches.
     */
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (PresenceInvitationListener) activity;
        } catch (Exception ex) {
            throw new ClassCastException(
                    activity.toString() + " must implement IncomingPresenceInvitationFragmentListener");
        }
    }

    /**
     * Dispatches on the view id. The arrows wrap: with 3 entries, left from index 0 goes to 2, and
     * right from 2 goes to 0.
     */
    @Override
	public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.invitation_count_left_arrow) {
            if (this.currentIndex > 0) {
                --this.currentIndex;
            } else {
                this.currentIndex = this.pendingWatchers.size() - 1;
            }
            this.refreshScreen();
        } else if (id == R.id.invitation_count_right_arrow) {
            if (this.currentIndex < this.pendingWatchers.size() - 1) {
                ++this.currentIndex;
            } else {
                this.currentIndex = 0;
            }
            this.refreshScreen();
        } else if (id == R.id.internal_text_accept) {
            Log.log(new Object[] { "InvitationActivity: accept pressed" });
            this.acceptInvitation();
        } else if (id == R.id.internal_text_decline) {
            Log.log(new Object[] { "InvitationActivity: decline pressed" });
            this.declineInvitation();
        } else if (id == R.id.search_close_button) {
            this.listener.onInvitationDismissed();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        Log.log(new Object[] { TAG, ": onCreate: " });
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout without attaching it to the container and routes every button to
     * onClick. currentIndex is reset to 0 on each new view.
     */
    @Override
	public View onCreateView(
        LayoutInflater layoutInflater,
        ViewGroup viewGroup,
        Bundle savedInstanceState)
    {
        Log.log(new Object[] { TAG, ": onCreateView: " });
        View fragmentView = layoutInflater.inflate(
            R.layout.incoming_invitation_fragment,
            viewGroup,
            false);
        this.leftArrow = fragmentView.findViewById(R.id.invitation_count_left_arrow);
        this.rightArrow = fragmentView.findViewById(R.id.invitation_count_right_arrow);
        this.leftArrow.setOnClickListener((View.OnClickListener)this);
        this.rightArrow.setOnClickListener((View.OnClickListener)this);
        this.currentIndex = 0;
        fragmentView.findViewById(R.id.internal_text_accept).setOnClickListener((View.OnClickListener)this);
        fragmentView.findViewById(R.id.internal_text_decline).setOnClickListener((View.OnClickListener)this);
        fragmentView.findViewById(R.id.search_close_button).setOnClickListener((View.OnClickListener)this);
        return fragmentView;
    }

    /**
     * Reloads on each start so the screen reflects the service's current watcher list before it is
     * drawn.
     */
    @Override
	public void onStart() {
        super.onStart();
        this.loadPendingWatchers();
        this.refreshScreen();
    }

    /**
     * Keeps, in service order, each watcher whose state is 1 and whose buddy permission is 1.
     * Clearing first stops repeated starts from duplicating entries.
     */
    private void loadPendingWatchers() {
        BuddyListService buddysvc = OblafenController.getInstance().getBuddyListService();
        Watcher[] watchers = buddysvc.getWatcherList();
        this.pendingWatchers.clear();
        for (Watcher watcher : watchers) {
            if (watcher.state == 1
                    && buddysvc.getBuddyPermissions(watcher.uri) == 1) {
                this.pendingWatchers.add(watcher);
            }
        }
        Log.log(TAG + ": pendingWatchers: count=", this.pendingWatchers.size());
    }
    /**
     * Does nothing before the view exists. An arrow is shown only where a neighbour exists: with 3
     * entries, index 0 shows only the right arrow and index 2 only the left. The counter shows a
     * 1-based position.
     */
    public void refreshScreen() {
        View v = this.getView();
        if (v != null) {
            Log.log(TAG + ": refreshScreen: view=", "not null");
            final int total = this.pendingWatchers.size();
            final boolean isRightArrowVisible = this.currentIndex + 1 < total ? true : false;
            final boolean isLeftArrowVisible = this.currentIndex + 1 > 1 ? true : false;
            Log.log(TAG + ": refreshScreen : total: ", total, " currentInvitationIndex=", this.currentIndex);
            // An index at or past the end, including an empty list after a reload, dismisses the
            // screen.
            if (this.currentIndex < total) {
                this.rightArrow.setEnabled(isRightArrowVisible);
                this.rightArrow.setVisibility(isRightArrowVisible ? View.VISIBLE : View.INVISIBLE);
                this.leftArrow.setEnabled(isLeftArrowVisible);
                this.leftArrow.setVisibility(isLeftArrowVisible ? View.VISIBLE : View.INVISIBLE);
                ((TextView)v.findViewById(R.id.invitation_count_num1)).
                    setText(String.valueOf(this.currentIndex + 1));
                ((TextView)v.findViewById(R.id.invitation_count_num2)).
                    setText(String.valueOf(total));
                Watcher watcher = (Watcher)this.pendingWatchers.get(this.currentIndex);
                Log.log(TAG + ": refreshScreen : watcher=", watcher.uri, ", name=", watcher.displayName);
                // The lookup result and its display name are dereferenced below, so both must be
                // non-null.
                Contact contact = ContactHelper.getContactByAndroidUri(
                    v.getContext().getContentResolver(),
                    new Uri(watcher.uri, watcher.displayName));
                ((TextView)v.findViewById(R.id.contact_name)).
                    setText(contact.displayName);
                Uri oblafenUri = new Uri(watcher.uri);
                // When the shown name differs from the uri's username, the username is also shown
                // with its country code stripped; otherwise that line is hidden.
                if (!contact.displayName.equals(oblafenUri.getUsername())) {
                    String phoneNumberString = StyleHelper.
                        stripCountryCode(oblafenUri.getUsername());
                    ((TextView)v.findViewById(R.id.invitation_phone_number)).
                        setText(phoneNumberString);
                    ((TextView)v.findViewById(R.id.invitation_phone_number)).
                    setVisibility(View.VISIBLE);
                } else {
                    ((TextView)v.findViewById(R.id.invitation_phone_number)).
                        setVisibility(View.GONE);
                }
                Bitmap b = UIController.getContactRecordAvatar(contact, 1);
                ImageView imageView = (ImageView)v.findViewById(R.id.contact_avatar);
                // Without an avatar bitmap, the default profile icon is used.
                if (b == null) {
                    imageView.setImageResource(R.drawable.contacts_icon_profile_black);
                } else {
                    imageView.setImageBitmap(b);
                }
            } else {
                this.listener.onInvitationDismissed();
            }
        }
    }

    /**
     * Needs an attached activity. The dialog is stored in progressDialog so that
     * AcceptInvitationResultTask can close it later.
     */
    private void acceptInvitation() {
        FragmentActivity activity;
        if ((activity = this.getActivity()) != null) {
            this.progressDialog = new ProgressDialog((Context)activity);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage((CharSequence)this.getString(R.string.incoming_invitation_accepting));
            this.progressDialog.setCancelable(true);
            // Cancelling, by the user or by the result task, reaches onCancel and dismisses the
            // screen.
            this.progressDialog.setOnCancelListener((DialogInterface.OnCancelListener)this);
            this.progressDialog.show();
            ThreadManager.post(new AcceptInvitationTask(this), 0);
        }
    }

    /**
     * Rejects the current watcher on the calling thread, then removes it without opening a contact
     * card. Any exception is logged and shown as an error.
     */
    private void declineInvitation() {
        try {
            Watcher watcher = (Watcher)this.pendingWatchers.get(this.currentIndex);
            OblafenController.getInstance().getContactService().rejectPresenceInvitation(watcher);
            this.removeCurrentInvitation(false);
        } catch (Exception ex) {
            Log.logStackTrace(ex, new String[] { TAG + ": failed to reject presence invitation" });
            UIController.showMessage(this.getString(R.string.dialog_error), 
            		this.getString(R.string.incoming_invitation_decline_failed));
        }
    }

    /**
     * Needs an attached activity. When the last entry goes and updateCards is true, the known
     * contact's card opens before the screen is dismissed. Example: with 3 entries at index 2,
     * removal leaves size 2, so the index becomes 1.
     */
    void removeCurrentInvitation(boolean updateCards) {
        final Activity activity;
        if ((activity = this.getActivity()) != null) {
        	TimeFormatter.refreshStatusBarPresenceNotification();
            final Watcher watcher = (Watcher)this.pendingWatchers.remove(this.currentIndex);
            final int size = this.pendingWatchers.size();
            if (size == 0) {
                if (updateCards) {
                    final Contact contact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(),
                            new Uri(watcher.uri));
                    if (!contact.isUnknown) {
                    	ContactCardActivity.start(activity, contact.uid);
                    }
                }
                this.listener.onInvitationDismissed();
                return;
            }
            if (this.currentIndex >= size) {
            	--this.currentIndex;
            }
            this.refreshScreen();
        }
    }
    
    /**
     * Host set in onAttach; every dismissal goes through it.
     */
    private PresenceInvitationListener listener;
    private View leftArrow;
    private View rightArrow;
    /**
     * Position of the shown invitation; AcceptInvitationTask reads it from another thread.
     */
    int currentIndex;
    /**
     * Raw list of Watcher objects, cast on each read; 5 is only the initial capacity.
     */
    final ArrayList pendingWatchers = new ArrayList(5);
    /**
     * Created on each accept and cancelled by AcceptInvitationResultTask.
     */
    ProgressDialog progressDialog;
    private static final String TAG     = "IncomingPresenceInvitationFragment";
    
    /**
     * Stores the bundle as arguments, which this class never reads.
     */
    public static PresenceInvitationFragment newInstance(Bundle args) {
    	PresenceInvitationFragment fragment = new PresenceInvitationFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
