/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/**
 * A composite of component nodes, one a slot. The value or invalid status of
 * a component that it listens to becomes its own; it writes through slot 0.
 */
public class CMultiNodes extends CObjectNode implements INodeListener {

	private INodeAccess[] FElements;

	private int FStatusIndex;

	public CMultiNodes(String name, int type, int mode, int pollTime, int count, int statusIndex) {
		super(name, type, mode, pollTime);
		FElements = new INodeAccess[count];
		FStatusIndex = statusIndex;
	}

	public int getStatusIndex() {
		return FStatusIndex;
	}

	public void setElementAt(INodeAccess node, int index, boolean listen) {
		FElements[index] = node;
		if (listen)
			node.addNodeListener(this);
	}

	@Override
	public void transmitValue(ClientDaemon client, String value) {
		FElements[0].transmitValue(client, value);
	}

	public void processEvent(INodeAccess node) {
		setValue(node.getValue());
	}

	public void processStatus(INodeAccess node) {
		setValue(node.getValue());
	}
}
