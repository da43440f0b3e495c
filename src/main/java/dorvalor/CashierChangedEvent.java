/*
 * Event that passes to its listeners the cashier state DorvaLorClient decoded from a pushed
 * CASHIER_CHANGED message.
 */
package dorvalor;

import java.util.EventObject;

public class CashierChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private Cashier cashier;
	
	public CashierChangedEvent(Object source, Cashier cashier) {
		super(source);
		this.cashier = cashier;
	}
	
	public Cashier getCashier() {
		return cashier;
	}

}
