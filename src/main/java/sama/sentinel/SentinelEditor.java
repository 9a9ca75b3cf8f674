/*
 * Builds and shows a Swing window for editing one sentinel request: label, description, start and
 * end times, action, mode, priority, an alert threshold and an area polygon of latitude/longitude
 * vertices. The manager passes a request to setEditSentinel, which stores a copy and fills every
 * widget through setEditComponents. Each polygon edit changes the areaPoints list first, and
 * formatListModel then rebuilds the visible list, the button states and the manager's polygon
 * display from it. Submit gathers and checks the widgets with getEditComponents into a copy of the
 * stored request, publishes it as XML through the shared SamaComm, waits for a reply and asks the
 * manager to reload its list. Reset replays the stored request through the manager, and Cancel,
 * also run when the window is closed, removes the drawn polygon and disposes the frame.
 */
package sama.sentinel;

import guiutil.DateTimePanel;
import guiutil.GeoCoordPanel;
import guiutil.JMessageDialog;

import java.awt.BorderLayout;
import java.awt.Container;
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
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import sama.util.Formatter;
import sama.util.SamaClipboard;
import sama.util.SamaComm;
import sama.util.SamaConstants;

import util.APTime;

import xml.XMLsentinelRequest;
import xml.XMLsentinelRequests;
import xml.util.XMLsentinelRequestsFactory;

/**
 * Each instance owns one frame, built and made visible by its constructor, and talks to the
 * program only through the SentinelManager it was given and that manager's SamaComm.
 */
public class SentinelEditor {
     
    // values of fields defining behavior of date/time panels
    private static final int GMT_ZONE = 0;
    
    // number of columns in various text fields
    private static final int LABEL_COLS = 6;
    /**
     * Column counts set only the preferred width of each text field; they do not limit how much
     * text a field accepts.
     */
    private static final int ID_COLS = 6;
    private static final int STATUS_COLS = 6;
    private static final int DESCR_COLS = 25;
    private static final int LAT_COLS = 12;
    private static final int LON_COLS = 13;
    private static final int THRESH_COLS = 4;
    
    // number of rows in area list
    private static final int ROW_COUNT = 5;
    
    // constants
    private static final String SPACE = " ";     // blank
    /**
     * The empty string is the one threshold text that ObsDocumentListener accepts without a beep,
     * and formatListModel writes it for a vertex when the format combo index is neither DDG nor
     * DMS.
     */
    private static final String BLANK = "";      // empty string

    // threshold range (observed threshold value)
    private static final int OBS_MIN = 0;
    /**
     * Upper bound for the threshold check in validateIntText; at Integer.MAX_VALUE the range test
     * never rejects a large value, so an over-long number fails only because Integer.parseInt
     * cannot parse it, and any parsable non-negative int passes.
     */
    private static final int OBS_MAX = Integer.MAX_VALUE;

    // screen fonts
    private static final Font TEXT_FONT = new Font("helvetica", Font.BOLD, 12);
    /**
     * Font handed to the degree/minute/second GeoCoordPanels built by initDMSModPanel.
     */
    private static final Font GEO_FONT = new Font("helvetica", Font.BOLD, 14);
    
    // date/time panel formats
    private static final int DATETIME = 0;
    /**
     * Format code passed to each DateTimePanel together with GMT_ZONE, so both time panels show
     * and read dates in the same zone and format.
     */
    private static final int DAY_MONTH = 1;

    /**
     * Command name used by Submit to build the clipboard-clearing command line; Submit appends a
     * window option taken from the manager and a fixed string argument.
     */
    private String notifyProgram = "RunImageNotify";
    private String notifyCommand = null;

    // static variable to track the toggle button state across editors
    private static boolean showToggleState = false;
    
    /**
     * Supplies the text tables behind every combo box, turns codes into display text and back,
     * builds the outgoing XML and parses the reply; the combo indexes used in setEditComponents
     * and getEditComponents are row indexes into these same tables.
     */
    private XMLsentinelRequestsFactory srFactory = new XMLsentinelRequestsFactory();

    // sentinel editor components
    private JFrame editorFrame;
    private JTextField labelTF;
    private JTextField descriptionTF;
    private DateTimePanel startTimePanel;
    private DateTimePanel endTimePanel;
    /**
     * Read-only; its text comes from the stored request and getEditComponents copies it back
     * unchanged into the request being submitted.
     */
    private JTextField sentinelIdTF;
    /**
     * Shows the status as display text looked up in the factory's status table; getEditComponents
     * passes this shown text to setStatus.
     */
    private JTextField statusTF;
    /**
     * setEditSentinel forces this to row 0 or row 1 from editMode, and getEditComponents sends the
     * first column of the selected row as the action.
     */
    private JComboBox actionCombo;
    private JComboBox modeCombo;
    private JComboBox priorityCombo;
    private JComboBox logicCombo;
    /**
     * Checked on every keystroke by ObsDocumentListener, which can only beep; the check that can
     * block a submit is the one in getEditComponents.
     */
    private JTextField threshTF;
    private JComboBox threshCombo;
    /**
     * Index 0 (DMS) or 1 (DDG) decides both how formatListModel writes each vertex and how
     * convertCoordString parses latTF and lonTF, so the list and the edit fields always share one
     * format.
     */
    private JComboBox coordFormatCombo;
    /**
     * Row i of this list always shows areaPoints element i, because formatListModel rebuilds the
     * whole model from areaPoints after every change; the edit handlers rely on this to use a list
     * index as a point index.
     */
    JList areaList;
    /**
     * Holds only the decimal-degree text fields; latTF and lonTF take text in whichever format the
     * combo selects.
     */
    private JPanel coordModPanel;     // lat/lon edit panel
    private JTextField latTF;         // for DDG entry
    private JTextField lonTF;         // for DDG entry
    private GeoCoordPanel latPanel;       // for DMS entry
    private GeoCoordPanel lonPanel;       // for DMS entry
    /**
     * Enabled while the edit fields hold a clicked vertex and disabled again whenever they are
     * cleared.
     */
    private JButton clearButton;      // deselect area list item
    JButton goButton;            // go to in WorldView
    /**
     * Its selected state is copied into the static showToggleState, so an editor opened later
     * starts with Show in the same on/off position.
     */
    JToggleButton showButton;    // show/hide the polygon
    /**
     * Enabled only through pasteSetEnabled, so it also needs the manager's permission.
     */
    private JButton pasteButton;      // drive by clipboard
    /**
     * Enabled only if the manager had a clipboard when the editor was built; Submit runs the
     * clearing command only when it is both enabled and checked.
     */
    private JCheckBox clearEdgeButton;  // clear edges of WV & and clipboard after submit

    // area modification constants and names
    private static final int LAT = 0;
    /**
     * LAT and LON index LAT_LON_HEMS and LAT_LON_DELIMS, and convertLatLonString passes one of
     * them per coordinate.
     */
    private static final int LON = 1;
    /**
     * Hemisphere letter that keeps a DMS value positive; any other final token makes it negative,
     * so "S" for latitude or "W" for longitude gives a negative value.
     */
    private static final String[] LAT_LON_HEMS = {"N", "E"};
    /**
     * Delimiter sets for the DMS StringTokenizer: the colon splits degrees, minutes and seconds,
     * and the hemisphere letters end the seconds, with every delimiter also returned as its own
     * token.
     */
    private static final String[] LAT_LON_DELIMS = {":NS", ":EW"};
    
    
    // supported coordinate formats
    private static final int DMS = 0;
    /**
     * DMS and DDG are combo indexes and must match the order of COORD_FORMAT, which lists the DMS
     * text first.
     */
    private static final int DDG = 1;
    private static final String DMS_STRING = "Deg:Min:Sec Hem";
    private static final String DDG_STRING = "Decimal Degrees";
    private static final String[] COORD_FORMAT = {DMS_STRING, DDG_STRING};

    // supported area modifications
    private static final int INSERT_TOP =   0;
    /**
     * These indexes select entries of both areaButtons and areaButtonsToolTips, so the two arrays
     * must keep this order and length.
     */
    private static final int INSERT_ABOVE = 1;
    private static final int INSERT_BELOW = 2;
    private static final int INSERT_LAST =  3;
    private static final int REPLACE_SEL =  4;
    private static final int REMOVE_SEL =   5;
    private static final int REMOVE_ALL =   6;

    // area action buttons and tool tips
    private JButton[] areaButtons = {
        new JButton("Insert Top"), new JButton("Insert Above"),
        new JButton("Insert Below"), new JButton("Insert Last"),
        new JButton("Replace"), new JButton("Remove"),
        new JButton("Remove All")
    };
    /**
     * Paired with areaButtons by index in initAreaEditButtons; an extra or missing entry shifts
     * every tip onto the wrong button or throws ArrayIndexOutOfBoundsException.
     */
    private String[] areaButtonsToolTips = {
        "Insert above the first polygon vertex",
        "Insert above the selected polygon vertex",
        "Insert below the selected polygon vertex",
        "Insert below the last polygon vertex",
        "Replace the selected polygon vertex",
        "Remove the selected polygon vertex",
        "Remove all the polygon vertices"
    };

    /**
     * The three command buttons are created together in initCommandButtons; cancel() clicks
     * cancelButton, so that method must have run first.
     */
    private JButton submitButton;    // submit edits to server
    private JButton resetButton;     // reset to starting sentinel
    private JButton cancelButton;    // discard changes and exit

    // area vertices list
    DefaultListModel listModel;
    /**
     * The working polygon, held as Point2D.Double vertices with x as longitude and y as latitude
     * as built by convertLatLonString; every edit changes this list and then calls formatListModel
     * to mirror it.
     */
    private ArrayList areaPoints = new ArrayList();

    private SentinelManager sentinelManager;
    /**
     * Taken from the manager once at construction; Submit publishes on it and then blocks on
     * receiveMessage until a reply arrives.
     */
    private SamaComm samaComm;
    /**
     * Starting request for the current edit; Submit copies it before gathering widget values, so
     * Reset can replay it, and a null value makes Submit do nothing.
     */
    private SentinelRequest editSentinelRequest;
    /**
     * 1 selects the second action and keeps the request's own times; any other value selects the
     * first action and replaces the times with a 24-hour window starting now. It is read by
     * setEditSentinel, so setEditMode must run before that call to take effect.
     */
    private int editMode = 0;
    
    /**
     * sentinelManager must be assigned before initAllComponents, because initClearEdgePanel reads
     * the manager's clipboard while the widgets are built.
     */
    public SentinelEditor(SentinelManager sentinelManager) {
        this.sentinelManager = sentinelManager;
        this.samaComm = this.sentinelManager.getSamaComm();
        editorFrame = new JFrame("Sentinel Editor");
        
        // create a scroll pane
        JScrollPane pane = new JScrollPane(initAllComponents());
        editorFrame.getContentPane().add(pane);
        
        // Closing the window goes through cancel(), so the drawn polygon and vertex are removed
        // before the frame is disposed.
        editorFrame.addWindowListener(
        new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            cancel();
            }			
        });
        
        // The editor's left edge lines up with the display panel and its top sits at the panel's
        // bottom; a panel at (100, 50) with height 300 puts the editor at (100, 350).
        Dimension displayPanelSize = this.sentinelManager.getDisplayPanelSize();
        Point displayPanelLocation = this.sentinelManager.getDisplayPanelLocation();
        int x = (int)displayPanelLocation.getX();    
        int y = (int)(displayPanelLocation.getY() + displayPanelSize.getHeight());
        editorFrame.setLocation(x, y);
        
        editorFrame.setResizable(false);	    
        // packFrame also makes the frame visible, so the window is on screen when the constructor
        // returns.
        packFrame();

    }
        
    /**
     * Called again by formatListModel after every list rebuild, so the non-resizable frame refits
     * to its contents and stays visible.
     */
    private void packFrame() {
        editorFrame.pack();
        editorFrame.setVisible(true);
    }
        
    /**
     * Outside callers and the window-close handler both share Cancel's cleanup through this
     * simulated click; cancelButton must exist, which the constructor guarantees before the frame
     * can receive events.
     */
    public void cancel() {
        cancelButton.doClick();
    }
    
    /**
     * The init calls assign the widget fields that later methods and listeners read; the form
     * panels end up stacked in one framed box above a second framed box holding Submit, Reset and
     * Cancel.
     */
    private final JPanel initAllComponents() {
        // label/description
        Container labelDescription = new JPanel();
        labelDescription.add(initLabelPanel());
        labelDescription.add(initDescriptionPanel());

        // start/end time
        Container timeStatus = new JPanel();
        timeStatus.add(initTimeScreenerPanel());

        //put sentinel id and status boxes together to the right of start/end Time box         
        Container sentinelIdStatus = new JPanel();
        // The vertical BoxLayout stacks the ID field above the status field, to the right of the
        // two time panels.
        sentinelIdStatus.setLayout(new BoxLayout(sentinelIdStatus,BoxLayout.Y_AXIS));
        sentinelIdStatus.add(initSentinelIdPanel());
        sentinelIdStatus.add(initStatusPanel());
            
        //create a time/sentinelIdStatus container
        Container time_sentinelIdStatus = new JPanel();
        time_sentinelIdStatus.add(timeStatus);
        time_sentinelIdStatus.add(sentinelIdStatus);
            
        // action/mode
        Container actionMode = new JPanel();
        actionMode.add(initActionPanel());
        actionMode.add(initModePanel());
        actionMode.add(initPriorityPanel());
        
        // alert criteria
        Container alertCriteria = new JPanel();
        alertCriteria.add(initThresholdPanel());
        
        // start/end time; sentinel id/status stacked column, action, mode, 
        // and alert criteria; area panel

        Container leftColumn = new Box(BoxLayout.Y_AXIS);
        leftColumn.add(labelDescription);
        leftColumn.add(time_sentinelIdStatus);
        leftColumn.add(actionMode);
        leftColumn.add(alertCriteria);
        leftColumn.add(initAreaPanel());
        // This panel reads the manager's clipboard once, so the checkbox's enabled state is fixed
        // when the editor is built.
        leftColumn.add(initClearEdgePanel());        

        // create left column frame box
        JPanel leftFrame = new JPanel();
        leftFrame.setLayout(new BorderLayout());
        leftFrame.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        leftFrame.add(leftColumn);

        // command buttons
        Container commandButtons = new Box(BoxLayout.Y_AXIS);
        commandButtons.add(initCommandButtonsPanel());

        // command buttons frame box
        JPanel commandFrame = new JPanel();
        commandFrame.setLayout(new BorderLayout());
        commandFrame.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        commandFrame.add(commandButtons);

        // right-side column
        Container rightColumn = new Box(BoxLayout.Y_AXIS);
        rightColumn.add(leftFrame);
        rightColumn.add(commandFrame);

        JPanel outerPanel = new JPanel();
        outerPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        outerPanel.add(rightColumn);
        return outerPanel;
    }
    
    private JPanel initLabelPanel() {
        // label
        labelTF = new JTextField(LABEL_COLS);
        labelTF.setFont(TEXT_FONT);
        labelTF.setHorizontalAlignment(SwingConstants.CENTER);
        labelTF.setToolTipText("Edit sentinel label");

        JPanel labelPanel = new JPanel();
        labelPanel.setBorder(new TitledBorder("Label"));
        labelPanel.add(labelTF);

        return labelPanel;
    }
    
    private JPanel initDescriptionPanel() {
        // description
        descriptionTF = new JTextField(DESCR_COLS);
        descriptionTF.setFont(TEXT_FONT);
        descriptionTF.setHorizontalAlignment(SwingConstants.CENTER);
        descriptionTF.setToolTipText("Edit sentinel description");

        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setBorder(new TitledBorder("Description"));
        descriptionPanel.add(descriptionTF);

        return descriptionPanel;
    }
    
    /**
     * The DateTimePanel is the wrapper's only child, which lets initTimeScreenerPanel get it back
     * with getComponent(0).
     */
    private JPanel buildDateTimePanel(Date date, String text) {
        DateTimePanel dateTimePanel = new DateTimePanel(GMT_ZONE, DAY_MONTH);
        dateTimePanel.setDateZone(date, GMT_ZONE, false);
        dateTimePanel.setTextFont(TEXT_FONT);

        JPanel dateTimePanelPanel = new JPanel();
        dateTimePanelPanel.setBorder(new TitledBorder(text));
        dateTimePanelPanel.add(dateTimePanel);
        return dateTimePanelPanel;
    }
    
    /**
     * Both panels start at the current time; setEditComponents later replaces these with the
     * request's start and end dates.
     */
    private JPanel initTimeScreenerPanel() {
        Container startTimePanel = buildDateTimePanel(new Date(), "Start Time");
        // The cast depends on buildDateTimePanel adding the DateTimePanel as child 0 of its
        // wrapper.
        this.startTimePanel = (DateTimePanel)startTimePanel.getComponent(0);
        Container endTimePanel = buildDateTimePanel(new Date(), "End Time");
        this.endTimePanel = (DateTimePanel)endTimePanel.getComponent(0);

        JPanel timeScreener = new JPanel();
        timeScreener.setLayout(new BoxLayout(timeScreener,BoxLayout.Y_AXIS));
        timeScreener.add(startTimePanel);
        timeScreener.add(endTimePanel);
        return timeScreener;
    }
    
    private JPanel initSentinelIdPanel() {
        // id
        sentinelIdTF = new JTextField(ID_COLS);
        sentinelIdTF.setFont(TEXT_FONT);
        sentinelIdTF.setToolTipText("Sentinel identification number");
        sentinelIdTF.setHorizontalAlignment(SwingConstants.CENTER);
        sentinelIdTF.setEditable(false);

        JPanel sentinelPanel = new JPanel();
        sentinelPanel.setBorder(new TitledBorder("ID"));
        sentinelPanel.add(sentinelIdTF);

        return sentinelPanel;
    }
    
    private JPanel initStatusPanel() {
        statusTF = new JTextField(STATUS_COLS);
        statusTF.setFont(TEXT_FONT);
        statusTF.setToolTipText("Sentinel status");
        statusTF.setHorizontalAlignment(SwingConstants.CENTER);
        statusTF.setEditable(false);

        JPanel statusPanel = new JPanel();
        statusPanel.setBorder(new TitledBorder("Status"));
        statusPanel.add(statusTF);

        return statusPanel;
    }
    
    private JPanel initActionPanel() {
        // Each combo is built from a factory text table, and its row index is later used to read
        // the same table's first column when the request is rebuilt.
        actionCombo = new JComboBox(srFactory.buildTextArray(srFactory.getActionText()));
        actionCombo.setToolTipText("Select sentinel action");

        JPanel actionPanel = new JPanel();
        actionPanel.setBorder(new TitledBorder("Action"));
        actionPanel.add(actionCombo);

        return actionPanel;
    }
    
    private JPanel initModePanel() {
        modeCombo = new JComboBox(srFactory.buildTextArray(srFactory.getModeText()));
        modeCombo.setToolTipText("Select sentinel mode");

        JPanel modePanel = new JPanel();
        modePanel.setBorder(new TitledBorder("Mode"));
        modePanel.add(modeCombo);

        return modePanel;
    }
    
    private JPanel initPriorityPanel() {
        priorityCombo = new JComboBox(srFactory.buildTextArray(srFactory.getPriorityText()));
        priorityCombo.setToolTipText("Select alert priority");

        JPanel priorityPanel = new JPanel();
        priorityPanel.setBorder(new TitledBorder("Alert Priority"));
        priorityPanel.add(priorityCombo);

        return priorityPanel;
    }
    
    private JPanel initThresholdPanel() {
        logicCombo = new JComboBox(srFactory.buildTextArray(srFactory.getThreshLogicText()));
        logicCombo.setToolTipText("Alert signaling criterion logic");

        threshTF = new JTextField(THRESH_COLS);
        threshTF.setFont(TEXT_FONT);
        threshTF.setHorizontalAlignment(SwingConstants.CENTER);
        threshTF.setToolTipText("Alert signaling criterion value");
        // The listener reacts to every insert and remove and can only beep; it never changes or
        // rejects the text.
        threshTF.getDocument().addDocumentListener(new ObsDocumentListener());

        threshCombo = new JComboBox(srFactory.buildTextArray(srFactory.getThreshCondText()));
        threshCombo.setToolTipText("Alert signaling criterion condition");

        JPanel criteriaPanel = new JPanel();
        criteriaPanel.setBorder(new TitledBorder("Alert Criteria"));
        criteriaPanel.add(logicCombo);
        criteriaPanel.add(threshTF);
        criteriaPanel.add(threshCombo);

        return criteriaPanel;
    }
    
    private final JPanel initAreaPanel() {
        // area list
        areaList = new JList();
        areaList.setFont(SamaConstants.LIST_FONT_BOLD);
        // A fixed prototype value gives every cell the same width, so the list width does not
        // change as the model is rebuilt with different vertices.
        areaList.setPrototypeCellValue(SentinelDisplay.addSpacerChar(27, "N"));
        areaList.setVisibleRowCount(ROW_COUNT);
        // Single selection means getSelectedIndex names the one vertex the edit buttons act on.
        areaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The edit fields are filled only from mouse clicks on the list, not from other selection
        // changes.
        setAreaListSelectionListener();

        // create scroller
        JScrollPane areaScroller = new JScrollPane(areaList);
        areaScroller.setToolTipText("Select a polygon vertex for editing");

        // add column header
        String headerText = SentinelDisplay.addSpacerChar(2, SPACE) +
            "Latitude" +
            SentinelDisplay.addSpacerChar(6, SPACE) +
            "Longitude";
        JLabel areaHeader = new JLabel(headerText);
        areaHeader.setFont(SamaConstants.LIST_FONT_BOLD);
        areaScroller.setColumnHeaderView(areaHeader);

        // add lat/lon edit panel
        coordModPanel = new JPanel();
        coordModPanel.setLayout(new BorderLayout());
        // Only the decimal-degree field panel is placed here, and it takes text in either format.
        coordModPanel.add(initDDGModPanel(), BorderLayout.CENTER);

        // put coordinate combo, area lat/lon list, lat/lon edit panel, and positioning buttons in a box
        Container coordFrame = new Box(BoxLayout.Y_AXIS);
        coordFrame.add(initCoordFormatPanel());
        coordFrame.add(areaScroller);
        coordFrame.add(coordModPanel);
        coordFrame.add(initPositioningButtonsPanel());

        // initialize edit buttons and set initial state
        initAreaEditButtons();
        // All edit buttons start disabled; a click on a vertex enables them all, and valid text in
        // both fields enables Insert Top and Insert Last.
        enableAllAreaButtons(false);

        // put edit buttons in a box and then put the box in a frame
        Container editButtons = new Box(BoxLayout.Y_AXIS);
        // The order of areaButtons is the top-to-bottom order of the buttons in the panel.
        for (int i=0; i<areaButtons.length; i++) {
            editButtons.add(areaButtons[i]);
        }
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new TitledBorder("Edit Functions"));
        buttonPanel.add(editButtons);

        // area panel
        JPanel areaPanel = new JPanel();
        areaPanel.setBorder(new TitledBorder("Area Polygon"));
        areaPanel.add(coordFrame);
        areaPanel.add(buttonPanel);
        
        return areaPanel;
    }
    
    private JPanel initDMSModPanel() {
        latPanel = new GeoCoordPanel(GEO_FONT, true, true);
        latPanel.setToolTipText("Edit area polygon latitude");
        latPanel.setTextHorizontalCenter();
        lonPanel = new GeoCoordPanel(GEO_FONT, false, true);
        lonPanel.setToolTipText("Edit area polygon longitude");
        lonPanel.setTextHorizontalCenter();

        JPanel panel = new JPanel();
        panel.add(latPanel);
        panel.add(lonPanel);

        return panel;
    }
        
    /**
     * Each field gets its own CoordDocumentListener, and each listener parses both fields, so a
     * change in either one re-evaluates the pair.
     */
    private JPanel initDDGModPanel() {
        // lat/lon fields
        latTF = new JTextField(LAT_COLS);
        latTF.setFont(SamaConstants.LIST_FONT_BOLD);
        latTF.setToolTipText("Edit area polygon latitude");
        latTF.getDocument().addDocumentListener(new CoordDocumentListener());

        lonTF = new JTextField(LON_COLS);
        lonTF.setFont(SamaConstants.LIST_FONT_BOLD);
        lonTF.setToolTipText("Edit area polygon longitude");
        lonTF.getDocument().addDocumentListener(new CoordDocumentListener());

        JPanel latLonFrame = new JPanel();
        latLonFrame.add(latTF);
        latLonFrame.add(lonTF);

        return latLonFrame;
    }
        
    private JPanel initClearEdgePanel() {
        // Checked by default, so once the box is enabled, Submit runs the clearing command unless
        // the user unchecks it.
        clearEdgeButton = new JCheckBox("Clear Clipboard and Edges upon Submit", true);
        clearEdgeButton.setToolTipText("Select to clear after submit");
      
        JPanel clearEdgePanel = new JPanel();
        clearEdgePanel.setBorder(new TitledBorder("Clear Area Input"));
        clearEdgePanel.add(clearEdgeButton);
        
        // A null clipboard leaves the box disabled, and Submit then skips the clearing command
        // whatever the box shows.
        if(sentinelManager.getClipboard() == null) {
            clearEdgeButton.setEnabled(false);
        } else {
            clearEdgeButton.setEnabled(true);
        }
      
        return clearEdgePanel;
    }

    // document listener that ignores all events; subclasses override what they need
    private class DocumentAdapter implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
        }

        public void removeUpdate(DocumentEvent e) {
        }

        public void changedUpdate(DocumentEvent e) {
    		// Plain text components don't fire these events.
        }
    };
        
    // listens for threshold value change and beeps unless it is empty or an integer in range
    private class ObsDocumentListener extends DocumentAdapter {
        /**
         * Both insert and remove re-run the check, so deleting characters is validated the same
         * way as typing them.
         */
        public void insertUpdate(DocumentEvent e) {
            validateObs(e);
        }

        public void removeUpdate(DocumentEvent e) {
            validateObs(e);
        }

        /**
         * The whole document text is read after each change: typing "1" then "2" checks "12" and
         * passes silently, while a "-" or "a" fails parsing and beeps, and the text is kept either
         * way.
         */
        private void validateObs(DocumentEvent e) {
            try {
                Document document = e.getDocument();
                String value = document.getText(0, document.getLength());
                // Empty text is allowed so the field can be cleared while typing;
                // getEditComponents still rejects it on submit because validateIntText cannot
                // parse it.
                if (value.equals(BLANK) || validateIntText(value, OBS_MIN, OBS_MAX)) {
                    return;
                }
            } catch (Exception ex) {
            }
            // Reached on a failed check or on any exception from reading the document.
            Toolkit.getDefaultToolkit().beep();
        }
    }
        
    // listens for area lat and lon change to enable Insert Top and Insert Last button
    private class CoordDocumentListener extends DocumentAdapter {
        /**
         * Runs on every character typed or deleted in either coordinate field, including the text
         * changes made by setLatLonEditFields and clearLatLonEditFields.
         */
        public void insertUpdate(DocumentEvent e) {
            setEditButtons();
        }

        public void removeUpdate(DocumentEvent e) {
            setEditButtons();
        }

        /**
         * Insert Top and Insert Last are enabled as soon as both fields parse in the current
         * format; when they stop parsing, the buttons are disabled only if no vertex is selected,
         * so a clicked vertex keeps its buttons while its text is retyped.
         */
        private void setEditButtons() {
            Point2D pos = convertLatLonString(latTF.getText(), lonTF.getText());
            if (pos == null) {
                if (areaList.getSelectedIndex() == -1) {
                    enableOneAreaButton(INSERT_TOP, false);
                    enableOneAreaButton(INSERT_LAST, false);
                }
            } else {
                enableOneAreaButton(INSERT_TOP, true);
                enableOneAreaButton(INSERT_LAST, true);
            }
        }
    }
    
    // sets latitude and longitude text fields to selected position in list
    final void setLatLonEditFields(String line)  {
        // The first two whitespace-separated tokens of the list entry become latitude then
        // longitude; an entry with fewer than two tokens throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(line);
        latTF.setText(st.nextToken());
        lonTF.setText(st.nextToken());
        clearButton.setEnabled(true);
        // Redrawing here lets showGraphics highlight the newly selected vertex.
        showGraphics();
    }
        
    // clears latitude and longitude text fields
    private void clearLatLonEditFields() {
        // Setting empty text fires CoordDocumentListener, which disables Insert Top and Insert
        // Last only when no vertex is selected.
        latTF.setText("");
        lonTF.setText("");
        clearButton.setEnabled(false);
        showGraphics();
    }

    // enables/disables all area editing buttons (except clear)
    public void enableAllAreaButtons(boolean onOff) {
        // formatListModel and the Clear handler call this with false and then call
        // enableRemoveAllButton, so Remove All comes back whenever vertices remain.
        areaButtons[INSERT_TOP].setEnabled(onOff);
        areaButtons[INSERT_ABOVE].setEnabled(onOff);
        areaButtons[INSERT_BELOW].setEnabled(onOff);
        areaButtons[INSERT_LAST].setEnabled(onOff);
        areaButtons[REPLACE_SEL].setEnabled(onOff);
        areaButtons[REMOVE_SEL].setEnabled(onOff);
        areaButtons[REMOVE_ALL].setEnabled(onOff);
    }

    // enables/disables single area action button
    public void enableOneAreaButton(int button, boolean onOff) {
        // button must be one of the index constants INSERT_TOP through REMOVE_ALL; any other value
        // throws ArrayIndexOutOfBoundsException.
        areaButtons[button].setEnabled(onOff);
    }

    // enables/disables the remove all button when the area has vertices
    public void enableRemoveAllButton(boolean onOff) {
        // With an empty polygon nothing changes, so Remove All keeps its previous state; with
        // vertices it is set to onOff.
        if(areaPoints.size() > 0) {
            enableOneAreaButton(REMOVE_ALL, onOff);
        }
    }

    // sets the area list to accept the first selection and activate editing
    private final void setAreaListSelectionListener() {
        areaList.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    // The click handler reads the selection the list has already updated, and a
                    // result of -1 leaves everything unchanged.
                    int index = areaList.getSelectedIndex();
                    if (index != -1) {
                        // The edit fields receive the formatted list text, so they are always in
                        // the format that convertCoordString expects.
                        setLatLonEditFields((String)listModel.elementAt(index));
                        // Go and Show are enabled only if the manager also reports a graphics
                        // tool, while all seven edit buttons are enabled unconditionally.
                        graphicsSetEnabled(goButton,true);
                        graphicsSetEnabled(showButton,true);
                        enableAllAreaButtons(true);
                    }
                }
            }
	);
    }

    // command buttons
    private final JPanel initCommandButtonsPanel() {
        // create buttons
        initCommandButtons();

        // create buttons panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(submitButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }
    
    private JPanel initCoordFormatPanel() {
        // contruct combo box
        coordFormatCombo = new JComboBox(COORD_FORMAT);
        coordFormatCombo.setToolTipText("Select format for area polygon vertices");

        // add listener
        coordFormatCombo.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The edit fields are cleared first because their text is in the old format
                    // and would no longer parse; the list is then rebuilt in the new one.
                    clearLatLonEditFields();
                    formatListModel();
                }
            }
        );

        JPanel comboPanel = new JPanel();
        comboPanel.add(coordFormatCombo);
        return comboPanel;
    }
    
    private final JPanel initPositioningButtonsPanel() {
        // create buttons
        initPositioningButtons();

        // create box
        JPanel box = new JPanel();
        box.add(goButton);
        box.add(showButton);
        box.add(pasteButton);
        box.add(clearButton);

        return box;
    }
    
    /**
     * Draws the polygon and highlights the selected vertex only when Show is on and there is at
     * least one vertex; otherwise it passes null to both manager calls to remove them. Every edit
     * path reaches it through formatListModel, updatePostEdit or the edit-field helpers.
     */
    private void showGraphics() {
        if (showButton.isSelected() && areaPoints.size() > 0) {
            sentinelManager.displaySelectedPolygon(areaPoints);
            int pos = areaList.getSelectedIndex();
            // The list index is valid in areaPoints because the list model is rebuilt from it;
            // with no selection the vertex highlight is removed.
            Point2D.Double ptVertex = (pos == -1 ? null : (Point2D.Double) areaPoints.get(pos));
            sentinelManager.displayVertex(ptVertex);
	} else {
            sentinelManager.displaySelectedPolygon(null);
            sentinelManager.displayVertex(null);
	}
    }
    
    /**
     * Names the point source in paste warnings: the clipboard file name, or a fixed phrase when
     * the manager has no clipboard.
     */
    private String getPointSource() {
        SamaClipboard clipboard = sentinelManager.getClipboard();
        return (clipboard == null ? "from WorldView" : clipboard.getClipboardFilename());
    }

    private final void initPositioningButtons() {
        // clear selected area button
        clearButton = new JButton("Clear");
        clearButton.setEnabled(false);
        clearButton.setToolTipText("Deselect the area polygon vertex");
        clearButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The selection is cleared before clearLatLonEditFields so that its
                    // showGraphics call finds no selected vertex and removes the highlight; all
                    // edit buttons are then disabled and Remove All returns if vertices remain.
                    areaList.clearSelection();
                    clearLatLonEditFields();
                    enableAllAreaButtons(false);
                    enableRemoveAllButton(true);
                }
            }
        );

        // go to area button
        goButton = new JButton("Go");
        goButton.setToolTipText("Go to the area polygon in WorldView");
        goButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Go always passes the whole polygon, whether or not a vertex is selected.
                    sentinelManager.displayGo(areaPoints);
                }
            }
        );

        // show area button
        showButton = new JToggleButton("Show");
        // Starts from the last state toggled in any editor, because showToggleState is static.
        showButton.setSelected(showToggleState);
        showButton.setToolTipText("Toggle (on/off) area polygon display in WorldView");
        showButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    showToggleState = showButton.isSelected();
                    showGraphics();
                }
            }
        );

        // paste area button
        pasteButton = new JButton("Paste");
        pasteButton.setToolTipText("Paste the area polygon from WorldView");
        pasteButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // get points
                    ArrayList points = sentinelManager.getPolygon();
                    if (points == null) {
                        new JMessageDialog("Warning", "The clipboard [" + getPointSource() + "] does not exist or does not" + " contain the 'points' key");
                        // test whether area list is sufficient
                    } else if (points.size() < 3) {
                        StringBuffer value = new StringBuffer();
                        value.append("The clipboard [").append(getPointSource());
                        value.append("] contains ").append(points.size());
                        value.append(" point").append(points.size() != 1 ? "s" : "");
                        value.append(",").append(" which is not enough for a polygon");
                        new JMessageDialog("Warning", value.toString());
                        // replace current area list
                    } else {
                        // The contents are replaced in place, so areaPoints holds its own list of
                        // references and later edits do not change the list returned by the
                        // manager.
                        areaPoints.clear();
                        areaPoints.addAll(points);
                        formatListModel();
                        // Clearing after the rebuild empties any old edit text and redraws the new
                        // polygon with no selected vertex.
                        clearLatLonEditFields();
                    }
                }
            }
        );
    }
        
    // enables/disables the paste button
    private void pasteSetEnabled(boolean onOff) {
        // Both the manager's permission and the caller's flag must be true; setEditComponents
        // passes true, so the manager alone decides.
        pasteButton.setEnabled(sentinelManager.isPasteEnabled() && onOff);
    }
    
    // enables/disables toggle buttons
    final void graphicsSetEnabled(AbstractButton button, boolean onOff) {
        // Used for Go and Show only; a false from the manager's isGraphicsTool keeps them disabled
        // whatever onOff is.
        button.setEnabled(sentinelManager.isGraphicsTool() && onOff);
    }

    // create the buttons
    private final void initCommandButtons() {
        // submit button
        submitButton = new JButton("Submit");
        submitButton.setToolTipText("Submit this sentinel to the server");
        submitButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Nothing happens until setEditSentinel has stored a request.
                    if (editSentinelRequest != null) {
                        SentinelRequest sentinelRequest = new SentinelRequest(editSentinelRequest);
                        // getEditComponents changes the area and times in place, so the copy gets
                        // its own; a rejected Submit then leaves Reset the starting values.
                        XMLsentinelRequest parts = new XMLsentinelRequest();
                        // The copy gets a fresh area carrying the starting request's units, so
                        // setAreaPointsBasic in getEditComponents checks the new points against
                        // those units.
                        sentinelRequest.setArea(parts.getArea());
                        sentinelRequest.setAreaUnits(editSentinelRequest.getArea().getUnits());
                        sentinelRequest.setTimeScreener(parts.getTimeScreener());
                        // On false nothing is sent; getEditComponents has already shown a dialog
                        // for each failed check.
                        if (getEditComponents(sentinelRequest)) {
                            XMLsentinelRequests sentinelRequests = srFactory.build(sentinelRequest);
                            try {
			        // submit to the server
				samaComm.publishMessage(sentinelRequests.toXML().getBytes());
                                // Any exception from publishing, receiving or parsing the reply
                                // ends in the catch below, which shows its message and skips the
                                // reload.
                                byte[] reply = samaComm.receiveMessage();
                                srFactory.parseResponse(reply);
                                // The success dialog is shown before the clearing command and the
                                // wait.
                                new JMessageDialog("Submit", "The Sentinel was submitted successfully");

                                if(clearEdgeButton.isEnabled() && clearEdgeButton.isSelected()) {
                                    //exec clear command for clipboard with sentinel clear command
                                    String mteDisp = sentinelManager.getMTEDisp();
                                    // A display value of "0" skips the command; any other value is
                                    // placed after the -window option, followed by the fixed
                                    // string argument.
                                    if(mteDisp.compareTo("0") != 0) {
                                        String clearClipboardCommand = notifyProgram + " -window " + mteDisp + " -string SENTINELCLRCBD";
                                        executeCommand(clearClipboardCommand); 
                                    }
                                } 

                                // busy-wait until the system clock's seconds value has advanced
                                APTime time = new APTime(0L);	           		
                                // The loop waits for the next seconds value; starting at 12 it
                                // ends at 13, and starting at 59 it ends when 0 comes round,
                                // because 0 is counted as 60, which equals 59 + 1.
                                time.setJ2000(time.j2000SystemTime());
                                float seconds = time.getTimeComponent(5);

                                float currentSeconds = 0;
                                while(currentSeconds != seconds + 1) {
                                    time.setJ2000(time.j2000SystemTime());	           		
                                    currentSeconds = time.getTimeComponent(5);
                                    if(currentSeconds == 0) currentSeconds = 60;  // treat the minute rollover as 60 seconds
                                }

			        // The list reload runs only after a successful reply and the wait above.
			        sentinelManager.reloadSentinelList();

			    } catch(Exception e) {
                                new JMessageDialog("Exception", e.getMessage() + ". Please connect again.");
                            }
                        }
                    }
                }
            }
        );

        // reset button
        resetButton = new JButton("Reset");
        resetButton.setToolTipText("Reset to the starting sentinel values");
        resetButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The stored starting request and the current mode are handed back to the
                    // manager's editSentinel.
                    sentinelManager.editSentinel(editSentinelRequest, editMode);
                }
            }
        );

        // cancel button
        cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Cancel the sentinel editor");
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Both manager displays are cleared before the frame is disposed.
                    sentinelManager.displayVertex(null);
                    sentinelManager.displaySelectedPolygon(null);
                    editorFrame.dispose();
                }
            }
        );
    }
    
    // method to execute system call
    private void executeCommand(String cmd) {
        // Runtime.exec splits the single command string on whitespace and waitFor blocks until the
        // process exits; a nonzero exit code shows an error dialog, while launch failures,
        // security errors and interruption only print to standard output.
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            int procStatus = proc.waitFor();	            	            
            if(procStatus != 0) {
                new JMessageDialog("Error", "Error notify this file");
            }
        } catch(IOException e){ System.out.println("Can not submit clear clipboard cmd (IOException)");
        } catch(SecurityException e){ System.out.println("Can not submit clear clipboard cmd (SecurityException)");
        } catch(InterruptedException e){ System.out.println("Can not submit clear clipboard cmd (InterruptedException)");
        }
    }

    // returns the position of the selected area action
    private Point2D.Double getSelectedPosition() {
        // Unparsable text shows a warning and returns null; every edit handler that calls this
        // checks for null before changing areaPoints.
        Point2D.Double point = convertLatLonString(latTF.getText(), lonTF.getText());
        if (point == null) {
            new JMessageDialog("Warning", "Invalid latitude/longitude for Edit");
        }
        return point;
    }
 
    // area modification complete, show updated polygon and clear edit fields
    private void updatePostEdit() {
        // Called after formatListModel, whose setModel call has already cleared the selection, so
        // the redraw shows the polygon with no highlighted vertex before the fields are emptied.
        showGraphics();
        clearLatLonEditFields();
    }

    // area action button initialization
    private final void initAreaEditButtons() {
        // add tool tips
        for (int i=0; i<areaButtons.length; i++) {
            // Tool tips are matched to buttons by array index.
            areaButtons[i].setToolTipText(areaButtonsToolTips[i]);
        }

        // get button with max width
        Dimension buttonSize = new Dimension(0, 0);
        // The largest preferred width and height among the buttons become one shared size; if
        // widths were 90 and 110, every button becomes 110 wide.
        for (int i=0; i<areaButtons.length; i++) {
            Dimension size = areaButtons[i].getPreferredSize();
            buttonSize.width = Math.max(buttonSize.width, size.width);
            buttonSize.height = Math.max(buttonSize.height, size.height);
        }

        // fix all buttons to same max size
        for (int i=0; i<areaButtons.length; i++) {
            // Setting minimum, maximum and preferred to the same size stops the vertical Box from
            // sizing the buttons differently.
            areaButtons[i].setMinimumSize(buttonSize);
            areaButtons[i].setMaximumSize(buttonSize);
            areaButtons[i].setPreferredSize(buttonSize);
        }

        // add modification listener to Insert Top button
        areaButtons[INSERT_TOP].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Insert Top adds at index 0, shifting every existing vertex down by one.
                    Point2D.Double point = getSelectedPosition();
                    if (point != null) {
                        areaPoints.add(0, point);
                        formatListModel();
                        updatePostEdit();
                    }
                }
            }
        );

        // add modification listener to Insert Above button
        areaButtons[INSERT_ABOVE].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Point2D.Double point = getSelectedPosition();
                    if (point != null) {
                        int index = areaList.getSelectedIndex();
                        // With a selection the new vertex takes the selected index and pushes the
                        // selected one down: selecting row 2 of 4 puts the new point at 2 and the
                        // old one at 3. With no selection it goes to the top.
                        index = (index != -1 ? index : 0);
                        areaPoints.add(index, point);
                        formatListModel();
                        updatePostEdit();
                    }
                }
            }
        );

        // add modification listener to Insert Below button
        areaButtons[INSERT_BELOW].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Point2D.Double point = getSelectedPosition();
                    if (point != null) {
                        int index = areaList.getSelectedIndex();
                        // With a selection the new vertex goes one row below it, so selecting row
                        // 2 inserts at 3; with no selection it goes to index 0, the top, not the
                        // bottom.
                        index = (index != -1 ? (index + 1) : 0);
                        areaPoints.add(index, point);
                        formatListModel();
                        updatePostEdit();
                    }
                }
            }
        );

        // add modification listener to Insert Last button
        areaButtons[INSERT_LAST].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Point2D.Double point = getSelectedPosition();
                    if (point != null) {
                        // Insert Last appends after the final vertex whether or not one is
                        // selected.
                        areaPoints.add(point);
                        formatListModel();
                        updatePostEdit();
                    }
                }
            }
        );
	
        // add modification listener to Replace button
        areaButtons[REPLACE_SEL].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Point2D.Double point = getSelectedPosition();
                    if (point != null) {
                        // Replace needs both valid field text and a selected row; without a
                        // selection nothing changes and no dialog is shown.
                        int index = areaList.getSelectedIndex();
                        if (index != -1) {
                            areaPoints.set(index, point);
                            formatListModel();
                            updatePostEdit();
                        }
                    }
                }
            }
        );

        // add modification listener to Remove button
        areaButtons[REMOVE_SEL].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Remove uses only the selection and ignores the edit field text, so it works
                    // even when the fields do not parse.
                    int index = areaList.getSelectedIndex();
                    if (index != -1) {
                        areaPoints.remove(index);
                        formatListModel();
                        updatePostEdit();
                    }
                }
            }
        );

        // add modification listener to Remove All button
        areaButtons[REMOVE_ALL].addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Remove All empties the polygon; formatListModel then leaves every edit
                    // button, Go and Show disabled.
                    areaPoints.clear();
                    formatListModel();
                    updatePostEdit();
                }
            }
        );
    }

    // routines to set or get the values for each component
    public final void setEditSentinel(SentinelRequest sentinel) {
        // The stored request is a new SentinelRequest built from the argument, and Reset later
        // replays it through the manager.
        editSentinelRequest = new SentinelRequest(sentinel) ;

        // editMode must already be set by setEditMode; in mode 1 the request's own times are kept.
        if(editMode == 1) {
            // select the second action
            actionCombo.setSelectedIndex(1);
        } else {
            // select the first action
            actionCombo.setSelectedIndex(0);
            // time screener runs from now until 24 hours later
            Date currentTime = new Date();
            Date endTime = new Date(currentTime.getTime() + 86400000);
            editSentinelRequest.setTimeScreenerStartDate(currentTime);
            editSentinelRequest.setTimeScreenerEndDate(endTime);
        }

        // update edit fields
        setEditComponents();
    }

    public final void setEditMode(int mode) {
        editMode = mode;
    }

    // set the components of the Sentinel Editor
    public final void setEditComponents() {

        // format label/description
        labelTF.setText(editSentinelRequest.getLabelValue());
        descriptionTF.setText(editSentinelRequest.getDescriptionValue());
        sentinelIdTF.setText(editSentinelRequest.getSentinelId());
        // The status code is turned into display text through the factory's status table.
        statusTF.setText(srFactory.getText(srFactory.getStatusText(),editSentinelRequest.getStatus()));

        // format mode      
        int index = srFactory.getTextIndex(srFactory.getModeText(),
        editSentinelRequest.getMode());
        // JComboBox.setSelectedIndex accepts -1 or a valid row and throws IllegalArgumentException
        // for anything else, so the mode code must map to a row in the mode table.
        modeCombo.setSelectedIndex(index);
        
        //format priority
        index = srFactory.getTextIndex(srFactory.getPriorityText(),
            editSentinelRequest.getPriority());
        priorityCombo.setSelectedIndex(index);

        // set date/time panels
        startTimePanel.setDateZone(editSentinelRequest.getStartTimeDate(), GMT_ZONE);
        endTimePanel.setDateZone(editSentinelRequest.getEndTimeDate(), GMT_ZONE);

        // format threshold
        String[] threshold = editSentinelRequest.getSentinelThresholdValue();
        String logic = threshold[1];
        String condition = threshold[0];
        String value = threshold[2];
        // set threshold logic combo box
        index = srFactory.getTextIndex(srFactory.getThreshLogicText(), logic);
        logicCombo.setSelectedIndex(index);
        // set threshold condition combo box
        index = srFactory.getTextIndex(srFactory.getThreshCondText(), condition);
        threshCombo.setSelectedIndex(index);
        // set threshold value text field
        try {
            // A value that does not parse as an int is shown as "0"; "abc" becomes "0", and "15"
            // is shown unchanged.
            Integer.parseInt(value);
            threshTF.setText(value);
        } catch (Exception ex) {
            //invalid threshold requested
            threshTF.setText("0");
        }

        // enable paste if the manager allows it
        pasteSetEnabled(true);

	// getAreaPointsBasic is given areaPoints to fill; on false the list is emptied, the manager
	// reports the units, and Go and Show are disabled.
	if(editSentinelRequest.getAreaPointsBasic(areaPoints)) {
            formatListModel();
        } else {
            areaPoints.clear();
            formatListModel();
            sentinelManager.reportAreaUnitsError(editSentinelRequest.getAreaPointsUnits());
            graphicsSetEnabled(goButton,false);
            graphicsSetEnabled(showButton,false);
        }    
    }

    // gets the text field and area values for the Sentinel Request and caller
    public final boolean getEditComponents(SentinelRequest sentinel) {
        // Every check below runs even after an earlier one fails, so all error dialogs appear in
        // one pass and only the final result decides whether Submit sends.
        boolean success = true;

        // label and description
        sentinel.setLabelValue(labelTF.getText());
        sentinel.setDescriptionValue(descriptionTF.getText());
        sentinel.setSentinelId(sentinelIdTF.getText());
        sentinel.setStatus(statusTF.getText());

        // action
        sentinel.setAction(srFactory.getActionText()[actionCombo.getSelectedIndex()][0]);

        // mode
        sentinel.setMode(srFactory.getModeText()[modeCombo.getSelectedIndex()][0]);

        //priority
        sentinel.setPriority(srFactory.getPriorityText()[priorityCombo.getSelectedIndex()][0]);

        // start/end time
        Date start = startTimePanel.getDate();
        // Each invalid panel shows its own error dialog and fails the result.
        if (!startTimePanel.isValid()) {
            success = false;
            new JMessageDialog("Error", "Start date is invalid.");
        }
        Date end = endTimePanel.getDate();
        if (!endTimePanel.isValid()) {
            success = false;
            new JMessageDialog("Error", "End date is invalid.");
        }
        // Start after end fails, while equal times pass because after is strict; when success is
        // already false the else branch still copies the zones and dates, and the false result
        // keeps the request from being sent.
        if (success && start.after(end)) {
            success = false;
            new JMessageDialog("Error", "Start date is not before end date.");
        } else {
            sentinel.setTimeScreenerStartZone(startTimePanel.getZone());
            sentinel.setTimeScreenerStartDate(start);
            sentinel.setTimeScreenerEndZone(endTimePanel.getZone());
            sentinel.setTimeScreenerEndDate(end);
        }

	// threshold
        String[][] conds = srFactory.getThreshCondText();
        String[][] logics = srFactory.getThreshLogicText();
        String obs = threshTF.getText();

        // validate observation range
        if (!validateIntText(obs, OBS_MIN, OBS_MAX)) {
            success = false;
            String errMsg = "[" + obs + "] is not valid threshold.";
            new JMessageDialog("Error", errMsg);
        }

        // The threshold is written into the request even when invalid; only the false result stops
        // the send.
        sentinel.setSentinelThresholdValues(conds[threshCombo.getSelectedIndex()][0],
            logics[logicCombo.getSelectedIndex()][0], obs);

	// area
        int areaSize = areaPoints.size();
        // Fewer than three vertices fails, e.g. 2 gives "It has 2 sides.", 1 gives "1 side." and 0
        // gives "0 sides."
        if (areaSize < 3) {
            success = false;
            String nSides = (areaSize == 1 ? " side." : " sides.");
            String errMsg = "The sentinel area is invalid. It has " + areaSize + nSides;
            new JMessageDialog("Error", errMsg);
        }
        // The points are set even when there are too few; a false return means the units were
        // rejected, and the message reads those units back from the request.
        if (!sentinel.setAreaPointsBasic(areaPoints)) {
            success = false;
            String errMsg = "The sentinel area units [ " + sentinel.getAreaPointsUnits() + " ] is invalid.";
            new JMessageDialog("Error", errMsg);
        }
        return success;
    }

    // tests a string text to determine if an integer is valid and in the specified range
    public boolean validateIntText(String intText, int lower, int upper) {
        // "42" with 0 to Integer.MAX_VALUE returns true, "-1" fails the range test, and "4.5" or
        // null fails parsing; every failure returns false instead of throwing.
        boolean retValue = true;

        try {
            int value = Integer.parseInt(intText);

            if (value < lower || value > upper) {
                retValue = false;
            }
        } catch (Exception e) {
            // not a valid integer
            retValue = false;
        }
        return retValue;
    }

    // get panel size
    public final Dimension getSize() {
        return editorFrame.getSize();
    }

    // gets location on screen
    public final Point getLocation() {
        // Component.getLocationOnScreen throws IllegalComponentStateException when the frame is
        // not showing, for example after Cancel has disposed it.
        return editorFrame.getLocationOnScreen();
    }

    // convert a lat or lon string in either DDG or DMS to a DDG value
    private Double convertCoordString(String string, int type) {
        Double coordValue = null;
        // In decimal degrees the whole string is parsed as a Double, e.g. "-12.5" gives -12.5, and
        // unparsable text gives null.
        if (coordFormatCombo.getSelectedIndex() == DDG) {
            try {
                coordValue = new Double(string);
            } catch (Exception e) {
                coordValue = null;
            }
        } else if (coordFormatCombo.getSelectedIndex() == DMS) {
            try {
                // For latitude "12:30:00N" the tokens are "12", ":", "30", ":", "00", "N"; the two
                // colon tokens are skipped, "N" gives multiplier 1, while "S" or any other final
                // token gives -1 times the dmsToDdg result, and a missing token throws, so null is
                // returned.
                StringTokenizer token = new StringTokenizer(string, LAT_LON_DELIMS[type], true);
                String deg = token.nextToken();
                token.nextToken();
                String min = token.nextToken();
                token.nextToken();
                String sec = token.nextToken();
                double multiplier = (token.nextToken().equals(LAT_LON_HEMS[type]) ? 1 : -1);
                coordValue = new Double(multiplier * Formatter.dmsToDdg(deg, min, sec));
            } catch (Exception e) {
                coordValue = null;
            }
        } else {
            // Reached only when the combo index is neither 0 nor 1, for example with no selection;
            // the dialog is shown and null returned.
            new JMessageDialog("Error", "convertCoordString(): did not find DDG or DMS");
        }
        return coordValue;
    }

    // converts the latitude/longitude string in DDG or DMS to a Point2D.Double
    private Point2D.Double convertLatLonString(String latString, String lonString) {
        Point2D.Double point = null;

        try {
            Double lat = convertCoordString(latString, LAT);
            Double lon = convertCoordString(lonString, LON);
            // x is longitude and y is latitude; a null from either conversion makes doubleValue
            // throw NullPointerException, which is caught, so latitude "10.0" with longitude "abc"
            // in decimal mode returns null.
            point = new Point2D.Double(lon.doubleValue(), lat.doubleValue());
        } catch (Exception e) {
            point = null;
        }
        return point;
    }

    // creates a list model for a list of areaPoints
    private final void formatListModel() {
        // The format index is read once, so every row of the new model uses the same format.
        int index = coordFormatCombo.getSelectedIndex();
        // A new model replaces the old one through setModel, and JList.setModel also clears the
        // selection, so after any edit no vertex is selected.
        listModel = new DefaultListModel();

        for (int i=0; i<areaPoints.size(); i++) {
            Point2D.Double ptVertex = (Point2D.Double) areaPoints.get(i);
            // Each vertex is written by Formatter in the selected format, and the result is what
            // setLatLonEditFields later splits back into the edit fields.
            String point = (index == DDG ? Formatter.convertDDG(ptVertex) : index == DMS ? Formatter.convertDMS(ptVertex) : BLANK);
            listModel.addElement(point);
        }

        // set new list into scrolling pane
        areaList.setModel(listModel);

        //clear all action buttons
        enableAllAreaButtons(false);

        // re-enable remove all when there are vertices
        enableRemoveAllButton(true);

        // show WV graphics
        showGraphics();
       
        // format go and show buttons
        if(areaPoints.size() > 0) {
            // Go and Show need at least one vertex and also the manager's graphics tool, checked
            // inside graphicsSetEnabled.
            graphicsSetEnabled(goButton,true);
            graphicsSetEnabled(showButton,true);
        } else {
            graphicsSetEnabled(goButton,false);
            graphicsSetEnabled(showButton,false);
        }    
        // repack sentinel display frame
        packFrame();
    }
}
