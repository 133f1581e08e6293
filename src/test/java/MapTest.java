/*
 * Checks the running game on the map: the new game's spawn and title card, walking one cell a
 * frame with a held key, dialogs and exits that move the story on, and hiding and resuming the
 * MIDlet. The last two tests build a TileMapView and a TileLayer directly instead of reading the
 * game. On the map '3' walks north, '7' south, '9' east and '1' west.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import tilemap.MapObject;
import tilemap.TileLayer;
import tilemap.TileMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MapTest extends GameHarness {

    @Test
    public void newGameLoadsTheTownWithItsTitleCard() {
        until("title menu", () -> num("screen") == 3);
        // Holding '5' lets the listener catch the frame where the town is loaded with its title
        // card still up (pauseState 1); the spawn is (21, 28) and the screen is 4 once the card
        // goes.
        holdUntil('5', "town with its title card", () -> "/map0".equals(mapName()) && num("pauseState") == 1);
        assertEquals(21, player().cellX);
        assertEquals(28, player().cellY);
        until("title card gone", () -> num("pauseState") == 0);
        assertEquals(4, num("screen"));
    }

    @Test
    public void aHeldKeyWalksOneCellAFrameUntilReleasedOrBlocked() {
        newGame();
        // last holds the previous x, the previous y and the largest step between two frames; a
        // largest step of 1 proves one cell a frame.
        int[] last = {player().cellX, player().cellY, 0};
        // east: the wall at column 28 stops the player at 27
        holdUntil('9', "wall reached", () -> {
            MapObject p = player();
            last[2] = Math.max(last[2], Math.abs(p.cellX - last[0]) + Math.abs(p.cellY - last[1]));
            last[0] = p.cellX;
            last[1] = p.cellY;
            return p.cellX == 27;
        });
        // Five more frames with '9' held show the wall keeps the player at column 27.
        hold('9');
        frames(5);
        release('9');
        assertEquals(27, player().cellX);
        assertEquals(1, last[2]);
        // row 27 opens the first dialog, which stops walking until it ends
        holdUntil('3', "row 27", () -> player().cellY == 27);
        // Two frames let the dialog open; two OKs close it.
        frames(2);
        press('5', '5');
        assertFalse(flag("eventPending"));
        // north, let go at row 20: the player stays there
        holdUntil('3', "row 20", () -> player().cellY == 20);
        frames(5);
        assertEquals(20, player().cellY);
        // the shopkeeper at (27, 13) blocks the way north
        hold('3');
        // Held on past row 14 for five more frames: the shopkeeper's cell stops the walk and x
        // stays at 27.
        until("next to the shopkeeper", () -> player().cellY == 14);
        frames(5);
        release('3');
        assertEquals(14, player().cellY);
        assertEquals(27, player().cellX);
    }

    @Test
    public void theOpeningDialogTheInnAndTheInnkeeperMoveTheStoryOn() {
        newGame();
        holdUntil('3', "row 27", () -> player().cellY == 27);
        frames(1);
        // The stage is 1 while the opening dialog runs and 2 after its second OK.
        assertTrue(flag("eventPending"));
        assertEquals(1, num("storyStage"));
        press('5');
        assertTrue(flag("eventPending"));
        press('5');
        assertFalse(flag("eventPending"));
        assertEquals(2, num("storyStage"));
        // the town's exit at (12, 14) leads into the inn
        holdUntil('1', "column 12", () -> player().cellX == 12);
        holdUntil('3', "the inn", () -> "/map2".equals(mapName()));
        assertEquals(8, player().cellX);
        assertEquals(13, player().cellY);
        until("inn's title card gone", () -> num("pauseState") == 0);
        holdUntil('1', "column 5", () -> player().cellX == 5);
        holdUntil('3', "before the innkeeper", () -> player().cellY == 6);
        // The innkeeper's dialog takes 18 OKs: the first 17 leave it open at stage 2, and the 18th
        // ends it at stage 3.
        for (int i = 0; i < 17; i++) {
            press('5');
            assertTrue(flag("eventPending"));
            assertEquals(2, num("storyStage"));
        }
        press('5');
        assertFalse(flag("eventPending"));
        assertEquals(3, num("storyStage"));
    }

    @Test
    public void hidingTheCanvasLetsGoOfHeldKeysAndResumingKeepsIt() {
        newGame();
        Display screen = Display.getDisplay(midlet);
        hold('1');
        // The form replaces the canvas right after the first frame in which the player has moved
        // west, while '1' is still held.
        until("walking", () -> player().cellX < 21, () -> screen.setCurrent(new Form("call")));
        // Three empty round trips through the event queue wait for events already queued by the
        // change of screen.
        for (int i = 0; i < 3; i++) {
            onEventThread(() -> { });
        }
        assertFalse(screen.getCurrent() instanceof GameCanvas);
        assertFalse(flag("leftKeyHeld"));
        int x = player().cellX;
        assertTrue(x > 1);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Paused and shown again, the canvas paints five frames with no key held, so the player
        // stays at x; startApp then keeps the same canvas current.
        access.pauseApp();
        screen.setCurrent(canvas);
        frames(5);
        assertEquals(x, player().cellX);
        try {
            access.startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        frames(2);
        assertSame(canvas, midlet.canvas);
        assertSame(canvas, screen.getCurrent());
    }

    @Test
    public void theCellIndexKeepsEachObjectInTheCellItStandsIn() {
        TileMapView view = new TileMapView("");
        MapObject a = new MapObject("a", 1, 1);
        MapObject b = new MapObject("b", 2, 1);
        view.addObject(a);
        view.addObject(b);
        // a cell that is taken keeps a where it was
        view.moveObject(a, 1, 1, 2, 1, false);
        // objectAt is compared with the name each object was built with.
        assertEquals("a", view.objectAt(1, 1));
        assertEquals("b", view.objectAt(2, 1));
        // a move to the same cell keeps it there
        view.moveObject(a, 1, 1, 1, 1, true);
        assertEquals("a", view.objectAt(1, 1));
        // after a move, removing the object clears its new cell and leaves the old one alone
        view.moveObject(a, 1, 1, 3, 3, false);
        view.addObject(new MapObject("c", 1, 1));
        view.removeObject(a);
        assertNull(view.objectAt(3, 3));
        assertEquals("c", view.objectAt(1, 1));
    }

    @Test
    public void aMapWhoseLastRowEndsInANewlineKeepsItsSize() {
        TileLayer layer = new TileLayer("/rows");
        // The /rows resource gives a 2 by 2 layer, so no extra empty row is counted, and getTile
        // returns the tile character.
        assertEquals(2, layer.getWidth());
        assertEquals(2, layer.getHeight());
        assertEquals('4', layer.getTile(1, 1));
    }
}
