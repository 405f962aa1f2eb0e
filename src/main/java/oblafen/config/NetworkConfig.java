package oblafen.config;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oblafen.OblafenException;

/**
 * One network the client can sign in to: its name, how its settings are found (directory,
 * provisioning) and the stack settings that override the defaults (name/value strings).
 */
public class NetworkConfig
{
    public String name;
    public boolean isDefault;
    public boolean isStub;
    /** The settings come from a directory server at directoryUrl. */
    public boolean isDirectory;
    public String directoryUrl;
    public boolean hasPolling;
    /** The settings come from provisioning, under provisionId. */
    public boolean isProvisioned;
    public String provisionId;
    public String domain;
    public String proxy;
    /** The network may be selected. */
    public boolean enabled = true;
    /** A locked network runs on the stub client. */
    public boolean locked;

    /** The override settings, name to value. */
    public final Hashtable data = new Hashtable();

    public void addOverride(String key, String value)
    {
        data.put(key, value);
    }

    public void removeOverride(String key)
    {
        data.remove(key);
    }

    public void set(String key, String value)
    {
        addOverride(key, value);
    }

    public void put(String key, String value)
    {
        addOverride(key, value);
    }

    /**
     * The override of key; for "oblafen_domain" and "oblafen_proxy" without an override, the
     * domain and proxy of the network. Null when there is none.
     */
    public String getValue(String key)
    {
        String value = (String) data.get(key);
        if (value == null)
        {
            if ("oblafen_domain".equals(key))
            {
                value = domain;
            }
            else if ("oblafen_proxy".equals(key))
            {
                value = proxy;
            }
        }
        return value;
    }

    public String get(String key)
    {
        return getValue(key);
    }

    public String getString(String key)
    {
        return getValue(key);
    }

    /**
     * defaultValue when the setting is missing or not a number.
     */
    public int getInt(String key, int defaultValue)
    {
        String value = getValue(key);
        if (value != null)
        {
            try
            {
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e)
            {
            }
        }
        return defaultValue;
    }

    public Hashtable asMap()
    {
        return data;
    }

    /**
     * All settings handed to the stack: the overrides plus the domain and proxy of the network.
     */
    public Map<String, String> getAllSettings()
    {
        Map<String, String> all = new HashMap<String, String>();
        for (Object key : data.keySet())
        {
            all.put((String) key, (String) data.get(key));
        }
        if (domain != null && !all.containsKey("oblafen_domain"))
        {
            all.put("oblafen_domain", domain);
        }
        if (proxy != null && !all.containsKey("oblafen_proxy"))
        {
            all.put("oblafen_proxy", proxy);
        }
        return all;
    }

    /**
     * Throws OblafenException(3) for a network without a name, or a directory network without a
     * directory URL.
     */
    public void validate() throws OblafenException
    {
        if (name == null || name.length() == 0)
        {
            throw new OblafenException(3, "network config has no name");
        }
        if (isDirectory && (directoryUrl == null || directoryUrl.length() == 0))
        {
            throw new OblafenException(3, "directory network " + name + " has no directory URL");
        }
    }

    @Override
    public String toString()
    {
        return "NetworkConfig[" + name + "]";
    }
}
