/*
 * Shows the customers currently on hold in a single-selection list and lets the user pick one to
 * recall. The model is filled from the client's on-hold list before the Swing list is built around
 * it, and it is refilled whenever the client reports a change to the on-hold pool. Pressing the
 * select button passes the chosen customer to every registered selected-listener and then hides
 * the frame. The refresh, fire and listener-registration methods share this frame's monitor.
 */
package solrotro;

import dorvalor.DorvaLorClient;
import dorvalor.CustomerOnHold;
import dorvalor.OnHoldPoolChangedEvent;
import dorvalor.OnHoldPoolChangedListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class RecallCustomerFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	private static final int FRAME_WIDTH = 300;
	private static final int FRAME_HEIGHT = 300;
	
	DefaultListModel customerOnHoldModel = new DefaultListModel();		// Model - List
	JList customerOnHoldList;
	
	private DorvaLorClient dorvaLor;
	
    private List<CustomerOnHoldSelectedListener> customerOnHoldSelectedListeners = new ArrayList<CustomerOnHoldSelectedListener>();

	
/*****************************************************************************************
 * Construction 
 *****************************************************************************************/	

	public RecallCustomerFrame(DorvaLorClient dorvaLor) {
		// Initialization.
		this.dorvaLor = dorvaLor; 
		
		// Look up the current customers being held.
		refreshCustomersOnHold();
		
		// Register event handlers.
		dorvaLor.addOnHoldPoolChangedListener(new OnHoldPoolChangedHandler());
		
		// Instantiate visual components (Swing).
		initialize();
	}
	
	
/*****************************************************************************************
 * Initialization
 *****************************************************************************************/	

	private void initialize() {
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		this.setTitle("Balie App");
		
        // Center the frame on screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers using integer division, e.g. on a 1920x1080 screen the frame goes to
		// x=(1920-300)/2=810, y=(1080-300)/2=390.
		this.setLocation((dim.width- FRAME_WIDTH)/2, (dim.height-FRAME_HEIGHT)/2);
		
		// Fetch frame's icon as resource (maximum size 32x32)
		URL iconURL = Thread.currentThread().getContextClassLoader().getResource("solrotro/dorvalor_32x32.png");
		BufferedImage iconImg = null;
		try {
			iconImg = ImageIO.read(iconURL);
			
		} catch (IOException e) {
			// A failed read only prints the trace, so iconImg stays null and null is passed to
			// setIconImage below.
			e.printStackTrace();
		}
		setIconImage(iconImg);
				
		
		// Create the list itself.
		customerOnHoldList = new JList(customerOnHoldModel);
		customerOnHoldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		customerOnHoldList.setLayoutOrientation(JList.VERTICAL);
		customerOnHoldList.setVisibleRowCount(-1);

		// Create a list scroller around the list.
		JScrollPane listScroller = new JScrollPane(customerOnHoldList);
		// The CENTER region of BorderLayout stretches the scroller to fill the space left by the
		// button bar, so this preferred size matters only where the layout asks for it.
		listScroller.setPreferredSize(new Dimension(250, 80));
	
		// Configure the layout manager.
		this.setLayout(new BorderLayout());
		
		// Add list scroller to top half.
		this.add(listScroller, BorderLayout.CENTER);
		
		// Create panes (button bar) ...
		JPanel buttonPanel = new JPanel();
		
		JButton selectButton = new JButton("Selecteren");
		selectButton.setPreferredSize(new Dimension(100, 28));
		// The select and cancel handlers are inner classes, so they act on this frame's list and
		// visibility directly.
		selectButton.addActionListener(new SelectButtonListener());
		buttonPanel.add(selectButton);
		JButton cancelButton = new JButton("Annuleren");
		cancelButton.setPreferredSize(new Dimension(100, 28));
		cancelButton.addActionListener(new CancelButtonListener());
		buttonPanel.add(cancelButton);
		
		// ... and add panes.
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	
	/*****************************************************************************************
	 * Customers on hold
	 *****************************************************************************************/	
		
	public synchronized void refreshCustomersOnHold() {
		// Synchronized on this frame, like the fire and add/remove methods, so a refresh and a
		// listener change never run at the same time.
		updateModel(dorvaLor.getCustomersOnHold());
	}
	
	public class SelectButtonListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent event) {

			// With no row selected, getSelectedValue returns null, so listeners then receive an
			// event whose customer is null.
			fireCustomerOnHoldSelected(getSelected());
			
			// The frame is only hidden, not disposed, so it keeps its listeners and can be shown
			// again.
			setVisible(false);
		}
	}

	/**
	 * The selected Customer on Hold.
	 */
	private CustomerOnHold getSelected() {
		
		// The cast holds because updateModel only ever adds elements taken from a List of
		// CustomerOnHold.
		return (CustomerOnHold) customerOnHoldList.getSelectedValue();
	}

	private void updateModel(List<CustomerOnHold> customersOnHold) {
		
		// Clearing first keeps the model an exact copy of the latest list; the selection is lost
		// with it.
		customerOnHoldModel.clear();
		
		Object[] customers = customersOnHold.toArray();
		int count = customers.length;
		for (int i=0; i<count; i++) {
			
			// Customers keep the order of the client's list, e.g. a list [A, B] shows A above B.
			customerOnHoldModel.addElement(customers[i]);
		}
	}

	public class CancelButtonListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent event) {

			// Hide the frame.
			setVisible(false);
		}
	}


	public class OnHoldPoolChangedHandler implements OnHoldPoolChangedListener {

		@Override
		public void onHoldPoolChanged(OnHoldPoolChangedEvent event) {	
			
			// Refresh on the event dispatch thread.
            if (SwingUtilities.isEventDispatchThread()) {
            	
            	// Pool events may come from a non-Swing thread; the list model must be changed on
            	// the event dispatch thread, so a call already there refreshes at once.
            	refreshCustomersOnHold();
            	
      		} else {
      			
                // Any other thread queues the refresh to run later on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						
		            	refreshCustomersOnHold();
					}
				});
      		}
		}
	}

	
	/*****************************************************************************************
	 * Event methods
	 *****************************************************************************************/	
	
	/**
	 * Customer is recalled from hold by Cashier.
	 * 
	 * @param selected
	 */
	public synchronized void fireCustomerOnHoldSelected(CustomerOnHold selected) {
		
		for (CustomerOnHoldSelectedListener l : customerOnHoldSelectedListeners) {
			// Each listener gets its own event object with this frame as source; a listener
			// registered twice is called twice.
			l.customerOnHoldSelected(new CustomerOnHoldSelectedEvent(this, selected));
		}
	}
	
	
	public synchronized void addCustomerOnHoldSelectedListener(CustomerOnHoldSelectedListener l) {
		
		this.customerOnHoldSelectedListeners.add(l);
	}
	
	
	public synchronized void removeCustomerOnHoldSelectedListener(CustomerOnHoldSelectedListener l) {
		
		// Removes just one matching registration, so a listener added twice stays registered once.
		customerOnHoldSelectedListeners.remove(l);
	}
}
