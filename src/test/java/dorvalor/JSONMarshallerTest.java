/*
 * Checks that JSONMarshaller turns each kind of server text into objects: settings, events,
 * cashiers with and without a current customer, on-hold entries and pools, and the queue size. The
 * texts are built from shared constants that nest one another. The last test expects a missing key
 * or malformed text to raise QueueSystemException rather than give default values.
 */
package dorvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class JSONMarshallerTest {

	/**
	 * customerCode "A7" differs from number 7, so the test shows which key the code is read from.
	 */
	private static final String CUSTOMER = "{\"customerId\":\"c7\",\"number\":7,\"customerCode\":\"A7\",\"entryTime\":1700000000}";
	/**
	 * An explicit null currentCustomer, which must give a null Customer rather than fail.
	 */
	private static final String FREE_CASHIER = "{\"cashierId\":2,\"number\":5,\"description\":\"Balie 2\",\"inUse\":false,\"currentCustomer\":null}";
	private static final String BUSY_CASHIER = "{\"cashierId\":1,\"number\":4,\"description\":\"Balie 1\",\"inUse\":true,\"currentCustomer\":" + CUSTOMER + "}";

	@Test
	public void settings() throws QueueSystemException {
		QueueSystemSettings settings = JSONMarshaller.deserializeSettings("{\"advanced\":true,\"lowestNumber\":10,\"highestNumber\":99}");
		assertTrue(settings.isAdvanced());
		assertEquals(10, settings.getLowestNumber());
		assertEquals(99, settings.getHighestNumber());
	}

	@Test
	public void eventDataIsKeptAsJsonTextOrPlainString() throws QueueSystemException {
		// An event keeps its data as JSON text, so a nested object is parsed a second time by
		// deserializeCashier.
		QueueSystemEvent changed = JSONMarshaller.deserializeEvent("{\"name\":\"CashierChanged\",\"data\":" + BUSY_CASHIER + "}");
		assertEquals(QueueSystemEventTypes.CASHIER_CHANGED, changed.getEventType());
		assertEquals("Balie 1", JSONMarshaller.deserializeCashier(changed.getData()).getDescription());

		// A string data value comes back without its quotes: "c7" in the JSON gives c7.
		QueueSystemEvent removed = JSONMarshaller.deserializeEvent("{\"name\":\"CustomerRemovedFromOnHoldPool\",\"data\":\"c7\"}");
		assertEquals(QueueSystemEventTypes.CUSTOMER_REMOVED_FROM_ONHOLD_POOL, removed.getEventType());
		assertEquals("c7", removed.getData());

		// An unrecognized name gives a null event type rather than an exception.
		assertNull(JSONMarshaller.deserializeEvent("{\"name\":\"Unknown\",\"data\":1}").getEventType());
	}

	@Test
	public void cashiersWithAndWithoutCurrentCustomer() throws QueueSystemException {
		List<Cashier> cashiers = JSONMarshaller.deserializeCashiers("[" + BUSY_CASHIER + "," + FREE_CASHIER + "]");
		assertEquals(2, cashiers.size());
		Cashier busy = cashiers.get(0);
		assertEquals(1, busy.getCashierId());
		assertEquals(4, busy.getNumber());
		assertTrue(busy.isInUse());
		Customer customer = busy.getCurrentCustomer();
		assertEquals("c7", customer.getCustomerId());
		assertEquals(7, customer.getNumber());
		assertEquals("A7", customer.getCode());
		assertEquals(1700000000, customer.getEntryTime());
		assertFalse(cashiers.get(1).isInUse());
		assertNull(cashiers.get(1).getCurrentCustomer());
	}

	@Test
	public void customersOnHoldAndQueueSize() throws QueueSystemException {
		String onHold = "{\"customer\":" + CUSTOMER + ",\"sourceCashier\":" + FREE_CASHIER + "}";
		CustomerOnHold single = JSONMarshaller.deserializeCustomerOnHold(onHold);
		// toString joins the customer code with the source cashier's description.
		assertEquals("A7 (In wacht gezet door Balie 2)", single.toString());
		List<CustomerOnHold> pool = JSONMarshaller.deserializeCustomersOnHold("[" + onHold + "]");
		assertEquals("c7", pool.get(0).getCustomer().getCustomerId());
		assertEquals(2, pool.get(0).getSourceCashier().getCashierId());
		// The size is read from an object's queueSize key; a bare number fails below.
		assertEquals(3, JSONMarshaller.deserializeQueueSize("{\"queueSize\":3}"));
	}

	@Test
	public void missingKeysAndMalformedTextFail() {
		// highestNumber is missing.
		assertThrows(QueueSystemException.class, () -> JSONMarshaller.deserializeSettings("{\"advanced\":true,\"lowestNumber\":1}"));
		// The text ends in the middle of the object.
		assertThrows(QueueSystemException.class, () -> JSONMarshaller.deserializeSettings("{\"advanced\":true,"));
		// Without the inUse and currentCustomer keys the cashier is refused, unlike FREE_CASHIER,
		// whose currentCustomer is an explicit null.
		assertThrows(QueueSystemException.class, () -> JSONMarshaller.deserializeCashier("{\"cashierId\":1,\"number\":1,\"description\":\"x\"}"));
		// An entry without sourceCashier fails even inside a list.
		assertThrows(QueueSystemException.class, () -> JSONMarshaller.deserializeCustomersOnHold("[{\"customer\":" + CUSTOMER + "}]"));
		// An event needs its data key, although the data itself may be null.
		assertThrows(QueueSystemException.class, () -> JSONMarshaller.deserializeEvent("{\"name\":\"CashierChanged\"}"));
		assertThrows(QueueSystemException.class, () -> JSONMarshaller.deserializeQueueSize("3"));
	}
}
