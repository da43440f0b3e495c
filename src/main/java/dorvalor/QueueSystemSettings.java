/*
 * Read-only queue settings: whether advanced mode is on, and the inclusive range of allowed ticket
 * numbers that DorvaLorFrame.updateNextNumber checks.
 */
package dorvalor;

public class QueueSystemSettings {

	private boolean advanced;
	private int lowestNumber;
	private int highestNumber;
	
	public QueueSystemSettings(boolean advanced, int lowestNumber,
			int highestNumber) {
		super();
		this.advanced = advanced;
		this.lowestNumber = lowestNumber;
		this.highestNumber = highestNumber;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public int getLowestNumber() {
		return lowestNumber;
	}

	public int getHighestNumber() {
		return highestNumber;
	}
}
