package oblafen.webgw;

public interface ServiceListener
{
}
