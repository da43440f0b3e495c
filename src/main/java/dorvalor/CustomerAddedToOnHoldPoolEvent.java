/*
 * Event object that carries a single CustomerOnHold: the held customer together with the cashier
 * that put them on hold.
 */
package dorvalor;

import java.util.EventObject;

public class CustomerAddedToOnHoldPoolEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private CustomerOnHold customerOnHold;
	
	public CustomerAddedToOnHoldPoolEvent(Object source, CustomerOnHold customerOnHold) {
		super(source);
		this.customerOnHold = customerOnHold;
	}
	
	public CustomerOnHold getCustomerOnHold() {
		return customerOnHold;
	}

}
