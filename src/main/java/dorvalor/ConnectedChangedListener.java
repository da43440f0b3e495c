/*
 * Notified by Client when the push connection drops or is brought back.
 */
package dorvalor;

public interface ConnectedChangedListener {
	
	public void connectedChanged(ConnectedChangedEvent event);

}
