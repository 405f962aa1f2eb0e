package oblafen.snas;

public class SnasAlbum
{
}
