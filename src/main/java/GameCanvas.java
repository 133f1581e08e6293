/*
 * Runs a tile-map role-playing game on one full-screen canvas. A thread started by the constructor
 * loops repaint and serviceRepaints until gameThread is set to null, and paint draws whichever
 * screen the screen field names. On the map screen, paint first calls updateState, a state machine
 * keyed on sceneState and storyStage that loads maps, places actors, starts dialogs and battles,
 * and then moves the player by the held-direction flags. keyPressed sets those flags, pages
 * dialogs through loadMessages and advanceStep, and drives every menu. Battles are set up by
 * update states 100 to 104, animated one phase per frame by drawBattle, and left through state
 * 200. The item and skill string tables, the player's stats and storyStage are shared by all of
 * these, and saveGame and loadGame write and read them in one fixed field order.
 */
import tilemap.MapObject;
import tilemap.TileMapView;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画面，基于 Nokia 的 FullCanvas 全屏画布，并实现 Runnable。
 */
/**
 * Full-screen canvas that also runs as a Runnable. updateState drives which map is loaded, where
 * the player spawns and which dialogs and battles trigger, keyed on sceneState and storyStage.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
	// game state shared by the screens
	private int offsetX = 0;
    /**
     * Spawn cell column for the next map setup. Every even setup state in updateState copies
     * nextCellX and nextCellY into the player's cell, so any change of state has to set both
     * before it sets sceneState. loadGame and battle states 100 to 104 also write them.
     */
    private int nextCellX;
    /**
     * helpPage is the introText page shown on screen 5, from 0 to 5. offsetY and offsetX are the
     * scroll origin passed to drawMap. Setup states keep them at the player's cell minus 8, and
     * each step moves them with the player. itemsPerPage 6 and menuIndex 0 or 1 split the 12-row
     * shop list into two pages.
     */
    private int helpPage, offsetY = 0, nextCellY, itemsPerPage = 6, menuIndex;
    private boolean leftKeyHeld;
    private boolean rightKeyHeld;
    private boolean upKeyHeld;
    private boolean downKeyHeld;
    /**
     * True while a dialog or prompt is open. advanceStep toggles it, keyPressed clears it when a
     * dialog ends, and drawMessage clears it on every call. While it is set, updateState takes no
     * step, and neither the left soft key nor key 0 opens a menu.
     */
    private boolean eventPending;
    private boolean statusShown;
    private boolean fastMode;
    /**
     * Set when a learned, affordable skill is picked from the skill list during battle. A confirm
     * on the battle screen then starts castingSkill, and drawBattle clears it on the first frame
     * of the cast.
     */
    private boolean armed;
    /**
     * Set by the attack command. While it is set, left and right move targetEnemy over living
     * enemies, and confirm starts the player's attack.
     */
    private boolean choosingTarget;
    /**
     * One-based page position in dialogLines: paint shows lines textIndex - 1 and textIndex, and
     * advanceStep moves it by 2, so it stays odd. Dialog handlers put it back to 1 when a dialog
     * ends, and many of them detect the end by comparing it with dialogLines.length.
     */
    private int textIndex = 1;
    /**
     * selectedRow is the table row behind the highlighted entry. paint sets it while drawing the
     * shop, skill and equipment lists, so key handlers act on the row from the last frame. lastRow
     * is the index of the last visible entry and bounds the down key. animPhase steps 0, 1, 2
     * through each battle animation. enemyIndex is the enemy taking its turn.
     */
    private int selectedRow, lastRow, hitCount = 0, animPhase = 0, enemyIndex;
    /**
     * enemyKind, 0 or 1, picks the enemy images and stats in state 100. menuCursor is the
     * selection on the title and pause menus. battleCommand is the highlighted battle command.
     */
    private int enemyKind, menuCursor = 0, battleCommand = 0;
    /**
     * Set by drawBattle when the last enemy falls. It shows the reward panel on the map and blocks
     * movement until a confirm clears it.
     */
    private boolean battleWon;
    /**
     * statusCursor picks equipment, items or skills on the status screen. cursor is the row cursor
     * of the shop, item and equipment lists, and rowIndex is the skill-list cursor. targetEnemy is
     * the chosen enemy, and sceneState is the updateState state. failCount counts frames of the
     * escape-failed banner. enemyCount is 1 to 3 and sizes enemyLife.
     */
    private int statusCursor, cursor, rowIndex, targetEnemy = 0, sceneState, failCount = 0, enemyCount;
 
    /**
     * States 100 to 104 load the battle images only where the field is null, and state 200 sets
     * them back to null. splashImage and gameLogo are loaded by the constructor, and titleImage by
     * the title screen. portraitImage lives for a single status-screen paint.
     */
    Image enemyAttackImage, enemyImage, heroImage, heroStrikeImage, targetImage, healImage, spellImage, splashImage, gameLogo, titleImage, portraitImage;
    /**
     * One shared generator for randomInRange. It drives random encounters, enemy kind and count,
     * and escapeRoll.
     */
    private static final Random RANDOM = new Random();

    /**
     * playerDefeated shows the defeat message until a confirm. battlePending asks the current
     * update state to start a battle. escaped shows the escape banner. busy means the enemies'
     * turn is being animated. playerAttacking runs the hero's attack animation. levelUp enlarges
     * the reward panel. castingSkill runs a skill animation.
     */
    private boolean playerDefeated, battlePending, escaped, busy, playerAttacking, levelUp, castingSkill;

    /**
     * Set when a purchase costs more than player.money. The shop detail screen then shows only
     * this notice until a confirm or the right soft key clears it.
     */
    private boolean notEnoughMoney;
    /**
     * Map name recorded when a battle starts. State 200 uses it to choose which update state to
     * resume, and the battle screen uses it to choose a backdrop position.
     */
    private String returnMap;
	/**
	 * 存放对话框的文字
	 */
    private String[] dialogLines;
    // 道具表与技能表，每行以名称和说明开头，其后为数值
    private String[][] itemTable, skillTable, enemyStats;
    /**
     * Set when trying to sell a row whose count is 0. It is shown as a full-screen notice, like
     * notEnoughMoney, which takes precedence when both are set.
     */
    private boolean nothingToSell;
    /**
     * Story progress, from 0 to 50. Each dialog or event fires at one value and moves it forward,
     * and updateState uses it to choose maps, actors and exits. It is saved as a single byte.
     */
    private int storyStage = 0;
    /**
     * Screen drawn by paint and read by keyPressed: 0 to 2 splash, 3 title, 4 map, 5 help, 20
     * battle, 22 shop list, 222 shop item, 23 pause menu, 24 status, 25 skills, 26 items, 27
     * equipment, 50 about, 500 exit notice.
     */
    private int screen = 0;
    /**
     * Where the skill and item lists go when closed: 20 for the battle, 24 for the status screen.
     * Their key handlers also use it to tell battle use from field use.
     */
    private int returnScreen = 0;
    private boolean escapeFailed;
    private boolean retryPending;
	/**
	 * Remaining life of each enemy, one entry for each of the enemyCount enemies, filled by states
	 * 100 to 104. An entry at 0 or below counts as defeated. drawBattle lowers the entries, and
	 * the battle screen scales each bar against enemyStats[0][0].
	 */
	private int[] enemyLife;
	/**
	 * Mode of the shop detail screen: true buys and false sells. Left and right switch it, and it
	 * keeps its value between visits.
	 */
	private boolean buyMode = true;
	/**
	 * Drawn once per battle by state 100 as 0, 1 or 2, and fixed at 1 by states 101 to 104. Only 0
	 * lets the escape command work, and the value is never redrawn mid-battle, so a battle that
	 * fails one escape fails every retry.
	 */
	private int escapeRoll;
	/**
	 * Thread running run. The exit screen's key handler sets it to null, which makes run destroy
	 * the MIDlet. volatile makes that write visible to the loop thread.
	 */
	private volatile Thread gameThread = null;
	/**
	 * This one view supplies both the objects (objectAt) and the tile grid (mapView.layer) that
	 * isPassable reads, so both checks always look at the same map.
	 */
	private TileMapView mapView;
	/**
	 * The hero on the map, added to mapView once in the constructor. updateState moves its cell
	 * fields. Menus and battles read and change its stats, which saveGame stores.
	 */
	private MapObject player;
	/**
	 * Story actor slot. Setup states remove the current npc from mapView before placing a new one,
	 * and exits remove it before changing state, so at most one npc object is kept on the view.
	 */
	private MapObject npc;
	/**
	 * Second actor slot, used for the /map0 figure at (7, 9) and the laolao1 figure. Setup states
	 * remove it the same way as npc.
	 */
	private MapObject performer;
	/**
	 * Actor added when message set 28 reaches textIndex 7. Setup state 10 removes it, so it does
	 * not carry over to /map6.
	 */
	private MapObject extraNpc;
	private boolean mapReady;
	/**
	 * Set when an item is used from the battle item list. drawBattle plays a three-frame heal
	 * animation and clears it. The life or mana change has already been made by the key handler.
	 */
	private boolean itemUsedInBattle;
	/**
	 * Set when sendSms succeeds at a paid prompt. At the row-3 prompts it lets the next finished
	 * prompt move the player to the next map. At the /map0 counter it opens the shop list.
	 */
	private boolean bossFlag = false;
	private boolean flagG;
	private boolean flagF;
	private MapObject forMove;
	private MapObject oldTravelKid;
	private boolean active;
	/**
	 * Counts paint calls on splash screens 0 to 2, so their length depends on how fast run
	 * repaints.
	 */
	private int counter = 0;

	  /**
	   * Owning MIDlet. run uses it only to destroy and notify when the game exits.
	   */
	  private rpgMidlet midlet;
	// scene whose title card is shown over the map, 0 for none
	  private short pauseState;
	  private boolean longPressed;
	  final String[][] introText = {
	        {
	            "*游戏描述*","","唐朝末年战乱连连，冤","魂无数。书生宁采臣原",
	            "本平静的生活被一场凄","美的人鬼恋打破了。身","世可怜却美丽善良的女",
	            "鬼聂小倩与书生宁采臣"
	                
	        },
	        {"破庙邂逅互相爱慕却又","因小倩被树妖控制为其",
	            "练邪恶武功而不能结合。","为了让小倩能逃脱树妖",
	            "的控制，去追求自由的","幸福生活，宁采臣揭竿",
	            "而起，在高人燕赤霞的","帮助下勤练武功，斩妖"},
	        {
	         "除魔。但命运弄人，等","待着他们的将是更大的",
	            "考验……","","","","",""
	            
	            },
	        {
	            "*操作方式*","左软键：确 定/系统菜单","右软键：返 回",
	              "数字键5：确 定/对 话","数字键7：向南移动 ","数字键1：向西移动",
	              "数字键9：向东移动","数字键3：向北移动"
	            },
	            {
	            "数字键0：属性菜单","战斗中按键操作",
	              "数字键4:向左移动菜单","数字键6:向右移动菜单","数字键2:选定菜单",
	              "数字键5:确定",
	             "","" },
	          {"","",
	              "示例公司客服电话：","000-00000000",
	              "客服Email：","help@support.example",
	              "","" }
	           };

	/**
	 * Creates the map view and hero, loads the splash images, fills the item and skill tables, and
	 * starts the game thread as its last step, so the loop's first repaint finds every field in
	 * place. An image that fails to load stays null, and the exception is ignored.
	 */
	public GameCanvas(rpgMidlet midlet)
	{
		// The view name "layer" is also the prefix of cache keys such as "layer48" that
		// clearLayerCache removes.
		mapView = new TileMapView("layer");
		player = new MapObject();this.midlet = midlet;
	    try {
	        splashImage = Image.createImage("/JavaPowered.png");
	        gameLogo = Image.createImage("/sp.png");
	    } catch (Exception e) {
	    }
	    // Item table, one row per item. Column 0 is the name and column 1 the description. Column
	    // 2 is the count, kept as a decimal string. Column 3 is the effect amount: life or mana
	    // restored for rows 0 to 5, attack bonus for weapons 6 to 8, damage reduction for armor 9
	    // to 11. Column 4 is the price the shop reads. New game and loadGame replace the counts
	    // set here.
	    itemTable = new String[12][5];
        itemTable[0][0] = "大还丹";
        itemTable[0][1] = "恢复生命50";
        itemTable[0][2] = "3";
        itemTable[0][3] = "50";
        itemTable[0][4] = "0";
        itemTable[1][0] = "小还丹";
        itemTable[1][1] = "恢复生命20";
        itemTable[1][2] = "3";
        itemTable[1][3] = "20";
        itemTable[1][4] = "0";
        itemTable[2][0] = "金创药";
        itemTable[2][1] = "恢复生命10";
        itemTable[2][2] = "3";
        itemTable[2][3] = "10";
        itemTable[2][4] = "0";
        itemTable[3][0] = "神仙水";
        itemTable[3][1] = "恢复内力20";
        itemTable[3][2] = "1";
        itemTable[3][3] = "20";
        itemTable[3][4] = "0";
        itemTable[4][0] = "天仙玉露";
        itemTable[4][1] = "恢复内力50";
        itemTable[4][2] = "3";
        itemTable[4][3] = "50";
        itemTable[4][4] = "0";
        itemTable[5][0] = "提神丹";
        itemTable[5][1] = "恢复内力10";
        itemTable[5][2] = "5";
        itemTable[5][3] = "10";
        itemTable[5][4] = "0";
        itemTable[6][0] = "铁剑";
        itemTable[6][1] = "攻击 + 10";
        itemTable[6][2] = "1";
        itemTable[6][3] = "20";
        itemTable[6][4] = "0";
        itemTable[7][0] = "莫邪剑";
        itemTable[7][1] = "攻击 + 80";
        itemTable[7][2] = "1";
        itemTable[7][3] = "80";
        itemTable[7][4] = "0";
        itemTable[8][0] = "斩妖剑";
        itemTable[8][1] = "攻击 +40";
        itemTable[8][2] = "1";
        itemTable[8][3] = "40";
        itemTable[8][4] = "0";
        itemTable[9][0] = "铁甲";
        itemTable[9][1] = "防御 + 10";
        itemTable[9][2] = "1";
        itemTable[9][3] = "10";
        itemTable[9][4] = "0";
        itemTable[10][0] = "银盔甲";
        itemTable[10][1] = "防御 + 20";
        itemTable[10][2] = "1";
        itemTable[10][3] = "20";
        itemTable[10][4] = "0";
        itemTable[11][0] = "玄心盾";
        itemTable[11][1] = "防御 + 50";
        itemTable[11][2] = "1";
        itemTable[11][3] = "50";
        itemTable[11][4] = "0";
	    // Skill table, one row per skill. Column 2 is the mana cost. Column 3 is the life healed
	    // (row 0) or the damage dealt (rows 1 and 2). Column 4 becomes "1" once the skill is
	    // learned. The reward panel teaches rows 0 and 1 at levels 2 and 3, and message set 31
	    // teaches row 2. The array has six columns, but only five are filled.
	    this.skillTable = new String[3][6];
	        this.skillTable[0][0] = "归元术";
	        this.skillTable[0][1] = "恢复体力40";
	        this.skillTable[0][2] = "8";
	        this.skillTable[0][3] = "40";
	        this.skillTable[0][4] = "0";
	        this.skillTable[1][0] = "风卷残云";
	        this.skillTable[1][1] = "攻击20";
	        this.skillTable[1][2] = "10";
	        this.skillTable[1][3] = "50";
	        this.skillTable[1][4] = "0";
	        this.skillTable[2][0] = "乾坤剑法";
	        this.skillTable[2][1] = "攻击60";
	        this.skillTable[2][2] = "18";
	        this.skillTable[2][3] = "120";
	        this.skillTable[2][4] = "0";
	    
		mapView.setTileSize(32, 8);
		mapView.addObject(player);
		// The four walk frame names are the ones the movement step selects, and the same names
		// appear among the cache keys clearLayerCache removes.
		player.setLastFrame("walkSW",1);
		player.setLastFrame("walkNW",1); 
		player.setLastFrame("walkSE",1);
		player.setLastFrame("walkNE",1); 
		player.setFrame("walkNE");
		// (21, 28) on /map0 is one row below the row-27 trigger of the opening dialog in state 1,
		// so the first step north starts the story.
		nextCellX = 21;
		nextCellY = 28;
		// The thread is started only after every field that run and paint touch has been set.
		gameThread = new Thread(this);
		gameThread.start();
	}

	
	/**
	 * Replaces dialogLines with message set i; paint shows it two lines at a time. Every set whose
	 * caller tests textIndex == dialogLines.length has an odd length, so the odd textIndex can
	 * reach it exactly. The even-length sets (2, 5, 13, 16, 17, 19) are closed only by
	 * advanceStep's own reset. Several arrays are longer than the lines they fill. An unknown i
	 * leaves dialogLines as it was.
	 */
	private void loadMessages(int i) {//根据传入的数字读取不同的文字
		switch (i) {
		case 0:
			// Shop counter greeting at (27, 14) on /map0; its last page opens the shop list only
			// when bossFlag is set.
			dialogLines = new String[9];
			dialogLines[0] = "掌柜：上好的南北货品";
			dialogLines[1] = "应有尽有，客官要买东";
			dialogLines[2] = "西还是卖东西呢？";
			dialogLines[3] = "";
			dialogLines[4] = "请发送短信购买，资费";
			dialogLines[5] = "1元/条可以获得全部物";
			dialogLines[6] = "品。*键确定,#键取消";
			dialogLines[7] = "";
			break;
		case 3:
			// Innkeeper dialog for storyStage 2; its end moves the story to 3.
			dialogLines = new String[35];
			dialogLines[0] = "掌柜：客官是来住宿的";
			dialogLines[1] = "吧本店有上好的客房，";
			dialogLines[2] = "晚上还有特殊服务！";
			dialogLines[3] = "";
			dialogLines[4] = "宁采臣：不好意思，我";
			dialogLines[5] = "不是来住店的，我是聚";
			dialogLines[6] = "宝斋银号派来收帐的。";
			dialogLines[7] = "";
			dialogLines[8] = "掌柜：收帐的？！……";
			dialogLines[9] = "";
			dialogLines[10] = "宁采臣：啊，我的帐本";
			dialogLines[11] = "哪里去了？一定是路上";
			dialogLines[12] = "弄丢了。";
			dialogLines[13] = "";
			dialogLines[14] = "掌柜：没有帐本就是没";
			dialogLines[15] = "有欠你的帐，你还不快";
			dialogLines[16] = "滚不要耽误我做生意！";
			dialogLines[17] = "";
			dialogLines[18] = "宁采臣：可是收不到帐";
			dialogLines[19] = "我就没盘缠回去啊，天";
			dialogLines[20] = "快黑了请问哪里有不要";
			dialogLines[21] = "钱可以住宿的地方，等";
			dialogLines[22] = "明天我找到帐本我再来";
			dialogLines[23] = "";
			dialogLines[24] = "掌柜：不要钱还想住宿";
			dialogLines[25] = "，去兰若寺吧！";
			dialogLines[26] = "宁采臣：请问兰若寺怎";
			dialogLines[27] = "么走？";
			dialogLines[28] = "掌柜：出门向北走出城";
			dialogLines[29] = "就是。小子，成了鬼可";
			dialogLines[30] = "不要来找我哦";
			dialogLines[31] = "";
			dialogLines[32] = "宁采臣：谢谢了！";
			dialogLines[33] = "";
			break;
		case 4:
			// Opened by state 1 on row 27 at storyStage 0, then paged by keyPressed at storyStage
			// 1.
			dialogLines = new String[5];
			dialogLines[0] = "宁采臣：终于到郭北镇";
			dialogLines[1] = "了，天都快黑了。还是";
			dialogLines[2] = "快些去云来客栈把事";
			dialogLines[3] = "情办了吧！";
			break;
		case 5:
			dialogLines = new String[2];
			dialogLines[0] = "掌柜：都说了没有钱给";
			dialogLines[1] = "你了。快滚吧！";
			break;
		case 6:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：快些去云来客";
			dialogLines[1] = "栈把事情办了吧！";
			break;
		case 7:

			dialogLines = new String[17];
			dialogLines[0] = "宁采臣：在下在此借宿";
			dialogLines[1] = "一宿如有打搅请原谅！";
			dialogLines[2] = "燕赤霞：小子，你还是";
			dialogLines[3] = "快离开这里吧，看你白";
			dialogLines[4] = "白嫩嫩的被妖怪吃了太";
			dialogLines[5] = "可惜。";
			dialogLines[6] = "宁采臣：妖怪？大侠好";
			dialogLines[7] = "意在下心领了在下只打";
			dialogLines[8] = "搅一宿明天一早就离开";
			dialogLines[9] = "（真有妖怪这家伙还呆";
			dialogLines[10] = "在这里？！分明就是江";
			dialogLines[11] = "湖术士，危言耸听。）";
			dialogLines[12] = "燕赤霞：不知天高地厚";
			dialogLines[13] = "的臭小子，见了阎王可";
			dialogLines[14] = "别说我没提醒你啊。";
			dialogLines[15] = "";
			break;
		case 8:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：一路长途跋涉";
			dialogLines[1] = "今晚早点休息吧。";
			break;
		case 9:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：荒郊野外居然";
			dialogLines[1] = "还有如此优美的琴声";
			break;
		case 10:
			dialogLines = new String[29];
			dialogLines[0] = "宁采臣：婉转悠扬真是";
			dialogLines[1] = "美妙啊！";
			dialogLines[2] = "聂小倩：承蒙公子夸奖";
			dialogLines[3] = "";
			dialogLines[4] = "宁采臣：不过姑娘好象";
			dialogLines[5] = "有心事。";
			dialogLines[6] = "聂小倩：公子何出此言";
			dialogLines[7] = "";
			dialogLines[8] = "宁采臣：琴声虽美却蕴";
			dialogLines[9] = "涵着一个“愁”字。不";
			dialogLines[10] = "知在下说的对吗。";
			dialogLines[11] = "";
			dialogLines[12] = "聂小倩：……难得遇到";
			dialogLines[13] = "知音，我就住在附近，";
			dialogLines[14] = "公子不妨到寒舍小坐，";
			dialogLines[15] = "一起品酒赏琴。";
			dialogLines[16] = "宁采臣：姑娘好意在下";
			dialogLines[17] = "心领了，夜深了多有不";
			dialogLines[18] = "便。姑娘衣衫单薄容易";
			dialogLines[19] = "着凉，还早点回去歇息";
			dialogLines[20] = "吧。明日在下定到府上";
			dialogLines[21] = "拜访。对了在下宁采臣";
			dialogLines[22] = "还没请教姑娘大名。";
			dialogLines[23] = "";
			dialogLines[24] = "聂小倩：小女子聂小倩";
			dialogLines[25] = "";
			dialogLines[26] = "宁采臣：小倩姑娘在下";
			dialogLines[27] = "先行告退，后会有期。";

			break;
		case 11:
			dialogLines = new String[3];
			dialogLines[0] = "救命啊！（远处传来）";
			dialogLines[1] = "宁采臣：？？？";
			break;
		case 12:
			dialogLines = new String[29];
			dialogLines[0] = "宁采臣：让小倩姑娘受";
			dialogLines[1] = "惊了！";
			dialogLines[2] = "聂小倩：多谢宁公子相";
			dialogLines[3] = "救！原来公子不仅是风";
			dialogLines[4] = "雅之士，武功还这么了";
			dialogLines[5] = "得，真是文武全才啊！";
			dialogLines[6] = "宁采臣：这年头没有个";
			dialogLines[7] = "一专多能的很难立足的";
			dialogLines[8] = "聂小倩：啊，不好，我";
			dialogLines[9] = "的走了。";
			dialogLines[10] = "宁采臣：小倩姑娘为什";
			dialogLines[11] = "么这么行色匆忙？";
			dialogLines[12] = "聂小倩：再不走被他抓";
			dialogLines[13] = "住就没命了。";
			dialogLines[14] = "宁采臣：谁啊？";
			dialogLines[15] = "";
			dialogLines[16] = "聂小倩：就是住兰若寺";
			dialogLines[17] = "里那个人啊。";
			dialogLines[18] = "宁采臣：他？一看知道";
			dialogLines[19] = "不是好人，你快走我帮";
			dialogLines[20] = "你引开他。请问什么时";
			dialogLines[21] = "候还能再见到姑娘？";
			dialogLines[22] = "聂小倩：你也快走吧，";
			dialogLines[23] = "离开这里，走的越远越";
			dialogLines[24] = "好，再也不要回来。";
			dialogLines[25] = "";
			dialogLines[26] = "宁采臣：明日此时此地，";
			dialogLines[27] = "不见不散！";

			break;
		case 13:
			dialogLines = new String[12];
			dialogLines[0] = "燕赤霞：不怕死的小子";
			dialogLines[1] = "今晚有没有见到不干净";
			dialogLines[2] = "的东西？";
			dialogLines[3] = "";
			dialogLines[4] = "宁采臣：除了眼前这个";
			dialogLines[5] = "其他什么都没看见";
			dialogLines[6] = "燕赤霞：臭小子，天亮";
			dialogLines[7] = "了你快滚吧！不要再让";
			dialogLines[8] = "我在这里看到你。不然";
			dialogLines[9] = "我杀了你，留你个全尸";
			dialogLines[10] = "比被鬼吃掉划算。";
			dialogLines[11] = "";
			break;
		case 14:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：好象还有什么";
			dialogLines[1] = "事没做完呢！";
			break;
		case 15:
			// Innkeeper dialog for storyStage 12; when it ends the caller adds 500 to player.money
			// and sets storyStage 13.
			dialogLines = new String[19];
			dialogLines[0] = "掌柜：啊！你…你是人";
			dialogLines[1] = "是鬼啊。";
			dialogLines[2] = "宁采臣：活生生一个人";
			dialogLines[3] = "如假包换。";
			dialogLines[4] = "掌柜：昨晚你不是去了";
			dialogLines[5] = "兰若寺了吗？";
			dialogLines[6] = "宁采臣：是啊，还遇上";
			dialogLines[7] = "知音佳人，好不快活。";
			dialogLines[8] = "掌柜：客人都被你吓走";
			dialogLines[9] = "了，我惹不起你。这是";
			dialogLines[10] = "欠的500两，你快走吧";
			dialogLines[11] = "";
			dialogLines[12] = "     得到500两";
			dialogLines[13] = "";
			dialogLines[14] = "宁采臣：那就多谢了。";
			dialogLines[15] = "我要间小一点的房间 ";
			dialogLines[16] = "掌柜：我们这里全客满";
			dialogLines[17] = "了，你还是去兰若寺吧";
			break;
		case 16:
			dialogLines = new String[2];
			dialogLines[0] = "掌柜：你不要在来了，";
			dialogLines[1] = "钱全都给你了啊。";
			break;
		case 17:

			dialogLines = new String[12];
			dialogLines[0] = "宁采臣：这幅美女梳洗";
			dialogLines[1] = "图栩栩如生，是难得的";
			dialogLines[2] = "珍品啊！";
			dialogLines[3] = "";
			dialogLines[4] = "商人：公子果然好品位";
			dialogLines[5] = "，难得遇到懂画行家，";
			dialogLines[6] = "这样吧，我给你打8折";
			dialogLines[7] = "50文卖给你！";
			dialogLines[8] = "宁采臣：不好意思，在";
			dialogLines[9] = "下现在身无分文。";
			dialogLines[10] = "商人：品位高地位低有";
			dialogLines[11] = "屁用，别挡着我做生意";
			break;
		case 18:
			dialogLines = new String[23];
			dialogLines[0] = "宁采臣：这幅美女梳洗";
			dialogLines[1] = "图能卖给我吗？";
			dialogLines[2] = "商人：看来公子很喜欢";
			dialogLines[3] = "这幅画啊。";
			dialogLines[4] = "宁采臣：是啊，我突然";
			dialogLines[5] = "想起怎么那么眼熟了，";
			dialogLines[6] = "昨晚我还在兰若寺外遇";
			dialogLines[7] = "见过画中这位姑娘。";
			dialogLines[8] = "商人：啊，兰若寺？见";
			dialogLines[9] = "到画中人？你是遇到鬼";
			dialogLines[10] = "了吧，画中人已经死了";
			dialogLines[11] = "一年多了！这是我从盗";
			dialogLines[12] = "墓人手里买到的。我一";
			dialogLines[13] = "直觉的这画怪怪的，你";
			dialogLines[14] = "既然喜欢我就送给你好";
			dialogLines[15] = "了。";
			dialogLines[16] = "宁采臣：老板这么慷慨";
			dialogLines[17] = "我也就恭敬不如从命了";
			dialogLines[18] = "，但你也不要这样说这";
			dialogLines[19] = "位姑娘啊。";
			dialogLines[20] = "商人：……";
			dialogLines[21] = "";
			break;
		case 19:
			dialogLines = new String[2];
			dialogLines[0] = "商人：卖画啊，快来看";
			dialogLines[1] = "啊！";
			break;
		case 20:

			dialogLines = new String[21];
			dialogLines[0] = "聂小倩：公子怎么来了";
			dialogLines[1] = "";
			dialogLines[2] = "宁采臣：不是说要来听";
			dialogLines[3] = "你弹琴的吗？！";
			dialogLines[4] = "聂小倩：昨晚多谢公子";
			dialogLines[5] = "相助才得以脱身。";
			dialogLines[6] = "宁采臣：举手之劳何足";
			dialogLines[7] = "挂齿。都那么熟了以后";
			dialogLines[8] = "直接叫我宁采臣就好。";
			dialogLines[9] = "";
			dialogLines[10] = "聂小倩：好的，宁公…";
			dialogLines[11] = "宁采臣。";
			dialogLines[12] = "聂小倩：啊，不好，姥";
			dialogLines[13] = "姥回来了";
			dialogLines[14] = "宁采臣：？？？";
			dialogLines[15] = "";
			dialogLines[16] = "聂小倩：我家里人不允";
			dialogLines[17] = "许我和陌生人交往，快";
			dialogLines[18] = "闭上眼睛，我带你去个";
			dialogLines[19] = "地方躲起来。";
			break;
		case 21:
			dialogLines = new String[11];
			dialogLines[0] = "聂小倩：可以睁开了，";
			dialogLines[1] = "这里是我的房间。";
			dialogLines[2] = "宁采臣：这么快，好象";
			dialogLines[3] = "飘上来的一样。";
			dialogLines[4] = "姥姥：小倩，开门啊。";
			dialogLines[5] = "";
			dialogLines[6] = "聂小倩：糟糕，姥姥上";
			dialogLines[7] = "来了。姥姥鼻子很灵的";
			dialogLines[8] = "怎么办？！！快，快藏";
			dialogLines[9] = "到浴盆里去。";
			break;
		case 22:
			dialogLines = new String[11];
			dialogLines[0] = "姥姥：怎么这么久才开";
			dialogLines[1] = "门？还不出去给我找干";
			dialogLines[2] = "活！这两天怎么一个也";
			dialogLines[3] = "没给我送来？";
			dialogLines[4] = "聂小倩：让姥姥久等了";
			dialogLines[5] = "，小倩沐浴完就出去。";
			dialogLines[6] = "姥姥：勤快点就好，不";
			dialogLines[7] = "要当你还是富家千金。";
			dialogLines[8] = "聂小倩：小倩知道了。";
			dialogLines[9] = "请姥姥放心。";
			break;
		case 23:
			dialogLines = new String[7];
			dialogLines[0] = "聂小倩：公子为何这样";
			dialogLines[1] = "看着小倩。";
			dialogLines[2] = "宁采臣：小倩姑娘不仅";
			dialogLines[3] = "美若天仙而且身材很棒";
			dialogLines[4] = "聂小倩：你又在取笑小";
			dialogLines[5] = "倩了…(脸上泛起红霞)";
			break;
		case 24:
			dialogLines = new String[29];
			dialogLines[0] = "宁采臣：小倩这是我在";
			dialogLines[1] = "镇上买的画，画中人好";
			dialogLines[2] = "象你啊，所以特意送给";
			dialogLines[3] = "你。";
			dialogLines[4] = "聂小倩：啊！画中人正";
			dialogLines[5] = "是小倩。这是小倩丢失";
			dialogLines[6] = "的心爱之物，采臣能帮";
			dialogLines[7] = "我找到真是有缘之人。";
			dialogLines[8] = "宁采臣：我这就向姥姥";
			dialogLines[9] = "提亲求她把你娶配给我";
			dialogLines[10] = "聂小倩：万万使不得，";
			dialogLines[11] = "天亮前你就离开这里，";
			dialogLines[12] = "再也不要来找我，我与";
			dialogLines[13] = "采臣你缘分到此已尽…";
			dialogLines[14] = "宁采臣：为什么？难道";
			dialogLines[15] = "你不爱我吗？";
			dialogLines[16] = "聂小倩：…这，我，我";
			dialogLines[17] = "已经许配他人，你就当";
			dialogLines[18] = "今晚是场误会，忘记我";
			dialogLines[19] = "吧，好好的生活。";
			dialogLines[20] = "宁采臣：小倩！你是不";
			dialogLines[21] = "是被逼的？那好，我立";
			dialogLines[22] = "刻就带你逃出这里，去";
			dialogLines[23] = "只有我们两人的地方。";
			dialogLines[24] = "聂小倩：我心意已绝，";
			dialogLines[25] = "天快亮了采臣你快走吧";
			dialogLines[26] = "宁采臣：……";
			dialogLines[27] = "";

			break;
		case 25:
			dialogLines = new String[19];
			dialogLines[0] = "燕赤霞：看你萎靡不振";
			dialogLines[1] = "是不是遇到鬼了？";
			dialogLines[2] = "宁采臣：自古多情空余";
			dialogLines[3] = "恨，好梦由来最易醒…";
			dialogLines[4] = "你是不会理解我此时的";
			dialogLines[5] = "心情的。小倩…小倩…";
			dialogLines[6] = "燕赤霞：看来你是真遇";
			dialogLines[7] = "上鬼了，居然没死？";
			dialogLines[8] = "宁采臣：你不要再挖苦";
			dialogLines[9] = "人了，好不好。";
			dialogLines[10] = "燕赤霞：臭小子，天亮";
			dialogLines[11] = "以后你再去兰若寺后面";
			dialogLines[12] = "看看吧，那里不过是一";
			dialogLines[13] = "片孤坟。";
			dialogLines[14] = "宁采臣：那里明明是小";
			dialogLines[15] = "倩家，你不要恶意中伤";
			dialogLines[16] = "燕赤霞：傻小子，是否";
			dialogLines[17] = "中伤去看看便知。";
			break;
		case 26:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：啊！怎么会这";
			dialogLines[1] = "样？天黑前快离开这里";
			break;
		case 27:
			// At textIndex 33 its caller adds performer to the map, and its end starts the state
			// 102 battle.
			dialogLines = new String[39];
			dialogLines[0] = "宁采臣：你到底是人是";
			dialogLines[1] = "鬼？";
			dialogLines[2] = "聂小倩：实不相瞒，小";
			dialogLines[3] = "倩的确是孤魂野鬼。";
			dialogLines[4] = "宁采臣：原来你一直在";
			dialogLines[5] = "欺骗我！";
			dialogLines[6] = "聂小倩：小倩本是官宦";
			dialogLines[7] = "人家的千金。由于时事";
			dialogLines[8] = "混乱家父被奸人所害，";
			dialogLines[9] = "小倩幸免逃脱，在途中";
			dialogLines[10] = "遇到强盗，冤死此处。";
			dialogLines[11] = "魂魄又被树妖控制无法";
			dialogLines[12] = "进入轮回。树妖利用我";
			dialogLines[13] = "引诱男人供它练就邪功";
			dialogLines[14] = "，小倩自知罪孽深重却";
			dialogLines[15] = "身不由己。";
			dialogLines[16] = "宁采臣：那你为何没有";
			dialogLines[17] = "加害于我？";
			dialogLines[18] = "聂小倩：采臣你是好人";
			dialogLines[19] = "，见色不贪，心地善良";
			dialogLines[20] = "。小倩此生能遇见你是";
			dialogLines[21] = "最大的幸运。可小倩与";
			dialogLines[22] = "采臣有缘无份…勿要多";
			dialogLines[23] = "言，姥姥已经知道了我";
			dialogLines[24] = "们的事，这次就是叫我";
			dialogLines[25] = "来杀你的，你快逃吧！";
			dialogLines[26] = "宁采臣：我走了你怎么";
			dialogLines[27] = "办？我们一起走吧。";
			dialogLines[28] = "聂小倩：不行，你不要";
			dialogLines[29] = "管我，你快走吧。不然";
			dialogLines[30] = "就来不急了。忘记我，";
			dialogLines[31] = "好好的生活。";
			dialogLines[32] = "姥姥：好一对同命鸳鸯";
			dialogLines[33] = "。这小子肉好嫩啊，我";
			dialogLines[34] = "好久没吃这么有营养的";
			dialogLines[35] = "肉了，哈哈！";
			dialogLines[36] = "宁采臣：妖怪，看我怎";
			dialogLines[37] = "么收拾你！";
			break;
		case 28:
			// Opened by state 13 at storyStage 38, after the state 102 battle, and paged by
			// keyPressed at storyStage 39.
			dialogLines = new String[57];
			dialogLines[0] = "姥姥：臭小子，乖乖受";
			dialogLines[1] = "死吧！";
			dialogLines[2] = "聂小倩：姥姥求求你放";
			dialogLines[3] = "了采臣吧！";
			dialogLines[4] = "姥姥：吃里爬外的东西";
			dialogLines[5] = "我要你也一起陪葬！";
			dialogLines[6] = "燕赤霞：大胆妖孽，还";
			dialogLines[7] = "不束手就擒！";
			dialogLines[8] = "姥姥：原来是燕赤霞，";
			dialogLines[9] = "我们向来井水不犯河水";
			dialogLines[10] = "今天本座处理家务事，";
			dialogLines[11] = "你难道也有兴趣参合。";
			dialogLines[12] = "燕赤霞：你们妖怪的事";
			dialogLines[13] = "情我不管，但你要是动";
			dialogLines[14] = "这个小子一根汗毛，别";
			dialogLines[15] = "别怪我不客气！";
			dialogLines[16] = "姥姥：本座就卖你一个";
			dialogLines[17] = "面子。最好不要让我再";
			dialogLines[18] = "看到这个小子，不然…";
			dialogLines[19] = "贱人，回去再收拾你！";
			dialogLines[20] = "宁采臣：多谢大侠救命";
			dialogLines[21] = "之恩。";
			dialogLines[22] = "燕赤霞：臭小子，今天";
			dialogLines[23] = "你不死算你命大。";
			dialogLines[24] = "宁采臣：请大侠帮忙救";
			dialogLines[25] = "救小倩吧。";
			dialogLines[26] = "燕赤霞：你真是执迷不";
			dialogLines[27] = "悟。鬼怪多变你以为她";
			dialogLines[28] = "会是真的喜欢你吗？不";
			dialogLines[29] = "要被假象迷惑。再说人";
			dialogLines[30] = "鬼殊途，你们是不会有";
			dialogLines[31] = "结果的，死心吧。";
			dialogLines[32] = "宁采臣：小倩不是你说";
			dialogLines[33] = "的那种人。大侠不帮忙";
			dialogLines[34] = "那只好在下独自前往了";
			dialogLines[35] = "。";
			dialogLines[36] = "燕赤霞：那怪物乃千年";
			dialogLines[37] = "树妖，你去无非是自寻";
			dialogLines[38] = "死路。真是冤孽啊。我";
			dialogLines[39] = "指你一条明路，但能否";
			dialogLines[40] = "成功就要看你的造化了";
			dialogLines[41] = "。穿过河边直走有一片";
			dialogLines[42] = "神秘林，在树林深处藏";
			dialogLines[43] = "有一把莫邪剑。此剑乃";
			dialogLines[44] = "玄铁所铸，锋利无比，";
			dialogLines[45] = "加上千年来吸取日月之";
			dialogLines[46] = "精华，天地之灵气，能";
			dialogLines[47] = "让你不被邪气所侵。";
			dialogLines[48] = "宁采臣：那我这就去取";
			dialogLines[49] = "。";
			dialogLines[50] = "燕赤霞：一路上妖魔猖";
			dialogLines[51] = "獗，我看你是凶多吉少";
			dialogLines[52] = "好自为知吧！";
			dialogLines[53] = "";
			dialogLines[54] = "宁采臣：多谢了，那我";
			dialogLines[55] = "这就起程。";
			break;
		case 29:
			dialogLines = new String[7];
			dialogLines[0] = "蛇妖：谁在那里吵闹啊";
			dialogLines[1] = "？";
			dialogLines[2] = "宁采臣：在下来寻莫邪";
			dialogLines[3] = "剑，怎么我看不到你啊";
			dialogLines[4] = "蛇妖：又有美餐送上门";
			dialogLines[5] = "来啦，哈哈！";
			break;
		case 30:
			// When it ends, its caller sets the count of item row 7 to "1".
			dialogLines = new String[7];
			dialogLines[0] = "宁采臣：原来莫邪剑就";
			dialogLines[1] = "藏在这妖怪身下，难怪";
			dialogLines[2] = "到处都找不到！";
			dialogLines[3] = "";
			dialogLines[4] = "得到莫邪剑！";
			dialogLines[5] = "";
			break;
		case 31:
			// When it ends, its caller marks skill row 2 as learned.
			dialogLines = new String[37];
			dialogLines[0] = "燕赤霞：拿到莫邪剑了";
			dialogLines[1] = "吗？";
			dialogLines[2] = "宁采臣：呵呵，拿到了";
			dialogLines[3] = "，这剑很有灵性。";
			dialogLines[4] = "燕赤霞：不错，真是英";
			dialogLines[5] = "雄出少年啊！莫邪剑加";
			dialogLines[6] = "上我自创的“乾坤剑法";
			dialogLines[7] = "”一定会相得益彰，威";
			dialogLines[8] = "力无比。";
			dialogLines[9] = "";
			dialogLines[10] = "宁采臣：你愿意传授于";
			dialogLines[11] = "我吗？";
			dialogLines[12] = "燕赤霞：你生性善良，";
			dialogLines[13] = "有情有义，我收你为徒";
			dialogLines[14] = "授你剑法，今后你定要";
			dialogLines[15] = "斩妖除魔，捍卫人间正";
			dialogLines[16] = "道。";
			dialogLines[17] = "";
			dialogLines[18] = "宁采臣：师傅在上，请";
			dialogLines[19] = "受徒儿一拜。";
			dialogLines[20] = "燕赤霞：不必多礼，这";
			dialogLines[21] = "是“乾坤剑法”秘诀。";
			dialogLines[22] = "宁采臣：好的，我一定";
			dialogLines[23] = "努力练好，发扬光大。";
			dialogLines[24] = "燕赤霞：了却一桩心事";
			dialogLines[25] = "我也该走了。";
			dialogLines[26] = "宁采臣：师傅你要去哪";
			dialogLines[27] = "里？";
			dialogLines[28] = "燕赤霞：我厌倦了大半";
			dialogLines[29] = "辈子居无定所的生活，";
			dialogLines[30] = "如今想找个安静没有纷";
			dialogLines[31] = "争的地方安度余生。";
			dialogLines[32] = "你好好练剑，记住为师";
			dialogLines[33] = "的话，一切随缘。";
			dialogLines[34] = "宁采臣：徒儿记住了。";
			dialogLines[35] = "";

			break;
		case 32:
			dialogLines = new String[9];
			dialogLines[0] = "姥姥：你又来送死啊？";
			dialogLines[1] = "好久没吃肉了。哈哈！";
			dialogLines[2] = "宁采臣：妖怪，你作恶";
			dialogLines[3] = "多端，今天我要替天行";
			dialogLines[4] = "道，快拿命来吧！";
			dialogLines[5] = "";
			dialogLines[6] = "聂小倩：采臣小心啊！";
			dialogLines[7] = "";
			break;
		case 33:
			dialogLines = new String[17];
			dialogLines[0] = "宁采臣：终于打败它了";
			dialogLines[1] = "小倩你自由了！";
			dialogLines[2] = "聂小倩：采臣，谢谢你";
			dialogLines[3] = "为我做那么多。树妖毁";
			dialogLines[4] = "了我的肉身，我很快就";
			dialogLines[5] = "会魂飞魄散，不过我很";
			dialogLines[6] = "高兴！真的很高兴……";
			dialogLines[7] = "";
			dialogLines[8] = "宁采臣：小倩，我答应";
			dialogLines[9] = "过带你去只有我们两人";
			dialogLines[10] = "的地方，快乐的生活，";
			dialogLines[11] = "你怎么可以一个人走呢";
			dialogLines[12] = "聂小倩：采臣，你保重";
			dialogLines[13] = "……";
			dialogLines[14] = "宁采臣：小倩，小倩…";
			dialogLines[15] = "小…倩…";
			break;
		case 34:
			// Paid prompt shown at the row-3 exits of /map0 and /map3. On the row below, '*' sends
			// the message and '#' closes it.
			dialogLines = new String[3];
			dialogLines[0] = "请发送短信确认,资费1";
			dialogLines[1] = "元/条*键确定,#键取消";

			break;
		}
	}

	/**
	 * 检测坐标是正确的移动点：该处没有物体，且地图块属于可行走的类型
	 */
	private boolean isPassable(int x, int y, int fromX, int fromY) {// 判定是否可以移动
		// Objects are tested first, so a cell holding the hero, npc, performer or any other object
		// added to mapView is refused whatever its tile.
		if (mapView.objectAt(x, y) != null)
			return false;

		// Each comparison reads the same cell again. Any tile id outside these seven is treated as
		// a wall, so a new walkable tile id must be added here.
		if ((mapView.layer.getTile(x, y) != 49) && (mapView.layer.getTile(x, y) != 56) && (mapView.layer.getTile(x, y) != 57)
				&& (mapView.layer.getTile(x, y) != 99) && (mapView.layer.getTile(x, y) != 101) && (mapView.layer.getTile(x, y) != 103)
				&& (mapView.layer.getTile(x, y) != 102))
			return false;

		// Reached only when no object occupies (x, y) and the tile id there is one of the seven
		// listed.
		return true;
	}


	// implemented key event handler method
	public void keyPressed(int keyCode) {
		// debug
		System.out.println(" you have pressed : " + keyCode);
		// The current screen decides how each key is read. A key that changes screen
		// takes effect from the next press, so one press never acts on two screens.
		switch (screen) {
		// Title menu. Left and right move menuCursor around its five entries, and confirm runs the
		// selected entry.
		case 3:
			// moves the title menu selection right or left
			if (keyCode == -4 || keyCode == '6') {
				// menuCursor is the title cursor, wrapping 0 to 4. The pause menu reuses it for 0
				// to 3 without wrapping.
				if (menuCursor < 4)

					menuCursor++;
				else
					menuCursor = 0;
			}

			if (keyCode == -3 || keyCode == '4') {
				if (menuCursor > 0)
					menuCursor--;
				else
					menuCursor = 4;
			}
			// Confirm accepts '5', -5 and -6, the same three codes every confirm in this method
			// uses. splashImage is dropped because no code sets screen back to 0.
			if (keyCode == '5' || keyCode == -6 || keyCode == -5) {

				splashImage = null;
				System.gc();
				switch (menuCursor) {
				// runs the selected title menu option
				case 0:

					// titleImage is released before the map loads; the title screen loads it again
					// the next time it draws.
					titleImage = null;
					clearLayerCache();
					System.gc();
					// These values start a new game. With level 1 the caps used by the items are 1
					// * 30 and 1 * 9, so life 30 and mana 9 start full. weapon and armor at -1
					// mean nothing is equipped.
					nextCellX = 21;
					nextCellY = 28;
					sceneState = 0;
					player.money = 0;
					player.experience = 0;
					player.level = 1;
					player.life = 30;
					player.mana = 9;
					player.attack = 10;
					player.spacing = 2;
					player.weapon = -1;
					player.armor = -1;
					// restores all items after a new game starts
					itemTable[0][2] = "0";
					itemTable[1][2] = "3";
					itemTable[2][2] = "1";
					itemTable[3][2] = "1";
					itemTable[4][2] = "0";
					itemTable[5][2] = "0";
					itemTable[6][2] = "0";
					itemTable[7][2] = "0";
					itemTable[8][2] = "0";
					itemTable[9][2] = "0";
					itemTable[10][2] = "0";
					itemTable[11][2] = "0";
					// restores all skills after a new game starts
					skillTable[0][4] = "0";
					skillTable[1][4] = "0";
					skillTable[2][4] = "0";

					// With sceneState 0, the next map-screen paint runs setup state 0, which
					// removes any old actors, loads /map0 and places the player at (21, 28).
					storyStage = 0;
					screen = 4;
					break;
				case 1:

					titleImage = null;
					// Story NPCs are taken off the map view before loading, so none stay on the map
					// after the saved state is restored.
					if (npc != null) {
						mapView.removeObject(npc);
					}
					if (performer != null) {
						mapView.removeObject(performer);
					}
					// screen 4 is set whether or not a save exists. With no record, loadGame fills
					// in new-game values instead.
					loadGame();
					screen = 4;
					break;
				case 2:
					screen = 5;
					break;
				case 3:
					screen = 50;
					break;
				case 4:
					screen = 500;
					break;
				}
			}
			break;

		// Map screen. A movement key only sets a held flag and returns. updateState takes the step
		// on each following frame until keyReleased clears the flag.
		case 4:
			// sets the direction flags for the movement keys
			if (keyCode == '1' || keyCode == '4') {
				leftKeyHeld = true;
				return;
			}
			if (keyCode == '9' || keyCode == '6') {
				rightKeyHeld = true;
				return;
			}

			if (keyCode == '3' || keyCode == '2') {
				upKeyHeld = true;
				return;
			}
			if (keyCode == '7' || keyCode == '8') {
				downKeyHeld = true;
				return;
			}

			// The left soft key opens the pause menu only when no dialog, result panel or escape
			// banner is up. Otherwise it falls through and acts as a confirm key.
			if (keyCode == -6 && !eventPending && !playerDefeated && !battleWon
					&& !escaped)
				screen = 23;
			else if (keyCode == '5' || keyCode == -6 || keyCode == -5) {
				// A confirm first closes any battle result: the win panel, the defeat message
				// (which returns to the title except at storyStage 37) or the escape banner. The
				// same press then goes on through every story check below, so more than one can
				// run on one press.
				if (battleWon)
					battleWon = !battleWon;
				else if (playerDefeated) {
					playerDefeated = !playerDefeated;
					if (storyStage != 37) {
						clearLayerCache();
						System.gc();
						screen = 3;
					}
				} else if (escaped)
					escaped = !escaped;

				// Pages the arrival dialog that state 1 opened on row 27. Its end sets storyStage
				// 2, which the /map2 counter check below waits for.
				if (storyStage == 1) {
					loadMessages(4);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 2;
						eventPending = false;
						textIndex = 1;
					}
				}
				// (27, 14) on /map0 is the shop counter. Message set 0 moves one page per confirm.
				// On the last page the shop list opens only if bossFlag is set; otherwise the
				// dialog just closes.
				if (player.cellX == 27 && player.cellY == 14
						&& mapView.mapName == "/map0") {
					loadMessages(0);
					advanceStep();
					if (textIndex == dialogLines.length) {
						if (bossFlag) {
							screen = 22;
							eventPending = false;
							textIndex = 1;
							bossFlag = false;
						} else {
							textIndex = 1;
							eventPending = false;
						}
					}
				}
				// At (7, 10) on /map0, storyStage 1 to 3 shows set 17, and storyStage 13 shows set
				// 18 and moves to 14 when it ends. Any other stage shows set 19. None of these
				// tests textIndex except set 18.
				if (player.cellX == 7 && player.cellY == 10
						&& mapView.mapName == "/map0") {
					if (storyStage == 1 || storyStage == 2 || storyStage == 3) {
						loadMessages(17);
						advanceStep();
					} else if (player.cellX == 7 && player.cellY == 10
							&& mapView.mapName == "/map0" && storyStage == 13) {
						loadMessages(18);
						advanceStep();
						if (textIndex == dialogLines.length) {
							eventPending = false;
							textIndex = 1;
							storyStage = 14;
						}
					} else if (player.cellX == 7 && player.cellY == 10
							&& mapView.mapName == "/map0") {
						loadMessages(19);
						advanceStep();
					}
				}
				// State 1 pushes the player from the /map0 row-3 prompt down to row 4 with the
				// prompt still open. A confirm here closes it without sending anything.
				if (player.cellY == 4
						&& (player.cellX == 17 || player.cellX == 18)
						&& eventPending) {
					eventPending = false;

				}
				// (5, 6) on /map2 is the innkeeper. storyStage 2 plays set 3 and moves to 3, and
				// storyStage 12 plays set 15 and moves to 13. Stage 3 and any other value replay
				// short sets 5 and 16, which change nothing.
				if (player.cellX == 5 && player.cellY == 6
						&& mapView.mapName == "/map2") {
					if (storyStage == 2) {
						loadMessages(3);
						advanceStep();
						if (textIndex == dialogLines.length) {
							storyStage = 3;
							eventPending = false;
							dialogLines = null;
							textIndex = 1;

						}
					} else {
						if (storyStage == 3) {
							loadMessages(5);
							advanceStep();
						} else {
							if (storyStage == 12) {
								loadMessages(15);
								advanceStep();
								if (textIndex == dialogLines.length) {
									storyStage = 13;
									eventPending = false;
									dialogLines = null;
									textIndex = 1;
									// The shop checks prices against player.money, so this
									// adds 500 to spend.
									player.money = player.money + 500;

								}
							} else {
								loadMessages(16);
								advanceStep();
							}
						}
					}
				}
				// Clears an open dialog at row 13, columns 13 to 15, whatever the map.
				if (player.cellY == 13
						&& (player.cellX == 13 || player.cellX == 14 || player.cellX == 15)
						&& eventPending) {

					eventPending = false;
					textIndex = 1;
				}
				// This check never tests for the end. Each confirm reloads set 13, pages it and
				// sets storyStage 12. advanceStep closes it after the last page, and the next
				// confirm starts it again.
				if (player.cellX == 12 && player.cellY == 8
						&& mapView.mapName == "/map3"
						&& (storyStage == 11 || storyStage == 12)) {
					loadMessages(13);
					advanceStep();
					storyStage = 12;
				}
				// Row 4 below the /map3 row-3 prompt, which state 7 pushes the player onto. It is
				// handled like the /map0 prompt above.
				if (player.cellY == 4
						&& (player.cellX == 9 || player.cellX == 10)
						&& eventPending) {
					eventPending = false;
					textIndex = 1;
				}
				// The meeting at (6, 7) on /map5. With storyStage below 5, finishing set 7 sets
				// storyStage 4, which state 9's (14, 6) dialog waits for.
				if (player.cellX == 6 && player.cellY == 7
						&& mapView.mapName == "/map5" && storyStage < 5) {
					loadMessages(7);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 4;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (player.cellX == 6 && player.cellY == 7
						&& mapView.mapName == "/map5" && storyStage == 29) {
					loadMessages(25);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 30;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				// State 9 pushes the player from (14, 6) to column 15 with set 8 still open. This
				// confirm closes it and moves storyStage from 4 to 5. The column-13 check below
				// does the same for set 9, moving from 5 to 6.
				if (player.cellY == 6 && player.cellX == 15 && eventPending
						&& storyStage == 4) {
					eventPending = false;
					dialogLines = null;
					storyStage = 5;
				}
				if (player.cellY == 6 && player.cellX == 13 && eventPending
						&& storyStage == 5) {
					eventPending = false;
					dialogLines = null;
					storyStage = 6;
				}
				// (12, 5) on /map6 at storyStage 6 plays set 10. Its end sets storyStage 7, which
				// arms state 11's row-8 dialog.
				if (player.cellX == 12 && player.cellY == 5
						&& mapView.mapName == "/map6" && storyStage == 6) {
					loadMessages(10);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 7;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
					}
				}
				// && binds before ||, so this runs on row 7 at storyStage 7, or anywhere at
				// storyStage 8. It closes the set 11 prompt that state 11 leaves open after
				// pushing the player back to row 7.
				if (player.cellY == 7 && storyStage == 7 || storyStage == 8) {
					eventPending = false;
					dialogLines = null;
					storyStage = 8;
				}
				// State 11 opens set 12 after the state 101 battle and sets storyStage 10. These
				// confirms page through the rest and move the story to 11.
				if (player.cellX == 12 && player.cellY == 5
						&& mapView.mapName == "/map6" && storyStage == 10) {
					loadMessages(12);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 11;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				// Finishing set 31 at (13, 9) on /map6 marks skill row 2 as learned by setting its
				// column 4 to "1".
				if (player.cellX == 13 && player.cellY == 9
						&& mapView.mapName == "/map6" && storyStage == 45) {
					loadMessages(31);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 46;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						skillTable[2][4] = "1";

					}
				}
				// Set 20 at (5, 6) on /map7. storyStage 15 then makes state 13 go straight to the
				// /map8 sequence in state 14.
				if (player.cellX == 5 && player.cellY == 6
						&& mapView.mapName == "/map7" && storyStage == 14) {
					loadMessages(20);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 15;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				// Set 27 at (5, 6) on /map7 at storyStage 36. Its end sets storyStage 37 and
				// battlePending, which state 13 turns into the fixed state 102 battle.
				if (player.cellX == 5 && player.cellY == 6
						&& mapView.mapName == "/map7" && storyStage == 36) {
					loadMessages(27);
					advanceStep();
					if (textIndex == 33) {
						performer = new MapObject();
						performer.setLastFrame("laolao1", 0);
						performer.setFrame("laolao1");
						performer.cellX = 3;
						performer.cellY = 4;
						mapView.addObject(performer);
					}

					if (textIndex == dialogLines.length) {
						storyStage = 37;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						battlePending = true;
					}
				}
				// Set 26 is paged here at storyStage 30, 32 and 34, while state 13 holds it on its
				// first page. Each end moves to the next odd value, which opens the top exit in
				// state 13.
				if (mapView.mapName == "/map9" && storyStage == 30) {
					loadMessages(26);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 31;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (mapView.mapName == "/map9" && storyStage == 32) {
					loadMessages(26);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 33;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (mapView.mapName == "/map9" && storyStage == 34) {
					loadMessages(26);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 35;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (mapView.mapName == "/map7" && storyStage == 39) {
					// at the 7th text a new character appears on the map,
					// at the 21st the two other characters leave it
					loadMessages(28);
					advanceStep();
					if (textIndex == 7) {
						extraNpc = new MapObject();
						extraNpc.setLastFrame("yanchixia1", 0);
						extraNpc.setFrame("yanchixia1");
						extraNpc.cellX = 5;
						extraNpc.cellY = 7;
						mapView.addObject(extraNpc);
					}
					if (textIndex == 21) {
						mapView.removeObject(npc);
						mapView.removeObject(performer);
					}

					if (textIndex == dialogLines.length) {
						storyStage = 40;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				// (5, 6) on /map8 at storyStage 17. Ending set 21 sets 18, which state 15 sends
				// back to setup state 14 for the next scene.
				if (player.cellX == 5 && player.cellY == 6
						&& mapView.mapName == "/map8" && storyStage == 17) {
					loadMessages(21);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 18;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				// storyStages 20, 23 and 27 page the dialogs that state 15 opened, with no
				// position test. Their end values 21, 24 and 28 are what state 15 reacts to next.
				if (storyStage == 20) {
					loadMessages(22);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 21;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (storyStage == 23) {
					loadMessages(23);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 24;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (storyStage == 27) {
					loadMessages(24);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 28;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				// Set 29 on /map10. Its end sets storyStage 42 and battlePending, which state 17
				// turns into the fixed state 103 battle.
				if (mapView.mapName == "/map10" && storyStage == 41) {
					loadMessages(29);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 42;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						battlePending = true;

					}
				}
				// Set 30 follows that battle. Its end sets item row 7's count to "1", which the
				// equipment screen then lists.
				if (mapView.mapName == "/map10" && storyStage == 44) {
					loadMessages(30);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 45;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						itemTable[7][2] = "1";

					}
				}
				// Set 32 on /map11 leads to the state 104 battle. Set 33 after it sets storyStage
				// 50, which state 19 turns into the ending.
				if (mapView.mapName == "/map11" && storyStage == 47) {
					loadMessages(32);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 48;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						battlePending = true;

					}
				}
				if (mapView.mapName == "/map11" && storyStage == 49) {
					loadMessages(33);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 50;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
			} else if (keyCode == 35) {
				// '#' (key code 35) cancels the paid prompts: on row 4 below the /map0 and /map3
				// row-3 prompts, and at the /map0 shop counter.
				if (player.cellY == 4
						&& (player.cellX == 17 || player.cellX == 18)
						&& eventPending)
					eventPending = false;

				if ((player.cellX == 9 || player.cellX == 10)
						&& player.cellY == 4 && eventPending)
					eventPending = false;
				if (player.cellX == 27 && player.cellY == 14
						&& mapView.mapName == "/map0" && eventPending) {
					eventPending = false;
					textIndex = 1;
				}

			} else if (keyCode == 42) {

				// '*' (key code 42) at a paid prompt sends the message with sendSms, and only a
				// successful send sets bossFlag. With && evaluated left to right, sendSms runs
				// only after the position and eventPending tests pass.
				if (player.cellY == 4
						&& (player.cellX == 17 || player.cellX == 18)
						&& eventPending
						&& sendSms("PRODUCT_CODE", "SERVICE_NUMBER")) {
					bossFlag = true;
				}

				if ((player.cellX == 9 || player.cellX == 10)
						&& player.cellY == 4 && eventPending
						&& sendSms("PRODUCT_CODE", "SERVICE_NUMBER")) {
					bossFlag = true;
				}

				// At the shop counter, a successful send opens the shop list at once, so bossFlag
				// is set and cleared in the same step.
				if (player.cellX == 27 && player.cellY == 14
						&& mapView.mapName == "/map0" && eventPending
						&& sendSms("PRODUCT_CODE", "SERVICE_NUMBER")) {
					bossFlag = true;
					screen = 22;
					eventPending = false;
					textIndex = 1;
					bossFlag = false;
				}

				// This runs whatever sendSms returned, so '*' always closes the prompt.
				eventPending = false;

			} else if (keyCode == Canvas.KEY_NUM0 && !eventPending) {
				// Key 0 opens the status screen with the list cursor reset, but not while a dialog
				// is open.
				cursor = 0;
				screen = 24;
			}

			break;
		case 5:
			// defines the actions for keyUP and KeyDown
			if (keyCode == -7) {
				// Leaving resets helpPage, so help reopens at its first page.
				screen = 3;
				helpPage = 0;
			} else if (keyCode == -6) {
				// Pages wrap from 5 back to 0, matching the six introText pages.
				if (helpPage < 5)
					helpPage++;
				else
					helpPage = 0;
			}
			break;
		// Battle screen. Every command test below requires !busy, so input is ignored while the
		// enemies' turn plays.
		case 20:
			// defines the actions for keyDirections
			switch (keyCode) {
			case -4:
			case Canvas.KEY_NUM6:

				// battleCommand is the command under the cursor, 0 to 3 with no wrap. It moves only
				// while no target is being chosen and no skill is armed.
				if (battleCommand < 3 && !choosingTarget && !armed && !busy)
					battleCommand++;
				// The bounds keep targetEnemy + 1 or + 2 below enemyCount. For example, with
				// enemyCount 3 and cell 1 out of range of the test, a press at targetEnemy 0 jumps
				// to 2.
				if (targetEnemy < enemyCount - 1
						&& (choosingTarget || armed)
						&& enemyLife[targetEnemy + 1] > 0
						&& !busy)
					targetEnemy++;
				else if (targetEnemy + 1 < enemyCount - 1
						&& (choosingTarget || armed)
						&& enemyLife[targetEnemy + 2] > 0
						&& !busy)
					targetEnemy = targetEnemy + 2;
				break;

			case -3:
			case Canvas.KEY_NUM4:

				if (battleCommand > 0 && !choosingTarget && !armed && !busy)
					battleCommand--;
				// Moves left to the next living enemy, jumping over one defeated enemy if the
				// nearer one is down.
				if (targetEnemy > 0 && (choosingTarget || armed)
						&& enemyLife[targetEnemy - 1] > 0
						&& !busy)
					targetEnemy--;
				else if (targetEnemy - 1 > 0 && (choosingTarget || armed)
						&& enemyLife[targetEnemy - 2] > 0
						&& !busy)
					targetEnemy = targetEnemy - 2;
				break;
			case -1:
			case Canvas.KEY_NUM2:
				// Up or '2' runs the command. 0 chooses the first target whose cell value is above
				// 0, 1 opens skills and 2 opens items. Setting returnScreen to 20 makes those lists
				// return to the battle. 3 escapes only when escapeRoll is 0.
				if (battleCommand == 0 && !busy) {
					choosingTarget = true;
					if (enemyLife[0] > 0)
						targetEnemy = 0;
					else if (enemyLife[1] > 0)
						targetEnemy = 1;
					else if (enemyLife[2] > 0)
						targetEnemy = 2;
				} else if (battleCommand == 1 && !busy) {
					returnScreen = 20;
					screen = 25;
				} else if (battleCommand == 2 && !busy) {
					returnScreen = 20;
					screen = 26;
				} else if (battleCommand == 3 && !busy) {
					if (escapeRoll == 0) {
						escaped = true;
						screen = 4;

					} else {
						// A failed escape only shows the banner. It does not give the enemies a
						// turn.
						escapeFailed = true;
						System.gc();
					}
				}
				break;

			}

			// Confirm either attacks the chosen target or fires an armed skill. The skill needs
			// enough player.mana to pay its cost and a non-zero column 4.
			if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {

				// The attack starts with enemyIndex at 0, so the enemy turn that follows begins
				// with the first enemy.
				if (choosingTarget && !busy) {
					enemyIndex = 0;
					playerAttacking = true;
					choosingTarget = false;
				} else if (armed
						&& player.mana >= Integer
								.parseInt(skillTable[selectedRow][2])
						&& !busy
						&& Integer.parseInt(skillTable[selectedRow][4]) != 0) {
					// animPhase 0 makes drawBattle start the cast from its first frame.
					animPhase = 0;
					castingSkill = true;
				}
			}
			break;

		// Shop list. cursor is the row on the current page, and menuIndex is the page, 0 or 1.
		case 22:

			// defines the actions for keyDirections
			if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
				// Moving down past row 5 on page 0 goes to row 0 of page 1; on page 1 the cursor
				// stops at lastRow. With the 12-row table, cursor 5 on page 0 becomes cursor 0
				// with menuIndex 1, which paint maps to table row 6.
				if (cursor < lastRow || menuIndex == 0 && itemTable.length > itemsPerPage) {
					cursor++;

					if (cursor >= itemsPerPage && menuIndex == 0) {
						cursor = 0;
						menuIndex = 1;
					}
				}
			}

			// Moving up from row 0 of page 1 returns to row 5 of page 0.
			if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
				if (cursor > 0 || menuIndex == 1) {
					cursor--;
					if (cursor < 0 && menuIndex == 1) {
						cursor = itemsPerPage - 1;
						menuIndex = 0;
					}
				}
			}
			// Opens the detail screen for selectedRow, the row paint highlighted on the last
			// frame.
			if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5)
				screen = 222;
			else if (keyCode == -7) {
				cursor = 0;
				screen = 4;
				selectedRow = 0;
			}

			break;
		// Shop detail. Buying adds one to column 2 and takes column 4 from player.money. Selling
		// removes one and pays half of column 4, rounded down: a price of "15" sells for 7.
		case 222:
			// defines the actions for keyUP and KeyDown
			if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
				buyMode = true;
			} else if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {

				buyMode = false;

			} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {
				if (notEnoughMoney) {// closes the "not enough money" notice
					notEnoughMoney = false;
					return;
				}
				if (nothingToSell) {// closes the "nothing to sell" notice
					nothingToSell = false;
					return;
				}
				if (buyMode) {
					// check if the hero will have enough gold to buy another
					// item, that
					// is check if its greater thatn or equal to this amount
					if (player.money >= Integer.parseInt(itemTable[selectedRow][4])) {
						// increment the number of this item
						itemTable[selectedRow][2] = Integer.toString(Integer
								.parseInt(itemTable[selectedRow][2]) + 1);
						// finally discount the money from the hero
						player.money = player.money
								- Integer.parseInt(itemTable[selectedRow][4]);
						// the last step has to be to return the state of the
						// game to
						// merchant mode
						screen = 22;
					} else {// if the hero does not have enough money, tell him
							// by
							// changing to a state in which a message is
							// displayed
							// informing him
						notEnoughMoney = true;
					}
				} else {
					if (buyMode == false) {
						// if there are items to be sold, sell
						if (Integer.parseInt(itemTable[selectedRow][2]) > 0) {
							// check if the item has a non zero number of units
							// and if so
							// decrement the number of this item
							itemTable[selectedRow][2] = Integer.toString(Integer
									.parseInt(itemTable[selectedRow][2]) - 1);
							// finally add the money to the hero
							player.money = player.money
									+ Integer.parseInt(itemTable[selectedRow][4])
									/ 2;
							// the last step has to be to return the state of
							// the game
							// to merchant mode
							screen = 22;
						}
						else {
							nothingToSell = true;
						}
					}
				}

			} else if (keyCode == -7) {
				// The right soft key closes any notice and returns to the list in one press.
				if (notEnoughMoney) {
					notEnoughMoney = false;
				} else if (nothingToSell) {
					nothingToSell = false;
				}
				screen = 22;
				selectedRow = 0;
			}

			break;

		// Pause menu. Up and down move menuCursor from 0 to 3 without wrapping, and confirm runs
		// the entry.
		case 23:

			// defines the actions for keyUP and KeyDown
			if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
				if (menuCursor < 3)
					menuCursor++;
			} else if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
				if (menuCursor > 0)
					menuCursor--;
			} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {
				switch (menuCursor) {
				// resume, save, load or return to the title screen
				case 0:
					splashImage = null;
					gameLogo = null;
					System.gc();
					Thread.yield();
					screen = 4;
					break;

				case 1:
					// The game stays on the map after saving. A failed save gives no message.
					saveGame();
					screen = 4;
					break;

				case 2:

					if (npc != null) {
						mapView.removeObject(npc);
					}
					if (performer != null) {
						mapView.removeObject(performer);
					}
					loadGame();
					screen = 4;
					break;

				case 3:
					// Quitting to the title drops the cached map images. Map, actors and stats
					// stay as they are until a new game or a load replaces them.
					clearLayerCache();
					System.gc();
					screen = 3;
					break;
				}
			}

			break;
		case 24:

			// chooses between equipment, items and skills
			if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
				// statusCursor runs 0 to 2 with no wrap: equipment, items, skills. returnScreen 24 makes
				// those lists return here rather than to a battle.
				if (statusCursor < 2)
					statusCursor++;
			} else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
				if (statusCursor > 0)
					statusCursor--;
			} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {
				switch (statusCursor) {
				case 0:
					screen = 27;
					break;
				case 1:
					screen = 26;
					returnScreen = 24;
					break;
				case 2:
					screen = 25;
					returnScreen = 24;
					break;
				}
			} else if (keyCode == -7) {
				screen = 4;
			}

			break;
		case 25:

			// skill list
			if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
				// rowIndex counts visible rows, so it is bounded by the lastRow left by the last
				// skill-list paint.
				if (rowIndex < lastRow)
					rowIndex++;
			} else if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
				if (rowIndex > 0)
					rowIndex--;
			} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {
				// Outside battle, only skill row 0 can be used. It adds column 3 to life, capped
				// at level * 30. For example, life 25 plus 10 gives 35, which is cut to 30. It
				// then costs column 2 from mana.
				if (player.mana >= Integer.parseInt(skillTable[rowIndex][2])
						&& returnScreen != 20 && rowIndex < 1
						&& Integer.parseInt(skillTable[rowIndex][4]) != 0) {
					player.life = player.life
							+ Integer.parseInt(skillTable[rowIndex][3]);
					if (player.life > player.level * 30)
						player.life = player.level * 30;
					player.mana = player.mana
							- Integer.parseInt(skillTable[rowIndex][2]);
				}
				// In battle the list goes straight back to the battle. Choosing row 0 there sets
				// castingSkill at once. Any learned, affordable row sets armed, so a later confirm
				// on the battle screen can also start the cast. targetEnemy is first moved to the
				// first living enemy, so a damage skill has a valid target.
				if (returnScreen == 20) {
					screen = returnScreen;
					if (rowIndex == 0
							&& Integer.parseInt(skillTable[rowIndex][4]) != 0) {
						if (player.mana >= Integer
								.parseInt(skillTable[rowIndex][2])) {
							castingSkill = true;
						}
					}
					if (enemyLife[0] > 0)
						targetEnemy = 0;
					else if (enemyLife[1] > 0)
						targetEnemy = 1;
					else if (enemyLife[2] > 0)
						targetEnemy = 2;
					if (Integer.parseInt(skillTable[rowIndex][4]) != 0) {
						if (player.mana >= Integer
								.parseInt(skillTable[rowIndex][2])) {
							armed = true;
						}
					}
				} else {
					// Field use returns to the status screen with both skill indexes reset.
					screen = 24;
					selectedRow = 0;
					rowIndex = 0;
				}
			} else if (keyCode == -7) {
				if (returnScreen == 20) {
					screen = returnScreen;
				} else {
					screen = 24;
					selectedRow = 0;
				}
			}

			break;
		case 26:

			// item list
			if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
				// cursor covers only the six consumable rows 0 to 5, which are the rows the item
				// list draws.
				if (cursor < 5)
					cursor++;
			} else if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
				if (cursor > 0)
					cursor--;
			} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {
				// the first three items add to life, the others to mana,
				// both capped by the level
				if (cursor <= 2 && Integer.parseInt(itemTable[cursor][2]) > 0) {

					player.life = player.life
							+ Integer.parseInt(itemTable[cursor][3]);
					if (player.life > player.level * 30)
						player.life = player.level * 30;
					itemTable[cursor][2] = Integer.toString(Integer.parseInt(itemTable[cursor][2]) - 1);
					if (returnScreen == 20)
						itemUsedInBattle = true;
				} else if (cursor >= 3
						&& Integer.parseInt(itemTable[cursor][2]) > 0) {

					player.mana = player.mana
							+ Integer.parseInt(itemTable[cursor][3]);
					// The mana cap follows level the same way: with level 2, mana can rise to
					// 18.
					if (player.mana > player.level * 9)
						player.mana = player.level * 9;
					itemTable[cursor][2] = Integer.toString(Integer.parseInt(itemTable[cursor][2]) - 1);
					if (returnScreen == 20)
						itemUsedInBattle = true;
				}
				// Confirming always closes the list and resets the cursor, even when the chosen
				// item's count was 0 and nothing was used.
				selectedRow = 0;
				cursor = 0;
				if (returnScreen == 20) {
					screen = returnScreen;
				} else {
					screen = 24;
				}
			} else if (keyCode == -7) {
				if (returnScreen == 20) {
					screen = returnScreen;
				} else {
					screen = 24;
				}
			}

			break;
		case 27:

			// equipment list
			if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
				// lastRow comes from the equipment-list paint, which counts only the rows 6 to 11
				// that are held.
				if (cursor < lastRow)
					cursor++;
			} else {
				if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
					if (cursor > 0)
						cursor--;
				} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -5) {
					// Items 6 to 8 go in the weapon slot and 9 to 11 in the armor slot. Any item
					// already in the slot is returned to the list (+1) before the new one is taken
					// out below (-1).
					if (selectedRow >= 6 && selectedRow <= 8
							&& Integer.parseInt(itemTable[selectedRow][2]) > 0) {
						// For example, equipping iron armor (row 9) while silver armor (row 10) is
						// worn: row 10's count goes up by 1, armor becomes 9, and row 9's count
						// goes down by 1 below.
						if (player.weapon != -1) {
							itemTable[player.weapon][2] = Integer.toString(Integer
									.parseInt(itemTable[player.weapon][2]) + 1);
						}
						player.weapon = selectedRow;
					}
					if (selectedRow >= 9 && selectedRow <= 11
							&& Integer.parseInt(itemTable[selectedRow][2]) > 0) {
						if (player.armor != -1) {
							itemTable[player.armor][2] = Integer.toString(Integer
									.parseInt(itemTable[player.armor][2]) + 1);
						}
						player.armor = selectedRow;
					}
					// Only an item put on above is taken out; on an empty list nothing is.
					if (selectedRow >= 6 && selectedRow <= 11
							&& Integer.parseInt(itemTable[selectedRow][2]) > 0) {
						itemTable[selectedRow][2] = Integer.toString(Integer.parseInt(itemTable[selectedRow][2]) - 1);
					}
					selectedRow = 0;
					cursor = 0;
					screen = 24;
				} else if (keyCode == -7) {
					screen = 24;
				}
			}

			break;

		// Exit notice. Any arrow, soft, select or digit 1 to 9 key clears gameThread, which run
		// checks on its next pass.
		case 500:
			if (keyCode == -4 || keyCode == -3 || keyCode == -1
					|| keyCode == -2 || keyCode == -7 || keyCode == -6
					|| keyCode == -5 || keyCode == '1' || keyCode == '2'
					|| keyCode == '3' || keyCode == '4' || keyCode == '5'
					|| keyCode == '6' || keyCode == '7' || keyCode == '8'
					|| keyCode == '9') {
				System.gc();
				gameThread = null;
			}
			break;
		// About screen: only the right soft key leaves it.
		case 50:
			// defines the actions for keyUP and KeyDown

			if (keyCode == -7) {
				screen = 3;
			}
			break;
		}// switch end
	}// Key pressed end

  /**
   * Clears the held flag of a released digit key and stops the walk animation. Both keys of each
   * pair clear the same flag, so releasing either one stops that direction even if the other is
   * still down.
   */
  public void keyReleased(int keyCode)
  {
    switch(keyCode)
    {
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM4:
      leftKeyHeld = false;
      player.animated = false;
      break;
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
      upKeyHeld = false;
      player.animated = false;
      break;
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM9:
      rightKeyHeld = false;
      player.animated = false;
      break;
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
      downKeyHeld = false;
      player.animated = false;
      break;
    default:
      break;
    }
  }

  // Draws the battle scene; each call advances the running animation by one phase (animPhase 0..2)
  private void drawBattle(Graphics graphics)
  {
    // levelUp is cleared on every battle frame. The map screen after a win still sees the value
    // set on the winning frame, because drawBattle is not called there.
    levelUp = false;
    // Idle frame: the hero, plus each living enemy in its row at x = 45 * index.
    if(!busy&&!playerAttacking)
    {
       graphics.drawImage(heroImage, 100, 82, Graphics.TOP|Graphics.LEFT);
       for(int i=0;i<enemyCount;i++)
       if(enemyLife[i]>0)
       graphics.drawImage(enemyImage, i*45, 12, Graphics.TOP|Graphics.LEFT);
    }
    // Enemy turn. It ends once enemyIndex passes the last enemy, and each enemy before that gets a
    // three-phase attack.
    if(busy)
    {
      graphics.drawImage(heroImage, 100, 82, Graphics.TOP|Graphics.LEFT);
      if(enemyIndex>=enemyCount)
      {
        for(int i=0;i<enemyCount;i++)
        if(enemyLife[i]>0)
        graphics.drawImage(enemyImage, i*45, 12, Graphics.TOP|Graphics.LEFT);
        busy = false;
      }
      else
      {
        // skip defeated enemies
        if(enemyLife[enemyIndex]<=0&&(enemyIndex+1)<enemyCount)
        {
          // At most two defeated enemies are skipped, which covers three slots. The skip never
          // moves past the last index, so a defeated last enemy still spends its three phases but
          // deals no damage.
          enemyIndex++;
          if(enemyLife[enemyIndex]<=0&&(enemyIndex+1)<enemyCount)
          enemyIndex++;
        }
        // Each call draws one phase and sets animPhase to the next one, so one enemy turn spans three
        // calls.
        switch(animPhase)
        {
          case 0:
            for(int i=0;i<enemyCount;i++)
            if(i==enemyIndex&&enemyLife[i]>0)
            graphics.drawImage(enemyImage, 55, 70, Graphics.TOP|Graphics.LEFT);
            else
            if(enemyLife[i]>0)
            graphics.drawImage(enemyImage, i*45, 12, Graphics.TOP|Graphics.LEFT);
            animPhase = 1;
            break;
          case 1:
            for(int i=0;i<enemyCount;i++)
            if(i==enemyIndex&&enemyLife[i]>0)
            {
              // Damage per hit is enemyStats[0][1]. Armor lowers it by its column 3 value but
              // never below 1. Against 16: iron armor (10) takes 6, silver armor (20) takes 1, and
              // no armor takes 16.
              graphics.drawImage(enemyAttackImage, 55, 70, Graphics.TOP|Graphics.LEFT);
              if(player.armor!=-1)
              if(Integer.parseInt(itemTable[player.armor][3])<Integer.parseInt(enemyStats[0][1]))
              player.life = player.life+Integer.parseInt(itemTable[player.armor][3])-Integer.parseInt(enemyStats[0][1]);
              else
              player.life -= 1;
              else
              player.life = player.life-Integer.parseInt(enemyStats[0][1]);
            }
            else
            if(enemyLife[i]>0)
            graphics.drawImage(enemyImage, i*45, 12, Graphics.TOP|Graphics.LEFT);

            animPhase = 2;
            break;
          case 2:
            for(int i=0;i<enemyCount;i++)
            if(enemyLife[i]>0)
            graphics.drawImage(enemyImage, i*45, 12, Graphics.TOP|Graphics.LEFT);
            animPhase = 0;
            // The turn passes to the next enemy; once enemyIndex reaches enemyCount the battle
            // branch ends the enemy round.
            enemyIndex++;
            // Defeat ends the battle at once. Life is floored at 0 for the bars and menus, and the
            // map screen shows the defeat message until a confirm.
            if(player.life<=0)
            {
              screen = 4;
              playerDefeated = true;
              player.life = 0;
              busy = false;
            }
            break;
        }
      }
    }
    // Player attack, three phases: stand, strike with damage, then stand again and decide the
    // outcome.
    if(playerAttacking)
    {
      for(int i=0;i<enemyCount;i++)
      if(enemyLife[i]>0)
      graphics.drawImage(enemyImage, i*45, 12, Graphics.TOP|Graphics.LEFT);
      switch(animPhase)
      {
        case 0:
          graphics.drawImage(heroImage, 100, 82, Graphics.TOP|Graphics.LEFT);
          animPhase = 1;
          break;
        case 1:
          // Damage is attack plus the itemTable[weapon][3] bonus when weapon is set.
          if(player.weapon!=-1)
          enemyLife[targetEnemy]
          =enemyLife[targetEnemy]-player.attack-Integer.parseInt(itemTable[player.weapon][3]);
          else
          enemyLife[targetEnemy]
          =enemyLife[targetEnemy]-player.attack;
          graphics.drawImage(heroStrikeImage, 10+40*targetEnemy+1, 17,
                               Graphics.TOP|Graphics.LEFT);
          animPhase = 2;
          break;
        case 2:
          graphics.drawImage(heroImage, 100, 82, Graphics.TOP|Graphics.LEFT);
          animPhase = 0;
          // After the third phase, all enemies down gives the rewards below. If any enemy is still
          // alive, busy hands the turn to the enemies from the next frame.
          playerAttacking = false;
          // The all-defeated check covers only enemyCount 1 to 3.
          if((enemyCount==3&&enemyLife[0]<=0&&enemyLife[1]<=0&&enemyLife[2]<=0)
             ||(enemyCount==2&&enemyLife[0]<=0&&enemyLife[1]<=0)
             ||(enemyCount==1&&enemyLife[0]<=0))
          {
            // The reward item is the row whose name is the same String object as enemyStats[0][5].
            // Row 1 is tried before row 0, and money is added only when one of them matches.
            if(itemTable[1][0]==enemyStats[0][5])
            {
              itemTable[1][2] = Integer.toString(Integer.parseInt(itemTable[1][2])+enemyCount);
              player.money += enemyCount*Integer.parseInt(enemyStats[0][4]);
            }
            else
            if(itemTable[0][0]==enemyStats[0][5])
            {
              itemTable[0][2] = Integer.toString(Integer.parseInt(itemTable[0][2])+enemyCount);
              player.money += enemyCount*Integer.parseInt(enemyStats[0][4]);
            }

            player.experience+=enemyCount*Integer.parseInt(enemyStats[0][3]);
            // Level threshold: experience / (level*(4+3*level)) > level. At level 1 the divisor is 7,
            // so experience 14 gives level 2 and stats of life 60, mana 18, attack 20. A large
            // experience can skip several levels at once.
            if(player.experience/(player.level*(4+3*player.level))>player.level)
            {
              // At level 2 the divisor is 2 * (4 + 6) = 20, so experience 60 gives 60 / 20 = 3 > 2
              // and sets level 3.
              player.level =
              player.experience/(player.level*(4+3*player.level));
              // A level-up sets attack, life and mana to the new level's values, which also
              // refills life and mana.
              player.attack = player.level*10;
              player.life = player.level*30;
              player.mana = player.level*9;
              levelUp = true;
            }

            // The win sets screen 4 at once. On the next frame updateState runs state 200, which
            // restores the map before the reward panel is drawn.
            busy = false;
            screen = 4;
            battleWon = true;
          }
          else
          busy = true;
          break;
      }
    }
    // The gate reads row rowIndex, while the animation and its effect use selectedRow, which the
    // skill-list paint set to the skillTable row behind rowIndex.
    if(castingSkill&&Integer.parseInt(skillTable[rowIndex][4])!=0&&player.mana>=Integer.parseInt(skillTable[rowIndex][2]))
    if(selectedRow==0)
    switch(animPhase)
    {
      // Heal skill: three frames of the heal image. The life gain and the mana cost are applied on
      // the last frame.
      case 0:
        armed = false;
        graphics.drawImage(healImage, 105, 82, Graphics.TOP|Graphics.LEFT);
        animPhase = 1;
        break;
      case 1:
        graphics.drawImage(healImage, 105, 102, Graphics.TOP|Graphics.LEFT);
        animPhase = 2;
        break;
      case 2:
        graphics.drawImage(healImage, 105, 82, Graphics.TOP|Graphics.LEFT);
        player.life = player.life+Integer.parseInt(skillTable[selectedRow][3]);
        // Healing is capped at the level maximum of level*30.
        if(player.life>player.level*30)
        player.life = player.level*30;

        player.mana = player.mana-Integer.parseInt(skillTable[selectedRow][2]);
        selectedRow = 0;
        castingSkill = false;
        animPhase = 0;
        break;
    }
    else
    if(selectedRow==1||selectedRow==2)
    {
      // Damage skill. The spell image bobs over targetEnemy for three frames, then column 3 is
      // taken from that enemy's life and column 2 from mana. Row 1 deals 50 for 10 mana.
      switch(animPhase)
      {
        case 0:
          graphics.drawImage(spellImage, targetEnemy*40+8, 15,
                             Graphics.TOP|Graphics.LEFT);
          animPhase = 1;
          armed = false;
          break;
        case 1:
          graphics.drawImage(spellImage, targetEnemy*40+8, 5,
                             Graphics.TOP|Graphics.LEFT);
          animPhase = 2;
          break;
        case 2:
          graphics.drawImage(spellImage, targetEnemy*40+8, 15,
                             Graphics.TOP|Graphics.LEFT);
          enemyLife[targetEnemy]
          =enemyLife[targetEnemy]-Integer.parseInt(skillTable[selectedRow][3]);
          player.mana = player.mana-Integer.parseInt(skillTable[selectedRow][2]);

          selectedRow = 0;
          rowIndex = 0;
          castingSkill = false;
          animPhase = 0;
          // After a strike the enemies act next, starting with enemyIndex 0.
          busy = true;
          playerAttacking = false;
          enemyIndex = 0;
          // With every enemy down, the strike's last step gives the rewards and ends the battle.
          if((enemyCount==3&&enemyLife[0]<=0&&enemyLife[1]<=0&&enemyLife[2]<=0)
             ||(enemyCount==2&&enemyLife[0]<=0&&enemyLife[1]<=0)
             ||(enemyCount==1&&enemyLife[0]<=0))
          {
            busy = false;
            playerAttacking = true;
            animPhase = 2;
          }
          break;
      }
    }
    // Animation only: the item-list key handler has already applied the effect and set selectedRow
    // to 0, so the selectedRow < 6 test passes.
    if(itemUsedInBattle)
    if(selectedRow<6)
    switch(animPhase)
    {
      case 0:
        graphics.drawImage(healImage, 105, 82, Graphics.TOP|Graphics.LEFT);
        animPhase = 1;
        break;
      case 1:
        graphics.drawImage(healImage, 105, 102, Graphics.TOP|Graphics.LEFT);
        animPhase = 2;
        break;
      case 2:
        graphics.drawImage(healImage, 105, 82, Graphics.TOP|Graphics.LEFT);
        selectedRow = 0;
        itemUsedInBattle = false;
        animPhase = 0;
        break;
    }

    System.gc();
  }


  /**
   * Called when the canvas is hidden. Clearing the held flags and the animation stops the hero
   * from walking on after the canvas returns, so movement resumes only on a fresh key press.
   */
  public void hideNotify()
  {
    player.animated = false;
    leftKeyHeld = false;
    upKeyHeld = false;
    rightKeyHeld = false;
    downKeyHeld = false;
    System.gc();
  }

  /**
   * Writes progress into one byte array and stores it as record 1 of the "rpg_rms" store,
   * replacing that record if one exists. The order of writes is the save format and must match
   * loadGame exactly. Any exception in either step is caught and ignored.
   */
  private void saveGame()
  {
    byte[] bytes=null;
    ByteArrayOutputStream byteOut=null;
    DataOutputStream out=null;

    try
    {
      byteOut= new ByteArrayOutputStream();
      out=new DataOutputStream(byteOut);

      // write() keeps only the low 8 bits and loadGame reads them back with readByte(), so byte
      // fields round-trip only within -128..127. A weapon or armor of -1 survives as -1.
      out.write(player.cellX);
      out.write(player.cellY);
      // Stored one less than the current value, and loadGame assigns it to sceneState without
      // adding one back.
      out.write(sceneState-1);
      // Money, experience and the other large values are written as decimal strings with writeUTF,
      // so they are not limited to one byte.
      out.writeUTF(Integer.toString(player.money));
      out.writeUTF(Integer.toString(player.experience));
      out.write(player.level);
      out.writeUTF(Integer.toString(player.life));
      out.writeUTF(Integer.toString(player.mana));
      out.writeUTF(Integer.toString(player.attack));
      out.writeUTF(Integer.toString(player.spacing));
      out.write(player.weapon);
      out.write(player.armor);
      // Only the item counts (column 2) and the learned flags (skill column 4) are saved. Names,
      // effects and prices come from the constructor.
      out.writeUTF(itemTable[0][2]);
      out.writeUTF(itemTable[1][2]);
      out.writeUTF(itemTable[2][2]);
      out.writeUTF(itemTable[3][2]);
      out.writeUTF(itemTable[4][2]);
      out.writeUTF(itemTable[5][2]);
      out.writeUTF(itemTable[6][2]);
      out.writeUTF(itemTable[7][2]);
      out.writeUTF(itemTable[8][2]);
      out.writeUTF(itemTable[9][2]);
      out.writeUTF(itemTable[10][2]);
      out.writeUTF(itemTable[11][2]);
      out.writeUTF(skillTable[0][4]);
      out.writeUTF(skillTable[1][4]);
      out.writeUTF(skillTable[2][4]);
      // storyStage fits the byte format, because the largest value assigned to it is 50.
      out.write(storyStage);
      bytes = byteOut.toByteArray();


      byteOut.close();
      out.close();
    }
    catch(Exception e)
    {
    }

    RecordStore recordStore=null;
    try
    {
      recordStore = RecordStore.openRecordStore("rpg_rms",true);
      // Record ids start at 1, so once the first save has added a record, later saves overwrite it
      // with setRecord(1, ...).
      if(recordStore.getNumRecords()>0) recordStore.setRecord(1,bytes, 0,bytes.length);
      else recordStore.addRecord(bytes, 0,bytes.length);
      recordStore=null;
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Reads record 1 in saveGame's order, or sets new-game values when the store is empty. It
   * changes fields only. The map and actors are rebuilt when the map screen next runs the loaded
   * sceneState. Any exception is ignored, leaving the fields read up to that point.
   */
  private void loadGame()
  {
    RecordStore recordStore=null;
    ByteArrayInputStream dataIn=null;
    DataInputStream in=null;

    try
    {
      recordStore = RecordStore.openRecordStore("rpg_rms",true);
      if(recordStore.getNumRecords()>0)
      {
        dataIn=new ByteArrayInputStream(recordStore.getRecord(1));
        in=new DataInputStream(dataIn);

        // The saved cell position is read into the spawn cell fields rather than back into
        // player.
        nextCellX = in.readByte();
        nextCellY = in.readByte();
        // A save made in update state 11 comes back as 10, the /map6 setup state. That state
        // reloads the map and places the player on the nextCellX/nextCellY just read.
        sceneState = in.readByte();
        player.money = Integer.parseInt(in.readUTF());
        player.experience = Integer.parseInt(in.readUTF());
        player.level = in.readByte();
        player.life = Integer.parseInt(in.readUTF());
        player.mana = Integer.parseInt(in.readUTF());
        player.attack = Integer.parseInt(in.readUTF());
        player.spacing = Integer.parseInt(in.readUTF());
        player.weapon = in.readByte();
        player.armor = in.readByte();

        itemTable[0][2] = in.readUTF();
        itemTable[1][2] = in.readUTF();
        itemTable[2][2] = in.readUTF();
        itemTable[3][2] = in.readUTF();
        itemTable[4][2] = in.readUTF();
        itemTable[5][2] = in.readUTF();
        itemTable[6][2] = in.readUTF();
        itemTable[7][2] = in.readUTF();
        itemTable[8][2] = in.readUTF();
        itemTable[9][2] = in.readUTF();
        itemTable[10][2] = in.readUTF();
        itemTable[11][2] = in.readUTF();
        skillTable[0][4] = in.readUTF();
        skillTable[1][4] = in.readUTF();
        skillTable[2][4] = in.readUTF();
        storyStage = in.readByte();
        in.close();
        recordStore=null;
      }
      else
      {
        // no saved game yet: start with default values
        clearLayerCache();
        System.gc();

        nextCellX = 21;
        nextCellY = 28;
        sceneState = 0;
        player.money = 0;
        player.experience = 0;
        // The starting stats equal the level-up formulas at level 1: life 30*1, mana 9*1,
        // attack 10*1.
        player.level = 1;
        player.life = 30;
        player.mana = 9;
        player.attack = 10;
        player.spacing = 2;
        // -1 marks an empty slot; drawBattle adds an itemTable bonus only when weapon or armor is not
        // -1.
        player.weapon = -1;
        player.armor = -1;

        // The same starting counts as the title menu's new game: three of row 1 and one each of
        // rows 2 and 3.
        itemTable[0][2] = "0";
        itemTable[1][2] = "3";
        itemTable[2][2] = "1";
        itemTable[3][2] = "1";
        itemTable[4][2] = "0";
        itemTable[5][2] = "0";
        itemTable[6][2] = "0";
        itemTable[7][2] = "0";
        itemTable[8][2] = "0";
        itemTable[9][2] = "0";
        itemTable[10][2] = "0";
        itemTable[11][2] = "0";
        skillTable[0][4] = "0";
        skillTable[1][4] = "0";
        skillTable[2][4] = "0";
        storyStage = 0;
      }
    }
    catch(Exception e)
    {
    }
  }

  private void advanceStep()
  {
    if(eventPending&&(textIndex-1)<dialogLines.length)
    {
      textIndex+=2;
      if((textIndex-1)>=dialogLines.length)
      {
      	textIndex=1;
      	eventPending = !eventPending;
      }
    }
    else
    eventPending = !eventPending;
  }

  // Returns a random number between min and max, both inclusive
  private int randomInRange(int min, int max)
  {
    // The unsigned shift clears the sign bit, so random is 0 to 2^31 - 1 and random % range is 0
    // to range - 1. For randomInRange(1, 3), range is 3 and the result is 1, 2 or 3. max must not
    // be below min, or range is 0 or negative.
    int range = max-min+1;
    int random = RANDOM.nextInt();
    random = random>>>1;
    return (random%range+min);
  }

   /**
    * 按当前场景状态推进剧情，并处理玩家的移动。
    *
    */
   private void updateState(Graphics g){

      // newX and newY start at the current cell and are changed by setup states and by the
      // movement step. x and y keep the cell before this frame, for moveObject.
      int newX = player.cellX;
      int newY = player.cellY;
      int x = player.cellX;
      int y = player.cellY;

      // Even states 0–18 are one-tick setups:
      // remove the old actors, load a map, place the player at nextCellX/nextCellY, set a nonzero
      // pauseState and move to the paired odd state. Odd states 1–19 run every tick: one pause,
      // then trigger cells and story steps keyed on storyStage. States 100–104 prepare a battle and 200
      // returns from it. Any other value falls to default and does nothing.
      switch(this.sceneState){
         case 0:
            // A nonzero pauseState blocks the movement step at the end of this method and makes
            // state 1 wait 1 second once. Every setup state sets one for the same reason. In this
            // method only its being nonzero is tested, apart from the storyStage 25 case in state 15.
            pauseState=1;
            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            this.mapView.setMap("/map0");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            // npc at (27, 13) and performer at (7, 9) stand beside the (27, 14) shop counter and
            // the (7, 10) cell that keyPressed checks.
            npc = new MapObject();
            npc.setLastFrame("npc1", 0);
            npc.setFrame("npc1");
            npc.cellX=27;
            npc.cellY=13;
            this.mapView.addObject(npc);
            performer = new MapObject();
            performer.setLastFrame("npc1", 0);
            performer.setFrame("npc1");
            performer.cellX=7;
            performer.cellY=9;
            this.mapView.addObject(performer);

            // Moving to the paired odd state makes this a one-frame setup, so the next paint runs
            // state 1.
            sceneState=1;
            break;

         case 1:
            //停留1秒钟
            if(pauseState!=0){
               // The sleep runs inside paint, so the title card drawn on the setup frame stays on
               // screen for that second.
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }

            if(player.cellY==3&&(player.cellX==17||player.cellX==18)){
               // This dialog pattern recurs throughout. loadMessages and advanceStep run on every
               // tick the player stands on the trigger cell. Once textIndex reaches
               // dialogLines.length, the index goes back to its starting value 1 and the player is
               // pushed one cell off the trigger, otherwise the dialog would start again on the
               // next tick. Here storyStage above 2, except 13, gets message set 34. With bossFlag set
               // it also leads into state 2 at (21, 45) and clears bossFlag.
               if(storyStage>2&&storyStage!=13){
                  loadMessages(34);
                  advanceStep();
                  if(this.textIndex==this.dialogLines.length){
                     this.textIndex=1;
                     if (this.bossFlag)
                     {
                        player.cellY++;
                        newX = player.cellX;
                        newY = player.cellY;
                        this.offsetX = newX - 8;
                        this.offsetY = newY - 8;

                        this.sceneState=2;
                        this.nextCellX=21;
                        this.nextCellY=45;
                        this.mapView.removeObject(npc);
                        this.clearLayerCache();
                        bossFlag = false;
                     }
                     else
                     {
                        player.cellY++;
                        newX = player.cellX;
                        newY = player.cellY;
                        this.offsetX = newX - 8;
                        this.offsetY = newY - 8;
                     }
                  }
               }
               else{
                  loadMessages(14);
                  advanceStep();
                  if(this.textIndex==this.dialogLines.length){
                     this.textIndex=1;
                     player.cellY++;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                  }

               }
            }

            // Exit at row 14, columns 12 and 13, to state 4 (/map2) at (8, 13).
            if(player.cellY==14&&(player.cellX==12||player.cellX==13)){
               this.sceneState=4;
               this.nextCellX=8;
               this.nextCellY=13;
               this.mapView.removeObject(npc);
               this.dialogLines=null;
               this.clearLayerCache();
            }
            // This fires once, since storyStage goes from 0 to 1. animated is turned off while the
            // dialog plays.
            if(player.cellY==27&&storyStage==0){
               player.animated=false;
               loadMessages(4);
               advanceStep();
               storyStage=1;
            }
            break;
         case 2:

            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            // pauseState 2 selects this map's title card in paint.
            this.pauseState=2;
            this.mapView.setMap("/map1");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=3;
            break;
         case 3:
            //停留1秒钟
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY==46&&(player.cellX==21||player.cellX==20)){
               // storyStage 6 or 11 blocks this exit with message set 14 and pushes the player back up
               // a row. Any other value leads to state 0 at (18, 4).
               if(storyStage==11||storyStage==6){
                  loadMessages(14);
                  advanceStep();
                  if(this.textIndex==this.dialogLines.length){
                     this.textIndex=1;
                     player.cellY--;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                  }
               }
               else{
                  this.nextCellX=18;
                  this.nextCellY=4;
                  this.sceneState=0;
                  this.dialogLines=null;
                  this.clearLayerCache();
               }
            }
            // battlePending turns into a battle only while this state's own map is loaded. State 100
            // records that map in returnMap so that state 200 can return here.
            if(battlePending&&this.mapView.mapName=="/map1"){
               this.sceneState=100;
            }
            // Top exit of /map1, to state 6 (/map3) at (10, 16).
            if(player.cellY==3&&(player.cellX==18||player.cellX==17)){
               this.nextCellX=10;
               this.nextCellY=16;
               this.sceneState=6;
               this.dialogLines=null;
               this.clearLayerCache();
            }

            break;
         case 4:

            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            this.pauseState=3;
            npc = new MapObject();
            npc.setLastFrame("npc1", 0);
            npc.setFrame("npc1");
            npc.cellX=5;
            npc.cellY=4;
            // npc at (5, 4) stands near the (5, 6) cell where keyPressed plays the innkeeper
            // dialogs.
            this.mapView.addObject(npc);

            this.mapView.setMap("/map2");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=5;
            break;
         case 5:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            // Leaving /map2 returns to /map0 at (13, 15), one row below the entry cells, so the
            // player does not land on them and go straight back in.
            if(player.cellY==14&&(player.cellX==8||player.cellX==9)){
               this.dialogLines=null;
               this.mapView.removeObject(npc);
               this.nextCellX=13;
               this.nextCellY=15;
               this.sceneState=0;
               this.clearLayerCache();
            }
            break;
         case 6:
            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            this.pauseState=4;
            this.mapView.setMap("/map3");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            // yanchixia is placed at (12, 9) only for storyStage 11, next to the (12, 8) cell
            // where keyPressed plays set 13.
            if(storyStage==11) {
               npc = new MapObject();
               npc.setLastFrame("yanchixia1", 0);
               npc.setFrame("yanchixia1");
               npc.cellX=12;
               npc.cellY=9;
               this.mapView.addObject(npc);
            }
            this.sceneState=7;
            break;

         case 7:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            // (10, 8) leads to state 8 (/map5) at (9, 13).
            if(player.cellY==8&&player.cellX==10){
               this.nextCellX=9;
               this.nextCellY=13;
               this.sceneState=8;
               this.dialogLines=null;
               this.clearLayerCache();

            }
            // Bottom exit back to /map1 at (18, 4), one row below that map's top exit.
            if(player.cellY==17&&(player.cellX==10||player.cellX==9)){
               this.nextCellX=18;
               this.nextCellY=4;
               this.sceneState=2;
               this.clearLayerCache();
            }
            // Row-3 prompt on /map3, with the same flow as /map0's in state 1. storyStage 12 gets
            // set 14 instead, and a paid pass leads to state 10 (/map6) at (3, 9).
            if(player.cellX==9||player.cellX==10){
               if(player.cellY==3){
                  if(storyStage!=12){
                     loadMessages(34);
                     advanceStep();
                     if(this.textIndex==this.dialogLines.length){
                        this.textIndex=1;
                        if (this.bossFlag)
                        {
                           player.cellY++;
                           newX = player.cellX;
                           newY = player.cellY;
                           this.offsetX = newX - 8;
                           this.offsetY = newY - 8;

                           this.nextCellX=3;
                           this.nextCellY=9;
                           this.sceneState=10;
                           this.clearLayerCache();
                           bossFlag = false;
                        }
                        else
                        {
                           player.cellY++;
                           newX = player.cellX;
                           newY = player.cellY;
                           this.offsetX = newX - 8;
                           this.offsetY = newY - 8;
                        }
                     }
                  }
                  else{
                     loadMessages(14);
                     advanceStep();
                     if(this.textIndex==this.dialogLines.length){
                        this.textIndex=1;
                        player.cellY++;
                        newX = player.cellX;
                        newY = player.cellY;
                        this.offsetX = newX - 8;
                        this.offsetY = newY - 8;
                     }
                  }
               }
            }
            break;
         case 8:
            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            this.pauseState=5;
            // yanchixia at (6, 6), beside the (6, 7) cell of sets 7 and 25, is placed only for
            // storyStage up to 5 and for 29, the stages those dialogs need.
            if(storyStage<=5||storyStage==29){
               npc = new MapObject();
               npc.setLastFrame("yanchixia", 0);
               npc.setFrame("yanchixia");
               npc.cellX=6;
               npc.cellY=6;
               this.mapView.addObject(npc);
            }

            this.mapView.setMap("/map5");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=9;
            break;
         case 9:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY==6&&player.cellX==14){
               // Neither dialog here changes storyStage. With 4 the player is pushed right and npc is
               // removed once the dialog ends; with 5 the player is pushed left and npc stays.
               if(storyStage==4){
                  loadMessages(8);
                  advanceStep();
                  if(this.textIndex==this.dialogLines.length){

                     player.cellX++;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                     this.textIndex=1;
                     this.mapView.removeObject(npc);
                     this.clearLayerCache();
                  }
               }
               else if(storyStage==5){
                  loadMessages(9);
                  advanceStep();
                  if(this.textIndex==this.dialogLines.length){
                     player.cellX--;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                     this.textIndex=1;
                  }
               }
            }
            // Leaving /map5 returns to /map3 at (10, 9), one row below the (10, 8) entry.
            if(player.cellX==8||player.cellX==9){
               if(player.cellY==14){
                  this.nextCellX=10;
                  this.nextCellY=9;
                  this.sceneState=6;
                  this.dialogLines=null;
                  if (npc != null) {
                     this.mapView.removeObject(npc);
                  }
                  this.clearLayerCache();

               }
            }
            break;
         case 10:
            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            // extraNpc is added during the /map7 scene of set 28. Removing it here keeps it off
            // /map6.
            if (extraNpc != null) {
               this.mapView.removeObject(extraNpc);
            }

            this.pauseState=7;
            // qian stands at (12, 4) for storyStage 6–11, and yanchixia at (13, 8) for storyStage 45. Both
            // use the npc field, and the two ranges never overlap.
            if(storyStage<12&&storyStage>=6){
               npc = new MapObject();
               npc.setLastFrame("qian", 0);
               npc.setFrame("qian");
               npc.cellX=12;
               npc.cellY=4;
               this.mapView.addObject(npc);
            }
            if(storyStage==45){
               npc = new MapObject();
               npc.setLastFrame("yanchixia", 0);
               npc.setFrame("yanchixia");
               npc.cellX=13;
               npc.cellY=8;
               this.mapView.addObject(npc);
            }

            this.mapView.setMap("/map6");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=11;
            break;
         case 11:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(storyStage==7||storyStage==8)
            {
               // At storyStage 7 or 8, set 11 plays on row 8. It then pushes the player back to
               // row 7 and sets storyStage 8, leaving the prompt open for keyPressed to close.
               if(player.cellY==8){
                  loadMessages(11);
                  advanceStep();
                  if(this.textIndex==this.dialogLines.length){

                     player.cellY--;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                     this.textIndex=1;
                     storyStage=8;
                  }
               }
            }
            // At (12, 5) with storyStage 8 the fixed state 101 battle starts. pauseState -1 has no
            // title card, but it keeps movement blocked until state 11 resumes after the battle
            // and sleeps once.
            if(player.cellY==5&&player.cellX==12){
               if(storyStage==8){
                  pauseState=-1;
                  this.sceneState=101;
                  battlePending=true;
               }
            }
            // This is reached right after the state 101 battle. State 200 sets storyStage 9 while the
            // player is still on row 5, so message set 12 plays and storyStage moves to 10, unless
            // battleWon is set.
            if(player.cellY==5){
               if(storyStage==9){
                  if(!battleWon){
                     loadMessages(12);
                     advanceStep();
                     storyStage=10;
                  }
               }

            }
            if(player.cellX==2){
               if(player.cellY==9||player.cellY==10){
                  this.sceneState=6;
                  this.nextCellX=9;
                  this.nextCellY=4;
                  this.dialogLines=null;
                  if (npc != null) {
                     this.mapView.removeObject(npc);
                  }
                  this.clearLayerCache();

               }
            }
            if(player.cellY==11){
               if(player.cellX==12||player.cellX==11){
                  this.sceneState=12;
                  // storyStage 30 spawns the player at (7, 17) instead of (9, 3). With storyStage 30, case
                  // 12 also loads /map9.
                  if(storyStage!=30)
                  {
                     this.nextCellX=9;
                     this.nextCellY=3;
                  }
                  else
                  {
                     this.nextCellX=7;
                     this.nextCellY=17;
                  }
                  this.dialogLines=null;
                  if (npc != null) {
                     this.mapView.removeObject(npc);
                  }
                  this.clearLayerCache();

               }
            }
            // East exit to state 16 (/map10) at (6, 6).
            if(player.cellX==20){
               if(player.cellY==9||player.cellY==10){
                  this.sceneState=16;
                  this.nextCellX=6;
                  this.nextCellY=6;
                  this.clearLayerCache();
               }
            }

            break;
         case 12:
            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            this.pauseState=8;
            // qian at (5, 5) for storyStage 14 and 36, beside the (5, 6) cell of sets 20 and 27.
            if(storyStage==14||storyStage==36){
               npc = new MapObject();
               npc.setLastFrame("qian", 0);
               npc.setFrame("qian");
               npc.cellX=5;
               npc.cellY=5;
               this.mapView.addObject(npc);
            }
            // /map9 is chosen for storyStage 30–35 and 46; every other value uses /map7.
            if(storyStage==30||storyStage==31||storyStage==32||storyStage==33||storyStage==34||storyStage==35||storyStage==46){
               this.mapView.setMap("/map9");
               // pauseState 14 replaces 8, so /map9 gets its own title card.
               this.pauseState=14;
            }
            else
            {
               this.mapView.setMap("/map7");
            }
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=13;
            break;
         case 13:
            // At storyStage 30, 32 or 34, every frame reopens set 26 and holds textIndex at 1, so
            // its first page stays up until a confirm in keyPressed ends it and moves storyStage
            // to the next odd value.
            if(storyStage==30||storyStage==32||storyStage==34){
               loadMessages(26);
               advanceStep();
               this.textIndex=1;

            }
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }

            if((player.cellX==7||player.cellX==8)&&player.cellY==2){
               // Each use of this top exit returns to state 12 at (7, 15) and adds one to storyStage.
               // 31 → 32 and 33 → 34 keep case 12 on /map9, while 35 → 36 switches it to /map7
               // with qian at (5, 5). With other storyStage values this cell is no exit, because the
               // exit at columns 10–11 sits in the else branch.
               if(storyStage==31||storyStage==33||storyStage==35){
                  this.sceneState=12;
                  this.nextCellX=7;
                  this.nextCellY=15;
                  if (npc != null) {
                     this.mapView.removeObject(npc);
                  }
                  storyStage++;
               }
            }
            else{
               if((player.cellX==10||player.cellX==11)&&player.cellY==2){
                  this.sceneState=10;
                  this.nextCellX=11;
                  this.nextCellY=10;
                  this.dialogLines=null;
                  if (npc != null) {
                     this.mapView.removeObject(npc);
                  }
               }

            }
            // storyStage 15 moves straight to state 14 and sets storyStage 16, so it runs once.
            if(storyStage==15){
               storyStage=16;
               this.sceneState=14;
               this.nextCellX=5;
               this.nextCellY=6;
               this.dialogLines=null;
               if (npc != null) {
                  this.mapView.removeObject(npc);
               }
            }
            if(storyStage==38){
               player.animated=false;
               loadMessages(28);
               advanceStep();
               storyStage=39;
            }
            // Random encounters on /map9 use state 100. A battle on /map7 is always the fixed
            // state 102.
            if(battlePending&&this.mapView.mapName=="/map9"){
               this.sceneState=100;
            }
            if(battlePending&&this.mapView.mapName=="/map7"){
               this.sceneState=102;
            }
            // With storyStage 46 on row 5 this goes to state 18 (/map11), with the player at (18, 35).
            if(player.cellY==5&&storyStage==46){
               this.sceneState=18;
               this.nextCellX=18;
               this.nextCellY=35;

            }
            break;
         case 14:

            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            if (performer != null) {
               this.mapView.removeObject(performer);
            }
            // The storyStage 16 branch sets no spawn cell, so the player lands wherever the caller left
            // nextCellX/nextCellY: (5, 6) when coming from state 13.
            if(storyStage==16){
               this.pauseState=9;
               npc = new MapObject();
               npc.setLastFrame("qian", 0);
               npc.setFrame("qian");
               npc.cellX=5;
               npc.cellY=5;
               this.mapView.addObject(npc);
            }
            else if(storyStage==18){
               this.nextCellX=8;
               this.nextCellY=8;
               this.pauseState=10;
               npc = new MapObject();
               npc.setLastFrame("qian", 0);
               npc.setFrame("qian");
               npc.cellX=7;
               npc.cellY=7;
               this.mapView.addObject(npc);
               performer = new MapObject();
               performer.setLastFrame("laolao1", 0);
               performer.setFrame("laolao1");
               performer.cellX=7;
               performer.cellY=6;
               this.mapView.addObject(performer);
               storyStage=19;
            }
            else if(storyStage==21){
               this.pauseState=11;
               npc = new MapObject();
               npc.setLastFrame("qian", 0);
               npc.setFrame("qian");
               npc.cellX=7;
               npc.cellY=7;
               this.nextCellX=7;
               this.nextCellY=8;
               storyStage=22;
               this.mapView.addObject(npc);
            }
            else if(storyStage==25){
               this.pauseState=13;
               npc = new MapObject();
               npc.setLastFrame("qian", 0);
               npc.setFrame("qian");
               npc.cellX=9;
               npc.cellY=7;
               storyStage=26;
               this.mapView.addObject(npc);
               this.nextCellX=9;
               this.nextCellY=8;
            }
            else if(storyStage==24){
               this.pauseState=12;
               storyStage=25;
            }
            // Whichever branch ran, the scene is /map8; the storyStage tested above only decides
            // the actors, the title card and the spawn cell.
            this.mapView.setMap("/map8");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            // After the storyStage 18 branch storyStage is 19 here. The spawn cell and offsets come from (8,
            // 8), giving offsets (0, 0), but newX/newY become (14, 2). If isPassable accepts that,
            // the closing step puts the player at (14, 2) with the offsets unchanged.
            if(storyStage==19){
               newX=14;
               newY=2;
            }
            this.sceneState=15;
            break;
         case 15:
            // storyStage 25 gets a 3.5-second pause instead of 1 second. It comes from state 14's storyStage
            // 24 branch, which sets pauseState 12 and storyStage 25.
            if(pauseState!=0&&storyStage==25){
               try {
                  Thread.sleep(3500);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            else if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            // Each of these dialogs runs once, because storyStage moves past its trigger value in the
            // same tick. animated is turned off here and turned back on by the next movement flag.
            if(storyStage==16){
               player.animated=false;
               loadMessages(21);
               advanceStep();
               storyStage=17;
            }
            if(storyStage==19){
               player.animated=false;
               loadMessages(22);
               advanceStep();
               storyStage=20;
            }
            if(storyStage==22){
               player.animated=false;
               loadMessages(23);
               advanceStep();
               storyStage=23;
            }
            if(storyStage==26){
               player.animated=false;
               loadMessages(24);
               advanceStep();
               storyStage=27;
            }
            // These stages are set by keyPressed when a /map8 dialog ends, or by state 14 itself
            // for 25. Each one sends the sequence back through setup state 14 to stage the next
            // scene.
            if(storyStage==18||storyStage==21||storyStage==24||storyStage==25){
               this.sceneState=14;

            }
            // storyStage 28 ends this sequence: back to state 12 at (5, 6) with storyStage 29.
            if(storyStage==28)
            {
               storyStage=29;
               this.sceneState=12;
               this.nextCellX=5;
               this.nextCellY=6;
               this.dialogLines=null;
               if (npc != null) {
                  this.mapView.removeObject(npc);
               }
            }
            break;
         case 16:

            if (npc != null) {
               this.mapView.removeObject(npc);
            }

            // pauseState 15 selects the /map10 title card.
            this.pauseState=15;

            this.mapView.setMap("/map10");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=17;
            break;
         case 17:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            // Top exit back to /map6 at (19, 9), one column left of that map's east exit.
            if(player.cellY==4){
               if(player.cellX==6||player.cellX==7){
                  this.sceneState=10;
                  this.nextCellX=19;
                  this.nextCellY=9;
                  this.clearLayerCache();

               }
            }

            // Moving past row 30 of /map10 at storyStage 40 opens set 29 once.
            if(player.cellY>30&&storyStage==40){
               loadMessages(29);
               advanceStep();
               storyStage=41;
            }
            // storyStage 42 takes the fixed battle in state 103 ahead of the random one. On return,
            // state 200 sets storyStage 43 when playerDefeated is clear, and this state then shows message set
            // 30 and clears eventPending.
            if(battlePending&&this.mapView.mapName=="/map10"&&storyStage==42){
               this.sceneState=103;
            }
            else if(battlePending&&this.mapView.mapName=="/map10"){
               this.sceneState=100;
            }
            if(storyStage==43){
               loadMessages(30);
               advanceStep();
               this.eventPending=false;
               storyStage=44;
            }
            break;
         case 18:
            if (npc != null) {
               this.mapView.removeObject(npc);
            }
            this.pauseState=16;
            // qian and laolao1 stand at (10, 9) and (12, 9). performer is removed again when the
            // state 104 battle returns at storyStage 48.
            npc = new MapObject();
            npc.setLastFrame("qian", 0);
            npc.setFrame("qian");
            npc.cellX=10;
            npc.cellY=9;
            this.mapView.addObject(npc);
            performer = new MapObject();
            performer.setLastFrame("laolao1", 0);
            performer.setFrame("laolao1");
            performer.cellX=12;
            performer.cellY=9;
            this.mapView.addObject(performer);
            this.mapView.setMap("/map11");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.sceneState=19;
            break;
         case 19:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            // Reaching a row above 12 at storyStage 46 opens set 32 once.
            if(player.cellY<12&&storyStage==46){
               loadMessages(32);
               advanceStep();
               storyStage=47;
            }
            // (18, 37) leads back to state 12 at (6, 4).
            if(player.cellX==18&&player.cellY==37){
               this.sceneState=12;
               this.nextCellX=6;
               this.nextCellY=4;
            }
            // storyStage 50 ends the sequence. State 20 pauses 3 seconds, then state 21 sets screen to 3
            // and menuCursor to 0 on every tick from then on.
            if(storyStage==50){
               this.pauseState=17;
               this.sceneState=20;
            }

            // This follows the same precedence as state 17: storyStage 48 takes state 104 before the
            // random battle. On return, state 200 moves storyStage to 49 and removes performer.
            if(battlePending&&this.mapView.mapName=="/map11"&&storyStage==48){
               this.sceneState=104;
            }
            else if(battlePending&&this.mapView.mapName=="/map11"){
               this.sceneState=100;
            }


            break;
         case 20:
            if(pauseState!=0){
               try {
                  Thread.sleep(3000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            this.sceneState=21;
            break;
         case 21:
            this.screen = 3;
            this.menuCursor = 0;
            break;
         // Random battle setup, run for one frame. It fills the battle fields, switches to the
         // battle screen and renames the map "/war". State 200 then runs on the first map frame
         // after the battle screen sets screen back to 4.
         case 100:
            this.clearLayerCache();
            // Every entry into states 100–104 in this method comes with battlePending true, so this
            // toggle clears it. That stops the update state resumed after state 200 from jumping
            // straight back into a battle.
            if (this.battlePending) {
               this.battlePending = false;
            } else {
               this.battlePending = true;
            }

            this.screen = 20;
            // returnMap records the map to return to. State 200 matches it with == and resumes the
            // paired update state without calling setMap again.
            returnMap = this.mapView.mapName;
            // level below 2 forces enemyKind 0 and a single enemy. Otherwise both are drawn from
            // randomInRange. enemyKind selects the image set and the stat row below.
            if (this.player.level < 2) {
               this.enemyKind = 0;
               this.enemyCount = 1;
            } else {
               // At level 2 or higher, enemyKind is 0 or 1 and enemyCount is 1, 2 or 3, each with
               // equal odds.
               this.enemyKind = this.randomInRange(0, 1);
               this.enemyCount = this.randomInRange(1, 3);
            }

            if (this.enemyKind == 0) {
               try {
                  if (this.enemyImage == null) {
                     this.enemyImage = Image.createImage("/e0.png");
                  }

                  if (this.enemyAttackImage == null) {
                     this.enemyAttackImage = Image.createImage("/e1.png");
                  }

                  if (this.heroImage == null) {
                     this.heroImage = Image.createImage("/110.png");
                  }

                  if (this.heroStrikeImage == null) {
                     this.heroStrikeImage = Image.createImage("/111.png");
                  }

                  if (this.targetImage == null) {
                     this.targetImage = Image.createImage("/c.png");
                  }

                  if (this.healImage == null) {
                     this.healImage = Image.createImage("/4.png");
                  }

                  if (this.spellImage == null) {
                     this.spellImage = Image.createImage("/2.png");
                  }
               } catch (Exception e) {
               }

               // level above 3 picks the first row of values. Only enemyStats[0][0] is read in this
               // method, and it must parse as an int or Integer.parseInt below throws
               // NumberFormatException.
               if (this.player.level > 3) {
                  this.enemyStats = new String[1][6];
                  this.enemyStats[0][0] = "100";
                  this.enemyStats[0][1] = "20";
                  this.enemyStats[0][2] = "4";
                  this.enemyStats[0][3] = "15";
                  this.enemyStats[0][4] = "22";
                  this.enemyStats[0][5] = "\u5927\u8fd8\u4e39";
               } else {
                  // Kind 0 at level 3 or below: 60 life and 8 attack per enemy. Two of them give
                  // 16 experience and 16 money.
                  this.enemyStats = new String[1][6];
                  this.enemyStats[0][0] = "60";
                  this.enemyStats[0][1] = "8";
                  this.enemyStats[0][2] = "4";
                  this.enemyStats[0][3] = "8";
                  this.enemyStats[0][4] = "8";
                  this.enemyStats[0][5] = "\u5c0f\u8fd8\u4e39";
               }
            } else {
               try {
                  if (this.enemyImage == null) {
                     this.enemyImage = Image.createImage("/e00.png");
                  }

                  if (this.enemyAttackImage == null) {
                     this.enemyAttackImage = Image.createImage("/e11.png");
                  }

                  if (this.heroImage == null) {
                     this.heroImage = Image.createImage("/110.png");
                  }

                  if (this.heroStrikeImage == null) {
                     this.heroStrikeImage = Image.createImage("/111.png");
                  }

                  if (this.targetImage == null) {
                     this.targetImage = Image.createImage("/c.png");
                  }

                  if (this.healImage == null) {
                     this.healImage = Image.createImage("/4.png");
                  }

                  if (this.spellImage == null) {
                     this.spellImage = Image.createImage("/2.png");
                  }
               } catch (Exception e) {
               }

               // Kind 1 above level 3: 180 life and 32 attack per enemy. Kind 1 at level 3 or
               // below: 80 and 16.
               if (this.player.level > 3) {
                  this.enemyStats = new String[1][6];
                  this.enemyStats[0][0] = "180";
                  this.enemyStats[0][1] = "32";
                  this.enemyStats[0][2] = "4";
                  this.enemyStats[0][3] = "26";
                  this.enemyStats[0][4] = "28";
                  this.enemyStats[0][5] = "\u5927\u8fd8\u4e39";
               } else {
                  this.enemyStats = new String[1][6];
                  this.enemyStats[0][0] = "80";
                  this.enemyStats[0][1] = "16";
                  this.enemyStats[0][2] = "4";
                  this.enemyStats[0][3] = "12";
                  this.enemyStats[0][4] = "16";
                  this.enemyStats[0][5] = "\u5927\u8fd8\u4e39";
               }
            }

            // "/war" hides the reward and defeat overlays on the map screen, and it is the name
            // state 200 matches before restoring the real one.
            this.mapView.mapName = "/war";
            this.escapeRoll = this.randomInRange(0, 2);
            // enemyLife gets one entry per enemy, each starting at enemyStats[0][0]: enemyCount 3 with
            // "100" gives {100, 100, 100}.
            this.enemyLife = new int[this.enemyCount];

            for (int i = 0; i < this.enemyCount; ++i) {
               this.enemyLife[i] = Integer.parseInt(this.enemyStats[0][0]);
            }

            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.sceneState = 200;
            break;
         case 101:
            if (this.battlePending) {
               this.battlePending = false;
            } else {
               this.battlePending = true;
            }

            this.screen = 20;
            // This is a fixed battle: returnMap is set directly, with one enemy, escapeRoll 1 and one
            // stat row.
            returnMap = "/map6";

            try {
               if (this.enemyImage == null) {
                  this.enemyImage = Image.createImage("/e00.png");
               }

               if (this.enemyAttackImage == null) {
                  this.enemyAttackImage = Image.createImage("/e11.png");
               }

               if (this.heroImage == null) {
                  this.heroImage = Image.createImage("/110.png");
               }

               if (this.heroStrikeImage == null) {
                  this.heroStrikeImage = Image.createImage("/111.png");
               }

               if (this.targetImage == null) {
                  this.targetImage = Image.createImage("/c.png");
               }

               if (this.healImage == null) {
                  this.healImage = Image.createImage("/4.png");
               }

               if (this.spellImage == null) {
                  this.spellImage = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            // One enemy with 260 life and 26 attack. At attack 20 with no weapon, it takes 13
            // hits.
            this.enemyStats = new String[1][6];
            this.enemyStats[0][0] = "260";
            this.enemyStats[0][1] = "26";
            this.enemyStats[0][2] = "4";
            this.enemyStats[0][3] = "30";
            this.enemyStats[0][4] = "50";
            this.enemyStats[0][5] = "\u5c0f\u8fd8\u4e39";
            this.enemyCount = 1;
            this.mapView.mapName = "/war";
            this.enemyLife = new int[1];
            this.enemyLife[0] = Integer.parseInt(this.enemyStats[0][0]);
            this.escapeRoll = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.sceneState = 200;
            break;
         case 102:
            if (this.battlePending) {
               this.battlePending = false;
            } else {
               this.battlePending = true;
            }

            this.screen = 20;
            returnMap = "/map7";

            try {
               if (this.enemyImage == null) {
                  this.enemyImage = Image.createImage("/laolao2.png");
               }

               if (this.enemyAttackImage == null) {
                  this.enemyAttackImage = Image.createImage("/laolao3.png");
               }

               if (this.heroImage == null) {
                  this.heroImage = Image.createImage("/110.png");
               }

               if (this.heroStrikeImage == null) {
                  this.heroStrikeImage = Image.createImage("/111.png");
               }

               if (this.targetImage == null) {
                  this.targetImage = Image.createImage("/c.png");
               }

               if (this.healImage == null) {
                  this.healImage = Image.createImage("/4.png");
               }

               if (this.spellImage == null) {
                  this.spellImage = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            // 10000 life and 180 attack. This battle comes at storyStage 37, where paint turns a
            // defeat into storyStage 38 and the story goes on.
            this.enemyStats = new String[1][6];
            this.enemyStats[0][0] = "10000";
            this.enemyStats[0][1] = "180";
            this.enemyStats[0][2] = "40";
            this.enemyStats[0][3] = "80";
            this.enemyStats[0][4] = "400";
            this.enemyStats[0][5] = "\u5927\u8fd8\u4e39";
            this.enemyCount = 1;
            this.mapView.mapName = "/war";
            this.enemyLife = new int[1];
            this.enemyLife[0] = Integer.parseInt(this.enemyStats[0][0]);
            this.escapeRoll = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.sceneState = 200;
            break;
         case 103:
            if (this.battlePending) {
               this.battlePending = false;
            } else {
               this.battlePending = true;
            }

            this.screen = 20;
            returnMap = "/map10";

            try {
               if (this.enemyImage == null) {
                  this.enemyImage = Image.createImage("/e00.png");
               }

               if (this.enemyAttackImage == null) {
                  this.enemyAttackImage = Image.createImage("/e11.png");
               }

               if (this.heroImage == null) {
                  this.heroImage = Image.createImage("/110.png");
               }

               if (this.heroStrikeImage == null) {
                  this.heroStrikeImage = Image.createImage("/111.png");
               }

               if (this.targetImage == null) {
                  this.targetImage = Image.createImage("/c.png");
               }

               if (this.healImage == null) {
                  this.healImage = Image.createImage("/4.png");
               }

               if (this.spellImage == null) {
                  this.spellImage = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            this.enemyStats = new String[1][6];
            // 380 life and 50 attack. The win gives 180 experience and 300 money.
            this.enemyStats[0][0] = "380";
            this.enemyStats[0][1] = "50";
            this.enemyStats[0][2] = "40";
            this.enemyStats[0][3] = "180";
            this.enemyStats[0][4] = "300";
            this.enemyStats[0][5] = "\u5927\u8fd8\u4e39";
            this.enemyCount = 1;
            this.mapView.mapName = "/war";
            this.enemyLife = new int[1];
            this.enemyLife[0] = Integer.parseInt(this.enemyStats[0][0]);
            this.escapeRoll = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.sceneState = 200;
            break;
         case 104:
            if (this.battlePending) {
               this.battlePending = false;
            } else {
               this.battlePending = true;
            }

            this.screen = 20;
            returnMap = "/map11";

            try {
               if (this.enemyImage == null) {
                  this.enemyImage = Image.createImage("/laolao2.png");
               }

               if (this.enemyAttackImage == null) {
                  this.enemyAttackImage = Image.createImage("/laolao3.png");
               }

               if (this.heroImage == null) {
                  this.heroImage = Image.createImage("/110.png");
               }

               if (this.heroStrikeImage == null) {
                  this.heroStrikeImage = Image.createImage("/111.png");
               }

               if (this.targetImage == null) {
                  this.targetImage = Image.createImage("/c.png");
               }

               if (this.healImage == null) {
                  this.healImage = Image.createImage("/4.png");
               }

               if (this.spellImage == null) {
                  this.spellImage = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            this.enemyStats = new String[1][6];
            // 1200 life and 120 attack. A win moves storyStage from 48 to 49 in state 200.
            this.enemyStats[0][0] = "1200";
            this.enemyStats[0][1] = "120";
            this.enemyStats[0][2] = "40";
            this.enemyStats[0][3] = "180";
            this.enemyStats[0][4] = "600";
            this.enemyStats[0][5] = "\u5927\u8fd8\u4e39";
            this.enemyCount = 1;
            this.mapView.mapName = "/war";
            this.enemyLife = new int[1];
            this.enemyLife[0] = Integer.parseInt(this.enemyStats[0][0]);
            this.escapeRoll = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.sceneState = 200;
            break;
         case 200:
            // Clearing every battle image lets the next battle load its own set. The loaders in
            // states 100–104 only fill a field that is null, so otherwise a later battle would
            // keep the previous enemy images whatever enemyKind or state chose.
            this.enemyImage = null;
            this.enemyAttackImage = null;
            this.heroImage = null;
            this.heroStrikeImage = null;
            this.targetImage = null;
            this.healImage = null;
            this.spellImage = null;
            // These tests use ==, which compares references. They match only when mapName and
            // returnMap refer to the same String instance as the literal; a string with equal text
            // built at run time would not match. Each match rewrites mapName away from "/war", so
            // the later tests in this case fail.
            if (this.mapView.mapName == "/war" && returnMap == "/map1") {
               this.mapView.mapName = "/map1";
               this.sceneState = 3;
               System.gc();
            }
            if (this.mapView.mapName == "/war" && returnMap == "/map6") {
               this.mapView.mapName = "/map6";
               // With playerDefeated set, mapName is still restored, but sceneState stays 200 and storyStage is
               // unchanged. No later test here matches, because mapName is no longer "/war".
               if (!this.playerDefeated) {
                  this.storyStage = 9;
                  this.sceneState = 11;
               }
               System.gc();
            }
            if (this.mapView.mapName == "/war" && returnMap == "/map9") {
               this.mapView.mapName = "/map9";
               this.sceneState = 13;
               System.gc();
            }
            if (this.mapView.mapName == "/war" && returnMap == "/map7") {
               this.mapView.mapName = "/map7";
               this.sceneState = 13;
               System.gc();
            }
            if (this.mapView.mapName == "/war" && returnMap == "/map10" && this.storyStage == 42) {
               this.mapView.mapName = "/map10";
               // Only a win at storyStage 42 moves the story to 43. A defeat restores the map name
               // but leaves sceneState at 200 until the confirm that returns to the title.
               if (!this.playerDefeated) {
                  this.sceneState = 17;
                  this.storyStage = 43;
               }
               System.gc();
            }
            else if (this.mapView.mapName == "/war" && returnMap == "/map10") {
               this.mapView.mapName = "/map10";
               this.sceneState = 17;
               System.gc();
            }
            if (this.mapView.mapName == "/war" && returnMap == "/map11" && this.storyStage == 48) {
               this.mapView.mapName = "/map11";
               if (!this.playerDefeated) {
                  this.sceneState = 19;
                  this.storyStage = 49;
               }
               System.gc();
               this.mapView.removeObject(performer);
            }
            else if (this.mapView.mapName == "/war" && returnMap == "/map11") {
               this.mapView.mapName = "/map11";
               this.sceneState = 19;
               System.gc();
            }
            break;
         default:
            break;
      }

      // dx and dy mirror the step, so offsetX and offsetY move with the player and keep the scroll
      // origin 8 cells up and left of it.
      int dx = 0;
      int dy = 0;

      // Movement is read only when none of these flags, the menu, a pending event or a pause is
      // active. A later direction overwrites an earlier one on the same axis: with leftKeyHeld and
      // rightKeyHeld both set, rightKeyHeld wins. One horizontal and one vertical flag together give a
      // diagonal step.
      if (!this.flagG && !this.flagF && !this.battleWon && !this.playerDefeated && !this.escaped && this.pauseState == 0 && !this.eventPending) {
         if (this.leftKeyHeld) {
            player.animated = true;
            newX = player.cellX - 1;
            dx = -1;
            player.setFrame("walkNW");
         }

         if (this.rightKeyHeld) {
            player.animated = true;
            newX = player.cellX + 1;
            dx = 1;
            player.setFrame("walkSE");
         }

         if (this.upKeyHeld) {
            player.animated = true;
            newY = player.cellY - 1;
            dy = -1;
            player.setFrame("walkNE");
         }

         if (this.downKeyHeld) {
            player.animated = true;
            newY = this.player.cellY + 1;
            dy = 1;
            player.setFrame("walkSW");
         }
      }

      if (this.isPassable(newX, newY, x, y)) {
         // 在部分地图上按随机结果触发遇敌
         if (this.player.cellY == this.randomInRange(this.player.cellY - 2, this.player.cellY + 2) && this.player.cellX == this.randomInRange(this.player.cellX - 1, this.player.cellX + 1) && (this.mapView.mapName == "/map1" || this.mapView.mapName == "/map9" || this.mapView.mapName == "/map10" || this.mapView.mapName == "/map11")) {
            this.battlePending = true;
         }

         // The player's fields are set first. moveObject receives both the old cell (x, y) and the
         // new one.
         this.player.cellX = newX;
         this.player.cellY = newY;
         this.offsetX += dx;
         this.offsetY += dy;
         this.mapView.moveObject(this.player, x, y, this.player.cellX, this.player.cellY, false);
      }
   }

    private void paintLayer(Graphics g) {
        //clear screen
        g.setColor(0x000000);
        // Clears to black before drawMap, whose window of 18 by 18 starts at the scroll origin.
        // The battle screen calls it with the same position and size but with fixed origins.
        g.fillRect(0, 0, getWidth(), getHeight());

        mapView.drawMap(getWidth()/2 - 18, -15, offsetX, offsetY, 18, 18, g);
    }

    private void drawMessage(Graphics g, String message1, String message2, String message3, String message4) {
        g.setColor(0x652420);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawRect(1, 1, getWidth()-3, getHeight()-3);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(message1, getWidth()/2, getHeight()/2 - 12, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(message2, getWidth()/2, getHeight()/2 + 4, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(message3, getWidth()/2, getHeight()/2 + 20, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(message4, getWidth()/2, getHeight()/2 + 36, Graphics.BOTTOM|Graphics.HCENTER);
        eventPending = false;
    }

    /*
     * Drops cached layer and walk images, then asks for garbage collection
     */
    private void clearLayerCache() {
        // imageCache is a static field of TileMapView, so these removals affect every view. Only
        // the listed layer keys and the eight walk frame names are dropped; other cached images
        // stay.
        TileMapView.imageCache.remove("layer48");
        TileMapView.imageCache.remove("layer49");
        TileMapView.imageCache.remove("layer50");
        TileMapView.imageCache.remove("layer51");
        TileMapView.imageCache.remove("layer52");
        TileMapView.imageCache.remove("layer53");
        TileMapView.imageCache.remove("layer54");
        TileMapView.imageCache.remove("layer55");
        TileMapView.imageCache.remove("layer56");
        TileMapView.imageCache.remove("layer57");
        TileMapView.imageCache.remove("layer97");
        TileMapView.imageCache.remove("layer98");
        TileMapView.imageCache.remove("layer99");
        TileMapView.imageCache.remove("layer100");
        TileMapView.imageCache.remove("layer101");
        TileMapView.imageCache.remove("walkNE1");
        TileMapView.imageCache.remove("walkNE");
        TileMapView.imageCache.remove("walkNW1");
        TileMapView.imageCache.remove("walkNW");
        TileMapView.imageCache.remove("walkSE1");
        TileMapView.imageCache.remove("walkSE");
        TileMapView.imageCache.remove("walkSW1");
        TileMapView.imageCache.remove("walkSW");
        System.gc();
    }

	/**
	 * Draws the screen chosen by screen. Screen 4 also advances the game, because updateState runs
	 * at the start of its paint, so game speed follows how often run repaints.
	 */
	protected void paint(Graphics g) {

		// Every screen is chosen by the screen field and drawn here, and the splash screens advance by
		// counting calls to paint, so their timing depends on how often the loop in run repaints.
		switch (screen)
		{
		// Splash screens 0 and 1 each show one image for 42 paints, and screen 2 shows text for
		// 37. counter is reset for the next screen.
		case 0:
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(splashImage, getWidth() / 2, 8,
					Graphics.HCENTER | Graphics.TOP);
			if (counter > 40)
			{
				screen = 1;
				counter = 0;
			}
			else
				counter++;
			break;
		case 1:
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(gameLogo, getWidth() / 2 - 5, 5,
					Graphics.HCENTER | Graphics.TOP);
			if (counter > 40)
			{
				screen = 2;
				counter = 0;
			}
			else
				counter++;
			break;
		case 2:
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.drawString("青禾工作室", getWidth() / 2 - 46,
					getHeight() / 2 - 10, 0);
			g.drawString("www.qinghe.example", getWidth() / 2 - 36, getHeight() / 2 + 5,
					0);
			if (counter > 35)
			{
				screen = 3;
				counter = 0;
			}
			else
				counter++;
			break;
		case 3:
				try {
			        // The image is loaded once and kept in titleImage; if loading throws, the menu
			        // text is still drawn on the plain background.
			        if(titleImage==null)
			     	titleImage=Image.createImage("/m.png");
			        g.drawImage(titleImage,getWidth()/2,0, Graphics.TOP|Graphics.HCENTER);
				} catch (Exception e) {
				}
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.setColor(0xFFFF00);
				// On this title menu menuCursor holds the selected entry, 0 to 4, and each entry
				// is drawn as four characters stacked in a column.
				if (menuCursor == 0)
				{
					g.drawString("新",getWidth()-40,getHeight()/2-3+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("的",getWidth()-40,getHeight()/2+11+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("游",getWidth()-40,getHeight()/2+25+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("戏",getWidth()-40,getHeight()/2+39+38, Graphics.TOP|Graphics.LEFT);
				}
				else if (menuCursor == 1)
				{
					g.drawString("旧",getWidth()-40,getHeight()/2-3+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("的",getWidth()-40,getHeight()/2+11+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("回",getWidth()-40,getHeight()/2+25+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("忆",getWidth()-40,getHeight()/2+39+38, Graphics.TOP|Graphics.LEFT);
				}
				else if (menuCursor == 2)
				{
					g.drawString("游",getWidth()-40,getHeight()/2-3+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("戏",getWidth()-40,getHeight()/2+11+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("帮",getWidth()-40,getHeight()/2+25+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("助",getWidth()-40,getHeight()/2+39+38, Graphics.TOP|Graphics.LEFT);
				}
				else if (menuCursor == 3)
				{
					g.drawString("关",getWidth()-40,getHeight()/2-3+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("于",getWidth()-40,getHeight()/2+11+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("我",getWidth()-40,getHeight()/2+25+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("们",getWidth()-40,getHeight()/2+39+38, Graphics.TOP|Graphics.LEFT);
				}
				else if (menuCursor == 4)
				{
					g.drawString("离",getWidth()-40,getHeight()/2-3+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("开",getWidth()-40,getHeight()/2+11+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("游",getWidth()-40,getHeight()/2+25+38, Graphics.TOP|Graphics.LEFT);
					g.drawString("戏",getWidth()-40,getHeight()/2+39+38, Graphics.TOP|Graphics.LEFT);
				}
				break;
			case 4:
				// updateState runs before paintLayer, so the map drawn shows this frame's setup or
				// step. The overlays that follow read the flags it may just have set.
				updateState(g);
				paintLayer(g);
				if (eventPending)
				{
					// Dialog box: each line is drawn four times in black at ±1 pixel and once in
					// white on top, giving an outline. Line textIndex - 1 comes first, then line
					// textIndex when it exists.
					g.setColor(0x652420);
					g.fillRect(1, getHeight() / 2 + 60, 173, 45);
					g.setColor(0xffffff);
					g.drawRect(1, getHeight() / 2 + 60, 173, 43);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.setColor(0);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 81,
							getHeight() / 2 + 71, Graphics.TOP|Graphics.LEFT);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 81,
							getHeight() / 2 + 69, Graphics.TOP|Graphics.LEFT);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 79,
							getHeight() / 2 + 71, Graphics.TOP|Graphics.LEFT);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 79,
							getHeight() / 2 + 69, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xffffff);
					g
					.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 80,
							getHeight() / 2 + 70, Graphics.TOP|Graphics.LEFT);
					if (textIndex < dialogLines.length)
					{
						g.setColor(0);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 79,
								getHeight() / 2 + 86, Graphics.TOP|Graphics.LEFT);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 79,
								getHeight() / 2 + 84, Graphics.TOP|Graphics.LEFT);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 81,
								getHeight() / 2 + 86, Graphics.TOP|Graphics.LEFT);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 81,
								getHeight() / 2 + 84, Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffffff);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 80,
								getHeight() / 2 + 85, Graphics.TOP|Graphics.LEFT);
					}
				}
				// updateState has already run state 200 on the frame the battle ends, so the map
				// name is back and the panel shows at once.
				if (battleWon&&mapView.mapName!="/war")
				{
					g.setColor(0x652420);
					if (levelUp)
						g.fillRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 80);
					else
						g.fillRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 50);
					g.setColor(0xffffff);
					if (levelUp)
						g.drawRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 80);
					else
						g.drawRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 50);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("战斗胜利！", getWidth() / 2 - 35,
							getHeight() / 2 - 15, Graphics.TOP|Graphics.LEFT);
					// The rewards are per-enemy values times enemyCount. For example, with
					// enemyStats[0][4] set to "10" and three enemies, the panel shows 30 money.
					// These columns must hold integers or parseInt throws inside paint.
					g.drawString("获得"+enemyStats[0][5]+"*" + enemyCount + "金钱"
							+ Integer.parseInt(enemyStats[0][4])
							* enemyCount, getWidth() / 2 - 60, getHeight() / 2,
							Graphics.TOP|Graphics.LEFT);
					g.drawString("获得经验" + Integer.parseInt(enemyStats[0][3])
							* enemyCount, getWidth() / 2 - 60,
							getHeight() / 2 + 15, Graphics.TOP|Graphics.LEFT);
					// levelUp marks a level-up; it makes the panel 80 pixels tall instead of 50 so
					// the extra lines fit.
					if (levelUp)
					{
						g.drawString("宁采臣升为" + player.level + "级", getWidth() / 2 - 60,
								getHeight() / 2 + 30, Graphics.TOP|Graphics.LEFT);
						if (player.level == 2)
						{
							g.drawString("学会归元术", getWidth() / 2 - 60,
									getHeight() / 2 + 45, Graphics.TOP|Graphics.LEFT);
							// Skills are marked learned while the panel is drawn, on every frame
							// it stays up.
							skillTable[0][4] = "1";
						}
						if (player.level == 3)
						{
							g.drawString("学会风卷残云", getWidth() / 2 - 60,
									getHeight() / 2 + 45, Graphics.TOP|Graphics.LEFT);
							skillTable[1][4] = "1";
						}
						// a level passed over in one step still teaches its skill
						if (player.level >= 3)
							skillTable[0][4] = "1";
						if (player.level > 3)
							skillTable[1][4] = "1";
					}
				}
				if (playerDefeated&&mapView.mapName!="/war")
				{
					// The defeat message stays up until storyStage reaches 37. It is then cleared
					// once and storyStage moves to 38, so this branch does not run again.
					if (storyStage != 37) 
					{
						drawMessage(g, "饮恨江湖…", "", "", "");
					}
					else
					{
						playerDefeated = !playerDefeated;
						storyStage = 38;
						System.gc();
					}
				}
				// The escape banner stays until a confirm clears escaped, and movement is blocked
				// meanwhile.
				if (escaped)
				{
					g.setColor(0x652420);
					g.fillRect(getWidth() / 2 - 62, getHeight() / 2, 122, 30);
					g.setColor(0xffffff);
					g.drawRect(getWidth() / 2 - 62, getHeight() / 2, 122, 30);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("本大侠要事在身", getWidth() / 2 - 60,
							getHeight() / 2 + 2, Graphics.TOP|Graphics.LEFT);
					g.drawString("不和汝等鼠辈计较！", getWidth() / 2 - 60,
							getHeight() / 2 + 17, Graphics.TOP|Graphics.LEFT);
				}
				// Title card of the scene a setup state just loaded. It is drawn last, so it
				// covers the map and any dialog, and drawMessage closes that dialog.
				if (pauseState == 1)
					drawMessage(g, "郭北镇", "载入中…", "", "");
				else if (pauseState == 2)
					drawMessage(g, "郭北镇郊外", "载入中…", "", "");
				else if (pauseState == 3)
					drawMessage(g, "云来客栈", "载入中…", "", "");
				else if (pauseState == 4)
					drawMessage(g, "兰若寺外", "载入中…", "", "");
				else if (pauseState == 5)
					drawMessage(g, "兰若寺", "载入中…", "", "");
				else if (pauseState == 6)
					drawMessage(g, "深夜", "窗外传来琴声", "", "");
				else if (pauseState == 7)
					drawMessage(g, "河 边", "载入中…", "", "");
				else if (pauseState == 8)
					drawMessage(g, "小倩家外面", "载入中…", "", "");
				else if (pauseState == 9)
					drawMessage(g, "小倩闺房", "载入中…", "", "");
				else if (pauseState == 10)
					drawMessage(g, "姥姥进入房间", "", "", "");
				else if (pauseState == 11)
					drawMessage(g, "姥姥离开", "", "", "");
				else if (pauseState == 12)
					drawMessage(g, "十里萍湖霜满天，", "寸寸青丝愁华年。", "对月行单空相护，", "只羡鸳鸯不羡仙。");
				else if (pauseState == 13)
					drawMessage(g, "一夜过去", "……", "", "");
				else if (pauseState == 14)
					drawMessage(g, "乱葬岗", "载入中…", "", "");
				else if (pauseState == 15)
					drawMessage(g, "神秘林", "载入中…", "", "");
				else if (pauseState == 16)
					drawMessage(g, "水底迷宫", "载入中…", "", "");
				else if (pauseState == 17)
					drawMessage(g, "游戏结束", "…", "", "");
				break;
			// Help: the counter at the bottom reads helpPage + 1 out of introText.length, and
			// eight lines of the page are drawn 20 pixels apart.
			case 5:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString((helpPage+1)+ "/" + introText.length, getWidth()
						/ 2-5, getHeight() - 15, Graphics.HCENTER|Graphics.TOP);
				g.drawString("翻页", 12, getHeight() - 17, 0);
				g.drawString("退出", getWidth() - 35, getHeight() - 17, 0);
				for (int i = 0; i < 8; i++)
					g.drawString(introText[helpPage][i],
							84, 20 + 20 * i - 2, Graphics.HCENTER|Graphics.TOP);
				break;
			case 20:
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				// returnMap is matched against map names to choose which tile of the layer
				// is drawn as the battle backdrop.
				if(returnMap=="/map1")mapView.drawMap(getWidth() / 2 - 18, -15, 8, 45, 18, 18, g);
				else if(returnMap=="/map6")	mapView.drawMap(getWidth() / 2 - 18, -15, 5, 5, 18, 18, g);
				else if(returnMap=="/map7")	mapView.drawMap(getWidth() / 2 - 18, -15, 6, 4, 18, 18, g);
				else if(returnMap=="/map10")mapView.drawMap(getWidth() / 2 - 18, -15, 2, 33, 18, 18, g);
				else if(returnMap=="/map9")	mapView.drawMap(getWidth() / 2 - 18, -15, 3, 19, 18, 18, g);
				else if(returnMap=="/map11")mapView.drawMap(getWidth() / 2 - 18, -15, 12, 1, 18, 18, g);
				g.setColor(0x652420);
				g.fillRect(2, getHeight() / 2 + 70, 170, 20);
				g.setColor(0xffffff);
				g.drawRect(2, getHeight() / 2 + 70, 170, 20);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				// In battle, battleCommand is the highlighted command, from 0 for attack to 3 for
				// escape.
				if (battleCommand == 0)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("攻击", 10, getHeight() / 2 + 74, Graphics.TOP|Graphics.LEFT);
				if (battleCommand == 1)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("法术", 50, getHeight() / 2 + 74, Graphics.TOP|Graphics.LEFT);
				if (battleCommand == 2)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("物品", 90, getHeight() / 2 + 74, Graphics.TOP|Graphics.LEFT);
				if (battleCommand == 3)
					g.setColor(0xFFFF00);
				else 		
					g.setColor(0xffffff);
				g.drawString("逃跑", 130, getHeight() / 2 + 74, Graphics.TOP|Graphics.LEFT);
				g.setColor(0x000000);
				g.drawRect(getWidth()/2-62,getHeight()/2+50, 50, 5);
				g.setColor(0x3F4F66F);
				// player.life is current HP and the maximum is level times 30. For example, level
				// 2 with 45 HP gives 45*50/60 = 37 pixels of a 50-pixel bar. player.level must not
				// be 0.
				g.fillRect(getWidth()/2-62,getHeight()/2+50, player.life * 50
						/ (player.level * 30), 5);	
				g.setColor(0x000000);
				g.drawRect(getWidth()/2,getHeight()/2+50, 50, 6);
				// Mana bar against level * 9: at level 1, 9 mana fills all 50 pixels.
				g.setColor(0x3F4F66F);
				g.fillRect(getWidth()/2,getHeight()/2+50, player.mana * 50
						/ (player.level * 9), 6);		
				// enemyLife must have at least enemyCount entries. Only enemies with a value
				// above 0 get a bar.
				for (int i = 0; i < this.enemyCount; i++)
				{
					if (enemyLife[i] > 0)
					{									
						g.setColor(0x000000);
						g.drawRect(getWidth()/2-70+(i)*45 , getHeight()/2-100, 40, 6);
						g.setColor(0x3F4F66F);
						// The bar width is scaled against the value in enemyStats[0][0]. For
						// example, 25 of 50 gives 20 of 40 pixels.
						g.fillRect(getWidth()/2-70+(i)*45 , getHeight()/2-100, enemyLife[i] * 40
								/ Integer.parseInt(enemyStats[0][0]), 5);
					}
				}
				// The target marker shows while picking an attack target, or while a damage skill
				// (row 1 or 2) is armed, at x = 40 * (targetEnemy + 1).
				if (choosingTarget||(this.armed&&(this.selectedRow==1||this.selectedRow==2)))
					g.drawImage(targetImage,40*(targetEnemy+1), 9+1, Graphics.TOP|Graphics.LEFT);
				// drawBattle runs after the bars and marker, so sprites and effects are drawn on
				// top of them where they overlap.
				drawBattle(g);
				if (escapeFailed)
				{
					g.setColor(0x652420);
					g.fillRect(getWidth() / 2 - 80, getHeight() / 2, 150, 30);
					g.setColor(0xffffff);
					g.drawRect(getWidth() / 2 - 80, getHeight() / 2, 150, 30);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("逃跑失败！", getWidth() / 2 - 30,
							getHeight() / 2 + 5, Graphics.TOP|Graphics.LEFT);
					// The banner lasts four frames: failCount goes from 0 to 3, and the frame that
					// finds 3 clears both fields.
					if (failCount >= 3)
					{
						escapeFailed = false;
						failCount = 0;
					}
					else 
						failCount++;
				}
				break;
			case 22:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("查看", 5, getHeight() - 22, 0);
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				// Page counter: menuIndex + 1 out of 2.
				g.drawString((menuIndex + 1) + "/2", getWidth() / 2 - 5,
						getHeight() - 22, 0);
				// A page starts at itemsPerPage*menuIndex. While drawing, selectedRow is left at the
				// table row under the cursor and lastRow at the last visible row index.
				for (int i = itemsPerPage * menuIndex, j = 0; i < (itemTable.length > itemsPerPage
						* (menuIndex + 1) ? itemsPerPage : itemTable.length);) 
				{
					if (cursor == j)
					{
						g.setColor(0xFFFF00); // highlight
						selectedRow = i;
					}
					else
						g.setColor(0xffffff);
					g.drawString(itemTable[i][0], 6, 12 + 15
							* (j), Graphics.TOP|Graphics.LEFT);
					g.drawString("现有 <" + itemTable[i][2] + ">", 70, 12 + 15
							* (j), Graphics.TOP|Graphics.LEFT);
					lastRow = (j++);
					i++;
				}
				break;
			case 23:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				// In the pause menu menuCursor is reused as the selection, from 0 to 3.
				if (menuCursor == 0)
					g.setColor(0xFFFF00); // highlight
				else
					g.setColor(0xffffff);
				g.drawString("继续游戏", getWidth() / 2 - 37,
						getHeight() / 2 - 35, Graphics.TOP|Graphics.LEFT);
				if (menuCursor == 1)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("保存进度", getWidth() / 2 - 37,
						getHeight() / 2 - 15, Graphics.TOP|Graphics.LEFT);
				if (menuCursor == 2)
					g.setColor(0xFFFF00); // highlight
				else
					g.setColor(0xffffff);
				g.drawString("读取进度", getWidth() / 2 - 37, getHeight()
						/ 2 + 5, Graphics.TOP|Graphics.LEFT);
				if (menuCursor == 3)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("离开游戏", getWidth() / 2 - 37,
						getHeight() / 2 + 25, Graphics.TOP|Graphics.LEFT);
				break;
			case 24:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("选择", 5, getHeight() - 22, 0);
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				g.drawString("姓名:宁采臣", getWidth() / 2 - 60,
						20, Graphics.TOP|Graphics.LEFT);
								// Life and mana are shown against their level maxima, level * 30
								// and level * 9.
								g.drawString("生命:" + player.life + "/"
						+ (player.level * 30), getWidth() / 2 - 60,
						40, Graphics.TOP|Graphics.LEFT);
				g.drawString("内力:" + player.mana + "/"
						+ (player.level * 9), getWidth() / 2 - 60,
						60, Graphics.TOP|Graphics.LEFT);
				g.drawString("等级:" + player.level, getWidth() / 2 - 60,
						80, Graphics.TOP|Graphics.LEFT);
				g.drawString("经验:" + player.experience, getWidth() / 2 - 60,
						100, Graphics.TOP|Graphics.LEFT);
				g.drawString("金钱:" + player.money, getWidth() / 2 - 60,
						120, Graphics.TOP|Graphics.LEFT);
				// weapon and armor hold item table rows, with -1 meaning
				// none equipped.
				if (player.weapon==-1)
					g.drawString("武器:无", getWidth() / 2 + 20,
							100, Graphics.TOP|Graphics.LEFT);
				else
					g.drawString("武器:" + itemTable[player.weapon][0], getWidth() / 2 + 20,
							100, Graphics.TOP|Graphics.LEFT);
				if (player.armor==-1)
					g.drawString("防具:无", getWidth() / 2 + 20, 120,
							Graphics.TOP|Graphics.LEFT);
				else
					g.drawString("防具:" + itemTable[player.armor][0], getWidth() / 2 + 20,
							120, Graphics.TOP|Graphics.LEFT);
				try {
			     	// The portrait is loaded and dropped on every paint of this screen, so it
			     	// holds no memory between frames.
			     	portraitImage=Image.createImage("/walkSW.png");
					g.drawImage(portraitImage, getWidth() / 2 + 20,
							30, 0);
					portraitImage=null;
				} catch (Exception e) {
				}

				if (statusCursor==0)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("装备", getWidth() / 2 - 50, 150, Graphics.TOP|Graphics.LEFT);
				if (statusCursor==1)
					g.setColor(0xFFFF00); // highlight
				else
					g.setColor(0xffffff);
				g.drawString("物品", getWidth() / 2 - 10, 150, Graphics.TOP|Graphics.LEFT);
				if (statusCursor==2)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("法术", getWidth() / 2 + 30, 150, Graphics.TOP|Graphics.LEFT);
				break;
			case 25:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("使用", 5, getHeight() - 22, 0);
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				for (int i = 0, j = 0; i < this.skillTable.length;)
				{
					// Only skills that are unlocked (column 4 is 1) and affordable with current MP
					// (column 2 is the cost) are listed. rowIndex counts visible rows, and selectedRow
					// maps the selection back to the skillTable row.
					if ((player.mana >= Integer.parseInt(skillTable[i][2]))&&Integer.parseInt(skillTable[i][4])==1)
					{
						if (rowIndex == j) 
						{
							g.setColor(0xFFFF00); // highlight
							this.selectedRow = i;
						}
						else 
							g.setColor(0xffffff);
						lastRow = (j);
						g.drawString(skillTable[i][0] + " [" + skillTable[i][2] + "]" +skillTable[i][1], 10, 15 * (j + 1), Graphics.TOP|Graphics.LEFT);
						j++;
					}
					i++;
				}
				break;
			case 26:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("使用", 5, getHeight() - 22, 0);
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				// Always lists item rows 0 to 5, including those with a count of 0, so cursor is
				// the table row itself.
				for (int i =0;i<6;i++)
				{	
					if (cursor == i)
						g.setColor(0xFFFF00);
					else 
						g.setColor(0xffffff);
					g.drawString(itemTable[i][0] + " [" + itemTable[i][2] + "]",
							10, 15 * (i + 1), Graphics.TOP|Graphics.LEFT);
				}
				break;
			case 27:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("装备", 5, getHeight() - 22, 0);
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				// Rows from index 6 onward are listed only when their count is above zero. selectedRow
				// holds the table row for the selected visible row.
				for (int i = 6, j = 0; i < itemTable.length;)
				{
					if (Integer.parseInt(itemTable[i][2]) > 0)
					{
						if (cursor == j)
						{
							g.setColor(0xFFFF00);
							this.selectedRow = i;
						}
						else 
							g.setColor(0xffffff);
						g.drawString(itemTable[i][0] + " [" + itemTable[i][2]
								+ "]" + itemTable[i][1], 10, 15 * (j + 1), Graphics.TOP|Graphics.LEFT);
						this.lastRow = (j++);
					}
					i++;
				}
				break;
			case 50:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				g.drawString((menuIndex+1)+"/1", getWidth()/2-5,getHeight() - 22, 0);
				g.drawString("关于我们", getWidth()/2-38, 10, Graphics.TOP|Graphics.LEFT);
				g.drawString("发行:蓝鲸互动", getWidth()/2-64, 40, Graphics.TOP|Graphics.LEFT);
				g.drawString("www.lanjing.example",getWidth()/2-64, 60, Graphics.TOP|Graphics.LEFT);
				g.drawString("制作:青禾工作室", getWidth()/2-64, 80, Graphics.TOP|Graphics.LEFT);
				g.drawString("www.qinghe.example", getWidth()/2-64, 100, Graphics.TOP|Graphics.LEFT);
				break;
			case 222:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("确定", 5, getHeight() - 22, 0);
				g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
				g.drawString(itemTable[selectedRow][0],5,5, Graphics.TOP|Graphics.LEFT);
				g.drawString(itemTable[selectedRow][1],5,25, Graphics.TOP|Graphics.LEFT);
				// Shows the buy price from column 4 and the sell price, half of it rounded down,
				// as the key handler pays.
				g.drawString("价格"+itemTable[selectedRow][4]+"          "+"价格"+Integer.parseInt(itemTable[selectedRow][4])/2
						, 5, 45, Graphics.TOP|Graphics.LEFT);
				g.drawString("数量 :" + itemTable[selectedRow][2], 70, 85,Graphics.TOP|Graphics.LEFT);
				g.drawString("金钱 :" + player.money, 10, 85,Graphics.TOP|Graphics.LEFT);
				if (buyMode)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("买 ",6,65, Graphics.TOP|Graphics.LEFT);
				if (!buyMode)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("卖",76,65, Graphics.TOP|Graphics.LEFT);
				// These two notices are drawn over the whole shop screen. notEnoughMoney is checked
				// first, so it wins when both are set.
				if (notEnoughMoney)
				{
					g.setColor(0x652420);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0xffffff);
					g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
					g.setColor(0xffffff);
					g.drawRect(0, 0, getWidth(), getHeight());
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
					g.drawString("票儿不够", getWidth()/2-26,
							getHeight() / 2 - 16, Graphics.TOP|Graphics.LEFT);
				}
				else if (nothingToSell)
				{
					g.setColor(0x652420);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0xffffff);
					g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
					g.setColor(0xffffff);
					g.drawRect(0, 0, getWidth(), getHeight());
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("退出", getWidth() - 28, getHeight() - 22, 0);
					g.drawString("没有东西可卖", getWidth()/2-26,
							getHeight() / 2 - 16, Graphics.TOP|Graphics.LEFT);
				}
				break;
			case 500:
				drawMessage(g, "感谢使用青禾工作室产品", " 请访问www.qinghe.example", "获得更多娱乐！","(按任意键退出)");
				break;
		}
	}
	public static boolean sendSms(String Sms,String tel){
		   javax.wireless.messaging.MessageConnection smsconn=null;  
		   javax.wireless.messaging.TextMessage txtmessage=null;                    
		   try{  
			    System.out.println("111111111");
			    String uri = "sms://"+tel;
			    System.out.println(uri);
		        smsconn=(javax.wireless.messaging.MessageConnection)Connector.open(uri);
		        System.out.println("2222222222222222");
		        txtmessage=(javax.wireless.messaging.TextMessage)smsconn.newMessage(javax.wireless.messaging.MessageConnection.TEXT_MESSAGE);
		        System.out.println("333333333333333");
		        txtmessage.setPayloadText(Sms);
		        System.out.println("444444444444");
		        smsconn.send(txtmessage);                    
		        System.out.println("55555555555555");
		        return true;
		    }catch(Exception e){  
		    return false;
		    }
		}
	
		/**
		 * Game loop. Each pass asks for a repaint and waits in serviceRepaints until paint has
		 * run, so paint, and updateState through it, runs once per pass with no fixed frame time.
		 * When gameThread has been set to null, it destroys the MIDlet and returns.
		 */
		public void run() {
			while (true) {
				if (gameThread == null) {
					Thread.yield();
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
					return;
				}
				this.repaint();
				this.serviceRepaints();		
				try {
					// sleep(0) only yields to other threads; the loop otherwise runs as fast as
					// painting allows.
					Thread.sleep(0);
				} catch (InterruptedException ex) {
				}
			}
		}
}// Class End
