import tilemap.MapObject;
import tilemap.TileMapView;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that also runs as a Runnable. updateState drives which map is loaded, where
 * the player spawns and which dialogs and battles trigger, keyed on mapHeight and jishu.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   private int offsetX = 0;
   private int nextCellX;
   private int offsetY = 0;
   private int nextCellY;
   private int messageIndex = 1;
   private int selection = 0;
   private int jishu = 0;
   private int next = 0;
   private int xuezhu;
   Image imgObj2;
   Image imgObj1;
   Image imgmo1;
   Image imgmo2;
   Image imgNum;
   Image imgLogo;
   Image imgLogo2;
   private String fanhui;
   private String[] messages;
   private String[][] config;
   private int[] plus;
   private boolean flagAj;
   private boolean flagAn;
   private boolean flagAl;
   private boolean flagAk;
   private boolean eventPending;
   private boolean caiding;
   private boolean menuOpen;
   private TileMapView layer = new TileMapView("layer");
   private MapObject player = new MapObject();
   private MapObject npc;
   private MapObject performer;
   private MapObject doAnim;
   private boolean flagG;
   private boolean flagF;
   private boolean flagL;
   private boolean battleWon;
   private short pauseState;
   private boolean bossFlag = false;

   private int mapHeight;
   private int enemyCount;
   private int damage;
   /**
    * 按当前场景状态推进剧情，并处理玩家的移动。
    *
    */
   private void updateState(Graphics g){

      // newX/newY start at the current cell, so with no key held the closing isPassable/moveObject
      // step targets the cell the player already occupies. Setup states overwrite them with the
      // spawn cell.
      int newX = player.cellX;
      int newY = player.cellY;
      // x and y are read before the switch. After a setup state teleports the player they still
      // hold the cell on the previous map, and they are passed as the source cell to isPassable
      // and moveObject at the end.
      int x = player.cellX;
      int y = player.cellY;

      // mapHeight holds the scene state, not a height. Even states 0–18 are one-tick setups:
      // remove the old actors, load a map, place the player at nextCellX/nextCellY, set a nonzero
      // pauseState and move to the paired odd state. Odd states 1–19 run every tick: one pause,
      // then trigger cells and story steps keyed on jishu. States 100–104 prepare a battle and 200
      // returns from it. Any other value falls to default and does nothing.
      switch(this.mapHeight){
         case 0:
            // A nonzero pauseState blocks the movement step at the end of this method and makes
            // state 1 wait 1 second once. Every setup state sets one for the same reason. In this
            // method only its being nonzero is tested, apart from the jishu 25 case in state 15.
            pauseState=1;
            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            this.layer.setMap("/map0");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            // The view origin sits 8 cells left of and above the player: spawning at (21, 45)
            // gives offsets (13, 37). Every spawn and push-back recomputes this, and ordinary
            // steps then shift it by dx/dy to keep the same relation.
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            npc = new MapObject();
            npc.setFrameDelay("npc1", 0);
            npc.setFrame("npc1");
            npc.cellX=27;
            npc.cellY=13;
            this.layer.addObject(npc);
            performer = new MapObject();
            performer.setFrameDelay("npc1", 0);
            performer.setFrame("npc1");
            performer.cellX=7;
            performer.cellY=9;
            this.layer.addObject(performer);

            mapHeight=1;
            break;

         case 1:
            //停留1秒钟
            if(pauseState!=0){
               // Thread.sleep blocks the thread that called updateState for the full second. An
               // interrupt only cuts the wait short, and pauseState is cleared either way, so the
               // pause happens once per entry.
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }

            if(player.cellY==3&&(player.cellX==17||player.cellX==18)){
               // This dialog pattern recurs throughout. loadMessages and advanceStep run on every
               // tick the player stands on the trigger cell. Once messageIndex reaches
               // messages.length, the index goes back to its starting value 1 and the player is
               // pushed one cell off the trigger, otherwise the dialog would start again on the
               // next tick. Here jishu above 2, except 13, gets message set 34. With bossFlag set
               // it also leads into state 2 at (21, 45) and clears bossFlag.
               if(jishu>2&&jishu!=13){
                  loadMessages(34);
                  advanceStep();
                  if(this.messageIndex==this.messages.length){
                     this.messageIndex=1;
                     if (this.bossFlag)
                     {
                        player.cellY++;
                        newX = player.cellX;
                        newY = player.cellY;
                        this.offsetX = newX - 8;
                        this.offsetY = newY - 8;

                        this.mapHeight=2;
                        this.nextCellX=21;
                        this.nextCellY=45;
                        this.layer.removeObject(npc);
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
                  if(this.messageIndex==this.messages.length){
                     this.messageIndex=1;
                     player.cellY++;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                  }

               }
            }

            if(player.cellY==14&&(player.cellX==12||player.cellX==13)){
               this.mapHeight=4;
               this.nextCellX=8;
               this.nextCellY=13;
               this.layer.removeObject(npc);
               this.messages=null;
               this.clearLayerCache();
            }
            // This fires once, since jishu goes from 0 to 1. animated is turned off while the
            // dialog plays.
            if(player.cellY==27&&jishu==0){
               player.animated=false;
               loadMessages(4);
               advanceStep();
               jishu=1;
            }
            break;
         case 2:

            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            this.pauseState=2;
            this.layer.setMap("/map1");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=3;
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
               // jishu 6 or 11 blocks this exit with message set 14 and pushes the player back up
               // a row. Any other value leads to state 0 at (18, 4).
               if(jishu==11||jishu==6){
                  loadMessages(14);
                  advanceStep();
                  if(this.messageIndex==this.messages.length){
                     this.messageIndex=1;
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
                  this.mapHeight=0;
                  this.messages=null;
                  this.clearLayerCache();
               }
            }
            // caiding turns into a battle only while this state's own map is loaded. State 100
            // records that map in fanhui so that state 200 can return here.
            if(caiding&&this.layer.mapName=="/map1"){
               this.mapHeight=100;
            }
            if(player.cellY==3&&(player.cellX==18||player.cellX==17)){
               this.nextCellX=10;
               this.nextCellY=16;
               this.mapHeight=6;
               this.messages=null;
               this.clearLayerCache();
            }

            break;
         case 4:

            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            this.pauseState=3;
            npc = new MapObject();
            npc.setFrameDelay("npc1", 0);
            npc.setFrame("npc1");
            npc.cellX=5;
            npc.cellY=4;
            this.layer.addObject(npc);

            this.layer.setMap("/map2");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=5;
            break;
         case 5:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY==14&&(player.cellX==8||player.cellX==9)){
               this.messages=null;
               this.layer.removeObject(npc);
               this.nextCellX=13;
               this.nextCellY=15;
               this.mapHeight=0;
               this.clearLayerCache();
            }
            break;
         case 6:
            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            this.pauseState=4;
            this.layer.setMap("/map3");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            if(jishu==11) {
               npc = new MapObject();
               npc.setFrameDelay("yanchixia1", 0);
               npc.setFrame("yanchixia1");
               npc.cellX=12;
               npc.cellY=9;
               this.layer.addObject(npc);
            }
            this.mapHeight=7;
            break;

         case 7:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY==8&&player.cellX==10){
               this.nextCellX=9;
               this.nextCellY=13;
               this.mapHeight=8;
               this.messages=null;
               this.clearLayerCache();

            }
            if(player.cellY==17&&(player.cellX==10||player.cellX==9)){
               this.nextCellX=18;
               this.nextCellY=4;
               this.mapHeight=2;
               this.clearLayerCache();
            }
            if(player.cellX==9||player.cellX==10){
               if(player.cellY==3){
                  if(jishu!=12){
                     loadMessages(34);
                     advanceStep();
                     if(this.messageIndex==this.messages.length){
                        this.messageIndex=1;
                        if (this.bossFlag)
                        {
                           player.cellY++;
                           newX = player.cellX;
                           newY = player.cellY;
                           this.offsetX = newX - 8;
                           this.offsetY = newY - 8;

                           this.nextCellX=3;
                           this.nextCellY=9;
                           this.mapHeight=10;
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
                     if(this.messageIndex==this.messages.length){
                        this.messageIndex=1;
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
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            this.pauseState=5;
            if(jishu<=5||jishu==29){
               npc = new MapObject();
               npc.setFrameDelay("yanchixia", 0);
               npc.setFrame("yanchixia");
               npc.cellX=6;
               npc.cellY=6;
               this.layer.addObject(npc);
            }

            this.layer.setMap("/map5");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=9;
            break;
         case 9:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY==6&&player.cellX==14){
               // Neither dialog here changes jishu. With 4 the player is pushed right and npc is
               // removed once the dialog ends; with 5 the player is pushed left and npc stays.
               if(jishu==4){
                  loadMessages(8);
                  advanceStep();
                  if(this.messageIndex==this.messages.length){

                     player.cellX++;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                     this.messageIndex=1;
                     this.layer.removeObject(npc);
                     this.clearLayerCache();
                  }
               }
               else if(jishu==5){
                  loadMessages(9);
                  advanceStep();
                  if(this.messageIndex==this.messages.length){
                     player.cellX--;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                     this.messageIndex=1;
                  }
               }
            }
            if(player.cellX==8||player.cellX==9){
               if(player.cellY==14){
                  this.nextCellX=10;
                  this.nextCellY=9;
                  this.mapHeight=6;
                  this.messages=null;
                  if (npc != null) {
                     this.layer.removeObject(npc);
                  }
                  this.clearLayerCache();

               }
            }
            break;
         case 10:
            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            if (doAnim != null) {
               this.layer.removeObject(doAnim);
            }

            this.pauseState=7;
            // qian stands at (12, 4) for jishu 6–11, and yanchixia at (13, 8) for jishu 45. Both
            // use the npc field, and the two ranges never overlap.
            if(jishu<12&&jishu>=6){
               npc = new MapObject();
               npc.setFrameDelay("qian", 0);
               npc.setFrame("qian");
               npc.cellX=12;
               npc.cellY=4;
               this.layer.addObject(npc);
            }
            if(jishu==45){
               npc = new MapObject();
               npc.setFrameDelay("yanchixia", 0);
               npc.setFrame("yanchixia");
               npc.cellX=13;
               npc.cellY=8;
               this.layer.addObject(npc);
            }

            this.layer.setMap("/map6");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=11;
            break;
         case 11:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(jishu==7||jishu==8)
            {
               if(player.cellY==8){
                  loadMessages(11);
                  advanceStep();
                  if(this.messageIndex==this.messages.length){

                     player.cellY--;
                     newX = player.cellX;
                     newY = player.cellY;
                     this.offsetX = newX - 8;
                     this.offsetY = newY - 8;
                     this.messageIndex=1;
                     jishu=8;
                  }
               }
            }
            if(player.cellY==5&&player.cellX==12){
               if(jishu==8){
                  // pauseState -1 blocks movement from this tick on. When state 200 brings the
                  // flow back to state 11, the 1-second pause at its top clears it.
                  pauseState=-1;
                  this.mapHeight=101;
                  caiding=true;
               }
            }
            // This is reached right after the state 101 battle. State 200 sets jishu 9 while the
            // player is still on row 5, so message set 12 plays and jishu moves to 10, unless
            // battleWon is set.
            if(player.cellY==5){
               if(jishu==9){
                  if(!battleWon){
                     loadMessages(12);
                     advanceStep();
                     jishu=10;
                  }
               }

            }
            if(player.cellX==2){
               if(player.cellY==9||player.cellY==10){
                  this.mapHeight=6;
                  this.nextCellX=9;
                  this.nextCellY=4;
                  this.messages=null;
                  if (npc != null) {
                     this.layer.removeObject(npc);
                  }
                  this.clearLayerCache();

               }
            }
            if(player.cellY==11){
               if(player.cellX==12||player.cellX==11){
                  this.mapHeight=12;
                  // jishu 30 spawns the player at (7, 17) instead of (9, 3). With jishu 30, case
                  // 12 also loads /map9.
                  if(jishu!=30)
                  {
                     this.nextCellX=9;
                     this.nextCellY=3;
                  }
                  else
                  {
                     this.nextCellX=7;
                     this.nextCellY=17;
                  }
                  this.messages=null;
                  if (npc != null) {
                     this.layer.removeObject(npc);
                  }
                  this.clearLayerCache();

               }
            }
            if(player.cellX==20){
               if(player.cellY==9||player.cellY==10){
                  this.mapHeight=16;
                  this.nextCellX=6;
                  this.nextCellY=6;
                  this.clearLayerCache();
               }
            }

            break;
         case 12:
            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            this.pauseState=8;
            if(jishu==14||jishu==36){
               npc = new MapObject();
               npc.setFrameDelay("qian", 0);
               npc.setFrame("qian");
               npc.cellX=5;
               npc.cellY=5;
               this.layer.addObject(npc);
            }
            // /map9 is chosen for jishu 30–35 and 46; every other value uses /map7.
            if(jishu==30||jishu==31||jishu==32||jishu==33||jishu==34||jishu==35||jishu==46){
               this.layer.setMap("/map9");
               this.pauseState=14;
            }
            else
            {
               this.layer.setMap("/map7");
            }
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=13;
            break;
         case 13:
            if(jishu==30||jishu==32||jishu==34){
               loadMessages(26);
               advanceStep();
               this.messageIndex=1;

            }
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }

            if((player.cellX==7||player.cellX==8)&&player.cellY==2){
               // Each use of this top exit returns to state 12 at (7, 15) and adds one to jishu.
               // 31 → 32 and 33 → 34 keep case 12 on /map9, while 35 → 36 switches it to /map7
               // with qian at (5, 5). With other jishu values this cell is no exit, because the
               // exit at columns 10–11 sits in the else branch.
               if(jishu==31||jishu==33||jishu==35){
                  this.mapHeight=12;
                  this.nextCellX=7;
                  this.nextCellY=15;
                  if (npc != null) {
                     this.layer.removeObject(npc);
                  }
                  jishu++;
               }
            }
            else{
               if((player.cellX==10||player.cellX==11)&&player.cellY==2){
                  this.mapHeight=10;
                  this.nextCellX=11;
                  this.nextCellY=10;
                  this.messages=null;
                  if (npc != null) {
                     this.layer.removeObject(npc);
                  }
               }

            }
            // jishu 15 moves straight to state 14 and sets jishu 16, so it runs once.
            if(jishu==15){
               jishu=16;
               this.mapHeight=14;
               this.nextCellX=5;
               this.nextCellY=6;
               this.messages=null;
               if (npc != null) {
                  this.layer.removeObject(npc);
               }
            }
            if(jishu==38){
               player.animated=false;
               loadMessages(28);
               advanceStep();
               jishu=39;
            }
            if(caiding&&this.layer.mapName=="/map9"){
               this.mapHeight=100;
            }
            if(caiding&&this.layer.mapName=="/map7"){
               this.mapHeight=102;
            }
            // With jishu 46 on row 5 this goes to state 18 (/map11), with the player at (18, 35).
            if(player.cellY==5&&jishu==46){
               this.mapHeight=18;
               this.nextCellX=18;
               this.nextCellY=35;

            }
            break;
         case 14:

            if (npc != null) {
               this.layer.removeObject(npc);
            }
            if (performer != null) {
               this.layer.removeObject(performer);
            }
            // The jishu 16 branch sets no spawn cell, so the player lands wherever the caller left
            // nextCellX/nextCellY: (5, 6) when coming from state 13.
            if(jishu==16){
               this.pauseState=9;
               npc = new MapObject();
               npc.setFrameDelay("qian", 0);
               npc.setFrame("qian");
               npc.cellX=5;
               npc.cellY=5;
               this.layer.addObject(npc);
            }
            else if(jishu==18){
               this.nextCellX=8;
               this.nextCellY=8;
               this.pauseState=10;
               npc = new MapObject();
               npc.setFrameDelay("qian", 0);
               npc.setFrame("qian");
               npc.cellX=7;
               npc.cellY=7;
               this.layer.addObject(npc);
               performer = new MapObject();
               performer.setFrameDelay("laolao1", 0);
               performer.setFrame("laolao1");
               performer.cellX=7;
               performer.cellY=6;
               this.layer.addObject(performer);
               jishu=19;
            }
            else if(jishu==21){
               this.pauseState=11;
               npc = new MapObject();
               npc.setFrameDelay("qian", 0);
               npc.setFrame("qian");
               npc.cellX=7;
               npc.cellY=7;
               this.nextCellX=7;
               this.nextCellY=8;
               jishu=22;
               this.layer.addObject(npc);
            }
            else if(jishu==25){
               this.pauseState=13;
               npc = new MapObject();
               npc.setFrameDelay("qian", 0);
               npc.setFrame("qian");
               npc.cellX=9;
               npc.cellY=7;
               jishu=26;
               this.layer.addObject(npc);
               this.nextCellX=9;
               this.nextCellY=8;
            }
            else if(jishu==24){
               this.pauseState=12;
               jishu=25;
            }
            this.layer.setMap("/map8");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            // After the jishu 18 branch jishu is 19 here. The spawn cell and offsets come from (8,
            // 8), giving offsets (0, 0), but newX/newY become (14, 2). If isPassable accepts that,
            // the closing step puts the player at (14, 2) with the offsets unchanged.
            if(jishu==19){
               newX=14;
               newY=2;
            }
            this.mapHeight=15;
            break;
         case 15:
            // jishu 25 gets a 3.5-second pause instead of 1 second. It comes from state 14's jishu
            // 24 branch, which sets pauseState 12 and jishu 25.
            if(pauseState!=0&&jishu==25){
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
            // Each of these dialogs runs once, because jishu moves past its trigger value in the
            // same tick. animated is turned off here and turned back on by the next movement flag.
            if(jishu==16){
               player.animated=false;
               loadMessages(21);
               advanceStep();
               jishu=17;
            }
            if(jishu==19){
               player.animated=false;
               loadMessages(22);
               advanceStep();
               jishu=20;
            }
            if(jishu==22){
               player.animated=false;
               loadMessages(23);
               advanceStep();
               jishu=23;
            }
            if(jishu==26){
               player.animated=false;
               loadMessages(24);
               advanceStep();
               jishu=27;
            }
            // These values send the flow back to state 14 to rebuild the room for the next stage.
            // 18 and 21 place new actors and spawn cells, while 24 and 25 step through the longer
            // pause.
            if(jishu==18||jishu==21||jishu==24||jishu==25){
               this.mapHeight=14;

            }
            // jishu 28 ends this sequence: back to state 12 at (5, 6) with jishu 29.
            if(jishu==28)
            {
               jishu=29;
               this.mapHeight=12;
               this.nextCellX=5;
               this.nextCellY=6;
               this.messages=null;
               if (npc != null) {
                  this.layer.removeObject(npc);
               }
            }
            break;
         case 16:

            if (npc != null) {
               this.layer.removeObject(npc);
            }

            this.pauseState=15;

            this.layer.setMap("/map10");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=17;
            break;
         case 17:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY==4){
               if(player.cellX==6||player.cellX==7){
                  this.mapHeight=10;
                  this.nextCellX=19;
                  this.nextCellY=9;
                  this.clearLayerCache();

               }
            }

            if(player.cellY>30&&jishu==40){
               loadMessages(29);
               advanceStep();
               jishu=41;
            }
            // jishu 42 takes the fixed battle in state 103 ahead of the random one. On return,
            // state 200 sets jishu 43 when flagL is clear, and this state then shows message set
            // 30 and clears eventPending.
            if(caiding&&this.layer.mapName=="/map10"&&jishu==42){
               this.mapHeight=103;
            }
            else if(caiding&&this.layer.mapName=="/map10"){
               this.mapHeight=100;
            }
            if(jishu==43){
               loadMessages(30);
               advanceStep();
               this.eventPending=false;
               jishu=44;
            }
            break;
         case 18:
            if (npc != null) {
               this.layer.removeObject(npc);
            }
            this.pauseState=16;
            npc = new MapObject();
            npc.setFrameDelay("qian", 0);
            npc.setFrame("qian");
            npc.cellX=10;
            npc.cellY=9;
            this.layer.addObject(npc);
            performer = new MapObject();
            performer.setFrameDelay("laolao1", 0);
            performer.setFrame("laolao1");
            performer.cellX=12;
            performer.cellY=9;
            this.layer.addObject(performer);
            this.layer.setMap("/map11");
            this.player.cellX=this.nextCellX;
            this.player.cellY=this.nextCellY;
            newX = player.cellX;
            newY = player.cellY;
            this.offsetX = newX - 8;
            this.offsetY = newY - 8;
            this.mapHeight=19;
            break;
         case 19:
            if(pauseState!=0){
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            if(player.cellY<12&&jishu==46){
               loadMessages(32);
               advanceStep();
               jishu=47;
            }
            if(player.cellX==18&&player.cellY==37){
               this.mapHeight=12;
               this.nextCellX=6;
               this.nextCellY=4;
            }
            // jishu 50 ends the sequence. State 20 pauses 3 seconds, then state 21 sets next to 3
            // and selection to 0 on every tick from then on.
            if(jishu==50){
               this.pauseState=17;
               this.mapHeight=20;
            }

            // This follows the same precedence as state 17: jishu 48 takes state 104 before the
            // random battle. On return, state 200 moves jishu to 49 and removes performer.
            if(caiding&&this.layer.mapName=="/map11"&&jishu==48){
               this.mapHeight=104;
            }
            else if(caiding&&this.layer.mapName=="/map11"){
               this.mapHeight=100;
            }


            break;
         case 20:
            if(pauseState!=0){
               try {
                  Thread.sleep(3000);
               } catch (InterruptedException ie) {}
               pauseState=0;
            }
            this.mapHeight=21;
            break;
         case 21:
            this.next = 3;
            this.selection = 0;
            break;
         case 100:
            this.clearLayerCache();
            // Every entry into states 100–104 in this method comes with caiding true, so this
            // toggle clears it. That stops the update state resumed after state 200 from jumping
            // straight back into a battle.
            if (this.caiding) {
               this.caiding = false;
            } else {
               this.caiding = true;
            }

            this.next = 20;
            // fanhui records the map to return to. State 200 matches it with == and resumes the
            // paired update state without calling setMap again.
            fanhui = this.layer.mapName;
            // blood below 2 forces damage 0 and a single enemy. Otherwise both are drawn from
            // randomInRange. damage selects the image set and the stat row below.
            if (this.player.blood < 2) {
               this.damage = 0;
               this.enemyCount = 1;
            } else {
               this.damage = this.randomInRange(0, 1);
               this.enemyCount = this.randomInRange(1, 3);
            }

            if (this.damage == 0) {
               // All loads share one try. If one resource fails, the fields after it stay null and
               // the exception is dropped.
               try {
                  if (this.imgObj1 == null) {
                     this.imgObj1 = Image.createImage("/e0.png");
                  }

                  if (this.imgObj2 == null) {
                     this.imgObj2 = Image.createImage("/e1.png");
                  }

                  if (this.imgmo1 == null) {
                     this.imgmo1 = Image.createImage("/110.png");
                  }

                  if (this.imgmo2 == null) {
                     this.imgmo2 = Image.createImage("/111.png");
                  }

                  if (this.imgNum == null) {
                     this.imgNum = Image.createImage("/c.png");
                  }

                  if (this.imgLogo == null) {
                     this.imgLogo = Image.createImage("/4.png");
                  }

                  if (this.imgLogo2 == null) {
                     this.imgLogo2 = Image.createImage("/2.png");
                  }
               } catch (Exception e) {
               }

               // blood above 3 picks the first row of values. Only config[0][0] is read in this
               // method, and it must parse as an int or Integer.parseInt below throws
               // NumberFormatException.
               if (this.player.blood > 3) {
                  this.config = new String[1][6];
                  this.config[0][0] = "100";
                  this.config[0][1] = "20";
                  this.config[0][2] = "4";
                  this.config[0][3] = "15";
                  this.config[0][4] = "22";
                  this.config[0][5] = "\u5927\u8fd8\u4e39";
               } else {
                  this.config = new String[1][6];
                  this.config[0][0] = "60";
                  this.config[0][1] = "8";
                  this.config[0][2] = "4";
                  this.config[0][3] = "8";
                  this.config[0][4] = "8";
                  this.config[0][5] = "\u5c0f\u8fd8\u4e39";
               }
            } else {
               try {
                  if (this.imgObj1 == null) {
                     this.imgObj1 = Image.createImage("/e00.png");
                  }

                  if (this.imgObj2 == null) {
                     this.imgObj2 = Image.createImage("/e11.png");
                  }

                  if (this.imgmo1 == null) {
                     this.imgmo1 = Image.createImage("/110.png");
                  }

                  if (this.imgmo2 == null) {
                     this.imgmo2 = Image.createImage("/111.png");
                  }

                  if (this.imgNum == null) {
                     this.imgNum = Image.createImage("/c.png");
                  }

                  if (this.imgLogo == null) {
                     this.imgLogo = Image.createImage("/4.png");
                  }

                  if (this.imgLogo2 == null) {
                     this.imgLogo2 = Image.createImage("/2.png");
                  }
               } catch (Exception e) {
               }

               if (this.player.blood > 3) {
                  this.config = new String[1][6];
                  this.config[0][0] = "180";
                  this.config[0][1] = "32";
                  this.config[0][2] = "4";
                  this.config[0][3] = "26";
                  this.config[0][4] = "28";
                  this.config[0][5] = "\u5927\u8fd8\u4e39";
               } else {
                  this.config = new String[1][6];
                  this.config[0][0] = "80";
                  this.config[0][1] = "16";
                  this.config[0][2] = "4";
                  this.config[0][3] = "12";
                  this.config[0][4] = "16";
                  this.config[0][5] = "\u5927\u8fd8\u4e39";
               }
            }

            // State 200 restores a map only while mapName still reads "/war".
            this.layer.mapName = "/war";
            this.xuezhu = this.randomInRange(0, 2);
            // plus gets one entry per enemy, each starting at config[0][0]: enemyCount 3 with
            // "100" gives {100, 100, 100}.
            this.plus = new int[this.enemyCount];

            for (int i = 0; i < this.enemyCount; ++i) {
               this.plus[i] = Integer.parseInt(this.config[0][0]);
            }

            // The battle-start cell is kept in nextCellX/nextCellY. State 200 leaves
            // player.cellX/cellY as they are.
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.mapHeight = 200;
            break;
         case 101:
            if (this.caiding) {
               this.caiding = false;
            } else {
               this.caiding = true;
            }

            this.next = 20;
            // This is a fixed battle: fanhui is set directly, with one enemy, xuezhu 1 and one
            // stat row.
            fanhui = "/map6";

            try {
               if (this.imgObj1 == null) {
                  this.imgObj1 = Image.createImage("/e00.png");
               }

               if (this.imgObj2 == null) {
                  this.imgObj2 = Image.createImage("/e11.png");
               }

               if (this.imgmo1 == null) {
                  this.imgmo1 = Image.createImage("/110.png");
               }

               if (this.imgmo2 == null) {
                  this.imgmo2 = Image.createImage("/111.png");
               }

               if (this.imgNum == null) {
                  this.imgNum = Image.createImage("/c.png");
               }

               if (this.imgLogo == null) {
                  this.imgLogo = Image.createImage("/4.png");
               }

               if (this.imgLogo2 == null) {
                  this.imgLogo2 = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            this.config = new String[1][6];
            this.config[0][0] = "260";
            this.config[0][1] = "26";
            this.config[0][2] = "4";
            this.config[0][3] = "30";
            this.config[0][4] = "50";
            this.config[0][5] = "\u5c0f\u8fd8\u4e39";
            this.enemyCount = 1;
            this.layer.mapName = "/war";
            this.plus = new int[1];
            this.plus[0] = Integer.parseInt(this.config[0][0]);
            this.xuezhu = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.mapHeight = 200;
            break;
         case 102:
            if (this.caiding) {
               this.caiding = false;
            } else {
               this.caiding = true;
            }

            this.next = 20;
            fanhui = "/map7";

            try {
               if (this.imgObj1 == null) {
                  this.imgObj1 = Image.createImage("/laolao2.png");
               }

               if (this.imgObj2 == null) {
                  this.imgObj2 = Image.createImage("/laolao3.png");
               }

               if (this.imgmo1 == null) {
                  this.imgmo1 = Image.createImage("/110.png");
               }

               if (this.imgmo2 == null) {
                  this.imgmo2 = Image.createImage("/111.png");
               }

               if (this.imgNum == null) {
                  this.imgNum = Image.createImage("/c.png");
               }

               if (this.imgLogo == null) {
                  this.imgLogo = Image.createImage("/4.png");
               }

               if (this.imgLogo2 == null) {
                  this.imgLogo2 = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            this.config = new String[1][6];
            this.config[0][0] = "10000";
            this.config[0][1] = "180";
            this.config[0][2] = "40";
            this.config[0][3] = "80";
            this.config[0][4] = "400";
            this.config[0][5] = "\u5927\u8fd8\u4e39";
            this.enemyCount = 1;
            this.layer.mapName = "/war";
            this.plus = new int[1];
            this.plus[0] = Integer.parseInt(this.config[0][0]);
            this.xuezhu = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.mapHeight = 200;
            break;
         case 103:
            if (this.caiding) {
               this.caiding = false;
            } else {
               this.caiding = true;
            }

            this.next = 20;
            fanhui = "/map10";

            try {
               if (this.imgObj1 == null) {
                  this.imgObj1 = Image.createImage("/e00.png");
               }

               if (this.imgObj2 == null) {
                  this.imgObj2 = Image.createImage("/e11.png");
               }

               if (this.imgmo1 == null) {
                  this.imgmo1 = Image.createImage("/110.png");
               }

               if (this.imgmo2 == null) {
                  this.imgmo2 = Image.createImage("/111.png");
               }

               if (this.imgNum == null) {
                  this.imgNum = Image.createImage("/c.png");
               }

               if (this.imgLogo == null) {
                  this.imgLogo = Image.createImage("/4.png");
               }

               if (this.imgLogo2 == null) {
                  this.imgLogo2 = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            this.config = new String[1][6];
            this.config[0][0] = "380";
            this.config[0][1] = "50";
            this.config[0][2] = "40";
            this.config[0][3] = "180";
            this.config[0][4] = "300";
            this.config[0][5] = "\u5927\u8fd8\u4e39";
            this.enemyCount = 1;
            this.layer.mapName = "/war";
            this.plus = new int[1];
            this.plus[0] = Integer.parseInt(this.config[0][0]);
            this.xuezhu = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.mapHeight = 200;
            break;
         case 104:
            if (this.caiding) {
               this.caiding = false;
            } else {
               this.caiding = true;
            }

            this.next = 20;
            fanhui = "/map11";

            try {
               if (this.imgObj1 == null) {
                  this.imgObj1 = Image.createImage("/laolao2.png");
               }

               if (this.imgObj2 == null) {
                  this.imgObj2 = Image.createImage("/laolao3.png");
               }

               if (this.imgmo1 == null) {
                  this.imgmo1 = Image.createImage("/110.png");
               }

               if (this.imgmo2 == null) {
                  this.imgmo2 = Image.createImage("/111.png");
               }

               if (this.imgNum == null) {
                  this.imgNum = Image.createImage("/c.png");
               }

               if (this.imgLogo == null) {
                  this.imgLogo = Image.createImage("/4.png");
               }

               if (this.imgLogo2 == null) {
                  this.imgLogo2 = Image.createImage("/2.png");
               }
            } catch (Exception e) {
            }

            this.config = new String[1][6];
            this.config[0][0] = "1200";
            this.config[0][1] = "120";
            this.config[0][2] = "40";
            this.config[0][3] = "180";
            this.config[0][4] = "600";
            this.config[0][5] = "\u5927\u8fd8\u4e39";
            this.enemyCount = 1;
            this.layer.mapName = "/war";
            this.plus = new int[1];
            this.plus[0] = Integer.parseInt(this.config[0][0]);
            this.xuezhu = 1;
            this.nextCellX = this.player.cellX;
            this.nextCellY = this.player.cellY;
            this.mapHeight = 200;
            break;
         case 200:
            // Clearing every battle image lets the next battle load its own set. The loaders in
            // states 100–104 only fill a field that is null, so otherwise a later battle would
            // keep the previous enemy images whatever damage or state chose.
            this.imgObj1 = null;
            this.imgObj2 = null;
            this.imgmo1 = null;
            this.imgmo2 = null;
            this.imgNum = null;
            this.imgLogo = null;
            this.imgLogo2 = null;
            // These tests use ==, which compares references. They match only when mapName and
            // fanhui refer to the same String instance as the literal; a string with equal text
            // built at run time would not match. Each match rewrites mapName away from "/war", so
            // the later tests in this case fail.
            if (this.layer.mapName == "/war" && fanhui == "/map1") {
               this.layer.mapName = "/map1";
               this.mapHeight = 3;
               System.gc();
            }
            if (this.layer.mapName == "/war" && fanhui == "/map6") {
               this.layer.mapName = "/map6";
               // With flagL set, mapName is still restored, but mapHeight stays 200 and jishu is
               // unchanged. No later test here matches, because mapName is no longer "/war".
               if (!this.flagL) {
                  this.jishu = 9;
                  this.mapHeight = 11;
               }
               System.gc();
            }
            if (this.layer.mapName == "/war" && fanhui == "/map9") {
               this.layer.mapName = "/map9";
               this.mapHeight = 13;
               System.gc();
            }
            if (this.layer.mapName == "/war" && fanhui == "/map7") {
               this.layer.mapName = "/map7";
               this.mapHeight = 13;
               System.gc();
            }
            if (this.layer.mapName == "/war" && fanhui == "/map10" && this.jishu == 42) {
               this.layer.mapName = "/map10";
               if (!this.flagL) {
                  this.mapHeight = 17;
                  this.jishu = 43;
               }
               System.gc();
            }
            else if (this.layer.mapName == "/war" && fanhui == "/map10") {
               this.layer.mapName = "/map10";
               this.mapHeight = 17;
               System.gc();
            }
            if (this.layer.mapName == "/war" && fanhui == "/map11" && this.jishu == 48) {
               this.layer.mapName = "/map11";
               if (!this.flagL) {
                  this.mapHeight = 19;
                  this.jishu = 49;
               }
               System.gc();
               this.layer.removeObject(performer);
            }
            else if (this.layer.mapName == "/war" && fanhui == "/map11") {
               this.layer.mapName = "/map11";
               this.mapHeight = 19;
               System.gc();
            }
            break;
         default:
            break;
      }

      int dx = 0;
      int dy = 0;

      // Movement is read only when none of these flags, the menu, a pending event or a pause is
      // active. A later direction overwrites an earlier one on the same axis: with flagAj and
      // flagAn both set, flagAn wins. One horizontal and one vertical flag together give a
      // diagonal step.
      if (!this.flagG && !this.flagF && !this.battleWon && !this.flagL && !this.menuOpen && this.pauseState == 0 && !this.eventPending) {
         if (this.flagAj) {
            player.animated = true;
            newX = player.cellX - 1;
            dx = -1;
            player.setFrame("walkNW");
         }

         if (this.flagAn) {
            player.animated = true;
            newX = player.cellX + 1;
            dx = 1;
            player.setFrame("walkSE");
         }

         if (this.flagAl) {
            player.animated = true;
            newY = player.cellY - 1;
            dy = -1;
            player.setFrame("walkNE");
         }

         if (this.flagAk) {
            player.animated = true;
            newY = this.player.cellY + 1;
            dy = 1;
            player.setFrame("walkSW");
         }
      }

      // This runs even when no key is pressed and right after a teleport. The offsets change here
      // only by dx/dy, so setup states must set them themselves.
      if (this.isPassable(newX, newY, x, y)) {
         // 在部分地图上按随机结果触发遇敌
         if (this.player.cellY == this.randomInRange(this.player.cellY - 2, this.player.cellY + 2) && this.player.cellX == this.randomInRange(this.player.cellX - 1, this.player.cellX + 1) && (this.layer.mapName == "/map1" || this.layer.mapName == "/map9" || this.layer.mapName == "/map10" || this.layer.mapName == "/map11")) {
            this.caiding = true;
         }

         this.player.cellX = newX;
         this.player.cellY = newY;
         this.offsetX += dx;
         this.offsetY += dy;
         this.layer.moveObject(this.player, x, y, this.player.cellX, this.player.cellY, false);
      }
   }
}
