package oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

/**
 * Callbacks for SCA appearance changes, registered through BroadworksScaManager.addScaListener.
 */
public interface ScaListener {
	/**
	 * The call state of an SCA appearance has changed.
	 * 
	 * @param ia The shared call appearance
	 */
	void onScaChanged(ISharedCallAppearance ia);

}
