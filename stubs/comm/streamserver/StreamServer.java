/*
 * Stand-in for the publish/subscribe stream server, which is outside this
 * project. Start: java comm.streamserver.StreamServer [port [host]]
 * (defaults 9999, localhost). Clients are StreamDataHandler objects.
 */
package comm.streamserver;

import comm.util.SocketInterface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers each message published under a (publisher, dataType) pair, whole
 * and in order, to every handler subscribed to that same pair. The protocol is
 * described at {@link StreamDataHandler}.
 */
public class StreamServer extends Thread {
	private final ServerSocket serverSocket;
	/** pair key to the sockets subscribed to it */
	private final Map<String, List<Socket>> subscribers = new HashMap<String, List<Socket>>();

	/** Listens on host:port (port 0: a free one). */
	public StreamServer(String host, int port) throws IOException {
		super("StreamServer");
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
		String host = args.length > 1 ? args[1] : "localhost";
		StreamServer server = new StreamServer(host, port);
		System.out.println("StreamServer: listening on " + host + ":" + server.getPort());
		server.run();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts clients until {@link #close()}. */
	public void run() {
		try {
			while (true) {
				final Socket sock = serverSocket.accept();
				Thread client = new Thread("StreamServer client") {
					public void run() { serve(sock); }
				};
				client.setDaemon(true);
				client.start();
			}
		}
		catch (IOException e) {
			// closed
		}
	}

	/** Stops accepting and drops every client. */
	public void close() throws IOException {
		serverSocket.close();
		synchronized (subscribers) {
			for (List<Socket> list : subscribers.values())
				for (Socket s : list) s.close();
			subscribers.clear();
		}
	}

	private void serve(Socket sock) {
		String key = null;
		try {
			byte[] hello = SocketInterface.read(sock);
			if (hello == null) return;
			key = new String(hello, "UTF-8");
			byte[] msg;
			while ((msg = SocketInterface.read(sock)) != null) {
				if (msg.length == 0) continue;
				if (msg[0] == 'P') deliver(key, msg);
				else if (msg[0] == 'S') {
					synchronized (subscribers) {	// the empty reply comes before any delivery
						subscription(key, sock, true);
						SocketInterface.write(sock, new byte[0]);
					}
				}
				else if (msg[0] == 'C') subscription(key, sock, false);
			}
		}
		catch (IOException e) {
			// client gone
		}
		finally {
			if (key != null) subscription(key, sock, false);
			try { sock.close(); } catch (IOException e) {}
		}
	}

	private void subscription(String key, Socket sock, boolean add) {
		synchronized (subscribers) {
			List<Socket> list = subscribers.get(key);
			if (list == null) subscribers.put(key, list = new ArrayList<Socket>());
			list.remove(sock);
			if (add) list.add(sock);
		}
	}

	/** Sends msg (less its kind byte) to each subscriber of key, one message at a time. */
	private void deliver(String key, byte[] msg) {
		byte[] data = new byte[msg.length - 1];
		System.arraycopy(msg, 1, data, 0, data.length);
		synchronized (subscribers) {
			List<Socket> list = subscribers.get(key);
			if (list == null) return;
			for (Socket s : new ArrayList<Socket>(list)) {
				try { SocketInterface.write(s, data); }
				catch (IOException e) { list.remove(s); }
			}
		}
	}
}
