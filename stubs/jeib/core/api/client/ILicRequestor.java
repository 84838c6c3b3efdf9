/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** Is told whether the server grants a service. */
public interface ILicRequestor {

	public void connectAccepted(short id, boolean reason);
}
