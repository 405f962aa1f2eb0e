package oblafen.sharing;

public interface SharingService
{
}
