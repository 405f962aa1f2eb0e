package oblafen.call;

/**
 * The video share listener of the call service under the name its users implement.
 */
public interface CallServiceListener extends VideoShareListener
{
}
