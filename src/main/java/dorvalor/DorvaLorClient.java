/*
 * Cashier-side client for the queue system, built on Client. The constructor loads the server's
 * settings and on-hold pool, then opens the push stream. Pushed events update the local pool and
 * are passed on to cashier, pool and queue-size listeners. openCashier picks the active cashier;
 * the serving calls (next, ready, hold, recall, queue size, close) then act on it, each sending a
 * GET and updating the local copy from the reply.
 */
package dorvalor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DorvaLorClient extends Client {

    private static final String SETTINGS = "/cashier-settings";

    private static final String GET_CASHIERS = "/cashiers";

    private static final String GET_CASHIER = "/cashier/%s";

    private static final String OPEN_CASHIER = "/cashier/%s/open";

    private static final String CLOSE_CASHIER = "/cashier/%s/close";

    private static final String NEXT = "/cashier/%s/next";

    private static final String READY = "/cashier/%s/ready";

    private static final String HOLD = "/cashier/%s/hold";

    private static final String RECALL = "/cashier/%s/recall";

    private static final String GET_QUEUE_SIZE = "/cashier/%s/queuesize";

    private static final String GET_ONHOLD_POOL = "/onholdpool";
    
    private static final String UPDATE_NEXT_NUMBER = "/update-nextnumber";

    private static final String PARAM_CONNECTION_UUID = "connectionUuid";
    
    private static final String PARAM_CUSTOMER_ID = "customerId";
    
    private static final String PARAM_NEXTNUMBER = "value";

    private QueueSystemSettings queueSystemSettings;

    /**
     * The last list fetched by getCashiers, replaced wholesale on each call.
     */
    private List<Cashier> availableCashiers;

    /**
     * Local copy of the on-hold pool, loaded from the server in the constructor and then kept
     * current by pushed events and by hold and recall through the synchronized add and remove
     * methods.
     */
    private List<CustomerOnHold> customersOnHold;

    /**
     * Null until openCashier succeeds and again after closeCashier; the serving methods
     * dereference it, so openCashier must be called before them.
     */
    private Cashier activeCashier;
    
    public boolean alwaysontop;

    private List<CashierChangedListener> cashierChangedListeners = new ArrayList<CashierChangedListener>();
    private List<OnHoldPoolChangedListener> onHoldPoolChangedListeners = new ArrayList<OnHoldPoolChangedListener>();
    private List<QueueSizeChangedListener> queueSizeChangedListeners = new ArrayList<QueueSizeChangedListener>();

    private void init() {
        
    }

    public DorvaLorClient(DorvaLorSettings settings) throws QueueSystemException {
        super(settings.getHost(), settings.getPort(), settings.getAlwaysontop());
        this.alwaysontop = settings.getAlwaysontop();
        String settingsJson = get(SETTINGS, null);
        this.queueSystemSettings = JSONMarshaller.deserializeSettings(settingsJson);
        // The pool is loaded before the push stream opens, so pushed add and remove events find a
        // list to change.
        synchronizeCustomersOnHoldWithServer();
        openConnection();
    }

    public QueueSystemSettings getQueueSystemSettings() {
        return queueSystemSettings;
    }

    /**
     * Runs on the InboundChannel thread for each pushed line. Pool events change the local list
     * first and then hand the same live list to listeners. The queue-size event is built from the
     * source alone, so a listener that needs the number has to ask, for example through
     * getQueueSize. Any other event type is ignored.
     */
    @Override
    public void messageReceived(String message) throws QueueSystemException {
        System.out.println(message);
        QueueSystemEvent event = JSONMarshaller.deserializeEvent(message);
        switch (event.getEventType()) {
        case CASHIER_CHANGED:
            fireCashierChangedEvent(JSONMarshaller.deserializeCashier(event.getData()));
            break;
        case CUSTOMER_ADDED_TO_ONHOLD_POOL:
            CustomerOnHold customerOnHold = JSONMarshaller.deserializeCustomerOnHold(event.getData());
            addCustomerToOnHoldPool(customerOnHold);
            fireOnHoldPoolChangedEvent(customersOnHold);
            break;
        case CUSTOMER_REMOVED_FROM_ONHOLD_POOL:
            String customerId = event.getData();
            removeCustomerFromOnHoldPool(customerId);
            fireOnHoldPoolChangedEvent(customersOnHold);
            break;
        case CUSTOMER_ENQUEUED:
        case CUSTOMER_DEQUEUED:
            fireQueueSizeChangedEvent();
            break;
        }
    }

    public List<Cashier> getCashiers() throws QueueSystemException {
        String cashiersJson = get(GET_CASHIERS, null);
        availableCashiers = JSONMarshaller.deserializeCashiers(cashiersJson);
        return availableCashiers;
    }

    /**
     * Sends the UUID of the current push connection as connectionUuid, then fetches the cashier
     * again and stores it as activeCashier; the UUID exists only after openConnection, which the
     * constructor calls.
     */
    public void openCashier(int cashierId) throws QueueSystemException {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(PARAM_CONNECTION_UUID, connectionUuid.toString());
        get(String.format(OPEN_CASHIER, cashierId), queryParams);
        synchronizeActiveCashierWithServer(cashierId);
    }

    /**
     * activeCashier is cleared only when the server call succeeds; on an exception the cashier
     * stays active.
     */
    public void closeCashier() throws QueueSystemException {
        get(String.format(CLOSE_CASHIER, activeCashier.getCashierId()), null);
        activeCashier = null;
    }

    public Cashier getActiveCashier() {
        return activeCashier;
    }

    /**
     * The reply body is decoded as the customer now being served at this cashier.
     */
    public void nextCustomer() throws QueueSystemException {
        String s = get(String.format(NEXT, activeCashier.getCashierId()), null);

        activeCashier.setCurrentCustomer(JSONMarshaller.deserializeCustomer(s));
    }

    public void customerReady() throws QueueSystemException {
        get(String.format(READY, activeCashier.getCashierId()), null);
        activeCashier.setCurrentCustomer(null);
    }

    /**
     * The held customer goes into the local pool straight away with this cashier as source, before
     * the current customer is cleared, since the pool entry needs that customer object.
     */
    public void holdCustomer() throws QueueSystemException {
        get(String.format(HOLD, activeCashier.getCashierId()), null);
        addCustomerToOnHoldPool(new CustomerOnHold(activeCashier.getCurrentCustomer(), activeCashier));
        activeCashier.setCurrentCustomer(null);
    }

    /**
     * The pool entry is removed by the id of the customer the server returned, which matches the
     * argument's id when the server recalls the requested customer.
     */
    public void recallCustomer(CustomerOnHold customerOnHold) throws QueueSystemException {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(PARAM_CUSTOMER_ID, customerOnHold.getCustomer().getCustomerId());
        String s = get(String.format(RECALL, activeCashier.getCashierId()), queryParams);
        activeCashier.setCurrentCustomer(JSONMarshaller.deserializeCustomer(s));
        removeCustomerFromOnHoldPool(activeCashier.getCurrentCustomer().getCustomerId());
    }

    public void synchronizeActiveCashierWithServer(int cashierId) throws QueueSystemException {
        String result = get(String.format(GET_CASHIER, cashierId), null);
        activeCashier = JSONMarshaller.deserializeCashier(result);
    }

    public void synchronizeCustomersOnHoldWithServer() throws QueueSystemException {
        String result = get(GET_ONHOLD_POOL, null);
        customersOnHold = JSONMarshaller.deserializeCustomersOnHold(result);
    }

    public int getQueueSize() throws QueueSystemException {
        String result = get(String.format(GET_QUEUE_SIZE, activeCashier.getCashierId()), null);
        return JSONMarshaller.deserializeQueueSize(result);
    }
    
    public void updateNextNumber(int value) throws QueueSystemException{
    	Map<String, String> queryParams = new HashMap<String, String>();
    	// The number is sent as decimal text in the value parameter; for example, 42 becomes
    	// value=42.
    	queryParams.put(PARAM_NEXTNUMBER, value+"");
    	get(UPDATE_NEXT_NUMBER, queryParams);
    }

    public synchronized void addCustomerToOnHoldPool(CustomerOnHold customerOnHold) {
        customersOnHold.add(customerOnHold);
    }

    /**
     * Scans the whole pool and removes the last entry whose customer id matches, so only one entry
     * goes even if several match; with no match the pool is unchanged.
     */
    public synchronized void removeCustomerFromOnHoldPool(String customerId) {
        CustomerOnHold customerToRemove = null;
        for (CustomerOnHold customerOnHold : customersOnHold) {
            if (customerOnHold.getCustomer().getCustomerId().equals(customerId)) {
                customerToRemove = customerOnHold;
            }
        }
        if (customerToRemove != null) {
            customersOnHold.remove(customerToRemove);
        }
    }

    /**
     * Returns the live list itself, the same object that OnHoldPoolChangedEvents carry.
     */
    public List<CustomerOnHold> getCustomersOnHold() {
        return customersOnHold;
    }

    /**
     * Requires an active cashier; returns null when nobody is being served.
     */
    public Customer getCurrentCustomer() {
        return activeCashier.getCurrentCustomer();
    }

    public synchronized void addCashierChangedListener(CashierChangedListener l) {
        cashierChangedListeners.add(l);
    }

    public synchronized void removeCashierChangedListener(CashierChangedListener l) {
        cashierChangedListeners.remove(l);
    }

    /**
     * Delivery holds this object's lock, the same one that guards pool changes, so those wait
     * while listeners run.
     */
    public synchronized void fireCashierChangedEvent(Cashier cashier) {
        for (CashierChangedListener l : cashierChangedListeners) {
            l.cashierChanged(new CashierChangedEvent(this, cashier));
        }
    }

    public synchronized void addOnHoldPoolChangedListener(OnHoldPoolChangedListener l) {
        onHoldPoolChangedListeners.add(l);
    }

    public synchronized void removeOnHoldPoolChangedListener(OnHoldPoolChangedListener l) {
        onHoldPoolChangedListeners.remove(l);
    }

    public synchronized void fireOnHoldPoolChangedEvent(List<CustomerOnHold> customersOnHold) {
        for (OnHoldPoolChangedListener l : onHoldPoolChangedListeners) {
            l.onHoldPoolChanged(new OnHoldPoolChangedEvent(this, customersOnHold));
        }
    }

    public synchronized void addQueueSizeChangedListener(QueueSizeChangedListener l) {
        queueSizeChangedListeners.add(l);
    }

    public synchronized void removeQueueSizeChangedListener(QueueSizeChangedListener l) {
        queueSizeChangedListeners.remove(l);
    }

    public synchronized void fireQueueSizeChangedEvent() {
        for (QueueSizeChangedListener l : queueSizeChangedListeners) {
            l.queueSizeChanged(new QueueSizeChangedEvent(this));
        }
    }
    

}
