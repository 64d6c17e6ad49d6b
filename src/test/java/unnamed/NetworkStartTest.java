/*
 * Checks the wire format and the networked start-up. Payload builds a frame from ByteWriter
 * records, ResponsePacket splits a reply into fields by id, and DataReader reads a field back.
 * SocketManager and SocketClient carry frames over a socket, and NetworkConnector carries them
 * over HTTP. Each test begins with home(), which brings the app to the main screen after the login
 * batch. Tests then either check the log that Phone keeps, or point AppConfig.serverHost at a
 * local ServerSocket that feeds chosen bytes, restoring the host in finally. otherPhone opens a
 * second, independent connection to reach server-side state, such as an SMS code or a second login
 * for the same user.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The start-up over the network as the app runs it against the stand-in: the probes, the login
 * batch, socket mode, the index ticker, the idle refresh and the "logged in elsewhere" push.
 */
public class NetworkStartTest {

    /** The main screen after login; a new run of the app (no session key) if it has ended. */
    static MainScreen home() throws Exception {
        Phone.log();
        // If an earlier test ended the app, a zero session key makes the restart act like a new
        // run.
        if (Phone.server != null && !Phone.running()) {
            AppConfig.sessionKey = 0;
            Phone.restart();
        }
        Phone.start();
        // Any screen other than the login screen is replaced by a fresh main scene (1000), so
        // every test starts from the same scene.
        if (!(Phone.scene() instanceof LoginScreen)) {
            Phone.canvas().replaceAllScenes(1000, true);
        }
        return Phone.waitScene(MainScreen.class, 1000);
    }

    static int count(String text, String part) {
        int n = 0;
        // Advancing by one from each match also counts overlapping matches, so count("aaa", "aa")
        // is 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** The same user on another phone: one request record straight to the stand-in, the reply's record back. */
    static DataReader otherPhone(ByteWriter request) throws Exception {
        SocketClient phone = new SocketClient();
        phone.connect();
        byte[] data = new Payload(request, 100).getData();
        phone.send(data, data.length);
        byte[][] reply = new byte[1][];
        // receive() returns null until a whole frame is in. The one-slot array lets the lambda
        // keep the frame it got.
        Phone.waitUntil("the reply", () -> (reply[0] = phone.receive()) != null, 10000);
        phone.disconnect();
        ResponsePacket packet = new ResponsePacket();
        packet.onReceive(reply[0]);
        // Returns only the field whose id matches the request's own id.
        return new DataReader(packet.getField(request.getId()));
    }

    @Test
    public void payloadFramesParseBackIntoFieldsThatDataReaderReads() throws Exception {
        home();
        long key = AppConfig.sessionKey;
        ByteWriter login = new ByteWriter(2926);
        // The values cover edge cases: a negative byte, 65535 read back as an unsigned short, -2
        // as a signed short, negative int and long values, and a UTF-8 string.
        login.writeByte(-5);
        login.writeShort(65535);
        login.writeShort(-2);
        login.writeInt(-123456);
        login.writeLong(-2L);
        login.writeString("上证指数");
        Vector codes = new Vector();
        codes.addElement("SH000001");
        codes.addElement("SZ399001");
        login.writeStrings(codes);
        login.writeBytes("}:{".getBytes());
        // A short count of 2 followed by two ints is the layout that readIntArray reads back as
        // {7, -7}.
        login.writeShort(2);
        login.writeInt(7);
        login.writeInt(-7);
        byte[] frame = new Payload(new ByteWriter[] {login, new ByteWriter(2913)}, 1000).getData();
        ResponsePacket packet = new ResponsePacket();
        byte[] junk = "HTTP/1.1 200 OK\r\n\r\n".getBytes();
        // HTTP header text is placed before the frame, and onReceive must skip it to find the
        // records.
        byte[] data = Arrays.copyOf(junk, junk.length + frame.length);
        System.arraycopy(frame, 0, data, junk.length, frame.length);
        packet.onReceive(data);
        // Two records went in and four fields come out. Field 2925 carries the session key, and
        // 2913 and 2207 are empty.
        assertEquals(4, packet.fields.size());
        assertEquals(key, new DataReader(packet.getField(2925)).readLong());
        assertEquals(0, packet.getField(2913).length);
        assertEquals(0, packet.getField(2207).length);
        DataReader reader = new DataReader(packet.getField(2926));
        assertEquals(-5, reader.readByte());
        assertEquals(65535, reader.readUnsignedShort());
        assertEquals(-2, reader.readSignedShort());
        assertEquals(-123456, reader.readInt());
        assertEquals(-2L, reader.readLong());
        assertEquals("上证指数", reader.readUtf8());
        assertEquals(codes, reader.readStringVector());
        assertArrayEquals("}:{".getBytes(), reader.readByteArray());
        assertArrayEquals(new int[] {7, -7}, reader.readIntArray());
        // Reading past the field's end returns -1 instead of throwing.
        assertEquals(-1, reader.readByte());

        // The handshake goes alone: no session key, no index ticker.
        packet = new ResponsePacket();
        packet.onReceive(new Payload(new ByteWriter(1000), 100).getData());
        assertEquals(1, packet.fields.size());

        // A frame cut short keeps the records before the cut.
        packet = new ResponsePacket();
        // Dropping 3 bytes cuts off the last record, 2207, while the three earlier records are
        // kept.
        packet.onReceive(Arrays.copyOf(frame, frame.length - 3));
        assertEquals(3, packet.fields.size());
        assertNull(packet.getField(2207));
    }

    @Test
    public void socketClientReadsWholeFramesAndRejectsAnythingElse() throws Exception {
        home();
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String host = AppConfig.serverHost;
        // The host is swapped only for connect() and restored right after, so the rest of the app
        // is unaffected.
        AppConfig.serverHost = "127.0.0.1:" + server.getLocalPort();
        SocketClient client = new SocketClient();
        client.connect();
        AppConfig.serverHost = host;
        Socket s = server.accept();
        assertNull(client.receive());

        ByteWriter ticker = new ByteWriter(2207);
        ticker.writeString("}:{");
        byte[] frame = new Payload(new ByteWriter[] {ticker}, 1000).getData();
        OutputStream out = s.getOutputStream();
        // Only 5 bytes go out now and the rest 300 ms later. receive() must keep returning null
        // until it can return the whole frame as one array.
        out.write(frame, 0, 5);
        out.flush();
        new Thread(() -> {
            try {
                Thread.sleep(300);
                out.write(frame, 5, frame.length - 5);
            } catch (Exception e) {
                // the test fails below
            }
        }).start();
        byte[][] got = new byte[1][];
        Phone.waitUntil("a frame", () -> (got[0] = client.receive()) != null, 5000);
        assertArrayEquals(frame, got[0]);

        // Text that does not start a frame makes receive() throw, and the test checks the
        // exception's message.
        out.write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
        Thread.sleep(200);
        try {
            client.receive();
            fail();
        } catch (Exception e) {
            assertEquals("PACKAGE_ILLEGIMATE", e.getMessage());
        }
        client.disconnect();
        server.close();
    }

    @Test
    public void socketProbeWinsAndTheLoginBatchReachesTheMainScreen() throws Exception {
        home();
        String log = Phone.log();
        assertEquals(1, AppConfig.networkChoice);
        assertEquals("127.0.0.1:" + Phone.server.getPort(), AppConfig.serverHost);
        assertTrue(log, log.contains("socks 203.0.113.42:12346 ids 1000 -> reply 1000"));
        assertTrue(log, log.contains("socket ids 2926 2913 2902 2914 2207 -> reply 2926 2913 2902 2914 2207"));
        assertEquals(1, new RecordStoreStorage("dazhihui").getInt("GPRS_CHOICE", 0));
        assertTrue(AppConfig.sessionKey != 0);
        // lastReceivedTime must be 0 after this login.
        assertEquals(0L, AppConfig.lastReceivedTime);
        assertTrue(AppConfig.homeTickerTexts.size() > 0 && AppConfig.quoteTickerTexts.size() > 0 && AppConfig.listTickerTexts.size() > 0);
        assertEquals("沪", AppConfig.indexTickerRows[0].getName());
        // Three index ticker rows, the first named 沪.
        assertEquals(3, AppConfig.indexTickerRows.length);
    }

    @Test
    public void indexTickerRefreshesOnTheMainScreen() throws Exception {
        home();
        StockRowView[] before = AppConfig.indexTickerRows;
        int from = Phone.log().length();
        // The wait compares array references, so a refresh must put a new array in place rather
        // than fill in the old one.
        Phone.waitUntil("the index ticker to refresh", () -> AppConfig.indexTickerRows != before, 25000);
        assertTrue(Phone.log().substring(from).contains("http POST / ids 2925 2207 2207 -> reply 2207"));
    }

    static boolean whole(StockRowView[] items) {
        for (int i = 0; i < items.length; i++) {
            // An empty array counts as whole.
            if (items[i] == null) {
                return false;
            }
        }
        return true;
    }

    /** An index ticker whose second item can't be read is no answer and leaves a whole ticker shown. */
    @Test
    public void tickerWithAnItemThatCantBeReadKeepsAWholeTicker() throws Exception {
        home();
        ByteWriter ticker = new ByteWriter(2207);
        ticker.writeShort(2);
        ticker.writeString("沪");
        ticker.writeByte(2);
        ticker.writeInt(300000);
        ticker.writeInt(299000);
        ticker.writeInt(33);
        ticker.writeString("深");
        // The second item is broken, so only one of the two announced items can be read.
        ticker.writeByte(-1); // decimals no row can be built with
        ticker.writeInt(1000000);
        ticker.writeInt(990000);
        ticker.writeInt(100);
        byte[] frame = new Payload(ticker, 100).getData();
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                        int length = 0;
                        // Reads header lines up to the blank line, keeps Content-Length, then
                        // consumes the body before sending the fixed frame.
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        in.readFully(new byte[length]);
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes());
                        s.getOutputStream().write(frame);
                    }
                }
            } catch (Exception e) {
                // server closed
            }
        });
        t.setDaemon(true);
        t.start();
        String host = AppConfig.serverHost;
        NetworkConnector connector = new NetworkConnector();
        try {
            AppConfig.serverHost = "127.0.0.1:" + server.getLocalPort();
            // The request is put straight into the private queue, and run() is called on the test
            // thread, so the exchange is over when run returns.
            Phone.<Vector>field(connector, "requestQueue").addElement(new Payload(new ByteWriter(2207), 0));
            connector.run();
        } finally {
            AppConfig.serverHost = host;
            server.close();
        }
        // The broken ticker does not count as an answer, and the rows shown before it stay whole.
        assertFalse(connector.isDone());
        assertTrue(whole(AppConfig.indexTickerRows));

        ResponsePacket reply = new ResponsePacket();
        reply.onReceive(frame);
        // The same reply also goes through a screen's handleResponse; a minimal BaseScreen with an
        // empty enter is enough for that.
        new BaseScreen(1000) {
            public void enter() {
            }
        }.handleResponse(reply);
        assertTrue(whole(AppConfig.indexTickerRows));
    }

    /** Threads running a socket's read and send loop. */
    static int socketLoops() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // One matching frame is counted per thread that has SocketManager.run on its
                // stack.
                n += frame.getClassName().equals("unnamed.SocketManager") && frame.getMethodName().equals("run") ? 1 : 0;
            }
        }
        return n;
    }

    /** The socket started again while it runs is read by one loop, the new one, and stays up. */
    @Test
    public void socketStartedAgainRunsOneLoop() throws Exception {
        home();
        Phone.type("03");
        Phone.waitScene(StockQuoteScreen.class, 2000);
        SocketManager connection = Phone.canvas().connection;
        Phone.waitUntil("the socket", connection::isConnected, 20000);
        int loops = socketLoops();
        int from = Phone.log().length();
        // Restarting a socket that is running must leave the same number of read loops, checked
        // after the quote is asked again over it and a further 500 ms.
        connection.start();
        Phone.waitUntil("the quote asked again over the new socket",
                () -> Phone.log().substring(from).contains("socket ids 2925 2200"), 20000);
        Phone.pause(500);
        assertEquals(loops, socketLoops());
        assertTrue(connection.isConnected());
    }

    /** A ticker row of small values: price under one unit, a change under one unit down, a small amount. */
    @Test
    public void indexTickerRowShowsSmallValues() throws Exception {
        home();
        StockRowView row = new StockRowView("沪", 2, 88, 100, 123);
        // The row's private texts field holds the four strings that are drawn.
        assertArrayEquals(new String[] {"沪", "0", "-0.12", "0.0123"}, (String[]) Phone.field(row, "texts"));
    }

    @Test
    public void requestsGoOverTheSocketAndTheIdlePageRefreshes() throws Exception {
        home();
        int from = Phone.log().length();
        Phone.type("03");
        Phone.waitScene(StockQuoteScreen.class, 2000);
        assertEquals("SH000001", AppConfig.stockCode);
        Phone.waitUntil("the quote and its idle refresh",
                () -> count(Phone.log().substring(from), "socket ids 2925 2200 2201 2203 2204 2206 2205 2207 -> reply") >= 2, 25000);
        assertTrue(Phone.canvas().connection.isConnected());
    }

    /** A redirect (302) is asked again at its Location, also on a screen with no busy sign (the keypad). */
    @Test
    public void redirectIsFollowedOnAScreenWithNoBusySign() throws Exception {
        home();
        // A tap 20 pixels in from the top-right corner opens the keypad (1400), a screen with no
        // busy sign.
        Phone.tap(Phone.canvas().getWidth() - 20, 10);
        StockMenuScreen keypad = Phone.waitScene(StockMenuScreen.class, 1400);
        ResponsePacket redirect = new ResponsePacket();
        // A 302 reply is built by hand and handed straight to the keypad, so no server has to send
        // a redirect.
        redirect.responseCode = 302;
        redirect.redirectUrl = "http://" + AppConfig.serverHost + "/wap/moved/index.wml";
        int from = Phone.log().length();
        keypad.handleResponse(redirect);
        Phone.waitUntil("the page at the Location",
                () -> Phone.log().substring(from).contains("POST /wap/moved/index.wml -> wml"), 20000);
    }

    /** Reads what the app sends on this socket until it closes it; returns the seconds that took. */
    static long secondsToClose(Socket s) throws Exception {
        long start = System.currentTimeMillis();
        // With a 90-second read timeout, an app that never closes the socket fails the test
        // instead of hanging it. The loop drains bytes until end of stream.
        s.setSoTimeout(90000);
        InputStream in = s.getInputStream();
        while (in.read() >= 0) {
            // the request
        }
        // Whole seconds only, truncated by integer division.
        return (System.currentTimeMillis() - start) / 1000;
    }

    @Test
    public void socketDropsAnAnswerThatIsNoFrameAndAStalledRead() throws Exception {
        home();
        String host = AppConfig.serverHost;
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(20000);
        try {
            AppConfig.serverHost = "127.0.0.1:" + server.getLocalPort();
            // Dropping the current socket makes the next request open one to the local server.
            Phone.canvas().connection.cleanup();
            Phone.type("03");
            Socket s = server.accept();
            s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
            // An answer that is not a frame gets the socket closed within 5 seconds.
            assertTrue(secondsToClose(s) < 5);
            s = server.accept();
            s.getOutputStream().write(new byte[] {'{', (byte) 0x98, 0x08, 0, 0, 10, 0, 1, 2});
            // A frame start that is never completed leaves the read waiting, and the app drops the
            // socket only after a stall of 55 to 70 seconds.
            long stalled = secondsToClose(s);
            assertTrue("closed after " + stalled + " s", stalled >= 55 && stalled <= 70);
            Phone.waitUntil("the socket left", () -> !Phone.canvas().connection.isConnected(), 2000);
        } finally {
            AppConfig.serverHost = host;
            server.close();
        }
        int from = Phone.log().length();
        // With the host restored, the page's refresh must come over a newly opened socket.
        Phone.waitUntil("the page refreshed over a new socket",
                () -> Phone.log().substring(from).contains("socket ids 2925 2200"), 20000);
    }

    @Test
    public void loggedInElsewhereEndsTheApp() throws Exception {
        home();
        String phone = "13800138000";
        ByteWriter sms = new ByteWriter(2903);
        sms.writeString(phone);
        assertEquals(0, otherPhone(sms).readByte());
        // The server logs the SMS it sends, and the regex takes the six-digit code from that log
        // line.
        Matcher code = Pattern.compile("SMS to " + phone + ": (\\d{6})").matcher(Phone.log());
        assertTrue(code.find());
        ByteWriter verify = new ByteWriter(2904);
        verify.writeInt(Integer.parseInt(code.group(1)));
        verify.writeString(phone);
        DataReader verified = otherPhone(verify);
        assertEquals(0, verified.readByte());
        // A status of 0 is followed by the new user id.
        String user = String.valueOf(verified.readInt());
        RecordStoreStorage store = new RecordStoreStorage("dazhihui");
        store.putString("USER_ID", user);
        store.putString("PHONE_NUMBER", phone);
        AppConfig.sessionKey = 0;
        // With the user stored and a zero session key, the restart logs in as that user.
        Phone.restart();
        Phone.waitScene(MainScreen.class, 1000);
        assertEquals(user, AppConfig.userId);
        // The stored user and phone are cleared so that later restarts do not log in as this user.
        store.putString("USER_ID", "");
        store.putString("PHONE_NUMBER", "");

        ByteWriter login = new ByteWriter(2926);
        login.writeInt(Integer.parseInt(user));
        login.writeString(phone);
        // The same user logs in again from the second connection.
        assertEquals(0, otherPhone(login).readByte());
        Phone.type("03");
        // The app's next request is answered with the logged-in-elsewhere message (914), and the
        // app keeps running until FIRE is pressed on it.
        Phone.waitScene(MessageScreen.class, 914);
        assertTrue(Phone.running());
        Phone.canvas().keyPressed(Phone.FIRE);
        Phone.waitUntil("the app to end", () -> !Phone.running(), 10000);
    }
}
