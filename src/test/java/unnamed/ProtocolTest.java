/*
 * These tests check frames through MessageCodec's default instance and through MessageFragmenter,
 * without a running session. One test sends every message type through encode and decode and
 * expects the same bytes back. Another expects an unused type and a frame with a damaged first
 * byte to be refused with an IOException. A large text is split by one fragmenter and rebuilt by a
 * second one. The last test opens a DuplexConnection to a local ServerSocket that answers with a
 * cookie that has no attributes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Frames through the app's own codec and fragmenter, as the session sends and reads them.
 */
public class ProtocolTest {
    private final MessageCodec codec = MessageCodec.getDefault();

    @Test
    public void everyTypeGoesThroughTheCodecAndBack() throws IOException {
        // Type 17 is skipped here, because the next test expects createMessage to throw for it.
        for (byte type = 1; type <= 26; type++) {
            if (type == 17) {
                continue;
            }
            ProtocolMessage message = codec.createMessage(type);
            // The id is 1000 plus the type, for example 1005 for type 5, so each round trip checks
            // its own value.
            message.id = 1000 + type;
            message.corrId = 77;
            byte[] frame = codec.encode(message);
            ProtocolMessage read = codec.decode(frame);
            assertEquals(type, read.getType());
            assertEquals(message.getClass(), read.getClass());
            assertEquals(1000 + type, read.id);
            assertEquals(77, read.corrId);
            // Encoding the decoded message must give the same bytes again, which also covers
            // fields not compared one by one.
            assertArrayEquals("type " + type, frame, codec.encode(read));
        }
    }

    @Test
    public void unknownTypeAndBrokenFrameAreRefused() throws IOException {
        try {
            codec.createMessage((byte) 17);
            fail("type 17 is unused");
        } catch (IOException expected) {
        }
        byte[] frame = codec.encode(new PingMessage());
        // Zeroing the first byte must make decode throw an IOException.
        frame[0] = 0;
        try {
            codec.decode(frame);
            fail("bad magic");
        } catch (IOException expected) {
        }
    }

    @Test
    public void bigTextGoesInFragmentsAndComesBackWhole() throws Exception {
        StartTest.startApp(); // fragment ids come from the app's id source
        TextMessage text = new TextMessage();
        text.id = 42;
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            body.append("line ").append(i).append('\n');
        }
        text.text = body.toString();
        MessageFragmenter sender = new MessageFragmenter(1000, codec);
        ProtocolMessage[] fragments = sender.fragment(text);
        // The expected count is the encoded length divided by 1000, plus one; for example, 3500
        // bytes gives 3 + 1 = 4 fragments.
        assertEquals(codec.encode(text).length / 1000 + 1, fragments.length);
        // Fragmenting leaves the original message's id unchanged.
        assertEquals(42, text.id);
        MessageFragmenter receiver = new MessageFragmenter(1000, codec);
        for (int i = 0; i < fragments.length - 1; i++) {
            assertEquals(42, fragments[i].corrId);
            // Each fragment except the last goes through a full encode and decode, and reassemble
            // returns null until the text is complete.
            assertNull(receiver.reassemble(codec.decode(codec.encode(fragments[i]))));
        }
        TextMessage whole = (TextMessage) receiver.reassemble(fragments[fragments.length - 1]);
        assertEquals(text.text, whole.text);
        assertEquals(42, whole.id);
    }

    /** A session cookie with no attributes after the ID ("JSESSIONID=ab12") still opens the HTTP link. */
    @Test
    public void aBareSessionCookieOpensTheHttpLink() throws Exception {
        StartTest.startApp(); // the link's path comes from the app's config
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // The server reads request header lines until the blank line that ends them.
                    while (in.readLine().length() > 0) {
                    }
                    // The reply sets a cookie with no attributes after the ID and sends a one-byte
                    // body.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\nSet-Cookie: JSESSIONID=ab12\r\n\r\nP".getBytes());
                    s.close();
                } catch (IOException e) {
                }
            }
        }.start();
        try {
            // The constructor must return without throwing; the connection is then closed at once.
            new DuplexConnection("127.0.0.1:" + server.getLocalPort()).close();
        } finally {
            // The server socket is closed even if opening the link fails.
            server.close();
        }
    }
}
