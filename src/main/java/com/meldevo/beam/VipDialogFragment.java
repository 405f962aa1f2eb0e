/*
 * Lets the user choose how presence is shared with one contact, whose Uri comes from the host
 * activity's intent: VIP, shared, or not shared. onCreateView sets the checkboxes from the
 * controllers' current state, and onClick keeps exactly one level selected. The update button maps
 * the boxes to a PrivacyLevel, shows a progress dialog and posts a SharePresenceTask.
 * onSharePresenceResult passes the outcome to a ShareErrorTask on the UI thread. The host activity
 * must implement Refreshable.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import oblafen.Uri;

public class VipDialogFragment extends Fragment implements
      DialogInterface.OnCancelListener, View.OnClickListener {

   ProgressDialog progressDialog;

   /**
    * Intent extra key for the contact Uri, read from the host activity's intent in onCreateView
    * and not from the fragment arguments.
    */
   public static String EXTRA_URI = "EXTRA_URI";
   Uri uri;


   /**
    * True when the VIP list is full and this contact is not VIP; it makes VIP clicks show a
    * message instead of selecting VIP.
    */
   private boolean vipListFull;

   private CheckBox vipOptionCheckbox;

   private CheckBox noSharingCheckbox;

   private CheckBox sharedCheckbox;

   private CheckBox vipCheckbox;

   /**
    * The host activity, cast in onAttach; it is refreshed on dialog cancel and on the cancel
    * button.
    */
   Refreshable listener;

   /**
    * Static entry point that forwards a share result to the given fragment's
    * onSharePresenceResult; the fragment must not be null.
    */
   static void deliverSharePresenceResult(VipDialogFragment fragment, boolean success) {
      fragment.onSharePresenceResult(success);
   }

   @Override
   public void onCreate(Bundle icicle) {
      Log.log("VIPDialogFragment", ": onCreate: ");
      super.onCreate(icicle);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle icicle) {
      View view = inflater.inflate(R.layout.vip_dialog_fragment, container,
            false);

      // The host activity's intent must carry a Uri under EXTRA_URI, because uri.getUri below
      // dereferences it.
      uri = (Uri) getActivity().getIntent().getSerializableExtra(EXTRA_URI);

      vipOptionCheckbox = (CheckBox) view.findViewById(R.id.vip_option_checkbox);
      vipCheckbox = (CheckBox) view.findViewById(R.id.vip_checkbox);
      sharedCheckbox = (CheckBox) view.findViewById(R.id.shared_checkbox);
      noSharingCheckbox = (CheckBox) view.findViewById(R.id.no_sharing_checkbox);

      // The buttons, the row areas and the checkboxes themselves all route to onClick, which then
      // sets every box explicitly, overriding the toggle the click itself caused.
      view.findViewById(R.id.btn_cancel).setOnClickListener(this);
      view.findViewById(R.id.btn_update).setOnClickListener(this);

      view.findViewById(R.id.vip_erea).setOnClickListener(this);
      view.findViewById(R.id.share_erea).setOnClickListener(this);
      view.findViewById(R.id.no_share_erea).setOnClickListener(this);

      view.findViewById(R.id.vip_option_area).setOnClickListener(this);
      view.findViewById(R.id.vip_checkbox).setOnClickListener(this);
      view.findViewById(R.id.shared_checkbox).setOnClickListener(this);
      view.findViewById(R.id.no_sharing_checkbox).setOnClickListener(this);
      view.findViewById(R.id.vip_option_checkbox).setOnClickListener(this);

      // hasPresence is only logged; the other three flags decide the initial boxes.
      String uriStr = uri.getUri();
      boolean hasPresence = com.meldevo.portal.controllers.ContactHelper
            .isPresenceVisible(uriStr);
      boolean isVIP = com.meldevo.portal.controllers.OblafenController
            .isBuddyAllowed(uriStr);
      boolean isNonVip = com.meldevo.portal.controllers.OblafenController
            .isBuddyPresencePolled(uriStr);
       boolean isVIPListFull = com.meldevo.portal.controllers.OblafenController
       .isVIPListFull();

       Log.logDebug("VIPDialogFragment: uriStr=" , uriStr, ", hasPresence=" , hasPresence, ", isVIP=" , isVIP,
       ", isNonVip=" , isNonVip, ", isVIPListFull=" , isVIPListFull);

       // A full list disables the VIP box only for contacts that are not already VIP, so an
       // existing VIP keeps that choice.
       if ((isVIPListFull) && (!isVIP)) {
   vipListFull = true;
   vipCheckbox.setEnabled(false);

       }

      // isVIP takes precedence over isNonVip, and the option box is checked for either level. For
      // example, isVIP false and isNonVip true checks shared and the option box.
      if (isVIP) {
         vipOptionCheckbox.setChecked(true);
         vipCheckbox.setChecked(true);
         sharedCheckbox.setChecked(false);
      } else if (isNonVip) {
         vipOptionCheckbox.setChecked(true);
         vipCheckbox.setChecked(false);
         sharedCheckbox.setChecked(true);
      } else {
         vipOptionCheckbox.setChecked(false);
         vipCheckbox.setChecked(false);
         noSharingCheckbox.setChecked(true);
      }

      boolean isRcsPollListEnabled = com.meldevo.portal.controllers.OblafenController
            .isRcs4PresenceMode();
      Log.logDebug("VIPDialogFragment: onCreate: isRcsPollListEnabled=" , isRcsPollListEnabled );

      // When RCS4 presence mode is off, the VIP and shared rows and their separator are hidden.
      if (!isRcsPollListEnabled) {
         view.findViewById(R.id.vip_erea).setVisibility(View.GONE);
         view.findViewById(R.id.share_erea).setVisibility(View.GONE);
         view.findViewById(R.id.vip_sep).setVisibility(View.GONE);
      }
      // Schedules a BuddyRefreshTimerTask for this fragment on the shared timer with no delay.
      com.meldevo.utils.TaskScheduler.getTimer().schedule(new BuddyRefreshTimerTask(VipDialogFragment.this), 0L);
      
      if (com.meldevo.beam.app.CustomerVariations.isMtsProduct(BeamApp.getConfig())) {
         view.findViewById(R.id.btn_cancel_area).setBackgroundColor(getResources().getColor(R.color.mts_first_gray));
      }
      
      return view;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      listener.refresh();
   }



   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // A failed cast is rethrown as a ClassCastException naming the activity, so a host without
      // Refreshable fails at attach time.
      try {
         listener = (Refreshable) activity;
      } catch (Exception e) {
         throw new ClassCastException(activity.toString()
               + " must implement VIPDialogFragmentListener");
      }
   }

   /**
    * The bundle becomes the fragment arguments, but onCreateView reads the Uri from the activity
    * intent, so the bundle alone does not supply it.
    */
   public static VipDialogFragment newInstance(Bundle bundle) {
      VipDialogFragment f = new VipDialogFragment();

      f.setArguments(bundle);

      return f;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.vip_erea:
      case R.id.vip_checkbox:
      case R.id.vip_option_area:
      case R.id.vip_option_checkbox:
         // With a full list, VIP is refused: the VIP box is cleared and the option box follows the
         // shared box.
         if (vipListFull) {
            com.meldevo.portal.controllers.UIController.showMessage(getString(R.string.dialog_info),
                  getString(R.string.share_presence_popup_vip_full));
            vipCheckbox.setChecked(false);
            vipOptionCheckbox.setChecked(sharedCheckbox.isChecked());
         } else {
            vipCheckbox.setChecked(true);
            sharedCheckbox.setChecked(false);
            noSharingCheckbox.setChecked(false);
            vipOptionCheckbox.setChecked(true);
         }
         break;
      case R.id.share_erea:
      case R.id.shared_checkbox:
         vipCheckbox.setChecked(false);
         sharedCheckbox.setChecked(true);
         noSharingCheckbox.setChecked(false);
         // The option box is checked for VIP and shared and cleared only for no sharing.
         vipOptionCheckbox.setChecked(true);
         break;
      case R.id.no_share_erea:
      case R.id.no_sharing_checkbox:
         vipCheckbox.setChecked(false);
         sharedCheckbox.setChecked(false);
         noSharingCheckbox.setChecked(true);
         vipOptionCheckbox.setChecked(false);
         break;
      case R.id.btn_update:
         updateStatus(uri, vipCheckbox.isChecked(), sharedCheckbox.isChecked(),
               noSharingCheckbox.isChecked());
         break;
      case R.id.btn_cancel:
         // The cancel button only refreshes the host; nothing here closes the fragment.
         listener.refresh();
      default:
         break;
      }

   }

   private void sharePresence(Uri uri, PrivacyLevel vipOption) {
      Log.log("VIPDialogFragment: sharePresence: uri = " , uri.getUri(), " vipOption =" , vipOption);

      FragmentActivity activity = VipDialogFragment.this.getActivity();

      // A detached fragment (getActivity null) starts no update and shows no dialog.
      if (activity != null) {

         progressDialog = new ProgressDialog(activity);

         // VIP and SHARED use the same sharing message; NO_SHARED uses the removing message.
         if (vipOption == PrivacyLevel.NO_SHARED) {
            progressDialog
                  .setMessage(getString(R.string.share_presence_popup_removing_message));

         } else if (vipOption == PrivacyLevel.VIP) {
            progressDialog
                  .setMessage(getString(R.string.share_presence_popup_sharing_message));

         } else if (vipOption == PrivacyLevel.SHARED) {
            progressDialog
                  .setMessage(getString(R.string.share_presence_popup_sharing_message));

         }

         progressDialog.show();

         runSharePresence( uri, vipOption);
      }
   }

   private void runSharePresence( Uri uri, PrivacyLevel vipOption) {
      // Posted with zero delay; the task receives this fragment, the level and the uri.
      ThreadManager.post(new SharePresenceTask(this, vipOption, uri), 0);
   }

   void onSharePresenceResult(final boolean success) {
      Log.logDebug("VIPDialogFragment: onSharePresenceResult: success=" , success);
      Activity activity = VipDialogFragment.this.getActivity();
      // The result is dropped when the fragment is detached; otherwise ShareErrorTask runs on the
      // UI thread.
      if (activity != null) {
         activity.runOnUiThread(new ShareErrorTask(this, success, activity));
      }
   }

   private void updateStatus(Uri uri, boolean isVip, boolean isShared,
         boolean isNoSharing) {
      Log.logDebug("VIPDialogFragment: updateStatus: hasPresence=" , com.meldevo.portal.controllers.ContactHelper
            .isPresenceVisible(uri.getUri()), ", isVIP=" , isVip, ", isShared=" , isShared);
      // NO_SHARED is the default, and VIP wins over shared. For example, isVip false with isShared
      // true gives SHARED, and all three false gives NO_SHARED.
      PrivacyLevel vipOption = PrivacyLevel.NO_SHARED;

      if (isVip) {
         vipOption = PrivacyLevel.VIP;
      } else if (isShared) {
         Log.logDebug("VIPDialogFragment: updateStatus: VipOption = " , "shared" );
         vipOption = PrivacyLevel.SHARED;
      } else if (isNoSharing) {
         vipOption = PrivacyLevel.NO_SHARED;
      }

      sharePresence(uri, vipOption);
   }

}
