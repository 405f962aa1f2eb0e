package oblafen.provisioning;

public interface ProvisioningManager
{
}
