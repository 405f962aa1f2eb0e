package oblafen.history;

public class EnrichedCallMediaTable
{
}
