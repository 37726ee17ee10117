package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** S9: each finished sync run writes a log entry that the next run reads back; the last five stay. */
public class SyncLogTest {

    @BeforeClass
    public static void phone() {
        UiWidgetTest.phone();
    }

    @Test
    public void finishedRunsAreLoggedAndComeBackAfterARestart() {
        CacheSyncScreen progress = new CacheSyncScreen();
        // Six finished runs, counts 1 to 6, but only five entries are kept.
        for (int i = 1; i <= 6; i++) {
            Vector counts = new Vector();
            counts.addElement(String.valueOf(i));
            progress.onEvent(1103, counts);
        }
        LogScreen nextRun = new LogScreen();
        Vector back = nextRun.loadSavedEntries();
        assertEquals(5, back.size());
        // The oldest entry (count 1) is dropped, and the rest come back oldest first.
        assertEquals(2, ((LogEntry) back.elementAt(0)).count);
        assertEquals(6, ((LogEntry) back.lastElement()).count);
        assertEquals(1, ((LogEntry) back.lastElement()).type);
    }
}
