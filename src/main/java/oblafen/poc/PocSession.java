package oblafen.poc;

public interface PocSession
{
}
