/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

import java.util.Vector;

/** A bus object: its value (null while invalid) and its listeners. */
public class CObjectNode implements IConfigurableNode {

	private String FName;

	private int FDataType;

	private int FMode;

	private int FPollTime;

	private Object FValue = null;

	private Vector FListeners = new Vector();

	/** Number of locks, kept by the pool */
	int FLocks = 0;

	public CObjectNode(String name, int type, int mode, int pollTime) {
		FName = name;
		FDataType = type;
		FMode = mode;
		FPollTime = pollTime;
	}

	public String getName() {
		return FName;
	}

	public int getDataType() {
		return FDataType;
	}

	public Object getValue() {
		return FValue;
	}

	public boolean isDataValid() {
		return FValue != null;
	}

	public int getMode() {
		return FMode;
	}

	public int getPollTime() {
		return FPollTime;
	}

	public boolean isReadable() {
		return (FMode & 2) != 0;
	}

	public boolean changeMode(int mode) {
		int old = FMode;
		FMode |= mode;
		return FMode != old;
	}

	public void addNodeListener(INodeListener listener) {
		if (!FListeners.contains(listener))
			FListeners.addElement(listener);
	}

	public void transmitValue(ClientDaemon client, String value) {
		client.send("WRITE " + FName + " " + value);
	}

	/** Takes a value, or null for invalid, and tells the listeners. */
	void setValue(Object value) {
		FValue = value;
		for (int i = 0; i < FListeners.size(); i++) {
			INodeListener listener = (INodeListener) FListeners.elementAt(i);
			if (value != null)
				listener.processEvent(this);
			else
				listener.processStatus(this);
		}
	}
}
