/*
 * Turns text typed into the search box into a drop-down of geocoded address suggestions, and moves
 * the map to the one the user picks. startLookup cancels any pending lookup and schedules
 * runLookup 500 ms later, so a burst of typing is geocoded once. runLookup queries Geocoder off
 * the UI thread and posts the results to the UI thread, where they fill addressAdapter and open
 * the popup. A row click fills the search box, closes the list and, 100 ms later, shows the point
 * on the activity.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class LookUpAddressTask
{
    /**
     * Shared by the popup and the click listener: the listener reads the clicked Address back from
     * here by position, so its contents must match what the popup shows.
     */
    final        ArrayAdapter addressAdapter;
    /**
     * Volatile because the timer thread reads it in runLookup while the UI thread may overwrite
     * it; the result handler compares against it to drop stale results.
     */
    private volatile String   searchText;
    /**
     * Held weakly so pending lookups and timer tasks don't keep a finished activity alive; every
     * use checks get() for null and then does nothing.
     */
    final        WeakReference   activityRef;
    private ListPopupWindow      dropDownWindow;
    /**
     * Only the newest lookup is kept; the previous one is cancelled on each startLookup, so it
     * never fires if it hadn't started yet.
     */
    private TimerTask lookupTimer;


    final private AdapterView.OnItemClickListener onAddressClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView parent, final View view, final int position, long id)
        {
            final MyLocationActivity activity = (MyLocationActivity) activityRef.get();
            if (activity != null)
            {
                final Address item = (Address) addressAdapter.getItem(position);
                final LatLng geoPoint = new LatLng(item.getLatitude(), item.getLongitude());
                Log.log("LookUpAddressTask: onAddressClickListener: Search: run: ", " address: " + item + " geoPoint =" + geoPoint);
                activity.runOnUiThread(new SafeRunnable()
                {
                    @Override
                    public void doRun()
                    {
                        EditText editText  = (EditText)activity.findViewById(R.id.search_box);
                        String   address1, address2, country;

                        // An Address with no lines reports max index -1, so both lines fall back
                        // to empty; with one line only address2 is empty.
                        address1 = (item.getMaxAddressLineIndex()>=0) ? item.getAddressLine(0) : "";
                        address2 = (item.getMaxAddressLineIndex()>=1) ? item.getAddressLine(1) : "";
                        country  = item.getCountryName();

                        // Builds "line0, line1, country": lines A and B with country C give "A, B,
                        // C"; with no second line the format yields "A,  C".
                        editText.setText(address1 + ", " + String.format("%s %s",
                                TextUtils.isEmpty(address2) ? "" : address2 + ",",
                                TextUtils.isEmpty(country) ? "" : country));

                        // The map move runs as a separate task 100 ms later, which posts back to
                        // the UI thread itself; it receives the two address lines but not the
                        // country.
                        TaskScheduler.getTimer().schedule(new UpdateLocationUITimerTask(activity, geoPoint, address1, address2), 100);
                    }
                });
                dismissDropDownList();
            }
        }
    };


    public LookUpAddressTask(MyLocationActivity activity)
    {

        this.activityRef   = new WeakReference<MyLocationActivity>(activity);
        // Renders each Address as two text lines in lookup_address_row: the first address line on
        // top, the second line plus the country below.
        addressAdapter = new ArrayAdapter<Address>(activity, R.layout.lookup_address_row)
        {
            @Override
            public View getView(int position, View rowView, ViewGroup parent)
            {
                if (rowView == null)
                {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.lookup_address_row, null);
                }

                Address item = getItem(position);
                String address1 = (item.getMaxAddressLineIndex() >= 0) ? item.getAddressLine(0) : "";
                String address2 = (item.getMaxAddressLineIndex() >= 1) ? item.getAddressLine(1) : "";
                String country_name = item.getCountryName();
                item.getLocality();
                item.getAdminArea();

                // Second row line: "B, C" for line B and country C; " C" when the line is empty,
                // and "B, " when the country is empty.
                address2 = String.format("%s %s", TextUtils.isEmpty(address2) ? "" : address2 + ",", TextUtils.isEmpty(country_name) ? "" : country_name);

                ((TextView) rowView.findViewById(R.id.address1)).setText(address1);
                ((TextView) rowView.findViewById(R.id.address2)).setText(address2);
                return rowView;
            }
        };
    }

    /**
     * Applies a chosen address to the activity: run() fires on the scheduler's thread and hops to
     * the UI thread to centre the map on geoPoint and set the two place-info lines.
     */
    static class UpdateLocationUITimerTask extends TimerTask
    {
        final LatLng geoPoint;
        private final WeakReference activityRef;
        final String  addressLine;
        final String  addressLine1;

        public UpdateLocationUITimerTask(MyLocationActivity activity, LatLng geoPoint, String addressLine, String addressLine1)
        {
            this.geoPoint = geoPoint;
            this.activityRef = new WeakReference(activity);
            this.addressLine  = addressLine;
            this.addressLine1 = addressLine1;
        }

        public void run()
        {
            final MyLocationActivity activity = (MyLocationActivity) activityRef.get();
            if (activity != null)
            {
                Log.log("LookUpAddressTask: UpdateLocationUITimerTask: ", " run: ");
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void doRun() {
                        activity.mapLongClickListener.showLocation(geoPoint);
                        activity.setPlaceInfo(addressLine, addressLine1);
                    }
                });
            }
        }
    }

    /**
     * Shows progress and empties the old suggestions at once, then defers geocoding by 500 ms.
     * Typing "abc" quickly cancels the tasks for "a" and "ab", so one lookup runs, for "abc".
     */
    public void startLookup(String dialString)
    {
        Log.log("LookUpAddressTask: startLookup: dialString =", dialString);
        final MyLocationActivity activity = (MyLocationActivity) activityRef.get();
        if (activity != null)
        {
            activity.showProgress();
            this.searchText = dialString;
            addressAdapter.clear();

            if (lookupTimer != null)
                lookupTimer.cancel();

            lookupTimer = new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        runLookup();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            TaskScheduler.getTimer().schedule(lookupTimer, 500);

        }
    }

    /**
     * Runs on the timer thread. lookupText snapshots searchText first, so a slow older query can't
     * overwrite suggestions for newer text. Empty text dismisses the list instead; refreshOnUi
     * runs on every path once the activity is alive.
     */
    final void runLookup()
    {
        Log.log("LookUpAddressTask: lookup: dialString =" + searchText);
        final String lookupText = searchText;

        MyLocationActivity activity = (MyLocationActivity) activityRef.get();
        if (activity != null)
        {
            try
            {
                List<Address> addresses = null;
                if (!TextUtils.isEmpty(searchText))
                {
                    Geocoder geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
                    Location  currentGPSLocation = activity.myLocation;

                    Log.log("LookUpAddressTask: lookup:  currentGPSLocation= " + currentGPSLocation);

                    // With a known position the search is limited to a box around it; otherwise it
                    // is unbounded. Both are capped at 10 results.
                    if (currentGPSLocation != null)
                    {
                        // search a box of 0.04 degrees around the current location
                        double lowerLeftLatitude  = currentGPSLocation.getLatitude()  - 0.04;
                        double lowerLeftLongitude = currentGPSLocation.getLongitude() - 0.04;
                        double upperRightLatitude  = currentGPSLocation.getLatitude()  + 0.04;
                        double upperRightLongitude = currentGPSLocation.getLongitude() + 0.04;

                        // Example: a fix at latitude 10.00, longitude 20.00 gives a box from 9.96
                        // to 10.04 and from 19.96 to 20.04.
                        addresses = geocoder.getFromLocationName(searchText,
                                10,
                                lowerLeftLatitude,
                                lowerLeftLongitude,
                                upperRightLatitude,
                                upperRightLongitude);

                        Log.log("LookUpAddressTask: lookup:  addressList: " + ((addresses == null) ? 0 : addresses.size()) +
                                " lowerLeftLatitude =" + lowerLeftLatitude +
                                " lowerLeftLongitude =" + lowerLeftLongitude +
                                " upperRightLatitude=" + upperRightLatitude +
                                " upperRightLongitude =" + upperRightLongitude);
                    } else
                    {
                        addresses = geocoder.getFromLocationName(searchText, 10);
                    }

                    // A null or empty result leaves the adapter as empty as startLookup left it.
                    if ((addresses != null) && (addresses.size() > 0))
                    {
                        final List<Address> finalAddresses = addresses;
                        activity.runOnUiThread(new SafeRunnable()
                        {
                            @Override
                            public void doRun()
                            {
                                // If the user typed more after this lookup began, its results are
                                // discarded and the newer lookup's results are awaited.
                                if (!TextUtils.equals(lookupText, searchText))
                                    return;
                                addressAdapter.clear();
                                for (Address adr : finalAddresses)
                                {
                                    addressAdapter.add(adr);
                                }
                                showDropDownList();
                                addressAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                else dismissDropDownList();

            }
            catch (Exception ex)
            {
                // Dismissing is guarded as well, so a second failure is only logged and the
                // finally block still runs.
                try
                {
                    ex.printStackTrace();
                    dismissDropDownList();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            finally
            {
                activity.refreshOnUi();
            }
        }
    }

    /**
     * Creates the popup on first use and wires it to the shared adapter and click listener, then
     * shows it unless it is already showing.
     */
    public void showDropDownList()
    {
        Log.log("LookUpAddressTask: showDropDownList: ", "");

        MyLocationActivity activity = (MyLocationActivity) activityRef.get();
        if (activity != null)
        {
           if (dropDownWindow == null)
           {
               dropDownWindow = new ListPopupWindow(activity);
               dropDownWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
               dropDownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
               dropDownWindow.setListAdapter(addressAdapter);
               dropDownWindow.setItemClickListener(onAddressClickListener);
           }

            if (!dropDownWindow.isShowing())
                showDropDown();
        }
    }

    public void dismissDropDownList()
    {
        if (dropDownWindow != null) {
            dropDownWindow.dismiss();
        }
    }

    /**
     * Anchors the popup under search_area; does nothing if the activity is gone or the window
     * hasn't been created yet.
     */
    public void showDropDown()
    {
        Log.log("LookUpAddressTask: show: ");
        MyLocationActivity activity = (MyLocationActivity) activityRef.get();
        if ((activity != null) && (dropDownWindow != null)) {
            dropDownWindow.showAsDropDown(activity.findViewById(R.id.search_area));
        }
    }
}
