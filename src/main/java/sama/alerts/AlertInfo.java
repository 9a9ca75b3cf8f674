/*
 * Builds a read-only Swing dialog showing one Alert's fields. A single eagerly created instance is
 * reached through getInstance, and buildWindow wraps the panel from infoPanel in a JOptionPane
 * dialog. infoPanel lays out label and value rows with one GridBagLayout, turning priority and
 * type codes into labels through the two static maps and formatting time and position. Values come
 * straight from Alert getters, so a null time, point or amplifying text fails while the panel is
 * being built.
 */
package sama.alerts;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import sama.util.Formatter;

public final class AlertInfo {

	private static final String HIGH_ALERT_TEXT = "High";
	private static final String MEDIUM_ALERT_TEXT = "Medium";
	private static final String LOW_ALERT_TEXT = "Low";
	private static final String AREA_ALERT_TEXT = "Area Sentinel";
	private static final String TRACK_ALERT_TEXT = "Track Sentinel";

	/**
	 * Raw maps from Alert's priority and type constants to labels; any other code looks up null,
	 * which becomes the field's text.
	 */
	private static final HashMap typeMap = new HashMap();
	private static final HashMap priorityMap = new HashMap();

	static {
		priorityMap.put(Alert.HIGH_ALERT, HIGH_ALERT_TEXT);
		priorityMap.put(Alert.MEDIUM_ALERT, MEDIUM_ALERT_TEXT);
		priorityMap.put(Alert.LOW_ALERT, LOW_ALERT_TEXT);
		typeMap.put(Alert.AREA_ALERT, AREA_ALERT_TEXT);
		typeMap.put(Alert.TRACK_ALERT, TRACK_ALERT_TEXT);
	}

	/**
	 * Safe to build here because static initialisers run in textual order, after the maps are
	 * filled.
	 */
	private static AlertInfo alertInfo = new AlertInfo();

	public static AlertInfo getInstance() {
		return alertInfo;
	}

	private AlertInfo() {
	}

	public final Window buildWindow(Alert alert) {
		// The panel is the pane's message; with the default option type the pane shows only an OK
		// button.
		JOptionPane optionPane = new JOptionPane(infoPanel(alert));
		optionPane.setBorder(new EmptyBorder(15, 0, 0, 12));

		// The dialogs share Swing's hidden owner frame. Each is returned hidden and non-modal so
		// the caller decides when to show it, and it is disposed on close.
		JDialog dialog = optionPane.createDialog(null, "Alert Info");
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, event -> dialog.dispose()); // OK alone would only hide it
		dialog.setResizable(false);
		dialog.setModal(false);
		dialog.setVisible(false);

		return dialog;
	}

	private final JPanel infoPanel(Alert alert) {
		// create layout and component objects
		GridBagLayout gridbag = new java.awt.GridBagLayout();
		GridBagConstraints c = new java.awt.GridBagConstraints();
		JPanel panel = new JPanel();

		panel.setLayout(gridbag);
		panel.setBorder(new EtchedBorder());

		// One constraints object is reused for every add; GridBagLayout copies it when a component
		// is added, so later changes to c leave earlier components alone.
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		panel.add(new JLabel("Sentinel ID"), c);
		// Struts are added without constraints and so take the layout's defaults.
		panel.add(Box.createHorizontalStrut(10));
		panel.add(infoText(alert.getSentinelId()), c);
		panel.add(Box.createHorizontalStrut(10));
		c.gridwidth = 1;

		panel.add(new JLabel("Priority"), c);
		panel.add(Box.createHorizontalStrut(10));
		// REMAINDER makes the priority value the last cell of the first row, so Sentinel ID and
		// Priority share that row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(infoText((String) priorityMap.get(alert.getPriority())), c);

		c.gridwidth = 1;

		panel.add(new JLabel("Type"), c);
		panel.add(Box.createHorizontalStrut(10));
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(infoText((String) typeMap.get(alert.getType())), c);

		c.gridwidth = 1;

		panel.add(new JLabel("Time"), c);
		panel.add(Box.createHorizontalStrut(10));
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Same shared GMT formatter as Alert.getTimeString, so both give identical text.
		panel.add(infoText(Alert.dateFormat.format(alert.getTimeDate())), c);

		c.gridwidth = 1;

		panel.add(new JLabel("Position"), c);
		panel.add(Box.createHorizontalStrut(10));
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Position is stored in radians; it is converted to degrees before convertDMS, and
		// surrounding whitespace is trimmed.
		panel.add(infoText(Formatter.convertDMS(
				Math.toDegrees(alert.getPt().getLat()),
				Math.toDegrees(alert.getPt().getLon())).trim()), c);

		// gridwidth stays REMAINDER from here, so the label and the text block each take a full
		// row.
		c.insets = new Insets(0, 0, 0, 0);

		panel.add(new JLabel("Amplifying Information"), c);

		panel.add(infoBlock(alert.getAmpInfoValue()), c);

		return panel;
	}

	private final JTextField infoText(String text) {
		JTextField infoTextField = new JTextField(text);

		infoTextField.setBackground(Color.white);
		infoTextField.setEditable(false);

		return infoTextField;
	}

	private final JScrollPane infoBlock(String text) {
		final int COLS = 15;
		final int MAX_ROWS = 3;
		// About 15 characters per row: length 0 or 15 gives 1 row, 16 gives 2, 40 gives 3, and 100
		// gives 7 which is capped to 3 below, leaving the rest to scrolling; null text throws on
		// length().
		int rows = text.length() == 0 ? 1 : (text.length() - 1) / COLS + 1;

		if (rows > MAX_ROWS)
			rows = MAX_ROWS;

		JTextArea infoTextArea = new JTextArea(rows, COLS);
		infoTextArea.setText(text);
		infoTextArea.setLineWrap(true);
		infoTextArea.setWrapStyleWord(true);
		infoTextArea.setBackground(Color.white);
		infoTextArea.setEditable(false);

		return new JScrollPane(infoTextArea);
	}

}
