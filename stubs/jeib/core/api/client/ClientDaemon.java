/*
 * Stand-in for the bus client library (jeib), which can't be had here. It speaks a plain line
 * protocol over TCP. Client to server: LOGIN uid, SERVICE id count, READ name, WRITE name value.
 * Server to client: LICENCE id 0|1, VALUE name value, INVALID name, MESSAGE text.
 */
package jeib.core.api.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

import jeib.thread.ThreadPool;
import jeib.util.LogUtil;

/** The connection to the bus server, made from host=, port= and uid= arguments. */
public class ClientDaemon implements Runnable {

	private String FHost = null;

	private int FPort = 3000;

	private String FUid = "";

	private Socket FSocket = null;

	private BufferedReader FIn = null;

	private PrintWriter FOut = null;

	/** Each an Object[] of id, requestor and count */
	private Vector FServices = new Vector();

	private IMessager FMessager = null;

	private CNodePool FNodePool = new CNodePool(this);

	public ClientDaemon(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("host="))
				FHost = args[i].substring(5);
			else
			if (args[i].startsWith("port="))
				FPort = Integer.parseInt(args[i].substring(5));
			else
			if (args[i].startsWith("uid="))
				FUid = args[i].substring(4);
		}
	}

	public void addService(short id, ILicRequestor requestor, short count) {
		FServices.addElement(new Object[] { Short.valueOf(id), requestor, Short.valueOf(count) });
	}

	public void setMessageListener(IMessager messager) {
		FMessager = messager;
	}

	public INodePool getNodePool() {
		return FNodePool;
	}

	/** Asks for the node's value when it is readable (mode bit 2) or a peek is requested (bit 4). */
	public void registerNode(INodeAccess node) {
		if ((((IConfigurableNode) node).getMode() & 6) != 0)
			peekValue(node);
	}

	public void peekValue(INodeAccess node) {
		send("READ " + node.getName());
	}

	void send(String line) {
		FOut.println(line);
	}

	/**
	 * Connects, logs in and asks for each service; each licence answer is handed to its
	 * requestor before the receiving loop starts.
	 */
	public boolean start() {
		try {
			FSocket = new Socket(FHost, FPort);
			FIn = new BufferedReader(new InputStreamReader(FSocket.getInputStream()));
			FOut = new PrintWriter(FSocket.getOutputStream(), true);
			send("LOGIN " + FUid);
			for (int i = 0; i < FServices.size(); i++) {
				Object[] service = (Object[]) FServices.elementAt(i);
				send("SERVICE " + service[0] + " " + service[2]);
			}
			String line;
			for (int pending = FServices.size(); (pending > 0) && ((line = FIn.readLine()) != null);) {
				if (line.startsWith("LICENCE "))
					pending--;
				receive(line);
			}
			ThreadPool.getInstance().execute(this);
			return true;
		}
		catch (IOException ex) {
			LogUtil.error("[ClientDaemon.start]: " + FHost + ":" + FPort + " - " + ex.getMessage());
		}
		return false;
	}

	public void destroy() {
		try {
			FSocket.close();
		}
		catch (Exception ex) {
		}
	}

	/** Receiving loop, until the connection is closed. */
	public void run() {
		try {
			String line;
			while ((line = FIn.readLine()) != null)
				receive(line);
		}
		catch (IOException ex) {
		}
	}

	private void receive(String line) {
		String[] part = line.split(" ", 3);
		if (part[0].equals("MESSAGE")) {
			FMessager.showMessage(line.substring(8));
		}
		else
		if (part[0].equals("LICENCE")) {
			Short id = Short.valueOf(part[1]);
			for (int i = 0; i < FServices.size(); i++) {
				Object[] service = (Object[]) FServices.elementAt(i);
				if (service[0].equals(id))
					((ILicRequestor) service[1]).connectAccepted(id.shortValue(), part[2].equals("1"));
			}
		}
		else {
			CObjectNode node = (CObjectNode) FNodePool.getNode(part[1]);
			if (node != null)
				node.setValue(part[0].equals("VALUE") ? part[2] : null);
		}
	}
}
