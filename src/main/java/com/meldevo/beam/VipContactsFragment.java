/*
 * Shows the list of VIP contacts and lets the user add and remove them. The host activity must
 * implement VipContactsListener, which is used to close the screen. Adding opens a contact picker
 * preselected with buddies whose permission level is 2. onActivityResult for request code 256
 * checks the configured VIP limit and posts one SetVipTask per returned contact. Removal runs
 * through VipRemoveCallback after a confirmation dialog. The list itself is reloaded by
 * VipListRefreshTask 500 ms after resume or refresh.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.Uri;

public class VipContactsFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * URIs removed through VipRemoveCallback since the last resume; created lazily and dropped
     * again in onResume.
     */
    ArrayList removedUris;
    /**
     * Backing adapter, read for the row count and for item lookup and removal.
     */
    ContactsAdapter2 adapter;
    private VipContactsListener listener;
    /**
     * Static, so one value is shared by all instances; each onCreate overwrites it from the
     * vip_number_limit_enabled resource.
     */
    static boolean vipLimitEnabled = true;
    final HashMap uriMap = new HashMap();
    final HashMap idMap = new HashMap();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the interface fails attachment with a
            // ClassCastException naming the activity.
            this.listener = (VipContactsListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement MyVIPContactsFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("MyVIPContactsFragment", ": onCreate: ");
        super.onCreate(savedInstanceState);
        vipLimitEnabled = getResources().getBoolean(R.bool.vip_number_limit_enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vip_contact_fragment, container, false);
        v.findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
        v.findViewById(R.id.btn_add_vip).setOnClickListener(this);
        // The sub top bar is shown only while the VIP limit is enabled.
        if (vipLimitEnabled) {
            v.findViewById(R.id.sub_top_bar).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.sub_top_bar).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view exists only after onCreateView, so the item listener is attached here.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            FragmentActivity context = getActivity();
            // Forgets the removals recorded before this resume.
            if (this.removedUris != null) {
                this.removedUris.clear();
                this.removedUris = null;
            }
            Log.logDebug("MyVIPContactsFragment: onResume: activity=", context);
            updateVipCountText();
            // The list reloads 500 ms later through VipListRefreshTask, not at once.
            TaskScheduler.getInstance().schedule(new VipListRefreshTask(this), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateVipCountText() {
        View v = getView();
        // Does nothing before the view exists or after it is destroyed.
        if (v != null) {
            try {
                String vipText = getString(R.string.vip_contact_vip_status_desc);
                // The maximum is appended only in RCS4 presence mode with the limit on; 10 is the
                // value passed as the fallback for MaxVipContacts.
                if (OblafenController.isRcs4PresenceMode() && vipLimitEnabled) {
                    vipText = vipText + getString(R.string.vip_contact_vip_status_max, new Object[]{Integer.valueOf(OblafenController.getInstance().getIntegerConfig("MaxVipContacts", 10))});
                }
                ((TextView) v.findViewById(R.id.vip_max_number)).setText(vipText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentActivity context = getActivity();
        if (context != null) {
            try {
                // Tapping any row asks for confirmation; only the positive answer removes the
                // contact, through VipRemoveCallback.
                VipContact item = (VipContact) this.adapter.getItem(position);
                BeamDialog.showMessageDialog(context, new VipRemoveCallback(this, item), R.string.dialog_info, R.string.vip_contact_remove_from_vip_desc, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar_close_button:
                this.listener.close();
                return;
            case R.id.btn_add_vip:
                boolean vipListFull = OblafenController.isVIPListFull();
                // With the limit disabled, a full list doesn't block adding.
                if (vipLimitEnabled && vipListFull) {
                    UIController.showMessage(getString(R.string.dialog_info), getString(R.string.share_presence_popup_vip_full));
                    return;
                }
                try {
                    ContactPickerBuilder contactPickerBuilder = new ContactPickerBuilder();
                    contactPickerBuilder.listType = 10;
                    contactPickerBuilder.rowMode = 0;
                    contactPickerBuilder.maxSelection = 256;
                    String[] vipUris = OblafenController.getInstance().getBuddyListService().getBuddiesWithPermissions(2);
                    // Current VIP buddies are preselected in the picker; with none,
                    // selectedContacts is left unset.
                    if (vipUris != null && vipUris.length > 0) {
                        ArrayList<Uri> list = new ArrayList(vipUris.length);
                        int length = vipUris.length;
                        for (int i = 0; i < length; i++) {
                            list.add(new Uri(vipUris[i]));
                        }
                        contactPickerBuilder.selectedContacts = list;
                    }
                    contactPickerBuilder.requestCode = 6;
                    ContactPickerActivity.launch(this, contactPickerBuilder);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    public static VipContactsFragment newInstance(Bundle args) {
        // Arguments are attached before the fragment is returned, so a recreated instance receives
        // them too.
        VipContactsFragment f = new VipContactsFragment();
        f.setArguments(args);
        return f;
    }

    private void addVip(Uri uri) {
        // Each contact gets its own SetVipTask, posted with delay 0, so several picked contacts
        // are handled as separate tasks.
        ThreadManager.post(new SetVipTask(this, uri), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity context = getActivity();
        if (context != null) {
            switch (requestCode) {
                // Only request code 256 with RESULT_OK is handled; every other result is
                // ignored.
                case 256:
                    if (resultCode == Activity.RESULT_OK) {
                        ArrayList<Uri> uriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                        if (uriList != null) {
                            // diff is the room left after adding: a limit of 10 with 7 listed and
                            // 4 picked gives 10 - 11 = -1.
                            int diff = OblafenController.getInstance().getIntegerConfig("MaxVipContacts", 10) - (this.adapter.getCount() + uriList.size());
                            // The condition reduces to "limit enabled and diff < 0", and then
                            // nothing is added. With 7 listed and 3 picked, diff is 0 and all
                            // three are added.
                            if ((!vipLimitEnabled || diff < 0) && vipLimitEnabled) {
                                BeamDialog.showMessageDialog(context, null, R.string.dialog_info, R.string.vip_contact_vip_max_error, false);
                                return;
                            }
                            for (int i = 0; i < uriList.size(); i++) {
                                addVip(uriList.get(i));
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    void showSharePresenceResult(boolean success) {
        // A result arriving after detachment is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            Log.logDebug("VIPDialog: onSharePresenceResult: success=", Boolean.valueOf(success));
            // SetVipTask calls this from the thread it runs on, so building the dialog is handed
            // to the UI thread.
            activity.runOnUiThread(new ShareErrorTask2(this, success, activity));
        }
    }

    public void refresh() {
        // The same delayed reload as onResume, for callers outside the fragment.
        TaskScheduler.getInstance().schedule(new VipListRefreshTask(this), 500);
    }
}
