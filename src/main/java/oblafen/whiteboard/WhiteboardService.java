package oblafen.whiteboard;

public interface WhiteboardService
{
}
