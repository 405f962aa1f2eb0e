/*
 * Base for client connectors, which subclasses set up through init with a license key, listening
 * port, app name, config directory and network config.
 */
package oblafen.core;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.config.NetworkConfig;

public abstract class AbstractOblafenConnector implements OblafenClient {

		public abstract void init(String licenseKey, int listeningPort, String appName,
			String configDir, NetworkConfig networkConfig) throws OblafenException;
	
}
