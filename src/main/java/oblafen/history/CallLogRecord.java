/*
 * Converts between the app's history entries and rows of the Android system call log. The
 * constructor maps a HistoryEntry's direction, unanswered flag and type to a call type, number and
 * duration. toHistoryEntry maps the public fields back into a chat-type entry, and
 * insertIntoCallLog writes them to the platform call log and returns the new row id.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import oblafen.Uri;
import oblafen.config.AppSettings;

public class CallLogRecord {

	public static final String TAG = CallLogRecord.class.getSimpleName();
	
	/**
	 * Holds either a CallLog.Calls type or one of the 6001 to 6007 codes picked in the
	 * constructor, and stays 0 when neither applies.
	 */
	public int type;
	public String phoneNumber;
	public String contactName;
	public int duration;
	public long date;
	public long id;
	public boolean isRead;
	public boolean isSeen;
	
	/**
	 * Placeholder numbers that toHistoryEntry swaps for the localized unknown and private labels
	 * before building the SIP URI.
	 */
	public static String UNKNOWN_NUMBER="-1";
	public static String PRIVATE_NUMBER="-2";
	
	  
	/**
	 * Creates a new instance from a {@link HistoryEntry}
	 */
	public CallLogRecord(OblafenClientImpl client, HistoryEntry historyEntry) {
		Uri ret = new Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName);
		AppSettings config = client.getStackConfig();
		
		date = historyEntry.timestamp;
		// bit 4 of the extra flags marks an unanswered call
		boolean unanswered = (historyEntry.extraFlags & 4) != 0;
		// When either check passes, chat and audio/video entries get their own codes; for example,
		// an incoming chat with extraFlags 5 has 5 & 4 = 4, so it counts as unanswered and type
		// becomes 6003. Any other entry type leaves type at 0.
		if(CustomerVariations.isPersona(config) || AddressbookUtil.isSmsPlusNativeIntegrationEnabled(client.getContext())){
			unanswered = (historyEntry.extraFlags & 4) != 0;
			// call types of the integrated messaging call log
			if(historyEntry.type == HistoryEntry.TYPE_CHAT){
				if(unanswered && !historyEntry.isOutgoing){
					type = 6003;
				}
				else{
					if (historyEntry.isOutgoing) {
						type = 6001;
					} else {
						type = 6002;
					}
				}
			}
			else if (historyEntry.type == HistoryEntry.TYPE_AUDIO_VIDEO){
				if(unanswered && !historyEntry.isOutgoing){
					type = 6007;

				}
				else{
					if (historyEntry.isOutgoing) {
						type = 6006;
					} else {
						type = 6005;
					}
				}
			}
		}
		else{ 
			// Here an unanswered entry is MISSED_TYPE only when incoming; an unanswered outgoing
			// entry is still OUTGOING_TYPE.
			if (unanswered && !historyEntry.isOutgoing) {
				type  = CallLog.Calls.MISSED_TYPE;
			}else if (historyEntry.isOutgoing) {
				type = CallLog.Calls.OUTGOING_TYPE;
			}
			else{
				type = CallLog.Calls.INCOMING_TYPE;
			}
		}
		isRead =  historyEntry.isRead;
		isSeen =  historyEntry.isRead;
		phoneNumber = StyleHelper.stripCountryCode(ret.getUsername());
		duration = 0;
		// content2 must hold an integer string; null or non-numeric text throws, the trace is
		// printed and duration stays 0.
		try {
			duration = Integer.valueOf(historyEntry.content2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts this record into a {@link HistoryEntry}
	 */
	public HistoryEntry toHistoryEntry() {
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.msgId = Long.toString(id);
		// Direction starts as outgoing, and only MISSED_TYPE and INCOMING_TYPE flip it;
		// MISSED_TYPE also sets flag 4, so the constructor reads the entry back as unanswered.
		historyEntry.type = HistoryEntry.TYPE_CHAT;
		historyEntry.isOutgoing = true;
		historyEntry.timestamp = date;

		if (type == CallLog.Calls.MISSED_TYPE) {
			historyEntry.extraFlags |= 4;
			historyEntry.isOutgoing = false;
		} else if (type == CallLog.Calls.INCOMING_TYPE) {
			historyEntry.isOutgoing = false;
		}

		historyEntry.isRead = isRead;
		try {
			historyEntry.content2 = String.valueOf(duration);
		} catch (Exception e) {
			historyEntry.content2 = "0";
		}

		historyEntry.errorCode = 1;

		String phone = phoneNumber;
		// Any exception here, such as a null phoneNumber or no current activity, makes the method
		// return null, so callers must check the result.
		try {
			Log.log("NativeCallLogRecord: toHistoryEntry: number = ", phone);
			if (phone.equalsIgnoreCase(UNKNOWN_NUMBER)) {
				phone = UIController.getCurrentActivity().getString(R.string.contact_unknown);
				historyEntry.remoteUri = ContactHelper.formatToSipUri(phone);

			} else if (phone.equalsIgnoreCase(PRIVATE_NUMBER)) {
				phone = UIController.getCurrentActivity().getString(R.string.contact_private_number);
				historyEntry.remoteUri = ContactHelper.formatToSipUri(phone);
			}
			else{
				historyEntry.remoteUri = ContactHelper.formatToSipUri(phoneNumber);
			}
		
		} catch (Exception e) {
			historyEntry = null;
		}
		return historyEntry;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("NativeCallLogRecord : ");
		buf.append("type : " + type);
		buf.append("phone : " + phoneNumber);
		buf.append("duration : " + duration);
		buf.append("date : " + date);
		buf.append("name : " + contactName);
		return buf.toString();
	}
	
	/**
	 * Leaves every field at its Java default (type 0, null strings) until the caller assigns them.
	 */
	protected CallLogRecord() {
		//NOP
	}

	/**
	 * Inserts one row and writes CACHED_NAME only for a non-empty contactName; the platform
	 * requires call-log write permission, and a null row URI from insert makes parseId throw.
	 */
	public long insertIntoCallLog(Context context) {
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.TYPE, type);
		String localPhoneNumber = TimeFormatter.formatToLocalPhoneNumber(phoneNumber);
		values.put(CallLog.Calls.NUMBER, localPhoneNumber);
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.DATE, date);
		if (!TextUtils.isEmpty(contactName)) {
			values.put(CallLog.Calls.CACHED_NAME, contactName);
		}

		android.net.Uri rowUri = cr.insert(CallLog.Calls.CONTENT_URI, values);
		long rowId = ContentUris.parseId(rowUri);
		return rowId;
	}
}
