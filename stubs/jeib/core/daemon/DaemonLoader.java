/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.daemon;

import jeib.util.LogUtil;

/** Creates a daemon from its class name; its start and destroy are called through the handler. */
public class DaemonLoader {

	public static DaemonHandler loadDaemon(String className, String[] args) throws Exception {
		return new DaemonHandler(Class.forName(className).getConstructor(String[].class).newInstance((Object) args));
	}

	public static class DaemonHandler {

		private Object FDaemon;

		DaemonHandler(Object daemon) {
			FDaemon = daemon;
		}

		public Object getDaemon() {
			return FDaemon;
		}

		/** True when the daemon is connected and logged in. */
		public boolean start() {
			return Boolean.TRUE.equals(call("start"));
		}

		public void destroy() {
			call("destroy");
		}

		private Object call(String method) {
			try {
				return FDaemon.getClass().getMethod(method).invoke(FDaemon);
			}
			catch (Exception ex) {
				LogUtil.error("[DaemonHandler." + method + "]: " + ex);
			}
			return null;
		}
	}
}
