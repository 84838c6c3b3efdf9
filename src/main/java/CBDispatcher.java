import java.applet.Applet;
import java.util.Vector;

import jeib.core.api.client.CMultiNodes;
import jeib.core.api.client.CObjectNode;
import jeib.core.api.client.CVirtualNode;
import jeib.core.api.client.ClientDaemon;
import jeib.core.api.client.IConfigurableNode;
import jeib.core.api.client.ILicRequestor;
import jeib.core.api.client.IMessager;
import jeib.core.api.client.INodeAccess;
import jeib.core.api.client.INodeConfigurator;
import jeib.core.api.client.INodeListener;
import jeib.core.api.client.INodePool;
import jeib.core.api.util.SynchronizedFiFo;
import jeib.core.daemon.DaemonLoader;
import jeib.thread.ThreadPool;
import jeib.util.LogUtil;

import netscape.javascript.JSObject;

/**
 * CBDispatcher dispatches the event data from AWS to an HTML document. It
 * provides several methods, which could be used from callback functions in an
 * HTML document and several javascript callbacks, which are used to support
 * asynchronous server communication from Java. (JavaScript and Java)
 * 
 */

public class CBDispatcher extends Applet implements Runnable,
	INodeListener, ILicRequestor, IMessager, INodeConfigurator {

	/** Version of CBDispatcher */
	public static final String VERSION = "3.6.144";

	public static final int MODE_VIRTUAL = 0x80;

	public static final int MODE_MODBUS = 0x180;

	/** Thread for asynchronous processing of incoming data */
	private Thread FThread;

	/** Object of javascript window */
	private Object FBrowser = null;

	/** Handler to the ClientDaemon */
	private DaemonLoader.DaemonHandler FHandler = null;

	/** Given daemon as client object */
	private ClientDaemon FClient = null;

	private SynchronizedFiFo FBuffer = null;

	private boolean FEnabled = true;

	private String FClientWin = null;

	/**
	 * This section is used for asynchronous JavaScript function calls. It
	 * allows Java to post values into callback functions of JavaScript.
	 */
	protected void postValue(String name, String value) {
		// Does nothing until init has obtained the JavaScript window.
		if (FBrowser != null)
			((JSObject) FBrowser).call("assignValue", name, value);
	}

	/**
	 * This method is called once. It read initial parameters of the applet tag
	 * and log into the server with this given parameters.
	 * 
	 */

	@Override
	public void init() {
		int iValue;
		String sValue;
		Vector Params = new Vector();

		try {
			if ((sValue = getParameter("port")) != null
				&& !sValue.equals("")) {
				// A port that does not parse is dropped without a message, so the daemon starts
				// without a port argument.
				try {
					iValue = Integer.parseInt(sValue);
					Params.addElement("port=" + iValue);
				}
				catch (Exception ex) {
				}
			}
			// A page loaded with no host, for example from a local file, falls back to the "ip"
			// parameter and then to 127.0.0.1.
			if ((sValue = getDocumentBase().getHost()).equals("")) {
				sValue = getParameter("ip");
				if (sValue == null || sValue.equals(""))
					sValue = "127.0.0.1";
			}
			Params.addElement("host=" + sValue);

			if ((sValue = getParameter("uid")) != null) {
				sValue = sValue.trim();
				if (sValue.length() > 0)
					Params.addElement("uid=" + sValue);
			}

			// A loglevel that is not a number throws into the outer catch. Because uid is read
			// first, only the log level setting is lost.
			if ((sValue = getParameter("loglevel")) != null)
				LogUtil.setLogLevel(Integer.parseInt(sValue));
		}
		catch (Exception ex) {
		}

		try {
			// If LiveConnect fails, the daemon is never loaded. FClient stays null, so start only
			// launches the dispatch thread, and putValue or peekValue throw and log an alert.
			FBrowser = JSObject.getWindow(this);
			// Establish Connection through socket layer
			String[] Arguments = new String[Params.size()];
			for (int i = 0; i < Params.size(); i++) {
				Arguments[i] = (String) Params.elementAt(i);
			}
			FHandler = DaemonLoader.loadDaemon("jeib.core.api.client.ClientDaemon", Arguments);
			FClient = (ClientDaemon) FHandler.getDaemon();
			// Service id -3835 is the one confirmed in connectAccepted
			FClient.addService((short) -3835, this, (short) 1);
			FClient.setMessageListener(this);
			FBuffer = new SynchronizedFiFo();

			ThreadPool.getInstance();
			System.err.println("CBDispatcher Version " + VERSION
				+ " initialized.");
		}
		catch (Exception ex) {
			System.err.println("LiveConnect to JavaScript environment fails.");
			System.err.println("Please check following:");
			System.err.println("- Has the applet tag the attribute "
				+ "'mayscript=true'");
			System.err.println("- Do you have a CLASSPATH to 'jaws.jar'");
			System.err.println("");
			ex.printStackTrace();
		}
	}

	public String[][] getParameterInfo() {
		return new String[][] {
			{ "ip", "127.0.0.1", "IP Address of Server" },
			{ "loglevel", "0-6", "Log Level 0:No - 6:Debug" },
			{ "port", "3000", "Port Number of Service" },
			{ "uid", "joe", "Username" }
		};
	}

	/**
	 * Is called while browser activation of applet.
	 * 
	 */

	@Override
	public void start() {
		// setConnected(1) is sent only when the handler starts and a browser window was obtained.
		if (FClient != null)
			if (FHandler.start() && FBrowser != null)
				((JSObject) FBrowser).call("setConnected",
					new Integer(1));

		// Create thread to post buffered values asynchronously to the HTML
		// document
		FThread = new Thread(this);
		FThread.start();
	}

	/**
	 * Signals the running thread of this CBDispatcher to end its loop.
	 * 
	 */

	public void stopRunning() {
		// Clearing FThread makes run leave its loop after the current entry.
		FThread = null;
	}

	/**
	 * Is called while the browser deactivated the applet. It stops the thread
	 * of this CBDispatcher.
	 * 
	 */

	@Override
	public void stop() {
		try {
			// The interrupt wakes a thread that is waiting on the buffer. Setting FThread to null
			// then ends the loop.
			if ((FThread != null) && FThread.isAlive())
				FThread.interrupt();
		}
		catch (Exception ex) {
		}
		finally {
			FThread = null;
		}
	}

	/**
	 * Is called while the browser activation ends.
	 * 
	 */

	@Override
	public void destroy() {
		try {
			// The thread pool is stopped before the daemon handler is destroyed.
			ThreadPool.stopInstance();
			if (FHandler != null)
				FHandler.destroy();
			FHandler = null;
		}
		catch (Exception ex) {
		}
		finally {
			FThread = null;
		}
	}

	/**
	 * Callback function, while user is changed.
	 * 
	 */

	public void setUser(String user) {
	}

	/**
	 * Unlocks the given BNAME from system.
	 * 
	 */

	public void unregisterObject(String bname) {
		if (FClient != null)
			FClient.getNodePool().unlockNode(bname);
	}

	/**
	 * Writes value to BNAME.
	 * 
	 */

	public void putValue(String bname, String value) {
		if (!FEnabled)
			return;
		try {
			if (LogUtil.isDebugLevel())
				LogUtil.debug("[CBDispatcher.putValue]: " + bname + " -> "
					+ value);

			INodeAccess node = FClient.getNodePool().findNode(bname);

			if (node != null) {
				node.transmitValue(FClient, value);
			}
		}
		catch (Exception ex) {
			LogUtil.alert("[CBDispatcher.putValue]: " + ex.getMessage());
		}
	}

	/**
	 * Forces a peek request for the given BName.
	 * 
	 */

	public void peekValue(String bname) {
		if (!FEnabled)
			return;
		try {
			INodeAccess node = FClient.getNodePool().findNode(bname);

			if ((node != null) && (node instanceof CObjectNode)
				&& ((CObjectNode) node).isReadable()) {
				FClient.peekValue(node);
			}
		}
		catch (Exception ex) {
			LogUtil.alert("[CBDispatcher.peekValue]: " + ex.getMessage());
		}
	}

	/**
	 * Check if CBDispatcher is running.
	 * 
	 */

	public boolean isCBDispatcherRunning() {
		// False after stop or stopRunning even if the thread is still finishing, because the
		// reference is cleared first.
		return (FThread == null) ? false : FThread.isAlive();
	}

	/**
	 * Executed thread for asynchronous handling of value updates. It takes
	 * buffered name/value pairs and posts them to JavaScript.
	 * 
	 */
	public void run() {
		String[] Entry;
		// Loop
		while (FThread != null && (Entry = (String[]) FBuffer.get())!=null) {
			try {
				// Posting values immediately.
				postValue(Entry[0], Entry[1]);
			}
			catch (Exception ex) {
			}
		}
		LogUtil.debug("CBDispatcher stopped.");
	}

	/**
	 * Is called from javascript to register an AWS object.
	 * 
	 * @param name
	 *            Identifier string from javascript considered as BName of AWS
	 *            object.
	 */
	public void registerObject(String name, int type, int mode, int pollTime) {
		registerObject(name,type,mode,pollTime,0);
	}
	
	
	public void registerObject(String name, int type, int mode, int pollTime, int extParam) {
		if (!FEnabled || (name == null))
			return;

		try {
			if (LogUtil.isDebugLevel()) {
				LogUtil.debug("Registering: " + name);
			}

			if (FHandler != null ) {
	            INodePool NodePool = FClient.getNodePool();
	            INodeAccess node = NodePool.getNode(name);
	            
	            if (node == null) {
	            	// The pool has no node for this name yet, so one is created with this
	            	// dispatcher as listener. With the virtual bit (0x80) set, the modbus flag is
	            	// passed as 1 only when every bit of 0x180 is set, so 0x80 alone gives 0.
	            	if ((mode & MODE_VIRTUAL)!=0) {
		            	NodePool.remVirtualNode(this,name,type,(mode & MODE_MODBUS)==MODE_MODBUS ? 1 : 0);
	            	}
	            	else {
	            		NodePool.remNode(this,name,type,mode,pollTime,extParam);
	            	}
	            }
	            else {
	                // An existing node is reused only when the requested type matches. On a
	                // mismatch the node is neither locked nor given a listener.
	                if (type != node.getDataType()) {
	                	LogUtil.alert("[CBDispatcher.registerObject]: "+ "Encountered type mismatch of " + name);
	                	return;
	                }
	            	NodePool.lockNode(node);

	            	// Multi nodes get no listener from this dispatcher.
	            	if (!(node instanceof CMultiNodes)) {
		                node.addNodeListener(this);
	            	}
	            	
	            	// If changeMode reports a new mode, the node is registered with the client
	            	// again and no peek or event follows. Otherwise bit 4 forces a peek, a valid
	            	// value is posted at once, and a node whose mode has bit 2 is peeked.
	            	if ((node instanceof IConfigurableNode) && ((IConfigurableNode) node).changeMode(mode)) {
	            		FClient.registerNode(node);
	            	}	            	            		
	            	else
	            	// mode bit 4: peek requested
	            	if ((mode & 4)!=0)
	            		FClient.peekValue(node);
	            	else
	                if (node.isDataValid())
	                	processEvent(node);
	                else
		            	if (((node instanceof IConfigurableNode) && ((((IConfigurableNode) node).getMode() & 2) != 0)))
		            		FClient.peekValue(node);
	            }
			}
		}
		catch (Exception ex) {
			LogUtil.error("[CBDispatcher.registerObject]: "+ name + " - " + ex.getMessage());
		}
	}

	public boolean configureNode(CMultiNodes node, IConfigurableNode compNode, int index) {
		boolean makeReadable = false;
		boolean listen = false;
		try {
	        // For a type-2 multi node, slots 0, 1 and 2 must hold components of types 1, 2 and 6.
	        // For type 7, only slots 0 and 1 are allowed and both must be type 1. Any other type
	        // accepts any slot. A wrong slot or type returns false before setElementAt.
	        switch (node.getDataType()) {
	        	case 2 : { // EIS2
	        		if (index == 0) {
	        			if (compNode.getDataType() != 1) {
	        				LogUtil.error("[CBDispatcher.configureNode]: "+ 
	        					compNode.getName() + " has not expected EIS1 type.");
	        				return false;
	        			}
	        		}
	        		else
	        		if (index == 1) {
	        			if (compNode.getDataType() != 2) {
	        				LogUtil.error("[CBDispatcher.configureNode]: "+ 
	        					compNode.getName() + " has not expected EIS2 type.");
	        				return false;
	        			}
	        		}
	        		else
	        		if (index == 2) { 
	        			if (compNode.getDataType() != 6) {
	        				LogUtil.error("[CBDispatcher.configureNode]: "+ 
	        					compNode.getName() + " has not expected EIS6 type.");
	        				return false;
	        			}
	        			// A non-readable component in the type-6 slot, or in the status slot for
	        			// other types, is switched to mode 2 and registered again after it is
	        			// stored.
	        			makeReadable = !compNode.isReadable();
	        			listen = true;
	        		}
	        		else
	        			return false;
	        		break;
	        	}
	        	case 7 : {
	        		if (index!=0 && index!=1) 
	        			return false;
        			if (compNode.getDataType() != 1) {
        				LogUtil.error("[CBDispatcher.configureNode]: "+ 
        					compNode.getName() + " has not expected EIS1 type.");
        				return false;
        			}	        		
	        		break;
	        	}
	        	default : {
	        		makeReadable = (index==node.getStatusIndex() && !compNode.isReadable());
	        		listen = true;
	        		break;
	        	}
	        }
	        
	        node.setElementAt(compNode, index, listen);
	        if (makeReadable) {
		        if (compNode.changeMode(2)) {
		        	FClient.registerNode(compNode);
		        }
	        }
	        return true;
		}
		catch (Exception ex) {
			LogUtil.error("[CBDispatcher.configureNode]: "+ 
				compNode.getName() + " failed to configure - " +
				ex.getMessage());
		}
		return false;
	}

	public boolean configureNode(CMultiNodes node, String name, int index) {
		INodeAccess newNode = null;
		INodePool NodePool = FClient.getNodePool(); 
		try {
	        // Each slot gets a new node with the type it requires. Only the type-6 slot and the
	        // status slot take the parent node, the parent's poll time, and mode 2 when the parent
	        // is readable. A slot outside the allowed range leaves newNode null and returns false.
	        switch (node.getDataType()) {
	        	case 2 : { // EIS2
	        		if (index == 0) {
	        			newNode = NodePool.remNode(null,name,1,0,0);
	        		}
	        		else
	        		if (index == 1) {
	        			newNode = NodePool.remNode(null,name,2,0,0);
	        		}
	        		else
	        		if (index == 2) { 
		        		newNode = NodePool.remNode(node,name,6, 
		        			node.isReadable() ? 2 : 0,
		        			node.getPollTime());
	        		}
	        		break;
	        	}
	        	case 7 : {
	        		if (index!=0 && index!=1) 
	        			break;
	        		newNode = NodePool.remNode(null,name,1,0,0);
	        		break;
	        	}
	        	default : {
	        		newNode = NodePool.remNode(node,
	        			name,node.getDataType(),
	        			(index==node.getStatusIndex()) ? 2 : 0,
	        			(index==node.getStatusIndex()) ? node.getPollTime() : 0);
	        		break;
	        	}
	        }
	        if (newNode != null) {
		        node.setElementAt(newNode, index, false);
	        	return true;
	        }
		}
		catch (Exception ex) {
			LogUtil.error("[CBDispatcher.configureNode]: "+name + " failed to configure - " + ex.getMessage());
		}
		return false;
	}
	
	/** Shows a message in the browser. */
	public void showMessage(String message) {
		if (FBrowser != null) {
			((JSObject) FBrowser).call("showMessage", message);
		}
	}

	/** Queues a new value for posting to JavaScript. */
	public void processEvent(INodeAccess node) {
		if (!FEnabled)
			return;
		String value = node.getValue().toString();
		String name = node.getName();

		if (LogUtil.isDebugLevel())
			LogUtil.debug("[CBDispatcher.processEvent]: " + name + " -> "
				+ value);

		if ((node instanceof CVirtualNode)) {
			// Virtual nodes get the prefix "$:" so the page can tell them from bus objects of the
			// same name.
			FBuffer.add(new String[] { "$:"+name, value });
		}
		else
			FBuffer.add(new String[] { name, value });
	}

	public void processStatus(INodeAccess node) {
		if (!FEnabled)
			return;
		// Only an invalid status is posted, and its value is "X". When a status becomes valid
		// again, no entry is sent from here.
		if (!node.isDataValid())
			FBuffer.add(new String[] { node.getName(), "X" });
	}

	/**
	 * Is called, if server response to a login request.
	 */

	public void connectAccepted(short id, boolean reason) {
		// Only a login reply for service -3835, the id registered in init, enables the dispatcher.
		// Any other id, or a refused login, disables putValue, peekValue, registerObject,
		// processEvent and processStatus.
		FEnabled = reason && (id == -3835);
	}

}
