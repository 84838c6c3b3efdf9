/*
 * Stand-in for the bus server, and for the licence server, which always refuses. It keeps the last
 * value written to each name, answers READ with VALUE, or INVALID when nothing was written, sends
 * each WRITE as VALUE to every client, and each line typed on its console as MESSAGE.
 * Start: java -cp target/classes BusServer [port], port 3000 by default.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class BusServer implements Runnable {

	private ServerSocket FServer;

	private Hashtable FValues = new Hashtable();

	/** A PrintWriter for each connected client */
	private Vector FClients = new Vector();

	public BusServer(int port) throws IOException {
		FServer = new ServerSocket(port);
		new Thread(this).start();
	}

	public int getPort() {
		return FServer.getLocalPort();
	}

	/** Sends the line to every connected client. */
	public synchronized void send(String line) {
		for (int i = 0; i < FClients.size(); i++)
			((PrintWriter) FClients.elementAt(i)).println(line);
	}

	/** Takes one client, leaving the next to a new thread. */
	public void run() {
		try {
			Socket socket = FServer.accept();
			new Thread(this).start();
			serve(socket);
		}
		catch (IOException ex) {
		}
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		FClients.addElement(out);
		String line;
		while ((line = in.readLine()) != null) {
			String[] part = line.split(" ", 3);
			if (part[0].equals("SERVICE"))
				out.println("LICENCE " + part[1] + " 0");
			else
			if (part[0].equals("READ"))
				out.println(FValues.containsKey(part[1]) ? "VALUE " + part[1] + " " + FValues.get(part[1])
					: "INVALID " + part[1]);
			else
			if (part[0].equals("WRITE")) {
				FValues.put(part[1], part[2]);
				send("VALUE " + part[1] + " " + part[2]);
			}
		}
		FClients.removeElement(out);
	}

	public static void main(String[] args) throws IOException {
		BusServer server = new BusServer((args.length > 0) ? Integer.parseInt(args[0]) : 3000);
		System.err.println("BusServer listening on port " + server.getPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null)
			server.send("MESSAGE " + line);
	}
}
