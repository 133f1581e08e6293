/*
 * Tests the menus: the status screen's equipment, item and skill lists, the pause menu's saving
 * and loading to a record store, the title menu's load, help and about entries, the purchase
 * prompts, the shop's two pages and the end of the game. Each test builds the state it needs by
 * editing tables or fields on the event thread, presses keys and reads the fields the game
 * changed. Rows of itemTable keep their count as text in column 2.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameHarness {
    private static final int UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8', OK = '5';
    /**
     * Soft keys use the negative key codes the canvas receives for them; STAR and POUND answer the
     * purchase prompts.
     */
    private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = '*', POUND = '#';

    private String[][] items() {
        return table("itemTable");
    }

    /** A new game past its first dialog, at (21, 27). */
    private void pastTheFirstDialog() {
        newGame();
        holdUntil('3', "row 27", () -> player().cellY == 27);
        frames(1);
        // The two OKs close the dialog that opened at row 27.
        press(OK, OK);
    }

    @Test
    public void theStatusScreenEquipsAWeaponAndArmourAndReturnsTheOneReplaced() {
        newGame();
        // 5 on the empty list equips nothing and takes nothing
        String before = Arrays.deepToString(items());
        // '0' opens the status screen; with nothing to equip, the two OKs change nothing, and
        // SOFT_RIGHT leaves.
        press('0', OK, OK, SOFT_RIGHT);
        assertEquals(before, Arrays.deepToString(items()));
        assertEquals(-1, player().weapon);
        onEventThread(() -> {
            items()[6][2] = "1";
            items()[7][2] = "1";
            items()[9][2] = "1";
        });
        press('0');
        // Screen 24 is the status screen and 27 its equipment list; equipping weapon 6 takes row
        // 6's count from 1 to 0 and returns to 24.
        assertEquals(24, num("screen"));
        press(OK);
        assertEquals(27, num("screen"));
        press(OK);
        assertEquals(6, player().weapon);
        assertEquals("0", items()[6][2]);
        assertEquals(24, num("screen"));
        // 莫邪剑 replaces 铁剑, which goes back to the items
        press(OK, OK);
        assertEquals(7, player().weapon);
        assertEquals("1", items()[6][2]);
        assertEquals("0", items()[7][2]);
        // DOWN, OK on the list picks armour 9, and SOFT_RIGHT then leaves to the map, screen 4.
        press(OK, DOWN, OK);
        assertEquals(9, player().armor);
        assertEquals("0", items()[9][2]);
        press(SOFT_RIGHT);
        assertEquals(4, num("screen"));
    }

    @Test
    public void theStatusScreensItemsAndSkillsRestoreLifeUpToTheLevelsMaximum() {
        newGame();
        onEventThread(() -> {
            player().life = 5;
            table("skillTable")[0][4] = "1";
        });
        // RIGHT, OK opens the item list, 26: row 1 adds 20 life (5 to 25) and its count drops from
        // 3 to 2.
        press('0', RIGHT, OK);
        assertEquals(26, num("screen"));
        press(DOWN, OK);
        assertEquals(25, player().life);
        assertEquals("2", items()[1][2]);
        assertEquals(24, num("screen"));
        // RIGHT, OK then opens the skill list, 25: skill 0 would heal 40, but life stops at 30,
        // the level-1 maximum, and mana 9 pays 8.
        press(RIGHT, OK);
        assertEquals(25, num("screen"));
        press(OK);
        assertEquals(30, player().life);
        assertEquals(1, player().mana);
        assertEquals(24, num("screen"));
    }

    @Test
    public void thePauseMenuReturnsToTheMapOrToTheTitle() {
        newGame();
        // SOFT_LEFT opens the pause menu, 23; its first entry returns to the map and its fourth to
        // the title menu.
        press(SOFT_LEFT);
        assertEquals(23, num("screen"));
        press(OK);
        assertEquals(4, num("screen"));
        press(SOFT_LEFT, DOWN, DOWN, DOWN, OK);
        assertEquals(3, num("screen"));
    }

    @Test
    public void savingAndLoadingBringBackThePlayerItemsSkillsSceneAndStage() throws Exception {
        newGame();
        // Column 19 is where the save is made, so the load's position can be told apart from the
        // later one at 25.
        holdUntil('1', "column 19", () -> player().cellX == 19);
        onEventThread(() -> {
            player().money = 123;
            player().weapon = 8;
            items()[5][2] = "7";
            table("skillTable")[1][4] = "1";
            set("storyStage", 2);
        });
        // The second entry saves, leaving one record in the rpg_rms store.
        press(SOFT_LEFT, DOWN, OK);
        assertEquals(4, num("screen"));
        assertEquals(1, RecordStore.openRecordStore("rpg_rms", false).getNumRecords());
        // Every saved value is changed, so the load has to bring each one back.
        onEventThread(() -> {
            player().money = 0;
            player().weapon = -1;
            items()[5][2] = "0";
            table("skillTable")[1][4] = "0";
            set("storyStage", 5);
        });
        holdUntil('9', "column 25", () -> player().cellX == 25);
        // the pause menu's cursor stays on 保存进度: one down is 读取进度
        press(SOFT_LEFT, DOWN, OK);
        // Loading rebuilds the saved scene at (19, 28) with the saved money, weapon, item count,
        // skill and stage.
        until("saved scene rebuilt", () -> num("sceneState") == 1 && num("pauseState") == 0);
        assertEquals(19, player().cellX);
        assertEquals(28, player().cellY);
        assertEquals(123, player().money);
        assertEquals(8, player().weapon);
        assertEquals("7", items()[5][2]);
        assertEquals("1", table("skillTable")[1][4]);
        assertEquals(2, num("storyStage"));
        // 旧的回忆 on the title menu does the same
        press(SOFT_LEFT, DOWN, OK);
        assertEquals(3, num("screen"));
        onEventThread(() -> player().money = 0);
        // LEFT, LEFT, OK picks the title's load entry, which brings back the money of 123.
        press(LEFT, LEFT, OK);
        until("saved scene rebuilt", () -> num("sceneState") == 1 && num("pauseState") == 0);
        assertEquals(19, player().cellX);
        assertEquals(123, player().money);
    }

    @Test
    public void loadingWithNoRecordStartsANewGamesValues() {
        until("title menu", () -> num("screen") == 3);
        // RIGHT, OK picks the second title entry, load, and gets the town spawn at (21, 28), the
        // first item counts and stage 0.
        press(RIGHT, OK);
        until("town", () -> num("sceneState") == 1 && num("pauseState") == 0);
        assertEquals("/map0", mapName());
        assertEquals(21, player().cellX);
        assertEquals(28, player().cellY);
        assertEquals("0", items()[0][2]);
        assertEquals("3", items()[1][2]);
        assertEquals(0, num("storyStage"));
    }

    @Test
    public void purchasePromptsAnswerUnpaidAndUnlockNothing() {
        pastTheFirstDialog();
        onEventThread(() -> set("storyStage", 3));
        // the shopkeeper's offer
        holdUntil('9', "column 27", () -> player().cellX == 27);
        holdUntil('3', "before the shopkeeper", () -> player().cellY == 14);
        // OK opens the shopkeeper's offer at stage 3; STAR and POUND each close it with the map,
        // screen 4, still showing.
        press(OK);
        assertTrue(flag("eventPending"));
        press(STAR);
        assertFalse(flag("eventPending"));
        assertEquals(4, num("screen"));
        press(OK);
        assertTrue(flag("eventPending"));
        press(POUND);
        assertFalse(flag("eventPending"));
        assertEquals(4, num("screen"));
        // the town's north exit asks for an SMS
        holdUntil('1', "column 17", () -> player().cellX == 17);
        // Row 4 at column 17 raises the exit prompt; after STAR the player stays on /map0 with
        // bossFlag down, and walking north raises it again.
        holdUntil('3', "exit prompt", () -> player().cellY == 4 && flag("eventPending"));
        press(STAR);
        assertFalse(flag("eventPending"));
        assertFalse(flag("bossFlag"));
        holdUntil('3', "exit prompt again", () -> player().cellY == 4 && flag("eventPending"));
        assertEquals("/map0", mapName());
        press(POUND);
        assertFalse(flag("eventPending"));
        assertFalse(GameCanvas.sendSms("PRODUCT_CODE", "SERVICE_NUMBER"));
    }

    @Test
    public void theShopBuysAndSellsOnTwoPages() {
        newGame();
        // reached only after a paid SMS at the shopkeeper, which opens screen 22
        onEventThread(() -> set("screen", 22));
        // Six DOWNs end on menuIndex 1 with cursor 0, and OK opens screen 222 on item row 6, where
        // LEFT, OK buys one.
        for (int i = 0; i < 6; i++) {
            press(DOWN);
        }
        assertEquals(1, num("menuIndex"));
        assertEquals(0, num("cursor"));
        press(OK);
        assertEquals(222, num("screen"));
        assertEquals(6, num("selectedRow"));
        press(LEFT, OK);
        assertEquals("1", items()[6][2]);
        assertEquals(22, num("screen"));
        // every shipped price is 0; with a price above the money, 票儿不够
        onEventThread(() -> items()[6][4] = "100");
        // At a price of 100 the second purchase raises notEnoughMoney and leaves the count at 1;
        // OK clears the notice.
        press(OK, OK);
        assertTrue(flag("notEnoughMoney"));
        press(OK);
        assertFalse(flag("notEnoughMoney"));
        assertEquals("1", items()[6][2]);
        // RIGHT, OK sells the row: its count goes from 1 to 0 and the player then has 50 money.
        press(RIGHT, OK);
        assertEquals("0", items()[6][2]);
        assertEquals(50, player().money);
        // With nothing left, the sell page raises nothingToSell; two SOFT_RIGHTs return to the map
        // and clear it.
        press(OK, RIGHT, OK);
        assertTrue(flag("nothingToSell"));
        press(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(4, num("screen"));
        assertFalse(flag("nothingToSell"));
    }

    @Test
    public void helpTurnsSixPagesAndAboutReturnsToTheTitle() {
        until("title menu", () -> num("screen") == 3);
        // RIGHT, RIGHT, OK opens help, screen 5; each SOFT_LEFT turns a page, and after page 5 it
        // goes back to 0.
        press(RIGHT, RIGHT, OK);
        assertEquals(5, num("screen"));
        for (int page = 1; page < 6; page++) {
            press(SOFT_LEFT);
            assertEquals(page, num("helpPage"));
        }
        press(SOFT_LEFT);
        assertEquals(0, num("helpPage"));
        // Leaving help resets helpPage to 0, and the title cursor stays on help, so one RIGHT
        // reaches about, screen 50.
        press(SOFT_LEFT, SOFT_RIGHT);
        assertEquals(3, num("screen"));
        assertEquals(0, num("helpPage"));
        press(RIGHT, OK);
        assertEquals(50, num("screen"));
        press(SOFT_RIGHT);
        assertEquals(3, num("screen"));
    }

    @Test
    public void stageFiftyInTheMazeEndsTheGame() {
        newGame();
        // after the last battle the story stands at stage 49 in the maze
        onEventThread(() -> set("storyStage", 49));
        enterMap(18, 12, 11);
        // Eight OKs run the maze's closing dialog; OK is then held until pauseState reaches 17,
        // with the stage at 50.
        for (int i = 0; i < 8; i++) {
            press(OK);
        }
        holdUntil(OK, "游戏结束", () -> num("pauseState") == 17);
        assertEquals(50, num("storyStage"));
        // The game then goes back to the title menu with its cursor on the first entry.
        until("title menu", () -> num("screen") == 3);
        assertEquals(0, num("menuCursor"));
    }
}
