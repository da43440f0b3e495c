/*
 * Queue size notification carrying only its source; listeners fetch the new size themselves.
 */
package dorvalor;

import java.util.EventObject;

public class QueueSizeChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	public QueueSizeChangedEvent(Object source) {
		super(source);
	}

}
