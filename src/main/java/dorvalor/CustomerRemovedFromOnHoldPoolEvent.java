/*
 * Event object that names a customer who left the on-hold pool by customer id only, without
 * carrying a Customer object.
 */
package dorvalor;

import java.util.EventObject;

public class CustomerRemovedFromOnHoldPoolEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private String customerId;
	
	public CustomerRemovedFromOnHoldPoolEvent(Object source, String customerId) {
		super(source);
		this.customerId = customerId;
	}
	
	public String getCustomerId() {
		return customerId;
	}

}
