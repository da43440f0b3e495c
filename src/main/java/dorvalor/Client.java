/*
 * Base for a server connection that pairs plain HTTP GET requests with a long-lived push stream.
 * openConnection registers a fresh UUID with the server and hands the response to an
 * InboundChannel thread, which calls messageReceived for each line and channelDown when the stream
 * ends. After a drop that closeConnection did not ask for, a Swing timer retries openConnection
 * once a second until it succeeds, and ConnectedChangedListeners hear of each change. Subclasses
 * implement messageReceived and build their requests through get.
 */
package dorvalor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

import javax.swing.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;

public abstract class Client extends Observable implements ChannelListener {

	private static final int retryInterval = 1000;

	private static final String OPEN_CONNECTION = "/cashier-connection/%s/open";
	
	private static final String CLOSE_CONNECTION = "/cashier-connection/%s/close";
	
	private final String hostname;
	
	private final int port;
	
	/**
	 * A pooled connection manager capped at 10 connections in total, shared by the push stream and
	 * every get call.
	 */
	private final ThreadSafeClientConnManager cm;

	private final HttpClient httpclient;
	
	private InboundChannel httpChannel;

	private Timer reconnectTimer;

	private int reconnectAttempts = 0;

	private List<ConnectedChangedListener> connectedChangedListeners = new ArrayList<ConnectedChangedListener>();

	boolean connected;

	/**
	 * Names the current push stream to the server; it is replaced on every openConnection and sent
	 * by DorvaLorClient when opening a cashier.
	 */
	UUID connectionUuid;

	// Set by closeConnection, so the end of the push stream that it asks for starts no reconnect.
	private volatile boolean connectionClosed = false;

	public Client(String hostname, int port, boolean alwaysontop) {
		this.hostname = hostname;
		this.port = port;
		cm = new ThreadSafeClientConnManager();
		cm.setMaxTotal(10);
		httpclient = new DefaultHttpClient(cm);
		reconnectTimer = new Timer(retryInterval, new RetryTimerHandler());
	}

	/**
	 * A new UUID and a cleared closed flag are set before the request, so a later channelDown for
	 * this stream retries again; connected turns true only after the reader thread has started.
	 */
	public void openConnection() throws QueueSystemException {
		connectionUuid = UUID.randomUUID();
		connectionClosed = false;
		URI uri = buildURI(String.format(OPEN_CONNECTION, connectionUuid), null);
		try {
			HttpGet httpget = new HttpGet(uri);
			HttpResponse response = httpclient.execute(httpget);
			httpChannel = new InboundChannel(response, this);
			httpChannel.start();
			connected = true;
		} catch (ClientProtocolException e) {
			throw new QueueSystemException(e.getMessage());
		} catch (IOException e) {
			throw new QueueSystemException(e.getMessage());
		}
	}
	
	public void closeConnection() throws QueueSystemException {
		URI uri = buildURI(String.format(CLOSE_CONNECTION, connectionUuid), null);
		try {
			HttpGet httpget = new HttpGet(uri);
			// Set before sending, because the server ending the stream can reach the reader thread
			// before execute returns.
			connectionClosed = true;
			EntityUtils.consume(httpclient.execute(httpget).getEntity());
		} catch (ClientProtocolException e) {
			throw new QueueSystemException(e.getMessage());
		} catch (IOException e) {
			throw new QueueSystemException(e.getMessage());
		}
	}

	/**
	 * Generic method for handling GET requests.
	 */
	public String get(String path, Map<String, String> queryParams) throws QueueSystemException {
		// Reads the whole body in 2048-byte chunks and decodes it as UTF-8. A status other than
		// 200 becomes a QueueSystemException whose message is the trimmed body; a 200 without an
		// entity returns null.
		try { 
			URI uri = buildURI(path, queryParams);
			HttpGet httpget = new HttpGet(uri);
			HttpResponse res = httpclient.execute(httpget);
			boolean statusOK = res.getStatusLine().getStatusCode() == 200;
			HttpEntity entity = res.getEntity();
			String s = null;
			if (entity != null) {
				InputStream instream = entity.getContent();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int l = 0;
				byte[] tmp = new byte[2048];
				while ((l = instream.read(tmp)) != -1) {
					out.write(tmp, 0, l);
				}
				s = new String(out.toByteArray(), "UTF-8");
			}
			if (!statusOK) {
				throw new QueueSystemException(s.trim());
			} else {
				return s;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new QueueSystemException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new QueueSystemException(e.getMessage());
		}
	}

	@Override
	public void channelDown() {
		// Runs on the reader thread when the stream ends. Listeners hear about it before retries
		// start, and retries start only when the connection was not closed on purpose.
		connected = false;
		fireConnectedChangedEvent(false);
		if (!connectionClosed) {
			reestablishConnection();
		}
	}

	@Override
	public abstract void messageReceived(String notification) throws QueueSystemException;

	public boolean isConnected() {
		return connected;
	}

	private void reestablishConnection() {
		reconnectTimer.start();
	}

	private URI buildURI(String path, Map<String, String> queryParams) throws QueueSystemException {
		try {
			String query = null;
			if (queryParams != null) {
				for (Map.Entry<String, String> entry : queryParams.entrySet()) {
					query = (query == null ? "" : query + "&") + String.format("%s=%s", entry.getKey(), entry.getValue());
				}
			}
			return new URI("http", null, hostname, port, path, query, null);
		} catch (URISyntaxException e) {
			throw new QueueSystemException(e.getMessage());
		}
	}

	public synchronized void addConnectedChangedListener(ConnectedChangedListener l) {
		connectedChangedListeners.add(l);
	}

	public synchronized void removeConnectedChangedListener(ConnectedChangedListener l) {
		connectedChangedListeners.remove(l);
	}

	/**
	 * Delivery holds this object's lock, so add and remove calls from other threads wait until
	 * every listener has returned; each listener gets its own event object.
	 */
	public synchronized void fireConnectedChangedEvent(boolean connected) {
		for (ConnectedChangedListener l : connectedChangedListeners) {
			l.connectedChanged(new ConnectedChangedEvent(this, connected));
		}
	}

	public class RetryTimerHandler implements ActionListener {

		/**
		 * Runs on the Swing event thread every retryInterval milliseconds. A failed attempt only
		 * logs and leaves the timer running, while success stops it and reports connected as true.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				System.out.println("Trying to reconnect.. attempt " + reconnectAttempts++);
				openConnection();
				connected = true;
				reconnectTimer.stop();
				fireConnectedChangedEvent(true);
			} catch (QueueSystemException ex) {
				System.out.println("reconnect failed: " + ex.getMessage());
			}
		}
	}

}
