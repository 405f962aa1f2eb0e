package oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

import oblafen.mmtel.MMtelSession;

/**
 * This class manages the SCA line and SCA call state change listeners.
 */
public interface BroadworksScaManager {
	
		/**
		 * Adds a listener interested in Oblafen SCA call state changes.
		 * 
		 * @param listener The Sca listener interested to receive Oblafen SCA
		 *            call change notifications.
		 */
		void addScaListener(ScaListener listener);

		/**
		 * Removes a listener from SCA call state listeners.
		 * 
		 * @param listener The listener to remove
		 */
		void removeListener(ScaListener listener);
		

		/**
		 * Returns the index of the given SCA line.
		 * 
		 * @param aor the address of record of the SCA line.
		 * @return The SCA line index.
		 */
		int getScaLineIndex(String aor);

		/**
		 * Returns the current SCA appearance.
		 * 
		 * @return the current shared call appearance
		 */
		ISharedCallAppearance getCurrentAppearance();


		/**
		 * Barge in / retrieve a held call.
		 * @param aor
		 *            the address of record of the SCA line.
		 * @param type
		 *            the kind of operation, barge in or call retrieve
		 *          
		 * @return the resulting call session.
		 */
		MMtelSession bargeOrRetrieveCall(String aor, int type);

}
