package solrotro;

import dorvalor.Cashier;
import dorvalor.CashierChangedEvent;
import dorvalor.CashierChangedListener;
import dorvalor.DorvaLorClient;
import dorvalor.DorvaLorSettings;
import dorvalor.GuiUtil;
import dorvalor.QueueSystemException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Start screen with one button per server cashier. Choosing a free cashier opens it and swaps to
 * DorvaLorFrame. This frame comes back when that frame is disposed.
 */
public class SelectCashierFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	private static final String FRAME_TITLE = "Balie App";
	private static final int FRAME_WIDTH = 340;
	private static final int FRAME_HEIGHT = 180;
	
	private static final int STATUSPANEL_HEIGHT = 15;
	
	private static final int BUTTON_WIDTH = 100;		// Width of the buttons to display.
	private static final int BUTTON_HEIGHT = 50;		// Height of the buttons to display.
	private static final int BUTTON_PANEL_VGAP = 10;	// Vertical/horizontal gap between buttons.
	private static final int BUTTON_PANEL_HGAP = 10;

	
	DorvaLorClient dorvaLor;
	/**
	 * Keyed by button instance. Rebuilt on every refresh together with the buttons.
	 */
	Map<JButton, Integer> cashierIds;					// Used to identify the button.
	
	JLabel upperPanel;		// Label showing the background image, holding the header and the buttons.
	JPanel buttonsArea;		// Row with the cashier buttons.
	JPanel buttonsPanel;	// Panel with the layout manager GridLayout to hold a reconstructible set of buttons.
	
	/**
	 * Held in a field so toggleEventHandlers removes and re-adds the same instance.
	 */
	QueueSystemCashierChangedHandler cashierChangedListener;	
	

/*****************************************************************************************
 * Construction and initialization.
 *****************************************************************************************/	
	
	
	/**
	 * Constructor for the SelectCashierFrame class.
	 */
	public SelectCashierFrame() {
		
		super();
		
		// Without a connection the process exits, so initialize never runs without a client.
		try {
			// Create client
			this.dorvaLor = new DorvaLorClient(new DorvaLorSettings());
			
			// Register event handlers.
			cashierChangedListener = new QueueSystemCashierChangedHandler();
			
		} catch (QueueSystemException e) {
			
			// Could not connect; inform the user and quit.
			String fmsg = "Het systeem kon niet verbinden met de PharmaQ server.\n"
					+ "Controlleer of de PharmaChannel Player is opgestart en probeer het opnieuw.";
			String emsg = "E1001: " + e.getMessage();
			GuiUtil.showFriendlyErrorMessage(this, fmsg, emsg);
			// A non-zero status tells the caller that the start failed.
			System.exit(1);
		}

		// Instantiate the form
		initialize();
		
		// Refresh the buttons based on the current available cashiers (server).
		refreshCashierButtons();
	}
	

	/**
	 * Must run before refreshCashierButtons, which fills buttonsPanel.
	 */
	private void initialize(){
		
		this.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		this.setTitle(FRAME_TITLE);
		URL iconURL = Thread.currentThread().getContextClassLoader().getResource("solrotro/dorvalor_32x32.png");
		BufferedImage iconImg = null;
		try {
			iconImg = ImageIO.read(iconURL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.setIconImage(iconImg);

		// Preserve the dimensions of the frame.
		this.setResizable(false);
		
        // Center the window on screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centred on the initial width. refreshCashierButtons later changes the width without
		// moving the frame.
		this.setLocation((dim.width-FRAME_WIDTH)/2, (dim.height-FRAME_HEIGHT)/2);
		
		// Create the content panel with a layout manager.
		this.setLayout(new BorderLayout());
		
		upperPanel = new JLabel();
		
		// Fetch background image.
		URL myurl =Thread.currentThread().getContextClassLoader().getResource("solrotro/selectcashier_bg.png");
		BufferedImage img = null;
		try {
			img = ImageIO.read(myurl);
		} catch (IOException e) {
			e.printStackTrace();
		}
		upperPanel.setIcon(new ImageIcon(img));
		upperPanel.setOpaque(false);

	    upperPanel.setSize(FRAME_WIDTH, FRAME_HEIGHT - STATUSPANEL_HEIGHT);
	    upperPanel.setLayout(new BorderLayout());
	    
	    // Header
	    JLabel headerPanel = new JLabel("Kies Balie");
	    headerPanel.setFont(new Font("Arial", Font.PLAIN, 24));
	    headerPanel.setForeground(Color.WHITE);
	    headerPanel.setOpaque(false);
	    headerPanel.setHorizontalAlignment(SwingConstants.CENTER);	    
	    headerPanel.setSize(FRAME_WIDTH, 40);

	    upperPanel.add(headerPanel, BorderLayout.CENTER);
	    
	    // Create a container for the buttons (with 10px spacing).
	    buttonsArea = new JPanel();
	    buttonsArea.setLayout(new BorderLayout());
	    
	    JPanel spacerLeft = new JPanel();
	    JPanel spacerRight = new JPanel();
	    JPanel spacerBottom = new JPanel();
	    spacerLeft.setSize(10, 1);
	    spacerLeft.setOpaque(false);
		spacerRight.setSize(10, 1);
		spacerRight.setOpaque(false);
		spacerBottom.setSize(1, 10);
		spacerBottom.setOpaque(false);
	    buttonsArea.add(spacerLeft, BorderLayout.WEST);
	    buttonsArea.add(spacerRight, BorderLayout.EAST);
	    buttonsArea.add(spacerBottom, BorderLayout.SOUTH);
	    	    
	    buttonsArea.setOpaque(false);
	    
	    // Create a dummy panel with the necessary layout manager to hold the in time reconstructable buttons.
	    buttonsPanel = new JPanel();
	    // With a nonzero row count, GridLayout ignores the column count, so all cashier buttons
	    // share one row however many there are.
	    buttonsPanel.setLayout(new GridLayout(1, 3, BUTTON_PANEL_HGAP, BUTTON_PANEL_VGAP));
	    buttonsPanel.setOpaque(false);
	    
	    
	    buttonsArea.add(buttonsPanel, BorderLayout.CENTER);
	    upperPanel.add(buttonsArea, BorderLayout.SOUTH);
	    
	    // Background colour of the upper panel.
	    upperPanel.setBackground(Color.darkGray);
	    
	    // Adds the upper panel to the content pane.
		this.add(upperPanel, BorderLayout.CENTER);
		
		// dorvaLor doubles as the Client whose connection state the strip shows.
		StatusPanel statusPanel = new StatusPanel(dorvaLor);
		this.add(statusPanel, BorderLayout.SOUTH);

		// Create a menu.
		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);

		JMenu pharmaQMenu = new JMenu("Opties");
		menuBar.add(pharmaQMenu);
		
		JMenuItem nextInLineItem = new JMenuItem("Verander volgend nummer...");
		nextInLineItem.addActionListener(new EditNextNumberMenuItemActionHandler());
		pharmaQMenu.add(nextInLineItem);
		
		JMenuItem exitItem = new JMenuItem("Afsluiten");
		exitItem.addActionListener(new ExitMenuItemActionHandler());
		pharmaQMenu.add(exitItem);

		// Enable listening to cashier changed events.
		toggleEventHandlers(true);
	}
	
	
	/**
	 * Refresh the buttons based on the current available cashiers (server).
	 */
	private void refreshCashierButtons() {
		
		// getCashiers is called before anything is cleared, so on failure the previous buttons and
		// id map stay as they were.
		try {
			// Read the cashiers from the server.
			List<Cashier> availableCashiers = dorvaLor.getCashiers();
			cashierIds = new HashMap<JButton, Integer>();
			
			// Cleanup old buttons.
			buttonsPanel.removeAll();	

			// Add an button for each cashier.
			for (Cashier c : availableCashiers) {	
				
				// Create a button for the cashier.
				JButton button = createCashierButton(c.getCashierId(), c.getDescription(), c.isInUse());
				cashierIds.put(button, c.getCashierId());
				button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));		
				
				// Add the button with the specified dimensions shown above.
				buttonsPanel.add(button);
			}
			
			// Triggers re-layout with button included.
			int buttonCount = availableCashiers.size();
			// Needed because buttons were added to a panel that is already laid out.
			buttonsArea.revalidate();
			
			// Determine the size of the frame.
			setSize(buttonCount * (BUTTON_WIDTH + BUTTON_PANEL_HGAP) + BUTTON_PANEL_HGAP, FRAME_HEIGHT);
			
		} catch (QueueSystemException e) {
			
			GuiUtil.showFriendlyErrorMessage(this, "Er is een fout opgetreden bij de communicatie\n" +
					"met de server.", e.getMessage());
		}
	}

	
	/**
	 * Asks the user for the next number and sends it to the server.
	 */
	private void updateNextNumber() {
		
		// Both bounds are inclusive in the check below.
		int lowestNumber = dorvaLor.getQueueSystemSettings().getLowestNumber();
		int highestNumber = dorvaLor.getQueueSystemSettings().getHighestNumber();

		// Ask user for new next number.
		String next = JOptionPane.showInputDialog(String.format(
				"Voer een nummer tussen %s en %s in", lowestNumber, highestNumber));

		// Validate the target value for the number.
		if (next != null) {
			try {
				// Non-numeric input, including an empty string, ends in the NumberFormatException
				// branch.
				int nextNumber = Integer.parseInt(next);
				
				if (nextNumber >= lowestNumber && nextNumber <= highestNumber) {
					try {
						// Update the next number.
						dorvaLor.updateNextNumber(nextNumber);
						
						JOptionPane.showMessageDialog(this, "Volgend nummer bijgewerkt");
						
					} catch (QueueSystemException e) {
						
						GuiUtil.showFriendlyErrorMessage(this, "De communicatie met de server is (tijdelijk) verstoord.\n" + 
								"Probeer het binnen enkele ogenblikken nogmaals\n\n" +
								"Mocht het probleem blijven optreden, controlleer dan de connectiviteit met de\n" +
								"AdChannel Player.", e.getMessage());
					}				
					
				} else {
					GuiUtil.showErrorMessage(this, String.format(
							"Volgend nummer moet een nummer zijn tussen %s en %s",
							lowestNumber, highestNumber));					
				}
				
			} catch(NumberFormatException e) {
				
				// Display an error message.
				GuiUtil.showErrorMessage(this, String.format(
						"Foutieve invoer",
						lowestNumber, highestNumber));				
			}
		}
	}

	/*****************************************************************************************
	 * Control creation methods.
	 *****************************************************************************************/		

	/**
	 * 
	 * @param cashierId The id of the cashier (not used)
	 * @param description The description to show on the button.
	 * @param cashierInUse Indicates if the cashier is in use; the button is disabled then.
	 * @return A JButton instance
	 */
	private JButton createCashierButton(int cashierId, String description, boolean cashierInUse) {
		
		JButton cashierButton = new JButton(description);
		// A cashier already in use gets a disabled button, so only free cashiers can be opened.
		cashierButton.setEnabled(!cashierInUse);
		cashierButton.addActionListener(new CashierButtonActionHandler());
		
		return cashierButton;
	}

	
	/**
	 * Add or remove event event handlers for the queue system
	 * 
	 * @param value
	 */
	private void toggleEventHandlers(boolean value) {

		if (value) {
			this.dorvaLor.addCashierChangedListener(cashierChangedListener);	
			
		} else {
			this.dorvaLor.removeCashierChangedListener(cashierChangedListener);		
		}
	}

	
	public static void main(String[] args) {
		
		SelectCashierFrame gui = new SelectCashierFrame();
		
		// Closing this frame ends the process. Hiding it with setVisible(false) does not.
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		gui.setVisible(true);		
	}
	
	
/*****************************************************************************************
 * Event handler classes.
 *****************************************************************************************/	
	

	/**
	 * Handles QueueSystem events. 
	 */
	public class QueueSystemCashierChangedHandler implements CashierChangedListener {

		@Override
		public void cashierChanged(CashierChangedEvent event) {

			refreshCashierButtons();
		}
	}
	
   	
	/**
	 * Handles the on click event for every cashier-button.
	 */
	public class CashierButtonActionHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			
			// Determine the cashierId of the cashier.
			JButton button = (JButton) e.getSource();
			// Every button carrying this handler was put in cashierIds by the same refresh.
			int cashierId = cashierIds.get(button);
			
			try {
				// Try to open this cashier and switch windows.
				dorvaLor.openCashier(cashierId);
				
				// We're entering another screen/form, so first disable listening to events events.
				toggleEventHandlers(false);
				
				// Hide current, show next.
				setVisible(false);
				DorvaLorFrame mainGui = new DorvaLorFrame(dorvaLor);
				// windowClosed fires only once the main frame is disposed, which returns control
				// here.
				mainGui.addWindowListener(new DorvaLorFrameClosedHandler());
				mainGui.setVisible(true);				
				
			} catch (QueueSystemException ex) {
				
				GuiUtil.showFriendlyErrorMessage(null, "De communicatie met de server is (tijdelijk) verstoord.\n" + 
						"Probeer het binnen enkele ogenblikken nogmaals\n\n" +
						"Mocht het probleem blijven optreden, controlleer dan de connectiviteit met de\n" +
						"AdChannel Player.", ex.getMessage());
			}				
		}		
	}
	
	/**
	 * Handles the closing event for the DorvaLorFrame.
	 */
	public class DorvaLorFrameClosedHandler extends WindowAdapter {

		@Override
		public void windowClosed(WindowEvent e) {
			
			// Refresh all buttons.
			refreshCashierButtons();
			
			// Once back from the DorvaLorFrame, continue listening to queue system events.
			toggleEventHandlers(true);
			
			// Show SelectCashierFrame (=this) again.
			setVisible(true);
		}
	}

	/**
	 * Handles click on "Verander volgend nummer..." menu item.
	 */
	public class EditNextNumberMenuItemActionHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			updateNextNumber();			
		}		
	}
	
	/**
	 * Handles the Exit menu item click.
	 */
	public class ExitMenuItemActionHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			
			try {
				// A failure here does not stop the exit below.
				dorvaLor.closeConnection();
			} catch (QueueSystemException ex) {
				// Exit regardless.
			}
			
			System.exit(0);
		}
	}
}
