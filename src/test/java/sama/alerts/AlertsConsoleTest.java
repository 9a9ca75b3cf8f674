/*
 * Drives the alerts console end to end. Class setup writes a props file that points at a free
 * port, writes an alerts XML file of six alerts, swaps standard input for a pipe, starts the data
 * server on its own thread and waits until it accepts connections. Each test then starts an
 * AlertsManager and finds the tab pane and its lists by position in the component tree. It
 * connects and works the load and filter tabs by clicking on the event thread. Effects that arrive
 * on other threads are polled with waitFor, and alert ids are read as the first word of each list
 * row.
 */
package sama.alerts;

import static org.junit.Assert.*;
import static sama.SwingTree.all;
import static sama.SwingTree.button;
import static sama.SwingTree.waitFor;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Alerts console through AlertsManager and its display, against the data-server
 * stand-in started in-process with an alerts file; new alerts are typed on its standard input.
 */
public class AlertsConsoleTest {

	/**
	 * Writing end of the pipe installed as System.in. raise writes lines here for the server to
	 * read as new alerts. It is static because the server is started once for the whole class.
	 */
	private static PipedOutputStream stdin;
	private JFrame frame;
	private JTabbedPane tabs;
	/**
	 * Tab 3 holds the high, medium and low lists in that tree order. Tab 2 holds the exclusion
	 * list.
	 */
	private JList high, medium, low, exclusion;

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("alerts").toFile();
		// Port 0 asks for any free port. The socket is closed at once so the data server can bind
		// that number itself.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		// The console reads its server host and port from Sama.props under props.dir, so this file
		// and the property must be in place before any AlertsManager starts.
		Files.write(new File(dir, "Sama.props").toPath(), ("alerts.host.list=localhost\nalerts.port.list=" + port).getBytes());
		System.setProperty("props.dir", dir.getPath());
		StringBuilder xml = new StringBuilder("<alerts>");
		// Each entry is id, priority, sentinel type prefix and day of the month. For example "4
		// HIGH_ALERT TRACK 3" becomes sentinelId 4, priority HIGH_ALERT, type
		// TRACK_SENTINEL_ALERT, at 12:00 on day 3.
		String[] a = {"1 HIGH_ALERT AREA 1", "2 MEDIUM_ALERT TRACK 2", "3 LOW_ALERT AREA 3", "4 HIGH_ALERT TRACK 3",
			"5 LOW_ALERT TRACK 4", "6 LOW_ALERT AREA 5"};
		for (String line : a) {
			String[] f = line.split(" ");
			// The day is appended after a literal "0", so f[3] must be a single digit. The
			// position is written in radians.
			xml.append("<alert sentinelId='" + f[0] + "' priority='" + f[1] + "' type='" + f[2] + "_SENTINEL_ALERT'>"
				+ "<time>2024-05-0" + f[3] + "T12:00:00.000Z</time><pt x='" + Math.toRadians(-77.0365) + "' y='"
				+ Math.toRadians(38.8977) + "'/><amplifyingInformation>Convoy at the gate</amplifyingInformation></alert>");
		}
		File alerts = new File(dir, "alerts.xml");
		Files.write(alerts.toPath(), xml.append("</alerts>").toString().getBytes());
		stdin = new PipedOutputStream();
		// Standard input must be replaced before the server starts, so that the server reads from
		// this pipe.
		System.setIn(new PipedInputStream(stdin));
		String[] args = {"-port", "" + port, "-alerts", alerts.getPath()};
		// main blocks while serving, so it runs on its own thread. Its exceptions are dropped
		// here.
		new Thread(() -> { try { dataserver.DataServer.main(args); } catch (Exception e) { } }).start();
		// A connection is opened and closed repeatedly until the server accepts one, or waitFor's
		// 5 s limit fails the setup.
		waitFor(() -> { try { new Socket("localhost", port).close(); return true; } catch (Exception e) { return false; } });
	}

	@Before
	public void startConsole() throws Exception {
		AlertsManager manager = new AlertsManager();
		manager.start();
		// The display frame appears after start returns, so it is polled until it is non-null.
		waitFor(() -> manager.getDisplayJFrame() != null);
		frame = manager.getDisplayJFrame();
		tabs = all(frame, JTabbedPane.class).get(0);
		// Tab 1 is used as the load tab, tab 2 as the filter tab and tab 3 as the lists. The three
		// priority lists are taken in tree order.
		List<JList> lists = all(tabs.getComponentAt(3), JList.class);
		high = lists.get(0);
		medium = lists.get(1);
		low = lists.get(2);
		exclusion = all(tabs.getComponentAt(2), JList.class).get(0);
		click(button(frame, "Connect"));
		// The load tab's Apply becomes enabled only once the connection is up, so every test
		// starts connected.
		waitFor(() -> button(tabs.getComponentAt(1), "Apply").isEnabled());
	}

	@After
	public void closeConsole() throws Exception {
		click(button(frame, "Disconnect"));
		// Every window is disposed, including dialogs left open, so lookups by title in the next
		// test cannot find stale windows.
		edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test
	public void loadAllThenByTimeSlice() throws Exception {
		load();
		// After a full load the lists keep file order: low holds 3, 5, 6 and high holds 1, 4.
		assertEquals(List.of("3", "5", "6"), ids(low));
		assertEquals(List.of("1", "4"), ids(high));
		// The row text starts with the id, then the type word and the formatted time; padding is
		// trimmed away.
		assertEquals("1    Area   01 May 2024 12:00:00", high.getModel().getElementAt(0).toString().trim());
		// The times are day/month/year. This slice runs from 12:00 on day 1 to 12:00 on day 2, so
		// only alerts 1 (high) and 2 (medium) should remain.
		loadSlice("01/05/2024 12:00:00", "02/05/2024 12:00:00");
		// The reload replaces the lists asynchronously, and an empty low list shows that it has
		// happened.
		waitFor(() -> ids(low).isEmpty());
		assertEquals(List.of("1"), ids(high));
		assertEquals(List.of("2"), ids(medium));
	}

	@Test
	public void mistakesAreReported() throws Exception {
		load();
		// Day 31 of month 2 does not exist, so the start is rejected and the two high alerts from
		// the earlier load stay listed.
		loadSlice("31/02/2024 00:00:00", "03/05/2024 12:00:00");
		assertEquals("Invalid Start Date", dialog("Load Error"));
		// The filter and list tabs must be enabled again once the error dialog has been closed.
		waitFor(() -> tabs.isEnabledAt(2) && tabs.isEnabledAt(3));
		assertEquals(2, ids(high).size());
		loadSlice("01/01/2000 00:00:00", "02/01/2000 00:00:00");
		assertEquals("NO Alerts Received.", dialog("Warning"));
		waitFor(() -> high.getModel().getSize() + medium.getModel().getSize() + low.getModel().getSize() == 0);
	}

	@Test
	public void pushedWhileSubscribedOnly() throws Exception {
		load();
		// Subscribes, disconnects, reconnects and subscribes again, waiting for each button to
		// enable. It then checks that the reconnect gave no Connection Failed dialog.
		for (String b : new String[] {"Subscribe", "Disconnect", "Connect", "Subscribe"}) {
			waitFor(() -> button(frame, b).isEnabled());
			Thread.sleep(200); // as a user would: the old reader ends before the new connection
			click(button(frame, b));
		}
		waitFor(() -> button(frame, "Cancel").isEnabled());
		assertTrue("no failure shown after a disconnect", dialogs("Connection Failed").isEmpty());
		// The line begins with id 70 and medium priority, so the alert is expected in the medium
		// list.
		raise("70 MEDIUM TRACK now 10 20 pushed at once");
		waitFor(() -> ids(medium).contains("70"));
		// The extra wait lets a duplicate push show up before the test counts exactly one row for
		// 70.
		Thread.sleep(200);
		assertEquals(1, ids(medium).stream().filter("70"::equals).count());
		int row = ids(medium).indexOf("70");
		Object item = medium.getModel().getElementAt(row);
		// The list's own renderer is asked for the component of that row, and a pushed alert must
		// come back in a bold font.
		assertTrue(medium.getCellRenderer().getListCellRendererComponent(medium, item, row, false, false).getFont().isBold());
		click(button(frame, "Cancel"));
		waitFor(() -> button(frame, "Subscribe").isEnabled());
		raise("71 MEDIUM TRACK now 10 20 raised after cancel");
		// After Cancel no push should arrive. The fixed wait gives one time to show up; the later
		// load must still fetch 71 from the server.
		Thread.sleep(500);
		assertFalse(ids(medium).contains("71"));
		load();
		waitFor(() -> ids(medium).contains("71"));
	}

	@Test
	public void filterApplyRedisplays() throws Exception {
		load();
		// Track Sentinel off drops 2, 4 and 5, and Medium off drops 2. The slice from day 1 00:00
		// to day 5 00:00 drops 6 (day 5, 12:00), and excluding 1 leaves only 3.
		check("Track Sentinel", false);
		check("Medium", false);
		filterSlice("01/05/2024 00:00:00", "05/05/2024 00:00:00");
		exclude("1");
		apply();
		waitFor(() -> ids(high).isEmpty() && ids(medium).isEmpty() && ids(low).equals(List.of("3")));
	}

	@Test
	public void infoThenDelete() throws Exception {
		load();
		// Selects alert 1, the first high row, on the event thread.
		edt(() -> high.setSelectedIndex(0));
		click(button(frame, "Info"));
		waitFor(() -> dialogs("Alert Info").size() == 1);
		List<String> texts = new ArrayList<String>();
		for (JTextField t : all(dialogs("Alert Info").get(0), JTextField.class)) texts.add(t.getText());
		// The dialog's text fields in tree order are id, priority, type, time, and position as
		// deg:min:sec with hemisphere letters.
		assertEquals(List.of("1", "High", "Area Sentinel", "01 May 2024 12:00:00", "38:53:51.7N  077:02:11.4W"), texts);
		assertEquals("Convoy at the gate", all(dialogs("Alert Info").get(0), JTextArea.class).get(0).getText());
		// The deleted alert stays gone after Apply, so the delete reaches the data that the filter
		// redisplays from, not just the list.
		click(button(frame, "Delete"));
		assertEquals(List.of("4"), ids(high));
		apply();
		assertEquals(List.of("4"), ids(high));
	}

	/** After a delete from a filtered list the rows keep the factory indices of their alerts. */
	@Test
	public void deleteFromFilteredListKeepsIndices() throws Exception {
		load();
		// Excluding 3 leaves 5 and 6. Row 0 is deleted twice, removing 5 and then 6. Apply then
		// brings back only 3, which was excluded but not deleted; if rows had lost their alerts'
		// indices, other alerts would be deleted.
		exclude("3");
		apply();
		assertEquals(List.of("5", "6"), ids(low));
		edt(() -> low.setSelectedIndex(0));
		click(button(frame, "Delete"));
		edt(() -> low.setSelectedIndex(0));
		click(button(frame, "Delete"));
		apply();
		assertEquals(List.of("3"), ids(low));
	}

	private void load() throws Exception {
		// The first radio button of the load tab loads everything, and the second loads a time
		// slice.
		click(all(tabs.getComponentAt(1), JRadioButton.class).get(0));
		click(button(tabs.getComponentAt(1), "Apply"));
		waitFor(() -> button(frame, "Info").isEnabled());
	}

	private void loadSlice(String start, String end) throws Exception {
		List<JTextField> t = all(tabs.getComponentAt(1), JTextField.class);
		edt(() -> { t.get(0).setText(start); t.get(1).setText(end); });
		click(all(tabs.getComponentAt(1), JRadioButton.class).get(1));
		click(button(tabs.getComponentAt(1), "Apply"));
	}

	private void filterSlice(String start, String end) throws Exception {
		List<JTextField> t = all(tabs.getComponentAt(2), JTextField.class);
		edt(() -> { t.get(0).setText(start); t.get(1).setText(end); });
		// Fills the filter tab's first two text fields and clicks its third radio button. Nothing
		// is applied until apply runs.
		click(all(tabs.getComponentAt(2), JRadioButton.class).get(2));
	}

	private void check(String text, boolean on) throws Exception {
		// A box is clicked only when its state differs, so asking for the state it already has
		// does nothing.
		for (JCheckBox b : all(tabs.getComponentAt(2), JCheckBox.class))
			if (b.getText().equals(text) && b.isSelected() != on) click(b);
	}

	private void exclude(String id) throws Exception {
		// The exclusion list fills after a load, so the id is awaited first. addSelectionInterval
		// adds to the selection, so repeated calls exclude several alerts.
		waitFor(() -> ids(exclusion).contains(id));
		int i = ids(exclusion).indexOf(id);
		edt(() -> exclusion.addSelectionInterval(i, i));
	}

	private void apply() throws Exception {
		click(button(tabs.getComponentAt(2), "Apply"));
	}

	private static void raise(String line) throws Exception {
		// Each alert is one newline-ended line. Flushing hands it to the server at once.
		stdin.write((line + "\n").getBytes());
		stdin.flush();
	}

	private static List<String> ids(JList list) {
		List<String> ids = new ArrayList<String>();
		ListModel m = list.getModel();
		// The id is the first space-separated word of the trimmed row text; for example "1    Area
		// ..." gives "1".
		for (int i = 0; i < m.getSize(); i++) ids.add(m.getElementAt(i).toString().trim().split(" ")[0]);
		return ids;
	}

	private static List<Dialog> dialogs(String title) {
		List<Dialog> list = new ArrayList<Dialog>();
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) list.add((Dialog) w);
		return list;
	}

	/** @return the message of the dialog with this title, which is then closed. */
	private static String dialog(String title) throws Exception {
		waitFor(() -> dialogs(title).size() > 0);
		Dialog d = dialogs(title).get(0);
		// The message of the first JOptionPane inside the dialog is read before the dialog is
		// disposed on the event thread.
		String message = all(d, JOptionPane.class).get(0).getMessage().toString();
		edt(d::dispose);
		return message;
	}

	private static void click(AbstractButton b) throws Exception {
		edt(b::doClick);
		// The empty second invokeAndWait returns only after any events that doClick queued have
		// run, so their effects are visible when click returns.
		edt(() -> { });
	}

	private static void edt(Runnable r) throws Exception {
		// Blocks the test thread until r has run on the event thread. invokeAndWait must not be
		// called from the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}
}
