package solrotro;

import dorvalor.Client;
import dorvalor.ConnectedChangedEvent;
import dorvalor.ConnectedChangedListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One-line strip showing a Client's connection state: label text plus background, red when
 * disconnected.
 */
public class StatusPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private static final int STATUSPANEL_HEIGHT = 15;
	private static final Color CONNECTED_COLOR = SystemColor.control;
	private static final Color DISCONNECTED_COLOR = Color.RED;

	Client client;
	JLabel statusLabel;
	ClientConnectedChangedListener connectedChangedListener;
	
	/*****************************************************************************************
	 * Constructor and initialization
	 *****************************************************************************************/		

	/**
	 * Constructor
	 * @param client The client to base the connection status on. A {@link ConnectedChangedListener} event can be fired in case of client connection status changes.
	 */
	public StatusPanel(Client client) {
		
		super();
		
		// Instantiate the connected status panel.
		initialize();
		
		// Register new eventhandler object.
		connectedChangedListener = new ClientConnectedChangedListener();
		
		// Register connection status changed event.
		this.client = client;
		// client must be non-null. The listener stays registered for the client's lifetime, since
		// nothing here removes it.
		this.client.addConnectedChangedListener(connectedChangedListener);
		
		// initialize the panels as displayed by connection status.
		updateConnectionStatus();
	}
	
	
	private void initialize() {
		
		// No layout manager, so the label keeps its absolute bounds: 200 × 13 at (5, 0).
		setLayout(null);
		// Bounds are still empty here, so the preferred width is 0. Only the 15-pixel height
		// counts, and a BorderLayout SOUTH slot stretches the width.
		setPreferredSize(new Dimension(getBounds().width, STATUSPANEL_HEIGHT));
	
	    setOpaque(true);
		
		statusLabel = new JLabel("Status...");
		statusLabel.setFont(new Font("SansSerif",Font.PLAIN,11));
		statusLabel.setBounds(new Rectangle(200, 13));
		statusLabel.setLocation(5, 0);
		add(statusLabel);
		
		setAlignmentY(0F);
	}
	
	
	/**
	 * Sets the label and background colour of the status panel. 
	 */
	private void updateConnectionStatus() {
		
		statusLabel.setText(client.isConnected() ? "verbonden" : "niet verbonden");
		setBackground(client.isConnected() ? CONNECTED_COLOR : DISCONNECTED_COLOR);
	}
	
	
	/*****************************************************************************************
	 * Event handlers for Client class.
	 *****************************************************************************************/			
	public class ClientConnectedChangedListener implements ConnectedChangedListener {

		@Override
		public void connectedChanged(ConnectedChangedEvent event) {

			// Determine the new status.
			updateConnectionStatus();			
		}
	}
}
