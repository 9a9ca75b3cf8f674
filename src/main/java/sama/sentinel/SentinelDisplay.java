/*
 * Builds a Swing window with two tabs: a server tab wrapping a SamaComm connection panel, and a
 * sentinel tab listing sentinel requests fetched from that server. Connecting through the comm
 * panel enables Reload and New and triggers a reload, which publishes an XML data query, parses
 * the reply into sentinelRequestArray and rebuilds the list with one fixed-width row per request.
 * Edit, Activate, Deactivate and Show look up requests by list row index, so the list model and
 * sentinelRequestArray must stay in the same order. A set of shown sentinel ids (show_sent,
 * total_shown) puts the X marker on rows and decides which request areas are sent to the manager
 * as polygons.
 */
package sama.sentinel;

import guiutil.JMessageDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

import sama.util.SamaComm;
import sama.util.SamaConstants;

import xml.XMLsentinelRequest;
import xml.XMLsentinelRequests;
import xml.util.XMLsentinelDataQueryFactory;
import xml.util.XMLsentinelRequestsFactory;

public class SentinelDisplay {

	private static final Font LIST_FONT_PLAIN =  SamaConstants.LIST_FONT_PLAIN;
	private static final Font LIST_FONT_BOLD =  SamaConstants.LIST_FONT_BOLD;
	private static final String SENT_PROP_PKG = "sama.properties";
	private static final String SENT_PROP_FILE = "Sama.props";
    private static final String SENTINELS = "SENTINELS";
	/**
	 * Column widths shared by the header and each row so the columns line up; rows pad every
	 * column but the description, which only the header pads.
	 */
	private static final int LABEL_LENGTH = 8;
	private static final int STATUS_LENGTH = 9;
	private static final int ACTION_LENGTH = 8;
	private static final int DESCR_LENGTH = 30;
	private static final Dimension PANE_SIZE = new Dimension(500,180);
	/**
	 * Milliseconds added to the start time in defaultSentinel, so the time screener ends one
	 * minute after the start.
	 */
	private static final int TIME_OFFSET = 60000;

	SentinelManager manager;
	private SamaComm samaComm;
	private JList sentinelRequestList;
	/**
	 * Element i is the request shown in list row i; every failed reload replaces it with an empty
	 * array.
	 */
	private SentinelRequest[] sentinelRequestArray;

	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private JFrame displayJFrame;
    private Cursor normalCursor;
    
    private JButton serverButton;
    private JButton reloadButton;
    private JButton newButton;
	JButton editButton;
	JButton actButton;
	JButton deactButton;
    private JButton quitButton;
    private JButton showButton;
    
	String serverTip = "Connect to the sentinel server";
    String sentinelTip = "Sentinel edit and display";

    private XMLsentinelDataQueryFactory sdqFactory = new XMLsentinelDataQueryFactory();
	private XMLsentinelRequestsFactory srFactory = new XMLsentinelRequestsFactory();
    /**
     * Number of leading entries of show_sent in use; entries at or past this index are ignored by
     * every lookup.
     */
    private int total_shown = 0;
    private String show_sent[];
	

/**
 * The tabs are built before the frame, so samaComm and all buttons exist before any comm or list
 * event can reach their listeners.
 */
public SentinelDisplay(SentinelManager sm) {
	
	manager = sm;
    JTabbedPane sentTabs = new JTabbedPane();
    sentTabs.addTab("Server", null, initServerPanel(), serverTip);
    sentTabs.addTab("Sentinels", null, initSentinelPanel(), sentinelTip);
    
    // Holds up to 300 shown ids; it is only read once a reload has populated the list, which
    // cannot happen before the constructor finishes.
    show_sent = new String[300];
    
    Container tabPanel = buildEtchedPanel(EtchedBorder.RAISED);
    tabPanel.add(sentTabs);
    
    displayJFrame =
          new JFrame("Sentinel Display");
	displayJFrame.addWindowListener(
        new WindowAdapter() {
            public void windowClosing( WindowEvent awe ) {
				manager.cancel();              
				}
        	}
        );
    

    JScrollPane jsp = new JScrollPane(tabPanel);
    displayJFrame.getContentPane().add(jsp);
    displayJFrame.pack();
    // Pinning the frame to the top-right corner uses the size computed by pack; a 1920-wide screen
    // with a 500-wide frame gives x = 1420.
    displayJFrame.setLocation( screenSize.width-displayJFrame.getWidth(), 0 );
    displayJFrame.setVisible(true);
    }
	
	
private final JPanel initServerPanel() {
	samaComm = new SamaComm("sentinels");
	initCommEventListening();
	JPanel sentPanel = buildEtchedPanel(EtchedBorder.LOWERED);
	sentPanel.add(samaComm.getCommPanel(), BorderLayout.CENTER);
	return sentPanel;
	}

/**
 * On connect the comm properties are stored and the list is reloaded at once; on disconnect only
 * Reload and New are disabled, so the old rows stay visible.
 */
private void initCommEventListening() {
	samaComm.getCommPanel().addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {			
			String command = ae.getActionCommand();
			if ( command.equals("connect")) {
				reloadButton.setEnabled(true);
				newButton.setEnabled(true);
				samaComm.storeProperties();
				reloadSentinelList();	
				}
			else if ( command.equals("disconnect")) {
				reloadButton.setEnabled(false);
				newButton.setEnabled(false);
				}
			}
		});
	}

public final SamaComm getSamaComm() {
	return samaComm;
	}

private final void disconnect() {
	samaComm.getCommPanel().disconnect();
	}

private final JPanel buildEtchedPanel(int etchType) {
	JPanel pan = new JPanel();
	pan.setLayout(new BorderLayout());
	pan.setBorder(new EtchedBorder(etchType));
	return pan;
	}

/**
 * Rows are added in array order, which keeps the row-to-array index mapping that the button
 * handlers rely on.
 */
private void populateSentinelList() {
	DefaultListModel model = new DefaultListModel();
	for (int i = 0; i < sentinelRequestArray.length; i++) {
		model.addElement(sentinelRequestString(sentinelRequestArray[i]));
		}
	sentinelRequestList.setModel(model);
	disablebtns(); // the new model has no selection
	}

/**
 * Show is enabled only when the manager reports a graphics tool and at least one request arrived;
 * the catch path leaves Show as it was.
 */
public void reloadSentinelList()  {
	try {
		reloadSentinelRequests();
		populateSentinelList();
        showButton.setEnabled(manager.isGraphicsTool() && sentinelRequestArray.length > 0 );
		}
	catch ( Exception e ) {
		// reloadSentinelRequests has already reset the array to empty here, so this clears the
		// list; an empty reply reaches this path through its "NO sentinels" exception.
		populateSentinelList(); // no stale rows over the emptied array
		new JMessageDialog("Exception", e.getMessage());
		}
	}

/**
 * The leading column is three wide to hold the X marker, and the column order matches
 * sentinelRequestString: label, status, action, description.
 */
private final String getDisplayHeader() {
	StringBuffer rslt = new StringBuffer();
	rslt.append(fillTo("S", 3));
    rslt.append(fillTo("Label", LABEL_LENGTH));
	rslt.append(fillTo( "Status", STATUS_LENGTH ));
	rslt.append(fillTo( "Action", ACTION_LENGTH));
	rslt.append(fillTo( "Description", DESCR_LENGTH));
	return rslt.toString();
	}

/**
 * Status and action codes are turned into text through srFactory's lookup tables before padding;
 * the description is appended unpadded as the last column.
 */
public final String sentinelRequestString(SentinelRequest sr) {
    String show = fillTo(sentinelShown(sr),3);
	String label = fillTo(sr.getLabel().getValue(), LABEL_LENGTH);
	String action = fillTo( 
		srFactory.getText( srFactory.getActionText(), sr.getAction() ), ACTION_LENGTH );
	String status = fillTo(
		srFactory.getText( srFactory.getStatusText(), sr.getStatus() ), STATUS_LENGTH );
	String description = sr.getDescription().getValue();
	return ( new StringBuffer()).append(show).append(label).append(status).
		append(action).append(description).toString();
	}
    
	/**
	 * Linear scan of the in-use ids; the result, "X" or a single space, is later padded to the
	 * three-character marker column.
	 */
	private String sentinelShown( SentinelRequest sr) {
		String rslt = " ";
		String sentinelId = sr.getSentinelId();
	    for ( int i= 0; i < total_shown; i++ ) {
	        if ( show_sent[i].compareTo(sentinelId) == 0 ) {
	 			rslt = "X";
	 			break;
	 			}
		        }
	        return rslt;
	 	}

	/**
	 * Appends without checking for duplicates; showGraphics only calls this after sentinelShown
	 * has reported the id as absent.
	 */
	private void AddShown( SentinelRequest sr) {
		 		show_sent[total_shown++] = sr.getSentinelId();
		 		return;
		 		}

	/**
	 * Finds the id, shifts later entries left by one, blanks the freed last slot and shrinks the
	 * count. For [a,b,c] with b removed, c moves to index 1, slot 2 becomes " " and total_shown
	 * drops to 2. If the id is absent, i ends at total_shown and nothing changes.
	 */
	private void DeleteShown( SentinelRequest sr) {
		 		String sentinelId = sr.getSentinelId();
 		int i =0;
 		for (  i= 0; i < total_shown; i++ ) {
 			if( show_sent[i].compareTo(sentinelId) == 0 )
 				break;
 			}
 		for ( ; i<total_shown-1; i++)
 			show_sent[i] = show_sent[i+1] ;

 		if ( i == total_shown-1 ) {
 			show_sent[i] = " ";
 			total_shown--;
 			}
 		}
 		
/**
 * Returns exactly totalLngth characters, padding with spaces or truncating. When the text reaches
 * the last position, it ends in "... ", which keeps a separating space. Width 8 turns "ABCDEFGHIJ"
 * into "ABCD... " and "Label" into "Label   ". A width of 3 works for the marker column only
 * because its text leaves the last position blank.
 */
private String fillTo(String rqst, int totalLngth) {
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<totalLngth; i++)
		sb.append(" ");
	int n = rqst.length() > totalLngth ? totalLngth : rqst.length() ;
	for (int i=0; i<n; i++)
		sb.setCharAt(i, rqst.charAt(i));
	if (sb.charAt(totalLngth-1) != ' ') {
		sb.setCharAt(totalLngth-1, ' ');
		sb.setCharAt(totalLngth-2, '.');
		sb.setCharAt(totalLngth-3, '.');
		sb.setCharAt(totalLngth-4, '.');
		}
	return sb.toString();
	}


/**
 * The reply is read synchronously after the query is published and parsed into srFactory's shared
 * state, then copied out by index. Any failure leaves the array empty before rethrowing, so
 * callers never see a partial array.
 */
public void reloadSentinelRequests() throws Exception {
	try {
		samaComm.publishMessage((sdqFactory.build("Sentinels","SENTINELS", null, null).toXML()).getBytes());
		byte[] response = samaComm.receiveMessage();
		srFactory.parseResponse(response);
		int n = srFactory.numberOfSentinels();
		
		// Zero sentinels is treated as an error, so the caller shows a dialog rather than a
		// silently empty list.
		if (n < 1) {
			sentinelRequestArray = new SentinelRequest[0];
			throw new Exception(
				"XMLsentinelDataQuery returned NO sentinels.");
			}
		
		sentinelRequestArray = new SentinelRequest[n];
		for (int i = 0; i < n; i++) {
			SentinelRequest sr = new SentinelRequest();
			srFactory.getSentinelRequest(sr, i);
			sentinelRequestArray[i] = sr;
			}
		 return;	
		}
	catch ( Exception e) {
		sentinelRequestArray = new SentinelRequest[0];
		throw e;
	}
}


/**
 * Every button except Quit starts disabled. The connect event enables Reload and New, list clicks
 * enable Edit, Activate and Deactivate, and a reload enables Show.
 */
private final void initActionButtons() {
	reloadButton = new JButton("Reload");
	reloadButton.setToolTipText("Reloads sentinels from the sentinel server");
	reloadButton.setEnabled(false);
	reloadButton.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {
			reloadSentinelList();		
			}
		});
	
	newButton = new JButton("New");
	newButton.setToolTipText("Build a new default sentinel");
	newButton.setEnabled(false);
	newButton.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {
			// Passes 0 as the second argument where the Edit path passes 1, with a fresh default
			// request instead of a listed one.
			manager.editSentinel(defaultSentinel(),0);
			}
		});

	editButton = new JButton("Edit");
	editButton.setToolTipText("Edit the selected sentinel");
	editButton.setEnabled(false);
	editButton.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {
			// Buttons are disabled first because the selection is cleared afterwards;
			// getSelectedIndex relies on Edit being enabled only while a row is selected.
			disablebtns();
			SentinelRequest sr = 
			sentinelRequestArray[sentinelRequestList.getSelectedIndex()];
			editSentinel(sr);
			sentinelRequestList.clearSelection();
			}
		});
	
	actButton = new JButton("Activate");
	actButton.setToolTipText("Activate the selected sentinel(s)");
	actButton.setEnabled(false);
	actButton.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {
			disablebtns();
			actSentinel();
			sentinelRequestList.clearSelection();
			}
		});

	deactButton = new JButton("Deactivate");
	deactButton.setToolTipText("Deactivate the selected sentinel(s)");
	deactButton.setEnabled(false);
	deactButton.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {
			disablebtns();
			deactSentinel();
			sentinelRequestList.clearSelection();
			}
		});

    showButton = new JButton("Show");
    showButton.setToolTipText("Toggle the selected sentinels graphical display");
    showButton.setEnabled(false);
    showButton.addActionListener(new ActionListener() { 
        public void actionPerformed(ActionEvent ae) {
            disablebtns();
            showGraphics();
        }});
	
	quitButton = new JButton("Quit");
	quitButton.setToolTipText("Quit this sentinel request selector");
	quitButton.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent ae) {
			// The editor is cancelled before the manager itself.
			manager.cancelEditor();
			manager.cancel();			
			}
		});
	
	}
    
    
private void disablebtns() {
	editButton.setEnabled(false);
	actButton.setEnabled(false);
	deactButton.setEnabled(false);  	        
    }

/**
 * Each selected request gets the activate action set on its cached object and is sent on its own;
 * failed ids are gathered into one comma-separated error dialog. The manager then reloads the
 * list, which refreshes the statuses.
 */
private void actSentinel() {
	
	int[] selected = sentinelRequestList.getSelectedIndices();
	
    boolean mustdisp = false;
    StringBuffer notdone = new StringBuffer();
    
	setWaitCursor();
	for (int i = 0; i < selected.length; i++) {
        
		SentinelRequest sr = sentinelRequestArray [selected[i]];
        sr.setAction("SENTINEL_ACT");
            
        if (sendactRequest (sr) == 0) {
            mustdisp = true;
            notdone.append(sr.getSentinelId());
            notdone.append(", ");
            }
		}   
        
    if (mustdisp) 
	    new JMessageDialog("Error", "The following sentinels were not activated: " + notdone.toString(), JOptionPane.ERROR_MESSAGE);
	manager.reloadSentinelList();
	setNormalCursor();
	}

/**
 * Mirrors actSentinel with the deactivate action code and its own failure message.
 */
private void deactSentinel() {
	
	int[] selected = sentinelRequestList.getSelectedIndices();
	
    StringBuffer notdone = new StringBuffer();
    boolean mustdisp = false;
    
	setWaitCursor();
	for (int i = 0; i < selected.length; i++) {
        
		SentinelRequest sr = sentinelRequestArray [selected[i]];
        sr.setAction("SENTINEL_DAC");

        if (sendactRequest (sr) == 0)  {
            mustdisp = true;
            notdone.append(sr.getSentinelId());
            notdone.append(", ");
            }

		}   
        
    if (mustdisp)
	   new JMessageDialog("Error", "The following sentinels were not deactivated: " + notdone.toString(),
            JOptionPane.ERROR_MESSAGE);
	manager.reloadSentinelList();
	setNormalCursor();
	}


/**
 * Success only means the publish, receive and parse finished without an exception; the reply's
 * content is not checked further. Parsing also overwrites the response state srFactory holds from
 * the last reload.
 */
private int sendactRequest (SentinelRequest sr) {
    // returns 1 when successful and 0 when fails.
    
    int rslt = 1;
    XMLsentinelRequests sreq = srFactory.build(sr);
    
    try {
        samaComm.publishMessage((sreq.toXML()).getBytes());
        byte[] response = samaComm.receiveMessage();
        srFactory.parseResponse(response);
        }
    catch ( Exception e) {
        rslt = 0;
        }

    return rslt;
    }

/**
 * Saves the current cursor so setNormalCursor can restore it; a restore before any save does
 * nothing.
 */
private void setWaitCursor() {
	Component jframe = getJFrame();
	normalCursor = jframe.getCursor();
	jframe.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

private void setNormalCursor() {
	if (normalCursor != null) {
		Component jframe = getJFrame();
		jframe.setCursor(normalCursor);
		}
	}

/**
 * An empty XMLsentinelRequest is converted first to fill in the factory's defaults, and then the
 * fixed conditions, threshold and area units are set on top of them.
 */
private SentinelRequest defaultSentinel() {
	SentinelRequest sr = new SentinelRequest();
	XMLsentinelRequest req = new XMLsentinelRequest();
 	srFactory.xmlToRequest(req,sr);

	sr.setObsConditions("KAT_Trk");
	sr.addObsConditionValue("updated","eq","true");
	sr.setSentinelThresholdValues("started","gt","0");
	sr.setAreaUnits("DEGREES");

	// The end is the start plus TIME_OFFSET, for example a start at 1,000,000 ms gives an end at
	// 1,060,000 ms.
	long endTime = sr.getStartTimeDate().getTime() + 
			TIME_OFFSET;
	Date newdate = new Date();
	newdate.setTime(endTime);
	sr.setTimeScreenerEndDate(newdate);
	return sr;
	}

/**
 * Toggles the shown state of each selected row, rebuilds the list so the X markers update (which
 * also clears the selection and the selection buttons), then collects area points of shown
 * requests in list order. The manager receives null instead of polygons when Show is disabled or
 * any request's points cannot be read.
 */
private void showGraphics() {
    ArrayList[] polygon;

	if (showButton.isEnabled() == true) {
        int[] selected = sentinelRequestList.getSelectedIndices();
        
        for (int i=0; i < selected.length; i++)
            if( sentinelShown(sentinelRequestArray [selected[i]]).compareTo("X") == 0 ) 
                DeleteShown(sentinelRequestArray[selected[i]]);
            else
                AddShown(sentinelRequestArray[selected[i]]);
                
        populateSentinelList();
        
        polygon = new ArrayList[total_shown];
        int p = 0;
    	for (int i = 0; i < sentinelRequestArray.length; i++) {
            if( sentinelShown(sentinelRequestArray[i]).compareTo("X") == 0 ) {
    			polygon[p] = new ArrayList();
    			if ( sentinelRequestArray[i].getAreaPointsBasic(polygon[p]) == false) {
    				manager.reportAreaUnitsError(sentinelRequestArray[i].getAreaPointsUnits());
    				// A single unreadable area cancels the whole display after its units error is
    				// reported.
    				polygon = null;
    				break;
    				}
    
                p++;
            }
        }
    }
    
    else
        polygon = null;

	manager.displayPolygons(polygon);
	}

/**
 * The list allows multiple-interval selection so Activate, Deactivate and Show can act on several
 * rows at once. The header label sits in the scroll pane's column header, so it scrolls sideways
 * with the rows.
 */
private final JPanel initSentinelPanel() {
	sentinelRequestList = new JList();
	sentinelRequestList.setFont(LIST_FONT_BOLD);
    sentinelRequestList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

	sentinelRequestList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ie) {
				// A click enables the selection buttons only when it leaves a row selected.
				boolean selected = !sentinelRequestList.isSelectionEmpty();
				editButton.setEnabled(selected);
				actButton.setEnabled(selected);
				deactButton.setEnabled(selected);
				}
			});

	JLabel headerLabel = new JLabel(getDisplayHeader());
	headerLabel.setFont(LIST_FONT_BOLD);
	JScrollPane listContainer = new JScrollPane();
	listContainer.setToolTipText("Select a sentinel entry for editing");
	listContainer.setColumnHeaderView(headerLabel);
	listContainer.setPreferredSize(PANE_SIZE);
	listContainer.setViewportView(sentinelRequestList);
	
	// The buttons must be created here before they are added below; the mouse listener above also
	// dereferences them.
	initActionButtons();
	JPanel buttonContainer = new JPanel();
	buttonContainer.add(reloadButton);
	buttonContainer.add(newButton);
	buttonContainer.add(editButton);
	buttonContainer.add(actButton);
	buttonContainer.add(deactButton);
    buttonContainer.add(showButton);
	buttonContainer.add(quitButton);
	
	JPanel sentPanel = new JPanel();
	sentPanel.setLayout(new BorderLayout());
	sentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
	sentPanel.add(listContainer, BorderLayout.CENTER);
	sentPanel.add(buttonContainer, BorderLayout.SOUTH);
	return sentPanel;
	}

/**
 * Existing requests are passed with 1, while New passes 0 with a default request.
 */
private final void editSentinel(SentinelRequest request) {
	manager.editSentinel(request,1);
	}

public final Dimension getSize() {
	return displayJFrame.getSize();
	}

/**
 * getLocationOnScreen needs the frame to be showing on screen, otherwise Swing throws
 * IllegalComponentStateException.
 */
public final Point getLocation() {
	return displayJFrame.getLocationOnScreen();
	}

public JFrame getJFrame() {
	return displayJFrame;
	}

/**
 * Repeats spacer n times, so n = 3 with "-" gives "---", and n of zero or less gives an empty
 * string.
 */
public static String addSpacerChar(int n, String spacer) {
	StringBuffer rslt = new StringBuffer();
	for (int i = 0; i < n; i++)
		rslt.append(spacer);
	return rslt.toString();
	}
}
