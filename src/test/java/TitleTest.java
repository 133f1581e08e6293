import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TitleTest extends GameHarness {

    @Test
    public void splashScreensLeadToTheTitleMenu() {
        until("first splash", () -> num("nextScreen") == 0);
        until("second splash", () -> num("nextScreen") == 1);
        until("studio screen", () -> num("nextScreen") == 2);
        until("title menu", () -> num("nextScreen") == 3);
        assertEquals(0, num("battleStep"));
    }

    @Test
    public void leavingTheGameEndsTheMidlet() throws Exception {
        until("title menu", () -> num("nextScreen") == 3);
        press('4');
        assertEquals(4, num("battleStep"));
        press('5');
        assertEquals(500, num("nextScreen"));
        Thread thread = (Thread) get("gameThread");
        press('1');
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
