/*
 * Maps the wire names of queue system events to constants. getEventType scans all values in order
 * and compares names case-sensitively. It returns null when none match, for example for
 * "cashierChanged" or a null input.
 */
package dorvalor;

public enum QueueSystemEventTypes {

    CASHIER_CHANGED("CashierChanged"),
    CASHIER_ADDED("CashierAdded"),
    CASHIER_REMOVED("CashierRemoved"),
    CUSTOMER_ADDED_TO_ONHOLD_POOL("CustomerAddedToOnHoldPool"),
    CUSTOMER_REMOVED_FROM_ONHOLD_POOL("CustomerRemovedFromOnHoldPool"),
    CUSTOMER_ENQUEUED("CustomerEnqueued"),
    CUSTOMER_DEQUEUED("CustomerDequeued");

    private String event;

    QueueSystemEventTypes(String event) {
        this.event = event;
    }

    public static QueueSystemEventTypes getEventType(String event) {
        for (QueueSystemEventTypes eventType : QueueSystemEventTypes.values()) {
            if (eventType.event.equals(event)) {
                return eventType;
            }
        }
        return null;
    }
}
