/*
 * Swing cashier window that shows the current customer and drives the queue client through its
 * buttons. The constructor registers a connection listener and builds the button listeners, then
 * lays out one fixed-size row of controls. It then shows the initial state and subscribes to
 * on-hold pool notifications and, in advanced mode, to queue-size notifications. Button handlers
 * call the client and then refresh the labels and enabled states from it. Notifications from other
 * threads are moved onto the Swing event thread before widgets are updated, and closing the
 * window, by the user or after a disconnect, calls closeCashier through the window listener.
 */
package solrotro;

import dorvalor.DorvaLorClient;
import dorvalor.ConnectedChangedEvent;
import dorvalor.ConnectedChangedListener;
import dorvalor.Customer;
import dorvalor.CustomerOnHold;
import dorvalor.GuiUtil;
import dorvalor.OnHoldPoolChangedEvent;
import dorvalor.OnHoldPoolChangedListener;
import dorvalor.QueueSizeChangedEvent;
import dorvalor.QueueSizeChangedListener;
import dorvalor.QueueSystemException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class DorvaLorFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    private static final String TITLE = "Balie App";
    private static final String CUSTOMER_LABEL_FMT = "Klant: %s";
    private static final String RECALL_BUTTON_FMT = "Terug (%s)";
    private static final String NEXT_BUTTON_FMT = "Volgende (%s)";
    private DorvaLorClient dorvaLor;
    private JLabel custLabel;
    private JButton changeNumberButton;
    private JButton nextButton;
    private JButton readyButton;
    private JButton onHoldButton;
    private JButton recallButton;
    /**
     * Created on the first recall click and reused afterwards.
     */
    private RecallCustomerFrame recallFrame;

    private ChangeNumberButtonListener changeNumberButtonListener;
    private NextButtonListener nextButtonListener;

    /**
     * Expects the client to already have an active cashier and settings, because the layout and
     * the initial state read them.
     */
    public DorvaLorFrame(DorvaLorClient dorvaLor) {

        this.dorvaLor = dorvaLor;
        // Registered before the window exists; a disconnect disposes the frame, which in turn
        // closes the cashier through DorvaLorWindowListener.
        this.dorvaLor.addConnectedChangedListener(new ConnectedChangedHandler());

        // These must exist before initialize(), which passes them to addActionListener.
        this.changeNumberButtonListener = new ChangeNumberButtonListener();
        this.nextButtonListener = new NextButtonListener();

        initialize();
        myInit();
    }

    private void initialize() {

        setTitle(TITLE);
        setResizable(false);

        //keep the frame on top when configured
        if (dorvaLor.alwaysontop) {
            setAlwaysOnTop(true);
        }

        // Disposing rather than hiding makes windowClosed fire, which is where the cashier is
        // closed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new DorvaLorWindowListener());

        //set window icon
        URL iconURL = Thread.currentThread().getContextClassLoader().getResource("solrotro/dorvalor_32x32.png");
        BufferedImage iconImg = null;
        try {
            // A failed read is only printed, and the frame then has no icon.
            iconImg = ImageIO.read(iconURL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.setIconImage(iconImg);

        //set background image
        URL myurl = Thread.currentThread().getContextClassLoader().getResource("solrotro/dorvalor_bg.png");
        BufferedImage img = null;
        try {
            img = ImageIO.read(myurl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageIcon bg = new ImageIcon(img);

        //-------------------LAYOUTS,VISUALS...----------------------------------
        setLayout(new BorderLayout());

        // A JLabel serves as the container, so its icon acts as the background behind the
        // flow-laid controls.
        JLabel upperPanel = new JLabel();
        upperPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        upperPanel.setIcon(bg);
        upperPanel.setOpaque(false);

        JLabel cashierLabel = new JLabel();

        cashierLabel.setPreferredSize(new Dimension(100, 40));
        cashierLabel.setText("Balie: " + dorvaLor.getActiveCashier().getDescription());
        cashierLabel.setForeground(Color.WHITE);
        upperPanel.add(cashierLabel);

        custLabel = new JLabel();
        custLabel.setPreferredSize(new Dimension(105, 38));
        custLabel.setText("Klant: <geen>");
        custLabel.setForeground(Color.WHITE);
        upperPanel.add(custLabel);

        changeNumberButton = new JButton();
        changeNumberButton.setPreferredSize(new Dimension(165, 23));
        changeNumberButton.setText("Nummer bijwerken...");
        changeNumberButton.addActionListener(changeNumberButtonListener);
        upperPanel.add(changeNumberButton);

        nextButton = new JButton();
        nextButton.setPreferredSize(new Dimension(135, 23));
        nextButton.setText("Volgende");
        nextButton.addActionListener(nextButtonListener);
        upperPanel.add(nextButton);

        readyButton = new JButton();
        readyButton.setPreferredSize(new Dimension(80, 23));
        readyButton.setText("Klaar");
        readyButton.addActionListener(new ReadyButtonListener());
        upperPanel.add(readyButton);

        onHoldButton = new JButton();
        onHoldButton.setPreferredSize(new Dimension(100, 23));
        onHoldButton.setText("In wacht");
        onHoldButton.addActionListener(new OnHoldButtonListener());
        upperPanel.add(onHoldButton);

        recallButton = new JButton();
        recallButton.setPreferredSize(new Dimension(110, 23));
        // Starts at 0 until myInit fills in the real on-hold count.
        recallButton.setText(String.format(RECALL_BUTTON_FMT, 0));
        recallButton.addActionListener(new RecallButtonListener());
        upperPanel.add(recallButton);

        add(upperPanel, BorderLayout.CENTER);

        //fixed window size
        this.setSize(885, 68);

    }

    /**
     * Must run after initialize(), because it writes to custLabel and the buttons.
     */
    private void myInit() {

        //show the initial status of the panel
        showCustomer();
        // The initial state is drawn before any listeners are added, so the first notifications
        // update an already filled panel.
        showCustomersOnHold();

        // The queue count on the next button and its listener exist only in advanced mode;
        // otherwise the button keeps its plain label and stays enabled.
        boolean advanced = dorvaLor.getQueueSystemSettings().isAdvanced();
        if (advanced) {
            showWaitingCustomers();
            dorvaLor.addQueueSizeChangedListener(new QueueSizeChangedHandler());
        }
        // The on-hold pool listener is added in both modes.
        dorvaLor.addOnHoldPoolChangedListener(new OnHoldPoolChangedHandler());
    }

    private void showCustomersOnHold() {
        // Counts the on-hold list fetched from the client; for example, three entries give "Terug
        // (3)".
        int customersOnHoldCount = dorvaLor.getCustomersOnHold().size();
        recallButton.setText(String.format(RECALL_BUTTON_FMT, customersOnHoldCount));
    }

    /**
     * Asks the client for the queue size; if that fails with QueueSystemException, the button is
     * left unchanged.
     */
    private void showWaitingCustomers() {
        try {
            int queueSize = dorvaLor.getQueueSize();
            System.out.println("queuesize: " + queueSize);
            nextButton.setText(String.format(NEXT_BUTTON_FMT, queueSize));
            // Since this runs only in advanced mode, the button is enabled just when the queue is
            // non-empty: size 0 gives a disabled "Volgende (0)", and size 2 gives an enabled
            // "Volgende (2)".
            nextButton.setEnabled(!dorvaLor.getQueueSystemSettings().isAdvanced() || queueSize > 0);
        } catch (QueueSystemException ex) {
            GuiUtil.showFriendlyErrorMessage(null, "Communicatiefout, probeert u het later nog eens.", ex.getMessage());
        }
    }

    private void showCustomer() {
        Customer customer = dorvaLor.getCurrentCustomer();
        String customerCode = customer == null ? "<none>" : customer.getCode();
        custLabel.setText(String.format(CUSTOMER_LABEL_FMT, customerCode));
        // Ready and on-hold act on the current customer, so both are disabled when there is none.
        boolean hasCustomer = customer != null;
        readyButton.setEnabled(hasCustomer);
        onHoldButton.setEnabled(hasCustomer);
    }

    /**
     * Disposing triggers windowClosed, so a lost connection also leads to closeCashier.
     */
    private void clientDisconnected() {

        dispose();
    }

    /**
     * Delegates to updateNextNumber, which runs its dialog on the event thread.
     */
    public class ChangeNumberButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            updateNextNumber();
        }
    }

    public class OnHoldButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            try {
                // After the current customer is parked, both the customer label and the on-hold
                // count are redrawn, since both change.
                dorvaLor.holdCustomer();
                showCustomer();
                showCustomersOnHold();
            } catch (QueueSystemException ex) {
                GuiUtil.showFriendlyErrorMessage(null, "Communicatiefout, probeert u het later nog eens.", ex.getMessage());
            }
        }
    }

    public class ReadyButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            try {
                // Only the customer area is refreshed here; the on-hold count and the queue size
                // are left as they are.
                dorvaLor.customerReady();
                showCustomer();
            } catch (QueueSystemException ex) {
                GuiUtil.showFriendlyErrorMessage(null, "Communicatiefout, probeert u het later nog eens.", ex.getMessage());
            }

        }
    }

    public class RecallButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // One recall window is kept, and the selection handler is added only when it is
            // created, so repeated clicks do not register it twice and each selection is handled
            // once. Later clicks reload its list before showing it.
            if (recallFrame == null) {
                recallFrame = new RecallCustomerFrame(dorvaLor);
                recallFrame.addCustomerOnHoldSelectedListener(new CustomerOnHoldSelectedHandler());

            } else {
                recallFrame.refreshCustomersOnHold();
            }
            recallFrame.setVisible(true);
        }
    }

    public class NextButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            try {
                // Taking the next customer shrinks the queue, so in advanced mode the waiting
                // count is refreshed as well.
                dorvaLor.nextCustomer();
                showCustomer();
                if (dorvaLor.getQueueSystemSettings().isAdvanced()) {
                    showWaitingCustomers();
                }
            } catch (QueueSystemException ex) {
                GuiUtil.showFriendlyErrorMessage(null, "Communicatiefout, probeert u het later nog eens.", ex.getMessage());
            }
        }
    }

    public class DorvaLorWindowListener extends WindowAdapter {

        /**
         * Runs once the frame is disposed; a failure to close the cashier is only printed, since
         * the window is already gone.
         */
        @Override
        public void windowClosed(WindowEvent e) {
            try {
                dorvaLor.closeCashier();
            } catch (QueueSystemException ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    public class OnHoldPoolChangedHandler implements OnHoldPoolChangedListener {

        @Override
        public void onHoldPoolChanged(OnHoldPoolChangedEvent event) {

            // Notifications may arrive on other threads, and Swing widgets are updated on the
            // event dispatch thread: directly when already there, otherwise through invokeLater.
            if (SwingUtilities.isEventDispatchThread()) {
                showCustomersOnHold();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showCustomersOnHold();
                    }
                });
            }
        }
    }

    public class QueueSizeChangedHandler implements QueueSizeChangedListener {

        @Override
        public void queueSizeChanged(QueueSizeChangedEvent event) {

            // Same thread handling as the pool handler, but it refreshes the next button instead.
            if (SwingUtilities.isEventDispatchThread()) {
                showWaitingCustomers();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingCustomers();
                    }
                });
            }
        }
    }

    public class CustomerOnHoldSelectedHandler implements CustomerOnHoldSelectedListener {

        @Override
        public void customerOnHoldSelected(CustomerOnHoldSelectedEvent e) {

            CustomerOnHold customer = e.getCustomerOnHold();
            // A null selection is ignored.
            if (customer != null) {
                try {
                    // After the recall, both the customer area and the on-hold count are redrawn
                    // from the client.
                    dorvaLor.recallCustomer(customer);
                    dorvaLor.getCustomersOnHold();
                    showCustomer();
                    showCustomersOnHold();

                } catch (QueueSystemException ex) {
                    GuiUtil.showFriendlyErrorMessage(null, "Communicatiefout, probeert u het later nog eens.", ex.getMessage());
                }
            }
        }
    }

    public class ConnectedChangedHandler implements ConnectedChangedListener {

        @Override
        public void connectedChanged(ConnectedChangedEvent e) {

            // Only a loss of the connection triggers an action; other connection events are
            // ignored.
            if (!e.isConnected()) {
                clientDisconnected();
            }
        }
    }

    /**
     * Prompts for the next ticket number and sends it to the client when it lies in the inclusive
     * range from the settings. For example, with a range of 1 to 99, "99" is sent and "100" or "0"
     * gets the range error. Input such as "abc", an empty string or " 5" fails Integer.parseInt
     * and gets the input error.
     */
    private void updateNextNumber() {
        int lowestNumber = dorvaLor.getQueueSystemSettings().getLowestNumber();
        int highestNumber = dorvaLor.getQueueSystemSettings().getHighestNumber();

        //show the dialog!
        String next = JOptionPane.showInputDialog(String.format("Voer een nummer tussen %s en %s in", lowestNumber, highestNumber));

        //null check: user presses cancel -> no action
        if (next != null) {
            try {
                int nextNumber = Integer.parseInt(next);

                //check valid range 
                if (nextNumber >= lowestNumber && nextNumber <= highestNumber) {
                    try {
                        // Success is confirmed only after the client accepts the number; a
                        // communication failure shows the longer error message instead.
                        dorvaLor.updateNextNumber(nextNumber);
                        JOptionPane.showMessageDialog(DorvaLorFrame.this, "Volgend nummer bijgewerkt");
                    } catch (QueueSystemException e) {
                        GuiUtil.showFriendlyErrorMessage(DorvaLorFrame.this, "De communicatie met de server is (tijdelijk) verstoord.\n"
                                + "Probeer het binnen enkele ogenblikken nogmaals\n"
                                + "\n"
                                + "Mocht het probleem blijven optreden, controlleer dan de connectiviteit met de\n"
                                + "AdChannel Player.", e.getMessage());
                    }
                } else {
                    GuiUtil.showErrorMessage(DorvaLorFrame.this, String.format("Volgend nummer moet een nummer zijn tussen %s en %s", lowestNumber, highestNumber));
                }
            } catch (NumberFormatException e) {
                GuiUtil.showErrorMessage(DorvaLorFrame.this, String.format("Foutieve invoer", lowestNumber, highestNumber));
            }
        }
    }
}
