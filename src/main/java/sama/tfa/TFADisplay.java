/*
 * Builds and runs a three-tab Swing window for composing a traffic flow analysis request and
 * sending it to a server through SamaComm. The constructor loads defaults from a package
 * properties file, then builds the Server, Optional and Required tabs, whose builders keep their
 * controls in fields. Connecting through the Server tab enables Submit, which starts a
 * PublishRequest thread. That thread turns the current control states into an XMLtfaRequest byte
 * stream, publishes it, and passes each received message to parseResponse until parseResponse sets
 * the shared complt flag. Inner document listeners keep the colour-count fields ordered and track
 * the movie filename, while the area-of-interest buttons exchange corner points with TFAManager.
 */
package sama.tfa;

import guiutil.DateTimePanel;
import guiutil.JMessageDialog;
import guiutil.JTextFieldSlider;
import guiutil.MBRPanelExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import sama.util.SamaClipboard;
import sama.util.SamaComm;

import util.PackageProperty;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLcompleted;
import xml.XMLerror;
import xml.XMLintegrationTime;
import xml.XMLmbr;
import xml.XMLpt;
import xml.XMLserverResponse;
import xml.XMLtfaRequest;
import xml.XMLtime;
import xml.XMLunits;
import xml.XMLurl;

/** layout for the TFA request and server connection */

public final class TFADisplay {

    /**
     * Both fonts are the same bold 12-point face. TEXT_FONT goes on the numeric and filename
     * fields, and DATE_FONT only on the two date panels made by buildDateTimePanel.
     */
    private static final Font TEXT_FONT = new Font("helvetica", Font.BOLD, 12);
    private static final Font DATE_FONT = new Font("helvetica", Font.BOLD, 12);

    /**
     * System property read in getXMLtfaRequestStream to build the request id as "tfa_" followed by
     * the login name.
     */
    private static final String USER_NAME = "user.name";

    /**
     * Package and file handed to PackageProperty; the defaults read by the panel builders all come
     * from the resulting props.
     */
    private static final String TFA_PROP_PKG = "sama.properties";
    private static final String TFA_PROP_FILE = "Sama.props";

    /**
     * Captured once at construction and used only to place the frame against the right edge of the
     * screen.
     */
    private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

  // UI elements

    private Cursor normalCursor;

  // Top level object references

    TFAManager tfaManager;
    /**
     * Created in initServerPanel. It supplies the Server tab panel, the publish and receive calls
     * used by PublishRequest, and the local host address put into movie requests.
     */
    private SamaComm samaComm;

    /**
     * Tool tips for the three tabs added in the constructor.
     */
    String serverTip = "Connect to the traffic analysis flow server";
    String tfaReqTip = "Required traffic analysis flow request information";
    String tfaOptTip = "Optional traffic analysis flow request information";

    /**
     * Assigned by initPropertyFile before any tab is built; the builders read their defaults
     * through it.
     */
    private PackageProperty props;

    private JTabbedPane tabbedPane;

    /**
     * Its closing handler and the Quit button both call tfaManager.cancel.
     */
    private JFrame displayJFrame;

  // Optionals

    private static final int SERVER_TAB_INDEX = 0;
    private static final int TFA_TAB_INDEX = 1;

  // TFA Plot Type

    private JRadioButton typeButton;
    /**
     * Sent only when typeButton is selected; otherwise the request carries no type flags.
     */
    private JCheckBox typeCumulative;
    private JCheckBox typeDirectional;
    private JCheckBox typeArrow;

  // Color Ranges

    private int minCount;
    /**
     * Read from properties in initRangePanel and passed along with the text fields when the
     * request is built. The fields' live text is kept ordered by the document listeners at the end
     * of the class.
     */
    private int maxCount;
    private int minClip;

    private JTextFieldSlider minCountText;
    private JTextFieldSlider maxCountText;
    private JTextFieldSlider minClipText;

  // Target Properties

    private JRadioButton minClipButton;

    /**
     * Loaded from properties in initTargetPanel and passed with the matching text fields when the
     * request values are read.
     */
    private int minTargets;
    private float minSpeed;
    private float maxSpeed;
    private float minLength;

    /**
     * Integration window length and step, in seconds as labelled. The step also sets the image
     * count in completionMessage.
     */
    private int windowTime;
    private int windowStep;

    private JTextFieldSlider minTargetsText;
    private JTextFieldSlider minSpeedText;
    private JTextFieldSlider maxSpeedText;
    private JTextFieldSlider minLengthText;

    private JTextFieldSlider windowTimeText;
    private JTextFieldSlider windowStepText;

    /**
     * Each one decides whether its optional value goes into the request. They are built by
     * buildOptionButton, so each also enables or disables its field.
     */
    private JRadioButton minTargetsButton;
    private JRadioButton minSpeedButton;
    private JRadioButton maxSpeedButton;
    private JRadioButton minLengthButton;

  // Movie and Network File

    private static final int FILENAME_COLS = 20;

    /**
     * Appended to the user's filename when the request URLs are built; the read-only extension
     * fields only display it.
     */
    private static final String MOVIE_EXT = ".avi";
    private static final String NETWORK_EXT = ".xml";
    private static final String TFA_EXT = ".xml";

    private static final int MOVIE_INDEX = 0;
    private static final int NETWORK_INDEX = 1;

    private static final int DATETIME = 0;
    private static final int DAY_MONTH = 1;

    /**
     * Lower and upper bounds for the width and height slider popups.
     */
    private int movieMinDim;
    private int movieMaxDim;

    private int movieWidth;
    private int movieHeight;
    private int movieRate;
    private int movieMaxRate;

    /**
     * Updated on every edit of movieNetworkText by MovieNetworkDocumentListener: movieFile while
     * movieButton is selected, networkFile otherwise.
     */
    private String movieFile;
    private String networkFile;

    private JRadioButton movieButton;

    /**
     * Components 0 and 1 of the panel from buildFilenamePanel, picked out by index.
     */
    private JTextField movieNetworkText;
    private JTextField movieNetworkExt;

    /**
     * Enabled only while movieButton is selected. When it is checked, parseResponse launches a
     * viewer on the completed movie.
     */
    private JCheckBox movieViewButton;

    private BlackLabel movieRateLabel;
    private BlackLabel movieWidthLabel;
    private BlackLabel movieHeightLabel;
    private JTextFieldSlider movieRateText;
    private JTextFieldSlider movieWidthText;
    private JTextFieldSlider movieHeightText;

    /**
     * The TFA XML selector is hidden, while the network one is visible. Each adds its URL to the
     * request only when selected.
     */
    private JRadioButton tfaXMLselButton;
    private JRadioButton netXMLselButton;

    private JTextField tfaXMLtext;
    private JTextField tfaXMLext;
    private JTextField netXMLtext;
    private JTextField netXMLext;

  // Time range

    private DateTimePanel startTimePanel;
    /**
     * Start and end of the requested time span; both must report valid before a request is built.
     */
    private DateTimePanel endTimePanel;

  // Bounding Rectangle

    private JButton pasteButton;
    private JButton goButton;
    /**
     * Holds the SW and NE corners of the area of interest. Paste fills it, and Go and the request
     * builder read it.
     */
    private MBRPanelExt mbrPanel;

  // Control Panel

    private JButton submitButton;
    private JButton quitButton;

  // Messaging

    private ProgressMonitor pmonitor = null;
    /**
     * Shared completion flag. parseResponse sets it to 1, and the receive loop in
     * PublishRequest.run resets it to 0 and polls it.
     */
    private int complt = 0;

    /**
     * Order matters. props must load before any tab is built. The Server tab is built first, so
     * its connect listener refers to submitButton before the Required tab creates it. The listener
     * only fires after the user connects, and by then the button exists.
     */
    public TFADisplay(TFAManager tfaManager) {

        this.tfaManager = tfaManager;

        initPropertyFile();

        tabbedPane = new JTabbedPane();

        // Tabs appear left to right in the order added, so Server is index 0.
        tabbedPane.addTab("Server", null, initServerPanel(), serverTip);
        tabbedPane.addTab("Optional", null, initOptionalPanel(), tfaOptTip);
        tabbedPane.addTab("Required", null, initRequiredPanel(), tfaReqTip);

        JPanel jPanel = new JPanel();
        jPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        jPanel.add(tabbedPane);

        displayJFrame = new JFrame("Traffic Flow Analysis");

        // Closing the window cancels through the manager; the frame is not disposed here.
        displayJFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                tfaManager.cancel();
            }
        });

        JScrollPane scrollPane = new JScrollPane(jPanel);

        displayJFrame.getContentPane().add(scrollPane);

        displayJFrame.pack();

        // Places the packed frame at the top right, with x equal to screen width minus frame width
        // and y equal to 0. For example, a 600-wide frame on a 1920-wide screen lands at x 1320.
        displayJFrame.setLocation(screenSize.width - displayJFrame.getWidth(), 0);

        displayJFrame.setVisible(true);

    }

    public final JFrame getJFrame() { return displayJFrame; }

  // Initializations

    private final void initPropertyFile() {

        // A load failure is reported in a dialog instead of propagated, and the constructor
        // carries on.
        try {

            props = new PackageProperty(TFA_PROP_PKG, TFA_PROP_FILE);

        } catch (Exception e) {
            new JMessageDialog("Exception", "TFADISPLAY trying to access " + TFA_PROP_PKG + "." + TFA_PROP_FILE + ": " + e);
        }

    }

  // Option 1: Server panel

    private final JPanel initServerPanel() {

        // Creates the communication object for the "tfa" channel, registers the connect and
        // disconnect listener, and returns the comm panel as the Server tab.
        samaComm = new SamaComm("tfa");

        samaComm.setTimeOut(0);

        initCommEventListening();

        return samaComm.getCommPanel();

    }

    /**
     * Delegates to the comm panel's disconnect.
     */
    public final void disconnect() {

        samaComm.getCommPanel().disconnect();

    }

    private void initCommEventListening() {

        samaComm.getCommPanel().addActionListener (
        new ActionListener() {

        public void actionPerformed (ActionEvent e) {

            final String actionCommand = e.getActionCommand();

            // Any action command other than connect and disconnect is ignored.
            if (actionCommand.equals("connect")) {

                // Submit is usable only while connected; it starts disabled in initSubmitButton.
                submitButton.setEnabled(true);

                // Comm settings are stored each time a connection succeeds.
                samaComm.storeProperties();

            } else if (actionCommand.equals("disconnect")) {

                submitButton.setEnabled(false);

            }

        }

        });

    }

    /**
     * Builds one date panel set to the given date; used for the start and end of the time slice.
     */
    private DateTimePanel buildDateTimePanel(final Date date, final String title) {

        DateTimePanel dateTimePanel = new DateTimePanel(DATETIME, DAY_MONTH);

        dateTimePanel.setDateZone(date, DATETIME, false);
        dateTimePanel.setTextFont(DATE_FONT);

        dateTimePanel.setBorder(new TitledBorder(title));

        return dateTimePanel;

    }

  // Option 2: Options panel

    private final JPanel initOptionalPanel() {

        final JPanel jPanel = new JPanel(); // Panel for Options Tab

        final Box box = new Box(BoxLayout.Y_AXIS);

        // Stacked top to bottom: plot type, target filters, TFA XML file, road network file.
        box.add(initTypePanel());
        box.add(initTargetPanel());
        box.add(initTFAXMLPanel());
        box.add(initNetXMLPanel());

        // Define Panel

        jPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        jPanel.add(box);

        return jPanel;

    }

  // Option 3: TFA Request I/O panel

    private final JPanel initRequiredPanel() {

        // Submit and Quit go in a strip at the bottom (South), below the stacked parameter panels.
        submitButton = initSubmitButton();
        quitButton = initQuitButton();

        final JPanel buttonPanel = new JPanel();

        buttonPanel.add(submitButton);
        buttonPanel.add(quitButton);

        final Box box = new Box(BoxLayout.Y_AXIS);

        box.add(initRangePanel());
        box.add(initWindowPanel());
        box.add(initMovieNetworkPanel());
        box.add(initTimeSlicePanel());
        box.add(initMBRPanel());

        final JPanel jPanel = new JPanel();

        jPanel.setLayout(new BorderLayout());
        jPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        jPanel.add(box, "Center");
        jPanel.add(buttonPanel, "South");

        return jPanel;

    }

    /**
     * Makes a toggle that governs one text field. The field is saved as a client property so the
     * single anonymous listener can find it from the event source.
     */
    private JRadioButton buildOptionButton(final String name, final JTextField textField) {

        final JRadioButton optButton = new JRadioButton(name);

        optButton.setFont(textField.getFont());
        optButton.setToolTipText("Toggle to enable '" + name + "' text field");
        optButton.setMargin(new Insets(0,0,0,0));
        optButton.setHorizontalAlignment(SwingConstants.LEFT);

        // Save text field in Client Property and add change listener

        optButton.putClientProperty("JTextField", textField);

        // ChangeListener fires on rollover and press as well as on selection. Each call only
        // copies the selected state into the field's enabled state, so repeated calls give the
        // same result.
        optButton.addChangeListener(
        new ChangeListener() {

        public void stateChanged(ChangeEvent ce) {
            
            final JRadioButton button = (JRadioButton)ce.getSource();

            final JTextField textField = (JTextField)button.getClientProperty("JTextField");
            
            textField.setEnabled(button.isSelected());

        }

        });

        optButton.setSelected(false);
        textField.setEnabled(false); // already unselected, so no change event disables it

        return optButton;

    }

  // Type Panel

    private final JPanel initTypePanel() {

       // Defaults are cumulative and directional on and arrows off, unless the properties say
       // otherwise.
       typeCumulative  = new JCheckBox("Cumulative");
       typeDirectional = new JCheckBox("Directional");
       typeArrow       = new JCheckBox("Arrow");

       typeCumulative.setSelected( props.booleanProperty("tfa.cumulative", true));
       typeDirectional.setSelected(props.booleanProperty("tfa.directional", true));
       typeArrow.setSelected(      props.booleanProperty("tfa.arrows", false));

       // Not in a ButtonGroup, so each click toggles it on or off. Its state decides whether the
       // three type flags are sent at all.
       typeButton = new JRadioButton();
       typeButton.setToolTipText("Toggle to enable traffic flow analysis types");

       typeButton.addItemListener(
       new ItemListener() {

        public void itemStateChanged(ItemEvent event) {

         typeCumulative.setEnabled(typeButton.isSelected());
         typeDirectional.setEnabled(typeButton.isSelected());
         typeArrow.setEnabled(typeButton.isSelected());

        }

       });

       final JPanel checkBoxPanel = new JPanel();

       checkBoxPanel.setBorder(new TitledBorder(""));
       checkBoxPanel.add(typeCumulative);
       checkBoxPanel.add(typeDirectional);
       checkBoxPanel.add(typeArrow);

       final JPanel jPanel = new JPanel();

       // Define Panel

       jPanel.setBorder(new TitledBorder("Graphic"));
       jPanel.add(typeButton);
       jPanel.add(checkBoxPanel);

       typeButton.setSelected(false);
       typeCumulative.setEnabled(false); // already unselected, so no item event disables them
       typeDirectional.setEnabled(false);
       typeArrow.setEnabled(false);

       return jPanel;

    }

  // Color ranges panel

    private final JPanel initRangePanel() {

        // Upper bound of the popup range for all three count fields. All three also use minCount
        // as their lower bound.
        final int countRange = props.intProperty("tfa.countRange", 100);

        minCount = props.intProperty("tfa.minCount", 0);
        maxCount = props.intProperty("tfa.maxCount", 10);
        minClip  = props.intProperty("tfa.minClip",  0);

        MinCountDocumentListener minCountListener = new MinCountDocumentListener();
        MaxCountDocumentListener maxCountListener = new MaxCountDocumentListener();
        MinClipDocumentListener minClipListener   = new MinClipDocumentListener();

        // The listener is attached right after creation, so every later insertion into this field
        // triggers the ordering checks.
        minCountText = new JTextFieldSlider(String.valueOf(minCount), 3);
        minCountText.getDocument().addDocumentListener(minCountListener);

        minCountText.setFont(TEXT_FONT);
        minCountText.setPopupMenu(minCount, countRange);

        maxCountText = new JTextFieldSlider(String.valueOf(maxCount), 3);
        maxCountText.getDocument().addDocumentListener(maxCountListener);

        maxCountText.setFont(TEXT_FONT);
        maxCountText.setPopupMenu(minCount, countRange);

        minClipText = new JTextFieldSlider(String.valueOf(minClip), 3);
        minClipText.getDocument().addDocumentListener(minClipListener);

        minClipText.setFont(TEXT_FONT);
        minClipText.setPopupMenu(minCount, countRange);

        final JPanel minCountPanel = new JPanel();

        minCountPanel.add(new BlackLabel(this, "Min Count"));
        minCountPanel.add(minCountText);

        final JPanel maxCountPanel = new JPanel();

        maxCountPanel.add(new BlackLabel(this, "Max Count"));
        maxCountPanel.add(maxCountText);

        final JPanel minClipPanel = new JPanel();

        minClipPanel.add(new BlackLabel(this, "MinClip"));
        minClipPanel.add(minClipText);

        final JPanel jPanel = new JPanel();

        jPanel.setBorder(new TitledBorder("Colorbar Ranges"));
        jPanel.add(minCountPanel);
        jPanel.add(maxCountPanel);
        jPanel.add(minClipPanel);

        return jPanel;

    }

    private final JPanel initTargetPanel() {

        // Popup upper bounds. targetRange is read as a double but cast to int for the integer
        // targets field.
        final double targetRange = props.doubleProperty("tfa.targetRange", 100);
        final double speedRange = props.doubleProperty("tfa.speedRange", 9999);
        final double lengthRange = props.doubleProperty("tfa.lengthRange", 999);

        minTargets = props.intProperty("tfa.minTargets", 1);

        minSpeed  = props.floatProperty("tfa.minSpeed", (float)0);
        maxSpeed  = props.floatProperty("tfa.maxSpeed", (float)9999);

        minLength = props.floatProperty("tfa.minLength", (float)0);

        minTargetsText = new JTextFieldSlider(String.valueOf(minTargets), 3);

        minTargetsText.setFont(TEXT_FONT);
        minTargetsText.setPopupMenu(0, (int)targetRange);

        // Speeds and length are floats converted with String.valueOf, so the fields first show
        // text such as "0.0" and "9999.0".
        minSpeedText = new JTextFieldSlider(String.valueOf(minSpeed), 5);
        minSpeedText.setFont(TEXT_FONT);
        minSpeedText.setPopupMenu(0., speedRange, 2);

        maxSpeedText = new JTextFieldSlider(String.valueOf(maxSpeed), 5);

        maxSpeedText.setFont(TEXT_FONT);
        maxSpeedText.setPopupMenu(0., speedRange, 2);

        minLengthText = new JTextFieldSlider(String.valueOf(minLength), 3);

        minLengthText.setFont(TEXT_FONT);
        minLengthText.setPopupMenu(0., lengthRange, 2);

        // buildOptionButton disables each field at once; its value is sent only while its button
        // is selected.
        minTargetsButton = buildOptionButton("Min Targets", minTargetsText);
        minSpeedButton   = buildOptionButton("Min Speed (m/s)", minSpeedText);

        // Minimum targets & speed ; button & fields panels

        final JPanel minButtonPanel = new JPanel();

        // Buttons and fields sit in parallel two-row grids so each button lines up with its field.
        // Min Targets and Min Speed form the left pair, and Min Length and Max Speed the right
        // pair.
        minButtonPanel.setLayout(new GridLayout(2, 1));
        minButtonPanel.add(minTargetsButton);
        minButtonPanel.add(minSpeedButton);

        final JPanel minTextPanel = new JPanel();

        minTextPanel.setLayout(new GridLayout(2, 1));
        minTextPanel.add(minTargetsText);
        minTextPanel.add(minSpeedText);

        // Space between min panels and max panels

        final JPanel spacePanel = new JPanel();

        // Empty panel with a small border, used only as a gap between the two column pairs.
        spacePanel.setLayout(new GridLayout(2, 1));
        spacePanel.setBorder(new EmptyBorder(0, 3, 3, 0));

        // Minimum length & maximum speed ; button & fields panels

        minLengthButton = buildOptionButton("Min Length (m)", minLengthText);
        maxSpeedButton  = buildOptionButton("Max Speed (m/s)", maxSpeedText);

        final JPanel maxButtonPanel = new JPanel();

        maxButtonPanel.setLayout(new GridLayout(2, 1));
        maxButtonPanel.add(minLengthButton);
        maxButtonPanel.add(maxSpeedButton);

        final JPanel maxTextPanel = new JPanel();

        maxTextPanel.setLayout(new GridLayout(2, 1));
        maxTextPanel.add(minLengthText);
        maxTextPanel.add(maxSpeedText);

        final JPanel jPanel = new JPanel();

        jPanel.setBorder(new TitledBorder("Targets"));
        jPanel.add(minButtonPanel);
        jPanel.add(minTextPanel);
        jPanel.add(spacePanel);
        jPanel.add(maxButtonPanel);
        jPanel.add(maxTextPanel);

        return jPanel;

    }

    private final JPanel initWindowPanel() {

        // Both the window and step popups range from 0 to windowRange, default 600.
        final int windowRange = props.intProperty("tfa.windowRange", 600);

        windowTime = props.intProperty("tfa.windowTime", 300);
        windowStep = props.intProperty("tfa.windowStep", 30);

        windowTimeText = new JTextFieldSlider(String.valueOf(windowTime), 3);

        windowTimeText.setFont(TEXT_FONT);
        windowTimeText.setPopupMenu(0, windowRange);

        windowStepText = new JTextFieldSlider(String.valueOf(windowStep), 3);

        windowStepText.setFont(TEXT_FONT);
        windowStepText.setPopupMenu(0, windowRange);

        final JPanel windowSizePanel = new JPanel();

        windowSizePanel.add(new BlackLabel(this, "Window (sec)"));
        windowSizePanel.add(windowTimeText);

        final JPanel windowStepPanel = new JPanel();

        windowStepPanel.add(new BlackLabel(this, "Window Step (sec)"));
        windowStepPanel.add(windowStepText);

        final JPanel jPanel = new JPanel();

        jPanel.setBorder(new TitledBorder("Integration Time"));
        jPanel.add(windowSizePanel);
        jPanel.add(windowStepPanel);

        return jPanel;

    }

  // Movie and Network File panel

    private final JPanel initMovieNetworkPanel() {

       // Movie button

       movieButton = new JRadioButton("Movie");

       movieButton.setToolTipText("Toggle to enable movie file select");

       // This listener uses movieViewButton, movieNetworkText and movieNetworkExt, which do not
       // exist yet. It first fires from setSelected(true) at the end of this method, after all
       // three are built.
       movieButton.addItemListener(
       new ItemListener() {

        public void itemStateChanged(ItemEvent event) {

         final JRadioButton selectedButton = (JRadioButton)event.getSource();

         if (selectedButton.isSelected()) {

          movieViewButton.setEnabled(true);

          // Restores the remembered movie name. The argument is read before setText runs.
          // setText's remove event briefly stores an empty movieFile through the document
          // listener, and its insert event puts the name back.
          movieNetworkText.setText(movieFile);
          movieNetworkExt.setText(MOVIE_EXT);

         } else {

          // Deselecting keeps the filename text, and later edits to it are stored in networkFile.
          movieViewButton.setEnabled(false);

         }

        }

       });

       final JPanel buttonPanel = new JPanel();

       buttonPanel.add(movieButton);

       // View Movie button

       movieViewButton = new JCheckBox();
       movieViewButton.setText("View Movie");

       movieViewButton.setToolTipText("Toggle to view TFA movie");

       final JPanel viewPanel = new JPanel();

       viewPanel.add(movieViewButton);

       final Box selectBox = new Box(BoxLayout.X_AXIS);

       selectBox.add(buttonPanel);
       selectBox.add(viewPanel);

       final JPanel jPanel = new JPanel();

       jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
       jPanel.setBorder(new TitledBorder("Image Creation"));
       jPanel.add(selectBox);
       // buildMovieNetworkPanel must run before the setSelected call below, because the item
       // listener writes to the fields it creates.
       jPanel.add(buildMovieNetworkPanel());

       // A new radio button is unselected, so this is a real change. It fires the item listener,
       // which enables View Movie and fills the filename fields.
       movieButton.setSelected(true);

       // View Movie starts unchecked, so no viewer is launched unless the user asks for one.
       movieViewButton.setSelected(false);

       return jPanel;

    }

    private JPanel buildMovieNetworkPanel() {

       // The network name is loaded here too, because the shared filename field stores its text
       // into networkFile when Movie is off.
       movieFile   = props.getProperty("tfa.movieFile",   "movieFile");
       networkFile = props.getProperty("tfa.networkFile", "networkFile");

       // Default size is 480 by 480 within 360 to 720, and the frame rate is 10 within 0 to 100,
       // each overridable from properties.
       movieMinDim = props.intProperty("tfa.movie.minDim", 360);
       movieMaxDim = props.intProperty("tfa.movie.maxDim", 720);

       movieWidth  = props.intProperty("tfa.movie.width",  480);
       movieHeight = props.intProperty("tfa.movie.height", 480);
       movieRate   = props.intProperty("tfa.movie.rate",    10);
       movieMaxRate = props.intProperty("tfa.movie.maxRate", 100);

       movieWidthLabel = new BlackLabel(this, "Width", "Movie screen width");

       movieWidthText = new JTextFieldSlider(String.valueOf(movieWidth), 3);

       movieWidthText.setFont(TEXT_FONT);
       movieWidthText.setPopupMenu(movieMinDim, movieMaxDim);

       movieHeightLabel = new BlackLabel(this, "Height","Movie screen height");

       movieHeightText = new JTextFieldSlider(String.valueOf(movieHeight), 3);

       movieHeightText.setFont(TEXT_FONT);
       movieHeightText.setPopupMenu(movieMinDim, movieMaxDim);

       movieRateLabel = new BlackLabel(this, "Frame Rate", "Movie frame rate (f/s)");

       movieRateText = new JTextFieldSlider(String.valueOf(movieRate), 3);

       movieRateText.setFont(TEXT_FONT);
       movieRateText.setPopupMenu(0, movieMaxRate);

       final JPanel sizePanel = new JPanel();

       sizePanel.add(movieRateLabel);
       sizePanel.add(movieRateText);
       sizePanel.add(movieWidthLabel);
       sizePanel.add(movieWidthText);
       sizePanel.add(movieHeightLabel);
       sizePanel.add(movieHeightText);

       final JPanel movieNetworkPanel = buildFilenamePanel(movieFile, MOVIE_EXT);

       // Relies on buildFilenamePanel adding the name field first and the extension field second.
       movieNetworkText = (JTextField)movieNetworkPanel.getComponent(0);

       movieNetworkText.getDocument().addDocumentListener(
       new MovieNetworkDocumentListener());

       movieNetworkExt = (JTextField)movieNetworkPanel.getComponent(1);

       final JPanel jPanel = new JPanel();

       jPanel.setBorder(new TitledBorder(""));

       jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));

       jPanel.add(sizePanel);
       jPanel.add(movieNetworkPanel);

       return jPanel;

    }

    /**
     * Returns a panel holding an editable name field as component 0 and a read-only extension
     * field as component 1. Callers fetch both by index, so the add order must stay.
     */
    private JPanel buildFilenamePanel(final String file, final String ext) {

       final JTextField fileTextField = new JTextField(file, FILENAME_COLS);

       fileTextField.setToolTipText("Filename without an extension");

       fileTextField.setFont(TEXT_FONT);
       fileTextField.setHorizontalAlignment(JTextField.RIGHT);

       final JTextField extTextField = new JTextField(ext, 3);

       extTextField.setToolTipText("Fixed filename extension");

       extTextField.setFont(TEXT_FONT);
       extTextField.setHorizontalAlignment(JTextField.LEFT);
       // Read-only: the request appends the extension constant, not this field's text.
       extTextField.setEditable(false);

       final JPanel jPanel = new JPanel();

       jPanel.setBorder(new TitledBorder("Filename"));
       jPanel.add(fileTextField);
       jPanel.add(extTextField);

       return jPanel;

    }

    private final JPanel initTFAXMLPanel() {

       // Default name "tfaFile" unless tfa.tfaFile is set.
       final JPanel xmlPanel = buildFilenamePanel(props.getProperty("tfa.tfaFile", "tfaFile"), TFA_EXT);

       tfaXMLtext = (JTextField)xmlPanel.getComponent(0);
       tfaXMLext = (JTextField)xmlPanel.getComponent(1);

       tfaXMLselButton = new JRadioButton();

       tfaXMLselButton.setToolTipText("Toggle to enable TFA XML file select");
       // Hidden and left unselected here, so its two fields stay disabled.
       tfaXMLselButton.setVisible(false);

       tfaXMLselButton.addItemListener(
       new ItemListener() {

        public void itemStateChanged(ItemEvent event) {

         final JRadioButton selectedButton = (JRadioButton)event.getSource();

         tfaXMLtext.setEnabled(selectedButton.isSelected());
         tfaXMLext.setEnabled(selectedButton.isSelected());

        }

       });

       final JPanel jPanel = new JPanel();

       jPanel.setBorder(new TitledBorder("Traffic Flow File"));

       jPanel.add(tfaXMLselButton);
       jPanel.add(xmlPanel);

       tfaXMLselButton.setSelected(false);
       tfaXMLtext.setEnabled(false); // already unselected, so no item event disables them
       tfaXMLext.setEnabled(false);

       return jPanel;

    }

    private final JPanel initNetXMLPanel() {

       // Reads the same tfa.networkFile key as buildMovieNetworkPanel.
       final JPanel xmlPanel = buildFilenamePanel(props.getProperty("tfa.networkFile", "networkFile"), NETWORK_EXT);

       netXMLtext = (JTextField)xmlPanel.getComponent(0);
       netXMLext   = (JTextField)xmlPanel.getComponent(1);

       netXMLselButton = new JRadioButton();

       netXMLselButton.setToolTipText("Toggle to enable road network file select");

       netXMLselButton.addItemListener(
       new ItemListener() {

        public void itemStateChanged(ItemEvent event) {

         final JRadioButton selectedButton = (JRadioButton)event.getSource();

         netXMLtext.setEnabled(selectedButton.isSelected());
         netXMLext.setEnabled(selectedButton.isSelected());

        }

       });

       final JPanel jPanel = new JPanel();

       jPanel.setBorder(new TitledBorder("Road Network File"));

       jPanel.add(netXMLselButton);
       jPanel.add(xmlPanel);

       netXMLselButton.setSelected(false);
       netXMLtext.setEnabled(false); // already unselected, so no item event disables them
       netXMLext.setEnabled(false);

       return jPanel;

    }

  // Time range panel

    private final JPanel initTimeSlicePanel() {

        final Date now = new Date();

        // 86400000 ms is 24 × 60 × 60 × 1000, one day, so the default span is the two days centred
        // on now.
        final Date startNow = new Date(now.getTime() - 86400000); // -  1 day
        final Date endNow   = new Date(now.getTime() + 86400000); // +  1 day

        startTimePanel = buildDateTimePanel(startNow, "Start");
        endTimePanel   = buildDateTimePanel(endNow, "End");

        final Box box = new Box(BoxLayout.Y_AXIS);

        box.add(startTimePanel);
        box.add(endTimePanel);

        final JPanel jPanel = new JPanel();

        jPanel.setBorder(new TitledBorder("Time Slice"));
        jPanel.add(box);

        return jPanel;

    }

  // Bounding Rectangle stuff

    private final JPanel initMBRPanel() {

        // Set Values

        mbrPanel = new MBRPanelExt();

        // Define Buttons

        final JPanel buttonPanel = new JPanel();

        // Paste sits above Go in a two-row grid beside the MBR panel.
        buttonPanel.setLayout(new GridLayout(2, 1));
        buttonPanel.add(pasteButton = initPasteButton());
        buttonPanel.add(goButton = initGoButton());

        // Define Panel

        final JPanel jPanel = new JPanel();

        jPanel.setBorder(new TitledBorder("Area Of Interest"));
        jPanel.add(mbrPanel);
        jPanel.add(buttonPanel);

        return jPanel;

    }

    /**
     * Names the clipboard in warning messages. When the manager has no clipboard, the text says
     * the points come from WorldView.
     */
    private String getPointSource() {

      final SamaClipboard clipboard = tfaManager.getClipboard();

      if (clipboard == null) {

        return "from WorldView";

      }
    
      return clipboard.getClipboardFilename();

    }

    private final JButton initPasteButton() {

       final JButton button = new JButton("Paste");

       button.setToolTipText("Paste the MBR from the graphics");

       // Enabled state is decided once, at build time, by the manager.
       button.setEnabled(tfaManager.isPasteEnabled());

       button.addActionListener(
       new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

          // Null is reported as a missing clipboard or one without a points key. Otherwise the
          // first two points are taken as the SW and then the NE corner.
          final Point2D.Double[] pointValues = tfaManager.mbrPaste();

          if (pointValues == null) {

            new JMessageDialog("Warning",
"The clipboard [" + getPointSource() + "] does not exist or does not"
+ " contain the 'points' key");

          } else {

           // Fewer than two points cannot form a rectangle. The message pluralises the count, e.g.
           // "0 points," or "1 point,". Points beyond the second are ignored.
           if (pointValues.length < 2)
           new JMessageDialog("Warning",
"The clipboard [" + getPointSource() + "] contains " +
pointValues.length + " point" + (pointValues.length != 1 ? "s," : ",") +
" which is not enough for an MBR");
           else {

           // SW (minima) point first

            mbrPanel.setSWLatitude(pointValues[0].y, 1);
            // Each point's x is longitude and y is latitude.
            mbrPanel.setSWLongitude(pointValues[0].x, 1);

           // NE (maxima) point, second

            mbrPanel.setNELatitude(pointValues[1].y, 1);
            mbrPanel.setNELongitude(pointValues[1].x, 1);
           }

          }

        }

        });

        return button;

    }

    private final JButton initGoButton() {

        final JButton button = new JButton("Go");

        button.setToolTipText("Position the MBR on graphics");

        // Enabled only if the manager reports a graphics tool, checked once here.
        button.setEnabled(tfaManager.isGraphicsTool());

        button.addActionListener(
        new ActionListener() {

        public void actionPerformed(ActionEvent event) {

            // SW (minima) point and NE (maxima) points

            final Point2D.Double swPoint = new Point2D.Double();
            final Point2D.Double nePoint = new Point2D.Double();

            // Packs the panel corners as x = longitude and y = latitude, the same convention Paste
            // reads.
            swPoint.x = mbrPanel.getSWLongitude(1);
            swPoint.y = mbrPanel.getSWLatitude(1);

            nePoint.x = mbrPanel.getNELongitude(1);
            nePoint.y = mbrPanel.getNELatitude(1);

            tfaManager.displayGo(swPoint, nePoint);

        }

        });

        return button;

    }

  // Control Panel stuff

    private final JButton initSubmitButton() {

        final JButton button = new JButton("Submit");

        // Starts disabled; the connect action enables it.
        button.setEnabled(false);

        button.setToolTipText("Submit these data to the server");

        button.addActionListener(
        new ActionListener() {

         public void actionPerformed(ActionEvent actionEvent) {

            // The constructor starts its own thread, so the event thread returns at once while the
            // request is sent and the reply awaited.
            new PublishRequest();  // separate thread 

         }

        });

        return button;

    }

  // Converts display parameter/state to XML stream

    private byte[] getXMLtfaRequestStream()
    throws Exception {

        // Builds the request from the current control states. Toggle-guarded values are added only
        // when their toggle is selected, while the id, counts, integration window and step are
        // always added. An invalid time or MBR throws after restoring the cursor and Submit, and
        // the caller's catch reports it.
        final XMLtfaRequest request = new XMLtfaRequest();

        if (typeButton.isSelected()) {

         request.setCumulative(typeCumulative.isSelected());
         request.setArrow(     typeArrow.isSelected());
         request.setDirectional(typeDirectional.isSelected());

        }

        if (minTargetsButton.isSelected()) {
         request.setMinTargets(minTargetsText.getTextIntValue(minTargets));
        }

        if (minLengthButton.isSelected()) {
         request.setMinLength((float)minLengthText.getTextDoubleValue(minLength));
        }

        if (minSpeedButton.isSelected()) {
         request.setMinSpeed((float)minSpeedText.getTextDoubleValue(minSpeed));
        }

        if (maxSpeedButton.isSelected()) {
         request.setMaxSpeed((float)maxSpeedText.getTextDoubleValue(maxSpeed));
        }

        // The id is "tfa_" plus the user.name system property; for example, user analyst gives
        // "tfa_analyst".
        request.setId("tfa_" + System.getProperty(USER_NAME));

        request.setMinCount(minCountText.getTextIntValue(minCount));
        request.setMaxCount(maxCountText.getTextIntValue(maxCount));
        request.setMinClip(minClipText.getTextIntValue(minClip));

        // The window length is sent as a string with unit "SECOND", while the step is set as an
        // int.
        final String time = Integer.toString(windowTimeText.getTextIntValue(windowTime));

        final XMLintegrationTime timeWindow = new XMLintegrationTime("SECOND", time);

        request.setIntegrationTime(timeWindow);
        request.setStepSize(windowStepText.getTextIntValue(windowStep));

        // Movie size, rate, client host, view flag and the MOVIE_LOOP URL are sent only when Movie
        // is selected.
        if (movieButton.isSelected()) {

            request.setHeight(movieHeightText.getTextIntValue(movieHeight));
            request.setWidth(movieWidthText.getTextIntValue(movieWidth));
            request.setFramesPerSecond(movieRateText.getTextIntValue(movieRate));

            request.setClientHost(samaComm.getLocalHostAddress());
            request.setViewMovie(movieViewButton.isSelected());

            // The URL is the filename field text plus ".avi", e.g. "movieFile.avi" with the
            // default name.
            XMLurl url = new XMLurl(movieNetworkText.getText() + MOVIE_EXT);

            url.setName("MOVIE_LOOP");

            request.addUrl(url);

        }

        // The network and TFA XML URLs each need their own selector, and each gets ".xml"
        // appended.
        if (netXMLselButton.isSelected()) {

            XMLurl url = new XMLurl(netXMLtext.getText() + NETWORK_EXT);

            url.setName("NETWORK");

            request.addUrl(url);

        }

        if (tfaXMLselButton.isSelected()) {

            XMLurl url = new XMLurl(tfaXMLtext.getText() + TFA_EXT);

            url.setName("TFA_XML");

            request.addUrl(url);

        }

        final Date startDate;
        final Date endDate;

        // On failure this does the same recovery as the catch in run(). It happens here before
        // throwing, so the wait cursor and the disabled button are undone even though nothing was
        // sent.
        if (startTimePanel.isValid()) {

          startDate = startTimePanel.getDate();

        } else {

         setNormalCursor();
         submitButton.setEnabled(true);
        
         throw(new Exception("Invalid start time"));

        }

        if (endTimePanel.isValid()) {
        
          endDate = endTimePanel.getDate();

        } else {

         setNormalCursor();
         submitButton.setEnabled(true);

         throw(new Exception("Invalid end time"));

        }

        final XMLtime startTime = new XMLtime();
        final XMLtime endTime   = new XMLtime();

        startTime.setDate(startDate);
        endTime.setDate(endDate);

        request.setStartTime(startTime);
        request.setEndTime(  endTime);

        // MBR

        if (!mbrPanel.isValid()) {

         setNormalCursor();
         submitButton.setEnabled(true);

         throw(new Exception("The MBR is invalid"));
        }

        // Converts the SW and NE corners to the upper-left and lower-right pair the request uses.
        // Upper-left takes the SW longitude with the NE latitude, and lower-right takes the NE
        // longitude with the SW latitude. For example, SW (lat 10, lng 20) and NE (lat 30, lng 40)
        // give UL (20, 30) and LR (40, 10) as (x, y).
        final double swLat  = mbrPanel.getSWLatitude(1);
        final double swLng  = mbrPanel.getSWLongitude(1);
        final double neLat  = mbrPanel.getNELatitude(1);
        final double neLng  = mbrPanel.getNELongitude(1);

        final Point2D.Double upperLeft  = new Point2D.Double(swLng, neLat);
        final Point2D.Double lowerRight = new Point2D.Double(neLng, swLat);

        final XMLpt ulpt = new XMLpt("UPPER_LEFT",  upperLeft);
        final XMLpt lrpt = new XMLpt("LOWER_RIGHT", lowerRight);

        // Points are labelled as xy in degrees.
        final XMLunits latlng = new XMLunits("pt", "DEGREES");

        latlng.setType("xy");

        final XMLmbr mbr = new XMLmbr(latlng, ulpt, lrpt);

        request.setMbr(mbr);

        // getBytes() without an argument encodes with the platform default charset.
        return request.toXML().getBytes();

    }

   // Response & Response Parser

    public String parseResponse(byte[] response) {

        // Turns one received message into text for the user, and through complt decides whether
        // the receive loop stops. Returning without setting complt lets PublishRequest.run read
        // another message.
        final XMLDocument doc = new XMLDocument();

        try {

          doc.parseDOM(response);

        } catch (Exception e) {

          // A parse exception returns its text and leaves complt unchanged, so the loop keeps
          // waiting.
          return e.toString();

        }

        if (doc.parsedSuccessfully()) {

            final XMLElement e = doc.getRootXmlElement();
            final String tag = e.tagName();

            // Only a serverResponse root ends the wait here; any other tag returns an error string
            // with complt untouched.
            if (tag.equals("serverResponse")) {

                complt = 1;

                // The cast relies on the parser building an XMLserverResponse for this tag.
                final XMLserverResponse sr = (XMLserverResponse)e;
                final XMLerror error = sr.getError();
                final XMLcompleted complete = sr.getCompleted();

                // Accepted ?

                if (error != null) {

                 // An error takes precedence over a completed element when both are present.
                 return error.getMessage();

                } else if (complete != null) {

                 // Completed ?

                 final String completed =  complete.getMessage();

                 // The viewer is started only when View Movie is checked and a movie location can
                 // be extracted from the completion message.
                 if (movieViewButton.isSelected()) {

                   String movie = getmoviename(completed);

                   if (movie != null) {

                   // Runs the external RunJMStudio command with the movie location as its only
                   // argument. exec does not wait for it to finish.
                   final String[] cmd = { "RunJMStudio", movie };

                   try {

                     // Launch the movie viewer in a separate process

                       Runtime.getRuntime().exec(cmd);

                       return completed + "\n Starting movie viewer." ;

                   } catch(Exception z) {

                     // If launching fails, this dialog reports it and the plain completion message
                     // is still returned below.
                     new JMessageDialog("Exception", "Movie file could not be played." + z.toString());
                   }
                 }
                }

                return completed;

                } else {

                 // complt is already 1 here, so a serverResponse with neither element also ends
                 // the wait.
                 return "Response NOT an 'error' or 'completed'";

                }

            } else {

                return "Response" + " Tag [" + tag + "] is invalid";
            }

       } else {

            // A document that did not parse successfully also ends the wait, unlike a thrown parse
            // exception.
            complt = 1;

            return "Response doc did NOT parse successfully";
       }

    }


  // Extracts the movie location following "Movie ... [host]" from the server message

  private String getmoviename(String message)
  {

    int i, j, n;
    String movie;
    String host;
    String path;
    String prefix;
    String ext;
    boolean found;
    boolean atjava;
    char[] str;

    found = false;
    movie = " ";

    str = message.toCharArray();

    n = message.length();

    for (i=0; i<n; i++)
       {
	  // A cheap first-character test before the startsWith check.
	  if (str[i] != 'M') continue;
	  if (!message.startsWith("Movie", i)) continue;
	  // Skips "Movie" and the one character after it.
	  i += 6;

	  // find the '[' that opens the host name

	  while ((i < n) && (str[i] != '[')) i++;
	  // With no '[' left, i is already at the end, so the outer loop finishes.
	  if (i >= n) continue;
	  i++;

	  // The search for ']' starts one past the opening bracket, so the host is at least one
	  // character long.
	  for (j=i+1; (j < n) && (str[j] != ']'); j++);
	  // No closing ']': keep scanning for another "Movie".
	  if (j >= n) continue;

	  host = message.substring(i, j);

	  // skip over line feeds before pathname

	  for (i = j + 1; (i < n) && (str[i] == '\n'); i++);

	  atjava = false;

	  // Scans to the end of the path line, stopping at a newline or the end of the message. If
	  // "ATJava" appears after the line's first character, the path restarts there and the host is
	  // then addressed with an http prefix.
	  for (j=i+1; (j < n) && (str[j] != '\n'); j++)
	     {
		// look for string 'ATJava'

		if ((!atjava) && (str[j] == 'A') && message.startsWith("ATJava", j))
		   {
		      i = j;
		      atjava = true;
		   }
	     }

	  if (j <= n)
	     {
		path = message.substring(i, j);

		if (atjava)
		   prefix = "http://" + host;
		else
		   prefix = "file://net/" + host;

		// Adds a separator only when the path does not already start with '/'.
		if (str[i] != '/') prefix = prefix + "/";

		movie = prefix + path;

		// get last four characters of movie name

		ext = movie.substring(movie.length() - 4);

		// if extension is not ".avi" or ".xml", append ".avi"

		if ((ext.compareTo(MOVIE_EXT) != 0) && (ext.compareTo(NETWORK_EXT) != 0))
		   movie = movie + MOVIE_EXT;

		// if found at least one movie, quit

		found = true;
		// Only the first complete match is used.
		break;
	     }
       }

    // return movie name if found, null if not

    if (!found)
      return null;

    return movie;
  }

  // Quit button

    private final JButton initQuitButton() {

        // Same effect as closing the window: both call tfaManager.cancel.
        final JButton button = new JButton("Quit");

        button.setToolTipText("Quit this traffic flow analysis selector");

        button.addActionListener(
        new ActionListener() {

        public void actionPerformed (ActionEvent ae) {tfaManager.cancel(); }

        });

        return button;

    }

    /**
     * Saves the current cursor so setNormalCursor can put it back.
     */
    private void setWaitCursor() {

        final Component frame = getJFrame();

        normalCursor = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Does nothing if no wait cursor was ever set.
     */
    private void setNormalCursor() {

        if (normalCursor != null)
            getJFrame().setCursor(normalCursor);
    }

  // Publish XML TFA request to the server and listen for the response

    private class PublishRequest implements Runnable {

        /**
         * Sends one request on its own thread and waits for the answer.
         */
        private Thread runner;

        public PublishRequest() {

               runner = new Thread(this);

               runner.start();

        }

        /**
         * Disables Submit and shows the wait cursor, then publishes and shows the time estimate.
         * It then loops on received messages until parseResponse sets complt, shows the last
         * result, and re-enables Submit.
         */
        public void run() {

            submitButton.setEnabled(false);

            setWaitCursor();

            try {

              // Building the stream happens inside this try, so validation exceptions from
              // getXMLtfaRequestStream end up in the publish-failure branch.
              samaComm.publishMessage(getXMLtfaRequestStream());

              new JMessageDialog("TFA Information", completionMessage());

            } catch (Exception e) {

              new JMessageDialog("Exception", "TFA Request could not be published."
              + e.toString());
              setNormalCursor(); submitButton.setEnabled(true); return; // nothing was sent, so no answer comes
            }

           // Pause for response

            try {

              // Reset on every submit because an earlier response left it at 1; without this reset
              // the loop would end at once.
              complt = 0;

              String rs = " ";

              // Every received message is parsed, but only the text from the message that set
              // complt is shown.
              while (complt == 0) {

                  rs = parseResponse(samaComm.receiveMessage());

             }

             new JMessageDialog("TFA Server Response", rs);

            } catch (Exception e) {new JMessageDialog("Exception", "TFA Response could not be received."); }

            // Reached after a response and after a receive failure alike, so this path always
            // restores the UI.
            setNormalCursor();

            submitButton.setEnabled(true);

        }

        /**
         * Estimates the number of images and the minutes needed to make them, from the time span
         * and the window step.
         */
        private String completionMessage() {

            final Date startDate = startTimePanel.getDate();
            final Date endDate   = endTimePanel.getDate();

            // The millisecond difference is divided as a long before conversion, so fractions of a
            // second are dropped.
            final double seconds = (double)((endDate.getTime() - startDate.getTime()) / 1000);

            final double stepSeconds = windowStepText.getTextIntValue(windowStep);
    
            // With the default two-day span (172800 s) and a 30 s step, count is 5760 images. min
            // is ceil(2 × 5760 / 60) = 192 minutes and max is ceil(4 × 5760 / 60) = 384. A step of
            // 0 gives an infinite count in double arithmetic instead of an exception.
            final double count   = seconds / stepSeconds;

            final long min = (long)Math.ceil(2.0 * count / 60.0);
            final long max = (long)Math.ceil(4.0 * count / 60.0);

            final StringBuffer sb = new StringBuffer();

            // If max does not exceed min, for example both 0 for an empty span, the upper figure
            // shows as max + 1, so the text reads "0 and 1".
            sb.append("Your request will make ")
              .append((long)count)
              .append(" images and will take between ")
              .append(min)
              .append(" and ")
              .append(max > min ? max : max + 1)
              .append(" minutes to produce.")
              .append("   Please be patient.\n\n")
              .append("You may 'Close' the server")
              .append(" connection to stop this TFA request.")
              .append(" Afterwards, you may 'Connect' to the server")
              .append(" to resume TFA requests.");

            return sb.toString();

        }

    }

  // Keeps the movie or network file name in step with its text field

    private class MovieNetworkDocumentListener implements DocumentListener {

        public void removeUpdate (DocumentEvent event) {setFileText();}

        public void changedUpdate(DocumentEvent event) {setFileText();}

        public void insertUpdate (DocumentEvent event) {setFileText();}

        /**
         * Every kind of edit, removal included, copies the field text into the remembered name for
         * the current mode.
         */
        private void setFileText() {

           if (movieButton.isSelected()) {

            movieFile = new String(movieNetworkText.getText());

           } else {

            networkFile = new String(movieNetworkText.getText());

           }

        }

    }

  // Document Listeners

    private class MinCountDocumentListener implements DocumentListener {

        /**
         * Only insertions act. Deleting characters never reorders the fields, so a field can stay
         * empty or out of order until text is inserted.
         */
        public void removeUpdate (DocumentEvent event) {}

        public void changedUpdate(DocumentEvent event) {}

        /**
         * Raises max and minClip to the new min when they are out of order. Typing "15" into min
         * with max 10 and clip 0 passes through "1", which lifts clip to 1. Then "15" lifts both
         * max and clip to 15. The other fields' listeners then see equal values and change
         * nothing.
         */
        public void insertUpdate (DocumentEvent event){

            try {

                // A field that does not parse as an int, such as an empty one, makes the check
                // skip silently.
                final int min = Integer.parseInt(minCountText.getText());
                final int max = Integer.parseInt(maxCountText.getText());
                final int clip = Integer.parseInt(minClipText.getText());

                if (min > max) maxCountText.setText(minCountText.getText());

                if (clip < min) minClipText.setText(minCountText.getText());

            } catch (Exception e) { }

        }

    }

    /**
     * When max drops below min, min is lowered to match and minClip is not touched. For example,
     * min 5 and clip 5 with max typed as 3 leaves min 3 and clip 5.
     */
    private class MaxCountDocumentListener implements DocumentListener {

        public void removeUpdate (DocumentEvent event) {}

        public void changedUpdate(DocumentEvent event) {}

        public void insertUpdate (DocumentEvent event) {

            try {

                final int min = Integer.parseInt(minCountText.getText());
                int max = Integer.parseInt(maxCountText.getText());

                if (max < min) minCountText.setText(maxCountText.getText());

            } catch (Exception e) {}

        }

    }

    /**
     * When minClip drops below min, min is lowered to the clip value, keeping clip no smaller than
     * min; max is not checked.
     */
    private class MinClipDocumentListener implements DocumentListener {

        public void removeUpdate (DocumentEvent event) {}

        public void changedUpdate(DocumentEvent event) {}

        public void insertUpdate (DocumentEvent event) {

            try {

                int min = Integer.parseInt(minCountText.getText());
                int clip = Integer.parseInt(minClipText.getText());

                if (clip < min) minCountText.setText(minClipText.getText());

            } catch (Exception e) {}

        }

    }

    /**
     * Label with black text and an optional tool tip; passing null for the tool tip leaves none.
     */
    private static class BlackLabel extends JLabel {

        private final TFADisplay owner;

        public BlackLabel(final TFADisplay owner, final String label)
        { this(owner, label, null); }

        public BlackLabel(final TFADisplay owner, final String label, final String toolTip) {

             super();

             this.owner = owner;

             setText(label);
             setForeground(Color.black);

             if (toolTip != null)
                 setToolTipText(toolTip);
         }

    }

}
