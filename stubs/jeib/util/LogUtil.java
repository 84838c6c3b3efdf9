/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.util;

/** Logs to standard error by level: 0 nothing, 1 alert, 2 error, 6 debug. */
public class LogUtil {

	private static int FLevel = 2;

	public static void setLogLevel(int level) {
		FLevel = level;
	}

	public static boolean isDebugLevel() {
		return FLevel >= 6;
	}

	public static void alert(String message) {
		log(1, "ALERT ", message);
	}

	public static void error(String message) {
		log(2, "ERROR ", message);
	}

	public static void debug(String message) {
		log(6, "DEBUG ", message);
	}

	private static void log(int level, String prefix, String message) {
		if (FLevel >= level)
			System.err.println(prefix + message);
	}
}
