/*
 * Event carrying the on-hold customer chosen in the recall window; DorvaLorFrame ignores it when
 * the customer is null.
 */
package solrotro;

import dorvalor.CustomerOnHold;

import java.util.EventObject;

public class CustomerOnHoldSelectedEvent extends EventObject {

	private CustomerOnHold customerOnHold;
	
	public CustomerOnHoldSelectedEvent(Object source, CustomerOnHold customerOnHold) {
		super(source);
		this.customerOnHold = customerOnHold;
	}
	
	public CustomerOnHold getCustomerOnHold() {
		return customerOnHold;
	}	
}
