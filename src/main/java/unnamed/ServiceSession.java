package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The session with the service. It logs in with the registration key, writes queued messages and
 * a PING when idle, and reads what the service sends: an ACK (corrId = the acknowledged id) takes
 * a message out of the outbox; persistent messages and fragments are kept in the received store,
 * put in the inbox and ACKed. Persistent messages stay in the outbox until ACKed and are sent
 * again after a reconnect. A lost link is reopened every connectInterval ms.
 */
public final class ServiceSession implements Runnable {

    /** Received messages for the dispatcher. */
    public MessageQueue inbox = new MessageQueue();

    private long key;
    private int connectInterval;
    private int connectTimeout;
    private int pingInterval;
    private MessageFragmenter fragmenter;
    private MessageCodec codec;
    private MessageStore outbox;
    private ChatMessageStore received;
    private ConnectionStatusHandler statusHandler;

    /** Frames waiting to be written, oldest first; also the lock for link and out. */
    private Vector queue = new Vector();

    /** The logged-in link, null while offline. */
    private StreamConnection link;
    private DataOutputStream out;
    private long lastReceived;
    private volatile boolean closed;

    /**
     * @param key registration key
     * @param connectInterval ms between connection attempts
     * @param connectTimeout ms without anything received after which the link counts as lost
     */
    public ServiceSession(long key, int connectInterval, int connectTimeout,
                          MessageFragmenter fragmenter, MessageCodec codec, MessageStore outbox,
                          ChatMessageStore received, ConnectionStatusHandler statusHandler) {
        this.key = key;
        this.connectInterval = connectInterval;
        this.connectTimeout = connectTimeout;
        this.pingInterval = ConfigManager.getInt("Comm.pingInterval", 15000);
        this.fragmenter = fragmenter;
        this.codec = codec;
        this.outbox = outbox;
        this.received = received;
        this.statusHandler = statusHandler;
    }

    /**
     * Puts the received messages not handled before the last exit in the inbox, then starts the
     * session and writer threads.
     */
    public void start() {
        try {
            ProtocolMessage[] pending = received.loadAll();
            for (int i = 0; i < pending.length; i++) {
                inbox.offer(pending[i]);
            }
        } catch (WrappedException e) {
            Log.logException("Unable to load received messages", e);
        }
        new Thread(this, "SessionThread").start();
        new Thread(new Runnable() {
            public void run() {
                writerLoop();
            }
        }, "SessionWriter").start();
    }

    /**
     * Queues a message, in fragments if it is big. A persistent one is kept in the outbox, and is
     * sent once online; any other is dropped while offline.
     */
    public void send(ProtocolMessage message) {
        try {
            ProtocolMessage[] parts = fragmenter.fragment(message);
            synchronized (queue) {
                for (int i = 0; i < parts.length; i++) {
                    if (message instanceof Persistable) {
                        outbox.store(parts[i]);
                    }
                    if (link != null) {
                        queue.addElement(parts[i]);
                    }
                }
                queue.notifyAll();
            }
        } catch (Throwable t) {
            Log.logException("Unable to send " + message, t);
        }
    }

    public void run() {
        while (!closed) {
            StreamConnection connection = null;
            try {
                statusHandler.onStatusChanged(1);
                connection = MessageSender.createConnection(Bootstrap.getPreferences().connectionType,
                    ConfigManager.getString("Comm.server"));
                DataInputStream in = new DataInputStream(connection.openInputStream());
                DataOutputStream dout = new DataOutputStream(connection.openOutputStream());
                LoginRequestMessage login = new LoginRequestMessage();
                login.value = key;
                codec.writeMessage(login, dout);
                connection.flush();
                ProtocolMessage answer = codec.readMessage(in);
                if (!(answer instanceof LoginResponseMessage) || ((LoginResponseMessage) answer).value != 1) {
                    // The service does not know the key: no reconnect.
                    Log.warn("Login refused: " + answer);
                    connection.close();
                    statusHandler.onStatusChanged(4);
                    return;
                }
                lastReceived = System.currentTimeMillis();
                synchronized (queue) {
                    queue.removeAllElements();
                    ProtocolMessage[] unacked = outbox.loadAll();
                    for (int i = 0; i < unacked.length; i++) {
                        queue.addElement(unacked[i]);
                    }
                    out = dout;
                    link = connection;
                    queue.notifyAll();
                }
                Log.info("Session online");
                statusHandler.onStatusChanged(2);
                while (true) {
                    ProtocolMessage message = codec.readMessage(in);
                    lastReceived = System.currentTimeMillis();
                    receive(message);
                }
            } catch (IOException e) {
                if (closed) {
                    return;
                }
                Log.warn("Session offline: " + e);
                closeLink(connection);
                statusHandler.onStatusChanged(0);
                statusHandler.onConnectionLost();
            } catch (Throwable t) {
                Log.logException("Session error", t);
                closeLink(connection);
                statusHandler.onStatusChanged(3);
            }
            try {
                Thread.sleep(connectInterval);
            } catch (InterruptedException e) {
                // try again now
            }
        }
    }

    private void receive(ProtocolMessage message) throws WrappedException {
        if (message instanceof AcknowledgementMessage) {
            outbox.remove(message.corrId);
        } else if (message instanceof PingMessage) {
            // answer to our PING
        } else if (message instanceof Persistable || message instanceof MessageFragment) {
            if (RuntimeState.acceptId(message.id)) {
                received.store(message);
                inbox.offer(message);
            }
            AcknowledgementMessage ack = new AcknowledgementMessage();
            ack.corrId = message.id;
            synchronized (queue) {
                queue.addElement(ack);
                queue.notifyAll();
            }
        } else {
            inbox.offer(message);
        }
    }

    /**
     * Writes the queue while online; when nothing was queued for pingInterval ms, writes a PING,
     * and closes a link that stayed silent for connectTimeout ms.
     */
    private void writerLoop() {
        while (!closed) {
            StreamConnection connection;
            DataOutputStream dout;
            ProtocolMessage next = null;
            synchronized (queue) {
                if (link == null || queue.isEmpty()) {
                    try {
                        queue.wait(pingInterval);
                    } catch (InterruptedException e) {
                        // go on
                    }
                }
                connection = link;
                dout = out;
                if (connection == null) {
                    continue;
                }
                if (!queue.isEmpty()) {
                    next = (ProtocolMessage) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
            }
            try {
                if (next == null) {
                    if (System.currentTimeMillis() - lastReceived > connectTimeout) {
                        throw new IOException("Nothing received for " + connectTimeout + " ms");
                    }
                    next = new PingMessage();
                }
                Log.debug("Write out message: " + next);
                codec.writeMessage(next, dout);
                connection.flush();
            } catch (Throwable t) {
                Log.warn("Session write failed: " + t);
                closeLink(connection);
            }
        }
    }

    /**
     * Ends the session at exit: closes the link, and neither thread goes on.
     */
    public void close() {
        closed = true;
        closeLink(link);
    }

    /**
     * Takes the link offline and closes it; the session thread then fails its read and reconnects.
     */
    private void closeLink(StreamConnection connection) {
        synchronized (queue) {
            if (link == connection) {
                link = null;
                out = null;
            }
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable t) {
            // already closed
        }
    }
}
