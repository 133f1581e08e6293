/*
 * Both tests drive the game through its harness while polling the "screen" field. The first
 * records each change of screen until it reaches 3 and checks the values rose one step at a time.
 * The second presses '4' and '5' from the title menu, then holds '1' and expects the game thread
 * to end and the launcher to become the current MIDlet.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TitleTest extends GameHarness {

    @Test
    public void splashScreensLeadToTheTitleMenu() {
        List<Integer> screens = new ArrayList<>();
        until("title menu", () -> {
            int screen = num("screen");
            // Only changes are recorded, so polls reading 1, 1, 2, 2, 3 give the list [1, 2, 3].
            if (screens.isEmpty() || screens.get(screens.size() - 1) != screen) {
                screens.add(screen);
            }
            return screen == 3;
        });
        assertEquals(3, (int) screens.get(screens.size() - 1));
        assertTrue(screens.size() >= 3);
        for (int i = 1; i < screens.size(); i++) {
            assertEquals(screens.get(i - 1) + 1, (int) screens.get(i));
        }
        assertEquals(0, num("menuCursor"));
    }

    @Test
    public void leavingTheGameEndsTheMidlet() throws Exception {
        until("title menu", () -> num("screen") == 3);
        press('4');
        assertEquals(4, num("menuCursor"));
        press('5');
        assertEquals(500, num("screen"));
        Thread thread = (Thread) get("gameThread");
        hold('1');
        // The five-second bound makes the test fail instead of hanging if the thread never ends.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
