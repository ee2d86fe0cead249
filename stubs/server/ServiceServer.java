/*
 * A stand-in for the service's server, for running and testing the app on this machine; the real
 * server is not to be had. It speaks the app's own protocol through the app's message classes and
 * codec (package unnamed), on the address that Comm.server names in /config.properties, and serves
 * on that one port both the socket transport (a connection whose first byte is the frame magic
 * 0x6F) and HTTP: the duplex channel (Comm.duplex.uri) and attachment upload and download
 * (MMS.remote.upload.uri, MMS.remote.download.uri). What it answers: Service. Its state (users,
 * contacts, credits, texts, undelivered messages, attachments) survives a restart in a state file.
 *
 * Start: java -cp <app classes>:<resources>:<MicroEmulator jars> server.ServiceServer [state-file]
 * (state file by default server-state.dat in the working directory). Console lines:
 *   call <phone> <from-number>   a call from outside reaches the user (FWD_CALL)
 *   ad <phone> <url> <ad-phone> <text>  sends the user a text with an ad that links to the URL
 *                                and offers a call to the ad's phone number
 *   quit                         saves the state and stops
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.Log;
import unnamed.ProtocolMessage;
import unnamed.MessageCodec;
import unnamed.MidletHolder;

/**
 * Accepts connections on one port and gives each its own thread, which peeks at the first byte to
 * choose between the framed socket protocol and a minimal HTTP/1.0 handler. Every connection that
 * carries messages to the phone is a Link, whose queue is drained by a writer thread of its own,
 * so replies from Service never block the reader. For HTTP duplex, a GET creates a Link registered
 * in sessions under an id sent as the JSESSIONID cookie; later POSTs carrying that cookie feed
 * their frames to Service, and replies travel back on the GET socket. Closing a Link removes its
 * session and detaches it from Service, while a daemon thread saves changed state each second.
 */
public final class ServiceServer {

    static final MessageCodec codec = MessageCodec.getDefault();
    static Service service;
    static final Map<String, Link> sessions = new HashMap<String, Link>();
    static String duplexUri;
    static String uploadUri;
    static String downloadUri;
    /** A link that received nothing for this long is closed (the app pings every 10 s). */
    static int idleTimeout;

    /** One connection to a phone: a socket session, or the GET stream of an HTTP duplex session. */
    static final class Link {
        private static final byte[] END = new byte[0];
        final Socket socket;
        final String sid;
        ServiceUser user;
        volatile long lastIn = System.currentTimeMillis();
        private volatile boolean closed;
        private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

        Link(Socket socket, String sid) {
            this.socket = socket;
            this.sid = sid;
            new Thread("Writer-" + socket.getPort()) {
                public void run() {
                    try {
                        OutputStream out = socket.getOutputStream();
                        for (byte[] frame = queue.take(); frame != END; frame = queue.take()) {
                            out.write(frame);
                            out.flush();
                        }
                    } catch (Exception e) {
                        // link lost
                    }
                    close();
                }
            }.start();
        }

        void send(ProtocolMessage m) {
            try {
                queue.add(codec.encode(m));
            } catch (IOException e) {
                System.out.println("Cannot encode " + m + ": " + e);
            }
        }

        /** Closes once everything queued is written. */
        void closeAfterFlush() {
            queue.add(END);
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            queue.add(END);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
            if (sid != null) {
                synchronized (sessions) {
                    sessions.remove(sid);
                }
            }
            service.detach(this);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Properties config = new Properties();
        InputStream in = ServiceServer.class.getResourceAsStream("/config.properties");
        if (in == null && new File("src/main/resources/config.properties").exists()) {
            in = new FileInputStream("src/main/resources/config.properties");
        }
        if (in != null) {
            config.load(in);
            in.close();
        } else {
            System.out.println("No /config.properties on the class path: defaults used");
        }
        String address = config.getProperty("Comm.server", "localhost:8765");
        String host = address.substring(0, address.lastIndexOf(':'));
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        duplexUri = config.getProperty("Comm.duplex.uri", "/duplex");
        uploadUri = config.getProperty("MMS.remote.upload.uri", "/upload");
        downloadUri = config.getProperty("MMS.remote.download.uri", "/download");
        idleTimeout = 2 * Integer.parseInt(config.getProperty("Comm.connectTimeout", "30000"));
        File stateFile = new File(args.length > 0 ? args[0] : "server-state.dat");

        Log.setLevel(2);
        service = new Service(config, stateFile);
        service.load();
        MidletHolder.setIdSource(service);
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        System.out.println("Service stand-in on " + host + ":" + port + ", state in " + stateFile.getAbsolutePath());

        Thread saver = new Thread("Saver") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        service.saveIfChanged();
                    } catch (Exception e) {
                        System.out.println("Cannot save the state: " + e);
                    }
                }
            }
        };
        saver.setDaemon(true);
        saver.start();
        new Thread("Accept") {
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread("Conn-" + s.getPort()) {
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        System.out.println("Accept failed: " + e);
                    }
                }
            }
        }.start();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.trim().equals("quit")) {
                service.saveIfChanged();
                System.exit(0);
            }
            try {
                service.console(line);
            } catch (Exception e) {
                System.out.println("Failed: " + e);
            }
        }
        // No console (stdin closed): keep serving.
    }

    static void serve(Socket s) {
        Link link = null;
        try {
            s.setSoTimeout(idleTimeout);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == 0x6F) {
                link = new Link(s, null);
                DataInputStream din = new DataInputStream(in);
                while (true) {
                    ProtocolMessage m = codec.readMessage(din);
                    link.lastIn = System.currentTimeMillis();
                    service.handle(link, m);
                }
            } else if (first != -1) {
                http(s, in);
            }
        } catch (EOFException e) {
            // closed by the phone
        } catch (Exception e) {
            if (!(e instanceof SocketTimeoutException) && !(e instanceof java.net.SocketException)) {
                System.out.println("Connection failed: " + e);
            }
        } finally {
            if (link != null) {
                link.close();
            } else {
                try {
                    s.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
    }

    static void http(Socket s, InputStream in) throws IOException {
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String method = request[0];
        String target = request.length > 1 ? request[1] : "/";
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new HashMap<String, String>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        OutputStream out = s.getOutputStream();
        if (method.equals("GET") && path.equals(duplexUri)) {
            duplex(s, in, out);
            return;
        }
        byte[] body = method.equals("POST") ? readBody(in, headers) : new byte[0];
        if (method.equals("POST") && path.equals(duplexUri)) {
            String cookie = headers.get("cookie");
            String sid = cookie == null ? null : cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
            Link link;
            synchronized (sessions) {
                link = sid == null ? null : sessions.get(sid);
            }
            if (link == null || body.length == 0 || body[0] != 'P') {
                respond(out, 404, "Not Found", "text/plain", "No such session".getBytes("UTF-8"));
                return;
            }
            DataInputStream frames = new DataInputStream(new ByteArrayInputStream(body, 1, body.length - 1));
            link.lastIn = System.currentTimeMillis();
            while (frames.available() > 0) {
                service.handle(link, codec.readMessage(frames));
            }
            respond(out, 200, "OK", "application/octet-stream", new byte[] {'P'});
        } else if (method.equals("POST") && path.equals(uploadUri) && !service.isUser(query.get("id"))) {
            respond(out, 403, "Forbidden", "text/plain", "No such account".getBytes("UTF-8"));
        } else if (method.equals("POST") && path.equals(uploadUri)) {
            String ref = service.upload(body);
            System.out.println("Upload from account " + query.get("id") + ", type " + query.get("type") + ", "
                + body.length + " bytes: " + ref);
            respond(out, 200, "OK", "text/plain", ref.getBytes("UTF-8"));
        } else if (method.equals("GET") && path.equals(downloadUri)) {
            byte[] data = service.download(String.valueOf(query.get("refid")));
            System.out.println("Download " + query.get("refid") + (data == null ? ": gone" : ": " + data.length + " bytes"));
            if (data == null) {
                respond(out, 410, "Gone", "text/plain", "Expired".getBytes("UTF-8"));
            } else {
                respond(out, 200, "OK", "application/octet-stream", data);
            }
        } else {
            respond(out, 404, "Not Found", "text/plain", "Not found".getBytes("UTF-8"));
        }
    }

    /** The GET stream of a duplex session: 'P', then the frames for the phone until either side closes. */
    static void duplex(Socket s, InputStream in, OutputStream out) throws IOException {
        String sid = Long.toString(System.nanoTime(), 36) + Integer.toString(s.getPort(), 36);
        // Known before the phone reads the 'P' and posts its first frame; nothing goes to the link
        // before that.
        Link link = new Link(s, sid);
        synchronized (sessions) {
            sessions.put(sid, link);
        }
        out.write(("HTTP/1.0 200 OK\r\nSet-Cookie: JSESSIONID=" + sid + "; Path=/\r\n"
            + "Content-Type: application/octet-stream\r\nConnection: close\r\n\r\nP").getBytes("ISO-8859-1"));
        out.flush();
        try {
            s.setSoTimeout(5000);
            while (true) {
                try {
                    if (in.read() < 0) {
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    if (System.currentTimeMillis() - link.lastIn > idleTimeout) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // closed
        } finally {
            link.close();
        }
    }

    static void respond(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.0 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
            + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        DataInputStream din = new DataInputStream(in);
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                byte[] chunk = new byte[n];
                din.readFully(chunk);
                body.write(chunk);
                readLine(in);
            }
            while (readLine(in).length() > 0) {
                // trailers
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        din.readFully(body);
        return body;
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
