/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** The client's nodes by name, each with its count of locks. */
public interface INodePool {

	public INodeAccess getNode(String name);

	public INodeAccess findNode(String name);

	public void lockNode(INodeAccess node);

	/** Takes one lock off; at none the node leaves the pool. */
	public void unlockNode(String name);

	public INodeAccess remNode(INodeListener listener, String name, int type, int mode, int pollTime);

	/** Makes a node, or a composite for a name of comma-joined components with extParam its status slot. */
	public INodeAccess remNode(INodeListener listener, String name, int type, int mode, int pollTime, int extParam);

	public INodeAccess remVirtualNode(INodeListener listener, String name, int type, int modbus);
}
