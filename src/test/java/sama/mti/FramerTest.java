/*
 * Tests Framer and FrameIntegrator by running each one on a pool thread against an in-process
 * StreamServer. Documents are published on the "in" stream, and frames are read back from a
 * subscribed "out" handler and checked field by field. doc builds MTI documents of one collection
 * whose times are offsets after 12:00. start waits until the handshaker's subscriber is waiting
 * before any send. assertNoFrame leaves its receive pending, and next consumes that same read
 * rather than starting a second receiver on the same handler.
 */
package sama.mti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import comm.streamserver.StreamDataHandler;
import comm.streamserver.StreamServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sama.ssrv.HandShaker;
import xml.XMLDocument;
import xml.XMLcolHeader;
import xml.XMLcollection;
import xml.XMLmti;

/** Framer and FrameIntegrator on MTI documents through the stream-server stand-in. */
public class FramerTest {
	private StreamServer server;
	private String spec;
	/**
	 * The pool runs both the process under test and the blocking receives, and tearDown's
	 * shutdownNow interrupts whatever is still running.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();
	private StreamDataHandler in, out;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port. The spec strings start with "ssrv:localhost:port:test:"
		// followed by the stream name.
		server = new StreamServer("localhost", 0);
		server.start();
		spec = "ssrv:localhost:" + server.getPort() + ":test:";
		in = new StreamDataHandler("localhost", server.getPort(), "in", "test");
		out = new StreamDataHandler("localhost", server.getPort(), "out", "test");
		// Subscribing in setup, before any process starts, means out receives every frame that is
		// published.
		out.subscribe();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		pool.shutdownNow();
	}

	/** An MTI document of one collection; times are minutes:seconds after 12:00. */
	static String doc(int job, int revisit, String start, String end, String avg, String req, int targets) {
		StringBuffer sb = new StringBuffer("<mti><collection><colHeader job=\"" + job + "\" revisit=\""
			+ revisit + "\" requestId=\"" + req + "\"><timeInterval><startTime>" + time(start)
			+ "</startTime><endTime>" + time(end) + "</endTime></timeInterval><avgTime>" + time(avg)
			+ "</avgTime></colHeader>");
		// Each target adds one observation, so targets is the observation count that assertFrame
		// checks.
		for (int i = 0; i < targets; i++) sb.append("<target lat=\"35." + i + "\" lon=\"-117\"/>");
		return sb.append("</collection></mti>").toString();
	}

	static String time(String minSec) {
		return "2024-05-01T12:" + minSec + ".000Z";
	}

	private Future<?> start(final HandShaker hs) throws Exception {
		// begin blocks, so it runs on the pool. The loop polls up to 100 times, 100 ms apart, for
		// the subscriber to wait, and then pauses 300 ms more. The returned future lets a test
		// wait for begin to finish.
		Future<?> main = pool.submit(() -> hs.begin());
		for (int i = 0; i < 100 && !hs.getSubscriber().isWaiting(); i++) Thread.sleep(100);
		Thread.sleep(300);
		return main;
	}

	private void send(String xml) throws Exception {
		in.publish(xml.getBytes());
	}

	private Future<byte[]> pending;

	/** Fails if a frame is published within a second. */
	private void assertNoFrame(String why) throws Exception {
		// The receive stays pending after the check, and the following next call picks it up.
		pending = pool.submit(() -> out.receive());
		Thread.sleep(1000);
		assertFalse(why, pending.isDone());
	}

	/** The next published frame's first collection. */
	private XMLcollection next(int seconds) throws Exception {
		// f.get throws a TimeoutException when no frame arrives within the given seconds, which
		// fails the test.
		Future<byte[]> f = pending != null ? pending : pool.submit(() -> out.receive());
		pending = null;
		XMLDocument d = new XMLDocument();
		d.parseSAX(f.get(seconds, TimeUnit.SECONDS));
		return ((XMLmti) d.getRootXmlElement()).getCollection(0);
	}

	private static void assertFrame(XMLcollection c, int job, int revisit, String start, String end,
		String avg, String req, int targets) {
		XMLcolHeader h = c.getColHeader();
		assertEquals(job, h.getJob());
		assertEquals(revisit, h.getRevisit());
		assertEquals(time(start), h.getTimeInterval().getStartTime().getText());
		assertEquals(time(end), h.getTimeInterval().getEndTime().getText());
		assertEquals(time(avg), h.getAvgTime().getText());
		assertEquals(req, h.getRequestId());
		assertEquals(targets, c.numberOfObservations());
	}

	@Test(timeout = 40000)
	public void framerMergesARevisitPublishesItOnTheNextAndFlushesOldFrames() throws Exception {
		Future<?> main = start(new Framer(spec + "in:1000", "null", spec + "out", "null"));
		send(doc(1, 1, "00:00", "00:10", "00:04", "r1", 2));
		send(doc(1, 1, "00:10", "00:20", "00:16", "r2", 1));
		assertNoFrame("published before the revisit ended");
		send(doc(1, 2, "00:30", "00:40", "00:35", "r3", 1));
		// Revisit 1's frame is published only when revisit 2 arrives. It merges r1 and r2 over
		// 00:00–00:20 with 2+1=3 targets. Its average is weighted by targets, (4·2 + 16·1)/3 = 8
		// s, and it keeps the last request id, r2.
		assertFrame(next(5), 1, 1, "00:00", "00:20", "00:08", "r2", 3);
		// a job 2 collection starting over two minutes after job 1's frame ended
		send(doc(2, 1, "02:41", "02:50", "02:45", "r4", 1));
		assertFrame(next(5), 1, 2, "00:30", "00:40", "00:35", "r3", 1);
		// The test also requires the Framer to end by itself within 15 s.
		main.get(15, TimeUnit.SECONDS);
	}

	@Test(timeout = 40000)
	public void framerMergesCollectionsWithoutObservations() throws Exception {
		Future<?> main = start(new Framer(spec + "in:1000", "null", spec + "out", "null"));
		send(doc(1, 1, "00:00", "00:10", "00:04", "r1", 0));
		send(doc(1, 1, "00:10", "00:20", "00:16", "r2", 0));
		send(doc(1, 2, "00:30", "00:40", "00:35", "r3", 1));
		// With no observations the average is the first collection's 00:04, not a mean of 00:04
		// and 00:16.
		assertFrame(next(5), 1, 1, "00:00", "00:20", "00:04", "r2", 0);
		main.get(15, TimeUnit.SECONDS);
	}

	@Test(timeout = 40000)
	public void framingGoesOnAfterAMalformedMessage() throws Exception {
		Future<?> main = start(new Framer(spec + "in:1000", "null", spec + "out", "null"));
		send(doc(1, 1, "00:00", "00:10", "00:04", "r1", 2));
		// A truncated document in the middle leaves framing running, and the frame holds only r1.
		send("<mti><collection><colHeader job=\"1\" revisit=\"1\"><timeInterval></colHeader>");
		send(doc(1, 2, "00:30", "00:40", "00:35", "r3", 1));
		assertFrame(next(5), 1, 1, "00:00", "00:10", "00:04", "r1", 2);
		main.get(15, TimeUnit.SECONDS);
	}

	@Test(timeout = 40000)
	public void frameIntegratorPublishesEveryNFramesOfAJob() throws Exception {
		Future<?> main = start(new FrameIntegrator(2, spec + "in:1000", "null", spec + "out", "null"));
		send(doc(1, 1, "00:00", "00:10", "00:05", "r1", 1));
		send(doc(1, 2, "00:20", "00:30", "00:25", "r2", 3));
		send(doc(2, 1, "00:20", "00:30", "00:25", "r9", 1));
		// Two revisits of job 1 plus one of job 2 publish nothing yet; job 1's frame waits for its
		// next revisit.
		assertNoFrame("published before n frames");
		send(doc(1, 3, "00:40", "00:50", "00:45", "r3", 1));
		// Revisits 1 and 2 of job 1 merge; job 2's r9 is not included. There are 1+3=4 targets,
		// and the average is (5·1 + 25·3)/4 = 20 s, keeping revisit 2 and request r2.
		assertFrame(next(5), 1, 2, "00:00", "00:30", "00:20", "r2", 4);
		main.get(15, TimeUnit.SECONDS);
	}

	@Test(timeout = 40000)
	public void frameIntegratorMergesFramesWithoutObservations() throws Exception {
		Future<?> main = start(new FrameIntegrator(2, spec + "in:1000", "null", spec + "out", "null"));
		send(doc(1, 1, "00:00", "00:10", "00:05", "r1", 0));
		send(doc(1, 2, "00:20", "00:30", "00:25", "r2", 0));
		send(doc(1, 3, "00:40", "00:50", "00:45", "r3", 1));
		// With no observations the average stays at the first frame's 00:05.
		assertFrame(next(5), 1, 2, "00:00", "00:30", "00:05", "r2", 0);
		main.get(15, TimeUnit.SECONDS);
	}
}
