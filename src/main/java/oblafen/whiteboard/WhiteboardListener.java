package oblafen.whiteboard;

public interface WhiteboardListener
{
}
