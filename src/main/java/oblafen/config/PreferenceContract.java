package oblafen.config;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the preference content provider
 */
public interface PreferenceContract extends BaseColumns {

	
	/** The URI for the main table in the provider. */
	public static final Uri CONTENT_URI = Uri.parse("content://com.meldevo.beam2.preferences.content/preference");
	
}
