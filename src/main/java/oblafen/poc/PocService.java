package oblafen.poc;

public interface PocService
{
}
