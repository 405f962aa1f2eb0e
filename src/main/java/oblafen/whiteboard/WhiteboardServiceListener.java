package oblafen.whiteboard;

public interface WhiteboardServiceListener
{
}
