package oblafen.history;

public class CallNote
{
}
