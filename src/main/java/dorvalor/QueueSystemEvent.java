/*
 * Immutable pair of an event type and its data as JSON text, as built by
 * JSONMarshaller.deserializeEvent; the type may be null.
 */
package dorvalor;

public class QueueSystemEvent {
	
	private final QueueSystemEventTypes eventType; 
	private final String data;
	
	public QueueSystemEvent(QueueSystemEventTypes eventType, String data) {
		super();
		this.eventType = eventType;
		this.data = data;
	}
	
	public QueueSystemEventTypes getEventType() {
		return this.eventType;
	}

	public String getData() {
		return this.data;
	}
}
