package com.meldevo.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.meldevo.oblafen.DatabaseController;
import com.meldevo.service.mms.ApnSettings;
import com.meldevo.service.mms.Message;
import com.meldevo.service.mms.MmsApnLookup;
import com.meldevo.service.mms.MmsDecoder;
import com.meldevo.service.mms.MmsResponse;
import com.meldevo.service.mms.MmsSender;
import com.meldevo.service.mms.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class MmsHelper {

    private static final String TAG = MmsHelper.class.getSimpleName();

    public static void deleteMmsParts(Context context, Message message) {

        ContentResolver contentResolver = context.getContentResolver();
        // delete parts
        Uri partUri = Uri.parse(MessageFormat.format("content://mms/{0}/part", String.valueOf(message.getId())));
        contentResolver.delete(partUri, null, null);
        // delete addrs
        Uri addrUri = Uri.parse(MessageFormat.format("content://mms/{0}/addr", String.valueOf(message.getId())));
        contentResolver.delete(addrUri, null, null);
        // delete the mms itself
        Uri mmsUri = Uri.parse("content://mms/" + message.getId());
        contentResolver.delete(mmsUri, null, null);
    }

    /**
     * Send MMS.
     *
     * @return false if the route request failed and sending should be retried later, otherwise true
     */
    public static boolean sendMms(Context context, Message msg, boolean attemptToRequestRoute) {
        Log.d(TAG, "MMSHelper: sendMMS: start: ignoreRequestRoute=" + attemptToRequestRoute);
        try {
            // The sender starts with the message's own URL; once an APN is found, the APN's MMS
            // centre URL replaces it.
            MmsSender sender = new MmsSender();
            sender.setUrl(msg.getUrl());
            // The list starts empty, so the default-APN lookup always runs. If that lookup returns
            // null, get(0) throws, and the outer catch sets status 5 while the method still
            // returns true.
            List<ApnSettings> apnList = new ArrayList<>();

            // we don't have any APNs, let's try to get the default one on this device
            if (apnList.size() == 0) {
                ApnSettings defaultApn = MmsApnLookup.getDefaultApn(context);
                if (defaultApn != null) {
                    apnList.add(defaultApn);
                }
            }
            ApnSettings apnInfo = apnList.get(0);
            if (apnInfo != null) {
                Log.d(TAG, "apnInfo MMSCARRIER_ID : " + apnInfo.apnName);
                Log.d(TAG, "apnInfo MMSCenterUrl : " + apnInfo.mmsCenterUrl);
                Log.d(TAG, "apnInfo MMSProxy : " + apnInfo.mmsProxy);
                Log.d(TAG, "apnInfo MMSPort : " + apnInfo.mmsPort);
                Log.d(TAG, "apnInfo isRequestRouteRequiredOnMobileData : " + apnInfo.enabled);

                // A proxy counts only when it is non-null and not blank. Only then is mmsPort
                // parsed as the port, and a non-numeric value throws into the outer catch. Without
                // a proxy, port 0 is passed on.
                Boolean isMMSProxyAvailable = apnInfo.mmsProxy != null
                        && apnInfo.mmsProxy.trim().length() != 0;
                sender.setUrl(apnInfo.mmsCenterUrl);

                int MMSPort = isMMSProxyAvailable ? Integer.valueOf(apnInfo.mmsPort) : 0;

                // request route on mobile, even if there is a WiFi connection
                boolean isConnectedToWiFi = NetworkUtils.isConnectedToWifi(context);
                // A route is requested when the device is on Wi-Fi or the APN's enabled flag is
                // set, and only while attemptToRequestRoute is false. For example, on Wi-Fi with
                // the flag false a route is requested; with the flag true it is skipped whatever
                // the network.
                boolean attemptRouteRequest = (isConnectedToWiFi || apnInfo.enabled) && !attemptToRequestRoute;
                Log.d(TAG, "MMSHelper: sendMMS: isConnectedToWiFi=" + isConnectedToWiFi
                        + ", isRequestRouteRequiredOnMobileData=" + apnInfo.enabled
                        + ", attemptToRequestRoute=" + attemptRouteRequest);
                if (attemptRouteRequest) {

                    int hostInt;
                    // The route target is the proxy when one exists, otherwise the MMS centre URL;
                    // resolveRouteHost accepts both bare host names and full URLs.
                    if (isMMSProxyAvailable) {
                        hostInt = resolveRouteHost(apnInfo.mmsProxy);
                    } else {
                        hostInt = resolveRouteHost(apnInfo.mmsCenterUrl);
                    }
                    Log.d("MMSHelper: sendMMS: hostInt = ", (hostInt + ""));

                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        // A false result here is the only way sendMms returns false, which tells
                        // the caller to retry later. If no ConnectivityManager is available,
                        // sending goes ahead without a route.
                        boolean returnValue = cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, hostInt);
                        Log.d(TAG, "MMSHelper: sendMMS: requestRouteToHost: returnValue="
                                + returnValue);

                        if (!returnValue) {
                            Log.d(TAG, "MMSHelper: sendMMS: abort, request route has failed, retry later.");
                            return false;
                        }
                    }
                }

                // send the mms
                MmsResponse response = sender.sendMessage(msg, isMMSProxyAvailable, apnInfo.mmsProxy, MMSPort);

                Log.d(TAG, "Sender getMMSCURL : " + sender.getUrl());
                Log.d(TAG, "Response getSendedDate : " + response.getSentDate());
                Log.d(TAG, "Response getResponseCode : " + response.getResponseCode());
                Log.d(TAG, "Response getResponseMessage : " + response.getResponseMessage());

                // The raw response body is kept so it can be decoded as an MMS PDU below; the
                // headers are only logged.
                byte[] content = response.getContent();
                Log.d(TAG, "Response getContent : " + (content == null ? "null" : new String(content)));

                Log.d(TAG, "Response getContentType : " + response.getContentType());
                Enumeration headers = response.getHeaderNames();
                while (headers.hasMoreElements()) {
                    String headerKey = (String) headers.nextElement();
                    String headerValue = response.getHeader(headerKey);
                    Log.d(TAG, headerKey + ": " + headerValue);
                }

                /*
                 * Get message ID from the response
                 */
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    msg.setStatus(4);

                    try {
                        MmsDecoder decoder = new MmsDecoder(content);
                        decoder.parse();
                        String messageId = decoder.getHeaders().getMessageId();
                        Log.d(TAG, "Decoder: message ID=" + messageId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /*
                     * MMS response status indicates failure.
                     */
                } else {
                    msg.setStatus(5);
                }
            }
        } catch (Exception e) {
            // Any exception during lookup, routing or sending sets status 5 but still returns
            // true, so a failed route request remains the only retry signal.
            e.printStackTrace();
            msg.setStatus(5);
        }
        return true;
    }

    /**
     * Returns every MMS row of the thread, oldest first by date, each turned into a Message by
     * Message.fromCursor. The list is empty when the query yields null or no rows. The finally
     * block closes the cursor even if fromCursor throws.
     */
    public static ArrayList getMmsList(Context con, String threadId) {
        ContentResolver cr = con.getContentResolver();
        Uri mmsUri = Uri.parse("content://mms/");
        String selection = "thread_id = ?";

        Cursor c = cr.query(mmsUri, new String[]{"*"}, selection, new String[]{String.valueOf(threadId)}, "date ASC");
        DatabaseController.logCursor(c, false);

        ArrayList mmsList = new ArrayList<>();

        if (c != null) {
            try {
                DatabaseController.logCursor(c, false);
                Log.d(TAG, ": getMmsList: thread_id = " + threadId);

                if (c.moveToFirst()) {
                    do {
                        mmsList.add(Message.fromCursor(con, c));
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return mmsList;
    }

    /**
     * Sorting by _id descending and reading only the first row returns the thread's highest MMS id
     * as a string, or null when the thread has none or the query fails.
     */
    public static String getLatestMmsId(ContentResolver contentResolver, String threadId) {
        Uri mmsUri = Uri.parse("content://mms/");
        String selection = "thread_id = ?";

        Cursor c = contentResolver.query(mmsUri, new String[]{"_id"}, selection, new String[]{String.valueOf(threadId)}, "_id DESC");

        if (c != null) {
            try {
                Log.d(TAG, ": getMmsList: thread_id = " + threadId);

                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * Resolve host address and translate into integer value.
     *
     * @param addressString host name, URL or IPv4 address
     * @return -1 upon error, otherwise a valid value.
     */
    private static int resolveRouteHost(String addressString) {
        String host = null;
        InetAddress ip = null;

        /*
         * This method expects that the address passed in is either a host name, which we look up and find the corresponding InetAddress
         * or it is an IP address represented as a String and we populate the InetAddress
         */
        Log.d(TAG, "MMSMW2 address = " + addressString);

        // An IPv4 literal goes straight to getByName with no DNS lookup. Anything else is first
        // parsed as a URL to extract its host. A bare name such as "mms.example" has no protocol,
        // so it throws MalformedURLException, host stays null, and the whole string is looked up
        // as a host name.
        if (InetAddressUtils.isIPv4Address(addressString)) {
            Log.d(TAG, "MMSMW2 isIPv4Address = true");

            // If the address is numeric, create the InetAddress Object
            // from the numeric value.
            try {
                ip = InetAddress.getByName(addressString);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // resolve host from complete address if necessary...
                host = new URL(addressString).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "MMSMW2 lookupHost: address=" + addressString + ", host=" + host);

            // If the address is an alphanumeric hostname, lookup the address
            // and fill in ip.
            try {
                if (host == null) {
                    ip = getIpv4ByName(addressString);
                } else {
                    ip = getIpv4ByName(host);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // A failed lookup returns -1, and sendMms passes that value to requestRouteToHost
                // unchanged.
                return -1;
            }
        }
        Log.d("MMSMW2 lookupHost = ", ip.toString());

        byte[] ipV4 = ip.getAddress();
        int addr = ((ipV4[3] & 0xFF) << 24 | (ipV4[2] & 0xFF) << 16 | (ipV4[1] & 0xFF) << 8 | ipV4[0] & 0xFF);

        Log.d(TAG, "MMSMW2 lookupHost addr = " + addr);

        return addr;
    }

    /**
     * Returns the first IPv4 address in the order the resolver lists them and skips IPv6 ones. It
     * throws UnknownHostException when the name has no IPv4 address, and resolveRouteHost turns
     * that into -1.
     */
    private static InetAddress getIpv4ByName(String name) throws UnknownHostException {
        for (InetAddress a : InetAddress.getAllByName(name)) {
            if (a instanceof Inet4Address) {
                return a;
            }
        }
        throw new UnknownHostException("No IPv4 address for " + name);
    }

}
