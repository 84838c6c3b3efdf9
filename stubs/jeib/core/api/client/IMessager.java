/* Stand-in for the bus client library (jeib), which can't be had here. */
package jeib.core.api.client;

/** Shows the server's messages. */
public interface IMessager {

	public void showMessage(String message);
}
