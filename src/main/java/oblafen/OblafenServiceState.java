package oblafen;

/**
 * The state of the background service and the fault ids of its startup, provisioning and
 * registration; a fault id is 0 when that step did not fail.
 */
public class OblafenServiceState
{
    private final int state;
    private final int startupFaultId;
    private final int provisioningFaultId;
    private final int registrationFaultId;

    public OblafenServiceState(int state, int startupFaultId, int provisioningFaultId, int registrationFaultId)
    {
        this.state = state;
        this.startupFaultId = startupFaultId;
        this.provisioningFaultId = provisioningFaultId;
        this.registrationFaultId = registrationFaultId;
    }

    public int getState()
    {
        return state;
    }

    public int getStartupFaultId()
    {
        return startupFaultId;
    }

    public int getProvisioningFaultId()
    {
        return provisioningFaultId;
    }

    public int getRegistrationFaultId()
    {
        return registrationFaultId;
    }
}
