/*
 * Callback that receives each QueueSizeChangedEvent passed to it.
 */
package dorvalor;

public interface QueueSizeChangedListener {

	public void queueSizeChanged(QueueSizeChangedEvent event);
}
