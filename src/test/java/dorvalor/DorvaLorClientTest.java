/*
 * Drives DorvaLorClient instances built from default DorvaLorSettings against a QueueServer
 * process that StandIn runs, with several clients acting as separate desks on one server. Tickets
 * are drawn over HTTP through StandIn, as a ticket dispenser would. Tests that depend on pushes
 * collect listener events into blocking queues and wait on them, because the events arrive on
 * another thread.
 */
package dorvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DorvaLorClient as the program builds it from settings.xml, against the queue-server stand-in.
 */
public class DorvaLorClientTest {

	private StandIn standIn;

	/**
	 * A new server process for each test, so each test starts with free cashiers, an empty queue
	 * and pool, and the lowest ticket number.
	 */
	@Before
	public void startStandIn() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void stopStandIn() throws Exception {
		standIn.stop();
	}

	/**
	 * Each call gives an independent client; a second one shows the server's view rather than the
	 * first client's own state.
	 */
	private static DorvaLorClient connect() throws QueueSystemException {
		return new DorvaLorClient(new DorvaLorSettings());
	}

	/**
	 * Gives null after 15 seconds without an event, so the assertion that follows fails instead of
	 * the test hanging.
	 */
	private static <T> T next(BlockingQueue<T> events) throws InterruptedException {
		return events.poll(15, TimeUnit.SECONDS);
	}

	@Test
	public void openCashierAndRefuseOneInUse() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		assertEquals("Balie 1", desk.getActiveCashier().getDescription());
		assertTrue(desk.getActiveCashier().isInUse());

		DorvaLorClient other = connect();
		assertThrows(QueueSystemException.class, () -> other.openCashier(1));
		// get(0) is cashier 1, because the server lists cashiers in the order it created them,
		// with ids from 1.
		assertTrue(other.getCashiers().get(0).isInUse());
	}

	@Test
	public void nextCustomerTakesTheOldestTicketAndFailsOnAnEmptyQueue() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		int first = standIn.drawTicket();
		int second = standIn.drawTicket();
		desk.nextCustomer();
		assertEquals(first, desk.getCurrentCustomer().getNumber());
		desk.nextCustomer();
		assertEquals(second, desk.getCurrentCustomer().getNumber());
		assertThrows(QueueSystemException.class, desk::nextCustomer);
	}

	@Test
	public void readyClearsTheCurrentCustomer() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		standIn.drawTicket();
		desk.nextCustomer();
		desk.customerReady();
		assertNull(desk.getCurrentCustomer());
		// Both the desk's own current customer and its cashier list must show that no customer is
		// being served.
		assertNull(desk.getCashiers().get(0).getCurrentCustomer());
	}

	@Test
	public void holdMovesTheCustomerToThePool() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		int ticket = standIn.drawTicket();
		desk.nextCustomer();
		desk.holdCustomer();
		assertNull(desk.getCurrentCustomer());
		assertEquals(1, desk.getCustomersOnHold().size());
		// A new client starts from the server's pool, so this shows the hold reached the server
		// and not just the desk's list.
		assertEquals(ticket, connect().getCustomersOnHold().get(0).getCustomer().getNumber());
		// The source cashier is the cashier as the server serialized it at the moment of the hold.
		assertEquals("Balie 1", desk.getCustomersOnHold().get(0).getSourceCashier().getDescription());
	}

	@Test
	public void recallMakesTheHeldCustomerCurrent() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		int ticket = standIn.drawTicket();
		desk.nextCustomer();
		desk.holdCustomer();
		desk.recallCustomer(desk.getCustomersOnHold().get(0));
		assertEquals(ticket, desk.getCurrentCustomer().getNumber());
		assertTrue(desk.getCustomersOnHold().isEmpty());
		// The customer left the pool on the server too, not only in the desk's list.
		assertTrue(connect().getCustomersOnHold().isEmpty());
	}

	@Test
	public void queueSizeFollowsTicketsAndNext() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		assertEquals(0, desk.getQueueSize());
		standIn.drawTicket();
		standIn.drawTicket();
		assertEquals(2, desk.getQueueSize());
		desk.nextCustomer();
		// Two tickets give a size of 2, and the next customer taken off the queue leaves 1.
		assertEquals(1, desk.getQueueSize());
	}

	@Test
	public void nextTicketGetsTheUpdatedNumber() throws Exception {
		// 42 is inside the server's default range 1..99; a value outside it would be refused with
		// 400.
		connect().updateNextNumber(42);
		assertEquals(42, standIn.drawTicket());
	}

	@Test
	public void closeCashierFreesItOnTheServer() throws Exception {
		DorvaLorClient desk = connect();
		desk.openCashier(1);
		desk.closeCashier();
		assertNull(desk.getActiveCashier());
		DorvaLorClient other = connect();
		assertFalse(other.getCashiers().get(0).isInUse());
		// Would throw 409 if closing had left the connectionUuid on the cashier.
		other.openCashier(1);
	}

	@Test
	public void otherDeskSeesOpenHoldAndRecallThroughPushes() throws Exception {
		// The watcher only learns of other desks' changes through its push stream; hold and recall
		// events skip the acting desk's own connection.
		DorvaLorClient watcher = connect();
		BlockingQueue<Cashier> changed = new LinkedBlockingQueue<Cashier>();
		BlockingQueue<Integer> poolSizes = new LinkedBlockingQueue<Integer>();
		watcher.addCashierChangedListener(e -> changed.add(e.getCashier()));
		watcher.addOnHoldPoolChangedListener(e -> poolSizes.add(e.getCustomersOnHold().size()));

		DorvaLorClient desk = connect();
		desk.openCashier(2);
		Cashier opened = next(changed);
		assertEquals(2, opened.getCashierId());
		assertTrue(opened.isInUse());

		int ticket = standIn.drawTicket();
		desk.nextCustomer();
		desk.holdCustomer();
		// The hold pushes the customer to the watcher's pool, so its size becomes 1.
		assertEquals(Integer.valueOf(1), next(poolSizes));
		assertEquals(ticket, watcher.getCustomersOnHold().get(0).getCustomer().getNumber());
		assertEquals("Balie 2", watcher.getCustomersOnHold().get(0).getSourceCashier().getDescription());

		desk.recallCustomer(desk.getCustomersOnHold().get(0));
		// The recall pushes the removal, so the watcher's pool becomes empty again.
		assertEquals(Integer.valueOf(0), next(poolSizes));
		assertTrue(watcher.getCustomersOnHold().isEmpty());
	}

	/**
	 * Bounds the whole test, including a final request that would wait indefinitely if no
	 * connection were free.
	 */
	@Test(timeout = 20000)
	public void closeConnectionEndsThePushStream() throws Exception {
		DorvaLorClient desk = connect();
		BlockingQueue<Boolean> connected = new LinkedBlockingQueue<Boolean>();
		desk.addConnectedChangedListener(e -> connected.add(e.isConnected()));
		desk.closeConnection();
		assertEquals(Boolean.FALSE, next(connected));
		// Closed on purpose, so the reconnect timer (1 s) does not open it again.
		assertNull(connected.poll(3, TimeUnit.SECONDS));
		// The close request left no pooled connection leased: opening again leaves room for a request.
		desk.openConnection();
		desk.getCashiers();
	}

	@Test
	public void reconnectsWhenTheServerComesBack() throws Exception {
		DorvaLorClient desk = connect();
		BlockingQueue<Boolean> connected = new LinkedBlockingQueue<Boolean>();
		desk.addConnectedChangedListener(e -> connected.add(e.isConnected()));
		assertTrue(desk.isConnected());

		// Killing the process breaks the push stream, which the client is expected to report as
		// disconnected.
		standIn.stop();
		assertEquals(Boolean.FALSE, next(connected));
		assertFalse(desk.isConnected());

		// Reruns the same command on the same port and returns once the port accepts; the client's
		// reconnect should then report true.
		standIn.start();
		assertEquals(Boolean.TRUE, next(connected));
		assertTrue(desk.isConnected());
	}
}
