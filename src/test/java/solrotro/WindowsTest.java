/*
 * Exercises the Swing windows that SelectCashierFrame opens, against a QueueServer process that
 * each test starts, by finding components by type and leading text and clicking them. Every Swing
 * access goes through onEdt, which runs a task on the event dispatch thread and waits up to 30
 * seconds for it. await repeats that search every 100 ms for up to 15 seconds, so checks wait for
 * what the windows show once server answers and pushes have arrived. Clicks are posted without
 * waiting, so a modal dialog they open cannot block the test thread.
 */
package solrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dorvalor.DorvaLorClient;
import dorvalor.DorvaLorSettings;
import dorvalor.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * The windows as SelectCashierFrame builds them, under a display (Xvfb), against the stand-in.
 */
public class WindowsTest {

	/**
	 * Set by each test, since one of them starts the server with an option.
	 */
	private StandIn standIn;

	@After
	public void closeWindowsAndStopStandIn() throws Exception {
		try {
			// Cashier windows first: closing one brings the selection screen back.
			onEdt(() -> disposeAll(true));
			// Queued after the first pass, so it also disposes the selection screen that closing a
			// cashier window brought back, and any dialogs.
			onEdt(() -> disposeAll(false));
		} finally {
			// The server is stopped even when disposing fails, so the next test can bind the same
			// port.
			standIn.stop();
		}
	}

	/**
	 * Returns Void so it fits onEdt's Callable.
	 */
	private static Void disposeAll(boolean cashierWindowsOnly) {
		for (Window window : Window.getWindows()) {
			if (!cashierWindowsOnly || window instanceof DorvaLorFrame) {
				window.dispose();
			}
		}
		return null;
	}

	private static void openSelectionScreen() throws Exception {
		onEdt(() -> {
			SelectCashierFrame frame = new SelectCashierFrame();
			frame.setVisible(true);
			return frame;
		});
	}

	@Test
	public void selectionScreenShowsCashiersAndFollowsOtherDesks() throws Exception {
		standIn = new StandIn();
		// Another client takes cashier 1 before the screen opens, so its button starts disabled.
		new DorvaLorClient(new DorvaLorSettings()).openCashier(1);
		openSelectionScreen();
		await(JLabel.class, "Kies Balie");
		await(JLabel.class, "verbonden");
		assertFalse(await(JButton.class, "Balie 1").isEnabled());
		assertTrue(await(JButton.class, "Balie 2").isEnabled());
		assertTrue(await(JButton.class, "Balie 3").isEnabled());

		new DorvaLorClient(new DorvaLorSettings()).openCashier(2);
		// Cashier 2 is taken while the screen is up, and await only waits for the button to exist,
		// so this loop waits up to 15 seconds for the push to disable it.
		for (int i = 0; i < 150 && await(JButton.class, "Balie 2").isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertFalse(await(JButton.class, "Balie 2").isEnabled());
	}

	@Test
	public void cashierWindowServesHoldsRecallsAndCloses() throws Exception {
		standIn = new StandIn();
		openSelectionScreen();
		// Tickets are drawn before the cashier is chosen; the queue is first in, first out, so the
		// first Volgende serves the first ticket.
		int first = standIn.drawTicket();
		int second = standIn.drawTicket();
		click("Balie 1");
		await(JLabel.class, "Balie: Balie 1");
		// With no current customer, Klaar and In wacht start disabled.
		assertFalse(await(JButton.class, "Klaar").isEnabled());
		assertFalse(await(JButton.class, "In wacht").isEnabled());

		click("Volgende");
		await(JLabel.class, "Klant: " + first);
		click("In wacht");
		await(JLabel.class, "Klant: <none>");
		click("Terug (1)");
		// Selecteren with nothing selected in the pool leaves the desk without a customer and the
		// held customer still in the pool.
		click("Selecteren");
		await(JLabel.class, "Klant: <none>");
		await(JButton.class, "Terug (1)");

		click("Volgende");
		await(JLabel.class, "Klant: " + second);
		click("Klaar");
		await(JLabel.class, "Klant: <none>");

		click("Terug (1)");
		// With no text, await returns the first showing JList, here the pool's list.
		JList<?> list = await(JList.class, null);
		onEdt(() -> {
			list.setSelectedIndex(0);
			return null;
		});
		click("Selecteren");
		await(JLabel.class, "Klant: " + first);
		// The recall made the held customer current and emptied the pool, shown in the button
		// label.
		await(JButton.class, "Terug (0)");
		assertTrue(await(JButton.class, "Klaar").isEnabled());

		Window cashierWindow = SwingUtilities.getWindowAncestor(await(JButton.class, "Klaar"));
		onEdt(() -> {
			// The same event the title-bar close sends; the test expects the cashier to be freed
			// on the server and its button to become enabled again.
			cashierWindow.dispatchEvent(new WindowEvent(cashierWindow, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertTrue(await(JButton.class, "Balie 1").isEnabled());
		assertFalse(new DorvaLorClient(new DorvaLorSettings()).getCashiers().get(0).isInUse());
	}

	@Test
	public void advancedModeShowsTheQueueSize() throws Exception {
		// Passed to the server, which reports it in cashier-settings.
		standIn = new StandIn("advanced=true");
		openSelectionScreen();
		click("Balie 1");
		// The label carries the queue size, 0 at first, with the button disabled.
		assertFalse(await(JButton.class, "Volgende (0)").isEnabled());
		standIn.drawTicket();
		// Drawing a ticket pushes CustomerEnqueued, so label and state change without any click.
		assertTrue(await(JButton.class, "Volgende (1)").isEnabled());
		click("Volgende");
		await(JButton.class, "Volgende (0)");
	}

	@Test
	public void nextNumberIsCheckedAndSent() throws Exception {
		standIn = new StandIn();
		openSelectionScreen();
		answerNextNumber("500");
		// 500 lies outside the server's default range 1..99, which the message names.
		await(JLabel.class, "Volgend nummer moet een nummer zijn tussen 1 en 99");
		// The OK text comes from the look and feel, so the search matches whatever language the
		// dialog uses.
		click(UIManager.getString("OptionPane.okButtonText"));
		answerNextNumber("abc");
		// Text that is not a number gets a different message.
		await(JLabel.class, "Foutieve invoer");
		click(UIManager.getString("OptionPane.okButtonText"));
		answerNextNumber("42");
		await(JLabel.class, "Volgend nummer bijgewerkt");
		click(UIManager.getString("OptionPane.okButtonText"));
		// The next ticket carries the number that was entered.
		assertEquals(42, standIn.drawTicket());
	}

	private void answerNextNumber(String answer) throws Exception {
		JMenuItem item = await(JMenuItem.class, "Verander volgend nummer...");
		// The menu item opens a modal dialog, so it is clicked without waiting for it.
		SwingUtilities.invokeLater(item::doClick);
		// Waits until the dialog's text field is showing.
		JTextField field = await(JTextField.class, null);
		onEdt(() -> {
			field.setText(answer);
			return null;
		});
		click(UIManager.getString("OptionPane.okButtonText"));
	}

	private static void click(String text) throws Exception {
		AbstractButton button = await(AbstractButton.class, text);
		// A click that opens a modal dialog keeps its event-thread task running until the dialog
		// closes, so waiting here would stall the test.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for a showing component, or a menu item, of the type whose text starts with text. */
	private static <T extends Component> T await(Class<T> type, String text) throws Exception {
		for (int i = 0; i < 150; i++) {
			T found = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					// Windows that are not showing are skipped, so disposed windows from earlier
					// steps cannot match.
					T inWindow = window.isShowing() ? find(window, type, text) : null;
					if (inWindow != null) {
						return inWindow;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	private static <T extends Component> T find(Component component, Class<T> type, String text) {
		// Only labels and buttons, menu items included, have text to compare; other components
		// match only when text is null.
		String shown = component instanceof JLabel ? ((JLabel) component).getText()
				: component instanceof AbstractButton ? ((AbstractButton) component).getText() : null;
		// Items of a closed menu are not showing, so menu items are accepted anyway, letting await
		// find them without opening the menu.
		boolean visible = component.isShowing() || component instanceof JMenuItem;
		if (visible && type.isInstance(component) && (text == null || (shown != null && shown.startsWith(text)))) {
			return type.cast(component);
		}
		// A JMenu keeps its items in its popup, reached through getMenuComponents rather than
		// getComponents.
		Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
				: component instanceof Container ? ((Container) component).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T> T onEdt(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		SwingUtilities.invokeLater(task);
		// An exception from the work comes back wrapped in ExecutionException; a stalled event
		// thread gives TimeoutException after 30 seconds.
		return task.get(30, TimeUnit.SECONDS);
	}
}
