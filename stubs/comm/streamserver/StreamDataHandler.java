/*
 * Stand-in for the client class of the publish/subscribe stream server, which
 * is outside this project. It talks to the stand-in server StreamServer in this
 * folder. Only the members the project calls are here.
 */
package comm.streamserver;

import comm.util.SocketInterface;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * One connection to the stream server for one (publisher, dataType) pair.
 *
 * <p>Protocol (messages framed by {@link SocketInterface}): the handler first
 * sends "publisher\ndataType"; then each message it sends starts with one
 * byte: 'P' (publish the rest), 'S' (subscribe) or 'C' (cancel the
 * subscription). The server answers 'S' with an empty message, then sends a
 * subscriber each published message whole.
 */
public class StreamDataHandler {
	private final Socket sock;
	private volatile boolean cancelled = false;

	/** Connects to the stream server at host:port for the given pair. */
	public StreamDataHandler(String host, int port, String dataType, String publisher)
		throws IOException {
		sock = SocketInterface.connect(host, port, 0);
		SocketInterface.write(sock, (publisher + "\n" + dataType).getBytes("UTF-8"));
	}

	/** Publishes data to every handler subscribed to the same pair. */
	public void publish(byte[] data) throws IOException {
		send('P', data);
	}

	/**
	 * Subscribes to the pair and waits for the server's empty reply, so every
	 * message published from then on reaches {@link #receive()}.
	 */
	public void subscribe() throws IOException {
		send('S', new byte[0]);
		byte[] reply = SocketInterface.read(sock);
		if (reply == null || reply.length != 0) throw new IOException("no subscription reply");
	}

	/**
	 * Blocks for the next message of the pair. Throws once the handler is
	 * cancelled or closed, or the server has gone.
	 */
	public byte[] receive() throws IOException {
		if (cancelled || sock.isClosed()) throw new IOException("handler cancelled or closed");
		byte[] data = SocketInterface.read(sock);
		if (data == null) throw new EOFException("stream server closed the connection");
		if (cancelled) throw new IOException("handler cancelled");
		return data;
	}

	/** Ends the subscription; a blocked {@link #receive()} throws. */
	public void cancel() throws IOException {
		cancelled = true;
		try { send('C', new byte[0]); }
		finally { sock.shutdownInput(); }
	}

	/** Closes the connection; a blocked {@link #receive()} throws. */
	public void close() {
		cancelled = true;
		try { sock.close(); }
		catch (IOException e) {}
	}

	private void send(char kind, byte[] data) throws IOException {
		byte[] bytes = new byte[data.length + 1];
		bytes[0] = (byte) kind;
		System.arraycopy(data, 0, bytes, 1, data.length);
		SocketInterface.write(sock, bytes);
	}
}
