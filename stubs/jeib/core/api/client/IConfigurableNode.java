/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** A node whose mode can be changed. */
public interface IConfigurableNode extends INodeAccess {

	public int getMode();

	/** Adds the bits of mode; true when that changed the mode. */
	public boolean changeMode(int mode);

	/** Mode bit 2. */
	public boolean isReadable();
}
