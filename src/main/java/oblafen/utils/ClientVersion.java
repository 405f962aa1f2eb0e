package oblafen.utils;

import java.io.Serializable;

/**
 * What the licensing server answered about this client's version: the status ("ok",
 * "upgrade-optional", "upgrade-required" or a refusal), the reason, and where a newer version is.
 */
public class ClientVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The raw answer of the server. */
    public String result;
    /** "ok" when this version may be used. */
    public String status;
    public String reason;
    /** "upgrade-required" or "upgrade-optional" when a newer version exists. */
    public String upgradeType;
    /** The newer version. */
    public String version;
    public String versionName;
    /** A page to open for the newer version. */
    public String url;
    /** The package file of the newer version. */
    public String downloadUrl;

    /**
     * The server accepted this version.
     */
    public boolean isValid()
    {
        return "ok".equalsIgnoreCase(status);
    }

    /**
     * A newer version is offered and there is a place to get it.
     */
    public boolean canUpgrade()
    {
        boolean offered = "upgrade-required".equalsIgnoreCase(upgradeType) || "upgrade-optional".equalsIgnoreCase(upgradeType);
        return offered && (url != null || downloadUrl != null);
    }

    @Override
    public String toString()
    {
        return "ClientVersion[status=" + status + ", upgradeType=" + upgradeType + ", version=" + version + "]";
    }
}
