/*
 * Builds and runs a four-tab Swing window for alerts: a Server tab that connects and subscribes, a
 * Load tab that asks the server for stored alerts, a Filter tab, and a Display tab that lists
 * alerts in high, medium and low lists. Server replies arrive as action events from a
 * SamaMessageManager, and the class swaps one listener object at a time in and out of it
 * (subscribe reply, live alerts, cancel reply, load reply) so each reply reaches the right
 * handler. Parsed alerts live in a shared XMLalertsFactory; the lists hold ListItem wrappers that
 * keep each alert's index into that factory, and deletes renumber them to keep the two aligned.
 * One FilterData instance, filled from the Filter tab, decides which alerts reach the lists and
 * which live alerts are shown, while info windows and graphic points are tracked through paired
 * maps and the AlertsManager.
 */
package sama.alerts;

import guiutil.DateTimePanel;
import guiutil.JMessageDialog;
import guiutil.StringFill;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import sama.util.SamaComm;
import sama.util.SamaConstants;
import sama.util.SamaMessageManager;

import util.PackageProperty;

import xml.util.XMLalertsFactory;
import xml.util.XMLsentinelDataQueryFactory;

/**
 *  Alerts window: server subscription, loading, filtering by type, priority, time slice
 *  and exclusion, and display of the alerts by priority.
 */
public final class AlertsDisplay
{
	private static final Font LIST_FONT_PLAIN = SamaConstants.LIST_FONT_PLAIN;
	private static final Font LIST_FONT_BOLD = SamaConstants.LIST_FONT_BOLD;
	private static final Font DATE_FONT = SamaConstants.DATE_FONT;

	// Property constants...
	private static final String ALERT_PROP_PKG = "sama.properties";
	private static final String ALERT_PROP_FILE = "Sama.props";

	// Tab pane tab index constants...
	private static final int SERVER_TAB_INDEX = 0;
	private static final int LOAD_TAB_INDEX = 1;
	private static final int FILTER_TAB_INDEX = 2;
	private static final int DISPLAY_TAB_INDEX = 3;

	// Priority display texts...
	private static final String HIGH_ALERT_TEXT = "High";
	private static final String MEDIUM_ALERT_TEXT = "Medium";
	private static final String LOW_ALERT_TEXT = "Low";

	// Type display texts...
	private static final String AREA_ALERT_TEXT = "Area Sentinel";
	private static final String TRACK_ALERT_TEXT = "Track Sentinel";

	// Formatting constants
	private static final int ID_COLS = 5;
	private static final int TIME_COLS = 21;
	private static final int PRIO_COLS = 9;
	private static final int TYPE_COLS = 7;

	/**
	 * Passed unchanged to each DateTimePanel made by buildDateTimePanel.
	 */
	private static final int DATETIME = 0;
	private static final int DAY_MONTH = 1;
	private static final int GMT_ZONE = 0;

	/**
	 * Read once at construction; used to place the main frame at the top right and to cascade info
	 * windows to its left.
	 */
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * Load and subscription components
	 */
	private JRadioButton loadAllButton;
	private JRadioButton loadDateButton;
	private DateTimePanel loadStartPanel;
	private DateTimePanel loadEndPanel;
	private JButton subscribeButton;
	private JButton cancelButton;
	private Thread alertsRunner;
	private JButton loadApplyButton;

	/**
	 * Filter panel components
	 */
	private JButton filterApplyButton;
	private JPanel filterPanel;
	private JRadioButton typeButton;
	private JPanel typeCheckPanel;
	private JRadioButton priorityButton;
	private JPanel priorityCheckPanel;
	private JRadioButton timeButton;
	private DateTimePanel startFilterPanel;
	private DateTimePanel endFilterPanel;
	private JRadioButton exclusionButton;
	/**
	 * Shows the rows of exclusionSet; its selection becomes filterData.exclusions when the Filter
	 * tab's Apply is pressed.
	 */
	private JList exclusionList;
	private JScrollPane exclusionScrollPane;
	/**
	 * Sorted set of padded ID and priority-text rows; being a TreeSet, it collapses an ID seen
	 * twice at one priority into a single row and gives the exclusion list its sorted order.
	 */
	private TreeSet exclusionSet = new TreeSet();

	/**
	 * Alert lists by priority
	 */
	private JList highList = new JList();
	private JList mediumList = new JList();
	private JList lowList = new JList();

	/**
	 * Receives the graphic add, remove, blink, go and cancel calls made from this window.
	 */
	AlertsManager alertsManager;
	private SamaMessageManager samaMessageManager;
	private LoadListener loadListener;
	private CancelResponseListener cancelResponseListener;
	private SubscriptionListener subscriptionListener;
	private SubscribeResponseListener subscribeResponseListener;

	/**
	 * windowMap maps an open info window to the ListItem it shows and invWindowMap is its reverse;
	 * both are written in displayAlertInfo and emptied per window in
	 * AlertWindowListener.windowClosed.
	 */
	private HashMap windowMap = new HashMap();
	private HashMap invWindowMap = new HashMap();
	/**
	 * These maps are keyed by the protocol names HIGH_ALERT, MEDIUM_ALERT, LOW_ALERT,
	 * AREA_SENTINEL_ALERT and TRACK_SENTINEL_ALERT, and the inverse maps by the display texts, so
	 * check-box labels can be turned back into protocol names.
	 */
	private HashMap listMap = new HashMap();
	private HashMap listSizeMap = new HashMap();
	private HashMap typeMap = new HashMap();
	private HashMap invTypeMap = new HashMap();
	private HashMap priorityMap = new HashMap();
	private HashMap invPriorityMap = new HashMap();
	private HashMap priorityColorMap = new HashMap();

	private JButton infoButton;
	private JButton deleteButton;
	private JToggleButton showButton;
	private JButton goButton;
	private JButton quitButton;

	String serverTip = "Connect to the alerts server";
	String loadTip = "Load alerts from server";
	String filterTip = "Select alert filters used for display";
	String alertsTip = "Display of all loaded alerts";

	/**
	 * queryFactory parses the subscribe and cancel replies; alertsFactory parses live alerts and
	 * load replies and holds the alerts that every ListItem index points into.
	 */
	private XMLsentinelDataQueryFactory queryFactory = new XMLsentinelDataQueryFactory();
	private XMLalertsFactory alertsFactory = new XMLalertsFactory();
	private AlertInfo alertInfo = AlertInfo.getInstance();
	private PackageProperty props;
	private SamaComm samaComm;
	/**
	 * Shared filter state: the Filter tab's listeners and FilterData.update write it, and
	 * acceptAlert reads it for both loaded and live alerts.
	 */
	private FilterData filterData;
	private JTabbedPane tabbedPane;
	private JFrame displayJFrame;

	/**
	 * The order of steps matters: the lookup maps and FilterData must exist before the filter
	 * panels write into FilterData, the size and color maps must be filled before buildAlertList
	 * reads them, and initServerPanel creates the message manager that the later panels' listeners
	 * use.
	 */
	public AlertsDisplay(AlertsManager alertsManager)
	{
		this.alertsManager = alertsManager;
		initLookupMapsAndFilter();
		initPropertyParams();
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Server", null, initServerPanel(), serverTip);
		tabbedPane.addTab("Load", null, initLoadPanel(), loadTip);
		tabbedPane.addTab("Filter", null, initFilterPanel(), filterTip);
		tabbedPane.addTab("Display", null, initAlertsPanel(), alertsTip);
		Container container = buildEtchedPanel(EtchedBorder.RAISED);
		container.add(tabbedPane);
		displayJFrame = new JFrame("Alerts");
		// Closing the frame behaves like Quit: it disposes every info window and then asks the
		// manager to cancel.
		displayJFrame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				clearInfoWindows();
				AlertsDisplay.this.alertsManager.cancel();
			}
		});
		JScrollPane pane = new JScrollPane(container);
		displayJFrame.getContentPane().add(pane);
		displayJFrame.pack();
		// Places the packed frame flush with the right edge of the screen at the top; for a
		// 1280-wide screen and a 350-wide frame its left edge lands at x 930.
		displayJFrame.setLocation(screenSize.width - displayJFrame.getWidth(), 0);
		displayJFrame.setVisible(true);
	}

	public final JFrame getJFrame()
	{
		return displayJFrame;
	}

	public final SamaMessageManager getSamaMessageManager()
	{
		return samaMessageManager;
	}

	/**
	 * Returns the color stored for a protocol priority name such as HIGH_ALERT; any other name, or
	 * a priority whose property read did not complete, gives null.
	 */
	public Color getAlertColor(String priority)
	{
		return (Color)priorityColorMap.get(priority);
	}

	/**
	 * Fills the forward and inverse maps; FilterData's constructor sizes its arrays from typeMap
	 * and priorityMap, so it is built last, giving two type slots and three priority slots.
	 */
	private final void initLookupMapsAndFilter()
	{
		// Maps between the protocol names and their lists, priority and type texts.
		listMap.put("HIGH_ALERT", highList);
		listMap.put("MEDIUM_ALERT", mediumList);
		listMap.put("LOW_ALERT", lowList);
		priorityMap.put("HIGH_ALERT", HIGH_ALERT_TEXT);
		priorityMap.put("MEDIUM_ALERT", MEDIUM_ALERT_TEXT);
		priorityMap.put("LOW_ALERT", LOW_ALERT_TEXT);
		invPriorityMap.put(HIGH_ALERT_TEXT, "HIGH_ALERT");
		invPriorityMap.put(MEDIUM_ALERT_TEXT, "MEDIUM_ALERT");
		invPriorityMap.put(LOW_ALERT_TEXT, "LOW_ALERT");
		typeMap.put("AREA_SENTINEL_ALERT", AREA_ALERT_TEXT);
		typeMap.put("TRACK_SENTINEL_ALERT", TRACK_ALERT_TEXT);
		invTypeMap.put(AREA_ALERT_TEXT, "AREA_SENTINEL_ALERT");
		invTypeMap.put(TRACK_ALERT_TEXT, "TRACK_SENTINEL_ALERT");
		filterData = new FilterData();
	}

	/**
	 * Reads the list width, one height per priority and one color per priority; the values passed
	 * alongside the keys are 350 and 150 for sizes and pure red, yellow and green for colors. If
	 * any read throws, a dialog reports it and the entries not yet stored stay absent, so later
	 * lookups for those priorities return null.
	 */
	private final void initPropertyParams()
	{
		try
		{
			props = new PackageProperty(ALERT_PROP_PKG, ALERT_PROP_FILE, true);
			int width = props.intProperty("alerts.display.width", 350);
			int height = props.intProperty("alerts.high.height", 150);
			listSizeMap.put("HIGH_ALERT", new Dimension(width, height));
			height = props.intProperty("alerts.medium.height", 150);
			listSizeMap.put("MEDIUM_ALERT", new Dimension(width, height));
			height = props.intProperty("alerts.low.height", 150);
			listSizeMap.put("LOW_ALERT", new Dimension(width, height));
			Color color = new Color(255, 0, 0);
			color = props.getColorInt("alerts.high.color", color);
			priorityColorMap.put("HIGH_ALERT", color);
			color = new Color(255, 255, 0);
			color = props.getColorInt("alerts.medium.color", color);
			priorityColorMap.put("MEDIUM_ALERT", color);
			color = new Color(0, 255, 0);
			color = props.getColorInt("alerts.low.color", color);
			priorityColorMap.put("LOW_ALERT", color);
		}
		catch(Exception exception)
		{
			new JMessageDialog("Exception",
				"AlertsDisplay trying to access " + ALERT_PROP_PKG + "/" + ALERT_PROP_FILE + ": " + exception);
		}
	}

	/**
	 * Creates the message manager for the "alerts" channel, hooks its comm panel's events, and
	 * stacks the comm panel above the Subscribe and Cancel buttons, which both start disabled
	 * until a connect event arrives.
	 */
	private final JPanel initServerPanel()
	{
		samaMessageManager = new SamaMessageManager("alerts");
		samaComm = samaMessageManager.getSamaComm();
		initCommEventListening();
        // The alert subscription panel...
        subscribeButton = initSubscribeButton();
        cancelButton = initCancelButton();
		JPanel subscriptionPanel = new JPanel();
        subscriptionPanel.setBorder(new TitledBorder("Alerts Subscription"));
        subscriptionPanel.add(subscribeButton);
        subscriptionPanel.add(cancelButton);
		Container b = new Box(BoxLayout.Y_AXIS);
		b.add(samaComm.getCommPanel());
        b.add(subscriptionPanel);
		JPanel panel = buildEtchedPanel(EtchedBorder.LOWERED);
        panel.add(b, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Drops the server connection through the comm panel; used when a subscribe or cancel reply
	 * cannot be parsed.
	 */
	private final void disconnect()
	{
		samaComm.getCommPanel().disconnect();
	}

	/**
	 * The comm panel's "connect" and "disconnect" commands decide which server buttons are usable:
	 * after connect only Load Apply and Subscribe are enabled, and Cancel waits for a successful
	 * subscription; any other command is ignored.
	 */
	private void initCommEventListening()
	{
		samaComm.getCommPanel().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				String command = actionEvent.getActionCommand();
				if(command.equals("connect"))
				{
					// Enable the subscription panel/commands buttons...
					loadApplyButton.setEnabled(true);
					subscribeButton.setEnabled(true);
					cancelButton.setEnabled(false);
					// The comm settings are stored on each successful connect.
					samaComm.storeProperties();
				}
				else if(command.equals("disconnect"))
				{
					// A new connection starts unsubscribed, so the subscription listener goes too.
					samaMessageManager.removeActionListener(subscriptionListener);
					subscriptionListener = null;
					// Disable the subscription panel/commands buttons...
					loadApplyButton.setEnabled(false);
					subscribeButton.setEnabled(false);
					cancelButton.setEnabled(false);
				}
			}
		});
	}

    /**
     * Subscribe registers SubscribeResponseListener before sending the RECEIVE_ALERTS query, so
     * the listener is in place before any reply can arrive; the button disables itself until the
     * reply or a send failure sets its state again.
     */
    private JButton initSubscribeButton()
    {
		JButton subscribeButton = new JButton("Subscribe");
        subscribeButton.setEnabled(false);
		subscribeButton.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent event)
            {
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Prevent subsequent depressions until the operation is complete...
						((JButton)event.getSource()).setEnabled(false);
					}
				});
				subscribeResponseListener = new SubscribeResponseListener();
				samaMessageManager.addActionListener(subscribeResponseListener);
				try
				{
					samaMessageManager.queryServer("Alerts", "RECEIVE_ALERTS");
				}
				catch(Exception exception)
				{
					// No query went out, so no reply comes: Subscribe is offered again.
					samaMessageManager.removeActionListener(subscribeResponseListener);
					subscribeResponseListener = null;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							subscribeButton.setEnabled(true);
						}
					});
					new JMessageDialog("Subscribe Query Exception", exception.toString());
				}
			}
		});
		return subscribeButton;
	}

	/**
	 * Handles the single reply to the subscribe query. It removes itself and registers
	 * SubscriptionListener before parsing, so messages after the reply go to the live alert
	 * handler; if parsing throws, it removes that listener again, restores Subscribe, disables
	 * Cancel and drops the connection.
	 */
	private final class SubscribeResponseListener implements ActionListener
    {
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Set to 1 when the reply parsed and to 0 when parsing threw.
			int interpreted;
			String response = actionEvent.getActionCommand();
			try
			{
				// Remove this listener from the messager ...
				samaMessageManager.removeActionListener(subscribeResponseListener);
				subscribeResponseListener = null;
				// Add the subscription listener ...
				subscriptionListener = new SubscriptionListener();
				samaMessageManager.addActionListener(subscriptionListener);
				queryFactory.parseResponse(response.getBytes());
				interpreted = 1;
			}
			catch(Exception e)
			{
				interpreted = 0;
				new JMessageDialog("Subscribe Response Exception", e.toString());
			}
			if(interpreted != 0)
			{
				subscribeButton.setEnabled(false);
				cancelButton.setEnabled(true);
			}
			else
			{
				samaMessageManager.removeActionListener(subscriptionListener);
				subscriptionListener = null;
				subscribeButton.setEnabled(true);
				cancelButton.setEnabled(false);
				disconnect();
			}
		}
    }

	/**
	 * Handles each pushed alert: the message is parsed into alertsFactory, its last alert is
	 * copied into a new Alert and, only if the current filter accepts it, appended in bold to the
	 * list for its priority as a posted item carrying the factory's last index. The list then
	 * scrolls to the new row, Delete and Info are enabled, the alert's row joins the exclusion set
	 * with the exclusion list rebuilt, and the manager starts a blinking graphic for it. A
	 * rejected alert stays in the factory but gets no row.
	 */
	private final class SubscriptionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			String alert = actionEvent.getActionCommand();
			try
			{
				alertsFactory.parseResponse(alert.getBytes());
				Alert lastAlert;
				if(acceptAlert(lastAlert=new Alert(alertsFactory.getLastAlert())))
				{
					String priority = alertsFactory.getLastPriority();
					int lastIndex = alertsFactory.getLastIndex();
					JList list = (JList)listMap.get(priority);
					ListItem listItem = new ListItem(lastAlert, LIST_FONT_BOLD, lastIndex, true);
					listModelAdd((DefaultListModel)list.getModel(), listItem, false);

					final JList finalList = list; // needed for runnable below...
					// Captured now, as the index of the row just appended, for use by the deferred
					// scroll below.
					final int finalIndex = list.getModel().getSize() - 1; // the appended row
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							finalList.ensureIndexIsVisible(finalIndex);
						}
					});

					deleteButton.setEnabled(true);
					infoButton.setEnabled(true);

					exclusionListAdd(lastAlert, true, false, true);

					alertsManager.addBlinkingGraphicAlert(lastAlert);
				}
			}
			catch(Exception exception)
			{
				new JMessageDialog("Subscription Exception", exception.toString());
			}
		}
	}

	/**
	 * Synchronized on this display, as is the batch exclusionListAdd, so clearing and appending
	 * run as one step with respect to those calls.
	 */
	private final synchronized void listModelAdd(
		final DefaultListModel model, final ListItem listItem, final boolean clear)
	{
		if(clear) model.clear();
		model.addElement(listItem);
	}

    /**
     * Cancel stops handling live alerts at once by removing SubscriptionListener, then registers
     * CancelResponseListener and sends CANCEL_ALERTS; the Subscribe and Cancel states change only
     * when the reply arrives.
     */
    private JButton initCancelButton()
    {
		JButton cancelButton = new JButton("Cancel");
        cancelButton.setEnabled(false);
		cancelButton.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent event)
            {
				// Listener is no longer needed ...
				samaMessageManager.removeActionListener(subscriptionListener);
				subscriptionListener = null;
				cancelResponseListener = new CancelResponseListener();
				samaMessageManager.addActionListener(cancelResponseListener);
				try
				{
					samaMessageManager.queryServer("Alerts", "CANCEL_ALERTS");
				}
				catch(Exception exception)
				{
					new JMessageDialog("Cancellation Query Exception", exception.getMessage());
				}
			}
		});
		return cancelButton;
	}

    /**
     * Handles the reply to the cancel query and removes itself in both outcomes; a reply that
     * parses re-enables Subscribe and disables Cancel.
     */
    private final class CancelResponseListener implements ActionListener
    {
		public void actionPerformed(ActionEvent actionEvent)
		{
			int interpreted;
			String response = actionEvent.getActionCommand();
			try
			{
				queryFactory.parseResponse(response.getBytes());
				interpreted = 1;
			}
			catch(Exception exception)
			{
				interpreted = 0;
				new JMessageDialog("Cancellation Exception", exception.toString());
			}
			if(interpreted != 0)
			{
				samaMessageManager.removeActionListener(cancelResponseListener);
				cancelResponseListener = null;
				subscribeButton.setEnabled(true);
				cancelButton.setEnabled(false);
			}
			else
			{
				samaMessageManager.removeActionListener(cancelResponseListener);
				cancelResponseListener = null;
				disconnect();
				// When the cancel reply cannot be parsed, the connection is dropped, and Cancel
				// and Subscribe are disabled.
				subscribeButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}
		}
    }

	/**
	 * Wraps a new DateTimePanel, preset to the given date with GMT_ZONE, in a titled JPanel;
	 * callers fetch the DateTimePanel back as the wrapper's component 0, so it must stay the first
	 * thing added.
	 */
	private JPanel buildDateTimePanel(Date defaultDate, String title)
	{
		DateTimePanel dateTimePanel = new DateTimePanel(DATETIME, DAY_MONTH);
		dateTimePanel.setDateZone(defaultDate, GMT_ZONE, false);
		dateTimePanel.setTextFont(DATE_FONT);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(title));
		panel.add(dateTimePanel);
		return panel;
	}

	/**
	 * Builds the Load tab: All and By Time Slice radio buttons in one group, start and end pickers
	 * preset a day before and after now, and an Apply button that stays disabled until a connect
	 * event. Apply disables the Filter and Display tabs and calls loadAlerts.
	 */
	private final JPanel initLoadPanel()
	{
		loadAllButton = new JRadioButton("All");
		loadDateButton = new JRadioButton("By Time Slice");
		loadAllButton.setToolTipText("Loads all alerts");
		loadDateButton.setToolTipText("Loads alerts by time slice");
		ButtonGroup bg = new ButtonGroup();
		bg.add(loadAllButton);
		bg.add(loadDateButton);
		// Default range is one day either side of now ...
		Date today = new Date();
		// 86400000 ms is one day: 24 × 60 × 60 × 1000.
		Date yesterday = new Date(today.getTime() - 86400000L);
		Date tomorrow = new Date(today.getTime() + 86400000L);
		Container st = buildDateTimePanel(yesterday, "Start Time");
		loadStartPanel = (DateTimePanel)st.getComponent(0);
		Container et = buildDateTimePanel(tomorrow, "End Time");
		loadEndPanel = (DateTimePanel)et.getComponent(0);
		// All button box ...
		Container ab = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ab.add(loadAllButton);
		// Date and range button box ...
		Container db = new JPanel(new FlowLayout(FlowLayout.LEFT));
		db.add(loadDateButton);
		Container rb = new Box(BoxLayout.Y_AXIS);
		rb.add(st);
		rb.add(et);
		Container r = new JPanel(new FlowLayout(FlowLayout.LEFT));
		r.add(rb);
		// Apply button ...
		Container applyBox = new JPanel();
		loadApplyButton = new JButton("Apply");
		loadApplyButton.setEnabled(false);
		applyBox.add(loadApplyButton);
		Container b = new Box(BoxLayout.Y_AXIS);
		b.add(ab);
		b.add(db);
		b.add(r);
		b.add(applyBox);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder("Alerts"));
		panel.add(b);
		// The time fields take input only while By Time Slice is selected; choosing All deselects
		// it through the group and fires this listener with false.
		loadDateButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				loadStartPanel.setTextEnabled(loadDateButton.isSelected());
				loadEndPanel.setTextEnabled(loadDateButton.isSelected());
			}
		});
		loadApplyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Filter and Display stay disabled until LoadListener re-enables them
						// after the reply, or loadAlerts when no query was sent.
						tabbedPane.setEnabledAt(FILTER_TAB_INDEX, false);
						tabbedPane.setEnabledAt(DISPLAY_TAB_INDEX, false);
					}
				});
				loadAlerts();
			}
		});
		loadAllButton.setSelected(true);
		loadDateButton.setSelected(false);
		// Note when Apply is pressed, remove the subscription listener
		JPanel permaPanel = buildEtchedPanel(EtchedBorder.LOWERED);
		permaPanel.add(panel, BorderLayout.NORTH);
		return permaPanel;
	}

	/**
	 * The Filter tab is the component panel placed in the center of an etched border panel.
	 */
	private final JPanel initFilterPanel()
	{
		JPanel permaPanel = buildEtchedPanel(EtchedBorder.LOWERED);
		permaPanel.add(buildFilterComponentPanel(), BorderLayout.CENTER);
		return permaPanel;
	}

	/**
	 * Filter Apply copies the check boxes, time pickers and exclusion selection into filterData,
	 * then reloads the three priority lists and the exclusion list through acceptAlert.
	 */
	private final JPanel buildFilterComponentPanel()
	{
		filterApplyButton = new JButton("Apply");
		filterApplyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filterData.update();
				loadAlertLists(true);
			}
		});
		Container filterButtons = new JPanel();
		filterButtons.add(filterApplyButton);
		Container b = new Box(BoxLayout.Y_AXIS);
		b.add(initTypePanel());
		b.add(initPriorityPanel());
		b.add(initTimeSlicePanel());
		b.add(initExclusionPanel());
		b.add(filterButtons);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder("Alerts"));
		panel.add(b);
		return panel;
	}

	/**
	 * Builds the By Type row: a radio button that switches type filtering, and one check box per
	 * display text from typeMap's values, each writing the matching protocol name, or an empty
	 * string when cleared, into its own slot of filterData.types.
	 */
	private final JPanel initTypePanel()
	{
		/** By Type Panel
		 */
		typeButton = new JRadioButton();
		typeButton.setToolTipText("Selects type filtering");

		/** Filter by type when checked
		 */
		typeButton.addItemListener(new ItemListener()
		{
			// Switching the button also enables or disables every check box in the type panel, so
			// the boxes are editable only while type filtering is on.
			public void itemStateChanged(ItemEvent event)
			{
				filterData.byType = typeButton.isSelected();
				setEnabledPanelComponents(typeCheckPanel, filterData.byType);
			}
		});

		/** A type choice box is dependant upon the corresponding by type button
		 *  being checked.
		 */
		typeCheckPanel = new JPanel();
		typeCheckPanel.setBorder(new EtchedBorder());
		final String[] types = (String[])typeMap.values().toArray(new String[0]);
		for(int t=0; t<types.length; t++)
		{
			// The loop index fixes which filterData.types slot each box writes; FilterData.update
			// walks the panel's components in the same order, so slot t belongs to the t-th box.
			final int finalT = t;
			JCheckBox typeCheckBox = new JCheckBox(types[t]);
			/** Type components must have item listener ...
			 */
			typeCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					JCheckBox button = (JCheckBox)event.getSource();
					String typeProtocol = (String)invTypeMap.get(button.getText());
					filterData.types[finalT] = button.isSelected() ? new String(typeProtocol) : "";
				}
			});
			// The listener is attached before the box is selected below, so that selection fires
			// it and seeds the slot with the protocol name; with both boxes checked, type
			// filtering starts by accepting both types.
			typeCheckPanel.add(typeCheckBox);
			/** Default filtering ...
			 */
			typeCheckBox.setSelected(true);
		}
		/** The type panel ...
		 */
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(new TitledBorder("By Type"));
		// Selecting typeButton after the boxes exist fires its listener, which sets byType and
		// enables the boxes.
		panel.add(typeButton);
		panel.add(typeCheckPanel);
		/** Default filter
		*/
		typeButton.setSelected(true);
		return panel;
	}

	/**
	 * Enables or disables the direct components of a panel.
	 */
	private final void setEnabledPanelComponents(JPanel panel, boolean enable)
	{
		Component[] components = panel.getComponents();
		for(int i=0; i<components.length; i++) components[i].setEnabled(enable);
	}

	/**
	 * Mirrors the type row with priorityMap's three display texts, priorityButton and
	 * filterData.priorities; the same listener-before-selection order seeds all three slots with
	 * HIGH_ALERT, MEDIUM_ALERT and LOW_ALERT in priorityMap's iteration order.
	 */
	private final JPanel initPriorityPanel()
	{
		/** By Priority Panel
		 */
		priorityButton = new JRadioButton();
		priorityButton.setToolTipText("Selects priority filtering");

		/** Filter by priority when checked
		 */
		priorityButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				filterData.byPriority = priorityButton.isSelected();
				setEnabledPanelComponents(priorityCheckPanel, filterData.byPriority);
			}
		});

		/** A priority choice box is dependant upon the corresponding by priority button
		 *  being checked.
		 */
		priorityCheckPanel = new JPanel();
		priorityCheckPanel.setBorder(new EtchedBorder());
		final String[] priorities = (String[])priorityMap.values().toArray(new String[0]);
		for(int p=0; p<priorities.length; p++)
		{
			final int finalP = p;
			JCheckBox priorityCheckBox = new JCheckBox(priorities[p]);
			/** priority components must have item listener ...
			 */
			priorityCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					JCheckBox button = (JCheckBox)event.getSource();
					String priorityProtocol = (String)invPriorityMap.get(button.getText());
					filterData.priorities[finalP] = button.isSelected() ? new String(priorityProtocol) : "";
				}
			});
			priorityCheckPanel.add(priorityCheckBox);
			/** Default filtering ...
			 */
			priorityCheckBox.setSelected(true);
		}
		/** The priority panel ...
		 */
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(new TitledBorder("By Priority"));
		panel.add(priorityButton);
		panel.add(priorityCheckPanel);
		/** Default filter
		*/
		priorityButton.setSelected(true);
		return panel;
	}

	/**
	 * Builds the By Time Slice row. filterData.start and end are set to a day before and after now
	 * and also preset the pickers, so the two agree until Filter Apply reads the pickers again.
	 */
	private final JPanel initTimeSlicePanel()
	{
		// Default range is one day either side of now ...
		Date today = new Date();
		filterData.start = new Date(today.getTime() - 86400000L);
		filterData.end = new Date(today.getTime() + 86400000L);
		Container st = buildDateTimePanel(filterData.start, "Start Time");
		startFilterPanel = (DateTimePanel)st.getComponent(0);
		Container et = buildDateTimePanel(filterData.end, "End Time");
		endFilterPanel = (DateTimePanel)et.getComponent(0);
		Container timeSliceBoxRow1 = new Box(BoxLayout.Y_AXIS);
		timeSliceBoxRow1.add(st);
		timeSliceBoxRow1.add(et);
		timeButton = new JRadioButton();
		timeButton.setToolTipText("Selects time slice filtering");
		timeButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				filterData.byTimeSlice = timeButton.isSelected();
				startFilterPanel.setTextEnabled(filterData.byTimeSlice);
				endFilterPanel.setTextEnabled(filterData.byTimeSlice);
			}
		});
		Container button = new JPanel();
		button.add(timeButton);
		JPanel etchedPanel = new JPanel();
		etchedPanel.setBorder(new EtchedBorder());
		etchedPanel.add(timeSliceBoxRow1);
		Container timeSliceBoxRow2 = new Box(BoxLayout.X_AXIS);
		timeSliceBoxRow2.add(button);
		timeSliceBoxRow2.add(etchedPanel);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(new TitledBorder("By Time Slice"));
		// timeButton is set to false while already false, so no state changes, its listener does
		// not run, and byTimeSlice keeps its false default.
		panel.add(timeSliceBoxRow2);
		/** Default filter
		*/
		timeButton.setSelected(false);
		return panel;
	}

	/**
	 * Builds the By Exclusion row: a multi-select list of ID and priority rows whose selected IDs
	 * are hidden after Filter Apply. Exclusion filtering starts selected, but with no selection
	 * filterData.exclusions is empty and nothing is excluded.
	 */
	private final JPanel initExclusionPanel()
	{
		exclusionButton = new JRadioButton();
		exclusionButton.setToolTipText("Selects exclusion filtering");
		exclusionButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				filterData.byExclusion = exclusionButton.isSelected();
				exclusionList.setEnabled(filterData.byExclusion);
			}
		});
		Container button = new JPanel();
		button.add(exclusionButton);
		exclusionList = new JList();
		exclusionList.setFont(LIST_FONT_PLAIN);
		exclusionList.setModel(new DefaultListModel());
		exclusionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Header columns match the rows built in exclusionListAdd: ID padded to ID_COLS and
		// priority text to PRIO_COLS.
		String header = StringFill.pad("ID", ID_COLS) + StringFill.pad("Priority", PRIO_COLS);
		JLabel label = new JLabel(header);
		label.setFont(LIST_FONT_BOLD);	

		// The scroll pane ...
		exclusionScrollPane = new JScrollPane();
		exclusionScrollPane.setToolTipText("Select alert ID for exclusion");
		exclusionScrollPane.setColumnHeaderView(label);
		exclusionScrollPane.setPreferredSize(new Dimension(200, 200));
		exclusionScrollPane.setViewportView(exclusionList);
		JPanel db = new JPanel();
		db.setBorder(new EtchedBorder());
		db.add(exclusionScrollPane);
		Container exclusionBoxRow = new Box(BoxLayout.X_AXIS);
		exclusionBoxRow.add(button);
		exclusionBoxRow.add(db);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(new TitledBorder("By Exclusion"));
		panel.add(exclusionBoxRow);
		/** Default filter
		*/
		exclusionButton.setSelected(true);
		return panel;
	}

	/**
	 * Display tab: the high, medium and low lists stacked top to bottom above the Info, Delete,
	 * Show, Go and Quit buttons.
	 */
	private final JPanel initAlertsPanel()
	{
		Container alertsPanel = new Box(BoxLayout.Y_AXIS);
		alertsPanel.add(buildAlertList("HIGH_ALERT"));
		alertsPanel.add(buildAlertList("MEDIUM_ALERT"));
		alertsPanel.add(buildAlertList("LOW_ALERT"));
		alertsPanel.add(initAlertsButtonPanel());
		JPanel permaPanel = buildEtchedPanel(EtchedBorder.LOWERED);
		permaPanel.add(alertsPanel);
		return permaPanel;
	}

	/**
	 * Sets up the shared JList for one protocol priority: an empty DefaultListModel, which every
	 * later cast to DefaultListModel relies on, the ListItem font renderer, a double-click info
	 * handler, and a scroll pane sized from listSizeMap with a border titled in the priority's
	 * color.
	 */
	private final JPanel buildAlertList(String priority)
	{
		JList list = (JList)listMap.get(priority);
		list.setModel(new DefaultListModel());
		list.setFont(LIST_FONT_PLAIN);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setCellRenderer(new AlertListCellRenderer(this));
		// Double click shows the alert info ...
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				if(SwingUtilities.isLeftMouseButton(event))
				{
					// Only a left double click opens info windows, one for every row currently
					// selected in that list.
					if(event.getClickCount() == 2) displayAlertInfo((JList)event.getSource());
				}
			}
		});
		JLabel label = new JLabel(getAlertsListHeader());
		label.setFont(LIST_FONT_BOLD);	
		JScrollPane sp = new JScrollPane();
		sp.setToolTipText("Select alerts for info/delete/show/go");
		sp.setColumnHeaderView(label);
		sp.setPreferredSize((Dimension)listSizeMap.get(priority));
		sp.setViewportView(list);
		TitledBorder tb = new TitledBorder((String)priorityMap.get(priority) + " Priority");
		tb.setTitleColor((Color)priorityColorMap.get(priority));
		JPanel panel = new JPanel();
		panel.setBorder(tb);
		panel.add(sp);
		return panel;
	}

	/**
	 * Header for the alert lists, padded with the same widths that ListItem.toString uses.
	 */
	private final String getAlertsListHeader()
	{
		String id = StringFill.pad("ID", ID_COLS);
		String type = StringFill.pad("Type", TYPE_COLS);
		String time = StringFill.pad("Time", TIME_COLS);
		return id + type + time;
	}

	/**
	 * Turns the list's selected ListItems into their stored factory indices, in selection order;
	 * with nothing selected the result is an empty array.
	 */
	private final int[] toFactoryIndices(JList list)
	{
		int indices[];
		Object[] selections = list.getSelectedValues();
		if(selections.length != 0)
		{
			indices = new int[selections.length];
			for(int i=0; i<selections.length; i++) indices[i] = ((ListItem)selections[i]).getIndex();
		}
		else indices = new int[0];
		return indices;
	}

	/**
	 * Each entry in the alerts lists is a ListItem.  In general, get the corresponding
	 * alert and index into the alert factory from the list.
	 */
	private final class ListItem
	{
		/**
		 * posted is true only for items added by SubscriptionListener, whose alerts carry a
		 * blinking graphic; index is the alert's position in alertsFactory's list for its
		 * priority, kept in step by deleteFromList.
		 */
		private boolean posted;
		private Alert alert;
		private Font font;
		private int index;

		public ListItem()
		{
			posted = false;
			alert = null;
			font = null;
			index = 0;
		}

		public ListItem(Alert a, Font f, int i, boolean p)
		{
			posted = p;
			alert = a;
			font = f;
			index = i;
		}

		public void setPosted(boolean posted)
		{
			this.posted = posted;
		}

		public boolean isPosted()
		{
			return posted;
		}

		public void setAlert(Alert alert)
		{
			this.alert = alert;
		}

		public Alert getAlert()
		{
			return alert;
		}

		public void setFont(Font f)
		{
			font = f;
		}

		public Font getFont()
		{
			return font;
		}

		public void setIndex(int i)
		{
			index = i;
		}

		public int getIndex()
		{
			return index;
		}

		/**
		 * Builds the row text from the sentinel ID, the first word of the type's display text
		 * (Area or Track) and the time string, each padded to its column width; typeMap must know
		 * the alert's type.
		 */
		public String toString()
		{
			String id = alert.getSentinelId();
			String type = alert.getType();
			String time = alert.getTimeString();
			id = StringFill.pad(id, ID_COLS);
			StringTokenizer st = new StringTokenizer((String)typeMap.get(type));
			type = StringFill.pad(st.nextToken(), TYPE_COLS);
			time = StringFill.pad(time, TIME_COLS);
			return id + type + time;
		}
	}

	/**
	 * Etched panel with a BorderLayout, used as the outer frame of the window and of each tab.
	 */
	private final JPanel buildEtchedPanel(int type)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EtchedBorder(type));
		return panel;
	}

	private final JPanel initAlertsButtonPanel()
	{
		JPanel n = new JPanel();
		infoButton = initInfoButton();
		deleteButton = initDeleteButton();
		showButton = initShowButton();
		goButton = initGoButton();
		quitButton = initQuitButton();
		n.add(infoButton);
		n.add(deleteButton);
		n.add(showButton);
		n.add(goButton);
		n.add(quitButton);
		return n;
	}

	/**
	 * Info opens windows for the selected rows of the three lists in turn, high first; an
	 * exception stops the remaining lists and is shown in a dialog.
	 */
	private final JButton initInfoButton()
	{
		JButton infoButton = new JButton("Info");
		infoButton.setToolTipText("Show selected alerts in an information panel");
		infoButton.setEnabled(false);
		infoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					displayAlertInfo(highList);
					displayAlertInfo(mediumList);
					displayAlertInfo(lowList);
				}
				catch(Exception exception)
				{
					new JMessageDialog("Exception", exception.toString());
				}
			}
		});
		return infoButton;
	}

	/**
	 * For each priority, Delete first asks alertsFactory to delete the selected factory indices
	 * and then removes the same rows from the list; the selection is read in both calls and
	 * nothing changes it between them, so both use the same indices.
	 */
	private final JButton initDeleteButton()
	{
		JButton deleteButton = new JButton("Delete");
		deleteButton.setToolTipText("Delete selected alerts");
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					alertsFactory.deleteAlerts("HIGH_ALERT", toFactoryIndices(highList));
					deleteFromList(highList);
					alertsFactory.deleteAlerts("MEDIUM_ALERT", toFactoryIndices(mediumList));
					deleteFromList(mediumList);
					alertsFactory.deleteAlerts("LOW_ALERT", toFactoryIndices(lowList));
					deleteFromList(lowList);
				}
				catch(Exception exception)
				{
					new JMessageDialog("Exception", exception.toString());
				}
			}
		});
		return deleteButton;
	}

	/**
	 * Removes the selected rows from one list and renumbers the rest. Rows go from the highest
	 * selected index down, so each removal leaves the positions of the rows still to be removed
	 * unchanged.
	 */
	private void deleteFromList(JList list)
	{
		DefaultListModel model = (DefaultListModel)list.getModel();
		int[] selectedIndices = list.getSelectedIndices();
		int[] deleted = toFactoryIndices(list);
		for(int i=selectedIndices.length-1; i>=0; i--)
		{
			ListItem listItem = (ListItem)model.getElementAt(selectedIndices[i]);
			Alert alert = listItem.getAlert();
			// See if an info window is associated. Remove window or alert, accordingly ...
			Window window = (Window)invWindowMap.get(listItem);
			if(window == null)
			{
				if(listItem.isPosted()) alertsManager.removeGraphicAlert(alert);
			}
			else window.dispose();
			// ... and the point Show drew for it.
			if(!listItem.isPosted()) alertsManager.removeGraphicAlert(alert);
			model.removeElementAt(selectedIndices[i]);
		}
		// Renumber the remaining items: each factory index drops by the deleted ones below it ...
		for(int l=0; l<model.getSize(); l++)
		{
			ListItem listItem = (ListItem)model.getElementAt(l);
			int index = listItem.getIndex();
			// Example: with deleted indices 1, 3 and 7, an item at index 5 has two deleted below
			// it and becomes 3, and an item at 2 becomes 1; the comparisons use the item's
			// original index, not the value being decremented.
			for(int d=0; d<deleted.length; d++) if(deleted[d] < listItem.getIndex()) index--;
			listItem.setIndex(index);
			model.setElementAt(listItem, l);
		}
	}

	/**
	 * Show is a toggle: pressing it in draws normal points for the selected unposted rows of the
	 * three lists, and pressing it out removes the points of every unposted row; it is usable only
	 * when the manager reports a graphics tool.
	 */
	private final JToggleButton initShowButton()
	{
		JToggleButton showButton = new JToggleButton("Show");
		showButton.setToolTipText("Toggle the selected alerts graphical display");
		showButton.setEnabled(alertsManager.isGraphicsTool());
		showButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				boolean show = ((JToggleButton)event.getSource()).isSelected();
				showAlerts(highList, show);
				showAlerts(mediumList, show);
				showAlerts(lowList, show);
			}
		});
		return showButton;
	}

	/**
	 * Show in draws the selected alerts as normal points; Show out removes the points of the
	 * items.  Posted alerts are left alone, as they have their own blinking point.
	 */
	private void showAlerts(JList list, boolean show)
	{
		DefaultListModel model = (DefaultListModel)list.getModel();
		for(int i=0; i<model.getSize(); i++)
		{
			ListItem listItem = (ListItem)model.getElementAt(i);
			if(listItem.isPosted()) continue;
			if(!show) alertsManager.removeGraphicAlert(listItem.getAlert());
			else if(list.isSelectedIndex(i)) alertsManager.addNormalGraphicAlert(listItem.getAlert());
		}
	}

	/**
	 * Go hands the selected alerts of the three lists, high first, to the manager; it too needs a
	 * graphics tool.
	 */
	private final JButton initGoButton()
	{
		JButton goButton = new JButton("Go");
		goButton.setToolTipText("Position the graphics to the selected alerts");
		goButton.setEnabled(alertsManager.isGraphicsTool());
		goButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				alertsManager.displayGo(accumulateSelectedAlerts());
			}
		});
		return goButton;
	}

	/**
	 * Quit does what closing the frame does.
	 */
	private final JButton initQuitButton()
	{
		JButton quitButton = new JButton("Quit");
		quitButton.setToolTipText("Quit this alerts selector");
		quitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				clearInfoWindows();
				alertsManager.cancel();
			}
		});
		return quitButton;
	}

	/**
	 * Starts a load. SubscriptionListener is removed so live alerts are not handled while the load
	 * runs, and LoadListener is registered before the query goes out. All sends an ALERTS query;
	 * By Time Slice sends one with the start and end dates, only when both pickers are valid.
	 */
	private void loadAlerts()
	{
		// Suspend the subscription while loading ...
		samaMessageManager.removeActionListener(subscriptionListener);
		// Set to 1 when a query was sent and to 0 otherwise.
		int loadIt;
		// Prepare for the load response ...
		loadListener = new LoadListener();
		samaMessageManager.addActionListener(loadListener);
		try
		{
			if(loadAllButton.isSelected())
			{
				samaMessageManager.queryServer("Alerts", "ALERTS");
				loadIt = 1;
			}
			else if(loadDateButton.isSelected())
			{
				if(!validateDateTime("Load", loadStartPanel, loadEndPanel))
				{
					loadIt = 0;
				}
				else
				{
					samaMessageManager.queryServer("Alerts",
						"ALERTS", loadStartPanel.getDate(), loadEndPanel.getDate());
					loadIt = 1;
				}
			}
			else loadIt = 0;
		}
		catch(Exception exception)
		{
			loadIt = 0;
			new JMessageDialog("Exception", exception.getMessage());
		}
		// No query sent: restore the subscription ...
		if(loadIt == 0)
		{
			samaMessageManager.removeActionListener(loadListener);
			loadListener = null;
			samaMessageManager.addActionListener(subscriptionListener);
			// ... and the tabs that Apply disabled, after its disabling has run.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					tabbedPane.setEnabledAt(FILTER_TAB_INDEX, true);
					tabbedPane.setEnabledAt(DISPLAY_TAB_INDEX, true);
				}
			});
		}
	}

	/**
	 * Handles the one reply to a load: removes itself first, parses the reply into alertsFactory,
	 * clears the manager's graphic alerts and refills the lists unfiltered. The subscription
	 * listener returns only while subscriptionListener is still set, and the Filter and Display
	 * tabs are re-enabled whether or not parsing succeeded.
	 */
	private class LoadListener implements ActionListener
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			// The load response is no longer needed ...
			samaMessageManager.removeActionListener(loadListener);
			loadListener = null;
			String xmlResponse = actionEvent.getActionCommand();
			try
			{
				alertsFactory.parseResponse(xmlResponse.getBytes(), true);
				// Clear existing graphic alerts ...
				alertsManager.clearGraphicAlerts();
				displayLoadedAlerts();
			}
			catch(Exception exception)
			{
				new JMessageDialog("Exception", exception.toString());
			}
			// Return the subscription listener if it's still valid ...
			if(subscriptionListener != null) samaMessageManager.addActionListener(subscriptionListener);
			tabbedPane.setEnabledAt(FILTER_TAB_INDEX, true);
			tabbedPane.setEnabledAt(DISPLAY_TAB_INDEX, true);
		}
	}

	/**
	 * Refills all lists without filtering; with zero alerts it warns, the reload still empties the
	 * old rows, and Delete and Info are disabled, otherwise enabled.
	 */
	private void displayLoadedAlerts()
	{
		try
		{
			if(alertsFactory.numberOfAlert() == 0)
			{
				new JMessageDialog("Warning", "NO Alerts Received.");
				loadAlertLists(false);
				deleteButton.setEnabled(false);
				infoButton.setEnabled(false);
			}
			else
			{
				loadAlertLists(false);
				deleteButton.setEnabled(true);
				infoButton.setEnabled(true);
			}
		}
		catch(Exception exception)
		{
			new JMessageDialog("Exception", exception.toString());
		}
	}

    /**
     * Checks each picker's own validity and reports both errors when both are wrong; start is not
     * compared with end, so a start later than the end passes here and the time filter then
     * accepts no alert.
     */
    private boolean validateDateTime(final String oper, final DateTimePanel start, final DateTimePanel end)
    {
		boolean valid = true;
		if(!start.isValid())
		{
			new JMessageDialog(oper + " Error", "Invalid Start Date");
			valid = false;
		}
		if(!end.isValid())
		{
			new JMessageDialog(oper + " Error", "Invalid End Date");
			valid = false;
		}
		return valid;
    }

	/**
	 * With the valid XML load response, the alerts are loaded by
	 * priority.
	 */
	private final void loadAlertLists(boolean filtered)
	{
		// filtered is false after a load and true after Filter Apply; the exclusion list is
		// rebuilt under the same setting.
		loadPriorityList(filtered, "HIGH_ALERT");
		loadPriorityList(filtered, "MEDIUM_ALERT");
		loadPriorityList(filtered, "LOW_ALERT");
		loadExclusionList(filtered);
	}

	/**
	 * Rebuilds one priority's list from fresh Alert copies taken from alertsFactory. Each ListItem
	 * keeps position i in the factory even when earlier alerts were filtered out, so stored
	 * indices stay factory indices.
	 */
	private final void loadPriorityList(boolean filtered, String priority)
	{
		try
		{
			DefaultListModel model = (DefaultListModel)((JList)listMap.get(priority)).getModel();
			ArrayList alerts = new ArrayList();
			getAlerts(alerts, priority);
			// clear is passed with the first accepted alert, so the model is emptied just as its
			// new contents start to arrive; with none accepted it is emptied after the loop.
			boolean clear = true;
			// Example: with three alerts of which only the second and third pass, the second is
			// added with clear true, emptying the old rows, and the third is appended; if none
			// pass, clear stays true and the model is emptied after the loop.
			for(int i=0; i<alerts.size(); i++)
			{
				Alert alert = (Alert)alerts.get(i);
				// Filter for display ...
				boolean accept = filtered ? acceptAlert(alert) : true;
				if(accept)
				{
					listModelAdd(model, new ListItem(alert, LIST_FONT_PLAIN, i, false), clear);
					clear = false;
				}
			}
			if(clear) model.clear();
		}
		catch(Exception exception)
		{
			new JMessageDialog("Exception", exception.toString());
		}
	}

	/**
	 * An alert is accepted only when all four checks pass, and a check that is switched off
	 * passes. Type and priority pass when the alert's protocol name matches a checked slot, a
	 * cleared slot holding an empty string; the time check includes both ends, and the exclusion
	 * check fails when the alert's sentinel ID is among the selected exclusion IDs.
	 */
	private final boolean acceptAlert(Alert alert)
	{
		// Type filtering ....

		boolean acceptType = true;
		if(filterData.byType)
		{
			acceptType = false;
			String type = alert.getType();
			for(int t=0; t<filterData.types.length; t++)
			{
				if(filterData.types[t].equals(type))
				{
					acceptType = true;
					break;
				}
			}
		}
		// Priority filtering ....

		boolean acceptPriority = true;
		if(filterData.byPriority)
		{
			acceptPriority = false;
			String priority = alert.getPriority();
			for(int p=0; p<filterData.priorities.length; p++)
			{
				if(filterData.priorities[p].equals(priority))
				{
					acceptPriority = true;
					break;
				}
			}
		}

		// Time filtering ....

		boolean acceptTime = true;
		if(filterData.byTimeSlice)
		{
			Date time = alert.getTimeDate();
			int startReject = time.compareTo(filterData.start);
			int stopReject = time.compareTo(filterData.end);
			// Example: with start 09:00 and end 17:00 on one day, alerts timed exactly 09:00 and
			// 17:00 pass and one at 08:59 fails.
			acceptTime = (startReject >= 0 && stopReject <= 0);
		}

		// Exclusion filtering ....

		boolean acceptExclusion = true;
		if(filterData.byExclusion)
		{
			acceptExclusion = false;
			String id = alert.getSentinelId();
			for(int i=0; i<filterData.exclusions.length; i++)
			{
				if(id.equals(filterData.exclusions[i]))
				{
					acceptExclusion = true;
					break;
				}
			}
			// The exclusion condition is logically opposite to the
			// above filtering mechanisms...
			acceptExclusion = !acceptExclusion;
		}

		return (acceptType && acceptPriority && acceptTime && acceptExclusion);
	}

	/**
	 * Rebuilds the exclusion set from all three priorities: the high call clears the set, and only
	 * the low call copies the sorted set into a new list model, so the list is refreshed once per
	 * reload.
	 */
	private final void loadExclusionList(boolean filtered)
	{
		try
		{
	        ArrayList alerts = new ArrayList();
			getAlerts(alerts, "HIGH_ALERT");
			boolean clear = true;
			boolean refresh = false;
			exclusionListAdd(alerts, filtered, clear, refresh);
	        alerts = new ArrayList();
			getAlerts(alerts, "MEDIUM_ALERT");
			clear = false;
			refresh = false;
			exclusionListAdd(alerts, filtered, clear, refresh);
	        alerts = new ArrayList();
			getAlerts(alerts, "LOW_ALERT");
			clear = false;
			refresh = true;
			exclusionListAdd(alerts, filtered, clear, refresh);
		}
		catch(Exception exception)
		{
			new JMessageDialog("Exception", exception.toString());
		}
	}

	/**
	 * Wraps one live alert in a list for the batch version below.
	 */
	private final void exclusionListAdd(Alert alert, final boolean filter, final boolean clear, final boolean refresh)
	{
        ArrayList alerts = new ArrayList();
		alerts.add(alert);
		exclusionListAdd(alerts, filter, clear, refresh);
	}

	/**
	 * Adds each accepted alert's padded ID and priority-text row to exclusionSet, after emptying
	 * the set when clear is set, and when refresh is set replaces the list's model with the set's
	 * sorted contents; JList.setModel clears the selection, so any exclusions picked but not yet
	 * applied are lost.
	 */
	private synchronized final void exclusionListAdd(ArrayList alerts, final boolean filter, final boolean clear, final boolean refresh)
	{
		try
		{
			if(clear) exclusionSet.clear();
			for(int i=0; i<alerts.size(); i++)
			{
				Alert alert = (Alert)alerts.get(i);
				// Filter for display ...
				boolean accept = filter ? acceptAlert(alert) : true;
				if(accept)
				{
					String priority = (String)priorityMap.get(alert.getPriority());
					String entry = StringFill.pad(alert.getSentinelId(), ID_COLS) + StringFill.pad(priority, PRIO_COLS);
					exclusionSet.add(entry);
				}
			}
			if(refresh)
			{
				DefaultListModel model = new DefaultListModel();
				final String[] elements = (String[])exclusionSet.toArray(new String[0]);
				for(int i=0; i<elements.length; i++) model.addElement(elements[i]);
				exclusionList.setModel(model);
			}
		}
		catch(Exception exception)
		{
			new JMessageDialog("Exception", exception.toString());
		}
	}

	/**
	 * Pauses the calling thread; any exception, including an interrupt, is discarded.
	 */
	private void sleep(int millis)
	{
		try { Thread.currentThread().sleep(millis); }
		catch(Exception exception) { };
	}

	/**
	 * Disposes all open info windows.
	 */
	final void clearInfoWindows()
	{
		// The windows are copied to an array first because a dispose can fire windowClosed, which
		// removes entries from both maps.
		Window[] windows = (Window[])invWindowMap.values().toArray(new Window[0]);
		for(int i=0; i<windows.length; i++) windows[i].dispose();
	}

	/**
	 * Opens one info window per selected row, records it in both window maps with an
	 * AlertWindowListener, and stops the blinking of posted alerts. Windows cascade down in
	 * 75-pixel steps from the top, to the left of the main frame; when the next one would reach
	 * the screen bottom a new column starts one window width further left, and if that passes the
	 * left edge the column returns beside the frame.
	 */
	final void displayAlertInfo(JList list)
	{
		// Position the next information window in a cascade.
		int h = 0;
		int w = screenSize.width - displayJFrame.getWidth();
		Object[] dataList = list.getSelectedValues();
		for(int i=0; i<dataList.length; i++)
		{
			ListItem listItem = (ListItem)dataList[i];
			Alert alert = listItem.getAlert();
			if(listItem.isPosted()) alertsManager.stopGraphicAlertBlinking(alert);
			Window window = alertInfo.buildWindow(alert);
			windowMap.put(window, listItem);
			invWindowMap.put(listItem, window);
			window.addWindowListener(new AlertWindowListener(this));
			Dimension d = window.getSize();
			// Example: screen 1280 by 1024, frame 350 wide, windows 300 by 200: w starts at 930,
			// windows go at x 630 and y 0, 75, 150 and so on; at y 825 the sum 1025 reaches the
			// height, so w becomes 630 and the next window sits at x 330, y 0.
			if(h + d.height >= screenSize.height)
			{
				w -= d.width;
				h = 0;
			}
			if(w - d.width < 0) w = screenSize.width - displayJFrame.getWidth();
			window.setLocation(w - d.width, h);
			window.setVisible(true);
			h += 75;
		}
	}

	/**
	 * Closing listener for info windows; it holds the display so it can reach its maps, lists and
	 * manager.
	 */
	private static final class AlertWindowListener extends WindowAdapter
	{
		private final AlertsDisplay display;

		private AlertWindowListener(AlertsDisplay display)
		{
			this.display = display;
		}

		/**
		 * Cleans up the controlling lists and maps when the info window
		 * is closed.  Also removes the graphic alert if posted.
		 */
		public void windowClosed(WindowEvent event)
		{
			Window window = (Window)event.getSource();
			// The ListItem is found through windowMap, where displayAlertInfo put it when the
			// window opened.
			ListItem listItem = (ListItem)display.windowMap.get(window);
			Alert alert = listItem.getAlert();
			if(listItem.isPosted()) display.alertsManager.removeGraphicAlert(alert);
			display.windowMap.remove(window);
			display.invWindowMap.remove(listItem);
			// Lookup the alert in the lists and return its font to the plain state.
			if(display.setListAlertFont(LIST_FONT_PLAIN, alert, display.highList)) return;
			if(display.setListAlertFont(LIST_FONT_PLAIN, alert, display.mediumList)) return;
			if(display.setListAlertFont(LIST_FONT_PLAIN, alert, display.lowList)) return;
		}
	}

	/**
	 * Returns true if an alert is found in the list, false otherwise.
	 */
	private boolean setListAlertFont(Font font, Alert alert, JList list)
	{
		boolean found = false;
		DefaultListModel model = (DefaultListModel)list.getModel();
		for(int l=0; l<model.getSize(); l++)
		{
			ListItem listItem = (ListItem)model.getElementAt(l);
			// Matches by object identity: the ListItem holds the very Alert object the window was
			// built from, while getAlerts hands out new copies.
			if(alert == listItem.getAlert())
			{
				listItem.setFont(font);
				// Setting the same item back makes the model fire a change, so the row repaints in
				// its new font.
				model.setElementAt(listItem, l);
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Collects the selected alerts of the three lists, high first, by looking their stored factory
	 * indices up in fresh copies from alertsFactory.
	 */
	private ArrayList accumulateSelectedAlerts()
	{
		ArrayList alerts = new ArrayList();
		selectList(alerts, "HIGH_ALERT", toFactoryIndices(highList));
		selectList(alerts, "MEDIUM_ALERT", toFactoryIndices(mediumList));
		selectList(alerts, "LOW_ALERT", toFactoryIndices(lowList));
		return alerts;
	}

	private void selectList(ArrayList alerts, String listProtocol, int[] indices)
	{
		ArrayList allAlerts = new ArrayList();
		getAlerts(allAlerts, listProtocol);
		for(int i=0; i<indices.length; i++) alerts.add((Alert)allAlerts.get(indices[i]));
	}

	/**
	 * When Go is enabled and selected, hands every loaded alert of all three priorities to the
	 * manager.
	 */
	private final void goGraphics()
	{
		if(goButton.isEnabled() && goButton.isSelected()) alertsManager.displayGo(accumulateAlerts());
	}

	private final ArrayList accumulateAlerts()
	{
		ArrayList alerts = new ArrayList();
		getAlerts(alerts, "HIGH_ALERT");
		getAlerts(alerts, "MEDIUM_ALERT");
		getAlerts(alerts, "LOW_ALERT");
		return alerts;
	}

	/**
	 * Appends a new Alert copy for each factory entry of one priority, in factory order, so
	 * position i in a fresh list is factory index i; on an exception a dialog shows and the alerts
	 * copied so far stay in the list.
	 */
	private final void getAlerts(ArrayList list, String priority)
	{
		try
		{
			for(int i=0; i<alertsFactory.numberOfAlert(priority); i++)
			{
				Alert alert = new Alert();
				alertsFactory.getAlert(alert, i, priority);
				list.add(alert);
			}
		}
		catch(Exception exception)
		{
			new JMessageDialog("Exception", exception.toString());
		}
	}

	/**
	 * Draws each row in its ListItem's font, which is bold for live alerts until their info window
	 * closes; every list element must be a ListItem.
	 */
	private static final class AlertListCellRenderer extends DefaultListCellRenderer
	{
		private final AlertsDisplay display;

		private AlertListCellRenderer(AlertsDisplay display)
		{
			this.display = display;
		}

		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
		{
			Component component = super.getListCellRendererComponent(list,
				value, index, isSelected, cellHasFocus);
			component.setFont(((ListItem)value).getFont());
			return component;
		}
	}

	/**
	 * Filter settings shared by the Filter tab and acceptAlert: types and priorities hold protocol
	 * names or empty strings in check-box order, start and end bound the time slice, and
	 * exclusions holds the excluded sentinel IDs.
	 */
	private final class FilterData
	{
		public boolean allState;
		public boolean byType;
		public String[] types;
		public boolean byPriority;
		public String[] priorities;
		public boolean byTimeSlice;
		public Date start;
		public Date end;
		public boolean byExclusion;
		public String[] exclusions;

		/**
		 * The slot arrays start out holding null and are filled when the check boxes are first
		 * selected during panel construction.
		 */
		public FilterData()
		{
			types = new String[typeMap.size()];
			priorities = new String[priorityMap.size()];
			exclusions = new String[0];
		}

		/**
		 * Copies the Filter tab's current state into the fields and returns whether all of it was
		 * usable. A check box whose text has no protocol name stops that loop and leaves later
		 * slots unchanged; invalid pickers leave start and end at their previous values; each
		 * exclusion row keeps only its first token, the sentinel ID. The Apply handler reloads the
		 * lists whatever this returns.
		 */
		public boolean update()
		{
			Component[] components;
			boolean valid = true;
			/** Types
			*/
			components = typeCheckPanel.getComponents();
			for(int i=0; i<components.length; i++)
			{
				JCheckBox checkBox = (JCheckBox)components[i];
				String type = (String)invTypeMap.get(checkBox.getText());
				valid = (type == null) ? false : valid;
				if(!valid) break;
				types[i] = checkBox.isSelected() ? type : "";
			}
			/** Priorities
			*/
			components = priorityCheckPanel.getComponents();
			for(int i=0; i<components.length; i++)
			{
				JCheckBox checkBox = (JCheckBox)components[i];
				String priority = (String)invPriorityMap.get(checkBox.getText());
				valid = (priority == null) ? false : valid;
				if(!valid) break;
				priorities[i] = checkBox.isSelected() ? priority : "";
			}
			/** Time slice
			*/
			if(!validateDateTime("Filter", startFilterPanel, endFilterPanel)) valid = false;
			else
			{
				start = startFilterPanel.getDate();
				end = endFilterPanel.getDate();
			}
			/** Exclusions
			*/
			Object[] selections = exclusionList.getSelectedValues();
			exclusions = new String[selections.length];
			for(int i=0; i<exclusions.length; i++)
			{
				StringTokenizer st = new StringTokenizer((String)selections[i]);				
				exclusions[i] = st.nextToken();
			}
			return valid;
		}

		/**
		 * Lists each setting on its own line, with start and end shown only while time slicing is
		 * on.
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Filter Data" + "\n");
			buf.append("  All <" + allState + ">" + "\n");
			if(!allState)
			{
				buf.append("  By Type <" + byType + ">");
				for(int t=0; t<types.length; t++) buf.append(" <" + types[t] + ">");
				buf.append("\n");

				buf.append("  By Priority <" + byPriority + ">");
				for(int p=0; p<priorities.length; p++) buf.append(" <"  +priorities[p] + ">");
				buf.append("\n");

				buf.append("  By Time <" + byTimeSlice + ">" +
					(byTimeSlice ? " Start <" + Alert.dateFormat.format(start) + ">" +
					" End <" + Alert.dateFormat.format(end) + ">" : "") + "\n");

				buf.append("  By Exclusion <" + byExclusion + ">");
				if(exclusions.length != 0)
				{
					for(int s=0; s<exclusions.length; s++) buf.append(" <"  +exclusions[s] + ">");
				}
				else buf.append(" " + "<No Selections>" + "\n");
				buf.append("\n");
			}
			return buf.toString();
		}
	}
}
