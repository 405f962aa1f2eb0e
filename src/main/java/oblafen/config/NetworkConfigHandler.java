package oblafen.config;

public class NetworkConfigHandler
{
}
