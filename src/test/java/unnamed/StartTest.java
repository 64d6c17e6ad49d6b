package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** The MIDlet starts on the splash, which reads the settings from the record store. */
    @Test
    public void startsOnTheSplashWithStoredSettings() throws Exception {
        Phone.start();
        BasePanel first = Phone.scene();
        assertTrue(first instanceof LoginScreen);
        assertEquals(100, first.getPageId());
        Phone.waitUntil("the watchlist stored", () -> new RecordStoreStorage("dazhihui").getBytes("STOCK_FREE") != null, 10000);
        assertEquals(2, AppConfig.serverChoice);
        assertEquals(1, AppConfig.timeZoneChoice);
        assertEquals(3, AppConfig.fontChoice);
        assertEquals(new DataReader(new RecordStoreStorage("dazhihui").getBytes("STOCK_FREE")).readStringVector(),
                AppConfig.watchlist);
    }

    /** A number the record store has no record of reads as the default the caller gives. */
    @Test
    public void missingNumberReadsAsTheGivenDefault() throws Exception {
        Phone.start();
        assertEquals(7, new RecordStoreStorage("dazhihui").getInt("NO_SUCH_CHOICE", 7));
    }
}
