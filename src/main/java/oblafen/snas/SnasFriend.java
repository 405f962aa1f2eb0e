package oblafen.snas;

public class SnasFriend
{
}
