package oblafen;

public class OblafenServiceState
{
}
