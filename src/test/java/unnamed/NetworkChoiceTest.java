/*
 * Forces the app's start-up detection into the case where both the raw-socket probe and the
 * gateway probe fail, then checks what each row of the resulting network list does. networkList
 * points the app's proxies at a local server that answers every connection with HTTP 400,
 * completing a SOCKS reply first when the client opens with one, and waits until an LCDUI List
 * replaces the canvas. Each test then switches Phone to a data file with useServer, picks a row
 * with pick, and compares AppConfig.networkChoice and the log written after the pick with the
 * transport that row stands for. The first test instead refuses only the socket probe and checks
 * that the gateway probe alone gets through. Log offsets taken before the action keep earlier
 * runs' lines out of the checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Network detection when neither probe gets through: the list of networks, and the handshake and
 * login sent the way the user picks there.
 */
public class NetworkChoiceTest {

    /**
     * Starts (or starts again) the app with its proxies at a port that answers everything as the
     * egress box of a network with no way out does: HTTP 400, also behind a SOCKS CONNECT, where
     * the raw-socket probe reads it as a bad frame marker. Returns the list of networks shown.
     */
    static List networkList() throws Exception {
        // Port 0 takes any free port, bound to loopback only.
        ServerSocket box = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = box.accept()) {
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        // A first byte of 5 is a SOCKS5 greeting. The next byte counts the offered
                        // methods, which are skipped, and 5, 0 accepts without authentication.
                        if (in.read() == 5) {
                            in.skip(in.read());
                            out.write(new byte[] {5, 0});
                            byte[] head = new byte[4];
                            in.read(head);
                            // The request's fourth byte is the address type. Type 1 is IPv4, whose
                            // 4 address bytes plus 2 port bytes give 6. Any other type is read as
                            // a length byte, so that many bytes plus the 2 port bytes are skipped.
                            in.skip(head[3] == 1 ? 6 : in.read() + 2);
                            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                        }
                        // Sent whether or not SOCKS came first. A plain HTTP probe gets the 400
                        // directly, and a SOCKS client gets it through the tunnel.
                        out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                        out.flush();
                        // Holds each connection for 200 ms before the try-with-resources closes it
                        // and the next accept runs.
                        Thread.sleep(200);
                    }
                }
            } catch (Exception e) {
                // box closed
            }
        });
        // A daemon thread cannot keep the JVM alive. Its loop ends when box.close() makes accept
        // throw.
        t.setDaemon(true);
        t.start();
        Phone.proxies(box.getLocalPort());
        launch();
        // Detection can take a while with every probe failing, hence the 40-second limit.
        Phone.waitUntil("the list of networks", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof List, 40000);
        // Closed once the list is shown, so connections made after the pick reach whatever server
        // useServer sets up.
        box.close();
        return (List) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Starts the app, or starts it again as a new run would (no session key), with the proxies as set. */
    static void launch() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Phone.startWithoutServer();
        } else {
            // A zero session key makes the restart behave like a new run of the app.
            AppConfig.sessionKey = 0;
            Phone.restart();
        }
    }

    /** The stand-in's data file with these lines added. */
    static String data(String lines) throws Exception {
        // Naming the file by the lines' hashCode gives each set of extra lines its own file under
        // target. The base file is read as UTF-8, and the lines are appended after a newline.
        java.nio.file.Path p = java.nio.file.Paths.get("target", "market-" + lines.hashCode() + ".txt");
        java.nio.file.Files.write(p, (new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/market.txt")), "UTF-8")
                + "\n" + lines + "\n").getBytes("UTF-8"));
        return p.toString();
    }

    /** Picks a row of the list as a user does: UP or DOWN to it, then the right soft key (确定). */
    static void pick(List list, int row) {
        // At most four presses. If the row is still not reached, the assertion below fails instead
        // of looping forever.
        for (int i = 0; i < 4 && list.getSelectedIndex() != row; i++) {
            Phone.button(list.getSelectedIndex() < row ? "DOWN" : "UP");
        }
        assertEquals(row, list.getSelectedIndex());
        Phone.button("SOFT2");
    }

    @Test
    public void gatewayProbeWinsWhenTheSocketProbeFails() throws Exception {
        Phone.log();
        Phone.useServer("stubs/market.txt");
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The SOCKS port is taken from a socket that is closed right away, so the socket probe's
        // connect is refused while the HTTP proxy port set by useServer still answers.
        System.setProperty("socksProxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        int from = Phone.log().length();
        launch();
        Phone.waitScene(MainScreen.class, 1000);
        assertEquals(2, AppConfig.networkChoice);
        // The gateway probe wins, so the server address becomes the HTTP proxy's own host and
        // port.
        assertEquals("127.0.0.1:" + port, AppConfig.serverHost);
        String log = Phone.log().substring(from);
        assertTrue(log, log.contains("http POST http://10.0.0.172:80 [X-Online-Host: 203.0.113.42:12346] ids 1000 -> reply 1000"));
        assertTrue(log, log.contains("[X-Online-Host: 127.0.0.1:" + port + "] ids 2926 2913 2902 2914 2207 -> reply 2926 2913 2902 2914 2207"));
    }

    @Test
    public void cmwapChosenAfterBothProbesFailThenTheUpgradePrompt() throws Exception {
        Phone.log();
        List list = networkList();
        assertEquals("连接失败，建议使用自动检测方式。", list.getTicker().getString());
        // The V line makes the login reply announce a newer version, which opens the upgrade
        // prompt (102).
        Phone.useServer(data("V|5.1|http://download.example/app.jad"));
        String port = System.getProperty("http.proxyPort");
        int from = Phone.log().length();
        pick(list, 1);
        UpgradeScreen prompt = Phone.waitScene(UpgradeScreen.class, 102);
        assertEquals("5.1", AppConfig.latestVersion);
        assertEquals("http://download.example/app.jad", AppConfig.downloadUrl);
        // Waits until the prompt has its text before the key press, so the press is not lost on a
        // screen that is not ready.
        Phone.waitUntil("the prompt's text", () -> prompt.focused != null, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(MainScreen.class, 1000);
        assertEquals(2, AppConfig.networkChoice);
        // The choice is also stored under GPRS_CHOICE, so it outlives this run.
        assertEquals(2, new RecordStoreStorage("dazhihui").getInt("GPRS_CHOICE", 0));
        String log = Phone.log().substring(from);
        assertTrue(log, log.contains("http POST http://10.0.0.172:80 [X-Online-Host: 203.0.113.42:12346] ids 1000 -> reply 1000"));
        assertTrue(log, log.contains("http POST http://10.0.0.172:80 [X-Online-Host: 127.0.0.1:" + port + "] ids 2926 2913 2902 2914 2207"));
        // After picking this gateway, neither the handshake nor the login uses SOCKS.
        assertTrue(log, !log.contains("socks"));
    }

    @Test
    public void ctwapChosenAfterBothProbesFailThenTheNotice() throws Exception {
        Phone.log();
        List list = networkList();
        Phone.useServer(data("N|系统将于今晚22:00维护。"));
        String port = System.getProperty("http.proxyPort");
        int from = Phone.log().length();
        // Row 2 uses another gateway host and gives networkChoice 3. The N line's notice is shown
        // on page 101 and dismissed with FIRE.
        pick(list, 2);
        UpgradeScreen notice = Phone.waitScene(UpgradeScreen.class, 101);
        assertEquals("系统将于今晚22:00维护。", AppConfig.notice);
        Phone.waitUntil("the notice's text", () -> notice.focused != null, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitScene(MainScreen.class, 1000);
        assertEquals(3, AppConfig.networkChoice);
        String log = Phone.log().substring(from);
        assertTrue(log, log.contains("http POST http://10.0.0.200:80 [X-Online-Host: 203.0.113.42:12346] ids 1000 -> reply 1000"));
        assertTrue(log, log.contains("http POST http://10.0.0.200:80 [X-Online-Host: 127.0.0.1:" + port + "] ids 2926 2913 2902 2914 2207"));
    }

    @Test
    public void cmnetChosenAfterBothProbesFailGoesOverTheSocket() throws Exception {
        Phone.log();
        List list = networkList();
        Phone.useServer("stubs/market.txt");
        int from = Phone.log().length();
        pick(list, 0);
        Phone.waitScene(MainScreen.class, 1000);
        assertEquals(1, AppConfig.networkChoice);
        // Row 0 gives choice 1, with the handshake over SOCKS and the login batch over the socket,
        // which stays connected.
        assertTrue(Phone.canvas().connection.isConnected());
        String log = Phone.log().substring(from);
        assertTrue(log, log.contains("socks 203.0.113.42:12346 ids 1000 -> reply 1000"));
        assertTrue(log, log.contains("socket ids 2926 2913 2902 2914 2207 -> reply 2926 2913 2902 2914 2207"));
        assertTrue(log, !log.contains("http POST http://10.0.0.172"));
    }

    @Test
    public void autoDetectChosenAfterBothProbesFailProbesAgain() throws Exception {
        Phone.log();
        List list = networkList();
        Phone.useServer("stubs/market.txt");
        int from = Phone.log().length();
        // Row 3 repeats detection, and now that the server answers, the log shows both probes
        // getting through.
        pick(list, 3);
        Phone.waitScene(MainScreen.class, 1000);
        String log = Phone.log().substring(from);
        assertTrue(log, log.contains("socks 203.0.113.42:12346 ids 1000 -> reply 1000"));
        assertTrue(log, log.contains("http POST http://10.0.0.172:80 [X-Online-Host: 203.0.113.42:12346] ids 1000 -> reply 1000"));
    }
}
