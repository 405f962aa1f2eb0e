package oblafen.v;

public interface ServiceListener
{
}
