import tilemap.MapObject;
import tilemap.TileMapView;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
	private int offsetX = 0;
    private int cursorX2;
    private int menuIndex2, offsetY = 0, cursorY2, itemsPerPage = 6, menuIndex;
    private boolean paused;
    private boolean stateChanged;
    private boolean backRequested;
    private boolean bottomKeyHeld;
    private boolean eventPending;
    private boolean statusShown;
    private boolean fastMode;
    private boolean armed;
    private boolean cellSelecting;
    private int textIndex = 1;
    private int cursorX, cursorY, hitCount = 0, animFrame = 0, animIndex;
    private int damage, battleStep = 0, attackTimer = 0;
    private boolean battleWon;
    private int heroX, cursor, rowIndex, cellIndex = 0, mapHeight, failCount = 0, enemyCount;
 
    Image enemyImage2, enemyImage1, baseImage, hitImage, cursorImage2, buttonImage, cursorImage, backgroundImage, gameLogo, overlayImage, panelImage;
    /**
     * Static, so every instance draws from one shared generator.
     */
    private static final Random random = new Random();

    private boolean loaded, dialogOpen, menuOpen, busy, jumpPending, overlayOn, actionReady;

    private boolean choiceFlag;
    private String dialogText;
    private String[] dialogLines;
    // 道具表与技能表，每行以名称和说明开头，其后为数值
    private String[][] itemTable, skillTable, configTable;
    private boolean cancelFlag;
    private int selectedCount = 0;
    private int nextScreen = 0;
    private int questStage = 0;
    private boolean escapeFailed;
    private boolean retryPending;
	private int[] cellValues;
	private boolean buyMode = true;
	private int attackIndex;
	/**
	 * Volatile, so a change made on one thread is seen by the game thread without further locking.
	 */
	private volatile Thread gameThread = null;
	private TileMapView layer;
	private MapObject player;
	private MapObject npcObject;
	private MapObject targetObject;
	private MapObject effectObject;
	private boolean mapReady;
	private int counter = 0;

	  private rpgMidlet midlet;
	  private short shortValue;
	  private boolean longPressed;
	  /**
	   * Each page holds exactly eight lines, padded with empty strings, so every page can be drawn
	   * with the same line count.
	   */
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

	public GameCanvas(rpgMidlet midlet)
	{
		layer = new TileMapView("layer");
		player = new MapObject();this.midlet = midlet;
	    // A missing or unreadable image is silently ignored and leaves its field null. If the
	    // first load fails, the second is skipped, so gameLogo stays null too.
	    try {
	        backgroundImage = Image.createImage("/JavaPowered.png");
	        gameLogo = Image.createImage("/sp.png");
	    } catch (Exception e) {
	    }
	    // Twelve rows of five columns, all stored as strings, so the numeric columns must be
	    // parsed before use. The descriptions group the rows: 0 to 5 restore life or inner power,
	    // 6 to 8 raise attack, 9 to 11 raise defence. Code that picks rows by index depends on
	    // this order.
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
	    // The table has six columns, but only columns 0 to 4 are filled, so column 5 of every row
	    // is null.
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
	    
		layer.setTileSize(32, 8);
		layer.addObject(player);
		player.setFrameDelay("walkSW",1);
		player.setFrameDelay("walkNW",1); 
		player.setFrameDelay("walkSE",1);
		player.setFrameDelay("walkNE",1); 
		player.setFrame("walkNE");
		cursorX2 = 21;
		cursorY2 = 28;
		// Start the thread only after every table and map object is set up: everything assigned
		// before start() is guaranteed visible to the new thread, and anything assigned after it
		// is not.
		gameThread = new Thread(this);
		gameThread.start();
	}
}
