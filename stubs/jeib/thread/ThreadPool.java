/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads shared by the library, until stopInstance. */
public class ThreadPool {

	private static ThreadPool FInstance = null;

	private ExecutorService FExecutor = Executors.newCachedThreadPool();

	public static synchronized ThreadPool getInstance() {
		if (FInstance == null)
			FInstance = new ThreadPool();
		return FInstance;
	}

	public static synchronized void stopInstance() {
		if (FInstance != null)
			FInstance.FExecutor.shutdownNow();
		FInstance = null;
	}

	public void execute(Runnable task) {
		FExecutor.execute(task);
	}
}
