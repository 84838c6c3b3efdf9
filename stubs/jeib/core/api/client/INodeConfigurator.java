/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** Fills the slots of a composite node; false refuses the slot. */
public interface INodeConfigurator {

	public boolean configureNode(CMultiNodes node, IConfigurableNode compNode, int index);

	public boolean configureNode(CMultiNodes node, String name, int index);
}
