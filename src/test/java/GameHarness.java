/*
 * Runs the game in MicroEmulator's headless emulator and gives tests keys, frame counting and
 * reflective access to the canvas's private fields. A repaint listener runs on the thread that
 * paints each frame. It counts frames, records that thread as the event thread and checks the
 * condition a test waits on. The waiting test polls every 2 ms. Reads go through callSerially so
 * they fall between frames, and tests wrap writes in onEventThread themselves. Every wait fails
 * after 20 seconds.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.ui.EventDispatcher;

import tilemap.MapObject;
import tilemap.TileMapView;

import static org.junit.Assert.assertTrue;

/**
 * Starts rpgMidlet in MicroEmulator's headless emulator, which creates the MIDlet and its canvas as
 * the emulator window does, and lets a test press keys on the canvas and look at the game after
 * each frame that it paints.
 */
public abstract class GameHarness {
    protected rpgMidlet midlet;
    protected GameCanvas canvas;
    private DisplayAccess display;
    /**
     * Null until the first frame is painted, so reads before then always go through callSerially.
     */
    private volatile Thread eventThread;
    private volatile int frames;
    /**
     * watch, then and seen are a handshake: after each frame the listener tests watch, runs then,
     * and only afterwards sets seen, which ends the wait.
     */
    private volatile BooleanSupplier watch;
    private volatile Runnable then;
    private volatile boolean seen;

    @Before
    public void startGame() throws Exception {
        // a thousand frames a second: fast, yet with room between two frames for the host's events
        EventDispatcher.maxFps = 1000;
        Headless.main(new String[] {"--appclassloader", "system", "rpgMidlet"});
        midlet = (rpgMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                eventThread = Thread.currentThread();
                frames++;
                BooleanSupplier w = watch;
                // The condition is tested right after the frame, on the painting thread, so the
                // action can let go of a key before the next frame; seen keeps it from firing
                // twice in one wait.
                if (w != null && !seen && w.getAsBoolean()) {
                    if (then != null) {
                        then.run();
                    }
                    seen = true;
                }
            }
        });
    }

    @After
    public void stopGame() throws Exception {
        // Clears gameThread on the event thread and waits up to five seconds for that thread; a
        // thread still alive after that does not fail the test.
        Thread thread = (Thread) read("gameThread");
        if (thread != null && thread.isAlive()) {
            onEventThread(() -> set("gameThread", null));
            thread.join(5000);
        }
    }

    /** Presses and releases one key after another, each handled between two frames. */
    protected void press(int... keys) {
        // Each key's frame wait ends before the next key is pressed, so every key is handled in
        // its own gap between frames.
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
            frames(1);
        }
    }

    protected void hold(int key) {
        display.keyPressed(key);
    }

    protected void release(int key) {
        display.keyReleased(key);
        frames(1);
    }

    /** Waits until the game has painted n more frames. */
    protected void frames(int n) {
        // One extra frame, because the frame being painted when the call starts may not be counted
        // yet. Example: a count of 10 and n = 1 wait for 12.
        int target = frames + n + 1;
        long end = System.currentTimeMillis() + 20000;
        while (frames < target) {
            assertTrue("the game stopped painting", System.currentTimeMillis() < end);
            sleep(2);
        }
    }

    /**
     * Holds a key down until a frame is painted after which the condition holds, and lets it go
     * before the next frame.
     */
    protected void holdUntil(int key, String what, BooleanSupplier condition) {
        // The key goes down only after the condition is installed, and the listener releases it
        // right after the frame where the condition holds.
        until(what, condition, () -> display.keyPressed(key), () -> display.keyReleased(key));
    }

    /** Waits until a frame is painted after which the condition holds, checked between frames. */
    protected void until(String what, BooleanSupplier condition) {
        until(what, condition, null, null);
    }

    /** Waits as until does, and runs the action on the event thread right after that frame. */
    protected void until(String what, BooleanSupplier condition, Runnable action) {
        until(what, condition, null, action);
    }

    private void until(String what, BooleanSupplier condition, Runnable start, Runnable action) {
        // seen and then are set before watch, because the listener reads watch first and could
        // otherwise pair the new condition with the old action or a stale seen.
        seen = false;
        then = action;
        watch = condition;
        if (start != null) {
            start.run();
        }
        long end = System.currentTimeMillis() + 20000;
        while (!seen) {
            if (System.currentTimeMillis() > end) {
                // Cleared before the message is built, so the listener stops testing; the
                // message's reads go through the event thread.
                watch = null;
                throw new AssertionError("never reached: " + what + " (screen " + get("screen") + ", state "
                        + get("sceneState") + ", map " + mapName() + ", stage " + get("storyStage") + ")");
            }
            sleep(2);
        }
        watch = null;
    }

    /** Starts a new game from the title menu and waits until the town's title card is gone. */
    protected void newGame() {
        // '5' picks the title menu's first entry; the town is ready once sceneState is 1 and
        // pauseState is 0.
        until("title menu", () -> num("screen") == 3);
        press('5');
        until("town loaded", () -> num("sceneState") == 1 && num("pauseState") == 0);
    }

    /**
     * Sets the spawn cell and the setup state, as an exit of the map does, and waits for the map.
     * The step onto the spawn cell rolls for a random battle too; here the roll comes out empty.
     */
    protected void enterMap(int state, int x, int y) {
        // The three fields change in one event, so no frame sees the new state with the old spawn
        // cell.
        Runnable exit = () -> {
            set("nextCellX", x);
            set("nextCellY", y);
            set("sceneState", state);
        };
        // The listener clears battlePending on the very frame where the state becomes state + 1,
        // before a later frame can open a battle from it.
        until("map of state " + state, () -> num("sceneState") == state + 1, () -> onEventThread(exit),
                () -> set("battlePending", false));
        until("title card gone", () -> num("pauseState") == 0);
    }

    /** Runs code on the emulator's event thread, between two frames, as the game's keys do. */
    protected void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down in finally, so a throwing r still frees the caller, though r's
        // exception stays on the event thread.
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread busy", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field of the game between two frames, never in the middle of one. */
    protected Object get(String name) {
        return between(() -> read(name));
    }

    private <T> T between(Supplier<T> reading) {
        // Conditions run on the event thread, where waiting on callSerially would block until the
        // 20 s limit, so the field is read directly there.
        if (Thread.currentThread() == eventThread) {
            return reading.get();
        }
        // The list carries the value out of the lambda.
        List<T> value = new ArrayList<>();
        onEventThread(() -> value.add(reading.get()));
        return value.get(0);
    }

    private Object read(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    protected int num(String name) {
        return ((Number) get(name)).intValue();
    }

    protected boolean flag(String name) {
        return (Boolean) get(name);
    }

    protected String[][] table(String name) {
        return (String[][]) get(name);
    }

    protected MapObject player() {
        return (MapObject) get("player");
    }

    protected String mapName() {
        return between(() -> ((TileMapView) read("mapView")).mapName);
    }

    protected void set(String name, Object value) {
        try {
            // Writes at once on the calling thread.
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            // Only fields declared on GameCanvas itself are found; a misspelt name fails the test.
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
