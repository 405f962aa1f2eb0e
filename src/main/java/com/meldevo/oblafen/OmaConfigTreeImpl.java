package com.meldevo.oblafen;

/**
 * The OMA ACS configuration tree of the application, read through the client's configuration.
 * A node path such as "APPLICATION/SERVICES/rcsIPVoiceCallAuth" is looked up first as a local
 * override ("OverrideOma[path]", see OblafenClientImpl.initVoipConfigs), then as the value the
 * provisioning server delivered ("Oma[path]").
 */
public class OmaConfigTreeImpl {

	private final OblafenClientImpl client;

	public OmaConfigTreeImpl(OblafenClientImpl client) {
		this.client = client;
	}

	public String get(String path, String defaultValue) {
		String value = client.getConfig("OverrideOma[" + path + "]");
		if (value == null) {
			value = client.getConfig("Oma[" + path + "]");
		}
		return value != null ? value : defaultValue;
	}
}
