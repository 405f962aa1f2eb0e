/*
 * Drives the contact card screen for one contact: it loads the contact by the UID in the hosting
 * activity's intent, collects the contact's URIs minus the local user's own, and builds four
 * service buttons (voice, video, chat, file) and a list of option rows from per-URI capability
 * bits, app settings and the local user's own capabilities. Presence, avatar, local time and block
 * state come from the buddy list service. Service callbacks for caps updates, buddy changes and
 * network discovery post refresh or rebuild tasks to a Handler. User actions run at once for a
 * single URI or open a number chooser whose result returns through onActivityResult by request
 * code. The host activity must implement ContactCardFragmentListener, and buddyUris must be loaded
 * before any capability query runs.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.capability.CapabilityHelper;
import com.meldevo.beam.pulling.LoadingListener;
import com.meldevo.beam.pulling.PullToRefreshContactCardView;
import com.meldevo.beam.pulling.ScrollListener;
import com.meldevo.beam.receiver.BeamCallReceiver;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactCardRow;
import com.meldevo.beam.views.ContactCardEntryDiscovery;
import com.meldevo.beam.views.ContactCardSimpleEntry;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.views.BouncingScrollView;
import com.meldevo.portal.android.views.TextAnimator;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.StyledTextBuilder;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.AppSettings;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Implements the click, loading, scroll and action callback interfaces in one class; of the
 * pull-related overrides at the end, only onRefreshing does any work.
 */
public class ContactCardFragment extends Fragment implements View.OnClickListener, LoadingListener, ScrollListener, ActionCallback {

	// keys for bundle
	public static String smsInvitationKey = "SMS_INVITATION_KEY";
	/**
	 * Time of the last caps update seen while animateGlow was on; glowIcons skips its animation
	 * until more than 2000 ms have passed since this value.
	 */
	long lastGlowTime;
	/**
	 * Reset at the start of initServiceUI and set by several voice, video, chat, cool voice and
	 * file branches there when they build an action from live URIs.
	 */
	boolean hasEnabledAction;
	/**
	 * True when getUrisWithCap(2048) returns at least one URI; computed in onCreateView and again
	 * in initServiceUI, and it gates the dropdown button, the block menu items and the SMS
	 * invitation row.
	 */
	boolean isRcseContact;
	/**
	 * When false, glowIcons does nothing and caps updates leave lastGlowTime untouched.
	 */
	public boolean animateGlow;
	/**
	 * Stopped and cleared by stopTextAnimator, which runs from onStop and when the block flag
	 * changes.
	 */
	public TextAnimator textAnimator;
	/**
	 * The hosting activity, cast in onAttach; used for readiness checks, reload and release of the
	 * card.
	 */
	private ContactCardFragmentListener listener;
	private LinearLayout rowContainer;
	PullToRefreshContactCardView pullToRefresh;
	/**
	 * The contact's URIs as Uri objects with the local user's own URI removed by refreshBuddyUris;
	 * most capability and action code reads it, so it must be loaded before them. It stays null
	 * until onCreateView calls refreshBuddyUris.
	 */
	ArrayList buddyUris;
	private TextView lastUpdateView;
	private TextView localTimeView;
	private View pendingView;
	private ImageButton favoriteButton;
	private ImageButton sharePresenceButton;
	private ImageView presenceStateIcon;
	private TextView taglineView;
	/**
	 * Reloaded from the contacts provider in onResume and replaced when an edit returns; null
	 * means the contact no longer exists.
	 */
	Contact contact;
	/**
	 * The contact's vCard, read in initServiceUI; getEmailUris takes its EMAIL fields from here.
	 */
	private VCard contactDetails;
	private ContactCardEntryDiscovery discoveryEntry;
	/**
	 * Action types of option rows already requested; addContactOption skips a type found here and
	 * removeContactOption drops the type again.
	 */
	ArrayList addedOptions;
	/**
	 * Receives the refresh and rebuild tasks posted by service callbacks; posted tasks run on this
	 * Handler's looper in posting order.
	 */
	Handler handler = new Handler();
	/**
	 * Whether a stored preference marks an SMS invitation as sent to one of the URIs; it picks the
	 * "sent" rather than the "send" invitation row.
	 */
	private boolean smsInvitationSent = false;
	/**
	 * Reference point for the 2000 ms rebuild delay computed in onServiceCapsUpdated.
	 */
	private final long baseTime = 0;
	public final RefreshBarTask uiCallbacks = new RefreshBarTask(this);
	/**
	 * True after initServiceUI adds an invitation row; while true, a finished network discovery
	 * does not post another rebuild.
	 */
	private boolean invitationDispatched = false;
	/**
	 * Set on the first onServiceCapsUpdated call; until then initServiceUI holds back the
	 * invitation row.
	 */
	private boolean capsReceived = false;
	/**
	 * First three characters of the last MCC string accepted by parseMcc; handed to the invitation
	 * dialog, and an empty value aborts a discovery-based invitation.
	 */
	String countryPrefix = null;
	private final ScheduledTaskStub pullDownHint = new ScheduledTaskStub(this, R.string.contact_card_simple_pull_down);
	private final boolean enabled = false;

	public boolean isCardReady() {
		return listener.isLoading();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement ContactCardFragmentListener fails here at attach time,
		// with the activity's string in the message, rather than on first use of listener.
		try {
			this.listener = (ContactCardFragmentListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + " must implement ContactCardFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("ContactCardFragment", "onCreate: ");
		super.onCreate(savedInstanceState);
		// Lets onCreateOptionsMenu and onPrepareOptionsMenu take part in building the options
		// menu.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.log("ContactCardFragment", "onCreateView: ");
		View retView = inflater.inflate(R.layout.contact_card_fragment, container, false);

		// chat top bar
		TimeFormatter.refreshBackToCallBar(getActivity(), this);

		pullToRefresh = (PullToRefreshContactCardView) retView.findViewById(R.id.contact_capability_puller);
		// The header loading layout reports its states to this fragment, and scroll events come
		// back through onScroll.
		pullToRefresh.getHeaderLoadingLayout().setListener(this);
		pullToRefresh.setOnScrollListener(this);

		// The bouncing scroll view is set up before it is handed to the pull-to-refresh wrapper as
		// the view that scrolls.
		BouncingScrollView pullToRefreshView = (BouncingScrollView) retView.findViewById(R.id.contact_capability_scroller);
		pullToRefreshView.setup();
		pullToRefresh.setRefreshableView(pullToRefreshView);

		// A fresh list per created view, so option types recorded for an earlier view do not block
		// addContactOption.
		addedOptions = new ArrayList();
		taglineView = (TextView) retView.findViewById(R.id.contact_row_tagline);
		localTimeView = (TextView) retView.findViewById(R.id.contact_common_time_contact);

		// The contact comes from the EXTRA_CONTACT_UID string extra of the host activity's intent,
		// not from the fragment arguments set in newInstance.
		String selectedContactUid = getActivity().getIntent().getStringExtra("EXTRA_CONTACT_UID");
		contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), selectedContactUid);

		// With no matching contact the listener is released and a null view is returned, so no
		// buttons are wired and no caps are read.
		if (contact == null) {
			Log.logDebug("ContactCardFragment", ": onCreateView: contact not found!, finish immediately");
			this.listener.release();
			retView = null;
		} else {
			Log.logDebug("ContactCardFragment", ": onCreateView: uid=", contact.uid, ", name=", contact.displayName);

			lastUpdateView = (TextView) retView.findViewById(R.id.contact_last_update);

			// These buttons all route to onClick, which dispatches on the view id.
			retView.findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
			retView.findViewById(R.id.contact_card_edit_btn).setOnClickListener(this);
			retView.findViewById(R.id.contact_avatar_edit).setOnClickListener(this);
			retView.findViewById(R.id.contact_card_share_presence_btn).setOnClickListener(this);
			retView.findViewById(R.id.location_btn).setOnClickListener(this);
			retView.findViewById(R.id.contact_card_more_btn).setOnClickListener(this);
			favoriteButton = (ImageButton) retView.findViewById(R.id.contact_card_favorite_button);
			favoriteButton.setOnClickListener(this);
			sharePresenceButton = (ImageButton) retView.findViewById(R.id.contact_card_share_presence_btn);
			sharePresenceButton.setOnClickListener(this);

			// Some customer variations hide presence sharing; refreshPresenceCaps repeats this
			// check whenever it would show the button.
			if (CustomerVariations.isPresenceSharingHidden(BeamApp.getConfig())) {
				sharePresenceButton.setVisibility(View.GONE);
			}
			presenceStateIcon = (ImageView) retView.findViewById(R.id.contact_row_presence_state);

			// buddyUris must be loaded first: presence polling and getUrisWithCap both iterate it.
			refreshBuddyUris();
			refreshPresenceCapsIfNeeded();

			// Cap 2048 decides isRcseContact, which in turn decides whether the dropdown button is
			// shown and clickable.
			ArrayList uriRcs = getUrisWithCap(2048);
			isRcseContact = (uriRcs != null && uriRcs.size() > 0);

			if (BeamApp.getConfig().showContactDropdown && this.isRcseContact) {
				retView.findViewById(R.id.contact_card_dropdown_btn).setVisibility(View.VISIBLE);
				retView.findViewById(R.id.contact_card_dropdown_btn).setOnClickListener(this);
			} else {
				retView.findViewById(R.id.contact_card_dropdown_btn).setVisibility(View.GONE);
			}
		}
		return retView;
	}

	/**
	 * Asks the controller to poll presence for the contact's URIs in list order; any exception is
	 * printed and otherwise ignored.
	 */
	private void refreshPresenceCapsIfNeeded() {
		try {
			if (buddyUris != null) {
				// stops at the first uri whose presence had to be polled
				for (Iterator iterator = buddyUris.iterator(); iterator.hasNext();) {
					Uri uri = (Uri) iterator.next();
					if (OblafenController.pollPresenceIfNecessary(uri.getUri())) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The avatar reload is deferred by 700 ms through ReloadAvatarTask whenever the listener
	 * reports it is not ready yet.
	 */
	@Override
	public void onStart() {
		Log.log("ContactCardFragment", "onStart: Fragment Start");

		super.onStart();
		if (!listener.isReady())
			this.handler.postDelayed(new ReloadAvatarTask(this), 700);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops a running text animation so it does not keep updating views while the fragment is
		// stopped.
		this.stopTextAnimator();
	}

	/**
	 * Called when the service becomes ready. initServiceUI runs first because it reloads buddyUris
	 * and rebuilds buttons and rows; then caps discovery is requested and presence and buddy
	 * details are redrawn. An exception is printed and skips the remaining steps.
	 */
	public void onServiceReady() {
		Log.logDebug("ContactCardFragment", "onServiceReady: ");
		try {
			initServiceUI(true);
			ContactHelper.discoverCapabilities(getActivity().getContentResolver(), contact);
			refreshPresenceCaps();
			refreshBuddyInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// load fresh contact
		contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), contact.uid);
		Log.log("ContactCardFragment onResume: contact:", contact);
		if (contact == null) {
			// the contact was removed, leave the screen
			leaveCard();
		}
		// The refresh below runs only while the listener is not ready; ClearContactTask goes
		// through ThreadManager with no delay.
		if (!listener.isReady()) {
			try {
				ThreadManager.post(new ClearContactTask(this), 0);
				try {
					// Presence, buddy info and block state are refreshed in this order; an
					// exception from any of them asks the listener to reload the card.
					refreshPresenceCaps();
					refreshBuddyInfo();
					refreshBlockState(ContactHelper.hasBlockedUri(buddyUris));
					// A pending view hidden as INVISIBLE is shown again; one that is GONE is left
					// alone.
					if ((pendingView != null) && (pendingView.getVisibility() == View.INVISIBLE)) {
						pendingView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// something wrong with the card, force it to hide
					listener.reload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_card_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		try {
			MenuItem blockMenu = menu.findItem(R.id.menu_contact_card_block);
			MenuItem refreshCapsMenu = menu.findItem(R.id.menu_contact_card_refresh_caps);

			// The block and refresh-caps items apply to contacts with cap 2048; for other contacts
			// both items are removed from the menu.
			if (isRcseContact) {
				// The block item's title follows the current state, reading "unblock" when the
				// contact is blocked.
				if (ContactHelper.isContactBlocked(getActivity(), contact))
					blockMenu.setTitle(R.string.contact_card_unblock_btn);
				else
					blockMenu.setTitle(R.string.contact_card_block_btn);

				// The block item is hidden and disabled unless TimeFormatter.isBbFlagOff() returns
				// true.
				if (!TimeFormatter.isBbFlagOff()) {
					blockMenu.setVisible(false);
					blockMenu.setEnabled(false);
				}

				// Refresh caps is hidden while the controller reports its options as off.
				if (OblafenController.getInstance().isOblafenOptionsOff())
					refreshCapsMenu.setVisible(false);
			} else {
				menu.removeItem(R.id.menu_contact_card_block);
				menu.removeItem(R.id.menu_contact_card_refresh_caps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is reported as handled, including ids not matched below.
		int id = item.getItemId();
		// Handle item selection
		if (id == R.id.menu_contact_card_home)
			leaveCard();
		else if (id == R.id.menu_contact_card_edit)
			openContactEditor();
		else if (id == R.id.menu_contact_card_refresh_caps)
			ContactHelper.discoverCapabilities(getActivity().getContentResolver(), contact);
		else if (id == R.id.menu_contact_card_block)
			if (buddyUris.size() > 1) {
				// With several URIs a multi-choice dialog is shown, pre-checked from the current
				// block state; with one URI a single block or unblock dialog opens; with none
				// nothing happens.
				CharSequence[] photos = new CharSequence[buddyUris.size()];
				String[] uris = new String[buddyUris.size()];
				boolean[] checks = new boolean[buddyUris.size()];
				// checkIfContactBlocked fills the three arrays in parallel, one slot per URI,
				// which is why all three are sized to buddyUris.
				checkIfContactBlocked(photos, uris, checks, buddyUris);
				showBlockNumberDialog(photos, uris, checks);
			} else if (buddyUris.size() == 1) {
				this.showBlockDialog(((Uri) buddyUris.get(0)).getUri(), contact.displayName);
			}
		return true;
	}

	public void discoverCapabilities() {
		ContactHelper.discoverCapabilities(getActivity().getContentResolver(), contact);
	}

	/**
	 * Opens the home screen first and then asks the listener to reload, the same pair the
	 * back-to-call button uses.
	 */
	private void leaveCard() {
		TimeFormatter.openHome((Context) getActivity());
		listener.reload();
	}

	/**
	 * Scans the changed buddies for the first one that belongs to this contact, stores it as
	 * contact.presenceInfo and posts a refresh followed by a card rebuild; later buddies in the
	 * array are not examined. A null array and null entries are skipped.
	 */
	public void onBuddiesModified(Buddy[] buddies) {
		if (buddies != null) {
			Log.log("ContactCardFragment", ": onBuddiesModified: size=", Integer.valueOf(buddies.length));
			for (Buddy buddy : buddies) {
				if (buddy != null) {
					Log.log("ContactCardFragment", ": onBuddiesModified: imsBuddy=", buddy.getUri());
					if (isBuddyOfContact(buddy)) {
						contact.presenceInfo = buddy;
						Log.log("ContactCardFragment", ": onBuddiesModified: matches: presence status=",
								Integer.valueOf(contact.presenceInfo.presenceStatus));
						// Both tasks run on the handler in the order posted, so the refresh
						// precedes the rebuild.
						handler.post(new RebuildAndRefreshTask(this));
						handler.post(new RebuildContactCardTask(this));
						return;
					}
				}
			}
		}
	}

	/**
	 * Any contact list change posts both tasks without checking whether this contact was affected.
	 */
	public void onContactListModified() {
		Log.log("ContactCardFragment", ": onContactListModified");
		handler.post(new RebuildAndRefreshTask(this));
		handler.post(new RebuildContactCardTask(this));
	}

	/**
	 * Matches when one entry of buddyUris equals the buddy's URI; buddyUris must already be
	 * loaded.
	 */
	private boolean isBuddyOfContact(Buddy buddy) {
		for (Uri uri : (ArrayList<Uri>) buddyUris) {
			if (uri.equals(buddy.getUri())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a caps update for one URI. isRefreshForInvitationRequired is true only for the first
	 * callback since the fragment was created, when the URI reports caps 0 and the update is not
	 * forced. With caps unchanged and no such refresh, a matching URI just finishes the
	 * pull-to-refresh; otherwise buddyUris is reloaded and the card rebuilt.
	 */
	public void onServiceCapsUpdated(boolean forceRefresh, Uri uri, int oldCaps) {
		boolean isRefreshForInvitationRequired = uri.serviceCaps == 0 && !capsReceived && !forceRefresh;
		// From here on initServiceUI may consider showing the SMS invitation row.
		capsReceived = true;
		Log.logDebug("ContactCardFragment", ": onServiceCapsUpdated: capsNow:", Integer.toHexString(uri.serviceCaps),
				", oldCaps=", Integer.toHexString(oldCaps), ", Presence Service = ",
				Boolean.valueOf((uri.serviceCaps & 0x80) != 0), ", isRefreshForInvitationRequired=",
				Boolean.valueOf(isRefreshForInvitationRequired));
		// Caps unchanged and no invitation refresh needed: only FinishRefreshTask is posted, and
		// only when the URI belongs to this contact.
		if (uri.serviceCaps == oldCaps && !isRefreshForInvitationRequired) {
			boolean found = false;
			if (buddyUris != null) {
				for (Iterator iterator = buddyUris.iterator(); iterator.hasNext();) {
					if (((Uri) iterator.next()).equals(uri)) {
						found = true;
						break;
					}
				}
			}
			if (found) {
				Log.logDebug("ContactCardFragment", ": found with no caps change");
				handler.post(new FinishRefreshTask(this));
			}
		} else {
			// A forced update counts as matching without searching buddyUris.
			boolean found = false;
			if (forceRefresh) {
				found = true;
			} else {
				if (buddyUris != null) {
					for (Iterator iterator = buddyUris.iterator(); iterator.hasNext();) {
						if (((Uri) iterator.next()).equals(uri)) {
							found = true;
							break;
						}
					}
				}
				Log.logDebug("ContactCardFragment", ": found=" + found + " uri.getValue()=" + uri.getUri());
			}
			if (found) {
				Log.logDebug("ContactCardFragment", ": updated service caps : found", Boolean.valueOf(found));
				// buddyUris is reloaded so the new caps are in place before the rebuild task reads
				// them.
				refreshBuddyUris();
				// The rebuild waits until 2000 ms after baseTime: for example 500 ms elapsed gives
				// a 1500 ms delay, while 2000 ms or more posts it at once.
				long elapsed = System.currentTimeMillis() - baseTime;
				if (elapsed < 2000) {
					handler.postDelayed(new RebuildContactCardTask(this), 2000 - elapsed);
				} else {
					handler.post(new RebuildContactCardTask(this));
				}
				// Recording this time postpones the next glowIcons animation by 2000 ms.
				if (animateGlow) {
					lastGlowTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Plays the glow animation on the left icon of each option row that has one, if animateGlow is
	 * on and more than 2000 ms have passed since lastGlowTime. Start offsets grow by 100 ms per
	 * icon found, so the third icon starts at 200 ms; rows without an icon do not advance the
	 * offset.
	 */
	final void glowIcons() {
		int glowCount = 0;
		if (animateGlow && System.currentTimeMillis() - lastGlowTime > 2000) {
			int childCount = rowContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View icon = rowContainer.getChildAt(i).findViewById(R.id.contactcard_row_left_icon);
				if (icon != null) {
					// staggered glow animation on each row icon
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.glow_once);
					animation.setStartOffset(glowCount * 100);
					icon.startAnimation(animation);
					glowCount++;
				}
			}
		}
	}

	/**
	 * Reloads buddyUris from the contacts provider and drops each URI whose SIP form equals the
	 * local user's URI, so the user's own number is not offered as a target.
	 */
	private void refreshBuddyUris() {
		buddyUris = ContactHelper.getUrisForContact(getActivity().getContentResolver(), contact);

		String mySelf = OblafenController.getInstance().getLocalUserUri();
		int listSize = buddyUris.size();
		String uri = null;

		// Iterating from the end keeps the indexes of unvisited entries valid when one is removed.
		for (int i = listSize - 1; i >= 0; i--) {
			uri = null;
			// A URI that cannot be formatted leaves uri null and is kept in the list.
			try {
				uri = ContactHelper.formatToSipUri(((Uri) buddyUris.get(i)).getUri());
			} catch (Exception e) {
				// ignore error, this uri can not be resolved do nothing
			}

			Log.log("ContactCardFragment", ": loadBuddyUris: uri = ", uri, " mySelf =", mySelf);
			if ((uri != null) && uri.equals(mySelf)) {
				buddyUris.remove(i);
			}
		}
		Log.log("ContactCardFragment", ": loadBuddyUris: size = ", Integer.valueOf(buddyUris.size()));
	}

	/**
	 * Rebuilds the service buttons and option rows: refreshes buddyUris and the vCard, clears joyn
	 * notifications per URI, groups URIs by capability, then picks for each button the first
	 * matching source in a fixed order of settings and capabilities. Rows that no longer apply are
	 * removed, and addContactOption skips types already recorded, so repeated calls keep one row
	 * per type.
	 */
	public void initServiceUI(boolean refreshAvatar) {

		Log.log(new Object[] { "ContactCardFragment: initSericeUI: start" });

		// Reset so it reflects this rebuild only; the branches below set it when they build a live
		// action.
		hasEnabledAction = false;
		long start = System.currentTimeMillis();
		refreshBuddyUris();
		contactDetails = ContactHelper.getVCardForContact(getActivity().getContentResolver(), contact);
		long end = System.currentTimeMillis();
		// Pending joyn-contact notifications for this contact's URIs are cleared whenever the card
		// is rebuilt.
		for (Uri uri : (ArrayList<Uri>) buddyUris) {
			Log.logDebug("ContactCardFragment", ": initServiceUI: uri=", uri, ", caps=", Integer.valueOf(uri.serviceCaps));
			UIController.clearJoynContactNotification(getActivity(), getResources().getInteger(R.integer.notification_joyn_contact_id),
					uri.getUri());
		}
		start = System.currentTimeMillis();
		// getUrisWithCap returns null rather than an empty list when no URI qualifies, so the
		// checks below test for null.
		ArrayList uriRcs = getUrisWithCap(2048);
		ArrayList uriVoice = getUrisWithCap(36864);
		ArrayList uriVideo = getUrisWithCap(24576);
		ArrayList uriChat = getUrisWithCap(64);
		ArrayList uriFt = getUrisWithCap(32);
		// uriRcs and uriRcseChat come from the same cap 2048 query and hold the same URIs.
		ArrayList uriRcseChat = getUrisWithCap(2048);
		ArrayList uriCoolVoice = getUrisWithCap(4194304);
		ArrayList uriFtHttp = null;
		// FT-over-HTTP URIs are looked up only when that transport is available; otherwise uriFtHttp
		// stays null and its branch is skipped.
		if (OblafenController.isFtHttpAvailable()) {
			uriFtHttp = getUrisWithCap(8388608);
		}
		this.isRcseContact = (uriRcseChat != null && uriRcseChat.size() > 0);
		// The same isOblafenOptionsOff flag makes getUrisWithCap return all of buddyUris for any
		// cap.
		boolean showWebpass = OblafenController.getInstance().isOblafenOptionsOff();

		ArrayList uriEmail = getEmailUris();

		boolean hasEmail = uriEmail != null && uriEmail.size() > 0;
		boolean hasBuddyUris = buddyUris != null && buddyUris.size() > 0;
		// With chatWithAllUris, chat targets all of the contact's URIs regardless of caps.
		if (BeamApp.getConfig().chatWithAllUris)
			uriChat = buddyUris;
		AppSettings appSettings = BeamApp.getConfig();
		end = System.currentTimeMillis();
		Log.logDebug("ContactCardFragment", ": uriChat=", uriChat);
		Log.logDebug("ContactCardFragment", ": uriFt=", uriFt);
		Log.logDebug("ContactCardFragment", ": uriVideo=", uriVideo);
		// The local user's own capabilities gate file transfer, voice, video and cool voice below.
		boolean isMyselfHasFtCap = OblafenController.getInstance().hasServiceCap(32);
		boolean isMyselfHasGeoCap = OblafenController.getInstance().hasServiceCap(65536);
		boolean isMyselfHasVoice = OblafenController.getInstance().hasServiceCap(36864);
		boolean isMySelfHasVideo = OblafenController.getInstance().hasServiceCap(24576);
		boolean isMyselfHasCoolVoice = OblafenController.getInstance().hasServiceCap(4194304);

		// File sending is offered only when the setting is both not hidden and enabled.
		boolean sendFileSMS = !appSettings.fileTransferHidden && appSettings.fileTransferEnabled;
		// A non-empty result for cap 16777216 suppresses the SMS invitation further down.
		List uriRcsInferred = this.getUrisWithCap(16777216);
		Log.logDebug("ContactCardFragment", ": uriRcsInferred=", uriRcsInferred);
		Log.logDebug("ContactCardFragment", ": isMyselfHasFtCap=", Boolean.valueOf(isMyselfHasFtCap));
		Log.logDebug("ContactCardFragment", ": isMyselfHasGeoCap=", Boolean.valueOf(isMyselfHasGeoCap));
		Log.logDebug("ContactCardFragment", ": isMyselfHasVoice=", Boolean.valueOf(isMyselfHasVoice));
		Log.logDebug("ContactCardFragment", ": isMySelfHasVideo=", Boolean.valueOf(isMySelfHasVideo));
		Log.logDebug("ContactCardFragment", ": isRCSE=", Boolean.valueOf(this.isRcseContact));

		Buddy presenceInfo = getPresenceInfo();

		Log.logDebug("ContactCardFragment", ": initServiceUI: presenceInfo=", presenceInfo);

		// Actions built from live URIs use the online status; fallbacks below use disabled or gone
		// instead.
		ContactStatus enabledState = ContactStatus.online;

		Log.log("ContactCardFragment", ": initServiceUI: hasAnyUris = ", Boolean.valueOf(hasBuddyUris));
		// A contact with no URIs gets the warning row, whose action opens the contact editor.
		if (hasBuddyUris) {
			removeContactOption(ContactActionType.ACTION_WARNING);
		} else {
			addContactOption(new ContactAction(this, null, ContactActionType.ACTION_WARNING));
		}

		// remove invitation from capabilities
		removeContactOption(ContactActionType.ACTION_INIVITE);

		// voice
		ContactAction voiceCap = null;
		// Voice source precedence: the wifi calling setting, then IMS call for all, then HD voice
		// when the local user has the voice cap. Under HD voice, URIs with the voice cap win;
		// without them an IMS call is used if RCS fallback is on and a cap 2048 URI exists, else a
		// smart call when enabled and there are URIs.
		if (appSettings.wifiCallEnabled && hasBuddyUris) {
			voiceCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CALL_WIFI, enabledState);
		} else if (appSettings.imsCallForAll && hasBuddyUris) {
			voiceCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CALL_IMS, enabledState);
		} else if (TimeFormatter.isHDVoiceCallEnabled() && isMyselfHasVoice) {

			if (uriVoice == null) {
				if (BeamApp.isRcsFallbackEnabled() && (uriRcs != null)) {
					hasEnabledAction = true;
					voiceCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CALL_IMS, enabledState);
				} else if (TimeFormatter.isSmartCallEnabled()) {
					if (buddyUris != null && buddyUris.size() > 0) {
						voiceCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CALL_SMART, enabledState);
					}
				}
			} else {
				hasEnabledAction = true;
				voiceCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CALL_IMS, enabledState);
			}
		}
		View voiceCallBtnView = getView().findViewById(R.id.voice_call_btn);
		// Without a voice action the button is still posted: disabled while HD voice is enabled,
		// otherwise gone so the slot disappears.
		if (voiceCap != null) {
			addContactService(voiceCap);
		} else {
			if (TimeFormatter.isHDVoiceCallEnabled()) {
				voiceCap = new ContactAction(this, null, ContactActionType.ACTION_CALL_IMS, ContactStatus.disabled);
			} else {
				voiceCap = new ContactAction(this, null, ContactActionType.ACTION_CALL_IMS, ContactStatus.gone);
			}
			addContactService(voiceCap);
		}
		// Cool voice option
		voiceCallBtnView = getView().findViewById(R.id.voice_call_btn);
		// The cool voice row is touched only when its setting is on; it needs the controller flag,
		// a URI with the cap and the local user's cap.
		if (appSettings.coolVoiceEnabled) {
			if (OblafenController.isCoolVoiceEnabled() && uriCoolVoice != null && isMyselfHasCoolVoice) {
				hasEnabledAction = true;
				addContactOption(new ContactAction(this, null, ContactActionType.ACTION_COOL_VOICE, enabledState));
			} else {
				removeContactOption(ContactActionType.ACTION_COOL_VOICE);
			}
		}

		Log.logDebug("ContactCardFragment", ": TimeFormatter.isVideoCallEnabled()=" + TimeFormatter.isVideoCallEnabled());

		// video
		ContactAction videoCap = null;
		// Video precedence: videoCallForAll with any URI, then video calling enabled plus the
		// local video cap, using URIs with the video cap or, under RCS fallback, those with cap
		// 2048.
		if (BeamApp.getConfig().videoCallForAll && hasBuddyUris) {
			videoCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_VIDEO_CALL, enabledState);
		} else if (TimeFormatter.isVideoCallEnabled() && isMySelfHasVideo) {

			if (uriVideo == null) {
				if (BeamApp.isRcsFallbackEnabled() && (uriRcs != null)) {
					hasEnabledAction = true;
					videoCap = new ContactAction(this, uriRcs, ContactActionType.ACTION_VIDEO_CALL, enabledState);
				}
			} else {
				hasEnabledAction = true;
				videoCap = new ContactAction(this, uriVideo, ContactActionType.ACTION_VIDEO_CALL, enabledState);
			}
		}

		// The webpass row follows its setting directly, with no capability check.
		if (appSettings.webPassEnabled) {
			addContactOption(new ContactAction(this, null, ContactActionType.ACTION_SEND_WEBPASS));
		} else {
			removeContactOption(ContactActionType.ACTION_SEND_WEBPASS);
		}

		View videoCallBtnView = getView().findViewById(R.id.video_call_btn);

		Log.logDebug("ContactCardFragment", ": initServiceUI: videoCap=" + videoCap);

		// Same fallback as voice: disabled while video calling is enabled, gone otherwise.
		if (videoCap != null) {
			hasEnabledAction = true;
			addContactService(videoCap);
		} else {
			if (TimeFormatter.isVideoCallEnabled()) {
				videoCap = new ContactAction(this, null, ContactActionType.ACTION_VIDEO_CALL, ContactStatus.disabled);
			} else {
				videoCap = new ContactAction(this, null, ContactActionType.ACTION_VIDEO_CALL, ContactStatus.gone);
			}
			addContactService(videoCap);
		}

		// chat is enabled
		ContactAction chatCap = null;

		// && binds before ||, so chatAlwaysShown alone enters this block even with chat disabled.
		// Inside, an action needs chat URIs, cap 2048 URIs with IM always on, inbox mode 1, or the
		// options-off flag, the last two with any URI; otherwise chatCap stays null.
		if (appSettings.chatEnabled && (uriChat != null || uriRcseChat != null || showWebpass) || appSettings.chatAlwaysShown) {

			// A missing controller instance counts as IM not always on.
			boolean onlyImEnabled = OblafenController.getInstance() != null ? OblafenController.getInstance().isImAlwaysOn() : false;

			if (uriChat != null) {
				hasEnabledAction = true;
				chatCap = new ContactAction(this, uriChat, ContactActionType.ACTION_CHAT, enabledState);

			} else if ((uriRcseChat != null) && onlyImEnabled) {
				// there is no regular chat cap, but is rcse capable
				chatCap = new ContactAction(this, uriRcseChat, ContactActionType.ACTION_CHAT, enabledState);

			} else if (hasBuddyUris && TimeFormatter.getInboxMode() == 1) {
				// there is no regular or rcse chat cap, just show the chat option
				chatCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CHAT, enabledState);
			} else if (hasBuddyUris && showWebpass) {
				// there is no regular or rcse chat cap, just show the chat option
				chatCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_CHAT, enabledState);
			}
		}

		// file transfer is enabled
		ContactAction ftCap = null;
		// File source order: RCS transfer when the contact has cap 32 URIs and the local user has
		// cap 32, then HTTP transfer URIs, then MMS or the options-off flag with any URI. With the
		// setting off the button becomes gone.
		if (sendFileSMS) {
			if (uriFt != null && isMyselfHasFtCap) {
				// rcs ft capable
				ftCap = new ContactAction(this, uriFt, ContactActionType.ACTION_SEND_FILE, enabledState);
			} else if (uriFtHttp != null) {
				// ft over http capable
				ftCap = new ContactAction(this, uriFtHttp, ContactActionType.ACTION_SEND_FILE, enabledState);
			} else {
				if (UIController.isMmsEnabled(getActivity()) && hasBuddyUris) {
					// the contact is capable of MMS
					ftCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_SEND_FILE, enabledState);
				} else if (showWebpass && hasBuddyUris) {
					ftCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_SEND_FILE, enabledState);
				}
			}

		} else {

			ftCap = new ContactAction(this, buddyUris, ContactActionType.ACTION_SEND_FILE, ContactStatus.gone);
		}

		// lets add the chat button
		View chatBtnView = getView().findViewById(R.id.chat_btn);

		// A missing chat action still yields a disabled chat button; addContactService keeps the
		// chat button visible in every status.
		if (chatCap != null) {
			addContactService(chatCap);
		} else {
			chatCap = new ContactAction(this, null, ContactActionType.ACTION_CHAT, ContactStatus.disabled);
			addContactService(chatCap);
		}

		// lets add the file transfer button
		View ftBtnView = getView().findViewById(R.id.ft_btn);
		// ftCap is also non-null in the gone case, so this branch posts the hidden button as well.
		if (ftCap != null) {
			hasEnabledAction = true;
			addContactService(ftCap);
		} else {
			ftCap = new ContactAction(this, null, ContactActionType.ACTION_SEND_FILE, ContactStatus.disabled);
			addContactService(ftCap);
		}

		// The four final actions go together to LogSeparatorTask on the UI handler, after the
		// single-button tasks posted above.
		addContactOptions(chatCap, ftCap, voiceCap, videoCap);

		if (appSettings.liveCastEnabled) {
			addContactOption(new ContactAction(this, null, ContactActionType.ACTION_SEND_LIVECAST));
		} else {
			removeContactOption(ContactActionType.ACTION_SEND_LIVECAST);
		}

		// The video share test row targets the first URI only.
		if (appSettings.videoShareTestEnabled) {
			if (buddyUris.size() > 0) {
				ArrayList toSend = new ArrayList();
				toSend.add(buddyUris.get(0));
				addContactOption(new ContactAction(this, toSend, ContactActionType.ACTION_SEND_VIDEO_SHARE_TEST));
			} else {
				removeContactOption(ContactActionType.ACTION_SEND_VIDEO_SHARE_TEST);
			}
		}
		// The homepage row needs presence enabled, the homepage not hidden, and a non-empty
		// homepage URL on the presence buddy.
		if (appSettings.presenceEnabled && !appSettings.homepageHidden) {
			if (presenceInfo != null && presenceInfo.homepageURL != null && presenceInfo.homepageURL.length() > 0) {
				addContactOption(new ContactAction(this, null, ContactActionType.ACTION_HOMEPAGE));
			} else {
				removeContactOption(ContactActionType.ACTION_HOMEPAGE);
			}
		}
		// lets add all of the contact options

		if (this.buddyUris.size() > 0) {

			// add sms invitation
			ArrayList uriPhoneNumbers = new ArrayList();

			// Only phone-number URIs feed the SMS invitation, CS call and SMS rows below.
			for (Uri uri : (ArrayList<Uri>) buddyUris) {
				if (uri.isPhoneNumber())
					uriPhoneNumbers.add(uri);
			}
			// Cleared before the invitation checks, so onDiscoverUserNetworkFinished can post
			// another rebuild if no row gets added.
			invitationDispatched = false;
			if (uriPhoneNumbers.size() > 0) {
				if (!BeamApp.getConfig().smsInvitationDisabled) {
					smsInvitationSent = hasSmsInvitation();
					// The invitation is considered for a contact without cap 2048 when
					// checkNetworkForAll passes or invitations go to everyone. It is then skipped
					// for RCS-inferred contacts and before the first caps callback, and when
					// presence is already shared any earlier invitation rows are removed.
					if (((!isRcseContact) && checkNetworkForAll(buddyUris)) || (!isRcseContact && BeamApp.getConfig().smsInvitationForAll)) {
						if (uriRcsInferred != null && uriRcsInferred.size() > 0) {
							Log.logDebug("ContactCardFragment", ": the contact is RCS inferred, do not show SMS invitation");
						} else {
							if (!capsReceived) {
								Log.logDebug("ContactCardFragment",
										": the caps call-back has not been invoked yet, ignore invitation button");
							} else {
								if (!this.hasPresence()) {
									// A stored send marker switches the row to its "sent" variant.
									addContactOption(smsInvitationSent ? new ContactAction(this, uriPhoneNumbers,
											ContactActionType.ACTION_SENDED_INVITATION) : new ContactAction(this, uriPhoneNumbers,
											ContactActionType.ACTION_SEND_INVITATION));
									invitationDispatched = true;
								} else {
									removeContactOption(ContactActionType.ACTION_SENDED_INVITATION);
									removeContactOption(ContactActionType.ACTION_SEND_INVITATION);
								}

							}
						}
					}
				}

				// The CS call row appears when neither wifi calling nor IMS-for-all already owns
				// the voice button.
				if (!BeamApp.getConfig().wifiCallEnabled && !BeamApp.getConfig().imsCallForAll) {
					addContactOption(new ContactAction(this, uriPhoneNumbers, ContactActionType.ACTION_CALL_CS));
				}
				if (!BeamApp.getConfig().chatWithAllUris) {
					// The SMS row is left out in inbox mode 1 and while the options-off flag is
					// on.
					boolean addSms = (TimeFormatter.getInboxMode() == 1) ? false : !showWebpass;
					if (addSms) {
						addContactOption(new ContactAction(this, uriPhoneNumbers, ContactActionType.ACTION_SEND_SMS));
					}
				}
			}
		}

		// The email row lists the vCard addresses found by getEmailUris.
		if (hasEmail) {
			addContactOption(new ContactAction(this, uriEmail, ContactActionType.ACTION_SEND_EMAIL));
		}
		// social circles
		if (appSettings.socialNetworksEnabled && presenceInfo != null) {
			// Social rows need the social setting and a presence buddy; each row is added when its
			// account id resolves and removed otherwise, and the Twitter and Yahoo rows carry the
			// id as their label.
			OblafenController.loadSocialNetworks(presenceInfo);
			Log.log("ContactCardFragment", ": initServiceUI: presenceInfo.socialNetworks=", presenceInfo.socialNetworks);
			String yahooId = TimeFormatter.getYahooId(getActivity(), presenceInfo);
			String twitterId = TimeFormatter.getTwitterId(getActivity(), presenceInfo);
			String fbId = TimeFormatter.getFacebookId(getActivity(), presenceInfo);

			Log.log("ContactCardFragment", ": initServiceUI: yahooAccount=", yahooId, ", twitterAccount=", twitterId,
					", facebookAccount=", fbId);
			if (fbId != null) {
				ContactAction fbCap = new ContactAction(this, uriVoice, ContactActionType.ACTION_FB);
				addContactOption(fbCap);
			} else {
				removeContactOption(ContactActionType.ACTION_FB);
			}
			if (twitterId != null) {
				ContactAction twCap = new ContactAction(this, uriVoice, ContactActionType.ACTION_TWITTER);
				twCap.label = twitterId;
				addContactOption(twCap);
			} else {
				removeContactOption(ContactActionType.ACTION_TWITTER);
			}
			if (yahooId != null) {
				ContactAction yahooChat = new ContactAction(this, uriVoice, ContactActionType.ACTION_YAHOO);
				yahooChat.label = yahooId;
				addContactOption(yahooChat);
			} else {
				removeContactOption(ContactActionType.ACTION_YAHOO);
			}
		}
	}

	/**
	 * Looks up one preference per URI, keyed by the prefix plus the URI string; any stored value
	 * other than "false" counts as sent and stops the search. A missing key reads as "false".
	 */
	private boolean hasSmsInvitation() {
		boolean smsInvitationSent = false;
		String key;
		for (Uri uri : (ArrayList<Uri>) buddyUris) {
			key = "ContactCardActivitySmsInvitation" + uri.getUri();

			String restoredText = BeamPreferenceController.getString(this.getActivity(), key, "false");
			if (!restoredText.equals("false")) {
				smsInvitationSent = true;
				Log.log("ContactCardFragment", ": initServiceUI SharedPreferences key = ", key, " result=", Boolean.valueOf(smsInvitationSent));
				break;
			} else {
				Log.log("ContactCardFragment", ": initServiceUI SharedPreferences key = ", key, " result=", Boolean.valueOf(smsInvitationSent));
			}
		}
		return smsInvitationSent;
	}

	public boolean isRcse() {
		return this.isRcseContact;
	}

	/**
	 * Stops the text animation before updating the discovery entry's blocked flag; with no
	 * discovery entry only the animation stops.
	 */
	private void checkIfContactBlockedFlag(boolean isBlocked) {
		stopTextAnimator();
		if (discoveryEntry != null) {
			discoveryEntry.setBlocked(isBlocked);
		}
	}

	/**
	 * Returns true when there are no settings or network discovery is off. With discovery ready,
	 * it returns true if one URI with a stored result is on the same network; URIs without a
	 * result start discovery, answered through onDiscoverUserNetworkFinished. With discovery not
	 * ready, or on an exception, it returns false.
	 */
	private boolean checkNetworkForAll(List uris) {
		boolean common = false;
		try {
			AppSettings config = BeamApp.getConfig();

			if ((config == null) || !config.networkDiscoveryEnabled) {
				common = true;
			} else if (BeamApp.isNetworkDiscoveryReady()) {
				// discover network info for all uris
				for (Iterator iterator = uris.iterator(); iterator.hasNext();) {

					Uri uri = (Uri) iterator.next();
					if (OblafenController.getInstance().getBuddyListService().hasDiscoveryUserNetworkResult(uri)) {
						// The OR keeps a true result once one URI matches, while the loop still
						// starts discovery for the remaining URIs.
						common = OblafenController.getInstance().getBuddyListService().isSameNetwork(uri) || common;
					} else {
						OblafenController.getInstance().getBuddyListService().discoverUserNetwork(uri);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return common;
	}

	/**
	 * Builds one Uri per EMAIL field of the vCard, matched case-insensitively, copying the field
	 * type and using the address as display name. Returns an empty list, not null, when there is
	 * no vCard or no email.
	 */
	private ArrayList getEmailUris() {
		ArrayList<Uri> emlList = new ArrayList<Uri>(2);

		if (contactDetails != null) {
			for (VCardField vCardEntry : (List<VCardField>) contactDetails.getEntries()) {

				if ("EMAIL".equalsIgnoreCase(vCardEntry.name)) {
					Uri uri = new Uri(vCardEntry.value);
					uri.type = vCardEntry.type;
					uri.displayName = vCardEntry.value;
					emlList.add(uri);
				}
			}
		}
		return emlList;
	}

	/**
	 * Returns the URIs in buddyUris that carry the given cap bit, or null when none do or
	 * buddyUris is null. Three overrides admit URIs without the bit: the options-off flag for any
	 * cap, chatCapsForAll for cap 64, and wifiCallEnabled for cap 36864. With wifi calling on, for
	 * example, a cap 36864 query returns all URIs.
	 */
	private ArrayList getUrisWithCap(int serviceCap) {
		ArrayList<Uri> result = null;

		if (buddyUris != null) {
			boolean showAllForDebug = OblafenController.getInstance().isOblafenOptionsOff();
			boolean enableForAllContacts = BeamApp.getConfig().chatCapsForAll && serviceCap == 64;
			boolean enableAllForCs = BeamApp.getConfig().wifiCallEnabled && serviceCap == 36864;
			ArrayList<Uri> list = new ArrayList<Uri>();

			for (Uri uri : (ArrayList<Uri>) buddyUris) {
				if (enableForAllContacts || enableAllForCs || showAllForDebug || uri.hasServiceCap(serviceCap)) {
					list.add(uri);
				}
			}
			if (list.size() > 0) {
				result = list;
			}
		}
		return result;
	}

	/**
	 * Unlike getUrisWithCap, this returns an empty list rather than null and applies no overrides;
	 * buddyUris must be loaded.
	 */
	private ArrayList getPresenceUris() {
		ArrayList<Uri> result = new ArrayList<Uri>();

		for (Uri uri : (ArrayList<Uri>) buddyUris) {
			if (uri.hasServiceCap(128)) {
				result.add(uri);
			}
		}
		return result;
	}

	/**
	 * Sets the share-presence button, tagline, local time and location button from settings, the
	 * contact's cap 128 URIs and the presence buddy. The share button hides when presence is off,
	 * or when there is neither such a URI nor buddy info; otherwise its icon shows off, pending or
	 * on.
	 */
	public void refreshPresenceCaps() {
		ArrayList presenceUris = getPresenceUris();
		boolean hasNoPresenceCapability = presenceUris == null || presenceUris.size() == 0;
		boolean hasPresence = hasPresence();

		boolean presenceEnabledInSettings = BeamApp.getConfig().presenceEnabled;

		Buddy presenceInfo = getPresenceInfo();
		boolean hasLocation = false;
		boolean geoValid = false;

		if (presenceInfo != null) {
			hasLocation = presenceInfo.placeType != null;
			// Zero on either coordinate counts as no position: latitude 0 with longitude 10 gives
			// geoValid false.
			geoValid = presenceInfo.latitude != 0 && presenceInfo.longitude != 0;

			Log.log("ContactCardFragment", ": refreshPresenceCaps: presenceInfo.placeType=", presenceInfo.placeType,
					", presenceInfo.latitude=", Double.valueOf(presenceInfo.latitude), ", presenceInfo.longitude=", Double.valueOf(presenceInfo.longitude),
					", presenceInfo.geoValid=", Boolean.valueOf(presenceInfo.geoValid));
		}

		Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: isPresenceEnabled =", Boolean.valueOf(presenceEnabledInSettings),
				", hasNoPresenceCap=", Boolean.valueOf(hasNoPresenceCapability), ", presenceInfo =", presenceInfo, ", hasPresence=",
				Boolean.valueOf(hasPresence));
		// In this branch the tagline, time and location views are left as they were.
		if (!presenceEnabledInSettings || (hasNoPresenceCapability && presenceInfo == null)) {
			Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: mode1");
			getView().findViewById(R.id.contact_card_share_presence_btn).setVisibility(View.GONE);
		} else {
			if (CustomerVariations.isPresenceSharingHidden(BeamApp.getConfig())) {
				sharePresenceButton.setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.contact_card_share_presence_btn).setVisibility(View.VISIBLE);
			}
			// Without presence permission the tagline and local time are hidden.
			if (!hasPresence) {
				Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: mode3");
				sharePresenceButton.setImageResource(R.drawable.social_presence_sharing_off);

				taglineView.setVisibility(View.GONE);
				localTimeView.setVisibility(View.GONE);
			} else {
				Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: mode2");
				if (presenceInfo.isInvitationPending()) {
					// invitation is pending, container is hidden
					sharePresenceButton.setImageResource(R.drawable.social_presence_sharing_pending);
					taglineView.setVisibility(View.GONE);
					Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: mode21");
				} else {
					sharePresenceButton.setImageResource(R.drawable.social_presence_sharing_on);
					if (TextUtils.isEmpty(presenceInfo.tagLine)) {
						// tagline is not shared, empty
						taglineView.setVisibility(View.GONE);
					} else {
						// tagline is shared
						taglineView.setVisibility(View.VISIBLE);
					}
					if (OblafenController.isBuddyAllowed(presenceInfo.getUri())) {
						Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: mode23");
					} else {
						Log.logDebug("ContactCardFragment", ": refreshPresenceCaps: mode24");
					}
				}
			}
			// location
			TextView locationButton = (TextView) this.getView().findViewById(R.id.location_btn);
			// A place name takes priority and is shown as disabled text; coordinates alone make it
			// a clickable button that onClick turns into a map screen.
			if (!hasLocation && !geoValid) {
				locationButton.setVisibility(View.GONE);
			} else {
				locationButton.setVisibility(View.VISIBLE);
				if (hasLocation) {
					locationButton.setOnClickListener(null);
					locationButton.setText(presenceInfo.placeType);
					locationButton.setEnabled(false);
				} else {
					locationButton.setOnClickListener(this);
					locationButton.setText(R.string.location_publish_map);
					locationButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * True when online and one of the contact's URIs has a buddy whose permissions pass
	 * Buddy.hasPresence; it stops at the first such URI. Offline it returns false.
	 */
	private boolean hasPresence() {
		if (OblafenController.isOnline()) {
			BuddyListService buddyListService = OblafenController.getInstance().getBuddyListService();
			Log.logDebug("ContactCardFragment", ": hasPresence: buddyUris.size=", Integer.valueOf(buddyUris.size()));
			for (Uri uri : (ArrayList<Uri>) buddyUris) {
				Buddy presence = buddyListService.getBuddy(uri.getUri(), false, false);
				Log.logDebug("ContactCardFragment", ": hasPresence: uri=", uri.getUri(), ", presenceInfo=", presence);
				if (presence != null) {
					int perm = buddyListService.getBuddyPermissions(presence.getUri());
					Log.logDebug("ContactCardFragment", ": hasPresence: uri=", presence.getUri(), ", perm=", Integer.valueOf(perm));
					if (Buddy.hasPresence(perm)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Loads the contact's avatar. A bitmap up to 200 by 200 pixels is redrawn at 180 dp with 18 dp
	 * corners and shown centered, so 150 by 150 gets corners while 300 by 150 is shown borderless
	 * with center crop. A null bitmap falls back to the default drawable.
	 */
	public void refreshAvatar(boolean force) {
		Bitmap avatarBitmap = null;
		boolean borderLess = false;
		ImageView avatarView = (ImageView) getView().findViewById(R.id.contact_avatar);

		try {
			avatarBitmap = UIController.getContactRecordAvatar(contact, 4);

			Log.log("ContactCardFragment", ": refreshAvatar:  width=", avatarBitmap != null ? Integer.valueOf(avatarBitmap.getWidth()) : null,
					" height =", avatarBitmap != null ? Integer.valueOf(avatarBitmap.getHeight()) : null);

			if (avatarBitmap != null && avatarBitmap.getWidth() <= 200 && avatarBitmap.getHeight() <= 200) {
				int avatarSize = TimeFormatter.dpToPx(getActivity(), 180.0F);
				avatarBitmap = UIController.makeAvatarWithCorners(avatarBitmap, avatarSize, avatarSize,
						TimeFormatter.dpToPx(getActivity(), 18.0F), 0.0F);
			} else {
				borderLess = true;
			}
		} catch (Exception e) {
			// A failure while loading or rounding keeps whatever bitmap was obtained and shows it
			// borderless.
			e.printStackTrace();
			borderLess = true;
		}

		if (avatarBitmap == null) {
			avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarView.setImageResource(R.drawable.avatar_default_comm);
		} else if (borderLess) {
			avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarView.setImageBitmap(avatarBitmap);
		} else {
			avatarView.setScaleType(ImageView.ScaleType.CENTER);
			avatarView.setImageBitmap(avatarBitmap);
		}
	}

	/**
	 * Returns the buddy list entry for the first URI in buddyUris that has one, or null when there
	 * is no client or no entry.
	 */
	private Buddy getPresenceInfo() {

		if (OblafenController.hasClient()) {

			BuddyList buddyList = OblafenController.getInstance().getBuddyListService().getBuddyList();
			for (Uri uri : (ArrayList<Uri>) buddyUris) {

				Buddy info = buddyList.getBuddy(uri.getUri());
				Log.logDebug("ContactCardFragment", ": getPresenceInfo: uri=", uri.getUri(), ", buddy=", info);
				if (info != null) {
					return info;
				}
			}
		}

		return null;
	}

	/**
	 * Redraws avatar, contact row, last-update text, local time, favorite state and phone number.
	 * When there is no buddy, or when online and presence permission is missing, a default buddy
	 * built from the contact and the "unknown" string is used, so shared presence details are not
	 * shown.
	 */
	final void refreshBuddyInfo() {

		refreshAvatar(false);

		Buddy buddyInfo = getPresenceInfo();
		if (buddyInfo == null) {
			Log.logDebug("ContactCardFragment", ": refreshBuddyInfo: no presence info found");
			buddyInfo = ContactHelper.buildBuddy(contact, this.getString(R.string.contact_unknown));
		} else {
			if (OblafenController.isOnline()) {
				int privacy = OblafenController.getInstance().getBuddyListService().getBuddyPermissions(buddyInfo.getUri());
				Log.logDebug("ContactCardFragment", ": refreshBuddyInfo: presence info found: priacy=", Integer.valueOf(privacy), ", presenceInfo=",
						buddyInfo);
				if (!Buddy.hasPresence(privacy)) {
					Log.logDebug("ContactCardFragment", ": refreshBuddyInfo: reset presence info to default");
					buddyInfo = ContactHelper.buildBuddy(contact, this.getString(R.string.contact_unknown));
				}
			}
		}

		// print out all of the information gathered about the buddy
		logBuddyDetails(buddyInfo);

		TimeFormatter.refreshContactRow(getActivity(), null, buddyInfo, contact, false);

		View presenceStatus = getView().findViewById(R.id.contact_row_presence_state);
		// An INVISIBLE presence icon left by refreshContactRow is collapsed to GONE so it takes no
		// space.
		if (presenceStatus.getVisibility() == View.INVISIBLE)
			presenceStatus.setVisibility(View.GONE);

		// show last update if the option is on
		if (BeamApp.getConfig().presenceEnabled) {
			// A timestamp of zero or less means no update time and hides the line.
			if (buddyInfo.timestamp > 0) {
				lastUpdateView.setVisibility(View.VISIBLE);
				lastUpdateView.setText(getString(R.string.contact_card_update) + " " + TimeFormatter.formatTimeOrDate(getActivity(), buddyInfo.timestamp));
			} else {
				lastUpdateView.setVisibility(View.GONE);
			}
		} else {
			lastUpdateView.setVisibility(View.GONE);
		}
		refreshLocalTime();

		favoriteButton.setSelected(contact.isStarred);

		String number = null;
		ArrayList uriRcs = getUrisWithCap(2048);
		Buddy presence = null;
		// The number comes from the first cap 2048 URI when one exists, otherwise from the
		// presence buddy's URI, with the country code stripped; a boolean resource can turn the
		// line off.
		if (hasPresence()) {
			presence = getPresenceInfo();
		}
		/*
		 * if phone number is enabled. if there is new buddy uris or presence is available
		 */
		if (getResources().getBoolean(R.bool.contact_card_show_phone_numbers) && buddyUris != null && buddyUris.size() > 0
				&& ((uriRcs != null && uriRcs.size() > 0) || presence != null)) {

			if (uriRcs != null && uriRcs.size() > 0) {
				number = StyleHelper.stripCountryCode(((Uri) uriRcs.get(0)).getUsername());
			} else {
				number = StyleHelper.stripCountryCode((new Uri(presence.getUri())).getUsername());
			}
			TextView numberView = (TextView) getView().findViewById(R.id.phone);
			numberView.setText(number);

			getView().findViewById(R.id.phone).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.phone).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the contact's current local time when the presence buddy carries a time zone offset
	 * other than 999. The device time is shifted by the difference in minutes between that offset
	 * and the device's raw offset: a contact at 3600000 ms and a device at 0 adds 60 minutes.
	 */
	private void refreshLocalTime() {
		boolean hasTime = ((contact != null) && (contact.presenceInfo != null) && (contact.presenceInfo.tzOffset != 999));
		if (hasTime) {
			GregorianCalendar gc = new GregorianCalendar();
			TimeZone tz = TimeZone.getDefault();
			// Start by getting the device time
			gc.add(Calendar.MINUTE, (contact.presenceInfo.tzOffset - tz.getRawOffset()) / (60 * 1000));
			// get contact's time and display
			String time = TimeFormatter.formatTime(getActivity(), gc.getTimeInMillis());
			String timeStr = String.format(getString(R.string.contact_card_localtime), time);
			localTimeView.setText(timeStr);

			Log.logDebug("ContactCardFragment", ": Time current zone: GMT" + (tz.getRawOffset() / (60 * 1000)));
			Log.logDebug("ContactCardFragment", ": Time contact zone: GMT" + (contact.presenceInfo.tzOffset / (60 * 1000)));
		} else {
			localTimeView.setText("");
			localTimeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the buddy's presence fields and social network entries as one debug log entry; a null
	 * buddy writes nothing.
	 */
	private void logBuddyDetails(Buddy buddyInfo) {
		if (buddyInfo != null) {

			StringBuilder builder = new StringBuilder(300);
			builder.append("contactcard_pres_update------------------");
			builder.append("\n-contactcard_pres_update: uri=" + buddyInfo.getUri());
			builder.append("\n-contactcard_pres_update: status=" + buddyInfo.presenceStatus);
			builder.append("\n-contactcard_pres_update: tagline=" + buddyInfo.tagLine);
			builder.append("\n-contactcard_pres_update: avatar url=" + buddyInfo.avatarURL);
			builder.append("\n-contactcard_pres_update: avatar etag=" + buddyInfo.avatarETag);
			builder.append("\n-contactcard_pres_update: homepage url=" + buddyInfo.homepageURL);
			builder.append("\n-contactcard_pres_update: longitude=" + buddyInfo.longitude);
			builder.append("\n-contactcard_pres_update: latitude=" + buddyInfo.latitude);
			builder.append("\n-contactcard_pres_update: placeType=" + buddyInfo.placeType);
			builder.append("\n-contactcard_pres_update: geoValid=" + buddyInfo.geoValid);
			builder.append("\n-contactcard_pres_update: rlmiState=" + buddyInfo.rlmiState);
			builder.append("\n-contactcard_pres_update: timestamp=" + buddyInfo.timestamp);
			Map socialNetworks = buddyInfo.socialNetworks;
			if (socialNetworks == null) {
				builder.append("\n-contactcard_pres_update: socialNetworks=null");
			} else {
				Iterator keys = socialNetworks.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					builder.append("\n-contactcard_pres_update: socialNetworks: " + key + "=" + socialNetworks.get(key));
				}
			}

			builder.append("\ncontactcard_pres_update------------------");

			Log.logDebug(builder.toString());
		}
	}

	/**
	 * Dispatches results by request code; each chooser code matches the one passed where the
	 * chooser was started, and most branches act only on RESULT_OK with a non-null
	 * EXTRA_SELECT_URI. A PortalErrorException shows the not-connected dialog; any other Throwable
	 * is printed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		Log.logDebug("ContactCardFragment", ": onActivityResult:");
		try {
			// 1099 is the request code used when starting SendPresenceInvitationActivity; on
			// success presence is reloaded before the card is redrawn.
			if (requestCode == 1099) {
				// map screen
				if (resultCode == Activity.RESULT_OK) {
					ContactHelper.loadPresenceInfo(contact);
					refreshBuddyInfo();
				}
			} else if (requestCode == 42) {
				// choose a telephone to vip
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				// Request 42 comes from the chooser in onSharePresenceClicked.
				showVipDialog(uri);
			} else if (requestCode == 43 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to call - CS call
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null) {
					placeCsCall(uri);
				}
			} else if (requestCode == 46 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to send an sms
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null) {
					sendSms(uri);
				}
			} else if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to call
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null) {
					startCallComposer(uri);
				}
			} else if (requestCode == 47 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to call VideoCall
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null)
					startVideoCall(uri);
			} else if (requestCode == 57 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to share video
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null)
					startVideoShare(uri);
			} else if (requestCode == 45 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to chat
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null)
					startChat(uri);
			} else if (requestCode == 48 && resultCode == Activity.RESULT_OK) {
				// choose a telephone to send a file
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null) {
					// File transfer uses MMS when the controller says so for this URI, otherwise
					// the positioned lift fragment; either is added over the activity's content
					// view.
					ArrayList<Uri> uris = new ArrayList<Uri>();
					uris.add(uri);
					FileTransferLiftFragment liftFragment = null;
					if (OblafenController.getInstance().shouldSendByMms(uris.get(0).getUri())) {
						liftFragment = FileTransferLiftFragment.newInstance(uris, false, true);
					} else {
						liftFragment = FileTransferLiftFragment.newInstanceWithPosition(uris, 0.0F, true, false);
					}

					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					fragmentTransaction.add(getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getId(), liftFragment);
					fragmentTransaction.commit();
				}
			} else if (requestCode == 10 && (resultCode == Activity.RESULT_OK || resultCode == 3)) {
				// we use this code for both edit contact and create new contact
				if (result == null) {
					// Request 10 is the contact editor, accepted with RESULT_OK or result code 3;
					// no returned intent reloads the listener and goes home.
					this.listener.reload();
					HomeActivityPager.start(getActivity());
				} else {
					// the contact was edited reload and refresh the caps
					Contact editedContact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), result.getData());
					contact = editedContact;
					ContactHelper.discoverCapabilities(getActivity().getContentResolver(), contact);
				}

				// Stale callbacks and the cached contact entry are dropped before initServiceUI,
				// refreshBuddyInfo and refreshPresenceCaps redraw the card.
				BeamApp.getInstance().getCallbacks().clear();
				BeamApp.getContactCache().evict(contact.uid);
				initServiceUI(true);
				refreshBuddyInfo();
				refreshPresenceCaps();
			} else if (requestCode == 49 && resultCode == Activity.RESULT_OK) {
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
				if (uri != null) {
					this.sendEmail(uri);
				}
			} else if (50 == requestCode && resultCode == Activity.RESULT_OK) {
				Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");

				if (uri != null) {
					// Request 50 is the invitation chooser: the display name is preferred as the
					// number, falling back to the URI username, and dialog type 4 receives it as a
					// tel: URI together with countryPrefix.
					String destPhoneNumber = null;
					if (!TextUtils.isEmpty(uri.displayName))
						destPhoneNumber = uri.displayName;
					if (TextUtils.isEmpty(destPhoneNumber))
						destPhoneNumber = uri.getUsername();
					Log.logDebug("ContactCardFragment: send invitation: uri=", uri.getUri(), ", destPhoneNumber=", destPhoneNumber);
					String telUri = "tel:" + destPhoneNumber;
					BeamDialogActivity.launch(getActivity(), 4, telUri, countryPrefix);
				}
			} else if (55 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");

					if (uri != null) {
						this.startSmartCall(uri);
					}
				}
			} else if (56 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");

					if (uri != null) {
						// Request 56 follows a long press with several URIs and launches the same
						// dialog as the single-URI path in onActionLongPressed.
						BeamDialogActivity.launch(getActivity(), 5, uri.getUri(), String.valueOf(contact.contactId));
					}
				}
			} else if (58 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
					if (uri != null) {
						this.performCoolVoice(uri);
					}
				}
			} else if (59 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = (Uri) result.getParcelableExtra("EXTRA_SELECT_URI");
					if (uri != null) {
						this.startWifiCall(uri);
					}
				}
			}
		} catch (PortalErrorException e) {
			BeamDialog.showJoynNotConnectedDialog(getActivity());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * An already active call is not treated as an error: it is printed and the running call
	 * resumed, while a portal error shows the call-failed dialog.
	 */
	private void startSmartCall(Uri uri) {
		try {
			DialerInCallActivity.launchSmartCall(getActivity(), uri.getUri());
		} catch (CallAlreadyActiveException e) {
			e.printStackTrace();
			UIController.notifyResume();
		} catch (PortalErrorException e) {
			BeamDialog.showCallFailedDialog(getActivity());
		}
	}

	/**
	 * Routes clicks by view id; the location case reads the presence buddy again and prefers a
	 * place-name dialog over opening the map.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.bottom_bar_close_button) {
			listener.reload();
		} else if (id == R.id.contact_card_edit_btn || id == R.id.contact_avatar_edit) {
			this.openContactEditor();
		} else if (id == R.id.contact_card_share_presence_btn) {
			onSharePresenceClicked();
		} else if (id == R.id.back_to_call_btn) {
			TimeFormatter.openHome(getActivity());
			listener.reload();
		} else if (id == R.id.contact_card_favorite_button) {
			this.toggleFavorite();
		} else if (id == R.id.location_btn) {
			Buddy info = getPresenceInfo();
			boolean hasPlaceType = (info.placeType != null);
			boolean geoValid = info.latitude != 0 && info.longitude != 0;

			if (hasPlaceType) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getResources().getString(R.string.contact_card_address, info.placeType));
				builder.setPositiveButton(R.string.dialog_ok, null);
				builder.create().show();
			} else if (geoValid) {
				// The map screen receives a history entry whose content is the LocationShareInfo
				// string built from the coordinates.
				HistoryEntry e = new HistoryEntry();
				e.remoteDisplayName = contact.displayName;
				e.remoteUri = info.getUri();
				e.content = "";

				LocationShareInfo lsinfo = new LocationShareInfo();
				lsinfo.latitude = info.latitude;
				lsinfo.longitude = info.longitude;
				e.content = lsinfo.toString();
				MyLocationActivity.startForHistory(getActivity(), e);
			}
		} else if (id == R.id.contact_card_more_btn) {
			getActivity().openOptionsMenu();
		}
	}

	/**
	 * Reads the starred state from the contacts provider rather than from the button and writes
	 * the opposite; the button is updated before the write and a confirmation message is posted.
	 */
	private void toggleFavorite() {
		boolean added = false;
		// get current status
		if (!ContactHelper.isContactStarred(getActivity().getContentResolver(), contact)) {
			added = true;
		}
		favoriteButton.setSelected(added);

		ContactHelper.setContactStarred(getActivity().getContentResolver(), contact, added);
		UIController.postPendingTask(added ? this.getString(R.string.contact_card_favorite_added)
				: this.getString(R.string.contact_card_favorite_removed), true, true);
	}

	/**
	 * Multi-choice list of the contact's numbers with their current block state checked;
	 * SelectPhoneNumberListener receives the URI strings in the same order as the labels.
	 */
	private void showBlockNumberDialog(CharSequence[] photos, final String[] uris, boolean[] checks) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.contact_card_choose_number_to_block));
		builder.setMultiChoiceItems(photos, checks, new SelectPhoneNumberListener(this, uris, photos));
		builder.setNegativeButton(R.string.dialog_cancel, new ContactCardDismissListener(this));
		builder.create().show();
	}

	/**
	 * Fills slot i of each array from the i-th URI: the raw URI string, its username as label, and
	 * whether the messaging service has it blocked. The arrays must be at least as long as
	 * contactUris.
	 */
	private void checkIfContactBlocked(CharSequence[] photos, String[] uris, boolean[] checks, ArrayList contactUris) {
		final RcsMessagingService ms = OblafenController.getInstance().getMessagingService();
		int i = 0;
		for (Uri uri : (ArrayList<Uri>) contactUris) {
			uris[i] = uri.getUri();

			photos[i] = new Uri(uri.getUri()).getUsername();
			checks[i] = false;
			if (ms.isBlockedUri(uri.getUri()))
				checks[i] = true;
			i++;
		}
	}

	/**
	 * Offers unblock or block depending on the current state and does nothing while offline; both
	 * dialogs receive RebuildAndRefreshTask as their runnable.
	 */
	final void showBlockDialog(final String uri, final String displayName) {
		try {
			if (OblafenController.isOnline()) {
				if (OblafenController.getInstance().getMessagingService().isBlockedUri(uri)) {
					BeamDialog.showUnblockUserDialog((Context) getActivity(), uri, displayName, (Runnable) new RebuildAndRefreshTask(this));
				} else {
					BeamDialog.showBlockDialog(getActivity(), uri, displayName, new RebuildAndRefreshTask(this));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the blocked icon at the start of the name; clearing sets all four compound drawables
	 * to none.
	 */
	void refreshBlockState(final boolean isBlocked) {
		Log.logDebug("ContactCardFragment", ": RefreshBlockState isBlocked=" + isBlocked);

		TextView contactCardName = (TextView) this.getView().findViewById(R.id.contact_row_name);
		if (isBlocked) {
			// set the drawable to blocked
			TimeFormatter.setDrawableStart((Context) getActivity(), contactCardName, R.drawable.icon_blocked_small_white);
		} else {
			contactCardName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Requires a connection, else shows the not-connected dialog. A blocked contact goes to the
	 * VIP dialog; a single URI opens SendPresenceInvitationActivity with request 1099; with
	 * several, cap 2048 URIs are filtered, one goes to the VIP dialog, more open chooser 42, and
	 * none does nothing.
	 */
	private void onSharePresenceClicked() {
		try {
			OblafenController.requireConnected();

			if (ContactHelper.isContactBlocked(getActivity(), contact)) {

				showVipDialog(new Uri(contact.presenceInfo.getUri()));

			} else if (buddyUris.size() == 1) {
				// The one number's presence is shared, or withdrawn when shared, in the popup.
				Uri buddy = ((Uri) buddyUris.get(0)).copy();
				buddy.buddyUID = contact.uid;
				Intent share = new Intent(getActivity(), SendPresenceInvitationActivity.class);
				share.putExtra("EXTRA_URI", (java.io.Serializable) buddy);
				getActivity().startActivityForResult(share, 1099);

			} else if (buddyUris.size() > 1) {
				ArrayList presenceUris = new ArrayList();
				for (Uri uri : (ArrayList<Uri>) buddyUris) {
					if (uri.hasServiceCap(2048)) {
						presenceUris.add(uri);
					}
				}

				if (presenceUris.size() == 1) {
					this.showVipDialog((Uri) presenceUris.get(0));
				} else if (presenceUris.size() > 1) {
					ChoosePhoneNumberActivity.startWithUrisFromFragment(this, presenceUris,
							this.getString(R.string.contact_card_sel_phone_number), 42);
				}
			}

		} catch (PortalErrorException e) {
			e.printStackTrace();
			BeamDialog.showJoynNotConnectedDialog(getActivity());
		}
	}

	/**
	 * Passes a copy of the URI tagged with this contact's UID to the VIP dialog.
	 */
	private void showVipDialog(Uri uri) {
		Uri buddy = uri.copy();
		buddy.buddyUID = contact.uid;
		VIPDialog.show(getActivity(), buddy);
	}

	/**
	 * Opens the system contact editor for contact.contactId with request 10, whose result
	 * onActivityResult handles.
	 */
	private void openContactEditor() {
		Intent it = new Intent(Intent.ACTION_EDIT);
		it.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId)));
		it.putExtra("finishActivityOnSaveCompleted", true); // Request close to return back here after contact changes get saved.
		startActivityForResult(it, 10);
	}

	@Override
	public void onComplete() {
		if (handler != null) {
			handler.post(new ShowOptionsTask(this));
		}
	}

	/**
	 * Inbox mode 2 opens a chat thread, mode 1 opens chat, and other modes send through
	 * MessagingManager to the URI username. Under SIM MCC 716 the display name is passed as the
	 * number unless it is restricted, then the username is used; elsewhere the number stays null.
	 */
	private void sendSms(Uri uri) {
		int inboxMode = TimeFormatter.getInboxMode();
		if (2 == inboxMode) {
			ChatActivity.startChatWithThread(getActivity(), uri, -10, null);
		} else if (1 == inboxMode) {
			startChat(uri);
		} else {
			// Device Inbox Mode
			String number = null;

			if ("716".equals(UIController.getSimMcc(getActivity()))) {
				// pass the phone number retrieved from the contact database (specific format)
				number = uri.displayName;
				if (UIController.isRestrictedNumber(uri.displayName)) {
					// fallback on number
					number = uri.getUsername();
				}
			}

			Log.logDebug("ContactCardActivity: sendSms: uri=", uri.getUri(), ", username=", uri.getUsername(), ", uri.displayName=", uri.displayName,
					", forcePhoneNumber=", number);

			MessagingManager manager = MessagingManager.peekInstance();
			ArrayList<String> uriArrayList = new ArrayList<String>(1);
			uriArrayList.add(uri.getUsername());

			manager.sendSms(uriArrayList, number, null);
		}
	}

	/**
	 * An already active call resumes instead of failing; a portal error shows the not-connected
	 * dialog.
	 */
	private void startWifiCall(Uri uri) {
		try {
			TimeFormatter.placeWiFiOrCSCall(getActivity(), uri.getUri());
		} catch (CallAlreadyActiveException e) {
			e.printStackTrace();
			UIController.notifyResume();
		} catch (PortalErrorException e) {
			BeamDialog.showJoynNotConnectedDialog(getActivity());
		}
	}

	/**
	 * The display name is used as the number when present and sets forcePhoneNumber; otherwise the
	 * username is used. The raw number is dialed only for MCC 716 or 730 with a display name;
	 * every other case dials the local format, and the tel: URI is percent-encoded.
	 */
	private void placeCsCall(Uri uri) {
		try {
			boolean forcePhoneNumber = true;

			String phoneNumber = uri.displayName;
			if ((phoneNumber == null) || (phoneNumber.length() == 0)) {
				phoneNumber = uri.getUsername();
				forcePhoneNumber = false;
			}

			String localFormattedNumber = TimeFormatter.formatToLocalPhoneNumber(phoneNumber);
			String mcc = UIController.getSimMcc(getActivity());
			String phoneNumberToUse;
			if ((!"716".equals(mcc) && !"730".equals(mcc)) || !forcePhoneNumber) {
				phoneNumberToUse = localFormattedNumber;
			} else {
				// pass the phone number retrieved from the contact database (specific format)
				phoneNumberToUse = phoneNumber;
			}

			Log.logDebug("ContactCardActivity: placeCsCall: uri=", uri.getUri(), ", uri.displayName=", uri.displayName, ", phoneNumber=", phoneNumber,
					", phoneNumberToUse=", phoneNumberToUse, ", localFormattedNumber=", localFormattedNumber, ", mcc=", mcc);

			// Unless the app handles CS calls itself, the call receiver is told to ignore its next
			// intent before the call is started.
			if (!BeamApp.getConfig().ownCsCallHandling) {
				BeamCallReceiver.markIgnoreNextIntent();
			}

			String telUri = "tel:" + android.net.Uri.encode(phoneNumberToUse);
			startActivity(new Intent(Intent.ACTION_CALL, android.net.Uri.parse(telUri)));
			// The contact is touched only after the call intent was started without throwing.
			ContactHelper.touchContact(getActivity().getContentResolver(), contact);

		} catch (Exception e) {
			e.printStackTrace();
			UIController.showMessage(getString(R.string.dialog_error), getString(R.string.contact_card_failed_cs_call));
		}
	}

	/**
	 * Runs the action of a tapped row or button. A blocked URI stops here after offering to
	 * unblock. Otherwise each type acts directly for one target URI or opens
	 * ChoosePhoneNumberActivity with a request code that onActivityResult maps back to the same
	 * call; types that need the connection call requireConnected, whose exception shows the
	 * not-connected dialog.
	 */
	public void onActionSelected(final ContactAction capabilityHolder) {
		boolean error = false;
		Log.log("ContactCardFragment", ": onActionSelected capabilityHolder.action=", capabilityHolder.type);
		if (checkIfContactBlockedCap(capabilityHolder))
			return;

		AppSettings config = BeamApp.getConfig();
		try {

			if (capabilityHolder.type == ContactActionType.ACTION_CALL_IMS) {
				OblafenController.requireConnected();
				Log.log("ContactCardFragment", ": onActionSelected ACTION_CALL_IMS");
				if (TimeFormatter.isHDVoiceCallEnabled()) {
					// One URI calls at once; more go to chooser 44, which ends in
					// startCallComposer.
					if (capabilityHolder.uris.size() == 1) {
						this.startCallComposer((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_hdcall), 44);
					}
				} else {
					BeamDialog.showFeatureNotAvailableDialog(getActivity());
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_CALL_SMART) {
				OblafenController.requireConnected();
				if (TimeFormatter.isSmartCallEnabled()) {
					Log.log("ContactCardFragment", ": onActionSelected ACTION_CALL_SMART");
					if (capabilityHolder.uris.size() == 1) {
						this.startSmartCall((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_entry_smart_voice_call), 55);
					}
				} else {
					BeamDialog.showFeatureNotAvailableDialog(getActivity());
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_CHAT) {
				// Chat is refused only when both chat settings are off; inbox mode 1 offers all of
				// the contact's URIs rather than the action's own.
				if (!config.chatEnabled && !config.chatWithAllUris) {
					BeamDialog.showFeatureNotAvailableDialog(getActivity());
				} else if (TimeFormatter.getInboxMode() == 1) {
					if (buddyUris.size() == 1) {
						startChat((Uri) buddyUris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, buddyUris, this.getString(R.string.contact_card_chat), 45);
					}
				} else {
					// multiuris default chat
					Log.log("ContactCardFragment", ": onActionSelected ACTION_CHAT");
					if (capabilityHolder.uris.size() == 1) {
						startChat((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_chat), 45);
					}
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_VIDEO_CALL) {
				OblafenController.requireConnected();

				Log.log("ContactCardFragment", ": onActionSelected ACTION_VIDEO_CALL: TimeFormatter.isVideoCallEnabled()=" + TimeFormatter.isVideoCallEnabled());

				if (TimeFormatter.isVideoCallEnabled()) {
					Log.log("ContactCardFragment", ": onActionSelected ACTION_VIDEO_CALL");
					if (capabilityHolder.uris.size() == 1) {
						this.startVideoCall((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_videocall), 47);
					}
				} else {
					BeamDialog.showFeatureNotAvailableDialog(getActivity());
				}

			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_FILE) {
				if (!config.fileTransferEnabled) {
					BeamDialog.showFeatureNotAvailableDialog(getActivity());
				} else {
					// The connection is required only when MMS cannot carry the file.
					if (!UIController.isMmsEnabled(getActivity())) {
						// mms is fully disabled we are concerned with rcs ft
						OblafenController.requireConnected();
					}

					Log.log("ContactCardFragment", ": onActionSelected ACTION_SEND_FILE");
					if (this.buddyUris.size() == 1) {

						ArrayList<Uri> uris = new ArrayList<Uri>();
						uris.add((Uri) capabilityHolder.uris.get(0));
						FileTransferLiftFragment liftFragment = null;
						if (OblafenController.getInstance().shouldSendByMms(uris.get(0).getUri())) {
							liftFragment = FileTransferLiftFragment.newInstance(uris, false, true);
						} else {
							liftFragment = FileTransferLiftFragment.newInstanceWithPosition(uris, 0.0F, true, false);
						}
						FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
						fragmentTransaction.add(getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getId(), liftFragment);
						fragmentTransaction.commit();

					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, buddyUris, this.getString(R.string.contact_card_ft), 48);
					}
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_WEBPASS || capabilityHolder.type == ContactActionType.ACTION_SEND_WEBPASS_SMALL) {
				// Webpass and livecast end in the not-available dialog after the connection check.
				OblafenController.requireConnected();
				Log.log("ContactCardFragment", ": onActionSelected ACTION_SEND_WEBPASS or ACTION_SEND_WEBPASS_SMALL");
				BeamDialog.showFeatureNotAvailableDialog(getActivity());
			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_LIVECAST) {
				OblafenController.requireConnected();
				Log.log("ContactCardFragment", ": onActionSelected ACTION_SEND_LIVECAST");
				BeamDialog.showFeatureNotAvailableDialog(getActivity());
			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_VIDEO_SHARE_TEST) {
				Log.log("ContactCardFragment", ": onActionSelected ACTION_SEND_VIDEO_SHARE_TEST");
			} else if (capabilityHolder.type == ContactActionType.ACTION_VIDEO_SHARE) {
				OblafenController.requireConnected();
				Log.log("ContactCardFragment", ": onActionSelected ACTION_VIDEO_SHARE");
				if (config.videoShareEnabled) {
					if (capabilityHolder.uris.size() == 1) {
						this.startVideoShare((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_entry_videoshare), 57);
					}
				} else {
					BeamDialog.showFeatureNotAvailableDialog(getActivity());
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_CALL_CS) {

				Log.log("ContactCardFragment", ": onActionSelected ACTION_CALL_CS");
				// CS, wifi and SMS actions count buddyUris, and with several URIs the chooser
				// loads the numbers by contact UID.
				if (this.buddyUris.size() == 1) {
					placeCsCall((Uri) this.buddyUris.get(0));
				} else {
					ChoosePhoneNumberActivity.startWithRemoteUid(this, contact.uid, this.getString(R.string.contact_card_call), 43);
				}

			} else if (capabilityHolder.type == ContactActionType.ACTION_CALL_WIFI) {
				Log.log("ContactCardFragment", ": onActionSelected ACTION_CALL_CS");
				if (this.buddyUris.size() == 1) {
					startWifiCall((Uri) this.buddyUris.get(0));
				} else {
					ChoosePhoneNumberActivity.startWithRemoteUid(this, contact.uid, this.getString(R.string.contact_card_call), 59);
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_SMS) {
				Log.log("ContactCardFragment", ": onActionSelected ACTION_SEND_SMS");
				if (this.buddyUris.size() == 1) {
					sendSms((Uri) this.buddyUris.get(0));
				} else {
					ChoosePhoneNumberActivity.startWithRemoteUid(this, contact.uid, this.getString(R.string.contact_card_sms), 46);
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_EMAIL) {
				Log.log("ContactCardFragment", ": onActionSelected ACTION_SEND_EMAIL");

				if (capabilityHolder.uris != null) {
					if (capabilityHolder.uris.size() == 1) {
						sendEmail((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_entry_email), 49);
					}
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_COOL_VOICE) {
				if (capabilityHolder.uris != null) {
					if (capabilityHolder.uris.size() == 1) {
						performCoolVoice((Uri) capabilityHolder.uris.get(0));
					} else {
						ChoosePhoneNumberActivity.startWithUrisFromFragment(this, capabilityHolder.uris,
								this.getString(R.string.contact_card_entry_cool_voice), 58);
					}
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_WARNING) {
				this.openContactEditor();
			} else if (capabilityHolder.type == ContactActionType.ACTION_SEND_INVITATION
					|| capabilityHolder.type == ContactActionType.ACTION_SENDED_INVITATION) {

				Log.log(new Object[] { "ContactCardFragment: onActionSelected: invitation" });

				ArrayList uris = null;
				// smsInvitationForAll sends to all URIs; otherwise, with network discovery on,
				// only URIs whose MCC parses are kept and an empty countryPrefix aborts; without
				// discovery all URIs are used.
				if (BeamApp.getConfig().smsInvitationForAll) {
					uris = buddyUris;
				} else if (BeamApp.getConfig().networkDiscoveryEnabled) {
					uris = filterByMcc(buddyUris);
					error = TextUtils.isEmpty(countryPrefix);
				} else {
					uris = buddyUris;
				}

				Log.log("ContactCardFragment: onActionSelected : action ACTION_SEND_INVITATION : ", uris == null ? null : Integer.valueOf(uris.size()));

				if (error || uris == null || uris.size() < 1) {
					Log.log(new Object[] { "ContactCardFragment: onActionSelected : unexpected : country code is empty!" });
					return;
				}

				// One target launches dialog type 4 with its URI and the prefix or an empty
				// string; several open chooser 50.
				if (uris.size() == 1) {
					String text = countryPrefix != null ? countryPrefix : "";
					BeamDialogActivity.launch(getActivity(), 4, ((Uri) uris.get(0)).getUri(), text);
				} else {
					ChoosePhoneNumberActivity.startWithUrisFromFragment(this, uris, getString(R.string.contact_card_entry_sms_invitation), 50);
				}
			} else if (capabilityHolder.type == ContactActionType.ACTION_FB) {
				// Social actions resolve the account id from contact.presenceInfo at tap time
				// rather than reusing the row label.
				String facebookId = TimeFormatter.getFacebookId(getActivity(), contact.presenceInfo);
				TimeFormatter.openMessenger(getActivity(), facebookId);

			} else if (capabilityHolder.type == ContactActionType.ACTION_YAHOO) {

				String yahooId = TimeFormatter.getYahooId(getActivity(), contact.presenceInfo);
				TimeFormatter.openYahooIm(getActivity(), yahooId);
			} else if (capabilityHolder.type == ContactActionType.ACTION_TWITTER) {

				String twitterId = TimeFormatter.getTwitterId(getActivity(), contact.presenceInfo);
				TimeFormatter.openTwitterProfile(getActivity(), twitterId);
			}
		} catch (PortalErrorException e) {
			BeamDialog.showJoynNotConnectedDialog(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the action's URIs in order and stops at the first blocked one, which is shown in an
	 * unblock-before-action dialog whose ActionClickListener carries the action. Offline or with
	 * no URIs, the action counts as not blocked.
	 */
	private boolean checkIfContactBlockedCap(final ContactAction capability) {
		boolean isBlocked = false;
		if (OblafenController.isOnline()) {
			Uri blockedUri = null;
			if (capability.uris != null) {
				final RcsMessagingService ms = OblafenController.getInstance().getMessagingService();
				for (int i = 0; !isBlocked && i < capability.uris.size(); i++) {
					isBlocked = ms.isBlockedUri(((Uri) capability.uris.get(i)).getUri());
					if (isBlocked) {
						Log.log("ContactCardFragment", ": checkIfContactBlocked number blocked= " + capability.uris.get(i));
						blockedUri = (Uri) capability.uris.get(i);
					}
				}
			}
			if (isBlocked) {
				BeamDialog.showUnblockBeforeActionDialog(getActivity(), contact.displayName, blockedUri, new ActionClickListener(this, capability));
			}
		}
		Log.log("ContactCardFragment", ": checkIfContactBlocked isBlocked = " + isBlocked);
		return isBlocked;
	}

	/**
	 * A long press on the row with action id 0 launches dialog type 5 for a single URI with the
	 * contact id, or chooser 56 for several; other rows ignore long presses.
	 */
	public void onActionLongPressed(ContactCardRow actionEntry) {
		Log.log("ContactCardFragment", ": : onActionLongPressed called : action : ", Integer.valueOf(actionEntry.actionId));
		if (actionEntry.actionId == 0) {
			// if this option is chosen show remove contact
			if (this.buddyUris.size() == 1) {
				BeamDialogActivity.launch(getActivity(), 5, ((Uri) this.buddyUris.get(0)).getUri(), String.valueOf(contact.contactId));
			} else {
				ChoosePhoneNumberActivity.startWithRemoteUid(this, contact.uid, this.getString(R.string.contact_card_call), 56);
			}
		}
	}

	/**
	 * Builds a mailto: intent for the address and shows a chooser titled with the email label; a
	 * failure to start is printed.
	 */
	private void sendEmail(Uri uri) {
		try {
			Log.logDebug("ContactCardFragment", ": sendEmail : uri = ", uri.getUri());
			Intent it = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts("mailto", uri.getUri(), null)),
					getString(R.string.contact_card_entry_email));
			startActivity(it);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the dial string from the client for the URI's display name; VoIP mode opens the in-app
	 * dialer, otherwise a CS call to the locally formatted string is placed with the next call
	 * intent ignored. Without a client nothing happens.
	 */
	private void performCoolVoice(Uri uri) {
		try {
			OblafenClient client = OblafenController.getOblafenClient();
			if (client != null) {
				String dialString = client.getCoolVoiceDialString(uri.displayName);
				boolean coolVoiceVoip = OblafenController.isCoolVoiceVoip();
				Log.logDebug("ContactCardFragment", ": performCoolVoice: dialString=", dialString, ", usesVoip=", Boolean.valueOf(coolVoiceVoip));
				if (coolVoiceVoip) {
					DialerInCallActivity.show(getActivity(), dialString, 1);
				} else {
					BeamCallReceiver.markIgnoreNextIntent();
					String telUri = "tel:" + android.net.Uri.encode(TimeFormatter.formatToLocalPhoneNumber(dialString));
					startActivity(new Intent(Intent.ACTION_CALL, android.net.Uri.parse(telUri)));
				}
			}
		} catch (CallAlreadyActiveException e) {
			e.printStackTrace();
			UIController.notifyResume();
		} catch (PortalErrorException e) {
			BeamDialog.showJoynNotConnectedDialog(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startChat(Uri uri) {
		TimeFormatter.openChatScreen(getActivity(), uri, -11);
	}

	private void startVideoShare(Uri uri) {
		TimeFormatter.shareVideoFile((Context) getActivity(), uri.getUri(), 1);
	}

	/**
	 * PortalErrorException propagates to onActionSelected or onActivityResult, which show the
	 * not-connected dialog.
	 */
	private void startVideoCall(Uri uri) throws PortalErrorException {
		try {
			TimeFormatter.startVideoCall((Context) getActivity(), uri.getUri(), 1);
		} catch (CallAlreadyActiveException e) {
			e.printStackTrace();
			UIController.notifyResume();
		}
	}

	/**
	 * A URI advertising the call composer feature tag opens the enriched call profile screen in PS
	 * mode; others start a plain in-app call.
	 */
	private void startCallComposer(Uri uri) {
		if (CapabilityHelper.hasService(uri,
				"+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"")) {
			EnrichedCallEditProfileActivity.start(this.getActivity(), NetworkMode.MODE_PS, uri.getUsername(), contact.uid);
		} else {
			try {
				DialerInCallActivity.show(getActivity(), uri.getUri(), 1);
			} catch (CallAlreadyActiveException e) {
				e.printStackTrace();
				UIController.notifyResume();
			} catch (PortalErrorException e) {
				BeamDialog.showCallFailedDialog(getActivity());
			}
		}
	}

	/**
	 * Keeps URIs whose network MCC string is longer than 3 characters. Each accepted MCC also goes
	 * through parseMcc, so countryPrefix ends up taken from the last accepted URI.
	 */
	ArrayList filterByMcc(List uris) {
		ArrayList filtered = new ArrayList();
		int count = 0;
		for (Uri uri : (List<Uri>) uris) {
			String mcc = OblafenController.getInstance().getBuddyListService().getMccForUri(uri);
			if (!TextUtils.isEmpty(mcc) && mcc.length() > 3 && parseMcc(mcc)) {
				filtered.add(uri);
				count++;
			}
		}
		return filtered;
	}

	/**
	 * Accepts strings longer than 3 characters and stores their first three as countryPrefix:
	 * "12345" sets "123", while "123" is rejected and leaves countryPrefix unchanged.
	 */
	private boolean parseMcc(String mcc) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(mcc) && mcc.length() > 3) {
			countryPrefix = mcc.substring(0, 3);
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Completes a discovery started by checkNetworkForAll. A resource not found in buddyUris
	 * counts as failed, yet countryPrefix is still updated from mccMnc when it parses. A rebuild
	 * is posted after 800 ms only when discovery succeeded, the MCC parsed and no invitation row
	 * is shown yet.
	 */
	public void onDiscoverUserNetworkFinished(String resource, boolean success, boolean isMobile, String mccMnc) {
		Log.logDebug("ContactCardFragment", ": onDiscoverUserNetworkFinished: uri ", resource, " sucess: ", Boolean.valueOf(success),
				" ismobile ", Boolean.valueOf(isMobile), " mccMnc", mccMnc);

		if (buddyUris != null && buddyUris.size() > 0) {
			synchronized (buddyUris) {
				boolean found = false;
				for (Iterator iterator = buddyUris.iterator(); iterator.hasNext();) {
					if (((Uri) iterator.next()).getUri().equals(resource)) {
						found = true;
						break;
					}
				}
				if (!found) {
					success = false;
				}
			}

			boolean validMcc = parseMcc(mccMnc);
			if (success && validMcc && !invitationDispatched) {
				this.handler.postDelayed(new RebuildContactCardTask(this), 800);
			}
		}
	}

	/**
	 * Clearing the field after stopping makes repeated calls do nothing.
	 */
	public void stopTextAnimator() {
		if (textAnimator != null) {
			textAnimator.stop();
			textAnimator = null;
		}
	}

	/**
	 * Shows or hides the pull-to-refresh header bar.
	 */
	void setRefreshBarVisible(boolean visible) {
		pullToRefresh.getHeaderLoadingLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Drops repeated rows from a section, then shows the separator under every row except the
	 * last; invitation and warning rows keep theirs hidden.
	 */
	final void fixSeparators(LinearLayout entriesNode) {
		// Duplicates go first so the count reflects the remaining rows: with three rows left, rows
		// 0 and 1 show a separator and row 2 hides it.
		removeDuplicateOptions(entriesNode);
		int childCount = entriesNode.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = entriesNode.getChildAt(i);
			View sep = child.findViewById(R.id.sep);
			if (sep == null || !(child.getTag() instanceof ContactRowClickListener)) {
				continue;
			}
			ContactActionType type = ((ContactRowClickListener) child.getTag()).action.type;
			boolean rowWithoutSep = type == ContactActionType.ACTION_SEND_INVITATION
					|| type == ContactActionType.ACTION_SENDED_INVITATION || type == ContactActionType.ACTION_WARNING;
			sep.setVisibility(i < childCount - 1 && !rowWithoutSep ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Builds the title and icon for an option row by type and posts AddContactOptionTask to the UI
	 * handler with both the option and invitation areas. Invitation and warning rows get a styled
	 * multi-line title, the homepage, discovery and invite types get a ContactCardSimpleEntry
	 * bound to the contact, and unlisted types return without posting.
	 */
	private void addContactOption(ContactAction cap) {
		if (addedOptions.contains(cap.type)) {
			Log.log("ContactCardFragment: addContactOption: contains title = ", cap.type);
			return;
		}
		Log.log("ContactCardFragment: addContactOption: title = ", cap.type);
		LinearLayout entriesNode = (LinearLayout) getView().findViewById(R.id.contact_option_area);
		LinearLayout invitationArea = (LinearLayout) getView().findViewById(R.id.contact_invitation_area);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int resIdTitle = 0;
		int resIdImg = 0;
		StyledTextBuilder title = null;

		ContactCardSimpleEntry capabilityEntry = null;

		// The app name is the default second text; the email, Facebook, Twitter and Yahoo branches
		// replace it.
		String name = this.getString(R.string.app_name);

		if (cap.type == ContactActionType.ACTION_SENDED_INVITATION) {
			String line1 = UIController.getString(R.string.contact_card_entry_invitation_sended);
			String line2 = UIController.getString(R.string.contact_card_entry_invitation_sended_again);
			title = new StyledTextBuilder();
			title.appendColoredSized(getActivity(), line1, R.color.contact_card_invitation, 14);
			title.appendColoredSized(getActivity(), "\n", R.color.contact_card_invitation, 10);
			title.appendColoredSized(getActivity(), line2, R.color.contact_card_invitation_sec_line, 13);

		} else if (cap.type == ContactActionType.ACTION_SEND_INVITATION) {
			// The contact's display name goes through truncateText with a limit of 30 before it is
			// placed in the first invitation line.
			String line1 = String.format(UIController.getString(R.string.contact_card_entry_invitation_line1),
					UIController.truncateText(contact.displayName, 30));
			String line2 = UIController.getString(R.string.contact_card_entry_invitation_line2);
			title = new StyledTextBuilder();
			title.appendColoredSized(getActivity(), line1, R.color.contact_card_invitation, 14);
			StyledTextBuilder.boldText(title, UIController.getString(R.string.contact_card_entry_invitation_line1_bold));
			resIdImg = R.drawable.icon;

		} else if (cap.type == ContactActionType.ACTION_WARNING) {
			title = new StyledTextBuilder();
			String line1 = String.format(UIController.getString(R.string.contact_card_empty));
			title.appendColoredSized(getActivity(), line1, R.color.contact_card_invitation, 14);
			resIdImg = R.drawable.icon_contact_card_edit;

		} else if (cap.type == ContactActionType.ACTION_CALL_CS) {
			resIdImg = R.drawable.icon_card_cs_call;
			resIdTitle = R.string.contact_card_entry_call;
		} else if (cap.type == ContactActionType.ACTION_COOL_VOICE) {
			resIdTitle = R.string.contact_card_entry_cool_voice;
			resIdImg = R.drawable.icon_card_yu_white;
		} else if (cap.type == ContactActionType.ACTION_SEND_EMAIL) {
			resIdTitle = R.string.contact_card_entry_email;
			// A single email URI with a display name shows that address; an empty name falls back
			// to the "send" text.
			if ((cap.uris != null) && (cap.uris.size() == 1)) {
				Uri singleUri = ((Uri) cap.uris.get(0));
				if (singleUri.displayName != null) {
					name = singleUri.displayName;
				}
			}
			if (name == null || name.length() == 0) {
				name = this.getString(R.string.contact_card_entry_send);
				resIdImg = R.drawable.icon_card_email;

			} else
				resIdImg = R.drawable.icon_card_email;

		} else if (cap.type == ContactActionType.ACTION_FB) {
			resIdImg = R.drawable.icon_fb;
			resIdTitle = R.string.social_circles_fb_title;
			name = this.getString(R.string.contact_card_entry_send);
		} else if (cap.type == ContactActionType.ACTION_TWITTER) {
			resIdImg = R.drawable.icon_twitter;
			resIdTitle = R.string.social_circles_twitter_title;
			name = cap.label;
		} else if (cap.type == ContactActionType.ACTION_YAHOO) {
			resIdImg = R.drawable.icon_yahoo;
			resIdTitle = R.string.social_circles_yahoo_title;
			name = cap.label;
		} else if (cap.type == ContactActionType.ACTION_SEND_WEBPASS) {
			resIdImg = R.drawable.icon_guestpass;
			resIdTitle = R.string.contact_card_entry_pass;
		} else if (cap.type == ContactActionType.ACTION_SEND_LIVECAST) {
			resIdImg = R.drawable.icon_card_livecast;
			resIdTitle = R.string.contact_card_entry_livecast;
		} else if (cap.type == ContactActionType.ACTION_VIDEO_SHARE) {
			resIdImg = R.drawable.icon_card_videocall;
			resIdTitle = R.string.contact_card_entry_videoshare_test;
		} else if (cap.type == ContactActionType.ACTION_SEND_SMS) {
			resIdImg = R.drawable.icon_card_sms;
			resIdTitle = R.string.contact_card_entry_text_msg;
		} else if (cap.type == ContactActionType.ACTION_INIVITE) {
			capabilityEntry = new ContactCardSimpleEntry(getActivity());
			capabilityEntry.bind(cap.type, contact);
		} else if (cap.type == ContactActionType.ACTION_HOMEPAGE) {
			capabilityEntry = new ContactCardSimpleEntry(getActivity());
			capabilityEntry.bind(cap.type, contact);
		} else if (cap.type == ContactActionType.ACTION_DISCOVERY) {
			capabilityEntry = new ContactCardSimpleEntry(getActivity());
			capabilityEntry.bind(cap.type, contact);
		} else {
			return;
		}

		UIController.getUiHandler().post(
				new AddContactOptionTask(this, capabilityEntry, invitationArea, cap, inflater, title, resIdImg, entriesNode, name, resIdTitle));
	}

	/**
	 * Removes rows of the given type from the option area and drops the type from addedOptions.
	 * Warning rows are also searched in the warning area; other types fall back to the invitation
	 * area only when none was found in the option area. An exception is printed and ends the
	 * removal.
	 */
	private void removeContactOption(ContactActionType action) {
		try {
			LinearLayout entriesNode = (LinearLayout) getView().findViewById(R.id.contact_option_area);
			boolean removed = false;
			int childCount = entriesNode.getChildCount();
			// Backward iteration keeps the remaining indexes valid while views are removed.
			for (int iterator = childCount - 1; iterator >= 0; iterator--) {
				View child = entriesNode.getChildAt(iterator);
				ContactRowClickListener rowListener = (ContactRowClickListener) child.getTag();
				if (rowListener.action.type == action) {
					addedOptions.remove(action);
					entriesNode.removeView(child);
					removed = true;
				}
			}
			if (action == ContactActionType.ACTION_WARNING) {
				entriesNode = (LinearLayout) getView().findViewById(R.id.contact_warming_area);
				childCount = entriesNode.getChildCount();
				for (int iterator = childCount - 1; iterator >= 0; iterator--) {
					View child = entriesNode.getChildAt(iterator);
					ContactRowClickListener rowListener = (ContactRowClickListener) child.getTag();
					if (rowListener.action.type == action) {
						addedOptions.remove(action);
						entriesNode.removeView(child);
					}
				}
			} else {
				if (!removed) {
					entriesNode = (LinearLayout) getView().findViewById(R.id.contact_invitation_area);
					childCount = entriesNode.getChildCount();
					for (int iterator = childCount - 1; iterator >= 0; iterator--) {
						View child = entriesNode.getChildAt(iterator);
						ContactRowClickListener rowListener = (ContactRowClickListener) child.getTag();
						if (rowListener.action.type == action) {
							addedOptions.remove(action);
							entriesNode.removeView(child);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first row of each action type and removes later ones; after a removal the index
	 * and count step back so the row that shifted into place is checked, e.g. types A, B, A, C
	 * remove the second A and then test C at index 2.
	 */
	@SuppressWarnings("unchecked")
	private void removeDuplicateOptions(LinearLayout entriesNode) {
		try {
			int childCount = entriesNode.getChildCount();
			ArrayList added = new ArrayList();
			for (int iterator = 0; iterator < childCount; iterator++) {
				View child = entriesNode.getChildAt(iterator);
				ContactRowClickListener rowListener = (ContactRowClickListener) child.getTag();
				if (added.contains(rowListener.action.type)) {
					entriesNode.removeView(child);
					iterator--;
					childCount--;
				}
				added.add(((ContactRowClickListener) child.getTag()).action.type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the final chat, file, voice and video actions together to LogSeparatorTask on the UI
	 * handler.
	 */
	public void addContactOptions(final ContactAction ccText, final ContactAction ccFT, final ContactAction ccVoice,
			final ContactAction ccVideo) {
		UIController.getUiHandler().post(new LogSeparatorTask(this, ccText, ccFT, ccVoice, ccVideo));
	}

	/*
	 * updates the fixed service buttons (voice, video, chat, file transfer) of the contact card depending on whether they are available or
	 * disabled
	 */
	public void addContactService(final ContactAction action) {
		// Defaults match the online state; other states clear the background and the disabled
		// states also switch the text color.
		int background = R.drawable.contact_card_button_selector;
		int textColor = android.R.color.black;

		Log.logDebug("ContactCardFragment: addContactService: action=", action.type, ", state=", action.status);

		boolean isAlternateTheme = ThemeWrapper.isAlternateTheme(UIController.getAppContext());
		int textViewId;
		int imageViewId;
		int visibility;
		int titleRes;
		int imageRes;
		int buttonId;

		// The IMS call title depends on whether wifi calling is currently active.
		if (action.type == ContactActionType.ACTION_CALL_IMS) {
			titleRes = TimeFormatter.isWiFiCallingActive() ? R.string.contact_card_entry_wifi_call : R.string.contact_card_entry_voice_call;
			if (action.status == ContactStatus.online) {
				imageRes = R.drawable.icon_card_call_yellow;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.offline) {
				background = 0;
				imageRes = R.drawable.icon_card_call_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.disabled) {
				background = 0;
				imageRes = R.drawable.icon_card_call_disabled;
				textColor = R.color.contact_card_white_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.gone) {
				visibility = View.GONE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			} else {
				visibility = View.VISIBLE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			}
			textViewId = R.id.voice_call_btn_text;
			imageViewId = R.id.voice_call_btn_image;
			buttonId = R.id.voice_call_btn;

		} else if (action.type == ContactActionType.ACTION_CALL_WIFI) {
			// The wifi button's title follows the controller's wifi calling flag, and its online
			// icon also depends on the theme.
			titleRes = OblafenController.isWiFiCallingEnabled() ? R.string.contact_card_entry_voice_call : R.string.contact_card_entry_call;
			if (action.status == ContactStatus.online) {
				if (isAlternateTheme) {
					imageRes = OblafenController.isWiFiCallingEnabled() ? R.drawable.icon_card_call_wifi_yellow : R.drawable.icon_card_call_yellow;
				} else {
					imageRes = TimeFormatter.isWiFiCallingActive() ? R.drawable.icon_voicecall_vowifi_contact_card : R.drawable.icon_card_call_yellow;
				}
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.offline) {
				background = 0;
				imageRes = R.drawable.icon_card_call_white;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.disabled) {
				background = 0;
				imageRes = R.drawable.icon_card_call_disabled;
				textColor = R.color.contact_card_white_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.gone) {
				visibility = View.GONE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			} else {
				visibility = View.VISIBLE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			}
			textViewId = R.id.voice_call_btn_text;
			imageViewId = R.id.voice_call_btn_image;
			buttonId = R.id.voice_call_btn;
		} else if (action.type == ContactActionType.ACTION_CALL_SMART) {
			if (action.status == ContactStatus.online) {
				imageRes = R.drawable.icon_card_call_yellow;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.offline) {
				background = 0;
				imageRes = R.drawable.icon_card_call_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.disabled) {
				textColor = R.color.contact_card_white_disabled;
				background = 0;
				imageRes = R.drawable.icon_card_call_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.gone) {
				visibility = View.GONE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			} else {
				visibility = View.VISIBLE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			}
			buttonId = R.id.voice_call_btn;
			textViewId = R.id.voice_call_btn_text;
			imageViewId = R.id.voice_call_btn_image;
			titleRes = R.string.contact_card_entry_smart_voice_call;

		} else if (action.type == ContactActionType.ACTION_CHAT) {
			// The chat button stays visible in every status; offline and disabled change only
			// icon, background and text color.
			titleRes = (TimeFormatter.getInboxMode() == 1) ? R.string.contact_card_entry_chat_mes : R.string.contact_card_entry_chat;
			if (action.status == ContactStatus.online) {
				imageRes = (TimeFormatter.getInboxMode() == 1) ? R.drawable.icon_card_chat_yellow_2 : R.drawable.icon_card_chat_yellow_2;
			} else if (action.status == ContactStatus.offline) {
				imageRes = (TimeFormatter.getInboxMode() == 1) ? R.drawable.icon_card_chat_disabled_2 : R.drawable.icon_card_chat_white;
				background = 0;
			} else if (action.status == ContactStatus.disabled) {
				background = 0;
				imageRes = (TimeFormatter.getInboxMode() == 1) ? R.drawable.icon_card_chat_disabled_2 : R.drawable.icon_card_chat_disabled_2;
				textColor = R.color.contact_card_white_disabled;
			} else {
				textColor = 0;
				background = 0;
				imageRes = 0;
			}
			buttonId = R.id.chat_btn;
			textViewId = R.id.chat_btn_text;
			imageViewId = R.id.chat_btn_image;
			visibility = View.VISIBLE;
		} else if (action.type == ContactActionType.ACTION_VIDEO_CALL) {
			if (action.status == ContactStatus.online) {
				imageRes = R.drawable.icon_card_video_yellow;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.offline) {
				background = 0;
				imageRes = R.drawable.icon_card_video_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.disabled) {
				textColor = R.color.contact_card_white_disabled;
				background = 0;
				imageRes = R.drawable.icon_card_video_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.gone) {
				visibility = View.GONE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			} else {
				visibility = View.VISIBLE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			}
			buttonId = R.id.video_call_btn;
			textViewId = R.id.video_call_btn_text;
			imageViewId = R.id.video_call_btn_image;
			titleRes = R.string.contact_card_entry_video_call;
		} else if (action.type == ContactActionType.ACTION_SEND_FILE) {
			if (action.status == ContactStatus.online) {
				imageRes = R.drawable.icon_card_share_yellow;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.offline) {
				background = 0;
				imageRes = R.drawable.icon_card_share_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.disabled) {
				textColor = R.color.contact_card_white_disabled;
				background = 0;
				imageRes = R.drawable.icon_card_share_disabled;
				visibility = View.VISIBLE;
			} else if (action.status == ContactStatus.gone) {
				visibility = View.GONE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			} else {
				visibility = View.VISIBLE;
				textColor = 0;
				background = 0;
				imageRes = 0;
			}
			buttonId = R.id.ft_btn;
			textViewId = R.id.ft_btn_text;
			imageViewId = R.id.ft_btn_image;
			titleRes = R.string.contact_card_entry_file;
		} else {
			// Types without a fixed button get buttonId 0, so nothing is posted for them.
			visibility = View.VISIBLE;
			textColor = 0;
			background = 0;
			imageViewId = 0;
			textViewId = 0;
			buttonId = 0;
			imageRes = 0;
			titleRes = 0;
		}
		// The view change happens later in ContactOptionTask on the UI handler, after this call
		// has returned.
		if (buttonId != 0) {
			UIController.getUiHandler().post(
					new ContactOptionTask(this, titleRes, imageRes, buttonId, textViewId, imageViewId, background, action, textColor, visibility, 0));
		}
	}

	/**
	 * A configuration change posts a full card rebuild to the handler.
	 */
	public void onOblafenConfigurationChanged() {
		Log.logDebug("ContactCardFragment", ": onOblafenConfigurationChanged:");
		this.handler.post(new RebuildContactCardTask(this));
	}

	/**
	 * Scrolling, reset and release need no work here; only onRefreshing acts.
	 */
	@Override
	public void onScroll(int direction) {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onReleaseToRefresh() {
	}

	@Override
	public void onRefreshing() {
		// A pull-to-refresh gesture posts ClearContactTask to the handler.
		handler.post(new ClearContactTask(this));
	}

	/*
	 * Fragment container creator
	 */
	public static ContactCardFragment newInstance(Bundle args) {
		// Arguments are stored on the fragment, while onCreateView takes the contact UID from the
		// host activity's intent.
		ContactCardFragment fragment = new ContactCardFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
