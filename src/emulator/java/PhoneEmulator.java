/*
 * Launches the game in MicroEmulator's desktop window with painting capped, so the game's
 * frame-counted timing runs at a phone's pace.
 */
import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * The README's start command: opens MicroEmulator's window with rpgMidlet. The emulator paints as
 * fast as the PC allows, thousands of frames a second, where a phone of the game's time painted
 * about fifteen; the game counts frames for its timing (42 frames a splash screen, one cell a
 * frame while a key is held), so the window is held to that rate.
 */
public class PhoneEmulator {

    public static void main(String[] args) {
        EventDispatcher.maxFps = 15;
        // The cap is set before Main starts, so the first frame painted is already held to it.
        Main.main(new String[] {"--appclassloader", "system", "rpgMidlet"});
    }
}
