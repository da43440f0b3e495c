package dorvalor;

import java.util.EventObject;

/**
 * Carries the new connection state of a Client: true once connected, false once the channel is down.
 */
public class ConnectedChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private boolean connected;
	
	public ConnectedChangedEvent(Object source, boolean connected) {
		super(source);
		this.connected = connected;
	}
	
	public boolean isConnected() {
		return connected;
	}

}
