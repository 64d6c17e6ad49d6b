/*
 * MIDlet entry point that owns one display and one canvas in static fields. The constructor
 * prefixes the platform property with "J2ME-" into AppConfig.clientId and keeps the Display for
 * getDisplay. startApp creates an AppGameCanvas on its first call and shows it. Later calls show
 * the same canvas again, reset its keys and resume it. pauseApp reports the pause, then resets the
 * keys and pauses the canvas.
 */
package app.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.AppGameCanvas;

public class dazhihui extends MIDlet {
    private static Display display = null;
    private static AppGameCanvas currentScreen = null;

    // Constructor
    public dazhihui() {
        // Reset static fields
        display = null;
        // Statics keep their values while the class stays loaded, so they are cleared here;
        // otherwise startApp would skip creation and reuse an older canvas.
        currentScreen = null;
        // Set platform info
        AppConfig.clientId = System.getProperty("microedition.platform");
        // A null or empty platform gives just "J2ME-"; a platform value "X" gives "J2ME-X".
        if (AppConfig.clientId == null || AppConfig.clientId.length() == 0) {
            AppConfig.clientId = "J2ME-";
        } else {
            AppConfig.clientId = "J2ME-" + AppConfig.clientId;
        }
        Runtime.getRuntime().freeMemory();
        // Get Display
        display = Display.getDisplay(this);
    }

    // Get Display (static)
    public static Display getDisplay() {
        return display;
    }

    // MIDlet.startApp
    public void startApp() {
        try {
            if (currentScreen == null) {
                // First start: create canvas
                currentScreen = new AppGameCanvas(this);
                display.setCurrent(currentScreen);
                // Returning here means resetKeys and resume run only when the app is resumed, not
                // on the first start.
                return;
            }
            // Resume from pause
            display.setCurrent(currentScreen);
            currentScreen.resetKeys();
            currentScreen.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MIDlet.pauseApp
    public void pauseApp() {
        notifyPaused();
        if (currentScreen != null) {
            currentScreen.resetKeys();
            currentScreen.pause();
        }
    }

    // MIDlet.destroyApp
    public void destroyApp(boolean unconditional) {
    }
}
