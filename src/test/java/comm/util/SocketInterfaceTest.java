/*
 * Checks SocketInterface over a real loopback connection in one ordered run: two framed messages,
 * a read timeout, a message split across a pause, and then the peer closing.
 */
package comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Whole messages, null after the peer closes, and the read timeout. */
public class SocketInterfaceTest {

	@Test(timeout = 20000)
	public void wholeMessagesThenTimeoutThenNullAfterClose() throws Exception {
		// Port 0 lets the system choose a free port.
		ServerSocket server = new ServerSocket(0);
		Socket client = SocketInterface.connect("localhost", server.getLocalPort(), 300);
		Socket peer = server.accept();
		// Closing the listener leaves the accepted connection open.
		server.close();

		byte[] big = new byte[200000];
		for (int i = 0; i < big.length; i++) big[i] = (byte) i;
		SocketInterface.write(peer, "<a/>".getBytes());
		SocketInterface.write(peer, big);
		assertArrayEquals("<a/>".getBytes(), SocketInterface.read(client));
		assertArrayEquals(big, SocketInterface.read(client));

		try {
			SocketInterface.read(client);
			fail("no timeout");
		}
		catch (InterruptedIOException expected) {
		}
		// a message whose bytes come slower than the timeout still arrives whole
		OutputStream out = peer.getOutputStream();
		// Four header bytes give a length of 2, so read must wait for the second payload byte.
		out.write(new byte[] {0, 0, 0, 2, 'h'});
		out.flush();
		Thread.sleep(700);
		out.write('i');
		out.flush();
		assertArrayEquals("hi".getBytes(), SocketInterface.read(client));

		peer.close();
		// After the peer closes, read returns null instead of throwing.
		assertNull(SocketInterface.read(client));
		client.close();
	}
}
