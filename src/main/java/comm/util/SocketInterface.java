package comm.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Whole messages over a socket. Each message goes as a 4-byte big-endian
 * length followed by that many bytes.
 */
public class SocketInterface {

	/**
	 * Opens a socket to host:port. Connecting and every later read give up
	 * after timeout ms (0: never); a read that gives up throws a
	 * SocketTimeoutException, which is an InterruptedIOException.
	 */
	public static Socket connect(String host, int port, int timeout) throws IOException {
		Socket sock = new Socket();
		try {
			sock.connect(new InetSocketAddress(host, port), timeout);
			sock.setSoTimeout(timeout);
		}
		catch (IOException e) {
			sock.close();
			throw e;
		}
		return sock;
	}

	/** Sends bytes as one whole message. */
	public static void write(Socket sock, byte[] bytes) throws IOException {
		byte[] frame = new byte[4 + bytes.length];
		int n = bytes.length;
		frame[0] = (byte) (n >>> 24); frame[1] = (byte) (n >>> 16);
		frame[2] = (byte) (n >>> 8);  frame[3] = (byte) n;
		System.arraycopy(bytes, 0, frame, 4, n);
		OutputStream out = sock.getOutputStream();
		synchronized (sock) {
			out.write(frame);
			out.flush();
		}
	}

	/**
	 * Returns the next whole message, or null once the peer has closed.
	 * The read timeout applies only while no byte of a message has come; a
	 * message once begun is read to its end.
	 */
	public static byte[] read(Socket sock) throws IOException {
		InputStream in = sock.getInputStream();
		int first = in.read();	// a timeout here leaves the stream at a message start
		if (first < 0) return null;
		byte[] head = new byte[3];
		readFully(in, head);
		int n = (first << 24) | ((head[0] & 0xff) << 16) | ((head[1] & 0xff) << 8) | (head[2] & 0xff);
		byte[] bytes = new byte[n];
		readFully(in, bytes);
		return bytes;
	}

	private static void readFully(InputStream in, byte[] bytes) throws IOException {
		int off = 0;
		while (off < bytes.length) {
			try {
				int count = in.read(bytes, off, bytes.length - off);
				if (count < 0) throw new EOFException("peer closed inside a message");
				off += count;
			}
			catch (SocketTimeoutException e) {
				// keep reading the message already begun
			}
		}
	}
}
