/*
 * Holds one cashier desk as the server describes it: id, display number, description and in-use
 * flag are fixed at construction, while the customer being served can be replaced.
 */
package dorvalor;

public class Cashier {
	
	private final int cashierId;
	private final int number;
	private final String description;
	private final boolean inUse;	
	/**
	 * The only mutable field; DorvaLorClient sets it after next, ready, hold and recall calls, and
	 * null means nobody is being served.
	 */
	private Customer customer;
	
	public Cashier(int cashierId, int number, String description, boolean inUse, Customer currentCustomer) {
			this.cashierId = cashierId;
			this.number = number;
			this.description = description;
			this.inUse = inUse;
			this.customer = currentCustomer;
	}	
	
	public int getCashierId() {
		return cashierId;
	}
	
	public int getNumber() {
		return number;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean isInUse() {
		return inUse;
	}
	
	public Customer getCurrentCustomer() {
		return customer;
	}
	
	public void setCurrentCustomer(Customer customer) {
		this.customer = customer;
	}
}
