/*
 * Runs Publisher.main, Subscriber.main and HandShaker.begin on pool threads against a StreamServer
 * started on a free port for each test, and checks what StreamDataHandler connections receive or
 * what gets printed. setUp builds the spec prefix from the bound port and redirects System.out
 * into a buffer that waitFor polls. tearDown puts stdout and stdin back and closes the server.
 * Observers subscribe before the tool under test publishes, because the server only delivers to
 * sockets already subscribed to the pair. Each receive runs as a future, so a test can bound its
 * wait with a timeout instead of blocking.
 */
package sama.ssrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import comm.streamserver.StreamDataHandler;
import comm.streamserver.StreamServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sama.publisher.Publisher;
import sama.subscriber.Subscriber;

/** Publisher, Subscriber and HandShaker against the stream-server stand-in. */
public class StreamToolsTest {
	/**
	 * Replaced in every setUp; static so the static helpers can reach the current server's port.
	 */
	static StreamServer server;
	static String spec;	// "ssrv:localhost:port:test:"
	/**
	 * A cached pool gives each blocking receive or main its own thread, so none waits behind
	 * another.
	 */
	static ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * The real streams, saved so tearDown can restore them after setUp and startPublisher replace
	 * them.
	 */
	private PrintStream stdout = System.out;
	private InputStream stdin = System.in;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		server = new StreamServer("localhost", 0);
		server.start();
		spec = "ssrv:localhost:" + server.getPort() + ":test:";
		// Autoflush pushes each printed line into out at once, which waitFor and the endsWith
		// checks read.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(stdout);
		System.setIn(stdin);
		server.close();
	}

	/**
	 * Uses publisher "test", the same as spec, so handlers and tools meet on one pair. subscribe
	 * returns only after the server's empty reply, so every message published afterwards reaches
	 * receive.
	 */
	static StreamDataHandler handler(String dataType, boolean subscribe) throws Exception {
		StreamDataHandler h = new StreamDataHandler("localhost", server.getPort(), dataType, "test");
		if (subscribe) h.subscribe();
		return h;
	}

	/**
	 * Decodes with the platform charset; callers bound the wait with get(timeout).
	 */
	static Future<String> next(final StreamDataHandler h) {
		return pool.submit(() -> new String(h.receive()));
	}

	static Future<?> run(Runnable r) {
		return pool.submit(r);
	}

	private void waitFor(String text) throws Exception {
		// Polls up to 100 times at 100 ms (about 10 s), then fails with the whole output as the
		// message.
		for (int i = 0; i < 100 && !out.toString().contains(text); i++) Thread.sleep(100);
		assertTrue(out.toString(), out.toString().contains(text));
	}

	/**
	 * Becomes the Publisher's standard input once startPublisher connects a PipedInputStream to
	 * it.
	 */
	private PipedOutputStream keys = new PipedOutputStream();

	/** Publisher.main on data type "lines", reading what the test writes to keys. */
	private Future<?> startPublisher() throws Exception {
		// The pipe must be in place before main starts, or Publisher would read the real console.
		System.setIn(new PipedInputStream(keys));
		Future<?> main = run(() -> Publisher.main(new String[] {spec + "lines"}));
		waitFor("Type messages");
		Thread.sleep(300);
		return main;
	}

	@Test(timeout = 30000)
	public void publisherPublishesEachTypedLineUntilABlankOne() throws Exception {
		StreamDataHandler obs = handler("lines", true);
		Future<?> main = startPublisher();
		keys.write("one\n".getBytes());
		// Each line must arrive before the next is written, so the observer sees them in order.
		assertEquals("one", next(obs).get(5, TimeUnit.SECONDS));
		keys.write("two words\n".getBytes());
		assertEquals("two words", next(obs).get(5, TimeUnit.SECONDS));
		// A blank line ends the Publisher; main.get then returns.
		keys.write("\n".getBytes());
		main.get(5, TimeUnit.SECONDS);
		waitFor("Exiting");
	}

	@Test(timeout = 30000)
	public void publisherTakesCrLfLines() throws Exception {
		StreamDataHandler obs = handler("lines", true);
		Future<?> main = startPublisher();
		keys.write("one\r\n".getBytes());
		// The \r of a CRLF ending is not part of the published text.
		assertEquals("one", next(obs).get(5, TimeUnit.SECONDS));
		keys.write("\r\n".getBytes());
		main.get(5, TimeUnit.SECONDS);
	}

	@Test(timeout = 30000)
	public void publisherEndsWhenItsInputEnds() throws Exception {
		StreamDataHandler obs = handler("lines", true);
		Future<?> main = startPublisher();
		keys.write("one\n".getBytes());
		assertEquals("one", next(obs).get(5, TimeUnit.SECONDS));
		// Closing the pipe gives the Publisher end of input, which ends it just as a blank line
		// does.
		keys.close();
		main.get(5, TimeUnit.SECONDS);
		waitFor("Exiting");
	}

	@Test(timeout = 30000)
	public void subscriberPrintsEachMessageAndEndsAfterItsTimeout() throws Exception {
		// The data type carries a trailing :1000, and main is expected to return by itself within
		// 15 s of the last publish.
		Future<?> main = run(() -> Subscriber.main(new String[] {spec + "msgs:1000"}));
		Publisher publisher = new Publisher(spec + "msgs");
		publisher.open();
		// Publishes "first" every 100 ms until it is printed, since anything sent before
		// Subscriber's subscription is in place is dropped by the server.
		for (int i = 0; i < 100 && !out.toString().contains("first"); i++) {
			publisher.publish("first");
			Thread.sleep(100);
		}
		publisher.publish("<a>\n</a>");
		publisher.publish("last");
		main.get(15, TimeUnit.SECONDS);
		// endsWith, because repeated "first" lines may come before; the multi-line message is
		// printed as it is.
		assertTrue(out.toString(), out.toString().endsWith("first\n<a>\n</a>\nlast\n"));
	}

	@Test(timeout = 30000)
	public void handShakerPassesMessagesOnAfterThePeersCtsAndEndsWithQuit() throws Exception {
		// d1 and c2 only publish into HandShaker; d2 and c1 subscribe to watch what it sends out.
		StreamDataHandler d1 = handler("d1", false), c2 = handler("c2", false);
		StreamDataHandler d2 = handler("d2", true), c1 = handler("c1", true);
		final HandShaker hs = new HandShaker(spec + "d1:1000", spec + "c1", spec + "d2", spec + "c2");
		Future<?> main = run(() -> hs.begin());
		// Waits up to about 10 s for both of HandShaker's receivers to be blocked, so the first
		// publishes are not lost.
		for (int i = 0; i < 100 && !(hs.getSubscriber().isWaiting() && hs.getPublisherCts().isWaiting()); i++)
			Thread.sleep(100);
		Thread.sleep(300);

		d1.publish("m1".getBytes());
		assertEquals("m1", next(d2).get(5, TimeUnit.SECONDS));
		assertEquals("cts", next(c1).get(5, TimeUnit.SECONDS));
		d1.publish("m2".getBytes());
		Future<String> m2 = next(d2);
		// m2 must not reach d2 within 1 s, because the peer has sent no cts since m1.
		try {
			m2.get(1, TimeUnit.SECONDS);
			fail("passed on before the peer's cts");
		}
		catch (TimeoutException expected) {
		}
		assertFalse(m2.isDone());
		// The peer's cts on c2 releases the held m2.
		c2.publish("cts".getBytes());
		assertEquals("m2", m2.get(5, TimeUnit.SECONDS));
		assertEquals("cts", next(c1).get(5, TimeUnit.SECONDS));
		// After the last exchange, HandShaker sends quit on c1 and its begin returns.
		assertEquals("quit", next(c1).get(15, TimeUnit.SECONDS));
		main.get(5, TimeUnit.SECONDS);
	}
}
