/*
 * Plain value holder for a customer decoded from server JSON; customerId is the key used to match
 * entries in the on-hold pool.
 */
package dorvalor;

public class Customer {

	String customerId;
	
	int number;
	
	String code;
	
	int entryTime;

	public Customer(String customerId, int number, String code, int entryTime) {
		this.customerId = customerId;
		this.number = number;
		this.code = code;
		this.entryTime = entryTime;
	}

	public String getCustomerId() {
		return customerId;
	}

	public int getNumber() {
		return number;
	}

	public String getCode() {
		return code;
	}

	public int getEntryTime() {
		return entryTime;
	}	
}
