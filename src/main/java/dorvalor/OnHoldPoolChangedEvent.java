/*
 * Carries the list of customers on hold to an OnHoldPoolChangedListener; the source argument is
 * not stored.
 */
package dorvalor;

import java.util.List;

public class OnHoldPoolChangedEvent {

	private List<CustomerOnHold> customersOnHold;
	
	public OnHoldPoolChangedEvent(Object source, List<CustomerOnHold> customersOnHold) {
		super();
		this.customersOnHold = customersOnHold;
	}
	
	public List<CustomerOnHold> getCustomersOnHold() {
		return customersOnHold;
	}
}
