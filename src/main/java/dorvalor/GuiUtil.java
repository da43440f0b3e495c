/*
 * Static helpers that show a modal Swing error dialog under a fixed Dutch heading; the friendly
 * variant also prints the technical message to standard output.
 */
package dorvalor;

import java.awt.Component;

import javax.swing.JOptionPane;

public class GuiUtil {

	public static void showErrorMessage(Component source, String message) {
		JOptionPane.showMessageDialog(source, "De volgende fout is opgetreden:\n\n" + message, "Fout", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * The user sees only friendlyMessage; errorMessage goes to the console between banner lines
	 * before the dialog blocks.
	 */
	public static void showFriendlyErrorMessage(Component source, String friendlyMessage, String errorMessage) {
		System.out.println("###################################################");
		System.out.println("# Important AdChannel Debug information below...  #");
		System.out.println("###################################################");
		System.out.println(errorMessage);
		System.out.println("## END DEBUG ######################################");
		JOptionPane.showMessageDialog(source, "De volgende fout is opgetreden:\n\n" + friendlyMessage, "Fout", JOptionPane.ERROR_MESSAGE);
	}
	
	
}
