package oblafen.config;

public class AppSettings
{
}
