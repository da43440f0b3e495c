/*
 * Callback told which on-hold customer was selected.
 */
package solrotro;

public interface CustomerOnHoldSelectedListener {

	void customerOnHoldSelected(CustomerOnHoldSelectedEvent event);
}
