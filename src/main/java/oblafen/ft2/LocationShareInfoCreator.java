package oblafen.ft2;

public class LocationShareInfoCreator
{
}
