package oblafen;

public interface OblafenServiceConnection
{
}
