import tilemap.MapObject;
import tilemap.TileMapView;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
	Image buttonImage,backgroundImage,gameLogo,imageT2,imageAc,cursorImage2;
	private String[] dialogLines;
	private String[][] itemTable, skillTable,configTable;
	private int menuIndex2,menuIndex,itemsPerPage = 6,textIndex = 1,
	cursorX,cursorY,battleStep = 0,attackTimer = 0,heroX,cursor,rowIndex,
	cellIndex = 0,failCount = 0,enemyCount,elseFlag = 0,nextScreen = 0;	
	private String dialogText;
	private int[] cellValues;
	private boolean dialogVisible,armed,cellSelecting,battleWon,flagL,
	menuOpen,flagO,choiceFlag,cancelFlag,escapeFailed,buyMode = true;
	private volatile Thread gameThread = null;
	private TileMapView layer = new TileMapView("layer");
	private MapObject player = new MapObject(), doAnim;
	private int counter = 0; 
	private rpgMidlet midlet;
	// scene whose title card is shown over the map, 0 for none
	private short sceneTitleId;
	protected void paint(Graphics g) {

		// Every screen is chosen by nextScreen and drawn here, and the splash screens advance by
		// counting calls to paint, so their timing depends on how often the loop in run repaints.
		switch (nextScreen)
		{
		case 0:
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(backgroundImage, getWidth() / 2, 8,
					Graphics.HCENTER | Graphics.TOP);
			// The counter runs from 0 to 41 before the switch, so each logo stays up for 42
			// paints; the text screen in case 2 uses 35 and lasts 37 paints.
			if (counter > 40)
			{
				nextScreen = 1;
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
				nextScreen = 2;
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
				nextScreen = 3;
				counter = 0;
			}
			else
				counter++;
			break;
		case 3:
				try {
			        // The image is loaded once and kept in imageT2; if loading throws, the menu
			        // text is still drawn on the plain background.
			        if(imageT2==null)
			     	imageT2=Image.createImage("/m.png");
			        g.drawImage(imageT2,getWidth()/2+0 ,0, 0x10|Graphics.HCENTER);
				} catch (Exception e) {
				}
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.setColor(0xFFFF00);
				// On this title menu battleStep holds the selected entry, 0 to 4, and each entry
				// is drawn as four characters stacked in a column.
				if (battleStep == 0)
				{
					g.drawString("新",getWidth()-40,getHeight()/2-3+38, 16|Graphics.LEFT);
					g.drawString("的",getWidth()-40,getHeight()/2+11+38, 16|Graphics.LEFT);
					g.drawString("游",getWidth()-40,getHeight()/2+25+38, 16|Graphics.LEFT);
					g.drawString("戏",getWidth()-40,getHeight()/2+39+38, 16|Graphics.LEFT);
				}
				else if (battleStep == 1)
				{
					g.drawString("旧",getWidth()-40,getHeight()/2-3+38, 16|Graphics.LEFT);
					g.drawString("的",getWidth()-40,getHeight()/2+11+38, 16|Graphics.LEFT);
					g.drawString("回",getWidth()-40,getHeight()/2+25+38, 16|Graphics.LEFT);
					g.drawString("忆",getWidth()-40,getHeight()/2+39+38, 16|Graphics.LEFT);
				}
				else if (battleStep == 2)
				{
					g.drawString("游",getWidth()-40,getHeight()/2-3+38, 16|Graphics.LEFT);
					g.drawString("戏",getWidth()-40,getHeight()/2+11+38, 16|Graphics.LEFT);
					g.drawString("帮",getWidth()-40,getHeight()/2+25+38, 16|Graphics.LEFT);
					g.drawString("助",getWidth()-40,getHeight()/2+39+38, 16|Graphics.LEFT);
				}
				else if (battleStep == 3)
				{
					g.drawString("关",getWidth()-40,getHeight()/2-3+38, 16|Graphics.LEFT);
					g.drawString("于",getWidth()-40,getHeight()/2+11+38, 16|Graphics.LEFT);
					g.drawString("我",getWidth()-40,getHeight()/2+25+38, 16|Graphics.LEFT);
					g.drawString("们",getWidth()-40,getHeight()/2+39+38, 16|Graphics.LEFT);
				}
				else if (battleStep == 4)
				{
					g.drawString("离",getWidth()-40,getHeight()/2-3+38, 16|Graphics.LEFT);
					g.drawString("开",getWidth()-40,getHeight()/2+11+38, 16|Graphics.LEFT);
					g.drawString("游",getWidth()-40,getHeight()/2+25+38, 16|Graphics.LEFT);
					g.drawString("戏",getWidth()-40,getHeight()/2+39+38, 16|Graphics.LEFT);
				}
				break;
			case 4:
				updateState(g);
				paintLayer(g);
				if (dialogVisible)
				{
					g.setColor(0x652420);
					g.fillRect(1, getHeight() / 2 + 60, 173, 45);
					g.setColor(0xffffff);
					g.drawRect(1, getHeight() / 2 + 60, 173, 43);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					// The line is drawn in black at the four diagonal one-pixel offsets and then
					// in white at the center, which gives it an outline. textIndex is 1-based and
					// must stay within 1 to dialogLines.length.
					g.setColor(0);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 81,
							getHeight() / 2 + 71, 16|Graphics.LEFT);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 81,
							getHeight() / 2 + 69, 16|Graphics.LEFT);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 79,
							getHeight() / 2 + 71, 16|Graphics.LEFT);
					g.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 79,
							getHeight() / 2 + 69, 16|Graphics.LEFT);
					g.setColor(0xffffff);
					g
					.drawString(dialogLines[textIndex - 1], getWidth() / 2 - 80,
							getHeight() / 2 + 70, 16|Graphics.LEFT);
					// The second line appears only while a following entry exists, so the last
					// entry is shown alone.
					if (textIndex < dialogLines.length)
					{
						g.setColor(0);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 79,
								getHeight() / 2 + 86, 16|Graphics.LEFT);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 79,
								getHeight() / 2 + 84, 16|Graphics.LEFT);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 81,
								getHeight() / 2 + 86, 16|Graphics.LEFT);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 81,
								getHeight() / 2 + 84, 16|Graphics.LEFT);
						g.setColor(0xffffff);
						g
						.drawString(dialogLines[textIndex], getWidth() / 2 - 80,
								getHeight() / 2 + 85, 16|Graphics.LEFT);
					}
				}
				if (battleWon&&layer.mapName!="/war")
				{
					g.setColor(0x652420);
					if (flagO)
						g.fillRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 80);
					else
						g.fillRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 50);
					g.setColor(0xffffff);
					if (flagO)
						g.drawRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 80);
					else
						g.drawRect(getWidth() / 2 - 62, getHeight() / 2 - 20, 122, 50);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("战斗胜利！", getWidth() / 2 - 35,
							getHeight() / 2 - 15, 16|Graphics.LEFT);
					// The rewards are per-enemy values times enemyCount. For example, with
					// configTable[0][4] set to "10" and three enemies, the panel shows 30 money.
					// These columns must hold integers or parseInt throws inside paint.
					g.drawString("获得"+configTable[0][5]+"*" + enemyCount + "金钱"
							+ Integer.parseInt(configTable[0][4])
							* enemyCount, getWidth() / 2 - 60, getHeight() / 2,
							16|Graphics.LEFT);
					g.drawString("获得经验" + Integer.parseInt(configTable[0][3])
							* enemyCount, getWidth() / 2 - 60,
							getHeight() / 2 + 15, 16|Graphics.LEFT);
					// flagO marks a level-up; it makes the panel 80 pixels tall instead of 50 so
					// the extra lines fit.
					if (flagO)
					{
						g.drawString("宁采臣升为" + player.scale + "级", getWidth() / 2 - 60,
								getHeight() / 2 + 30, 16|Graphics.LEFT);
						if (player.scale == 2)
						{
							g.drawString("学会归元术", getWidth() / 2 - 60,
									getHeight() / 2 + 45, 16|Graphics.LEFT);
							// Unlocking happens in paint by setting column 4 to "1"; repeating it
							// on every frame leaves the same value.
							skillTable[0][4] = "1";
						}
						if (player.scale == 3)
						{
							g.drawString("学会风卷残云", getWidth() / 2 - 60,
									getHeight() / 2 + 45, 16|Graphics.LEFT);
							skillTable[1][4] = "1";
						}
					}
				}
				if (flagL&&layer.mapName!="/war")
				{
					// The defeat message stays up until elseFlag reaches 37. It is then cleared
					// once and elseFlag moves to 38, so this branch does not run again.
					if (elseFlag != 37) 
					{
						drawMessage(g, "饮恨江湖…", "", "", "");
					}
					else
					{
						flagL = !flagL;
						elseFlag = 38;
						System.gc();
					}
				}
				if (menuOpen)
				{
					g.setColor(0x652420);
					g.fillRect(getWidth() / 2 - 62, getHeight() / 2, 122, 30);
					g.setColor(0xffffff);
					g.drawRect(getWidth() / 2 - 62, getHeight() / 2, 122, 30);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("本大侠要事在身", getWidth() / 2 - 60,
							getHeight() / 2 + 2, 16|Graphics.LEFT);
					g.drawString("不和汝等鼠辈计较！", getWidth() / 2 - 60,
							getHeight() / 2 + 17, 16|Graphics.LEFT);
				}
				if (sceneTitleId == 1)
					drawMessage(g, "郭北镇", "载入中…", "", "");
				else if (sceneTitleId == 2)
					drawMessage(g, "郭北镇郊外", "载入中…", "", "");
				else if (sceneTitleId == 3)
					drawMessage(g, "云来客栈", "载入中…", "", "");
				else if (sceneTitleId == 4)
					drawMessage(g, "兰若寺外", "载入中…", "", "");
				else if (sceneTitleId == 5)
					drawMessage(g, "兰若寺", "载入中…", "", "");
				else if (sceneTitleId == 6)
					drawMessage(g, "深夜", "窗外传来琴声", "", "");
				else if (sceneTitleId == 7)
					drawMessage(g, "河 边", "载入中…", "", "");
				else if (sceneTitleId == 8)
					drawMessage(g, "小倩家外面", "载入中…", "", "");
				else if (sceneTitleId == 9)
					drawMessage(g, "小倩闺房", "载入中…", "", "");
				else if (sceneTitleId == 10)
					drawMessage(g, "姥姥进入房间", "", "", "");
				else if (sceneTitleId == 11)
					drawMessage(g, "姥姥离开", "", "", "");
				else if (sceneTitleId == 12)
					drawMessage(g, "十里萍湖霜满天，", "寸寸青丝愁华年。", "对月行单空相护，", "只羡鸳鸯不羡仙。");
				else if (sceneTitleId == 13)
					drawMessage(g, "一夜过去", "……", "", "");
				else if (sceneTitleId == 14)
					drawMessage(g, "乱葬岗", "载入中…", "", "");
				else if (sceneTitleId == 15)
					drawMessage(g, "神秘林", "载入中…", "", "");
				else if (sceneTitleId == 16)
					drawMessage(g, "水底迷宫", "载入中…", "", "");
				else if (sceneTitleId == 17)
					drawMessage(g, "游戏结束", "…", "", "");
				break;
			case 5:
				g.setColor(0x652420);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				// Each introText page must hold at least 8 lines, because the loop below always
				// draws 8.
				g.drawString((menuIndex2+1)+ "/" + introText.length, getWidth()
						/ 2-5, getHeight() - 15, 1|16);
				g.drawString("翻页", 12, getHeight() - 17, 0);
				g.drawString("退出", getWidth() - 35, getHeight() - 17, 0);
				for (int i = 0; i < 8; i++)
					g.drawString(introText[menuIndex2][i],
							84, 20 + 20 * i - 2, 1|16);
				break;
			case 20:
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				// The title string is matched against map names to choose which tile of the layer
				// is drawn as the battle backdrop.
				if(dialogText=="/map1")layer.drawTile(getWidth() / 2 - 18, -15, 8, 45, 18, 18, g);
				else if(dialogText=="/map6")	layer.drawTile(getWidth() / 2 - 18, -15, 5, 5, 18, 18, g);
				else if(dialogText=="/map7")	layer.drawTile(getWidth() / 2 - 18, -15, 6, 4, 18, 18, g);
				else if(dialogText=="/map10")layer.drawTile(getWidth() / 2 - 18, -15, 2, 33, 18, 18, g);
				else if(dialogText=="/map9")	layer.drawTile(getWidth() / 2 - 18, -15, 3, 19, 18, 18, g);
				else if(dialogText=="/map11")layer.drawTile(getWidth() / 2 - 18, -15, 12, 1, 18, 18, g);
				g.setColor(0x652420);
				g.fillRect(2, getHeight() / 2 + 70, 170, 20);
				g.setColor(0xffffff);
				g.drawRect(2, getHeight() / 2 + 70, 170, 20);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				// In battle, attackTimer is the highlighted command, from 0 for attack to 3 for
				// escape.
				if (attackTimer == 0)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("攻击", 10, getHeight() / 2 + 74, 16|Graphics.LEFT);
				if (attackTimer == 1)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("法术", 50, getHeight() / 2 + 74, 16|Graphics.LEFT);
				if (attackTimer == 2)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("物品", 90, getHeight() / 2 + 74, 16|Graphics.LEFT);
				if (attackTimer == 3)
					g.setColor(0xFFFF00);
				else 		
					g.setColor(0xffffff);
				g.drawString("逃跑", 130, getHeight() / 2 + 74, 16|Graphics.LEFT);
				g.setColor(0x000000);
				g.drawRect(getWidth()/2-62,getHeight()/2+50, 50, 5);
				g.setColor(0x3F4F66F);
				// player.width is current HP and the maximum is level times 30. For example, level
				// 2 with 45 HP gives 45*50/60 = 37 pixels of a 50-pixel bar. player.scale must not
				// be 0.
				g.fillRect(getWidth()/2-62,getHeight()/2+50, player.width * 50
						/ (player.scale * 30), 5);	
				g.setColor(0x000000);
				g.drawRect(getWidth()/2,getHeight()/2+50, 50, 6);
				g.setColor(0x3F4F66F);
				// MP works the same way with a maximum of level times 9. For example, level 1 with
				// 6 MP gives 6*50/9 = 33 pixels.
				g.fillRect(getWidth()/2,getHeight()/2+50, player.height * 50
						/ (player.scale * 9), 6);		
				// cellValues must have at least enemyCount entries. Only enemies with a value
				// above 0 get a bar.
				for (int i = 0; i < this.enemyCount; i++)
				{
					if (cellValues[i] > 0)
					{									
						g.setColor(0x000000);
						g.drawRect(getWidth()/2-70+(i)*45 , getHeight()/2-100, 40, 6);
						g.setColor(0x3F4F66F);
						// The bar width is scaled against the value in configTable[0][0]. For
						// example, 25 of 50 gives 20 of 40 pixels.
						g.fillRect(getWidth()/2-70+(i)*45 , getHeight()/2-100, cellValues[i] * 40
								/ Integer.parseInt(configTable[0][0]), 5);
					}
				}
				if (cellSelecting||(this.armed&&(this.cursorX==1||this.cursorX==2)))
					g.drawImage(cursorImage2,40*(cellIndex+1), 9+1, 16|Graphics.LEFT);
				drawGame(g);
				if (escapeFailed)
				{
					g.setColor(0x652420);
					g.fillRect(getWidth() / 2 - 80, getHeight() / 2, 150, 30);
					g.setColor(0xffffff);
					g.drawRect(getWidth() / 2 - 80, getHeight() / 2, 150, 30);
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.drawString("逃跑失败！", getWidth() / 2 - 30,
							getHeight() / 2 + 5, 16|Graphics.LEFT);
					// The failure notice lasts 4 paints: failCount counts 0, 1 and 2, and at 3
					// both fields are reset.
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
				g.drawString((menuIndex + 1) + "/2", getWidth() / 2 - 5,
						getHeight() - 22, 0);
				// A page starts at itemsPerPage*menuIndex. While drawing, cursorX is left at the
				// table row under the cursor and cursorY at the last visible row index.
				for (int i = itemsPerPage * menuIndex, j = 0; i < (itemTable.length > itemsPerPage
						* (menuIndex + 1) ? itemsPerPage : itemTable.length);) 
				{
					if (cursor == j)
					{
						g.setColor(0xFFFF00); // highlight
						cursorX = i;
					}
					else
						g.setColor(0xffffff);
					g.drawString(itemTable[i][0], 6, 12 + 15
							* (j), 16|Graphics.LEFT);
					g.drawString("现有 <" + itemTable[i][2] + ">", 70, 12 + 15
							* (j), 16|Graphics.LEFT);
					cursorY = (j++);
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
				// In the pause menu battleStep is reused as the selection, from 0 to 3.
				if (battleStep == 0)
					g.setColor(0xFFFF00); // highlight
				else
					g.setColor(0xffffff);
				g.drawString("继续游戏", getWidth() / 2 - 37,
						getHeight() / 2 - 35, 16|Graphics.LEFT);
				if (battleStep == 1)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("保存进度", getWidth() / 2 - 37,
						getHeight() / 2 - 15, 16|Graphics.LEFT);
				if (battleStep == 2)
					g.setColor(0xFFFF00); // highlight
				else
					g.setColor(0xffffff);
				g.drawString("读取进度", getWidth() / 2 - 37, getHeight()
						/ 2 + 5, 16|Graphics.LEFT);
				if (battleStep == 3)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("离开游戏", getWidth() / 2 - 37,
						getHeight() / 2 + 25, 16|Graphics.LEFT);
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
						20, 16|Graphics.LEFT);
				// On this screen the player's MapObject fields carry the stats: width is HP,
				// height is MP, scale is level, spanX is experience and spanY is money.
				g.drawString("生命:" + player.width + "/"
						+ (player.scale * 30), getWidth() / 2 - 60,
						40, 16|Graphics.LEFT);
				g.drawString("内力:" + player.height + "/"
						+ (player.scale * 9), getWidth() / 2 - 60,
						60, 16|Graphics.LEFT);
				g.drawString("等级:" + player.scale, getWidth() / 2 - 60,
						80, 16|Graphics.LEFT);
				g.drawString("经验:" + player.spanX, getWidth() / 2 - 60,
						100, 16|Graphics.LEFT);
				g.drawString("金钱:" + player.spanY, getWidth() / 2 - 60,
						120, 16|Graphics.LEFT);
				// frame and anim hold item table rows for the weapon and armor, with -1 meaning
				// none equipped.
				if (player.frame==-1)
					g.drawString("武器:无", getWidth() / 2 + 20,
							100, 16|Graphics.LEFT);
				else
					g.drawString("武器:" + itemTable[player.frame][0], getWidth() / 2 + 20,
							100, 16|Graphics.LEFT);
				if (player.anim==-1)
					g.drawString("防具:无", getWidth() / 2 + 20, 120,
							16|Graphics.LEFT);
				else
					g.drawString("防具:" + itemTable[player.anim][0], getWidth() / 2 + 20,
							120, 16|Graphics.LEFT);
				try {
			     	// The portrait is loaded on every paint and the reference is dropped right
			     	// after drawing, so the image is not kept between frames.
			     	imageAc=Image.createImage("/walkSW.png");
					g.drawImage(imageAc, getWidth() / 2 + 20,
							30, 0);
					imageAc=null;
				} catch (Exception e) {
				}

				if (heroX==0)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("装备", getWidth() / 2 - 50, 150, 16|Graphics.LEFT);
				if (heroX==1)
					g.setColor(0xFFFF00); // highlight
				else
					g.setColor(0xffffff);
				g.drawString("物品", getWidth() / 2 - 10, 150, 16|Graphics.LEFT);
				if (heroX==2)
					g.setColor(0xFFFF00); // highlight
				else 
					g.setColor(0xffffff);
				g.drawString("法术", getWidth() / 2 + 30, 150, 16|Graphics.LEFT);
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
					// (column 2 is the cost) are listed. rowIndex counts visible rows, and cursorX
					// maps the selection back to the skillTable row.
					if ((player.height >= Integer.parseInt(skillTable[i][2]))&&Integer.parseInt(skillTable[i][4])==1)
					{
						if (rowIndex == j) 
						{
							g.setColor(0xFFFF00); // highlight
							this.cursorX = i;
						}
						else 
							g.setColor(0xffffff);
						cursorY = (j);
						g.drawString(skillTable[i][0] + " [" + skillTable[i][2] + "]" +skillTable[i][1], 10, 15 * (j + 1), 16|Graphics.LEFT);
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
				// The first six itemTable rows are always listed here, even when their count is
				// zero.
				for (int i =0;i<6;i++)
				{	
					if (cursor == i)
						g.setColor(0xFFFF00);
					else 
						g.setColor(0xffffff);
					g.drawString(itemTable[i][0] + " [" + itemTable[i][2] + "]",
							10, 15 * (i + 1), 16|Graphics.LEFT);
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
				// Rows from index 6 onward are listed only when their count is above zero. cursorX
				// holds the table row for the selected visible row.
				for (int i = 6, j = 0; i < itemTable.length;)
				{
					if (Integer.parseInt(itemTable[i][2]) > 0)
					{
						if (cursor == j)
						{
							g.setColor(0xFFFF00);
							this.cursorX = i;
						}
						else 
							g.setColor(0xffffff);
						g.drawString(itemTable[i][0] + " [" + itemTable[i][2]
								+ "]" + itemTable[i][1], 10, 15 * (j + 1), 16|Graphics.LEFT);
						this.cursorY = (j++);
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
				g.drawString("关于我们", getWidth()/2-38, 10, 16|Graphics.LEFT);
				g.drawString("发行:蓝鲸互动", getWidth()/2-64, 40, 16|Graphics.LEFT);
				g.drawString("www.lanjing.example",getWidth()/2-64, 60, 16|Graphics.LEFT);
				g.drawString("制作:青禾工作室", getWidth()/2-64, 80, 16|Graphics.LEFT);
				g.drawString("www.qinghe.example", getWidth()/2-64, 100, 16|Graphics.LEFT);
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
				g.drawString(itemTable[cursorX][0],5,5, 16|Graphics.LEFT);
				g.drawString(itemTable[cursorX][1],5,25, 16|Graphics.LEFT);
				// The sell price is half the buy price with integer division, so 15 sells for 7.
				g.drawString("价格"+itemTable[cursorX][4]+"          "+"价格"+Integer.parseInt(itemTable[cursorX][4])/2
						, 5, 45, 16|Graphics.LEFT);
				g.drawString("数量 :" + itemTable[cursorX][2], 70, 85,16|Graphics.LEFT);
				g.drawString("金钱 :" + player.spanY, 10, 85,16|Graphics.LEFT);
				if (buyMode)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("买 ",6,65, 16|Graphics.LEFT);
				if (!buyMode)
					g.setColor(0xFFFF00);
				else 
					g.setColor(0xffffff);
				g.drawString("卖",76,65, 16|Graphics.LEFT);
				// These two notices are drawn over the whole shop screen. choiceFlag is checked
				// first, so it wins when both are set.
				if (choiceFlag)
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
							getHeight() / 2 - 16, 16|Graphics.LEFT);
				}
				else if (cancelFlag)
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
							getHeight() / 2 - 16, 16|Graphics.LEFT);
				}
				break;
			case 500:
				drawMessage(g, "感谢使用青禾工作室产品", " 请访问www.qinghe.example", "获得更多娱乐！","(按任意键退出)");
				break;
		}
	}
	/**
	 * This returns true only when send returns normally. Any exception, including from opening the
	 * connection, gives false. It runs on the calling thread until send returns.
	 */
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
	
		public void run() {
			while (true) {
				// gameThread is volatile, so setting it to null from another thread is seen here.
				// The midlet is then destroyed and the loop exits.
				if (gameThread == null) {
					Thread.yield();
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
					return;
				}
				// serviceRepaints waits until the queued paint has finished, so each pass of the
				// loop paints exactly one frame. The zero-length sleep does not slow the loop, so
				// the frame rate depends on how fast paint runs.
				this.repaint();
				this.serviceRepaints();		
				try {
					Thread.sleep(0);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
