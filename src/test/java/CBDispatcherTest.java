/*
 * Drives the applet through its page-facing methods against a local bus server, and checks its
 * JavaScript calls by counting their printed text in captured standard output. setUp swaps
 * System.out for an in-memory stream and opens the server on a free port. start hands port and uid
 * to init and start as page parameters. tearDown stops and destroys the applet and restores the
 * real output. Bus answers arrive on other threads, so most checks poll with await instead of
 * reading the output once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs CBDispatcher with the Browser stub as its AppletStub and a BusServer on a free port. The
 * page's calls are read from standard output, where the JSObject stand-in prints them.
 */
public class CBDispatcherTest {

	/**
	 * Kept so tearDown can put the real output back after each test's capture.
	 */
	private PrintStream FStdout = System.out;

	private ByteArrayOutputStream FPage = new ByteArrayOutputStream();

	private BusServer FServer;

	private CBDispatcher FApplet = new CBDispatcher();

	@Before
	public void setUp() throws IOException {
		// Autoflush makes each printed call reach FPage as soon as it is written.
		System.setOut(new PrintStream(FPage, true));
		// Port 0 lets the system pick a free port, which getPort then reports.
		FServer = new BusServer(0);
	}

	@After
	public void tearDown() {
		FApplet.stop();
		FApplet.destroy();
		System.setOut(FStdout);
	}

	private void start(int port) {
		FApplet.setStub(new Browser(new String[] { "port=" + port, "uid=joe" }));
		FApplet.init();
		FApplet.start();
	}

	/** Starts behind the licence check: the stand-in server refuses, so the test grants it. */
	private void startLicensed() {
		start(FServer.getPort());
		FApplet.connectAccepted((short) -3835, true);
	}

	private int count(String text) {
		String page = FPage.toString();
		int n = 0;
		// The search resumes one character past each hit, so overlapping hits count: "aa" in "aaa"
		// counts 2.
		for (int i = page.indexOf(text); i >= 0; i = page.indexOf(text, i + 1))
			n++;
		return n;
	}

	/** Waits until the page got the text the given number of times. */
	private void await(String text, int times) throws InterruptedException {
		// Up to 100 tries of 50 ms, about five seconds, then the assertion also fails when the
		// text came more often than expected.
		for (int i = 0; (i < 100) && (count(text) < times); i++)
			Thread.sleep(50);
		assertEquals(text, times, count(text));
	}

	@Test
	public void startsConnectedButRefusedLicenceDisables() throws Exception {
		start(FServer.getPort());
		// Checked without waiting, so the call must already be printed when start returns.
		assertEquals(1, count("setConnected[1]"));
		assertTrue(FApplet.isCBDispatcherRunning());
		FApplet.registerObject("1/1/1", 1, 2, 0);
		FApplet.putValue("1/1/1", "on");
		// An absence can't be awaited, so a fixed pause gives a write time to come back before
		// checking.
		Thread.sleep(500);
		assertEquals(0, count("assignValue"));
		FApplet.stop();
		assertFalse(FApplet.isCBDispatcherRunning());
	}

	@Test
	public void noServerShowsNoConnection() throws IOException {
		// Binding and closing a socket yields a port that nothing listens on, so the connection
		// fails.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		start(socket.getLocalPort());
		assertEquals(0, count("setConnected"));
	}

	@Test
	public void registerAndWrite() throws Exception {
		startLicensed();
		FApplet.registerObject("1/1/1", 1, 2, 0);
		FApplet.putValue("1/1/1", "on");
		await("assignValue[1/1/1, on]", 1);
	}

	@Test
	public void peekPostsInvalidThenValue() throws Exception {
		startLicensed();
		FApplet.registerObject("r", 1, 2, 0);
		// The server has no value yet and answers INVALID, which the page receives as X.
		await("assignValue[r, X]", 1);
		FApplet.peekValue("r");
		await("assignValue[r, X]", 2);
		FApplet.putValue("r", "5");
		await("assignValue[r, 5]", 1);
		FApplet.peekValue("r");
		await("assignValue[r, 5]", 2);
	}

	@Test
	public void virtualObjectsArePrefixed() throws Exception {
		startLicensed();
		// Both the virtual and the Modbus mode post their values under the $: prefix.
		FApplet.registerObject("v", 1, CBDispatcher.MODE_VIRTUAL, 0);
		FApplet.registerObject("m", 1, CBDispatcher.MODE_MODBUS, 0);
		FApplet.putValue("v", "1");
		FApplet.putValue("m", "2");
		await("assignValue[$:v, 1]", 1);
		await("assignValue[$:m, 2]", 1);
	}

	@Test
	public void registerAgainPostsValueUnlessTypeDiffers() throws Exception {
		startLicensed();
		FApplet.registerObject("1/1/1", 1, 0, 0);
		FApplet.putValue("1/1/1", "on");
		await("assignValue[1/1/1, on]", 1);
		FApplet.registerObject("1/1/1", 1, 0, 0);
		await("assignValue[1/1/1, on]", 2);
		// Another type is refused; the value posted next shows that nothing came before it.
		FApplet.registerObject("1/1/1", 2, 0, 0);
		FApplet.putValue("1/1/1", "off");
		await("assignValue[1/1/1, off]", 1);
		assertEquals(2, count("assignValue[1/1/1, on]"));
	}

	@Test
	public void unregisterTakesOneLockEach() throws Exception {
		startLicensed();
		FApplet.registerObject("u", 1, 0, 0);
		// Registering again adds a second lock, so the first unregisterObject leaves u in the pool
		// and its write still reaches the page.
		FApplet.registerObject("u", 1, 0, 0);
		FApplet.registerObject("k", 1, 0, 0);
		FApplet.unregisterObject("u");
		FApplet.putValue("u", "1");
		await("assignValue[u, 1]", 1);
		FApplet.unregisterObject("u");
		FApplet.putValue("u", "2");
		FApplet.putValue("k", "3");
		// k's value serves as a marker: by the time it arrives, u's later write would have arrived
		// too if u were still registered.
		await("assignValue[k, 3]", 1);
		assertEquals(0, count("assignValue[u, 2]"));
	}

	@Test
	public void serverMessageIsShown() throws Exception {
		start(FServer.getPort());
		FServer.send("MESSAGE hello page");
		await("showMessage[hello page]", 1);
	}

	@Test
	public void dimmerPostsStatusAndWritesSwitch() throws Exception {
		startLicensed();
		// c is in the pool already, a and b are made for the composite.
		FApplet.registerObject("c", 6, 0, 0);
		FApplet.registerObject("a,b,c", 2, 2, 0);
		FApplet.putValue("c", "50");
		await("assignValue[a,b,c, 50]", 1);
		FApplet.registerObject("a", 1, 0, 0);
		// The composite writes through slot 0, so the value comes back under a.
		FApplet.putValue("a,b,c", "1");
		await("assignValue[a, 1]", 1);
	}

	@Test
	public void refusedCompositesAreNotRegistered() throws Exception {
		startLicensed();
		FApplet.registerObject("a", 1, 0, 0);
		FApplet.registerObject("s", 6, 0, 0);
		FApplet.registerObject("a,b,c,d", 2, 0, 0);
		FApplet.registerObject("a,e,f", 7, 0, 0);
		FApplet.registerObject("a,s", 2, 0, 0);
		// A composite left in the pool would write its slot 0, a.
		FApplet.putValue("a,b,c,d", "1");
		FApplet.putValue("a,e,f", "2");
		FApplet.putValue("a,s", "3");
		FApplet.putValue("a", "4");
		await("assignValue[a, 4]", 1);
		// Only a's own write reached the page, so none of the three refused composites stayed
		// registered.
		assertEquals(1, count("assignValue[a, "));
	}
}
