package oblafen.utils;

public class ClientVersion
{
}
