/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

import java.util.Hashtable;

import jeib.util.LogUtil;

/** The client's pool of nodes, made by ClientDaemon. */
public class CNodePool implements INodePool {

	private Hashtable FNodes = new Hashtable();

	private ClientDaemon FClient;

	CNodePool(ClientDaemon client) {
		FClient = client;
	}

	public INodeAccess getNode(String name) {
		return (INodeAccess) FNodes.get(name);
	}

	public INodeAccess findNode(String name) {
		return getNode(name);
	}

	public void lockNode(INodeAccess node) {
		((CObjectNode) node).FLocks++;
	}

	public void unlockNode(String name) {
		CObjectNode node = (CObjectNode) FNodes.get(name);
		if ((node != null) && (--node.FLocks <= 0))
			FNodes.remove(name);
	}

	public INodeAccess remNode(INodeListener listener, String name, int type, int mode, int pollTime) {
		return remNode(listener, name, type, mode, pollTime, 0);
	}

	public INodeAccess remNode(INodeListener listener, String name, int type, int mode, int pollTime, int extParam) {
		if (name.indexOf(',') < 0) {
			return register(add(new CObjectNode(name, type, mode, pollTime), listener));
		}
		// A composite: the listener, when it is a configurator, fills each slot in order.
		String[] names = name.split(",");
		CMultiNodes multi = (CMultiNodes) add(new CMultiNodes(name, type, mode, pollTime, names.length, extParam), listener);
		INodeConfigurator configurator = (listener instanceof INodeConfigurator) ? (INodeConfigurator) listener : null;
		for (int i = 0; (configurator != null) && (i < names.length); i++) {
			IConfigurableNode node = (IConfigurableNode) getNode(names[i]);
			if (!((node != null) ? configurator.configureNode(multi, node, i)
				: configurator.configureNode(multi, names[i], i))) {
				FNodes.remove(name);
				LogUtil.error("[CNodePool.remNode]: " + name + " refused component " + names[i]);
				return null;
			}
		}
		return multi;
	}

	public INodeAccess remVirtualNode(INodeListener listener, String name, int type, int modbus) {
		// The stand-in has no Modbus side, so the modbus flag changes nothing.
		return register(add(new CVirtualNode(name, type), listener));
	}

	/** Locks a new node once and keeps it under its name. */
	private CObjectNode add(CObjectNode node, INodeListener listener) {
		if (listener != null)
			node.addNodeListener(listener);
		lockNode(node);
		FNodes.put(node.getName(), node);
		return node;
	}

	private INodeAccess register(INodeAccess node) {
		FClient.registerNode(node);
		return node;
	}
}
