package oblafen.diagnostics;

import oblafen.OblafenSession;

/**
 * Allows Android applications to report non crashing exceptions
 * to the diagnostics application for analysis and debugging.
 */
public interface DiagnosticReporter extends OblafenSession {
	/**
	 * Report an exception for application debugging.
	 * 
	 * @param errorCode Code to associate with the exception
	 * @param description Description of the exception
	 */
	void report(int errorCode, String description);
}
