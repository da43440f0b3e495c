package dorvalor;

/**
 * Listener definition that can be used to listen to CashierChangedEvents.
 *
 */
public interface CashierChangedListener {
	
	/**
	 * Called on the channel's reader thread for every CASHIER_CHANGED message.
	 */
	public void cashierChanged(CashierChangedEvent event);

}
