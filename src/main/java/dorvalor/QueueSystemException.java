/*
 * Checked exception for queue system failures, with an optional message.
 */
package dorvalor;

public class QueueSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueueSystemException() {
	}
	
	public QueueSystemException(String message) {
		super(message);
	}
	
}
