/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.util;

import java.util.Vector;

/** A first-in first-out queue between threads. */
public class SynchronizedFiFo {

	private Vector FItems = new Vector();

	public synchronized void add(Object item) {
		FItems.addElement(item);
		notifyAll();
	}

	/** Waits for the oldest item; null when the waiting thread is interrupted. */
	public synchronized Object get() {
		try {
			while (FItems.isEmpty())
				wait();
		}
		catch (InterruptedException ex) {
			return null;
		}
		Object item = FItems.firstElement();
		FItems.removeElementAt(0);
		return item;
	}
}
