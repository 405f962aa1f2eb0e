package com.meldevo.oblafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.meldevo.utils.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteInfo;

/**
 * Class to read network access information such as PANI header we should
 * add to the outgoing request, and force mobile connection when required by
 * routing via 3G.
 */
public class NetworkAccessHelper {
  /**
   * readNetTechnology reports DEVICE_TYPE_M2M for an active Wi-Fi network, so that code shares
   * this value with the mobile technology codes 20 to 40.
   */
  public static final int DEVICE_TYPE_M2M = 100; // Autoconfig device type
  public static final int DEVICE_TYPE_PC = 20;
  /**
   * getDeviceType only ever returns SMARRTPHONE (0) or TABLET (10).
   */
  public static final int DEVICE_TYPE_SMARRTPHONE = 0;
  public static final int DEVICE_TYPE_TABLET = 10;
  public static final String MCC_CHILE = "730"; // Chile's Mobile Country Code.
  public static final String MCC_COLOMBIA = "732"; // Colombia's Mobile Country Code.
  public static final String MCC_PERU = "716"; // Peru's Mobile Country Code
  /**
   * These match the return codes of forceAutoconfigAccess, forceMobileConnectionForAddress and
   * enableHiPriPart2.
   */
  public static final int RADIO_ACCESS_FAILED = 0;
  public static final int RADIO_ACCESS_IN_PROGRESS = 2;
  public static final int RADIO_ACCESS_OK = 1;

  /**
   * Returns the HEX String for a integer with a minimum aggregated length
   * @param value Integer value to convert to String
   * @param length Final String length
   */
  private static String hex(int value, int length) {
    // Pads on the left and never truncates. Example: hex(0x1A, 4) gives "001A" and hex(0x12345, 4)
    // gives "12345". A negative value such as -1 becomes "FFFFFFFF".
    String result = Integer.toHexString(value).toUpperCase();

    while(result.length() < length) {
      result = "0" + result;
    }

    return result;
  }

  /**
   * Only readAccessInfo, readNetTechnology and readRoaming switch to the mock values. Proxy setup
   * and route forcing always use the real services.
   */
  private static boolean useMock = false; // Use Mock values for Network Access Service

  /**
   * -1 means no hint. setNetHint ignores -1, so once a hint is set it cannot be cleared back to
   * -1.
   */
  private static int netHint = -1;

  /**
   * Turns the use of the Mock Connectivity System for testing on.
   */
  public static void setUseMock(boolean param) {
    useMock = param;
  }

  public static native void setAndroidObjects(Context context);

  /**
   * Sets the network type from the PhoneStateListener.
   */
  public static void setNetHint(int hint) {
    // A hint of 0 is stored, but readNetTechnology and readAccessInfo only act on hints above
    // 0.
    if (-1 != hint) {
      Log.logDebug("NetworkAccessHelper: setNetHint: hint=", hint);
      netHint = hint;
    }
  }

  /**
   * Returns the P-Access-Network-Info of the current connection.  This method will
   * return {@code null} if network information cannot be retrieved.
   */
  public static String readAccessInfo(Context context) {
    String panaHeader = null;

    if (useMock) {
      panaHeader = mockReadAccessInfo(context);
    } else {
      ConnectivityManager connectivityManager =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

      if (networkInfo == null) {
        Log.logDebug("NetworkAccessHelper: NO CONNECTION (no info)");

        // If there is a hint for the type of network, ignore the missing information
        if (netHint > 0) {
          // The result is null either way. With a positive hint it returns here and skips the
          // final header log.
          return panaHeader;
        }
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
          Log.logDebug("NetworkAccessHelper: NO CONNECTION (type=WiFi)");
          return panaHeader;
        } else {
          // Example: MAC "00:1A:2B:3C:4D:5E" gives "IEEE-802.11; i-wlan-node-id=001a2b3c4d5e".
          panaHeader = "IEEE-802.11; " + "i-wlan-node-id=" +
                  wifiInfo.getMacAddress().replaceAll(":", "").toLowerCase();
        }
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.logDebug("NetworkAccessHelper: NetworkInfo=" + networkInfo);

        CellLocation cellLoc = tmgr.getCellLocation();
        String cell_info = "";
        String cell_infoLongFormat = "";
        int subtype = networkInfo.getSubtype();

        // If GSM use LAC/CID
        if (tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
          GsmCellLocation cellLocation = (GsmCellLocation) cellLoc;
          if (cellLocation != null) {
            int lac = cellLocation.getLac();
            int cidTruncated = cellLocation.getCid();
            // The short and long formats differ only in minimum padding: LAC 2 vs 3 and CID 4 vs 7
            // hex digits. For operator "00101", LAC 0x1F and CID 0xABC, short is "001011F0ABC" and
            // long is "00101" + "01F" + "0000ABC".
            Log.logDebug("NetworkAccessHelper: lac: ", Integer.toHexString(lac), ", cid=", Integer.toHexString(cidTruncated));

            // Short format case
            cell_info = tmgr.getSimOperator() + hex(cellLocation.getLac(), 2) + hex(cellLocation.getCid(), 4);

            // Long format case
            cell_infoLongFormat = tmgr.getSimOperator() + hex(cellLocation.getLac(), 3) + hex(cellLocation.getCid(), 7);
          }
        } else if (tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
          // If CDMA use SID, NID and base station id
          CdmaCellLocation cellLocation = (CdmaCellLocation) cellLoc;
          if (cellLocation != null) {
            // SID(4) + NID(4) + "00" + BSID(4). Example: SID 0x1234, NID 0x5, BSID 0xAB gives
            // "12340005000000AB". The long format stays empty on CDMA.
            cell_info = hex(cellLocation.getSystemId(), 4) + hex(cellLocation.getNetworkId(), 4) +
                hex(0, 2) + hex(cellLocation.getBaseStationId(), 4);
          }
        }

        Log.logDebug("NetworkAccess: cell_info=", cell_info);
        Log.logDebug("NetworkAccess: cell_infoLongFormat=", cell_infoLongFormat);

        if (networkInfo.getTypeName().compareTo("mobile_vzwapp") == 0) {
          // This type name is always treated as subtype 13 (LTE), whatever subtype the network
          // reports.
          subtype = TelephonyManager.NETWORK_TYPE_LTE;
        }

        switch (subtype) {
          case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
          case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE
            // 3GPP-GERAN format
            if (cell_infoLongFormat.length() > 0) {
              // Both formats are filled together on GSM, so the long format wins there. The
              // short-format fallback is reached only with CDMA cell data.
              panaHeader = "3GPP-GERAN; " + "cgi-3gpp=" + cell_infoLongFormat;
            } else if (cell_info.length() > 0) {
              panaHeader = "3GPP-GERAN; " + "cgi-3gpp=" + cell_info;
            } else {
              panaHeader = "3GPP-GERAN";
            }

            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
            // 3GPP-UTRAN
            if (cell_infoLongFormat.length() > 0) {
              panaHeader = "3GPP-UTRAN; " + "utran-cell-id-3gpp=" + cell_infoLongFormat;
            } else if (cell_info.length() > 0) {
              panaHeader = "3GPP-UTRAN; " + "utran-cell-id-3gpp=" + cell_info;
            } else {
              panaHeader = "3GPP-UTRAN";
            }

            break;
          case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
          case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
          case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
          case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
            // 3GPP-UTRAN-FDD
            if (cell_infoLongFormat.length() > 0) {
              panaHeader = "3GPP-UTRAN-FDD; " + "cid=" + cell_infoLongFormat;
            } else if (cell_info.length() > 0) {
              panaHeader = "3GPP-UTRAN-FDD; " + "cid=" + cell_info;
            } else {
              panaHeader = "3GPP-UTRAN-FDD";
            }

            break;
          // These types emit the ci-3gpp2 parameter even when cell_info is empty, giving
          // "3GPP2-1X; ci-3gpp2=".
          case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
          case TelephonyManager.NETWORK_TYPE_EHRPD: // eHRPD
          case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO rev 0
          case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO rev A
          case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO rev B
          case TelephonyManager.NETWORK_TYPE_IDEN: // iDEN
          case TelephonyManager.NETWORK_TYPE_1xRTT: // 1xRTT
            // 3GPP2 format
            panaHeader = "3GPP2-1X; ci-3gpp2=" + cell_info;
            break;
          case TelephonyManager.NETWORK_TYPE_LTE: // LTE
            // 3GPP-E-UTRAN format
            if (cell_infoLongFormat.length() > 0) {
              panaHeader = "3GPP-E-UTRAN; " + "utran-cell-id-3gpp=" + cell_infoLongFormat;
            } else if (cell_info.length() > 0) {
              panaHeader = "3GPP-E-UTRAN; " + "utran-cell-id-3gpp=" + cell_info;
            } else {
              panaHeader = "3GPP-E-UTRAN";
            }

            break;
          default:
            Log.logDebug("NetworkAccessHelper: Unrecognized subtype " + subtype);
            // An unknown subtype returns null without logging a header.
            return panaHeader;
        }
      }

      Log.logDebug("NetworkAccessHelper: P-Access-Network-Info: " + panaHeader);
    }

    return panaHeader;
  }

  private static boolean getAirplaneState(Context context) {
    return Settings.System.getInt(context.getContentResolver(),
            Settings.System.AIRPLANE_MODE_ON, 0) == 1;
  }

  /**
   * Returns a value describing the current network technology.
   */
  public static int readNetTechnology(Context context) {
    int technology = 0;

    if (useMock) {
      technology = mockReadNetTechnology(context);
    } else {
      ConnectivityManager connectivityManager =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

      Log.logDebug("NetworkAccessHelper: readNetTechnology: info=", networkInfo);

      if (networkInfo == null) {
        technology = 0;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        // If we can obtain the Wi-Fi information we will report it as valid
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Wi-Fi is checked before airplane mode, so Wi-Fi is still reported when airplane mode is
        // on. Only a non-Wi-Fi active network gives 0 there. Active types other than Wi-Fi and
        // mobile also give 0.
        technology = wifiInfo == null ? 0 : DEVICE_TYPE_M2M;
      } else if (getAirplaneState(context) == true) {
        technology = 0;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        TelephonyManager tmgr =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int subtype = networkInfo.getSubtype();
        Log.logDebug("NetworkAccessHelper: readNetTechnology: subtype=", subtype, ", netHint=", netHint);

        if (networkInfo.getTypeName().compareTo("mobile_vzwapp") == 0) {
          subtype = TelephonyManager.NETWORK_TYPE_LTE;
        }

        // Check the val given and the one with which the listener has been triggered.
        if (subtype != netHint && subtype != TelephonyManager.NETWORK_TYPE_LTE && netHint > 0) {
          // Different value for the network subtype, as it is checked on event in
          // the PhoneStateListener, use that one instead.
          Log.logDebug("NetworkAccessHelper: Using subtype ", netHint, " from PhoneStateListener");
          // The hint never replaces an LTE subtype, and it is used only when it is above 0, so a
          // hint of 0 (NETWORK_TYPE_UNKNOWN) never replaces the subtype.
          subtype = netHint;
        }

        switch (subtype) {
          case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
            technology = 20;
            break;
          case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE
            technology = 25;
            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO rev 0
            technology = 30;
            break;
          case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
          case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO rev A
          case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO rev B
          case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
          case TelephonyManager.NETWORK_TYPE_IDEN: // iDEN
          case TelephonyManager.NETWORK_TYPE_1xRTT: // 1xRTT
          case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
          case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
          case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
          case TelephonyManager.NETWORK_TYPE_EHRPD: // EHRPD
            technology = 35;
            break;
          case TelephonyManager.NETWORK_TYPE_LTE: // LTE
            technology = 40;
            break;
          default:
            // Callers must be ready for this exception on any subtype not listed, including
            // unknown.
            throw new IllegalArgumentException("Unrecognized network type " + subtype);
        }
      }
    }

    return technology;
  }

  /**
   * Returns if the device is using its GSM connection in roaming.
   */
  public static boolean readRoaming(Context context) {
    // The starting value of true is kept whenever telephony reports network roaming. Otherwise the
    // mobile NetworkInfo decides, and a missing one means not roaming.
    boolean roaming = true;

    if (useMock) {
      roaming = mockReadRoaming(context);
    } else {
      ConnectivityManager connectivityManager =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      TelephonyManager tmgr =
              (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      if (tmgr.isNetworkRoaming() == false) {
        // Check for the 3G network type
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        roaming = networkInfo != null ? networkInfo.isRoaming() : false;
      }
    }

    return roaming;
  }

  /**
   * Apply the proxy settings to the httpClient passed.
   */
  public static void applyProxySettings(HttpClient client, URI uri, Context context) {
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // With no active network, or a non-mobile one, the client is left unchanged. Nothing is
    // removed, so proxy parameters set by an earlier call stay on the client.
    if (networkInfo == null) {
      return;
    }

    switch (networkInfo.getType()) {
      case ConnectivityManager.TYPE_MOBILE_DUN:
      case ConnectivityManager.TYPE_MOBILE_HIPRI:
      case ConnectivityManager.TYPE_MOBILE_MMS:
      case ConnectivityManager.TYPE_MOBILE_SUPL:
      case ConnectivityManager.TYPE_MOBILE:
        // Ensure Proxy is APN's
        if (Proxy.getDefaultHost() != null && Proxy.getDefaultPort() > 0) {
          HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
          Log.logDebug("applyProxySettings: will use ", proxy);

          // The URI must be absolute. A null scheme throws here.
          if (uri.getScheme().equalsIgnoreCase("http")) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
          } else {
            // Any scheme other than http without an explicit port uses 443.
            int port = uri.getPort() ==- 1 ? 443 : uri.getPort();
            // Non-http traffic gets a fixed secure, tunnelled and layered route through the proxy,
            // while plain http uses only the default proxy.
            client.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE,
                    new HttpRoute(new HttpHost(uri.getHost(), port, uri.getScheme()),
                            null, proxy, true, RouteInfo.TunnelType.TUNNELLED,
                            RouteInfo.LayerType.LAYERED));
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Force a mobile connection when is required by routing via 3G.
   * @param hostName Hostname to try to force access via 3G.
   * @return 1 if forcing the connection was successful, 2 if the 3G connection was
   *         OFF and we requested it to start so the caller should retry the connection
   *         later, or 0 if there was any problem.
   */
  public static int forceAutoconfigAccess(Context context, String hostName, boolean ignoreHiPri) {
    TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // No telephony manager, IGNORE!
    if (tmgr == null) {
      return RADIO_ACCESS_FAILED;
    }

    // No SIM Card detected
    String simOperator = tmgr.getSimOperator(); // No SIM Card
    // An empty SIM operator counts as no SIM, and 0 is returned before any route is requested.
    if (simOperator == null || simOperator.length() == 0) {
      return RADIO_ACCESS_FAILED;
    }

    return NetworkAccessHelper.forceMobileConnectionForAddress(context, hostName, ignoreHiPri);
  }

  /**
   * Converts a string presenting a hostname to a 32-bit IP address.
   */
  private static int lookupHost(String hostname) {
    int ip = -1;

    try {
      // Resolution may block on a DNS query.
      InetAddress addr = null;
      for (InetAddress candidate : InetAddress.getAllByName(hostname)) {
        if (candidate instanceof Inet4Address) {
          addr = candidate;
          break;
        }
      }
      if (addr == null) {
        return ip;
      }

      byte[] ipBytes = addr.getAddress();
      ip = ((ipBytes[3] & 0xFF) << 24) | ((ipBytes[2] & 0xFF) << 16) |
              ((ipBytes[1] & 0xFF) << 8) | (ipBytes[0] & 0xFF);
    } catch (UnknownHostException e) {
          /* ignore */
    }
    return ip;
  }

  /**
   * Try to enable HIPRI routing over 3G for the specified host address.
   * Returns 1 if the connection is active, 2 if it is still being set up
   * and 0 on failure.
   */
  private static int forceMobileConnectionForAddress(
          Context context, String hostName, boolean ignoreHiPri) {
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager == null) {
      Log.logDebug("NetworkAccessHelper: " +
              "ConnectivityManager is null, cannot try to force a mobile connection");
      return RADIO_ACCESS_FAILED;
    }

    TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tmgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
      Log.logDebug("NetworkAccessHelper: device has no SIM card");
      return RADIO_ACCESS_FAILED;
    }

    NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    // The order matters: an existing mobile connection returns 1 at once, before availability or
    // HIPRI are looked at.
    if (ni.isConnectedOrConnecting()) {
      // 3G is on
      Log.logDebug("NetworkAccessHelper: 3G is already ON");
      return RADIO_ACCESS_OK;
    } else if (!ni.isAvailable()) {
      // NO 3G connectivity, can not force the route
      Log.logDebug("NetworkAccessHelper: no connectivity");
      return RADIO_ACCESS_FAILED;
    } else if (ignoreHiPri) {
      // 3G is off and there's no hope to succeed, return in progress here
      Log.logDebug("NetworkAccessHelper: ignoreHiPri, return in progress");
      // No HIPRI request is made here. The caller just gets "in progress".
      return RADIO_ACCESS_IN_PROGRESS;
    }

    Log.logDebug("NetworkAccessHelper: force 3G routing for hostname " + hostName);

    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
    if (networkInfo == null) {
      Log.logDebug("NetworkAccessHelper: networkInfo is null");
      return RADIO_ACCESS_FAILED;
    }

    NetworkInfo.State hipriState = networkInfo.getState();
    Log.logDebug("NetworkAccessHelper: TYPE_MOBILE_HIPRI network state: " + hipriState);

    if (hipriState.compareTo(NetworkInfo.State.CONNECTED) != 0) { // HIPRI is not connected
      // While HIPRI is CONNECTING no second request is made. Part 2 then reports 2 until it is
      // CONNECTED.
      if (hipriState.compareTo(NetworkInfo.State.CONNECTING) != 0) {
        // HIPRI is not being set up either; activate
        int startResult = connectivityManager.startUsingNetworkFeature(
                ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        Log.logDebug("NetworkAccessHelper: startUsingNetworkFeature for enableHIPRI result: " +
                startResult);
        if (-1 == startResult) {
          Log.logDebug("NetworkAccessHelper: Wrong result of startUsingNetworkFeature, maybe problems");
          return RADIO_ACCESS_FAILED;
        }
      }

      // Both paths end in part 2, which decides between 0, 1 and 2 from the HIPRI state at this
      // moment.
      return enableHiPriPart2(context, hostName);
    }

    return enableHiPriPart2(context, hostName);
  }

  /**
   * Continue enabling the HIPRI route once the mobile connection is requested.
   * It can return 0 indicating that it can't force the 3g connection,
   * 2 if the connection is not ready yet, or 1 on success.
   */
  static int enableHiPriPart2(Context context, String hostName) {
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager == null) {
      Log.logDebug("NetworkAccessHelper: " +
              "ConnectivityManager is null, cannot try to force a mobile connection");
      return RADIO_ACCESS_FAILED;
    }

    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
    NetworkInfo.State hipriState = networkInfo.getState();

    // Callers are expected to call again later until HIPRI reaches CONNECTED.
    if (hipriState.compareTo(NetworkInfo.State.CONNECTED) != 0) { //HIPRI is not connected, async
      Log.logDebug("NetworkAccessHelper: TYPE_MOBILE_HIPRI network state: " + hipriState);

      // Retry later
      return RADIO_ACCESS_IN_PROGRESS;
    }

    // With no host name, a connected HIPRI counts as success and no host route is requested.
    if (hostName == null) {
      return RADIO_ACCESS_OK;
    }

    // The host is resolved only after HIPRI is connected, so a lookup failure returns 0 rather
    // than 2.
    int ipaddr = lookupHost(hostName);
    if (-1 == ipaddr) {
      Log.logDebug("NetworkAccessHelper: Wrong host address transformation, result was -1");
      return RADIO_ACCESS_FAILED;
    }

    boolean resultFeatureRouteToHost =
            connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, ipaddr);

    Log.logDebug("NetworkAccessHelper: requestRouteToHost result: " + resultFeatureRouteToHost);
    if (!resultFeatureRouteToHost) {
      Log.logDebug("NetworkAccessHelper: Wrong requestRouteToHost result: expected true, but was false");
      return RADIO_ACCESS_FAILED;
    }

    return RADIO_ACCESS_OK;
  }

  //
  // Mock functions to simulate connectivity services
  //
 /**
  * Builds a mock P-Access-Network-Info from the mock connectivity preferences.
  */
  private static String mockReadAccessInfo(Context context) {
    String panaHeader = null;
    // Mode 0 is a private preferences file. The mock values come only from the "Technology" and
    // "Roaming" keys, with defaults "WiFi" and not roaming.
    SharedPreferences settings = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);

    String technology = settings.getString("Technology", "WiFi");
    boolean roaming = settings.getBoolean("Roaming", false);

    // Network always available
    if (technology.equalsIgnoreCase("WiFi")) {
      panaHeader =  "IEEE-802.11; mock";
    } else if (technology.equalsIgnoreCase("4G") || technology.equalsIgnoreCase("LTE")) {
      panaHeader =  "3GPP-E-UTRAN; mock";
    } else if (technology.equalsIgnoreCase("3G+") || technology.equalsIgnoreCase("HSPA")) {
      panaHeader =  "3GPP-UTRAN; mock";
    } else if (technology.equalsIgnoreCase("3G")) {
      panaHeader =  "3GPP-UTRAN; mock";
    } else if (technology.equalsIgnoreCase("2G")) {
      panaHeader =  "3GPP-GERAN; mock";
    } else {
      // Any other technology, including "EDGE", gives "np". Both "3G" and "3G+"/"HSPA" map to
      // UTRAN here.
      panaHeader =  "np";
    }

    return panaHeader;
  }

  private static int mockReadNetTechnology(Context context) {
    // Values match readNetTechnology: WiFi 100, LTE 40, HSPA 35, 3G 30, EDGE 25, 2G 20, anything
    // else 0.
    int technology = 0;
    SharedPreferences settings = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);

    String mockTechnology = settings.getString("Technology", "WiFi");
    boolean mockRoaming = settings.getBoolean("Roaming", false);

    // Network always available
    if (mockTechnology.equalsIgnoreCase("WiFi")) {
      technology = DEVICE_TYPE_M2M;
    } else if (mockTechnology.equalsIgnoreCase("4G") ||
            mockTechnology.equalsIgnoreCase("LTE")) {
      technology = 40;
    } else if (mockTechnology.equalsIgnoreCase("3G+") ||
            mockTechnology.equalsIgnoreCase("HSPA")) {
      technology = 35;
    } else if (mockTechnology.equalsIgnoreCase("3G")) {
      technology = 30;
    } else if (mockTechnology.equalsIgnoreCase("EDGE")) {
      technology = 25;
    } else if (mockTechnology.equalsIgnoreCase("2G")) {
      technology = 20;
    }

    return technology;
  }

  private static boolean mockReadRoaming(Context context) {
    SharedPreferences settings = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);

    String mockTechnology = settings.getString("Technology", "WiFi");
    boolean mockRoaming = settings.getBoolean("Roaming", false);

    return mockRoaming;
  }

  private static String getImsi(Context context) {
    String imsi = null;
    TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null) {
      imsi = telephonyManager.getSubscriberId();
      // Anything beyond 15 characters is cut off. Null is passed through.
      if (imsi != null && imsi.length() > 15) {
        imsi = imsi.substring(0, 15);
      }
    }

    return imsi;
  }

  private static String getImei(Context context) {
    String imei = null;
    TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null) {
      imei = telephonyManager.getDeviceId();
    }

    return imei;
  }

  private static String getMsisdn(Context context) {
    String imei = getImei(context);
    // A fixed MSISDN is returned for one specific device
    String msisdn;
    if ("350000000000001".equals(imei)) {
      msisdn = "15555550100";
    } else {
      msisdn = null;

      TelephonyManager telephonyManager =
              (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      if (telephonyManager != null) {
        msisdn = telephonyManager.getLine1Number();
        // Only a 10-digit number on a SIM whose operator starts with 310 or 311 gets a leading
        // "1". Example: "5555550123" becomes "15555550123". Other lengths are returned as read.
        if (msisdn != null && msisdn.length() == 10) {
          if (telephonyManager.getSimOperator().startsWith("310") ||
                  telephonyManager.getSimOperator().startsWith("311")) {
            msisdn = "1" + msisdn;
          }
        }
      }
    }

    return msisdn;
  }

  private static boolean isCapableLte(Context context) {
    boolean capableLTE = true;
    // Always true. The context is not consulted.
    return capableLTE;
  }

  /**
   * Detect if there is a WiFi connection available.
   */
  public static boolean isConnectedToWiFi(Context context) {
    try {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
      if (activeInfo != null) {
        return activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
      }


    } catch (Throwable e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Return connectiontype
   */
  public static int getConnectionType(Context context) {
    try {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
      if (activeInfo != null) {
        return activeInfo.getType();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    // -1 means no active network or an error. It is not a ConnectivityManager type.
    return -1;
  }

  public static int getConnectionSubType(Context context) {
    try {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
      if (activeInfo != null) {
        return activeInfo.getSubtype();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // -1 means no active network or an error.
    return -1;
  }

  public static int getConnectionMobileDataType(Context context) {
    try {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
      if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        return activeInfo.getSubtype();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // -1 also covers an active network that is not TYPE_MOBILE.
    return -1;
  }

  /**
   * Return MCC Mobile Country Code
   */
  public static String getMCC(Context context) {
    String simMCC = null;
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      simMCC = tm.getSimOperator();
      // Keeps the first three characters. Strings of three or fewer characters, including empty
      // ones, are returned unchanged.
      if (simMCC != null && simMCC.length() > 3) {
        simMCC = simMCC.substring(0, 3);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return simMCC;
  }

  /**
   * Return MCC-MNC from SIM Card
   */
  public static String getSimMCCMNC(Context context) {
    String simMCCMNC = null;
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      simMCCMNC = tm.getSimOperator();
      simMCCMNC = formatMccMnc(simMCCMNC);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return simMCCMNC;
  }

  /**
   * Return MCC-MNC from operator
   */
  public static String getOperatorMCCMNC(Context context) {
    String simMCCMNC = null;
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      simMCCMNC = tm.getNetworkOperator();
      simMCCMNC = formatMccMnc(simMCCMNC);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return simMCCMNC;
  }

  public static String formatMccMnc(String sMCCMNC) {
    if (sMCCMNC != null) {
      int iLen = sMCCMNC.length();
      // An empty value becomes null. Lengths 4 and 5 get their MNC padded to three digits, so
      // "7301" and "73001" both become "730001". Other lengths pass through unchanged.
      if (iLen == 0) {
        sMCCMNC = null;
      } else if (iLen > 3 && iLen < 6) {
        // FIX LEADING ZEROS ON THE MNC
        String sMcc = sMCCMNC.substring(0, 3);
        String sMnc = sMCCMNC.substring(3);
        if (sMnc.length() == 1) {
          sMCCMNC = sMcc + "00" + sMnc;
        } else if (sMnc.length() == 2) {
          sMCCMNC = sMcc + "0" + sMnc;
        }
      }
    }
    return sMCCMNC;
  }

  /**
   * Return device type
   */
  public static int getDeviceType(Context context) {
    int int_devicetype = 0; // Default is mobile
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // Same value as TelephonyManager.PHONE_TYPE_NONE.
      int PHONE_TYPE_NONE = 0;
      int phoneType = tm.getPhoneType();
      Log.logDebug("NetworkAccessHelper: getDeviceType: phoneType=", phoneType);

      // No phone radio means tablet (10). Any exception leaves the default of 0.
      if (phoneType == PHONE_TYPE_NONE) {
        int_devicetype = 10; // Tablet
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }
    Log.logDebug("NetworkAccessHelper: getDeviceType: deviceType=", int_devicetype);

    return int_devicetype;
  }

  /**
   *  Return true if any type of network connectivity is available
   */
  public static boolean isNetworkAvailable(Context context) {

    boolean availableConnectionFound = false;
    try {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

      if (activeInfo != null) {
        // Only the active network counts, and it must be fully connected, not just connecting.
        if (activeInfo.isConnected()) {
          availableConnectionFound = true;
        }
      }


    } catch (Exception e) {
      e.printStackTrace();
    }

    return availableConnectionFound;
  }

  /**
   * Returns IMSI
   */
  public static String getSimCardIMSI(Context context) {
    TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return mgr.getSubscriberId();
  }

  public static String getCurrentWiFiSSID(Context context) {
    String ssid = null;
    try {

      WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

      if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null) {
          ssid = wifiInfo.getSSID();


          // Strips the surrounding quotes, so "\"Home\"" becomes Home. Nothing is read unless
          // Wi-Fi is enabled.
          if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ssid;
  }

  public static String getIMEI(Context context) {
    String imei = null;
    try {
      TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      imei = mgr.getDeviceId();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return imei;
  }

  public static String getAndroidId(Context context) {
    String androidId = null;
    try {
      // get the ANDROID Id
      androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null if the lookup throws.
    return androidId;

  }
}
