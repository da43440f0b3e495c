/*
 * Callback that receives an OnHoldPoolChangedEvent when the on-hold pool changes.
 */
package dorvalor;

public interface OnHoldPoolChangedListener {

	void onHoldPoolChanged(OnHoldPoolChangedEvent event);
}
