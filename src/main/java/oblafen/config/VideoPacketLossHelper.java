package oblafen.config;

import android.content.Context;

import com.meldevo.oblafen.settings.PreferencesController;

import oblafen.OblafenClient;

/**
 * Video settings for testing: the packet loss simulation the video performance screen switches
 * on, and the video resolution used when none is chosen.
 */
public final class VideoPacketLossHelper
{
    /** Width and height of the video when no resolution is chosen (VGA). */
    public static final int[] DEFAULT_RESOLUTION = new int[] { 640, 480 };
    public static final int[] DEFAULT_VIDEO_RESOLUTION = DEFAULT_RESOLUTION;

    /** The stack setting that holds the loss pattern; empty means no loss. */
    public static final String CONFIG_PACKET_LOSS_PATTERN = "Debug.VideoPacketLossPattern";

    private VideoPacketLossHelper()
    {
    }

    /**
     * Hands the stored loss pattern to the stack when the simulation is on, and an empty pattern
     * when it is off. pattern, when not null, is used instead of the stored one. Nothing happens
     * without a client.
     */
    public static void applyPacketLossSimulation(Context context, OblafenClient client, String pattern)
    {
        if (client == null)
        {
            return;
        }
        String value = "";
        if (PreferencesController.isPacketLossSimulationEnabled(context))
        {
            value = pattern != null ? pattern : PreferencesController.getPreference(context, PreferencesController.USER_PREF_PACKETLOSS_PATTERN, "");
        }
        client.setConfig(CONFIG_PACKET_LOSS_PATTERN, value == null ? "" : value);
    }
}
