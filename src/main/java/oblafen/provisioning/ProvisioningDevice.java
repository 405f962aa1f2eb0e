package oblafen.provisioning;

public class ProvisioningDevice
{
}
