package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

import standin.StandIn;

/**
 * The phone for tests: starts the stand-in server on 127.0.0.1, points the JVM's proxies at it,
 * starts the MIDlet in MicroEmulator (headless, in this JVM, record store in memory) and drives
 * the canvas with keys and taps as the emulator would.
 */
final class Phone {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static StandIn server;

    private Phone() {
    }

    static synchronized void start() throws java.io.IOException {
        if (server != null) {
            return;
        }
        server = new StandIn(0, "stubs/market.txt");
        proxies(server.start());
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                System.getProperty("midlet.class")});
        waitUntil("the canvas", () -> canvas() != null, 10000);
    }

    /** Starts the app if needed and waits for the main screen after login. */
    static MainScreen login() throws java.io.IOException {
        start();
        return waitScene(MainScreen.class, 1000);
    }

    /** True while the MIDlet (not the emulator's launcher) is the running MIDlet. */
    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(System.getProperty("midlet.class"));
    }

    /**
     * Ends the MIDlet if it runs and starts it again in the same emulator, whose record store
     * (in memory) is kept. Statics of the app's classes are kept too, so a test resets those it
     * wants read back from the record store before calling this.
     */
    static void restart() throws Exception {
        if (running()) {
            canvas().stop();
            waitUntil("the MIDlet to end", () -> !running(), 10000);
        }
        java.lang.reflect.Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((org.microemu.app.Common) instance.get(null)).initMIDlet(true);
        waitUntil("the canvas", () -> running() && canvas() != null, 10000);
    }

    /** Types a code on the main screen and waits for the quote screen's first reply to be shown. */
    static StockQuoteScreen quote(String digits) throws Exception {
        home();
        type(digits);
        StockQuoteScreen quote = waitScene(StockQuoteScreen.class, 2000);
        waitUntil("the quote", () -> field(quote, "toolBar") != null
                && field(field(quote, "priceTable"), "labels") != null, 20000);
        return quote;
    }

    /**
     * Starts the app with the proxies as a test set them (proxies()) at a port of 127.0.0.1 where
     * no stand-in runs (nothing, or the test's own listener); useServer() brings one up.
     */
    static synchronized void startWithoutServer() {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                System.getProperty("midlet.class")});
        waitUntil("the app", () -> MIDletBridge.getCurrentMIDlet() != null, 10000);
    }

    /** Stops the stand-in if one runs and starts one with this data file, the proxies pointed at it. */
    static synchronized void useServer(String data) throws java.io.IOException {
        if (server != null) {
            server.stop();
        }
        server = new StandIn(0, data);
        proxies(server.start());
    }

    static void proxies(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(port));
    }

    private static java.io.ByteArrayOutputStream out;

    /** All that was printed (the stand-in's log among it) since the first call. */
    static synchronized String log() {
        if (out == null) {
            out = new java.io.ByteArrayOutputStream();
            final java.io.PrintStream stdout = System.out;
            System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
                public void write(int b) {
                    stdout.write(b);
                    out.write(b);
                }
            }, true));
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Presses and releases a button of the phone's skin by name (SOFT1, SOFT2, UP, DOWN, SELECT, ...). */
    static void button(String name) {
        org.microemu.device.j2se.J2SEInputMethod input = (org.microemu.device.j2se.J2SEInputMethod)
                org.microemu.device.DeviceFactory.getDevice().getInputMethod();
        for (Object b : org.microemu.device.DeviceFactory.getDevice().getButtons()) {
            org.microemu.device.j2se.J2SEButton button = (org.microemu.device.j2se.J2SEButton) b;
            if (button.getName().equals(name)) {
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                pause(300);
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }

    static AppGameCanvas canvas() {
        Object current = MIDletBridge.getCurrentMIDlet() == null ? null
                : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return current instanceof AppGameCanvas ? (AppGameCanvas) current : null;
    }

    static BasePanel scene() {
        return canvas().currentScene;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the top scene is of this class (and, if given, this page id). */
    static <T extends BasePanel> T waitScene(Class<T> type, int pageId) {
        waitUntil(type.getSimpleName() + " " + pageId, () -> type.isInstance(scene())
                && (pageId == 0 || scene().getPageId() == pageId), 20000);
        return type.cast(scene());
    }

    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        canvas().keyReleased(keyCode);
        pause(300);
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    static void tap(int x, int y) {
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
        pause(300);
    }

    /** Goes back to the main screen and opens its menu entry (0 最新浏览 .. 10 系统设定) with RIGHT and FIRE. */
    static void openMenu(int entry) {
        canvas().replaceAllScenes(1000, true);
        ImageStrip menu = (ImageStrip) waitScene(MainScreen.class, 1000).focused;
        for (int i = 0; i < 11 && menu.getSelectedIndex() != entry; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** The selected row of the top scene: the menu's, or that of its focused list or table. */
    static int selected() {
        BasePanel s = scene();
        Object w = s instanceof ScrollMenu ? s : ((BaseScreen) s).focused;
        return w instanceof ScrollMenu ? ((ScrollMenu) w).getSelectedIndex()
                : w instanceof ListBox ? ((ListBox) w).getSelectedIndex() : ((PagedTableView) w).getSelectedIndex();
    }

    /** Moves the selection of the top scene to this row with UP and DOWN. */
    static void select(int row) {
        for (int i = 0; i < 50 && selected() != row; i++) {
            press(selected() < row ? DOWN : UP);
        }
        if (selected() != row) {
            throw new AssertionError("row " + row + " not reached, at " + selected());
        }
    }

    /** The text of the top scene's title bar. */
    static String title() throws Exception {
        for (java.lang.reflect.Field f : scene().getClass().getDeclaredFields()) {
            if (f.getType() == ClockTitleBar.class) {
                f.setAccessible(true);
                return (String) field(f.get(scene()), "label");
            }
        }
        return null;
    }

    /** The rows of the table focused on the top scene, once it shows one. */
    static String[][] rows() throws Exception {
        waitUntil("a table", () -> ((BaseScreen) scene()).focused instanceof PagedTableView
                && field(((BaseScreen) scene()).focused, "rows") != null, 20000);
        return (String[][]) field(((BaseScreen) scene()).focused, "rows");
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen on its own, as the app's replaceAllScenes(1000) leaves it; restarts an ended app. */
    static MainScreen home() throws Exception {
        start();
        if (!running()) {
            restart();
        }
        waitUntil("the main screen", () -> canvas().findSceneById(1000) != null, 20000);
        canvas().replaceAllScenes(1000, true);
        return waitScene(MainScreen.class, 1000);
    }

    /** A field of a scene or widget, private ones too: what the screen shows. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
