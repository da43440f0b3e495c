/*
 * Callbacks an InboundChannel invokes for each received line and when its stream stops.
 */
package dorvalor;

public interface ChannelListener {

    public void channelDown();

    public void messageReceived(String message) throws QueueSystemException;
}
