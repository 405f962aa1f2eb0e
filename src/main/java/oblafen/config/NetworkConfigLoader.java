/*
 * Turns the config names listed in an XML resource into NetworkConfig objects. parseConfigFile
 * runs a SAX parse with NetworkConfigHandler to get AppSettings, and the public methods either
 * return the names it holds or pass each name to createConfigByName, a long exact-match if/else
 * chain that picks a builder. Builders stack on each other: many start from another builder's
 * result, rename it, change flags such as isDirectory or hasPolling, and then add or remove
 * override keys. A change in one builder therefore reaches every builder built on it, in chains up
 * to six builders deep. A few shared helpers apply fixed groups of overrides, and one of them
 * reads the IMS user name from SettingsController while configs are being built; nothing is
 * cached, so each public call parses or rebuilds afresh.
 */
package oblafen.config;

import com.oblafen.service.controller.SettingsController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetworkConfigLoader {
	/**
	 * Private and empty, so the class is used only through its static methods.
	 */
	private NetworkConfigLoader() {
	}

	/**
	 * Parses the named resource and returns the names it lists, in the list's own order, without
	 * building any NetworkConfig. A failed parse surfaces as the IOException thrown by
	 * parseConfigFile.
	 */
	public static String[] getConfigNames(String settingsFile) throws IOException {
		AppSettings settings = parseConfigFile(settingsFile);
		
		// Because the target array is sized to configNames.size(), toArray fills and returns that
		// same array. An empty name list gives a zero-length array, not null.
		return (String[]) settings.configNames.toArray(new String[settings.configNames.size()]);
	}

	/**
	 * Parses once and returns the settings, which can then be passed to getAllConfigs or
	 * getConfigAt instead of parsing again for each lookup.
	 */
	public static AppSettings loadConfig(String settingsFile) throws IOException {
		return parseConfigFile(settingsFile);
	}

	/**
	 * Rebuilds the whole list through getAllConfigs and then indexes into it, so every call reruns
	 * every builder for every name. An index outside 0 to size-1 throws IndexOutOfBoundsException
	 * from List.get.
	 */
	public static NetworkConfig getConfigAt(AppSettings settings, int index) {
		return (NetworkConfig)getAllConfigs(settings).get(index);
	}

	/**
	 * Maps each name in settings.configNames, in order, to a NetworkConfig through
	 * createConfigByName and returns a raw List of the results. Some builders read
	 * SettingsController, so the list reflects the settings as they stand at the moment of this
	 * call.
	 */
	public static List getAllConfigs(AppSettings settings) {
		// The capacity is the name count, which is the most entries the list can hold.
		List list = new ArrayList(settings.configNames.size());

		// The cast treats configNames as a list of strings, so a non-string element would fail
		// here with ClassCastException.
		for (String configName : (List<String>) settings.configNames) {
			NetworkConfig config = NetworkConfigLoader.createConfigByName(configName);
			// Writes one debug line per name, recording whether a config came back for it.
			Log.logDebug("NetworkConfigLoader: networkConfigName=", configName,", loaded=", config != null);

			// A null result is left out, which shifts every later position. An index into this
			// list therefore matches the name's index only when nothing was skipped.
			if (config != null) {
				list.add(config);
			}
		}

		return list;
	}

	/**
	 * Loads the XML as a classpath resource relative to this class and feeds it to
	 * NetworkConfigHandler, whose collected AppSettings becomes the result. Any failure, whether
	 * in parser setup or in the parse itself, turns into one IOException with a fixed message, and
	 * only the printed stack trace shows the underlying error.
	 */
	private static AppSettings parseConfigFile(String xmlServiceConfigFileName) throws IOException {
		InputStream in = null;
		try {
			in = NetworkConfigLoader.class.getResourceAsStream(xmlServiceConfigFileName);
			// A new factory and parser are created on each call, so no parser state is shared
			// between loads.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			NetworkConfigHandler parser = new NetworkConfigHandler();
			// The handler must be registered before parse, because it receives the SAX events that
			// build the settings.
			xr.setContentHandler(parser);
			xr.parse(new InputSource(in));
			
			// The settings are read only after parse returns, when the handler has seen the whole
			// document.
			return parser.getSettings();
		}
		catch( Exception e ) {
			e.printStackTrace();
			// Every exception type is wrapped, including SAX and parser-configuration errors, so
			// callers only have to handle IOException.
			throw new IOException("Failed to parse service config file");
		}
		finally {
			// Runs on both success and failure. The null check covers a resource that was not
			// found, and a failure on close is printed without replacing the method's result or
			// its exception.
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares the name with each literal in turn using equals, so matching is exact and
	 * case-sensitive and the first matching branch wins. A null name matches no literal and falls
	 * to the final else. Most branches pass either configName or a fixed display name to a shared
	 * builder; where the fixed name differs from the requested one, the returned config carries
	 * the fixed name. Directory-style entries differ only by the directory segment they pass, so
	 * adding one only needs a new branch with its name and its segment.
	 */
	private static NetworkConfig createConfigByName(String configName) {
		NetworkConfig config = null;
		if ("Verizon Internal".equals(configName)) {
			config = createVerizonInternalConfig();
		}
		else if ("MTS - Lab NSN".equals(configName)) {
			// Passing configName keeps the config's name identical to the requested name.
			config = createDirectoryConfig(configName, "mts-lab-nsn");
		}
		else if ("MTS - Lab Ericsson".equals(configName)) {
			config = createDirectoryConfig(configName, "mts-lab-ericsson");
		}
		else if ("MTS - Lab CPM".equals(configName)) {
			config = createDirectoryConfig(configName, "mts-lab-cpm");
		}
		else if ("MTS - ACS".equals(configName)) {
			config = createMtsAcsConfig();
		}
		else if ("Verizon External".equals(configName)) {
			config = createVerizonExternalConfig();
		}
		else if ("Verizon LTE-Wal".equals(configName)) {
			config = createVerizonLteWalConfig();
		}		
		else if ("Verizon LTE-Wal-v6".equals(configName)) {
			config = createVerizonLteWalV6Config();
		}		
		else if ("VZW LTE-Wal-v6".equals(configName)) {
			config = createVzwLteWalV6Config();
		}		
		else if ("Verizon VoLTE Public IPv4".equals(configName)) {
			config = createDirectoryConfig("Verizon VoLTE Public IPv4", "volte_v4");
		}		
		else if ("Verizon VoLTE Public IPv6".equals(configName)) {
			config = createDirectoryConfig("Verizon VoLTE Public IPv6", "volte_pub");
		}		
		else if ("Verizon LVC ALU IPv4".equals(configName)) {
			config = createDirectoryConfig("Verizon LVC ALU IPv4", "vzw_lvc_alu_v4");
		}		
		else if ("Verizon LVC ALU IPv6".equals(configName)) {
			config = createDirectoryConfig("Verizon LVC ALU IPv6", "vzw_lvc_alu_v6");
		}		
		else if ("Verizon NNI-ATT".equals(configName)) {
			config = createDirectoryConfig("Verizon NNI-ATT", "vzw_nni");
		}		
		else if ("Motorola Wal".equals(configName)) {
			config = createMotorolaWalConfig();
		}
		else if ("AT&T".equals(configName)) {
			config = createAttConfig();
		}
		else if ("AT&T ALU".equals(configName)) {
			config = createAttAluConfig();
		}
		else if ("Summit".equals(configName)) {
			config = createSummitConfig();
		}
		else if ("Summit FT HTTP".equals(configName)) {
			config = createSummitFtHttpConfig();
		}
		else if ("Summit Test".equals(configName)) {
			config = createDirectoryConfig("Summit Presence", "summit-test");
		}
		else if ("Summit RCS-4".equals(configName)) {
			config = createDirectoryConfig("Summit RCS-4", "summit2-rcs4");
		}
		else if ("rcs.st".equals(configName)) {
			config = createDirectoryConfig("rcs.st", "st");
		}
		else if ("rcs.st Presence".equals(configName)) {
			config = createDirectoryConfig("rcs.st Presence", "st-pres");
		}
		else if ("rcs.st TAS".equals(configName)) {
			config = createDirectoryConfig("rcs.st TAS", "st-tas");
		}
		else if ("Summit P2P".equals(configName)) {
			config = createSummitP2pConfig();
		}
		else if ("Summit RCS-E".equals(configName)) {
			config = createSummitRcsEConfig();
		}
		else if ("Summit ACS".equals(configName)) {
			config = createSummitAcsConfig();
		}
		else if ("Telus - ST ACS".equals(configName)) {
			config = createTelusStAcsConfig();
		}
		else if ("Telus Lab - WB_Access".equals(configName)) {
			config = createDirectoryConfig("Telus Lab - WB_Access", "telus-lab-manual");
		}
		else if ("Telus Lab - TBB_Access".equals(configName)) {
			config = createDirectoryConfig("Telus Lab - TBB_Access", "telus-lab-manual-tbb");
		}
		else if ("Telus Lab - LTE_Access".equals(configName)) {
			config = createDirectoryConfig("Telus Lab - LTE_Access", "telus-lab-manual-lte");
		}
		else if ("Summit RCS-E P2P".equals(configName)) {
			config = createSummitRcsEP2pConfig();
		}
		else if ("Summit VoLTE".equals(configName)) {
			config = createSummitVolteConfig();
		}
		else if ("Verizon Enterprise".equals(configName) || "Verizon Enterprise (Acme)".equals(configName)) {
			config = createDirectoryConfig("Verizon Enterprise (Acme)", "vesims-enterprise");
		}
		else if ("Verizon Enterprise (NSN)".equals(configName)) {
			config = createDirectoryConfig("Verizon Enterprise (NSN)", "vesims-nsn");
		}
		else if ("VES - NSN ipv6 offline".equals(configName)) {
			config = createVesNsnIpv6OfflineConfig();
		}
		else if ("VES - NSN ipv4 offline".equals(configName)) {
			config = createVesNsnIpv4OfflineConfig();
		}
		else if ("Verizon Enterprise (NSN PCSCF)".equals(configName)) {
			config = createDirectoryConfig("Verizon Enterprise (NSN PCSCF)", "vesims-nsn-pcscf");
		}
		else if ("Summit PBX".equals(configName)) {
			config = createSummitPbxConfig();
		}
		else if ("Summit Presence".equals(configName)) {
			config = createDirectoryConfig("Summit Presence", "summit2");
		}
		else if ("Summit No SBC".equals(configName)) {
			config = createDirectoryConfig("Summit No SBC", "summit-direct");
		}
		else if ("Summit Video Experimental".equals(configName)) {
			config = createDirectoryConfig("Summit Video Experimental", "summit-video-exp");
		}
		else if ("Stub".equals(configName)) {
			config = createStubConfig();
		}
		else if ("Ericsson Demo".equals(configName)) {
			config = createEricssonDemoConfig();
		}
		else if ("Vodafone Joyn ACS".equals(configName)) {
			config = createVodafoneJoynAcsConfig();
		}
		else if ("Vodafone TotalComms ACS".equals(configName)) {
			config = createVodafoneTotalCommsAcsConfig();
		}
		else if ("Vodafone Partners ACS".equals(configName)) {
			config = createVodafonePartnersAcsConfig();
		}
		else if ("AMX Production ACS".equals(configName)) {
			config = createAmxProductionAcsConfig();
		}
		else if ("AMX Production ACS GSMA".equals(configName)) {
			config = createAmxProductionAcsGsmaConfig();
		}
		else if ("AMX Production ACS Test".equals(configName)) {
			config = createAmxProductionAcsTestConfig();
		}
		else if ("Vodafone Partners ACS Plus Extra".equals(configName)) {
			config = createVodafonePartnersAcsPlusExtraConfig();
		}
		else if ("Chile Trial ACS".equals(configName)) {
			// Starts from the trial builder, then the converged-inbox helper adds its inbox flag
			// and four OMA service authorisation values. The next branch reuses the same builder
			// but sets only the inbox flag.
			config = createChileTrialAcsConfig();
			applyConvergedInboxOverrides(config);
		}
		else if ("Chile Trial ACS - AT ST".equals(configName)) {
			config = createChileTrialAcsConfig();
			config.addOverride("RCS_SMS_CONVERGED_INBOX", "0");
		}
		else if ("Vodafone Accreditation ACS".equals(configName)) {
			config = createVodafoneAccreditationAcsConfig();
		}
		else if ("Vodafone on Metro".equals(configName)) {
			config = createVodafoneOnMetroConfig();
		}
		else if ("Vodafone Demo".equals(configName)) {
			config = createDirectoryConfig("Vodafone Demo", "vfe");
		}

		else if ("Vodafone Demo No SmartCall".equals(configName)) {
			config = createDirectoryConfig("Vodafone Demo No SmartCall", "vf-es-demo-nosmart");
		}
		else if ("Vodafone Demo TC-DE".equals(configName)) {
			config = createDirectoryConfig("Vodafone Demo TC-DE", "vodafone-de");
		}
		else if ( "Vodafone Production".equals(configName) ) {
			config = createDirectoryConfig("Vodafone Production", "vodafone-prod");
		}
		else if ( "Vodafone Production Plus Extra".equals(configName) ) {
			// Builds the same directory config as the plain production branch, with the same name,
			// then adds the FT HTTP helper's overrides. The two results can therefore be told
			// apart only by their overrides, not by their name.
			config = createDirectoryConfig("Vodafone Production", "vodafone-prod");
			applyFtHttpOverrides( config );
		}
		else if ("Vodafone Production - ST FT HTTP".equals(configName)) {
			config = createDirectoryConfig("Vodafone Production - ST FT HTTP", "vodafone-prod-ft-http");
		}
		else if ( "Vodafone Production DE".equals(configName) ) {
			config = createDirectoryConfig("Vodafone Production DE", "vodafone-de-prod");
		}
		else if ( "Vodafone MVTC DE-Core".equals(configName) ) {
			config = createDirectoryConfig("Vodafone MVTC DE-Core", "vodafone-de-mvtc");
		}
		else if ( "Vodafone Cloud".equals(configName) ) {
			config = createDirectoryConfig("Vodafone Cloud", "vf-cloud");
		}
		else if ("Vodafone NZ Prod".equals(configName)) {
			config = createDirectoryConfig("Vodafone NZ Prod", "vf-nz-prod");
		}
		else if ("Vodafone NZ SMX".equals(configName)) {
			config = createDirectoryConfig("Vodafone NZ SMX", "vf-nz-smx");
		}
		else if ("Vodafone NZ Other".equals(configName)) {
			config = createDirectoryConfig("Vodafone NZ Other", "vf-nz-other");
		}
		else if ("AMX - ALU Lab".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-alu-lab");
		}
		else if ("AMX - Huawei Lab".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-huawei-lab");
		}
		else if ("Huawei China Lab".equals(configName)) {
			// Uses the same directory builder as the neighbouring branches, plus an sdump override
			// of 1 set directly on the result.
			config = createDirectoryConfig(configName, "huawei-china-lab"); 
			config.addOverride("sdump", "1");
		}
		else if ("AMX - Huawei Lab Test".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-huawei-lab-test");
			config.addOverride("sdump", "1");
		}
		else if ("AMX - Huawei Lab Argentina".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-huawei-lab-argentina");
		}
		else if ("Movistar Prepro WiFi".equals(configName)) {
			config = createDirectoryConfig("Movistar Prepro WiFi", "mvs_wifi");
		}
		else if ("Movistar Prepro Mobile".equals(configName)) {
			config = createDirectoryConfig("Movistar Prepro Mobile", "mvs_mobile");
		}
		else if ("Movistar Lab".equals(configName)) {
			// The only branch that uses the live variant, which also reads the IMS user name from
			// SettingsController and may add FT HTTP overrides.
			config = createLiveDirectoryConfig("Movistar Lab", "mvs_lab");
		}
		else if ("Movistar HDVC Lab".equals(configName)) {
			config = createDirectoryConfig("Movistar HDVC Lab", "mvs_hdvc");
		}
		else if ("Movistar HDVC Lab Residential".equals(configName)) {
			config = createDirectoryConfig("Movistar HDVC Lab Residential", "mvs_hdvc_res");
		}
		else if ("Movistar HDVC Lab Business".equals(configName)) {
			config = createDirectoryConfig("Movistar HDVC Lab Business", "mvs_hdvc_bis");
		}
		else if ("Movistar ACS".equals(configName)) {
			config = createMovistarAcsConfig();
		}
		else if ("Meta3 - HotFixes on TF".equals(configName)) {  
			config = createMeta3HotFixesTfConfig();
		}
		else if ("Meta3 - HotFixes on Orange".equals(configName)) {  
			config = createMeta3HotFixesOrangeConfig();
		}
		else if ("Meta3 - HotFixes on Vodafone".equals(configName)) {  
			config = createMeta3HotFixesVodafoneConfig();
		}
		else if ("Meta3 - Blackbird on Vodafone".equals(configName)) {  
			config = createMeta3BlackbirdVodafoneConfig();
		}
		else if ("Meta3 - Blackbird on TF".equals(configName)) {  
			config = createMeta3BlackbirdTfSamsungConfig();
		}
		else if ("Meta3 - Blackbird on Orange".equals(configName)) {  
			config = createMeta3BlackbirdOrangeConfig();
		}
		else if ("Meta3 - Blackbird on Telcel".equals(configName)) {  
			config = createMeta3BlackbirdTelcelConfig();
		}
		else if ("Meta3 - HotFixes on Telcel".equals(configName)) {  
			config = createMeta3HotFixesTelcelConfig();
		}
		else if ("Movistar ACS - FT HTTP".equals(configName)) {
			config = createMovistarAcsFtHttpConfig();
		}
		else if ("Movistar Germany ACS".equals(configName)) {
			config = createMovistarGermanyAcsConfig();
		}
		else if ("Movistar Germany ACS VoWiFi".equals(configName)) {
			config = createMovistarGermanyAcsVowifiConfig();
		}
		else if ("Movistar Germany ACS Blackbird".equals(configName)) {
			config = createMovistarGermanyAcsConfig();
		}
		else if ("Movistar Germany ACS Commercial".equals(configName)) {
			config = createMovistarGermanyAcsCommercialConfig();
		}
		else if ("Movistar Multi ACS".equals(configName)) {
			config = createMovistarMultiAcsConfig();
		}
		else if ("Movistar Multi ACS Blackbird".equals(configName)) {
			config = createMovistarMultiAcsBlackbirdConfig();
		}
		else if ("Movistar Prod Madrid".equals(configName)) {
			config = createDirectoryConfig("Movistar Prod Madrid", "mvs_madrid");
		}
		else if ("Movistar Prod Barcelona".equals(configName)) {
			config = createDirectoryConfig("Movistar Prod Barcelona", "mvs_barcelona");
		}
		else if ("Movistar O2 Prod".equals(configName)) {
			config = createDirectoryConfig("Movistar O2 Prod", "mvs_o2_prod");
		}
		else if ("Vodafone PT Lab".equals(configName)) {
			config = createDirectoryConfig("Vodafone PT Lab", "vf-pt-lab");
		}
		else if ("Vodafone PT Live".equals(configName)) {
			config = createDirectoryConfig("Vodafone PT Live", "vf-pt-live");
		}
		else if ("Movistar Emilio Vargas".equals(configName)) {
			config = createDirectoryConfig("Movistar Emilio Vargas","mvs_vargas");
		}
		else if ("Movistar WiFi Prod".equals(configName)) {
			config = createDirectoryConfig("Movistar WiFi Prod","mvs_wifi_prod");
		}
		else if ("Movistar WiFi Prod - FT HTTP".equals(configName)) {
			config = createDirectoryConfig("Movistar WiFi Prod - FT HTTP", "mvs_wifi_prod_ft_http");
		}
		else if ("Movistar core12a imt.telefonica.net".equals(configName)) {
			config = createMovistarCore12aImtConfig();
		}
		else if ("Movistar core12a movistar.es".equals(configName)) {
			config = createMovistarCore12aMovistarEsConfig();
		}
		else if ("Vodafone Test".equals(configName)) {
			config = createVodafoneTestConfig();
		}
		else if ("NSN Bell RCS2".equals(configName)) {
			config = createDirectoryConfig("NSN Bell RCS2", "nsn-bell");
		}
		else if ("NSN Bell RCS2 Public".equals(configName)) {
			config = createDirectoryConfig("NSN Bell RCS2 Public", "nsn-bell-pub");
		}
		else if ("NSN Bell RCSe".equals(configName)) {
			config = createDirectoryConfig("NSN Bell RCSe", "nsn-bell-rcse");
		}
		else if ("NSN Bell RCSe Public".equals(configName)) { 
			config = createDirectoryConfig("NSN Bell RCSe Public", "nsn-bell-rcse-pub");
		}
		else if ("NSN Bell VoLTE".equals(configName)) {
			config = createDirectoryConfig("NSN Bell VoLTE", "nsn-bell-volte");
		}
		else if ("Colibria".equals(configName)) {
			config = createDirectoryConfig("Colibria", "colibria");
		}
		else if ("RIM open-ims.test 10".equals(configName)) {
			config = createDirectoryConfig(configName, "rim-10");
		}
		else if ("RIM open-ims.test 208".equals(configName)) {
			config = createDirectoryConfig(configName, "rim-208");
		}
		else if ("RIM srplab.net".equals(configName)) {
			config = createDirectoryConfig(configName, "rim-srplab");
		}
		else if ("RIM ims1.bboslab".equals(configName)) {
			config = createDirectoryConfig(configName, "rim-bboslab");
		}
		else if ("RIM imsdev1.test".equals(configName)) {
			config = createDirectoryConfig(configName, "rim-imsdev1-test");
		}
		else if ("RIM imsdev1.rim.net".equals(configName)) {
			config = createDirectoryConfig(configName, "rim-imsdev1-rim");
		}
		else if ("Provision Demo".equals(configName)) {
			config = createProvisionDemoConfig();
		}
		else if ("Verizon OpenIMS Public".equals(configName)) {
			config = createDirectoryConfig(configName, "vesims-pub");
		}
		else if ("Verizon OpenIMS Private".equals(configName)) {
			config = createDirectoryConfig(configName, "vesims-priv");
		}
		else if ("Verizon VES VoLTE".equals(configName)) {
			config = createDirectoryConfig(configName, "vesims-volte");
		}
		else if ("MetroPCS ACS Lab".equals(configName)) {
			config = createMetroPcsAcsLabConfig();
		}
		else if ("MetroPCS ACS Prod".equals(configName)) {
			config = createMetroPcsAcsProdConfig();
		}
		else if ("Metro Lab".equals(configName)) {
			config = createDirectoryConfig(configName, "metro-lab");
		}
		else if ("Metro WiFi".equals(configName)) {
			config = createDirectoryConfig(configName, "metro-lab-wifi");
		}
		else if ("Metro Lab Presence".equals(configName)) {
			config = createDirectoryConfig(configName, "metro-lab-presence");
		}
		else if ("Metro Prod".equals(configName)) {
			config = createDirectoryConfig(configName, "metro-prod");
		}
		else if ("NSN - US Cellular".equals(configName)) {
			config = createDirectoryConfig(configName, "nsn-uscellular");
		}
		else if ("NSN - US Cellular 4".equals(configName)) {
			config = createDirectoryConfig(configName, "nsn-uscellular4");
		}
		else if ("NSN - US Cellular - IPv6".equals(configName)) {
			config = createDirectoryConfig(configName, "nsn-uscellular-ipv6");
		}
		else if ("Interop ACS".equals(configName)) {
			config = createInteropAcsConfig();
		}
		else if ("AMX - ALU Lab".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-alu-lab");
		}
		else if ("AMX - ALU Lab Argentina".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-alu-lab-argentina");
		}
		else if ("AMX Puerto Rico Trial".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-puerto-rico");
		}
		else if ("NewPace Demo".equals(configName)) {
			config = createDirectoryConfig(configName, "newpace-demo");
		}
		else if ("NewPace Dev".equals(configName)) {
			config = createDirectoryConfig(configName, "newpace-dev");
		}
		else if ("Quanta VC".equals(configName)) {
			config = createDirectoryConfig(configName, "quanta-vc");
		}
		else if ("Turkcell".equals(configName)) {
			config = createDirectoryConfig(configName, "turkcell");
		}
		else if ("Turkcell ACS".equals(configName)) {
			config = createTurkcellAcsConfig();
		}
		else if ("Turkcell FT HTTP".equals(configName)) {
			config = createDirectoryConfig(configName, "turkcell-ft-http");
		}
		else if ("Elisa FI".equals(configName)) {
			config = createDirectoryConfig(configName, "elisa");
		}
		else if ("Elisa FI - ST FT HTTP".equals(configName)) {
			// Uses the same directory segment as the branch above, then layers the FT HTTP helper
			// and an always-on IM capability OMA override on top.
			config = createDirectoryConfig(configName, "elisa");
			applyFtHttpOverrides(config);
			config.addOverride("OverrideOma[APPLICATION/IM/imCapAlwaysON]", "1");
		}			
		else if ("Orange Poland".equals(configName)) {
			config = createDirectoryConfig(configName, "orange-poland");
		}
		else if ("Orange Prepro".equals(configName)) {
			config = createDirectoryConfig(configName, "orange-prepro");
		}
		else if ("Orange France ACS".equals(configName)) {
			config = createOrangeFranceAcsConfig();
		}
		else if ("AMX Production - Site1".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-prod");
		}
		else if ("AMX Production - Site2".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-prod-chile");
		}
		else if ("AMX Lab".equals(configName)) {
			config = createDirectoryConfig(configName, "amx-lab");
		}
		else if ("AMX VoLTE 1".equals(configName)) {
			// Provisioned entries carry a provisionId instead of a directory URL and have
			// isDirectory set to false.
			config = createProvisionedConfig(configName, "amxvolte1");
		}
		else if ("AMX VoLTE 2".equals(configName)) {
			config = createProvisionedConfig(configName, "amxvolte2");
		}
		else if ("AMX VoLTE 3".equals(configName)) {
			config = createProvisionedConfig(configName, "amxvolte3");
		}
		else if ("AMX VoLTE 4".equals(configName)) {
			config = createProvisionedConfig(configName, "amxvolte4");
		}
		else if ("AMX VoLTE 5".equals(configName)) {
			config = createProvisionedConfig(configName, "amxvolte5");
		}
		else if( "Avea - Lab".equals(configName)) {
			config = createDirectoryConfig(configName, "avea-lab");
		}
		else if( "Avea - Prod".equals(configName)) {
			config = createDirectoryConfig(configName, "avea-prod");
		}
		else {
			// The fallback for any unmatched name, null included, so an unknown name still yields
			// a config rather than being dropped.
			config = createDefaultConfig(configName);
		}

		return config;
	}

	/**
	 * Sets only the name and isDefault; no overrides and no directory fields are set.
	 */
	private static NetworkConfig createDefaultConfig(String configName) {
		NetworkConfig config = new NetworkConfig();
		config.name = configName;
		config.isDefault = true;

		return config;
	}
	
	/**
	 * Builds a complete standalone override set with no parent builder, so every key this offline
	 * entry needs is listed here, grouped loosely by blank lines. The IPv6 offline builder starts
	 * from this one, so a change here reaches both entries.
	 */
	private static NetworkConfig createVesNsnIpv4OfflineConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "VES - NSN ipv4 offline";
		
		config.addOverride("RCS.Chat.180Sent","1");
		config.addOverride("MediaDialog.StartBwLevel.1.3","2");
		config.addOverride("MSRP.Chat.Report","1");
		config.addOverride("Sal.WaveOut.HTCOneX.handsetVolume","4");
		config.addOverride("Register.Expires","900");
		// Several keys get the four-letter string null or an empty string as their value. These
		// are values passed to addOverride, not removals; removeOverride is the call that drops a
		// key.
		config.addOverride("oblafen_rtmpt","null");
		config.addOverride("codec.h264.rf.worst.1.3","35.0");
		config.addOverride("oblafen_options_enabled","true");
		
		config.addOverride("IM_CAP_ALWAYS_ON","0");
		config.addOverride("VideoMediaSession.MaxFPS.CIF","25");
		config.addOverride("VideoFilter","6");
		config.addOverride("corg-breakout","null");
		config.addOverride("codec.h264.rf.best","27.0");
		config.addOverride("Avatar.ThumbFolder","/data/data/com.meldevo.beam/app_thumbs/");
		config.addOverride("rtmp_proxy","null");
		config.addOverride("VideoMediaSession.MaxFPS.QVGA","25");
		
		config.addOverride("oblafen_rtmp","null");
		config.addOverride("oblafen_snas_base_url","");
		config.addOverride("oblafen_xdms","");
		config.addOverride("oblafen_dial_pattern","sip:<formatted-digits>@<domain>");
		config.addOverride("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]","15");
		
		config.addOverride("Timer.ReRegister","40");
		config.addOverride("http_proxy","null");
		config.addOverride("RCS.FT_WARN_SIZE","1024");
		config.addOverride("MediaDialog.ClearSSRCWhenUnholding","1");
		config.addOverride("XDMS.Host","");
		
		config.addOverride("oblafen_videocall_codec","H264");
		config.addOverride("RTMP.H264","1");
		config.addOverride("CallManager.RemoveVideoWhenHolding","0");
		config.addOverride("Debug.ForceKbpsOut","0");
		config.addOverride("agc.upper","350");
		
		config.addOverride("VoiceEngine","summit");
		config.addOverride("Codec.AMR","1");
		config.addOverride("Codec.AMRWB","1");
		config.addOverride("MediaDialog.StartBwLevel","1.5");
		config.addOverride("RCS.MAX_SIZE_IMAGE_SHARE","10485760");
		
		config.addOverride("RCS.MAX_SIZE_1_TO_1","100");
		config.addOverride("IM_USE_REPORTS","1");
		config.addOverride("JitterBuffer.Enable","1");
		config.addOverride("OBLAFEN_PRESENCE_ENABLED","false");
		config.addOverride("MediaDialog.DeviceOrientationExt","1");
		
	    config.addOverride("RCS.VS.RcMode","crf");
	    config.addOverride("RCS.MAX_SIZE_1_TO_M","50");
	    config.addOverride("VideoIn.FHD","0");
	    config.addOverride("CAPABILITY_INFO_EXPIRY","900");
	    config.addOverride("VideoMediaSession.MaxFPS.VGA","25");
	    
	    config.addOverride("MediaDialog.RTPDemux","0");
	    config.addOverride("MediaDialog.DTMF","inband");
	    config.addOverride("Android.MaxFrameRate","25");
	    // The SIP proxy host appears here and again in the two Proxy.Transport keys further down.
	    // The IPv6 variant replaces only the transport keys, so in that entry this value keeps the
	    // host name.
	    config.addOverride("oblafen_proxy","sip:pcscf.volte.operator-b.example:5060");
	    
	    config.addOverride("SharedCallAppearance","1");
	    config.addOverride("NAB.URL","");
	    config.addOverride("Client.ReregisterOn403","1");
	    config.addOverride("Codec.H264","1");
	    config.addOverride("codec.h264.rc","crf");
	    
	    config.addOverride("VideoMediaSession.MaxFPS","25");
	    config.addOverride("Avatar.PublishURL","");
	    config.addOverride("VideoIn.HD","0");
	    config.addOverride("RCS_SEND_FT_THUMBNAIL","true");

	    config.addOverride("VOLTE_PUBLICATION_SETTING", "HDVLVC");
	    config.addOverride("portal_mode","on");
	    config.addOverride("ServiceScheme","Vodafone");
	    config.addOverride("Client.Presence","1");
	    config.addOverride("Sal.WaveOut.HTCRaider.speakerVolume","6");
	    
	    config.addOverride("JitterBuffer.MaxLength","1000");
	    config.addOverride("Debug.ForceKbpsIn","0");
	    config.addOverride("codec.h264.rf.best.1.3","26.0");
	    config.addOverride("RCS.IM_WARN_SF","1");
	    
	    config.addOverride("PUBLISH_EXPIRY","3600");
	    config.addOverride("snas.url","");
	    config.addOverride("RCS.OmaUA","0");
	    config.addOverride("TotalComms.enableVoIP","1");
	    config.addOverride("oblafen_beam_base_url","null");
	    
	    config.addOverride("Stack.ForcePort","5060");
	    config.addOverride("RCS.IMDN","1");
	    config.addOverride("Client.PANI","1");
	    config.addOverride("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]","15");
	    
	    config.addOverride("SIP.Dialog.CheckLiveness","0");
	    config.addOverride("DISCOVERY_MECHANISM","options");
	    config.addOverride("MediaDialog.StartBwLevel.2","2");
	    config.addOverride("VideoIn.QVGA","1");
	    
	    config.addOverride("Proxy.Transport.TCP","sip:pcscf.volte.operator-b.example:5060;transport=tcp");
	    config.addOverride("IM_CONF_FACTORY_URI","");
	    config.addOverride("RTP.ControlRate","0");

	    config.addOverride("RCS.IM_SESSION_START","0");
	    config.addOverride("MediaDialog.UpgradeStep","0.25");
	    config.addOverride("RcsGroupChatNew","1");
	    config.addOverride("codec.h264.rf.worst","38.0");

	    config.addOverride("oblafen_domain","volte.operator-b.example");
	    config.addOverride("oblafen_avatar_repository_url","");
	    config.addOverride("codec.h264.rf.best.2","26.0");
	    config.addOverride("MediaDialog.100rel","0");

	    config.addOverride("Sal.WaveOut.HTCOneX.speakerVolume","0.5");
	    config.addOverride("Proxy.Transport.UDP","sip:pcscf.volte.operator-b.example:5060");
	    config.addOverride("MediaDialog.RTPDemux.Thread","0");

	    config.addOverride("oblafen_nab_base_url","");
	    config.addOverride("wave.AEC","0");
	    config.addOverride("oblafen_voicemail","null");
	    config.addOverride("MMtel.AllowThreeCalls","1");
	    config.addOverride("POLLING_PERIOD","0");
	    config.addOverride("oblafen_record_pcap_trace","true");

	    config.addOverride("RCS.MAX_SIZE_FILE_TR","10485760");
	    config.addOverride("Wavein.agc","0");
	    config.addOverride("VideoIn.CIF","0");
	    config.addOverride("Videocast.H264.Bitrate","400");

	    config.addOverride("MMTel.UserPhoneSuffix","1");
	    config.addOverride("codec.h264.rf.worst.2","35.0");
	    config.addOverride("agc.lower","180");
	    config.addOverride("TotalComms.enableVCoIP","1");

	    config.addOverride("Client.RegInfo","0");
	    config.addOverride("IsoCountry","US");
	    config.addOverride("MediaDialog.PreferredVideoCodec","H264");
	    config.addOverride("oblafen_root_folder","/sdcard/OblafenService/");

	    config.addOverride("Sal.WaveOut.HTCRaider.handsetVolume","2");
	    config.addOverride("MediaDialog.RTCP.FIR","1");

		return config;
    }

	/**
	 * Reuses the whole IPv4 offline set, renames it, and changes only the two Proxy.Transport keys
	 * to a bracketed IPv6 literal. The brackets are the URI form that keeps the port separate from
	 * the colons inside the address.
	 */
	private static NetworkConfig createVesNsnIpv6OfflineConfig() {
		NetworkConfig config = createVesNsnIpv4OfflineConfig();
		config.name = "VES - NSN ipv6 offline";
	
	    config.addOverride("Proxy.Transport.TCP","sip:[2001:db8:4:5000:132:197:249:52]:5060;transport=tcp");
	    config.addOverride("Proxy.Transport.UDP","sip:[2001:db8:4:5000:132:197:249:52]:5060");
	    
		return config;
	}
	
	/**
	 * Starts from the common ACS builder and drops the vendor autoconfig key added by the chain's
	 * root. It then adds proxy authorisation, RCS.VS.OutsideCall, a geolocation pull key and
	 * sdump, together with the two VoIP enables.
	 */
	private static NetworkConfig createOrangeFranceAcsConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Orange France ACS";
		
		config.removeOverride("RCSe.Autoconfig.Vodafone");

		config.addOverride("TotalComms.enableVoIP", "1");
		config.addOverride("TotalComms.enableVCoIP", "1");

		config.addOverride("Stack.SetProxyAuthorization", "1");
		config.addOverride("RCS.VS.OutsideCall", "1");
	
		config.addOverride("RCS.GeoPull.Summit", "1");

		config.addOverride( "sdump", "1" );

		return config;
	}
	
	/**
	 * Extends the common ACS builder with file-transfer, directory-fetch and Client.FtHttp keys.
	 * Unlike applyFtHttpOverrides, it sets only the switch and none of the FT HTTP server URI or
	 * credential keys.
	 */
	private static NetworkConfig createTurkcellAcsConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Turkcell ACS";

		config.addOverride("RCS.FT.STandFW", "1");
		config.addOverride("Presence.FetchDirectory", "1");
		config.addOverride("Client.FtHttp", "1");

		config.addOverride("TotalComms.enableVoIP", "1");
		config.addOverride("TotalComms.enableVCoIP", "1");

		config.addOverride( "sdump", "1" );

		return config;
	}

	/**
	 * Starts from the ACS builder defined next, which already sets hasPolling and runs the FT HTTP
	 * helper, and this builder does both again.
	 */
	private static NetworkConfig createTelusStAcsConfig() {
		NetworkConfig config = createSummitAcsConfig();

		config.hasPolling = true;

		config.name = "Telus - ST ACS";

		// The hasPolling field and the Options.HasPolling override are separate settings: here the
		// field is true while the override is 0.
		config.addOverride("Options.HasPolling","0");
		config.addOverride( "sdump", "1" );
		config.addOverride( "JitterBuffer.MaxLength", "1000");

		applyFtHttpOverrides( config );
		return config;
	}
	
	/**
	 * Extends the common ACS builder with an autoconfig key and registration timer overrides, and
	 * removes the dial-pattern key and the IntUrlFmt OMA key. It ends with the FT HTTP helper, so
	 * the helper's values are added after this builder's own.
	 */
	private static NetworkConfig createSummitAcsConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();

		config.hasPolling = true;

		config.name = "Summit ACS";
		config.addOverride("rcse.autoconfig.rcs51","1");
		config.addOverride( "Register.Expires", "900" );
		config.addOverride( "Timer.Reregister", "300" );

		// The dial pattern removed here is the tel: pattern that the root ACS builder sets.
		config.removeOverride("oblafen_dial_pattern");
		config.removeOverride("OverrideOma[APPLICATION/Ext/IntUrlFmt]");

	    config.addOverride("TotalComms.enableVoIP", "1");
	    config.addOverride("TotalComms.enableVCoIP", "1");

	    config.addOverride( "sdump", "1" );

		applyFtHttpOverrides( config );
		return config;
	}
	
	/**
	 * Builds a directory-backed config whose URL is a fixed directory-service base plus the
	 * segment and a trailing slash, so the segment metro-lab becomes base plus metro-lab/. The
	 * three audio overrides are the same set that the live-directory and provisioned builders add.
	 */
	private static NetworkConfig createDirectoryConfig(String configName, String directory) {
		NetworkConfig directoryConfig = new NetworkConfig();
		directoryConfig.name = configName;
		directoryConfig.isDirectory = true;
		directoryConfig.directoryUrl = "http://directory.vendor.example/services/directory/" + directory + "/";

		directoryConfig.addOverride( "Wavein.agc", "1" );
		directoryConfig.addOverride( "agc.lower", "180" );
		directoryConfig.addOverride( "agc.upper", "350" );

		return directoryConfig;
	}
    
	/**
	 * Sets the same name, flag, URL and audio overrides as createDirectoryConfig, then runs the
	 * IMS FT HTTP helper. What that helper adds depends on whether an IMS user name is set when
	 * this runs.
	 */
	private static NetworkConfig createLiveDirectoryConfig(String configName, String directory) {
		NetworkConfig directoryConfig = new NetworkConfig();
		directoryConfig.name = configName;
		directoryConfig.isDirectory = true;

		String url = "http://directory.vendor.example/services/directory/" + directory + "/";

		directoryConfig.directoryUrl = url;

		directoryConfig.addOverride( "Wavein.agc", "1" );
		directoryConfig.addOverride( "agc.lower", "180" );
		directoryConfig.addOverride( "agc.upper", "350" );
		
		applyImsFtHttpOverrides( directoryConfig );

		return directoryConfig;
	}

	/**
	 * Identifies the entry by provisionId rather than by a directory URL. It sets isDirectory to
	 * false and isProvisioned to true, and adds the shared audio overrides.
	 */
	private static NetworkConfig createProvisionedConfig(String configName, String provisionId) {
		NetworkConfig config = new NetworkConfig();
		config.name = configName;
		config.isDirectory = false;
		config.isProvisioned = true;
		config.provisionId = provisionId;

		config.addOverride( "Wavein.agc", "1" );
		config.addOverride( "agc.lower", "180" );
		config.addOverride( "agc.upper", "350" );

		return config;
	}

	/**
	 * A standalone builder not derived from any other. Besides the directory flag it sets explicit
	 * domain and proxy fields, presence and XDMS keys, autoconfig off, video codec bitrates and
	 * the shared audio set.
	 */
	private static NetworkConfig createEricssonDemoConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Ericsson Demo";
		config.isDirectory = true;
		config.directoryUrl = "dummy url. please change";
		config.domain = "ims.operator-a.example";
		config.proxy = "sip:172.31.117.72:5060;type=NSN_ALU";

		config.addOverride("Register.AddFeatureTags", "0");
		config.addOverride("XDMS.RLSUriTemplate", "sip:<user>@<host>;list=<list>");
		config.addOverride("GUI.Avatars.Upload", "1");
		config.addOverride("GUI.DeferredListSubscribe", "0");
		config.addOverride("Register.AddFeatureTags", "1");

		config.addOverride("Client.GLMS", "1");
		config.addOverride("Client.RLSSubscribe", "1");
		config.addOverride("Client.UnbindBeforeRegister", "0");

		config.addOverride("Publish.Expires", "300");
		config.addOverride("Publish.HardState", "1");
		config.addOverride("Presence.FixedTupleID", "1");
		config.addOverride("Subscribe.Expires", "900");

		config.addOverride("AutoConfig.Enable", "0");

		config.addOverride("Codec.H263.Bitrate", "320000");
		config.addOverride("Codec.VP8.Bitrate", "512");
		config.addOverride("Codec.VP8.KeyframeMaxDist", "30");

		config.addOverride("MediaDialog.RTPDemux", "1");
		config.addOverride( "Wavein.agc", "1" );
		config.addOverride( "agc.lower", "180" );
		config.addOverride( "agc.upper", "350" );

		config.addOverride("Debug.TracePIDF", "1");
		config.addOverride("Client.UnbindBeforeRegister", "0");

		return config;
	}

	/**
	 * Assigns no name, so the config keeps the name set by its parent builder. It only adds a
	 * secondary-device autoconfig key and drops the vendor autoconfig key that the root builder
	 * added.
	 */
	private static NetworkConfig createProvisionDemoConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();

		config.addOverride("Autoconfig.SecondaryDevice", "1");
		config.removeOverride("RCSe.Autoconfig.Vodafone");

		return config;
	}

	/**
	 * Derived from the external builder, it keeps all of that builder's overrides and sets the
	 * directory URL, domain and proxy fields itself. One further builder starts from this one.
	 */
	private static NetworkConfig createVerizonInternalConfig() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "Verizon Internal";
		config.isDirectory = true;
		config.directoryUrl = "http://10.67.64.31/services/directory/";
		config.domain = "ims.operator-a.example";
		config.proxy = "sip:172.31.117.72:5060;type=NSN_ALU";

		return config;
	}
	
	/**
	 * Keeps the external builder's proxy and overrides, and changes only the name, the directory
	 * URL and the domain.
	 */
	private static NetworkConfig createVerizonLteWalConfig() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "Verizon LTE-Wal";
		config.isDirectory = true;
		config.directoryUrl = "http://203.0.113.10/services/directory/lte/";
		config.domain = "ims.lte.operator-a.example";

		return config;
	}

	/**
	 * Three levels deep: the external builder's overrides, the internal builder's domain and
	 * proxy, and then a new directory URL.
	 */
	private static NetworkConfig createMotorolaWalConfig() {
		NetworkConfig config = createVerizonInternalConfig();
		config.name = "Motorola Wal";
		config.isDirectory = true;
		config.directoryUrl = "http://directory.vendor.example/services/directory/moto/";

		return config;
	}

	/**
	 * A standalone directory entry whose only override sets RCS.IMDN to 0.
	 */
	private static NetworkConfig createAttConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T";
		config.isDirectory = true;
		config.directoryUrl = "http://directory.vendor.example/services/directory/att/";
		config.addOverride("RCS.IMDN", "0");
		return config;
	}

	/**
	 * Sets only the directory flag and URL, with no overrides at all, not even the audio set that
	 * the shared directory builder adds.
	 */
	private static NetworkConfig createAttAluConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T ALU";
		config.isDirectory = true;
		config.directoryUrl = "http://directory.vendor.example/services/directory/att-alu/";

		return config;
	}

	/**
	 * Moves the URL to an IPv6 literal but leaves the domain alone, so it keeps the external
	 * builder's domain rather than the one the IPv4 LTE builder sets.
	 */
	private static NetworkConfig createVerizonLteWalV6Config() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "Verizon LTE-Wal-v6";
		config.isDirectory = true;
		config.directoryUrl = "http://[2001:db8:114b:64::9370]/services/directory/lte/";

		return config;
	}		
		
	/**
	 * Turns the external directory config into a non-directory one. isDirectory becomes false
	 * while the inherited directoryUrl, domain and proxy fields stay set, and the proxy and domain
	 * are also given as oblafen_proxy and oblafen_domain overrides.
	 */
	private static NetworkConfig createVzwLteWalV6Config() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "VZW LTE-Wal-v6";
		config.isDirectory = false;

		config.addOverride("oblafen_proxy", "sip:[fd01::172:31:117:72]:5060;type=NSN_ALU");
		config.addOverride("oblafen_domain", "ims.lte.operator-a.example");
		config.addOverride("SNAS.URL","");
		config.addOverride("oblafen_dial_pattern","sip:<formatted-digits>@<domain>");
		config.addOverride("oblafen_options_enabled_default","false");
		config.addOverride("Stack.SetProxyAuthorization","1");
		config.addOverride("RTP.ControlRate", "1" );
		config.addOverride("SIP.RFC3581", "1" );
		config.addOverride("Client.Presence","0");


		config.addOverride("MediaDialog.100rel","0");
		config.addOverride("Register.Expires", "120");
		config.addOverride("VoiceEngine", "webrtc");
		config.addOverride("Proxy.Transport.UDP", "sip:[fd01::172:31:117:72]:5060;type=NSN_ALU");
		config.addOverride("Proxy.Transport.TCP", "sip:[fd01::172:31:117:72]:5060;type=NSN_ALU;transport=TCP");
		

		return config;
	}

	/**
	 * The root of the ACS chain: a non-directory config with hasPolling true and a full set of
	 * autoconfig, codec, media, chat and timeout overrides. Many ACS builders start from it,
	 * either directly or through the common ACS builder, so a key added or removed here reaches
	 * all of them unless a descendant changes it again.
	 */
	private static NetworkConfig createVodafoneJoynAcsConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Vodafone Joyn ACS";
		config.hasPolling = true;
		config.isDirectory = false;

		config.addOverride( "RCSFileTransfer.Enable","1");
		config.addOverride( "oblafen_domain", "ims.operator-c.example");

		config.addOverride( "sdump", "1" );
		config.addOverride( "MediaDialog.100rel", "0" );
		config.addOverride( "Client.RegInfo", "0" );
		config.addOverride( "Client.Presence", "0" );
		config.addOverride( "Client.ReregisterOn403", "1" );
		config.addOverride( "ReferTo.RFC5368", "1" );

		config.addOverride("ServiceScheme", "Vodafone");
		config.addOverride("ServiceScheme.Extra", "Commercial");
		
		// Several descendants remove this key instead of giving it another value.
		config.addOverride("oblafen_dial_pattern","tel:<formatted-digits>");
		config.addOverride("GUI.Avatars.Upload", "0");

		config.addOverride("RCS.Chat.AnonymizeCPIM", "1");
		config.addOverride("MSRP.Chat.AnonymizeCPIM", "1");
		config.addOverride("RCS.Chat.InactivityTimeout", "0");

		config.addOverride("Codec.AMR", "1");
		// AMR-WB is off at the root, and the common ACS builder turns it back on.
		config.addOverride("Codec.AMRWB", "0");
		config.addOverride("Codec.G711", "1");
		config.addOverride("Codec.iLBC", "0");
		config.addOverride("Codec.H264", "1");

		config.addOverride("MediaDialog.NumRtcpForReliable", "2");
		config.addOverride("MediaDialog.MinBandwidth", "64");
		config.addOverride("MediaDialog.MaxBandwidth", "256");
		
		config.addOverride("RTP.SocketBufferSize", "16384");
		config.addOverride("RCSe.Autoconfig","1");

		config.addOverride("RCS.IMDN","1");
		config.addOverride("RCS.Chat.180Sent", "1");
		config.addOverride("RCS.SessionReplaces", "1");
		config.addOverride("Stack.SetProxyAuthorization","0");
		config.addOverride("Options.Polling.MaxMessages","40");
		config.addOverride("oblafen_mmtel_timeout_incoming","0");
		config.addOverride("oblafen_mmtel_timeout_outgoing","0");
		config.addOverride("oblafen_ft_timeout_incoming","0");
		config.addOverride("oblafen_ft_timeout_outgoing","0");
		config.addOverride("oblafen_download_link","http://download.vendor.example/app");
		config.addOverride("SSLSocket.VerifyCertificate","1");
		config.addOverride("Client.PANI", "0");
		config.addOverride("MSRP.GroupChatRejoin", "0");

		config.addOverride("TotalComms.enableSmartCall", "0");
		// This vendor autoconfig key is the one many descendants drop with removeOverride.
		config.addOverride("RCSe.Autoconfig.Vodafone", "1");

		return config;
	}

	/**
	 * Adds only Client.Presence 1 on top of a parent that sets the same key to 0.
	 */
	private static NetworkConfig createAmxProductionAcsTestConfig() {
		NetworkConfig config = createAmxProductionAcsConfig();
		config.name = "AMX Production ACS Test";
		
		config.addOverride("Client.Presence", "1");
		
		return config;
	}

	/**
	 * Builds on the partner ACS builder. It adds OTP, presence and XDMS keys and removes
	 * ServiceScheme.Extra. It also removes the IntUrlFmt and geolocPushAuth OMA keys, the second
	 * of which the partner builder had just set to 1.
	 */
	private static NetworkConfig createAmxProductionAcsConfig() {
		NetworkConfig config = createVodafonePartnersAcsConfig();
		config.name = "AMX Production ACS";
		
		config.addOverride("ACS_OTP_STRIP_FIRST_WORD", "1");

		config.addOverride("ServiceScheme", "Vodafone");
		config.removeOverride("ServiceScheme.Extra");

		config.addOverride("RCSe.AutoConfig.RCS51", "1");

		config.addOverride("Client.Presence", "0");
		config.addOverride("XCAP.UseImpu", "1");

		config.addOverride("Presence.Mode", "rcs3");
		config.addOverride("Presence.FixedTupleID", "1");
		config.addOverride("XDMS.QuoteIdentity", "1");
		config.addOverride("XDMS.UTF8", "0");
		config.addOverride("PresenceRules.IgnoreListUrl", "1");
		config.addOverride("Presence.RCS3.IgnoreMissingRules", "1");
		
		config.removeOverride( "OverrideOma[APPLICATION/Ext/IntUrlFmt]" );
		config.removeOverride( "OverrideOma[APPLICATION/SERVICES/geolocPushAuth]" );
		config.addOverride("Stack.LocalIdentity.MatchUsername", "1");
		config.addOverride("FT_WAIT_BEFORE_AUTO_ACCEPT", "1");

		config.addOverride("SIP.Transport.NoResponseTimeout", "35000");
		config.addOverride("RCSe.AutoConfig.EscapePlus", "1");
		config.addOverride("Android.IgnoreResendSmsPrompt", "1");
		config.addOverride("Android.AutoSwitchChatTech", "1");
		config.addOverride("Android.HideConnectivity", "1");
		
		return config;
	}

	/**
	 * A sibling of the builder above from the same parent, not derived from it. It shares the OTP,
	 * scheme, autoconfig and removal steps, but drops two vendor autoconfig keys, adds a
	 * device-type key and leaves out the XDMS and presence-rule keys. Two later builders start
	 * from this one.
	 */
	private static NetworkConfig createAmxProductionAcsGsmaConfig() {
		NetworkConfig config = createVodafonePartnersAcsConfig();
		config.name = "AMX Production ACS GSMA";

		config.removeOverride("RCSe.Autoconfig.Telefonica");
		config.removeOverride("RCSe.Autoconfig.Vodafone");
		
		config.addOverride("RCSe.AutoConfig.DeviceType", "1");

		config.addOverride("ACS_OTP_STRIP_FIRST_WORD", "1");

		config.addOverride("ServiceScheme", "Vodafone");
		config.removeOverride("ServiceScheme.Extra");

		config.addOverride("RCSe.AutoConfig.RCS51", "1");

		config.addOverride("Client.Presence", "0");
		
		config.removeOverride( "OverrideOma[APPLICATION/Ext/IntUrlFmt]" );
		config.removeOverride( "OverrideOma[APPLICATION/SERVICES/geolocPushAuth]" );
		config.addOverride("Stack.LocalIdentity.MatchUsername", "1");
		config.addOverride("FT_WAIT_BEFORE_AUTO_ACCEPT", "1");
		config.addOverride("RCSe.AutoConfig.EscapePlus", "1");

		return config;
	}

	/**
	 * The partner ACS level: the common ACS builder plus coolVoice, offline-option, OTP timeout,
	 * geolocation push and integrated-inbox keys. Several builders start here, so its keys reach
	 * all of them.
	 */
	private static NetworkConfig createVodafonePartnersAcsConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Vodafone Partners ACS";

		config.addOverride("sdump", "1");
		config.addOverride("OverrideOma[APPLICATION/OTHER/Vodafone/coolVoice/enabledFeature]", "0");
		config.addOverride("OverrideOma[APPLICATION/OTHER/Vodafone/coolVoice/status]", "0");
		config.addOverride("RCS.Options.VfJoynOffline", "0");
		config.addOverride("RCSe.Autoconfig.OtpTimeout", "300000");
		config.addOverride("OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1");
		
		config.addOverride("RCS_FULLY_INTEGRATED_INBOX_AS_DEFAULT", "1");

		return config;
	}

	/**
	 * Five levels deep: the root, common, partner and plus-extra builders, then these media,
	 * call-health and FT keys. It sets sdump to 0 where its ancestors set 1, and it sets the
	 * default FT mechanism to HTTP after the FT HTTP helper in its parent set it to MSRP.
	 */
	private static NetworkConfig createChileTrialAcsConfig() {
		NetworkConfig config = createVodafonePartnersAcsPlusExtraConfig();
		config.name = "Chile Trial ACS";

		config.addOverride("FOREGROUND_RE_REGISTER_PERIOD", "30");
		
		config.addOverride( "Vodafone.3GPlusMaxBitrateOut", "175" );
		
		config.addOverride( "Codec.H264.Preset", "superfast" );
		config.addOverride( "CallHealth.LatencyHigh", "750" );
		config.addOverride( "CallHealth.LatencyVeryHigh", "1500" );

		
		config.addOverride( "sdump", "0" );

		config.addOverride("MediaDialog.RTPDemux", "0");
		// Drops the demux-thread key that the common ACS builder set to 1, while RTPDemux itself
		// now stays at 0.
		config.removeOverride("MediaDialog.RTPDemux.Thread");
		config.addOverride("JitterBuffer.MaxLength", "1000");
		config.addOverride("UX_GROUP_CHAT_IGNORE_DELIVERED_IMDN", "1");
		
		config.addOverride("RCS.FT.Resume", "1");
		config.addOverride("OverrideOma[APPLICATION/IM/ftDefaultMech]", "HTTP");
		
		return config;
	}

	/**
	 * Used only by the trial branch in createConfigByName. It sets the converged inbox flag to 0
	 * and sets the geolocation push and pull auth keys and the two IP call auth keys.
	 */
	private static void applyConvergedInboxOverrides(NetworkConfig config) {
	    config.addOverride( "RCS_SMS_CONVERGED_INBOX", "0" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPullAuth]", "1" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", "15" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", "15" );
	}

	/**
	 * The partner ACS config plus two VoIP enable keys and the FT HTTP helper; the trial builder
	 * extends this one.
	 */
	private static NetworkConfig createVodafonePartnersAcsPlusExtraConfig() {
		NetworkConfig config = createVodafonePartnersAcsConfig();
		config.name = "Vodafone Partners ACS Plus Extra";

		config.addOverride("TotalComms.enableVoIP", "1");
		config.addOverride("TotalComms.enableVCoIP", "1");

		applyFtHttpOverrides( config );

		return config;
	}

	/**
	 * The partner ACS config plus OTP stripping, in-call URI reformatting, MSRP group-chat file
	 * transfer, FT capability and Wi-Fi call fallback keys.
	 */
	private static NetworkConfig createMtsAcsConfig() {
		NetworkConfig config = createVodafonePartnersAcsConfig();
		config.name = "MTS - ACS";

		config.addOverride("ACS_OTP_STRIP_FIRST_WORD", "1");

		config.addOverride("Android.ReformatUriInCall", "1");

		config.addOverride( "RCS.FileTransfer.MsrpGc", "1" );
		config.addOverride( "ftCapAlwaysOn", "1" );

		// A semicolon-separated list of response codes held in one string; the VoWiFi builder uses
		// the same key with one more code.
		config.addOverride( "WiFiCall.AutoPlaceCsCallResponseCode", "403;408;487;500;503;504" );

		config.addOverride( "Client.SignOutSignInIfMmtelChanged", "1" );

		return config;
	}

	/**
	 * Adds the FT HTTP switch, server URI, user, password and MSRP as the default mechanism, plus
	 * geolocation auth and RCS.VS.OutsideCall keys. Several builders call it, and so do two
	 * branches in createConfigByName. The trial builder sets ftDefaultMech again after this has
	 * run.
	 */
	private static void applyFtHttpOverrides(NetworkConfig config) {
		config.addOverride( "Client.FtHttp", "1" );

		config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "https://cgp.vendor.example/ft-http/" );
		config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "ftuser" );
		config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "<FT_HTTP_PASSWORD>" );
		config.addOverride( "OverrideOma[APPLICATION/IM/ftDefaultMech]", "MSRP" );

		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1" );

		config.addOverride( "RCS.VS.OutsideCall", "1" );
		config.addOverride( "RCS.GeoPull.Summit", "1" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPullAuth]", "1" );
	}

	/**
	 * Derived straight from the root ACS builder, skipping the common one. It replaces the vendor
	 * autoconfig key with an explicit autoconfig URL key and removes the IntUrlFmt and
	 * dial-pattern keys.
	 */
	private static NetworkConfig createInteropAcsConfig() {
		NetworkConfig config = createVodafoneJoynAcsConfig();
		config.name = "Interop ACS";

		config.removeOverride("RCSe.Autoconfig.Vodafone");
		config.addOverride("RCSe.Autoconfig.URL", "rmsprov.partner.example/GetConfigurationDetails.aspx");

		config.removeOverride("OverrideOma[APPLICATION/Ext/IntUrlFmt]");
		config.removeOverride("oblafen_dial_pattern");

		return config;
	}

	/**
	 * The common ACS builder without vendor autoconfig, with a client vendor key, an autoconfig
	 * key and Stack.SipInstance set to 0 where the common builder set 1.
	 */
	private static NetworkConfig createVodafoneOnMetroConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Vodafone on Metro";

		config.removeOverride("RCSe.Autoconfig.Vodafone");
		config.addOverride("Client.Vendor", "SUMT");
		config.addOverride("RCSe.AutoConfig.RCS51", "1");

		config.addOverride("Stack.SipInstance", "0");
		config.removeOverride("OverrideOma[APPLICATION/Ext/IntUrlFmt]");

		return config;
	}

	/**
	 * The second level of the ACS chain. It takes the root config, renames it, removes
	 * ServiceScheme.Extra and adds codec, bandwidth, H.264 rate-control, frame-rate, handset
	 * volume, SIP instance and RTP demux keys. Most ACS builders start here.
	 */
	private static NetworkConfig createVodafoneTotalCommsAcsConfig() {
		NetworkConfig config = createVodafoneJoynAcsConfig();
		config.name = "Vodafone TotalComms ACS";

		// sdump is 1 here; the trial builder later sets it to 0, and two hot-fix and blackbird
		// builders remove it.
		config.addOverride("sdump", "1");

		config.addOverride("RCSe.Autoconfig.WifiProvisioning", "1");

		config.addOverride("Codec.AMR", "1");
		config.addOverride("Codec.AMRWB", "1");
		config.addOverride("Codec.G711", "1");

		config.removeOverride("ServiceScheme.Extra");
		config.addOverride("MMtel.PreferredService", "1");
		config.addOverride("MediaDialog.NumRtcpForReliable", "2");
		config.addOverride("MediaDialog.MinBandwidth", "64");
		// Raises the maximum bandwidth from the root's 256 to 384; the minimum and the RTCP count
		// repeat the root's values.
		config.addOverride("MediaDialog.MaxBandwidth", "384");

		config.addOverride("MediaDialog.DeviceOrientationExt", "1");
		config.addOverride("codec.h264.rc", "crf");
		config.addOverride("MediaDialog.UpgradeStep", "0.25");
		config.addOverride("MediaDialog.StartBwLevel", "1.5");
		config.addOverride("codec.h264.rf.best", "27.0");
		config.addOverride("codec.h264.rf.worst", "38.0");

		config.addOverride("MediaDialog.StartBwLevel.1.3", "2.0");
		config.addOverride("codec.h264.rf.best.1.3", "26.0");
		config.addOverride("codec.h264.rf.worst.1.3", "35.0");
		
		config.addOverride("RCS.FileTransfer2", "1");

		config.addOverride("MediaDialog.RTCP.FIR", "1");
		config.addOverride("Android.MaxFrameRate", "25");
		config.addOverride("VideoMediaSession.MaxFPS", "25");
		config.addOverride("VideoMediaSession.MaxFPS.QCIF", "25");
		config.addOverride("VideoMediaSession.MaxFPS.QVGA", "25");
		config.addOverride("VideoMediaSession.MaxFPS.CIF", "25");
		config.addOverride("VideoMediaSession.MaxFPS.VGA", "25");

		config.addOverride("Sal.WaveOut.HTCRaider.speakerVolume", "6.0");
		config.addOverride("Sal.WaveOut.HTCRaider.handsetVolume", "2.0");
		config.addOverride("Sal.WaveOut.HTCOneX.speakerVolume", "6.0");
		config.addOverride("Sal.WaveOut.HTCOneX.handsetVolume", "4.0");
		config.addOverride("Sal.WaveOut.LG-MS770.handsetVolume", "6.0");
		config.addOverride("Sal.WaveOut.ZTE-N910.handsetVolume", "2.0");

		config.addOverride("Stack.SipInstance", "1");
		config.addOverride("Client.AllowLowDevicesVoice", "1");

		config.addOverride("MediaDialog.RTPDemux", "1");
		config.addOverride("MediaDialog.RTPDemux.Thread", "1");
		config.addOverride("VideoFilter", "6");

		return config;
	}

	/**
	 * The root ACS config plus an empty contact validation server value and Client.FtHttp set to
	 * 0.
	 */
	private static NetworkConfig createVodafoneAccreditationAcsConfig() {
		NetworkConfig config = createVodafoneJoynAcsConfig();
		config.name = "Vodafone Accreditation ACS";

		config.addOverride("OverrideOma[APPLICATION/OTHER/Vodafone/contactValidationServer]", "");
		config.addOverride("Client.FtHttp", "0");
		return config;
	}

	/**
	 * Everything from the prod builder except the forced HTTP proxy key.
	 */
	private static NetworkConfig createMetroPcsAcsLabConfig() {
		NetworkConfig config = createMetroPcsAcsProdConfig();
		config.name = "MetroPCS ACS Lab";

		config.removeOverride("RCSe.AutoConfig.ForceProxyHttp");

		return config;	
	}

	/**
	 * The common ACS builder plus a large set of keys: codecs narrowed to G711, a GPRS proxy list,
	 * SIP timers, presence, XDMS and avatar keys. The lab builder relies on this one adding
	 * RCSe.AutoConfig.ForceProxyHttp, which it then removes.
	 */
	private static NetworkConfig createMetroPcsAcsProdConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "MetroPCS ACS Prod";

		config.removeOverride("RCSe.Autoconfig.Vodafone");
		config.removeOverride("OverrideOma[APPLICATION/Ext/IntUrlFmt]");

		config.addOverride("RCSe.AutoConfig.RCS51", "1");
		config.addOverride("Stack.SipInstance", "0");
		config.addOverride("Client.AllowLowDevicesVoice", "1");
		config.addOverride("Client.AllowLowDevicesVideo", "0");

		config.addOverride("TotalComms.enableSmartCall", "0");		

		config.addOverride("SIP.Transport.TransactionTimeout", "36");
		config.addOverride("Mpcs.WifiCalling", "1" );
		
		// Turns off AMR, AMR-WB and G729 while keeping G711, reversing the AMR values from the
		// common builder.
		config.addOverride("Codec.AMR", "0");
		config.addOverride("Codec.AMRWB", "0");
		config.addOverride("Codec.G729", "0");
		config.addOverride("Codec.G711", "1");
		
		config.addOverride("Client.PANI", "1");
		
		config.addOverride("ServiceScheme", "MetroDownloadable");
		
		config.addOverride("Register.Expires", "3600");

		config.addOverride("RCS.FT.Resume", "1");

		// Holds two proxy URLs in one comma-separated string.
		config.addOverride("Android.Proxy.GPRS", "http://proxy.operator-d.example:3128/,http://10.223.2.4:3128/");
		config.addOverride("RCSe.AutoConfig.ForceProxyHttp", "1");

		
		config.addOverride("RCSe.Autoconfig.RetryIfValidating", "1");
		config.addOverride("HTTP.UseProxy", "0");
		
		config.addOverride("MMTel.UserPhoneSuffix", "1");
		config.addOverride("MMTel.BestEffort", "1");
		
		config.addOverride("CallManager.AutoUnHold", "1");
		config.addOverride("MSRP.FileTransferTimeout", "30");

		config.addOverride("SIP.Transport.TimerB", "4000");
		config.addOverride("SIP.Transport.TimerE", "4000");
		config.addOverride("SIP.Transport.TransactionTimeout", "32000");

		config.addOverride("Client.ClearServiceRouteOnAddressChange", "1");
		config.addOverride("Authorization.AddAlgorithm", "1");
		config.addOverride("Client.ReregisterOn403", "1");
		
		config.addOverride("Presence.Mode", "rcs4");
		config.addOverride("Publish.HardState", "1");
		config.addOverride("Presence.FixedTupleID", "1");
		config.addOverride("Presence.RequestContainedList.gzip", "0");

		config.addOverride("XDMS.UTF8", "0");
		
		config.addOverride("GUI.Avatars.Upload", "1");
		config.addOverride("GUI.Avatars.Upload.XDMS", "1");
		config.addOverride("Publish.PersonTuple.UseClassForSNS", "1");
		config.addOverride("Publish.PersonTupleImpl.TzOffset", "1");

		config.addOverride("Client.PresenceCache", "1");
		config.addOverride("Client.Presence.Publish.AtStartup", "0");

		config.addOverride("MediaDialog.SinglePerUser", "0");
		config.addOverride("MMTel.MultipleCallsPerUser", "1");
		config.addOverride("MediaDialog.RTPDemux", "1");
		config.addOverride("MediaDialog.RTPDemux.Thread", "1");

		config.addOverride("VideoFilter", "6");

		return config;
	}

	/**
	 * Turns the common ACS builder into a fixed-proxy config. hasPolling and isDirectory are both
	 * false, the SIP proxy is set per transport with TLS on its own port, and MSRP over TLS is on.
	 */
	private static NetworkConfig createVodafoneTestConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Vodafone Test";
		config.isDirectory = false;
		config.hasPolling = false;

		config.addOverride( "Proxy.Transport.UDP", "sip:203.0.113.20:5060" );
		config.addOverride( "Proxy.Transport.TCP", "sip:203.0.113.20:5060;transport=tcp" );
		config.addOverride( "Proxy.Transport.SIPoTLS", "sip:203.0.113.20:5061;transport=tls" );

		config.addOverride( "polling_period", "0" );
		config.addOverride( "MediaDialog.MSRPoTLS", "1" );
		
		return config;
	}

	/**
	 * The common ACS builder minus vendor autoconfig, plus authorisation headers, autoconfig retry
	 * and every-boot keys, session timers, SRTP and share-history keys. Many builders derive from
	 * it directly or through its descendants.
	 */
	private static NetworkConfig createMovistarAcsConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Movistar ACS";

		config.removeOverride("RCSe.Autoconfig.Vodafone");
		config.addOverride("Stack.SetProxyAuthorization", "1");
		config.addOverride("Stack.SetAuthorization", "1");
		config.addOverride("RCSe.AutoConfig.RCS51", "1");

		config.addOverride("RCSe.AutoConfig.EscapePlus", "1");
		config.addOverride("RCSe.Autoconfig.RetrySameVersion", "1");
		// applyMetaOptions removes this every-boot key for every builder that runs it.
		config.addOverride("RCSe.Autoconfig.EveryBoot", "1");

		config.addOverride("Client.PcscfDiscoveryOnFailure", "1" );
		config.addOverride("RCS.FT.Thumbs.Summit", "0" );

		config.addOverride( "Session.Expires.Enable", "1" );
		config.addOverride( "Session.Expires.ISH", "1800" );
		config.addOverride( "RCS.StandfwExactMatch", "1" );
		config.addOverride( "MediaDialog.SinglePerUser", "0" );
		config.addOverride( "MediaDialog.DTMF", "InBand" );

		config.addOverride("MediaDialog.SRTP", "3");

		// image share and video share history persistence
		config.addOverride("RCS_IMAGE_SHARE_SAVE_TO_HISTORY", "0");
		config.addOverride("RCS_END_VIDEO_SHARE_ON_EXIT", "1");

		return config;
	}


	/**
	 * The parent config with certificate verification switched on for autoconfig and for the SIP,
	 * MSRP and FT HTTP sockets.
	 */
	private static NetworkConfig createMovistarGermanyAcsCommercialConfig() {
		NetworkConfig config = createMovistarGermanyAcsConfig();
		config.name = "Movistar Germany ACS Commercial";
		
		config.addOverride( "RCSe.AutoConfig.VerifyCert", "1");
		config.addOverride( "SSLSocket.VerifyCertificate", "1" );
		
		config.addOverride("SSLSocket.VerifyCertificate.SIP", "1");
		config.addOverride("SSLSocket.VerifyCertificate.MSRP", "1");
		config.addOverride("SSLSocket.VerifyCertificate.FTHTTP", "1");
		
		return config;
	}

	/**
	 * The parent config plus voice-over-Wi-Fi settings. It removes the DTMF key set in its chain,
	 * turns all three audio codecs on, and sets MSRP certificate verification to 0 while SIP
	 * verification stays at 1.
	 */
	private static NetworkConfig createMovistarGermanyAcsVowifiConfig() {
		NetworkConfig config = createMovistarGermanyAcsConfig();
		config.name = "Movistar Germany ACS VoWiFi";

		config.addOverride("MediaDialog.100rel", "1");
		config.removeOverride("MediaDialog.DTMF" );
		
		config.addOverride("Codec.AMR", "1");
		config.addOverride("Codec.AMRWB", "1");
		config.addOverride("Codec.G711", "1");
		
		config.addOverride("Stack.SipInstance", "1");
		config.addOverride("Stack.SipInstance.UUID.DeviceBased", "1");
		
		config.addOverride( "ServiceScheme.RcsIpCall", "1");
		
		config.addOverride("CallManager.PhoneContext", "1");		
				
		// Both number lists are single semicolon-separated strings, and this builder does not
		// interpret their entries.
		config.addOverride("VoWiFi.DialOnCS", "110?;112?;115;+49115;0049115;116117;911;22499;222222;22666;*?;#?;01798294");
		config.addOverride("VoWiFi.EmergencyNumbers", "110?;112?;911;118;119;116117;000;08;999");
		config.addOverride("Precondition.Policy", "VoWiFi");
        
		config.addOverride("MMTel.IncomingCallTimeout", "45");

		config.addOverride("Cap.ApiVersion", "2");

		config.addOverride("Cap.BaseUrl", "https://cap.vendor.example");
		config.addOverride("voicemail_uri", "sip:+490000000000@operator-e.example");

		config.addOverride("WiFiCall.AutoPlaceCsCallResponseCode", "403;408;487;500;503;504;603" );
		
		config.addOverride("Client.SsslCnameDerivation", "2");
		
		config.addOverride("SSLSocket.VerifyCertificate", "1" );
		config.addOverride("SSLSocket.VerifyCertificate.SIP", "1" );
		config.addOverride("SSLSocket.VerifyCertificate.MSRP", "0" );

		config.addOverride("TLS.Cert.Server", "symantec");


		return config;
	}

	/**
	 * The parent ACS config plus H.264 packetisation limits, FT resume, group chat, DNS and
	 * address-change keys, and it removes the EscapePlus key its parent added. Besides its own
	 * branch, createConfigByName calls it for one more entry, whose result carries this builder's
	 * name.
	 */
	private static NetworkConfig createMovistarGermanyAcsConfig() {
		NetworkConfig config = createMovistarAcsConfig();
		config.name = "Movistar Germany ACS";

		config.addOverride( "H264RtpPacker.AllowStapA", "0" );
		config.addOverride("Codec.H264.MaxPkt", "1000");
		config.addOverride( "RCS.FT.Resume", "1" );
		config.removeOverride("RCSe.Autoconfig.Telefonica");
		config.removeOverride("RCSe.AutoConfig.EscapePlus");
		config.addOverride("RCS.Chat.180AutoAccept", "0");
		config.addOverride("RCS_FULLY_INTEGRATED_INBOX_AS_DEFAULT", "1");
		config.addOverride("RCSe.Autoconfig.OtpTimeout", "300000");
		config.addOverride("Stack.SipInstance.UUID.DeviceBased", "1");
		config.addOverride("RCS.GroupChat.RejoinBye503", "0");
		config.addOverride("Client.ClearDnsCacheOnAddressChange", "1");
		config.addOverride("Client.RediscoverOnTechChange", "1");
		config.addOverride("RCS.GroupChat.MinDelayReinvite", "5000");
		config.addOverride("SIP.Transport.NoResponseTimeout", "120000");
		config.addOverride("Codec.H264.SetNalSize", "0");

		return config;
	}

	/**
	 * Adds a single autoconfig key set to 0 to the parent ACS config; two further builders start
	 * here.
	 */
	private static NetworkConfig createMovistarMultiAcsConfig() {
		NetworkConfig config = createMovistarAcsConfig();
		config.name = "Movistar Multi ACS";

		config.addOverride("RCSe.Autoconfig.Telefonica", "0");

		return config;
	}



	/**
	 * Spells out the FT HTTP switch and server keys inline instead of calling
	 * applyFtHttpOverrides. It uses HTTP as the default mechanism and adds a geolocation push
	 * session key, but leaves out the helper's geolocation auth and RCS.VS.OutsideCall keys.
	 */
	private static NetworkConfig createMovistarAcsFtHttpConfig() {
		NetworkConfig config = createMovistarAcsConfig();
		config.name = "Movistar ACS - FT HTTP";

		config.addOverride( "Client.FtHttp", "1" );

		config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "https://cgp.vendor.example/ft-http/" );
		config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "ftuser" );
		config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "<FT_HTTP_PASSWORD>" );
		config.addOverride( "OverrideOma[APPLICATION/IM/ftDefaultMech]", "HTTP" );
		
		config.addOverride("RCS.GeoPush.StandAloneSession", "1");

		return config;
	}

	/**
	 * The multi ACS config plus the RCS.VS.OutsideCall and geolocation pull keys that the FT HTTP
	 * helper also adds, a send-in-chat geolocation key, the VoIP enables and a device-based SIP
	 * instance UUID.
	 */
	private static NetworkConfig createMovistarMultiAcsBlackbirdConfig() {
		NetworkConfig config = createMovistarMultiAcsConfig();
		config.name = "Movistar Multi ACS Blackbird";
		
		config.addOverride( "RCS.VS.OutsideCall", "1" );
		config.addOverride( "RCS.GeoPull.Summit", "1" );

		config.addOverride( "RCS.GeoPush.SendInChat", "1" );
		
		config.addOverride( "TotalComms.enableVoIP", "1" );
		config.addOverride( "TotalComms.enableVCoIP", "1" );

		config.addOverride("Stack.SipInstance.UUID.DeviceBased", "1");

		return config;
	}
	
	// Blackbird variants enable RCS 5.1 autoconfig; hot-fix variants clear the FT HTTP server settings instead
	private static void applyMetaOptions(NetworkConfig config, boolean autoConfigEveryBoot) {
		// Runs before the branch, so every caller loses the every-boot autoconfig key whichever
		// flag it passes; neither branch adds that key back.
		config.removeOverride( "RCSe.Autoconfig.EveryBoot" );
		
		// When the flag is true, this adds an autoconfig key and an incoming-message switch key.
		// When it is false, it adds vendor, SSL logging and telephony-support keys, removes that
		// autoconfig key and sets the four FT HTTP server keys to empty strings.
		if (autoConfigEveryBoot) { 
			config.addOverride( "RCSe.AutoConfig.RCS51", "1" );
			config.addOverride("Android.AllowSwitchOnIncomingMsg", "1");
		} else {
			config.addOverride("Android.Device.ClientVendor", "SUMT" );
			
			config.addOverride("SSL.Logging", "1");
			config.addOverride("ServiceScheme.TelephonySupport", "0xffff");
			
			config.removeOverride( "RCSe.AutoConfig.RCS51" );

			// Empty strings are values, not removals, so these keys stay present but blank even
			// where an ancestor had filled them in.
			config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "" );
			config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "" );
			config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "" );
			config.addOverride( "OverrideOma[APPLICATION/IM/ftDefaultMech]", "" );
		
		}
	}
	
	/**
	 * The multi ACS config with the true branch of applyMetaOptions; two more builders extend this
	 * one.
	 */
	private static NetworkConfig createMeta3BlackbirdTfConfig() {
		NetworkConfig config = createMovistarMultiAcsConfig();
		config.name = "Meta3 - Blackbird on TF";

		applyMetaOptions( config, true );
		
		return config;
	}

	/**
	 * The parent ACS config with the share-on-exit key and a geolocation pull key removed and an
	 * autoconfig key set to 0, followed by the false branch of applyMetaOptions.
	 */
	private static NetworkConfig createMeta3HotFixesTfConfig() {
		NetworkConfig config = createMovistarAcsConfig();
		config.name = "Meta3 - HotFixes on TF";

		config.removeOverride( "RCS_END_VIDEO_SHARE_ON_EXIT" );
		config.addOverride("RCSe.Autoconfig.Telefonica", "0");
		config.removeOverride("RCS.GeoPull.Summit" );
		
		applyMetaOptions( config, false );

		return config;
	}

	/**
	 * Adds only handset vendor and model keys. It sets no name, so its config is named by the
	 * builder it starts from.
	 */
	private static NetworkConfig createMeta3BlackbirdTfSamsungConfig() {
		NetworkConfig config = createMeta3BlackbirdTfConfig();

		config.addOverride("Android.Device.HandsetVendor","sams");
		config.addOverride("Android.Device.HandsetModel","GT-I9300");

		return config;
	}

	/**
	 * Built on the ACS builder that removes two vendor autoconfig keys, then runs the true branch.
	 * The name set here is what the returned config carries, whatever name selected the branch.
	 */
	private static NetworkConfig createMeta3BlackbirdTelcelConfig() {
		NetworkConfig config = createAmxProductionAcsGsmaConfig();
		config.name = "Meta 3 - Blackbird for Telcel";
		
		applyMetaOptions( config, true );
		
		return config;
	}

	/**
	 * Same base as the builder above, but with the false branch of applyMetaOptions.
	 */
	private static NetworkConfig createMeta3HotFixesTelcelConfig() {
		NetworkConfig config = createAmxProductionAcsGsmaConfig();
		config.name = "Meta 3 - HotFixes for Telcel";

		applyMetaOptions( config, false );

		return config;
	}

	/**
	 * Extends the hot-fix builder, which has already run the false branch. Running it again after
	 * these autoconfig and user-agent keys repeats the removals and the blank FT HTTP values on
	 * the final config.
	 */
	private static NetworkConfig createMeta3HotFixesOrangeConfig() {
		NetworkConfig config = createMeta3HotFixesTfConfig();
		config.name = "Meta3 - HotFixes on Orange";
		
		config.addOverride("RCSe.AutoConfig.EscapePlus", "1");
		config.addOverride("RCSe.Autoconfig.UserAgent","IM-client/OMA1.0");
		config.addOverride("Android.UserAgent","IM-client/OMA1.0");
		config.addOverride("RCSe.Autoconfig.Orange", "1");
		config.removeOverride("RCSe.Autoconfig.Telefonica");
		
		applyMetaOptions( config, false ); 

		return config;
	}

	/**
	 * The root ACS config without sdump, followed by the false branch.
	 */
	private static NetworkConfig createMeta3HotFixesVodafoneConfig() {
		NetworkConfig config = createVodafoneJoynAcsConfig();
		config.name = "Meta3 - HotFixes on Vodafone";

		config.removeOverride( "sdump" );

		applyMetaOptions( config, false );

		return config;
	}

	/**
	 * The partner ACS config without sdump, followed by the true branch.
	 */
	private static NetworkConfig createMeta3BlackbirdVodafoneConfig() {
		NetworkConfig config = createVodafonePartnersAcsConfig();
		config.name = "Meta3 - Blackbird on Vodafone";
		
		config.removeOverride( "sdump" );
		
		applyMetaOptions( config, true );
		
		return config;
	}

	/**
	 * Extends the blackbird builder, which has already run the true branch, and runs it again
	 * after adding its own autoconfig and user-agent keys.
	 */
	private static NetworkConfig createMeta3BlackbirdOrangeConfig() {
		NetworkConfig config = createMeta3BlackbirdTfConfig();
		config.name = "Meta3 - Blackbird on Orange";

		config.addOverride("RCSe.AutoConfig.EscapePlus", "1");
		config.addOverride("RCSe.Autoconfig.UserAgent","IM-client/OMA1.0");
		config.addOverride("Android.UserAgent","IM-client/OMA1.0");
		config.addOverride("RCSe.Autoconfig.Orange", "1");

		config.removeOverride("RCSe.Autoconfig.Telefonica");
		
		applyMetaOptions( config, true );

		return config;
	}
	

	/**
	 * Turns the parent ACS config into a fixed-proxy, non-polling, non-directory config.
	 * Autoconfig is off, proxy and domain are given as overrides and per-transport keys,
	 * wifiSignalling and psSignalling get separate transports, geolocation auth is on, and the IMS
	 * FT HTTP helper runs last.
	 */
	private static NetworkConfig createMovistarCore12aImtConfig() {
		NetworkConfig config = createMovistarAcsConfig();
		config.name = "Movistar core12a imt.telefonica.net";
		config.isDirectory = false;
		config.hasPolling = false;

		config.addOverride("RCSe.Autoconfig", "0");

		config.addOverride( "oblafen_proxy", "sip:10.73.44.242:5070" );
		config.addOverride( "oblafen_domain", "imt.operator-f.example" );

		config.addOverride( "Proxy.Transport.UDP", "sip:10.73.44.242:5070" );
		config.addOverride( "Proxy.Transport.TCP", "sip:203.0.113.30:5070;transport=TCP" );

		config.addOverride( "OverrideOma[APPLICATION/OTHER/transportProto/wifiSignalling]",	"SIPoTCP" );
		config.addOverride( "OverrideOma[APPLICATION/OTHER/transportProto/psSignalling]",		"SIPoUDP" );

		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPullAuth]", "1" );

		// Runs last, so any FT HTTP values it adds come after everything else in this builder.
		applyImsFtHttpOverrides( config );
		return config;
	}


	// Only applied once an IMS user name is configured
	private static void applyImsFtHttpOverrides(NetworkConfig config) {

		// The SettingsController lookup sits inside the try along with everything else, so any
		// exception is printed and swallowed. The caller then carries on with whatever overrides
		// had already been added.
		try {
		
			// Read each time a builder calls this helper, so the result depends on the setting at
			// config-build time; a null value means nothing is added.
			String userName = SettingsController.getInstance().getSetting("IMS_USERNAME");
			
			if (userName != null) {
				// Strips a leading +34 (three characters) or, failing that, a leading 34 (two
				// characters), so +34600111222 and 34600111222 both become 600111222. Any other
				// value is left as it is.
				if (userName.startsWith("+34")) {
					userName = userName.substring(3);
				} else {
					if (userName.startsWith("34")) {
						userName = userName.substring(2);
					}
				}
			
				// These four OMA values are fixed literals, with HTTP as the default mechanism,
				// and they are added together with the FT HTTP switch and resume keys below.
				config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "https://203.0.113.40:8447" );
				config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "600000000@TESTLAB" );
				config.addOverride( "OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "<IMS_FT_HTTP_PASSWORD>" );
				config.addOverride( "OverrideOma[APPLICATION/IM/ftDefaultMech]", "HTTP" );
		
				config.addOverride( "Client.FtHttp", "1" );
				config.addOverride( "RCS.FT.Resume", "1" );
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}		
	}

	/**
	 * Like the imt builder, but for another domain: it adds a conference factory URI, turns
	 * MMTel.BestEffort off and IM capability always on, and also ends with the IMS FT HTTP helper.
	 */
	private static NetworkConfig createMovistarCore12aMovistarEsConfig() {
		NetworkConfig config = createMovistarAcsConfig();
		config.name = "Movistar core12a movistar.es";
		config.isDirectory = false;
		config.hasPolling = false;

		config.addOverride("im_conf_factory_uri", "sip:rcseconferenceuri@d1im1.operator-g.example");
		
		config.addOverride("RCSe.Autoconfig", "0");

		config.addOverride( "oblafen_proxy", "sip:203.0.113.30:5070" );
		config.addOverride( "oblafen_domain", "operator-g.example" );

		config.addOverride( "MMTel.BestEffort", "0" );
		config.addOverride( "IM_CAP_ALWAYS_ON", "1" );

		config.addOverride( "Proxy.Transport.UDP", "sip:203.0.113.30:5070" );
		config.addOverride( "Proxy.Transport.TCP", "sip:203.0.113.30:5070;transport=TCP" );

		config.addOverride( "OverrideOma[APPLICATION/OTHER/transportProto/wifiSignalling]",	"SIPoTCP" );
		config.addOverride( "OverrideOma[APPLICATION/OTHER/transportProto/psSignalling]",		"SIPoUDP" );
				
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1" );
		config.addOverride( "OverrideOma[APPLICATION/SERVICES/geolocPullAuth]", "1" );

		applyImsFtHttpOverrides( config );
		return config;
	}


	/**
	 * A standalone directory builder with fixed domain and proxy fields plus H.263, VP8, RTP
	 * demux, audio and PIDF trace overrides. Four builders start from it directly and one more
	 * through the internal builder, so they all share these values.
	 */
	private static NetworkConfig createVerizonExternalConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Verizon External";
		config.isDirectory = true;
		config.directoryUrl = "http://203.0.113.10/services/directory/";
		config.domain = "ims.operator-a.example";
		config.proxy = "sip:172.31.117.72:5060;type=NSN_ALU";

		config.addOverride("Codec.H263.Bitrate", "320000");
		
		config.addOverride("Codec.VP8.KeyframeMaxDist", "30");
		
		config.addOverride("MediaDialog.RTPDemux", "1");
		config.addOverride( "Wavein.agc", "1" );
		config.addOverride( "agc.lower", "180" );
		config.addOverride( "agc.upper", "350" );

		config.addOverride("Debug.TracePIDF", "1");

		return config;
	}




	/**
	 * The base of its own directory family. It sets a directory URL, the H.263 bitrate, the audio
	 * set, certificate verification off, file transfer on and CallManager.RemoveVideoWhenHolding
	 * to 0. The P2P and RCS-E builders start from it, and the RCS-E builder is in turn the parent
	 * of four more.
	 */
	private static NetworkConfig createSummitConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Summit";
		config.isDirectory = true;
		config.directoryUrl = "http://cgp.vendor.example/services/directory/";

		config.addOverride("Codec.H263.Bitrate", "320000");
		config.addOverride( "Wavein.agc", "1" );
		config.addOverride( "agc.lower", "180" );
		config.addOverride( "agc.upper", "350" );

		// createDirectoryConfig entries do not set this certificate key at all.
		config.addOverride( "SSLSocket.VerifyCertificate", "0" );

		config.addOverride( "RCSFileTransfer.Enable","1");

		config.addOverride("CallManager.RemoveVideoWhenHolding","0");

		return config;
	}
	
	
	/**
	 * The RCS-E directory config with the FT HTTP helper applied; the directory URL stays the
	 * RCS-E one.
	 */
	private static NetworkConfig createSummitFtHttpConfig() {
		NetworkConfig config = createSummitRcsEConfig();
		config.name = "Summit FT HTTP";
		
        applyFtHttpOverrides( config );
		
		return config;	
	}

	/**
	 * Only the URL and the name change; every override comes from the base builder.
	 */
	private static NetworkConfig createSummitP2pConfig() {
		NetworkConfig summitP2pConfig = createSummitConfig();
		summitP2pConfig.directoryUrl = "http://cgp.vendor.example/services/directory/summit2-p2p/";
		summitP2pConfig.name = "Summit P2P";

		return summitP2pConfig;
	}
	
	/**
	 * Adds the device-orientation key to the base config; four builders start from this one.
	 */
	private static NetworkConfig createSummitRcsEConfig() {
		NetworkConfig summitRcsEConfig = createSummitConfig();
		summitRcsEConfig.name = "Summit RCS-E";
		summitRcsEConfig.isDirectory = true;
		summitRcsEConfig.directoryUrl = "http://cgp.vendor.example/services/directory/summit-rcse/";

		summitRcsEConfig.addOverride("MediaDialog.DeviceOrientationExt", "1");

		return summitRcsEConfig;
	}

	/**
	 * Repeats the parent's device-orientation override and changes the name and URL.
	 */
	private static NetworkConfig createSummitPbxConfig() {
		NetworkConfig summitPbxConfig = createSummitRcsEConfig();
		summitPbxConfig.name = "Summit PBX";
		summitPbxConfig.isDirectory = true;
		summitPbxConfig.directoryUrl = "http://cgp.vendor.example/services/directory/summit-pbx/";

		summitPbxConfig.addOverride("MediaDialog.DeviceOrientationExt", "1");

		return summitPbxConfig;
	}

	/**
	 * Changes only the name and URL; isDirectory stays true from the base.
	 */
	private static NetworkConfig createSummitRcsEP2pConfig() {
		NetworkConfig summitRcsEP2pConfig = createSummitRcsEConfig();
		summitRcsEP2pConfig.name = "Summit RCS-E P2P";
		summitRcsEP2pConfig.directoryUrl = "http://cgp.vendor.example/services/directory/summit-rcse-p2p/";

		return summitRcsEP2pConfig;
	}

	private static NetworkConfig createSummitVolteConfig() {
		NetworkConfig summitVolteConfig = createSummitRcsEConfig();
		summitVolteConfig.name = "Summit VoLTE";
		summitVolteConfig.directoryUrl = "http://cgp.vendor.example/services/directory/summit-volte/";

		return summitVolteConfig;
	}

	/**
	 * A stub entry: isStub is true, it is not a directory, and it has no overrides at all, not
	 * even the audio set.
	 */
	private static NetworkConfig createStubConfig() {
		NetworkConfig stubConfig = new NetworkConfig();

		stubConfig.name = "Stub";
		stubConfig.isStub = true;
		stubConfig.isDirectory = false;

		return stubConfig;
	}
}
