package oblafen.history;

public class EnrichedCallTable
{
}
