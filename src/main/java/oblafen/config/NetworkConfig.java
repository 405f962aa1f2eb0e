package oblafen.config;

public class NetworkConfig
{
}
