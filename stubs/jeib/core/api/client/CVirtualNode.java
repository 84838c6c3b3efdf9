/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** A variable that the server keeps for its clients; always readable. */
public class CVirtualNode extends CObjectNode {

	public CVirtualNode(String name, int type) {
		super(name, type, 2, 0);
	}
}
