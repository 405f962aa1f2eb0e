package oblafen.whiteboard;

public interface WhiteboardSession
{
}
