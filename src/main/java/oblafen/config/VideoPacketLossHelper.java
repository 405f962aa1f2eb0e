package oblafen.config;

public class VideoPacketLossHelper
{
}
