/*
 * Pairs a held customer with the cashier that put them on hold; toString gives the customer code
 * followed by that cashier's description, in Dutch.
 */
package dorvalor;

public class CustomerOnHold {

	private Customer customer;

	private Cashier sourceCashier;

	public CustomerOnHold(Customer customer, Cashier sourceCashier) {
		this.customer = customer;
		this.sourceCashier = sourceCashier;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Cashier getSourceCashier() {
		return sourceCashier;
	}

	@Override
	public String toString() {
		return String.format("%s (In wacht gezet door %s)", customer.getCode(), sourceCashier.getDescription());
	}

}
