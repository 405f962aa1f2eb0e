package oblafen.service;

public interface Bubble
{
}
