package oblafen.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkConfigLoaderTest
{
    private static final String SHIPPED = "/com/meldevo/beam/app/config.xml";

    @Test
    public void shippedConfigGivesTheSettingsAndEveryOfferedNetwork() throws Exception
    {
        AppSettings settings = NetworkConfigLoader.loadConfig(SHIPPED);
        assertFalse(settings.logsDisabled);
        assertTrue(settings.featureEnabled);
        assertTrue(settings.chatEnabled);

        String[] names = NetworkConfigLoader.getConfigNames(SHIPPED);
        List configs = NetworkConfigLoader.getAllConfigs(settings);
        assertEquals(names.length, configs.size());
        NetworkConfig first = NetworkConfigLoader.getConfigAt(settings, 0);
        assertEquals(names[0], first.name);
        first.validate();

        String domain = settings.domain;
        assertEquals("localhost", domain);
    }

    @Test
    public void unknownSettingsAndBadFlagsFailTheLoad()
    {
        for (String file : new String[] { "/oblafen/config/unknown-setting.xml", "/oblafen/config/bad-flag.xml", "/oblafen/config/missing.xml" })
        {
            try
            {
                NetworkConfigLoader.loadConfig(file);
                fail(file + " loaded");
            }
            catch (IOException expected)
            {
            }
        }
    }

    @Test
    public void overridesComeBeforeTheNetworksDomainAndProxy() throws Exception
    {
        NetworkConfig config = new NetworkConfig();
        config.name = "test";
        config.domain = "example.net";
        config.proxy = "sip:127.0.0.1:5060";
        config.addOverride("oblafen_domain_port", "5061");
        assertEquals("example.net", config.getString("oblafen_domain"));
        assertEquals(5061, config.getInt("oblafen_domain_port", 0));

        config.put("oblafen_domain", "localhost");
        config.addOverride("broken", "x5");
        Map<String, String> all = config.getAllSettings();
        assertEquals("localhost", all.get("oblafen_domain"));
        assertEquals("sip:127.0.0.1:5060", all.get("oblafen_proxy"));
        assertEquals(7, config.getInt("broken", 7));

        config.removeOverride("oblafen_domain");
        assertEquals("example.net", config.get("oblafen_domain"));
        assertNull(config.getValue("missing"));
    }

    @Test
    public void directoryNetworksNeedADirectoryUrl()
    {
        NetworkConfig config = new NetworkConfig();
        config.name = "dir";
        config.isDirectory = true;
        try
        {
            config.validate();
            fail("validated");
        }
        catch (OblafenException expected)
        {
            assertEquals(3, expected.getCode());
        }
        config.directoryUrl = "http://localhost/directory/";
        try
        {
            config.validate();
        }
        catch (OblafenException e)
        {
            fail(e.getMessage());
        }
    }
}
