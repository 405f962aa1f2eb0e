package oblafen.provisioning;

/**
 * A device of the same user that asks to be provisioned with this account.
 */
public class ProvisioningDevice
{
    private final String id;
    private final String displayName;
    private final String description;

    public ProvisioningDevice(String id, String displayName, String description)
    {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
    }

    public String getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return "ProvisioningDevice[id=" + id + ", displayName=" + displayName + "]";
    }
}
