/*
 * Stand-in for the data server that the Sentinel, Alerts and Traffic Flow Analysis consoles talk
 * to through sama.util.SamaComm. The real server is outside this project; this one keeps its
 * sentinels and alerts in memory and answers with the project's own xml classes, one message per
 * comm.util.SocketInterface message, on localhost.
 *
 * Usage: dataserver.DataServer [-port N] [-sentinels file] [-alerts file]
 * The port defaults to the first of sentinels.port.list in the shipped Sama.props, whatever
 * port a console last connected to.
 * Lines typed on standard input raise new alerts (see AlertStore).
 */
package dataserver;

import comm.util.SocketInterface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLcompleted;
import xml.XMLerror;
import xml.XMLsentinelDataQuery;
import xml.XMLserverResponse;

public class DataServer {

	final SentinelStore sentinels = new SentinelStore();
	final AlertStore alerts = new AlertStore();
	private final ServerSocket serverSocket;

	public DataServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Properties shipped = new Properties();
		shipped.load(DataServer.class.getResourceAsStream("/sama/properties/Sama.props"));
		int port = Integer.parseInt(shipped.getProperty("sentinels.port.list").split(",")[0].trim());
		String sentinelFile = null, alertFile = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-sentinels")) sentinelFile = args[i + 1];
			else if (args[i].equals("-alerts")) alertFile = args[i + 1];
		}
		DataServer server = new DataServer(port);
		if (sentinelFile != null) server.sentinels.load(sentinelFile);
		if (alertFile != null) server.alerts.load(alertFile);
		System.out.println("DataServer: listening on localhost:" + server.getPort());
		new Thread(server.alerts::readRaisedAlerts).start();
		server.serve();
	}

	/** Accepts connections until the server socket is closed, each on its own thread. */
	public void serve() {
		try {
			while (true) {
				Socket sock = serverSocket.accept();
				new Thread(() -> talk(sock)).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void talk(Socket sock) {
		try {
			byte[] request;
			while ((request = SocketInterface.read(sock)) != null) {
				String answer = answer(request, sock);
				if (answer != null) SocketInterface.write(sock, answer.getBytes());
			}
		} catch (IOException e) {
			// the console went away
		} finally {
			alerts.unsubscribe(sock);
			try { sock.close(); } catch (IOException e) { }
		}
	}

	/**
	 * @return the answer to one request, or null when there is none to send.
	 */
	String answer(byte[] request, Socket client) {
		try {
			XMLDocument doc = new XMLDocument();
			doc.parseSAX(request);
			XMLElement root = doc.getRootXmlElement();
			String tag = root.tagName();
			if (tag.equals("sentinelDataQuery")) {
				XMLsentinelDataQuery query = (XMLsentinelDataQuery) root;
				if ("Sentinels".equals(query.getFilterType())) return sentinels.list();
				return alerts.answer(query, client);
			}
			if (tag.equals("sentinelRequests")) return sentinels.apply(request);
			if (tag.equals("tfaRequest")) return TfaAnswer.answer(root);
			return error("unknown request " + tag);
		} catch (Exception e) {
			return error(e.getMessage());
		}
	}

	static String completed(String message) {
		XMLserverResponse response = new XMLserverResponse();
		response.addChild(new XMLcompleted(message));
		return response.toXML();
	}

	static String error(String message) {
		XMLserverResponse response = new XMLserverResponse();
		response.addChild(new XMLerror(message));
		return response.toXML();
	}
}
