/*
 * Dialog fragment that lists current telephony sessions so the user can pick among them.
 * showPicker removes any fragment tagged "dialog" and shows a new instance; each time the dialog
 * starts, refreshList reads all session ids from the telephony service, builds CallSessionItem
 * rows and reloads the adapter. The adapter reads the selected map to tick check boxes, so
 * selection lives in the dialog. Both bottom bar buttons dismiss the dialog.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.mmtel.MMtelSession;

public class CallSessionPickerDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key under which the pre-selected remote URI builder string is stored in the fragment's
     * argument Bundle.
     */
    private static final String EXTRA_PRESELECTED_REMOTE_URI_BUILDER = "EXTRA_PRESELECTED_REMOTE_URI_BUILDER";

    /**
     * Keyed by remote URI; the adapter ticks a row's check box when its URI is a key here.
     */
    final HashMap selected = new HashMap();

    private ListView list;
    private CallSessionAdapter adapter;
    private CallSessionPickerCallback listener;


    /**
     * Removing the previous "dialog" fragment in the same transaction keeps only one picker
     * showing, and adding to the back stack lets back navigation undo the transaction. The shown
     * fragment is returned so the caller can set a listener on it.
     */
    public static CallSessionPickerDialog showPicker(FragmentManager fm, String preSelectedRemoteUriBuilder) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        CallSessionPickerDialog newFragment = CallSessionPickerDialog.newInstance(preSelectedRemoteUriBuilder);
        newFragment.show(ft, "dialog");
        return newFragment;
    }

    /**
     * Arguments go in a Bundle rather than fields so the fragment manager can restore them when it
     * recreates the fragment.
     */
    private static CallSessionPickerDialog newInstance(String preSelectedRemoteUriBuilder) {
        CallSessionPickerDialog f = new CallSessionPickerDialog();
        Bundle args = new Bundle();
        args.putString(CallSessionPickerDialog.EXTRA_PRESELECTED_REMOTE_URI_BUILDER, preSelectedRemoteUriBuilder);
        f.setArguments(args);
        return f;
    }


    public void setListener(CallSessionPickerCallback callback) {
        listener = callback;
    }

    public void onCreate(Bundle savedState) {
        Log.log("CallSessionPickerDialog: onCreate: ");
        super.onCreate(savedState);
        // Hides the title and applies the platform Holo light dialog theme; this has to happen in
        // onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("CallSessionPickerDialog: onCreateView: ");
        final View root = inflater.inflate(R.layout.call_session_picker, container, false);

        root.findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
        root.findViewById(R.id.bottom_bar_ok_button).setOnClickListener(this);

        // Kept in a field because refreshList, run from onStart, needs it, and onStart comes after
        // onCreateView.
        list = (ListView)root.findViewById(android.R.id.list);
        return root;
    }

    public void onStart() {
        super.onStart();
        // Reloading on every start picks up sessions that began or ended while the dialog was not
        // visible.
        refreshList();
    }



    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.bottom_bar_close_button) {
            // Cancel
            dismiss();
        } else if (viewId == R.id.bottom_bar_ok_button) {
            // Ok
            dismiss();
        }
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
    }


    private void refreshList() {
        CallSessionItem [] items = loadSessions();
        // The adapter is created once and reused; later refreshes only replace its contents.
        if (adapter == null) {
            adapter = new CallSessionAdapter(this,getActivity(), R.layout.call_session_row);
            list.setAdapter(adapter);
        }

        // Clearing before adding prevents duplicate rows when the list is refreshed again.
        adapter.clear();
        for (CallSessionItem item : items) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private CallSessionItem[] loadSessions() {
        Log.log("CallSessionPickerDialog: getAllSession:");

        // A null id array is treated as empty, both in the log and in the loop.
        String[] sessionIds = OblafenController.getInstance().getTelephonyService().getAllIds();
        Log.log("CallSessionPickerDialog: getAllSessionWithLocalUri: sessionIds =", (sessionIds == null ? 0 : sessionIds.length));
        ArrayList<CallSessionItem> list = new ArrayList();
        for (String sessionId : (sessionIds == null ? new String[0] : sessionIds)) {

            // Ids whose session lookup returns null are dropped.
            MMtelSession mMtelSession = OblafenController.getInstance().getTelephonyService().getSessionWithId(sessionId);
            // Sessions in state 2 are skipped
            if (mMtelSession != null && mMtelSession.getState() != 2) {
                CallSessionItem callSessionItem = new CallSessionItem();
                callSessionItem.remoteUri = mMtelSession.getRemoteURI();
                callSessionItem.sessionId = mMtelSession.getSessionId();
                callSessionItem.state = mMtelSession.getState();
                callSessionItem.displayName = mMtelSession.getRemoteDisplayName();
                list.add(callSessionItem);
            }
        }

        // Example: ids A, B and C, where B has no session and C is in state 2, give a one-item
        // array holding A's session.
        CallSessionItem[] array = list.toArray(new CallSessionItem[list.size()]);
        Log.log("CallSessionPickerDialog: getAllSession: result =", (array == null ? 0 : array.length));

        return array;

    }



}
