package oblafen;

public class EmergencyAddress
{
}
