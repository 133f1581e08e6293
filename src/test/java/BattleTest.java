/*
 * Drives battles through GameHarness. Each test starts a new game and sets the player's stats and
 * the battle's fields on the event thread. It then presses keys and checks what the game changed.
 * Screen 20 is the battle screen. On it, LEFT and RIGHT move along the commands attack, skill,
 * item and escape; UP opens the chosen one and OK confirms. Row 0 of enemyStats is the only row
 * read: column 0 matches each enemy's starting life, column 1 sets the hit an enemy deals and
 * column 3 is the experience a victory adds.
 */
import org.junit.Test;

import tilemap.MapObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BattleTest extends GameHarness {
    /**
     * Keypad digits as key codes; on the map these tests walk north with '3', south with '7', east
     * with '9' and west with '1'.
     */
    private static final int UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8', OK = '5';

    /** Gives the player the level's stats, as a level-up does. */
    private void level(int level) {
        // Runs as one event so no frame paints half-set stats; level 2 gives life 60, mana 18 and
        // attack 20, the same values a real level-up to 2 gives in the victory test.
        onEventThread(() -> {
            MapObject p = player();
            p.level = level;
            p.life = level * 30;
            p.mana = level * 9;
            p.attack = level * 10;
        });
    }

    /** Outside the town, the random roll of a step sets battlePending; here the test sets it. */
    private void randomBattle() {
        // enterMap clears the spawn step's own battle roll, so the battle comes only from the flag
        // set next, and its victory returns to /map1.
        enterMap(2, 21, 40);
        onEventThread(() -> set("battlePending", true));
        until("battle screen", () -> num("screen") == 20);
    }

    private void roundOver() {
        // The round has ended only when all four flags are down after the same frame; reading life
        // values earlier could catch a turn midway.
        until("round over", () -> !flag("busy") && !flag("playerAttacking") && !flag("castingSkill")
                && !flag("itemUsedInBattle"));
    }

    /** Meets one enemy with 1 life left and strikes it down. */
    private void strikeDownALastEnemy() {
        // Unlike randomBattle this stays on the current map, so the /map1 check holds only when
        // the previous battle already returned there.
        onEventThread(() -> set("battlePending", true));
        until("battle screen", () -> num("screen") == 20);
        // Enemy count and life are set after the screen opens, so the battle's own rolls do not
        // overwrite them; one enemy with 1 life falls to the first strike.
        onEventThread(() -> set("enemyLife", new int[] {1}));
        onEventThread(() -> set("enemyCount", 1));
        press(UP, OK);
        until("victory", () -> flag("battleWon") && "/map1".equals(mapName()));
    }

    private int enemyStats(int column) {
        return Integer.parseInt(table("enemyStats")[0][column]);
    }

    private int[] enemies() {
        return (int[]) get("enemyLife");
    }

    @Test
    public void steppingOutsideTheTownMeetsEnemiesOfThePlayersLevel() {
        newGame();
        enterMap(2, 21, 40);
        int[] levels = {1, 4};
        for (int level : levels) {
            level(level);
            // Walks between rows 40 and 5 until a step's random roll opens a battle; each
            // holdUntil lets go of the key on the frame where the battle or the end row is
            // reached.
            while (num("screen") != 20) {
                holdUntil('3', "north or battle", () -> num("screen") == 20 || player().cellY == 5);
                if (num("screen") != 20) {
                    holdUntil('7', "south or battle", () -> num("screen") == 20 || player().cellY == 40);
                }
            }
            int count = num("enemyCount");
            assertEquals("/war", mapName());
            assertEquals("/map1", get("returnMap"));
            // Level 1 always meets one enemy of life 60; level 4 meets one to three, each of life
            // 100 or 180.
            if (level == 1) {
                assertEquals(1, count);
                assertEquals(60, enemyStats(0));
            } else {
                assertTrue(count >= 1 && count <= 3);
                assertTrue(enemyStats(0) == 100 || enemyStats(0) == 180);
            }
            assertEquals(count, enemies().length);
            for (int hp : enemies()) {
                assertEquals(enemyStats(0), hp);
            }
            // Roll 0 lets the escape succeed; RIGHT three times then UP takes escape, and OK on
            // the map clears the notice before the next level walks.
            onEventThread(() -> set("escapeRoll", 0));
            press(RIGHT, RIGHT, RIGHT, UP);
            until("back on the map", () -> num("sceneState") == 3);
            press(OK);
        }
    }

    @Test
    public void anAttackStrikesTheChosenEnemyAndEachLivingEnemyStrikesBack() {
        newGame();
        level(2);
        onEventThread(() -> {
            player().weapon = 6;
            player().armor = 9;
        });
        randomBattle();
        // three enemies, as state 100 rolls for a player of level 2 or more; the second is down
        int hp = enemyStats(0);
        // Count and life array change in one event, so no frame sees three enemies with the old
        // array.
        onEventThread(() -> {
            set("enemyCount", 3);
            set("enemyLife", new int[] {hp, 0, hp});
        });
        press(UP);
        // Targeting opens on enemy 0; RIGHT skips the downed enemy 1 straight to 2, and LEFT skips
        // it back.
        assertTrue(flag("choosingTarget"));
        assertEquals(0, num("targetEnemy"));
        press(RIGHT);
        assertEquals(2, num("targetEnemy"));
        press(LEFT);
        assertEquals(0, num("targetEnemy"));
        press(RIGHT, OK);
        roundOver();
        assertEquals(hp, enemies()[0]);
        assertEquals(hp - 20 - 20, enemies()[2]);
        // Each living enemy strikes once for column 1 less 10, or 1 when column 1 is 10 or less;
        // two live, so life 60 loses two hits. With column 1 at 15: 60 - 2 * 5 = 50.
        int hit = enemyStats(1) > 10 ? enemyStats(1) - 10 : 1;
        assertEquals(60 - 2 * hit, player().life);
    }

    @Test
    public void skillsListWhatCanBePaidForHealAtOnceAndStrikeTheAimedEnemy() {
        newGame();
        level(3);
        // The game's own table is edited in place; column 4 set to "1" marks a skill as learnt.
        String[][] skills = table("skillTable");
        onEventThread(() -> {
            skills[0][4] = "1";
            skills[1][4] = "1";
        });
        randomBattle();
        onEventThread(() -> {
            player().life = 10;
            player().mana = 9;
        });
        // RIGHT then UP opens the skill list, screen 25. With mana 9 it lists one row (lastRow 0),
        // and OK uses it: life 10 gains 40 to 50, and mana 9 pays 8 to 1.
        press(RIGHT, UP);
        assertEquals(25, num("screen"));
        frames(1);
        assertEquals(0, num("lastRow"));
        press(OK);
        roundOver();
        assertEquals(20, num("screen"));
        assertEquals(50, player().life);
        assertEquals(1, player().mana);
        // enough inner power for both: aim 风卷残云 with 4/6 and cast it with 5
        onEventThread(() -> player().mana = 27);
        // Every enemy is alive in this fresh battle, so count - 1 RIGHTs from target 0 reach the
        // last one.
        int count = num("enemyCount");
        int target = count - 1;
        press(UP);
        frames(1);
        assertEquals(1, num("lastRow"));
        // DOWN, OK arms the second skill; the next OK casts it at the target instead of reopening
        // the list. The cast takes 50 life and costs 10 mana.
        press(DOWN, OK);
        assertTrue(flag("armed"));
        for (int i = 0; i < target; i++) {
            press(RIGHT);
        }
        assertEquals(target, num("targetEnemy"));
        int hp = enemies()[target];
        press(OK);
        until("spell cast", () -> enemies()[target] != hp);
        assertEquals(hp - 50, enemies()[target]);
        assertEquals(17, player().mana);
        roundOver();
        // a spell that downs the last enemy gives the rewards, and the next battle opens on the
        // player's turn
        int experience = player().experience;
        onEventThread(() -> {
            set("enemyCount", 1);
            set("enemyLife", new int[] {50});
            set("targetEnemy", 0);
        });
        press(UP);
        frames(1);
        press(DOWN, OK, OK);
        until("victory", () -> flag("battleWon") && "/map1".equals(mapName()));
        assertEquals(experience + enemyStats(3), player().experience);
        press(OK);
        int life = player().life;
        onEventThread(() -> set("battlePending", true));
        until("battle screen", () -> num("screen") == 20);
        // Ten frames into the new battle no enemy turn has run and life is unchanged, so the
        // player acts first.
        frames(10);
        assertFalse(flag("busy"));
        assertEquals(life, player().life);
    }

    @Test
    public void anItemUsedInBattleRestoresLifeAndReturnsToTheBattle() {
        newGame();
        randomBattle();
        onEventThread(() -> player().life = 5);
        // RIGHT twice then UP opens the item list, screen 26. DOWN, OK uses row 1: life 5 gains
        // 20, its count in column 2 drops from 3 to 2, and the battle screen returns at once.
        press(RIGHT, RIGHT, UP);
        assertEquals(26, num("screen"));
        press(DOWN, OK);
        assertEquals(20, num("screen"));
        assertEquals(25, player().life);
        assertEquals("2", table("itemTable")[1][2]);
        roundOver();
        assertEquals(20, num("screen"));
    }

    @Test
    public void escapeWorksOnlyWhenTheRollAllowsIt() {
        newGame();
        randomBattle();
        onEventThread(() -> set("escapeRoll", 1));
        press(RIGHT, RIGHT, RIGHT);
        // UP is held only until the failure notice shows, then let go before the next frame; the
        // battle screen stays.
        holdUntil(UP, "逃跑失败", () -> flag("escapeFailed"));
        assertEquals(20, num("screen"));
        until("notice gone", () -> !flag("escapeFailed"));
        // Roll 0 escapes straight to screen 4 with the escaped flag up; OK on the map lowers it.
        onEventThread(() -> set("escapeRoll", 0));
        press(UP);
        assertEquals(4, num("screen"));
        assertTrue(flag("escaped"));
        until("back on the map", () -> "/map1".equals(mapName()) && num("sceneState") == 3);
        press(OK);
        assertFalse(flag("escaped"));
    }

    @Test
    public void victoryAddsTheRewardsAndRaisesTheLevelAtItsThreshold() {
        newGame();
        onEventThread(() -> {
            // Weapon 7 downs the level-1 enemy in one attack; experience 6 plus the reward of 8
            // gives 14, which is enough for level 2.
            player().weapon = 7;
            player().experience = 6;
        });
        randomBattle();
        press(UP, OK);
        until("victory", () -> flag("battleWon") && "/map1".equals(mapName()));
        assertEquals(8, player().money);
        assertEquals(14, player().experience);
        assertEquals("4", table("itemTable")[1][2]);
        assertEquals(2, player().level);
        assertEquals(60, player().life);
        assertEquals(18, player().mana);
        assertEquals(20, player().attack);
        assertTrue(flag("levelUp"));
        // Skills are checked a frame after the level-up is shown: level 2 teaches skill 0 only.
        frames(1);
        assertEquals("1", table("skillTable")[0][4]);
        assertEquals("0", table("skillTable")[1][4]);
        press(OK);
        assertFalse(flag("battleWon"));
        // level 2 to 3 at 60 experience; the enemies are stronger now, so the sword strikes twice
        onEventThread(() -> player().experience = 59);
        strikeDownALastEnemy();
        assertEquals(3, player().level);
        frames(1);
        assertEquals("1", table("skillTable")[1][4]);
        // from level 1 straight to 4: the skills of levels 2 and 3 are learnt all the same
        press(OK);
        String[][] skills = table("skillTable");
        // Both skills are forgotten and the player is set to level 1 with 20 experience, so one
        // victory has to grant every level up to 4 and both skills.
        onEventThread(() -> {
            skills[0][4] = "0";
            skills[1][4] = "0";
            player().level = 1;
            player().experience = 20;
        });
        strikeDownALastEnemy();
        assertEquals(4, player().level);
        frames(1);
        assertEquals("1", skills[0][4]);
        assertEquals("1", skills[1][4]);
    }

    @Test
    public void defeatReturnsToTheTitleButTheStoryDefeatGoesOn() {
        newGame();
        randomBattle();
        onEventThread(() -> player().life = 1);
        press(UP, OK);
        // A defeat first returns to map screen 4 on /map1 with playerDefeated up; OK then opens
        // the title menu, 3, whose first entry starts a new game.
        until("defeat", () -> flag("playerDefeated") && num("screen") == 4 && "/map1".equals(mapName()));
        press(OK);
        assertEquals(3, num("screen"));
        // the story's defeat: the grandmother of stage 37 on /map7
        press(OK);
        until("new game", () -> num("sceneState") == 1 && num("pauseState") == 0);
        onEventThread(() -> set("storyStage", 37));
        enterMap(12, 5, 6);
        assertEquals("/map7", mapName());
        onEventThread(() -> set("battlePending", true));
        until("grandmother's battle", () -> num("screen") == 20);
        // The attack leaves this enemy standing; the story defeat moves the stage from 37 to 39
        // and keeps /map7 with a dialog pending, instead of going to the title.
        assertEquals(10000, enemies()[0]);
        press(UP, OK);
        until("the story goes on", () -> num("storyStage") == 39);
        assertEquals(4, num("screen"));
        assertEquals("/map7", mapName());
        assertFalse(flag("playerDefeated"));
        assertTrue(flag("eventPending"));
    }

    @Test
    public void theStorysFixedBattlesReturnToTheirMapAndMoveTheStoryOn() {
        newGame();
        // Level 20 gives life 600 and attack 200, so each fixed battle is won by repeated attacks.
        level(20);
        onEventThread(() -> {
            player().weapon = 7;
            player().armor = 11;
        });
        // state 101: the tree demon's servant by the river, (12, 5) at stage 8
        onEventThread(() -> set("storyStage", 8));
        enterMap(10, 12, 6);
        holdUntil('3', "battle by the river", () -> num("screen") == 20);
        assertEquals(260, enemies()[0]);
        winFixedBattle();
        until("river dialog", () -> num("storyStage") == 10);
        assertEquals("/map6", mapName());
        // state 103: the snake in the forest at stage 42
        onEventThread(() -> set("storyStage", 40));
        enterMap(16, 6, 31);
        until("snake's dialog", () -> num("storyStage") == 41);
        press(OK, OK, OK);
        assertEquals(42, num("storyStage"));
        until("snake's battle", () -> num("screen") == 20);
        assertEquals(380, enemies()[0]);
        winFixedBattle();
        until("the sword is found", () -> num("storyStage") == 44);
        assertEquals("/map10", mapName());
        // state 104: the grandmother in the maze at stage 48
        onEventThread(() -> set("storyStage", 46));
        enterMap(18, 12, 11);
        until("grandmother's dialog", () -> num("storyStage") == 47);
        press(OK, OK, OK, OK);
        assertEquals(48, num("storyStage"));
        until("grandmother's last battle", () -> num("screen") == 20);
        assertEquals(1200, enemies()[0]);
        winFixedBattle();
        assertEquals(49, num("storyStage"));
        assertEquals("/map11", mapName());
        assertEquals(19, num("sceneState"));
    }

    private void winFixedBattle() {
        // Each loop waits the whole round out before pressing again, so UP never lands during the
        // enemies' turn.
        while (num("screen") == 20) {
            press(UP, OK);
            roundOver();
        }
        assertFalse(flag("playerDefeated"));
        until("victory on the map", () -> flag("battleWon") && !"/war".equals(mapName()));
        press(OK);
    }
}
