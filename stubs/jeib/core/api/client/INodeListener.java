/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** Is told of a node's new value or status. */
public interface INodeListener {

	public void processEvent(INodeAccess node);

	public void processStatus(INodeAccess node);
}
