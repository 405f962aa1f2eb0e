package oblafen.config;

public class StackConfig
{
}
