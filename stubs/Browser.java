/*
 * Stand-in for the browser and its page: the applet's AppletStub. Page parameters come as
 * name=value arguments, the document base is a file: URL. Each line of standard input is a call
 * from the page's JavaScript:
 *   registerObject name type mode pollTime [extParam]
 *   putValue name value
 *   peekValue name
 *   unregisterObject name
 *   isCBDispatcherRunning
 * At the end of input the applet is stopped and destroyed.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class Browser implements AppletStub {

	private Hashtable FParameters = new Hashtable();

	public Browser(String[] args) {
		for (int i = 0; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			FParameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
	}

	/**
	 * Always true here; in a browser an applet is active only between start and stop.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new File("index.html").toURI().toURL();
		}
		catch (MalformedURLException ex) {
			return null;
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return (String) FParameters.get(name);
	}

	public AppletContext getAppletContext() {
		// Null here, where a browser gives its AppletContext.
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public static void main(String[] args) throws IOException {
		CBDispatcher applet = new CBDispatcher();
		applet.setStub(new Browser(args));
		applet.init();
		applet.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] arg = line.trim().split("\\s+", 3);
			if (arg[0].equals("registerObject")) {
				arg = line.trim().split("\\s+");
				if (arg.length > 5)
					applet.registerObject(arg[1], Integer.decode(arg[2]), Integer.decode(arg[3]),
						Integer.decode(arg[4]), Integer.decode(arg[5]));
				else
					applet.registerObject(arg[1], Integer.decode(arg[2]), Integer.decode(arg[3]),
						Integer.decode(arg[4]));
			}
			else
			if (arg[0].equals("putValue"))
				applet.putValue(arg[1], arg[2]);
			else
			if (arg[0].equals("peekValue"))
				applet.peekValue(arg[1]);
			else
			if (arg[0].equals("unregisterObject"))
				applet.unregisterObject(arg[1]);
			else
			if (arg[0].equals("isCBDispatcherRunning"))
				System.out.println(applet.isCBDispatcherRunning());
		}
		applet.stop();
		applet.destroy();
	}
}
