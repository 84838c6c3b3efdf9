/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** Access to one bus object. */
public interface INodeAccess {

	public String getName();

	public int getDataType();

	/** The value, or null while the data is invalid. */
	public Object getValue();

	public boolean isDataValid();

	public void addNodeListener(INodeListener listener);

	/** Writes the value to the bus through the client. */
	public void transmitValue(ClientDaemon client, String value);
}
