/*
 * Stand-in for the page's JavaScript window (LiveConnect), which no browser gives here: each call
 * is printed on standard output as function[arg, arg].
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String function, Object... args) {
		System.out.println(function + Arrays.toString(args));
		// Always null here; LiveConnect returns the JavaScript function's result.
		return null;
	}
}
