package oblafen.v;

public interface ServiceStateListener
{
}
