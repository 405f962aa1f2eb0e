package oblafen.mmtel;

public class TasCDIVRule
{
}
