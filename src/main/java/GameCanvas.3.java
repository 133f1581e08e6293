import tilemap.MapObject;
import tilemap.TileMapView;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	// game state shared by the screens
	private int cursorX2;
	private int menuIndex2;
	private int cursorY2;
	private int itemsPerPage = 6;
	private int menuIndex;
	private int textIndex = 1;
	private int cursorX;
	private int cursorY;
	private int animFrame = 0;
	private int animIndex;
	private int damage;
	private int battleStep = 0;
	private int attackTimer = 0;
	private int heroX;
	private int cursor;
	private int rowIndex;
	private int cellIndex = 0;
	private int mapHeight;
	private int enemyCount;
	private int storyStage = 0;
	private int nextScreen = 0;
	private int questStage = 0;
	private int attackIndex;
	Image backgroundImage;
	Image gameLogo;
	Image menuImage;
	private String[] dialogLines;
	private String[][] itemTable;
	private String[][] skillTable;
	private int[] cellValues;
	private boolean leftKeyHeld;
	private boolean rightKeyHeld;
	private boolean backRequested;
	private boolean bottomKeyHeld;
	private boolean eventPending;
	private boolean armed;
	private boolean cellSelecting;
	private boolean battleWon;
	private boolean gameOver;
	private boolean pendingStoryEvent;
	private boolean menuOpen;
	private boolean busy;
	private boolean attackStarted;
	private boolean actionReady;
	private boolean itemUsedInBattle;
	private boolean choiceFlag;
	private boolean cancelFlag;
	private boolean escapeFailed;
	private boolean buyMode = true;
	private volatile Thread gameThread = null;
	private TileMapView layer = new TileMapView("layer");
	private MapObject player = new MapObject();
	private MapObject sideNpc;
	private MapObject storyNpc;
	private MapObject altStats;
	private boolean bossFlag;

	// implemented key event handler method
	public void keyPressed(int keyCode) {
		// debug
		System.out.println(" you have pressed : " + keyCode);
		// The screen in nextScreen decides how each key is read. A key that changes nextScreen
		// takes effect from the next press, so one press never acts on two screens.
		switch (nextScreen) {
		case 3:
			// moves the title menu selection right or left
			if (keyCode == -4 || keyCode == '6') {
				// battleStep is the title cursor, wrapping 0 to 4. The pause menu reuses it for 0
				// to 3 without wrapping.
				if (battleStep < 4)

					battleStep++;
				else
					battleStep = 0;
			}

			if (keyCode == -3 || keyCode == '4') {
				if (battleStep > 0)
					battleStep--;
				else
					battleStep = 4;
			}
			if (keyCode == '5' || keyCode == -6 || keyCode == -5) {

				// Image fields are set to null before System.gc() so the collector can free them
				// before the next screen loads.
				backgroundImage = null;
				System.gc();
				switch (battleStep) {
				// runs the selected title menu option
				case 0:

					menuImage = null;
					clearLayerCache();
					System.gc();
					// These values start a new game. With scale 1 the caps used by the items are 1
					// * 30 and 1 * 9, so width 30 and height 9 start full. frame and anim at -1
					// mean nothing is equipped.
					cursorX2 = 21;
					cursorY2 = 28;
					mapHeight = 0;
					player.spanY = 0;
					player.spanX = 0;
					player.scale = 1;
					player.width = 30;
					player.height = 9;
					player.hitSize = 10;
					player.spacing = 2;
					player.frame = -1;
					player.anim = -1;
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

					storyStage = 0;
					nextScreen = 4;
					break;
				case 1:

					menuImage = null;
					// Story NPCs are taken off the layer before loading, so none stay on the map
					// after the saved state is restored.
					if (sideNpc != null) {
						layer.removeObject(sideNpc);
					}
					if (storyNpc != null) {
						layer.removeObject(storyNpc);
					}
					loadGame();
					nextScreen = 4;
					break;
				case 2:
					nextScreen = 5;
					break;
				case 3:
					nextScreen = 50;
					break;
				case 4:
					nextScreen = 500;
					break;
				}
			}
			break;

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
				backRequested = true;
				return;
			}
			if (keyCode == '7' || keyCode == '8') {
				bottomKeyHeld = true;
				return;
			}

			// The left soft key (-6) opens the pause menu only when no dialogue, notice or menu is
			// showing. Otherwise it falls through to the confirm branch, which also lists -6.
			if (keyCode == -6 && !eventPending && !gameOver && !battleWon
					&& !menuOpen)
				nextScreen = 23;
			else if (keyCode == '5' || keyCode == -6 || keyCode == -5) {
				// Confirm first closes one notice: battle won, game over or menu. The story checks
				// below still run on the same press. Game over returns to the title and clears the
				// layer cache, except at storyStage 37.
				if (battleWon)
					battleWon = !battleWon;
				else if (gameOver) {
					gameOver = !gameOver;
					if (storyStage != 37) {
						clearLayerCache();
						System.gc();
						nextScreen = 3;
					}
				} else if (menuOpen)
					menuOpen = !menuOpen;

				// Each scene follows one pattern. loadMessages(n) and advanceStep() run on every
				// confirm press. When textIndex reaches dialogLines.length, the scene ends:
				// storyStage moves on, eventPending is cleared and textIndex goes back to 1, its
				// starting value. These blocks are separate ifs in a fixed order, so a later block
				// already sees a storyStage set earlier in the same press.
				if (storyStage == 1) {
					loadMessages(4);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 2;
						eventPending = false;
						textIndex = 1;
					}
				}
				// When this dialogue ends, it opens screen 22 only if bossFlag was set by an
				// earlier '*' press; otherwise it just closes.
				if (player.cellX == 27 && player.cellY == 14
						&& layer.mapName == "/map0") {
					loadMessages(0);
					advanceStep();
					if (textIndex == dialogLines.length) {
						if (bossFlag) {
							nextScreen = 22;
							eventPending = false;
							textIndex = 1;
							bossFlag = false;
						} else {
							textIndex = 1;
							eventPending = false;
						}
					}
				}
				if (player.cellX == 7 && player.cellY == 10
						&& layer.mapName == "/map0") {
					if (storyStage == 1 || storyStage == 2 || storyStage == 3) {
						loadMessages(17);
						advanceStep();
					} else if (player.cellX == 7 && player.cellY == 10
							&& layer.mapName == "/map0" && storyStage == 13) {
						loadMessages(18);
						advanceStep();
						if (textIndex == dialogLines.length) {
							eventPending = false;
							textIndex = 1;
							storyStage = 14;
						}
					} else if (player.cellX == 7 && player.cellY == 10
							&& layer.mapName == "/map0") {
						loadMessages(19);
						advanceStep();
					}
				}
				if (player.cellY == 4
						&& (player.cellX == 17 || player.cellX == 18)
						&& eventPending) {
					eventPending = false;

				}
				if (player.cellX == 5 && player.cellY == 6
						&& layer.mapName == "/map2") {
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
									// player.spanY is the money the shop checks prices against, so
									// this adds 500 of it.
									player.spanY = player.spanY + 500;

								}
							} else {
								loadMessages(16);
								advanceStep();
							}
						}
					}
				}
				if (player.cellY == 13
						&& (player.cellX == 13 || player.cellX == 14 || player.cellX == 15)
						&& eventPending) {

					eventPending = false;
					textIndex = 1;
				}
				if (player.cellX == 12 && player.cellY == 8
						&& layer.mapName == "/map3"
						&& (storyStage == 11 || storyStage == 12)) {
					loadMessages(13);
					advanceStep();
					storyStage = 12;
				}
				if (player.cellY == 4
						&& (player.cellX == 9 || player.cellX == 10)
						&& eventPending) {
					eventPending = false;
					textIndex = 1;
				}
				if (player.cellX == 6 && player.cellY == 7
						&& layer.mapName == "/map5" && storyStage < 5) {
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
						&& layer.mapName == "/map5" && storyStage == 29) {
					loadMessages(25);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 30;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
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
				if (player.cellX == 12 && player.cellY == 5
						&& layer.mapName == "/map6" && storyStage == 6) {
					loadMessages(10);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 7;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
					}
				}
				// Java binds && tighter than ||, so this reads as (cellY 7 and stage 7) or stage
				// 8. Stage 8 matches wherever the player stands.
				if (player.cellY == 7 && storyStage == 7 || storyStage == 8) {
					eventPending = false;
					dialogLines = null;
					storyStage = 8;
				}
				if (player.cellX == 12 && player.cellY == 5
						&& layer.mapName == "/map6" && storyStage == 10) {
					loadMessages(12);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 11;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (player.cellX == 13 && player.cellY == 9
						&& layer.mapName == "/map6" && storyStage == 45) {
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
				if (player.cellX == 5 && player.cellY == 6
						&& layer.mapName == "/map7" && storyStage == 14) {
					loadMessages(20);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 15;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (player.cellX == 5 && player.cellY == 6
						&& layer.mapName == "/map7" && storyStage == 36) {
					loadMessages(27);
					advanceStep();
					if (textIndex == 33) {
						storyNpc = new MapObject();
						storyNpc.setFrameDelay("laolao1", 0);
						storyNpc.setFrame("laolao1");
						storyNpc.cellX = 3;
						storyNpc.cellY = 4;
						layer.addObject(storyNpc);
					}

					if (textIndex == dialogLines.length) {
						storyStage = 37;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						pendingStoryEvent = true;
					}
				}
				if (layer.mapName == "/map9" && storyStage == 30) {
					loadMessages(26);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 31;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (layer.mapName == "/map9" && storyStage == 32) {
					loadMessages(26);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 33;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (layer.mapName == "/map9" && storyStage == 34) {
					loadMessages(26);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 35;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (layer.mapName == "/map7" && storyStage == 39) {
					// at the 7th text a new character appears on the map,
					// at the 21st the two other characters leave it
					loadMessages(28);
					advanceStep();
					if (textIndex == 7) {
						altStats = new MapObject();
						altStats.setFrameDelay("yanchixia1", 0);
						altStats.setFrame("yanchixia1");
						altStats.cellX = 5;
						altStats.cellY = 7;
						layer.addObject(altStats);
					}
					if (textIndex == 21) {
						layer.removeObject(sideNpc);
						layer.removeObject(storyNpc);
					}

					if (textIndex == dialogLines.length) {
						storyStage = 40;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
				if (player.cellX == 5 && player.cellY == 6
						&& layer.mapName == "/map8" && storyStage == 17) {
					loadMessages(21);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 18;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;

					}
				}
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
				if (layer.mapName == "/map10" && storyStage == 41) {
					loadMessages(29);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 42;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						pendingStoryEvent = true;

					}
				}
				if (layer.mapName == "/map10" && storyStage == 44) {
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
				if (layer.mapName == "/map11" && storyStage == 47) {
					loadMessages(32);
					advanceStep();
					if (textIndex == dialogLines.length) {
						storyStage = 48;
						eventPending = false;
						dialogLines = null;
						textIndex = 1;
						pendingStoryEvent = true;

					}
				}
				if (layer.mapName == "/map11" && storyStage == 49) {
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
				if (player.cellY == 4
						&& (player.cellX == 17 || player.cellX == 18)
						&& eventPending)
					eventPending = false;

				if ((player.cellX == 9 || player.cellX == 10)
						&& player.cellY == 4 && eventPending)
					eventPending = false;
				if (player.cellX == 27 && player.cellY == 14
						&& layer.mapName == "/map0" && eventPending) {
					eventPending = false;
					textIndex = 1;
				}

			} else if (keyCode == 42) {

				if (player.cellY == 4
						&& (player.cellX == 17 || player.cellX == 18)
						&& eventPending
						&& requestPurchase("PRODUCT_CODE", "SERVICE_NUMBER")) {
					bossFlag = true;
				}

				if ((player.cellX == 9 || player.cellX == 10)
						&& player.cellY == 4 && eventPending
						&& requestPurchase("PRODUCT_CODE", "SERVICE_NUMBER")) {
					bossFlag = true;
				}

				// bossFlag is set and then cleared in the same block, so the only lasting effect
				// here is the switch to screen 22 with the dialogue closed.
				if (player.cellX == 27 && player.cellY == 14
						&& layer.mapName == "/map0" && eventPending
						&& requestPurchase("PRODUCT_CODE", "SERVICE_NUMBER")) {
					bossFlag = true;
					nextScreen = 22;
					eventPending = false;
					textIndex = 1;
					bossFlag = false;
				}

				// This runs whatever requestPurchase returned, so '*' always closes the prompt.
				eventPending = false;

			} else if (keyCode == 48 && !eventPending) {
				cursor = 0;
				nextScreen = 24;
			}

			break;
		case 5:
			// defines the actions for keyUP and KeyDown
			if (keyCode == -7) {
				nextScreen = 3;
				menuIndex2 = 0;
			} else if (keyCode == -6) {
				if (menuIndex2 < 5)
					menuIndex2++;
				else
					menuIndex2 = 0;
			}
			break;
		case 20:
			// defines the actions for keyDirections
			switch (keyCode) {
			case -4:
			case 54:

				// attackTimer is the battle command cursor, 0 to 3 with no wrap. It moves only
				// while no target is being chosen and no skill is armed.
				if (attackTimer < 3 && !cellSelecting && !armed && !busy)
					attackTimer++;
				// The bounds keep cellIndex + 1 or + 2 below enemyCount. For example, with
				// enemyCount 3 and cell 1 out of range of the test, a press at cellIndex 0 jumps
				// to 2.
				if (cellIndex < enemyCount - 1
						&& (cellSelecting || armed)
						&& cellValues[cellIndex + 1] >= 0
						&& !busy)
					cellIndex++;
				else if (cellIndex + 1 < enemyCount - 1
						&& (cellSelecting || armed)
						&& cellValues[cellIndex + 2] >= 0
						&& !busy)
					cellIndex = cellIndex + 2;
				break;

			case -3:
			case 52:

				if (attackTimer > 0 && !cellSelecting && !armed && !busy)
					attackTimer--;
				if (cellIndex > 0 && (cellSelecting || armed)
						&& cellValues[cellIndex - 1] > 0
						&& !busy)
					cellIndex--;
				else if (cellIndex - 1 > 0 && (cellSelecting || armed)
						&& cellValues[cellIndex - 2] > 0
						&& !busy)
					cellIndex = cellIndex - 2;
				break;
			case -1:
			case 50:
				// Up or '2' runs the command. 0 chooses the first target whose cell value is above
				// 0, 1 opens skills and 2 opens items. Setting questStage to 20 makes those lists
				// return to the battle. 3 escapes only when attackIndex is 0.
				if (attackTimer == 0 && !busy) {
					cellSelecting = true;
					if (cellValues[0] > 0)
						cellIndex = 0;
					else if (cellValues[1] > 0)
						cellIndex = 1;
					else if (cellValues[2] > 0)
						cellIndex = 2;
				} else if (attackTimer == 1 && !busy) {
					questStage = 20;
					nextScreen = 25;
				} else if (attackTimer == 2 && !busy) {
					questStage = 20;
					nextScreen = 26;
				} else if (attackTimer == 3 && !busy) {
					if (attackIndex == 0) {
						menuOpen = true;
						nextScreen = 4;

					} else {
						escapeFailed = true;
						System.gc();
					}
				}
				break;

			}

			// Confirm either attacks the chosen target or fires an armed skill. The skill needs
			// enough player.height to pay its cost and a non-zero column 4.
			if (keyCode == 53 || keyCode == -6 || keyCode == -5) {

				if (cellSelecting && !busy) {
					animIndex = 0;
					attackStarted = true;
					cellSelecting = false;
				} else if (armed
						&& player.height >= Integer
								.parseInt(skillTable[cursorX][2])
						&& !busy
						&& Integer.parseInt(skillTable[cursorX][4]) != 0) {
					animFrame = 0;
					actionReady = true;
				}
			}
			break;

		case 22:

			// defines the actions for keyDirections
			if (keyCode == 56 || keyCode == -2) {
				// The item list has two pages of itemsPerPage rows. Moving down past row 5 on page
				// 0 goes to row 0 of page 1, and moving up from row 0 of page 1 goes back to row 5
				// of page 0.
				if (cursor < cursorY || menuIndex == 0 && itemTable.length > itemsPerPage) {
					cursor++;

					if (cursor >= itemsPerPage && menuIndex == 0) {
						cursor = 0;
						menuIndex = 1;
					}
				}
			}

			if (keyCode == 50 || keyCode == -1) {
				if (cursor > 0 || menuIndex == 1) {
					cursor--;
					if (cursor < 0 && menuIndex == 1) {
						cursor = itemsPerPage - 1;
						menuIndex = 0;
					}
				}
			}
			if (keyCode == 53 || keyCode == -6 || keyCode == -5)
				nextScreen = 222;
			else if (keyCode == -7) {
				cursor = 0;
				nextScreen = 4;
				cursorX = 0;
			}

			break;
		case 222:
			// defines the actions for keyUP and KeyDown
			if (keyCode == 52 || keyCode == -3) {
				buyMode = true;
			} else if (keyCode == 54 || keyCode == -4) {

				buyMode = false;

			} else if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
				if (choiceFlag) {// closes the "not enough money" notice
					choiceFlag = false;
					return;
				}
				if (cancelFlag) {// closes the "nothing to sell" notice
					cancelFlag = false;
					return;
				}
				if (buyMode) {
					// check if the hero will have enough gold to buy another
					// item, that
					// is check if its greater thatn or equal to this amount
					if (player.spanY >= Integer.parseInt(itemTable[cursorX][4])) {
						// increment the number of this item
						itemTable[cursorX][2] = Integer.toString(Integer
								.parseInt(itemTable[cursorX][2]) + 1);
						// finally discount the money from the hero
						player.spanY = player.spanY
								- Integer.parseInt(itemTable[cursorX][4]);
						// the last step has to be to return the state of the
						// game to
						// merchant mode
						nextScreen = 22;
					} else {// if the hero does not have enough money, tell him
							// by
							// changing to a state in which a message is
							// displayed
							// informing him
						choiceFlag = true;
					}
				} else {
					if (buyMode == false) {
						// if there are items to be sold, sell
						if (Integer.parseInt(itemTable[cursorX][2]) > 0) {
							// check if the item has a non zero number of units
							// and if so
							// decrement the number of this item
							itemTable[cursorX][2] = Integer.toString(Integer
									.parseInt(itemTable[cursorX][2]) - 1);
							// finally add the money to the hero
							player.spanY = player.spanY
									+ Integer.parseInt(itemTable[cursorX][4])
									/ 2;
							// the last step has to be to return the state of
							// the game
							// to merchant mode
							nextScreen = 22;
						}
						else {
							cancelFlag = true;
						}
					}
				}

			} else if (keyCode == -7) {
				if (choiceFlag) {
					choiceFlag = false;
				} else if (cancelFlag) {
					cancelFlag = false;
				}
				nextScreen = 22;
				cursorX = 0;
			}

			break;

		case 23:

			// defines the actions for keyUP and KeyDown
			if (keyCode == 56 || keyCode == -2) {
				if (battleStep < 3)
					battleStep++;
			} else if (keyCode == 50 || keyCode == -1) {
				if (battleStep > 0)
					battleStep--;
			} else if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
				switch (battleStep) {
				// resume, save, load or return to the title screen
				case 0:
					backgroundImage = null;
					gameLogo = null;
					System.gc();
					Thread.yield();
					nextScreen = 4;
					break;

				case 1:
					saveGame();
					nextScreen = 4;
					break;

				case 2:

					if (sideNpc != null) {
						layer.removeObject(sideNpc);
					}
					if (storyNpc != null) {
						layer.removeObject(storyNpc);
					}
					loadGame();
					nextScreen = 4;
					break;

				case 3:
					clearLayerCache();
					System.gc();
					nextScreen = 3;
					break;
				}
			}

			break;
		case 24:

			// chooses between equipment, items and skills
			if (keyCode == 54 || keyCode == -4) {
				// heroX runs 0 to 2 with no wrap: equipment, items, skills. questStage 24 makes
				// those lists return here rather than to a battle.
				if (heroX < 2)
					heroX++;
			} else if (keyCode == 52 || keyCode == -3) {
				if (heroX > 0)
					heroX--;
			} else if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
				switch (heroX) {
				case 0:
					nextScreen = 27;
					break;
				case 1:
					nextScreen = 26;
					questStage = 24;
					break;
				case 2:
					nextScreen = 25;
					questStage = 24;
					break;
				}
			} else if (keyCode == -7) {
				nextScreen = 4;
			}

			break;
		case 25:

			// skill list
			if (keyCode == 56 || keyCode == -2) {
				if (rowIndex < cursorY)
					rowIndex++;
			} else if (keyCode == 50 || keyCode == -1) {
				if (rowIndex > 0)
					rowIndex--;
			} else if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
				// Outside battle, only skill row 0 can be used. It adds column 3 to width, capped
				// at scale * 30. For example, width 25 plus 10 gives 35, which is cut to 30. It
				// then costs column 2 from height.
				if (player.height >= Integer.parseInt(skillTable[rowIndex][2])
						&& questStage != 20 && rowIndex < 1
						&& Integer.parseInt(skillTable[rowIndex][4]) != 0) {
					player.width = player.width
							+ Integer.parseInt(skillTable[rowIndex][3]);
					if (player.width > player.scale * 30)
						player.width = player.scale * 30;
					player.height = player.height
							- Integer.parseInt(skillTable[rowIndex][2]);
				}
				// In battle the list returns to screen 20 and picks the first target whose value
				// is above 0. It arms the skill only if it can be paid for and is usable.
				if (questStage == 20) {
					nextScreen = questStage;
					if (rowIndex == 0
							&& Integer.parseInt(skillTable[rowIndex][4]) != 0) {
						if (player.height >= Integer
								.parseInt(skillTable[rowIndex][2])) {
							actionReady = true;
						}
					}
					if (cellValues[0] > 0)
						cellIndex = 0;
					else if (cellValues[1] > 0)
						cellIndex = 1;
					else if (cellValues[2] > 0)
						cellIndex = 2;
					if (Integer.parseInt(skillTable[rowIndex][4]) != 0) {
						if (player.height >= Integer
								.parseInt(skillTable[rowIndex][2])) {
							armed = true;
						}
					}
				} else {
					nextScreen = 24;
					cursorX = 0;
					rowIndex = 0;
				}
			} else if (keyCode == -7) {
				if (questStage == 20) {
					nextScreen = questStage;
				} else {
					nextScreen = 24;
					cursorX = 0;
				}
			}

			break;
		case 26:

			// item list
			if (keyCode == 56 || keyCode == -2) {
				// The cursor stops at 0 to 5, so this list reaches only the first six items.
				if (cursor < 5)
					cursor++;
			} else if (keyCode == 50 || keyCode == -1) {
				if (cursor > 0)
					cursor--;
			} else if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
				// the first three items add to width, the others to height,
				// both capped by the scale
				if (cursor <= 2 && Integer.parseInt(itemTable[cursor][2]) > 0) {

					player.width = player.width
							+ Integer.parseInt(itemTable[cursor][3]);
					if (player.width > player.scale * 30)
						player.width = player.scale * 30;
					int temp = Integer.parseInt(itemTable[cursor][2]) - 1;
					itemTable[cursor][2] = Integer.toString(temp);
					if (questStage == 20)
						itemUsedInBattle = true;
				} else if (cursor >= 3
						&& Integer.parseInt(itemTable[cursor][2]) > 0) {

					player.height = player.height
							+ Integer.parseInt(itemTable[cursor][3]);
					// The height cap follows scale the same way: with scale 2, height can rise to
					// 18.
					if (player.height > player.scale * 9)
						player.height = player.scale * 9;
					int temp = Integer.parseInt(itemTable[cursor][2]) - 1;
					itemTable[cursor][2] = Integer.toString(temp);
					if (questStage == 20)
						itemUsedInBattle = true;
				}
				cursorX = 0;
				cursor = 0;
				if (questStage == 20) {
					nextScreen = questStage;
				} else {
					nextScreen = 24;
				}
			} else if (keyCode == -7) {
				if (questStage == 20) {
					nextScreen = questStage;
				} else {
					nextScreen = 24;
				}
			}

			break;
		case 27:

			// equipment list
			if (keyCode == 56 || keyCode == -2) {
				if (cursor < cursorY)
					cursor++;
			} else {
				if (keyCode == 50 || keyCode == -1) {
					if (cursor > 0)
						cursor--;
				} else if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
					// Items 6 to 8 go in the frame slot and 9 to 11 in the anim slot. Any item
					// already in the slot is returned to the list (+1) before the new one is taken
					// out below (-1).
					if (cursorX >= 6 && cursorX <= 8
							&& Integer.parseInt(itemTable[cursorX][2]) > 0) {
						if (player.frame != -1) {
							int temp = Integer
									.parseInt(itemTable[player.frame][2]) + 1;
							itemTable[player.frame][2] = Integer.toString(temp);
						}
						player.frame = cursorX;
					}
					if (cursorX >= 9 && cursorX <= 11
							&& Integer.parseInt(itemTable[cursorX][2]) > 0) {
						if (player.anim != -1) {
							int temp = Integer
									.parseInt(itemTable[player.anim][2]) + 1;
							itemTable[player.anim][2] = Integer.toString(temp);
						}
						player.anim = cursorX;
					}
					int temp = Integer.parseInt(itemTable[cursorX][2]) - 1;
					itemTable[cursorX][2] = Integer.toString(temp);
					cursorX = 0;
					cursor = 0;
					nextScreen = 24;
				} else if (keyCode == -7) {
					nextScreen = 24;
				}
			}

			break;

		case 500:
			if (keyCode == -4 || keyCode == -3 || keyCode == -1
					|| keyCode == -2 || keyCode == -7 || keyCode == -6
					|| keyCode == -5 || keyCode == '1' || keyCode == '2'
					|| keyCode == '3' || keyCode == '4' || keyCode == '5'
					|| keyCode == '6' || keyCode == '7' || keyCode == '8'
					|| keyCode == '9') {
				System.gc();
				// gameThread is volatile, so other threads see the null as soon as it is written.
				gameThread = null;
			}
			break;
		case 50:
			// defines the actions for keyUP and KeyDown

			if (keyCode == -7) {
				nextScreen = 3;
			}
			break;
		}// switch end
	}// Key pressed end
}// Class End
