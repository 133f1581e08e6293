import tilemap.MapObject;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable
{
  private int currentSlidePositionX2;
  private int currentSlidePositionY2;
  private int textIndex = 1;
  private int enemyMoveDirectionX;
  private int mumi = 0;
  private int enemyIndex;
  private int chosenMagic;
  private int enemyNumber2 = 0;
  private int mapNumber;
  private int enemyNumber;
  private int progressState = 0;
  private int option = 0;
  Image travelkidMoveMenu2;
  Image travelkidMoveMenu1;
  Image schKid;
  Image attackPic;
  Image mouse;
  Image schBoy;
  private static final Random RANDOM = new Random();
  private String[] otherInfoScrollText;
  private String[][] itemName;
  private String[][] magicName;
  private String[][] tblGameSystemInformation;
  private int[] enemyStatus;

  private boolean movingLeft, caseMap, caseStart, backSpace, scrolling;
  private boolean run, battleWon, playerDead, battle;
  private boolean playerAttacking, levelUp, castingMagic, usingItem;
  private MapObject travelkid = new MapObject();
  private MapObject forMove;
  private MapObject oldTravelKid;
  public void keyReleased(int keyCode)
  {
    // Each pair of keys shares one held flag, so releasing either key clears it.
    switch(keyCode)
    {
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM4:
      movingLeft = false;
      travelkid.moving = false;
      break;
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
      caseStart = false;
      travelkid.moving = false;
      break;
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM9:
      caseMap = false;
      travelkid.moving = false;
      break;
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
      backSpace = false;
      travelkid.moving = false;
      break;
    default:
      break;
    }
  }

  // Draws the battle scene; each call advances the running animation by one phase (mumi 0..2)
  private void drawGame(Graphics graphics)
  {
    // Cleared on every call, so levelUp stays true only for the frame in which the level changed.
    levelUp = false;
    if(!battle&&!playerAttacking)
    {
       graphics.drawImage(schKid, 100, 82, 0x10|Graphics.LEFT);
       for(int i=0;i<enemyNumber;i++)
       if(enemyStatus[i]>0)
       graphics.drawImage(travelkidMoveMenu1, i*45, 12, 0x10|Graphics.LEFT);
    }
    if(battle)
    {
      graphics.drawImage(schKid, 100, 82, 0x10|Graphics.LEFT);
      if(enemyIndex>=enemyNumber)
      {
        for(int i=0;i<enemyNumber;i++)
        if(enemyStatus[i]>0)
        graphics.drawImage(travelkidMoveMenu1, i*45, 12, 0x10|Graphics.LEFT);
        battle = false;
      }
      else
      {
        // skip defeated enemies
        if(enemyStatus[enemyIndex]<=0&&(enemyIndex+1)<enemyNumber)
        {
          enemyIndex++;
          if(enemyStatus[enemyIndex]<=0&&(enemyIndex+1)<enemyNumber)
          enemyIndex++;
        }
        // Each call draws one phase and sets mumi to the next one, so one enemy turn spans three
        // calls.
        switch(mumi)
        {
          case 0:
            for(int i=0;i<enemyNumber;i++)
            if(i==enemyIndex&&enemyStatus[i]>0)
            graphics.drawImage(travelkidMoveMenu1, 55, 70, 0x10|Graphics.LEFT);
            else
            if(enemyStatus[i]>0)
            graphics.drawImage(travelkidMoveMenu1, i*45, 12, 0x10|Graphics.LEFT);
            mumi = 1;
            break;
          case 1:
            for(int i=0;i<enemyNumber;i++)
            if(i==enemyIndex&&enemyStatus[i]>0)
            {
              graphics.drawImage(travelkidMoveMenu2, 55, 70, 0x10|Graphics.LEFT);
              if(travelkid.anim!=-1)
              if(Integer.parseInt(itemName[travelkid.anim][3])<Integer.parseInt(tblGameSystemInformation[0][1]))
              travelkid.width = travelkid.width+Integer.parseInt(itemName[travelkid.anim][3])-Integer.parseInt(tblGameSystemInformation[0][1]);
              else
              travelkid.width -= 1;
              else
              travelkid.width = travelkid.width-Integer.parseInt(tblGameSystemInformation[0][1]);
            }
            else
            if(enemyStatus[i]>0)
            graphics.drawImage(travelkidMoveMenu1, i*45, 12, 0x10|Graphics.LEFT);

            mumi = 2;
            break;
          case 2:
            for(int i=0;i<enemyNumber;i++)
            if(enemyStatus[i]>0)
            graphics.drawImage(travelkidMoveMenu1, i*45, 12, 0x10|Graphics.LEFT);
            mumi = 0;
            // The turn passes to the next enemy; once enemyIndex reaches enemyNumber the battle
            // branch ends the enemy round.
            enemyIndex++;
            if(travelkid.width<=0)
            {
              option = 4;
              playerDead = true;
              travelkid.width = 0;
              battle = false;
            }
            break;
        }
      }
    }
    if(playerAttacking)
    {
      for(int i=0;i<enemyNumber;i++)
      if(enemyStatus[i]>0)
      graphics.drawImage(travelkidMoveMenu1, i*45, 12, 0x10|Graphics.LEFT);
      switch(mumi)
      {
        case 0:
          graphics.drawImage(schKid, 100, 82, 0x10|Graphics.LEFT);
          mumi = 1;
          break;
        case 1:
          // Damage is hitSize plus the itemName[frame][3] bonus when frame is set.
          if(travelkid.frame!=-1)
          enemyStatus[enemyNumber2]
          =enemyStatus[enemyNumber2]-travelkid.hitSize-Integer.parseInt(itemName[travelkid.frame][3]);
          else
          enemyStatus[enemyNumber2]
          =enemyStatus[enemyNumber2]-travelkid.hitSize;
          graphics.drawImage(attackPic, 10+40*enemyNumber2+1, 17,
                               0x10|Graphics.LEFT);
          mumi = 2;
          break;
        case 2:
          graphics.drawImage(schKid, 100, 82, 0x10|Graphics.LEFT);
          mumi = 0;
          playerAttacking = false;
          // The all-defeated check covers only enemyNumber 1 to 3.
          if((enemyNumber==3&&enemyStatus[0]<=0&&enemyStatus[1]<=0&&enemyStatus[2]<=0)
             ||(enemyNumber==2&&enemyStatus[0]<=0&&enemyStatus[1]<=0)
             ||(enemyNumber==1&&enemyStatus[0]<=0))
          {
            if(itemName[1][0]==tblGameSystemInformation[0][5])
            {
              itemName[1][2] = Integer.toString(Integer.parseInt(itemName[1][2])+enemyNumber);
              travelkid.spanY += enemyNumber*Integer.parseInt(tblGameSystemInformation[0][4]);
            }
            else
            if(itemName[0][0]==tblGameSystemInformation[0][5])
            {
              itemName[0][2] = Integer.toString(Integer.parseInt(itemName[0][2])+enemyNumber);
              travelkid.spanY += enemyNumber*Integer.parseInt(tblGameSystemInformation[0][4]);
            }

            travelkid.spanX+=enemyNumber*Integer.parseInt(tblGameSystemInformation[0][3]);
            // Level threshold: spanX / (scale*(4+3*scale)) > scale. At scale 1 the divisor is 7,
            // so spanX 14 gives scale 2 and stats of width 60, height 18, hitSize 20. A large
            // spanX can skip several levels at once.
            if(travelkid.spanX/(travelkid.scale*(4+3*travelkid.scale))>travelkid.scale)
            {
              travelkid.scale =
              travelkid.spanX/(travelkid.scale*(4+3*travelkid.scale));
              travelkid.hitSize = travelkid.scale*10;
              travelkid.width = travelkid.scale*30;
              travelkid.height = travelkid.scale*9;
              levelUp = true;
            }

            battle = false;
            option = 4;
            battleWon = true;
          }
          else
          battle = true;
          break;
      }
    }
    if(castingMagic&&Integer.parseInt(magicName[chosenMagic][4])!=0&&travelkid.height>=Integer.parseInt(magicName[chosenMagic][2]))
    if(enemyMoveDirectionX==0)
    switch(mumi)
    {
      case 0:
        run = false;
        graphics.drawImage(mouse, 105, 82, 0x10|Graphics.LEFT);
        mumi = 1;
        break;
      case 1:
        graphics.drawImage(mouse, 105, 102, 0x10|Graphics.LEFT);
        mumi = 2;
        break;
      case 2:
        graphics.drawImage(mouse, 105, 82, 0x10|Graphics.LEFT);
        travelkid.width = travelkid.width+Integer.parseInt(magicName[enemyMoveDirectionX][3]);
        // Healing is capped at the level maximum of scale*30.
        if(travelkid.width>travelkid.scale*30)
        travelkid.width = travelkid.scale*30;

        travelkid.height = travelkid.height-Integer.parseInt(magicName[enemyMoveDirectionX][2]);
        enemyMoveDirectionX = 0;
        castingMagic = false;
        mumi = 0;
        break;
    }
    else
    if(enemyMoveDirectionX==1||enemyMoveDirectionX==2)
    {
      switch(mumi)
      {
        case 0:
          graphics.drawImage(schBoy, enemyNumber2*40+8, 15,
                             0x10|Graphics.LEFT);
          mumi = 1;
          run = false;
          break;
        case 1:
          graphics.drawImage(schBoy, enemyNumber2*40+8, 5,
                             0x10|Graphics.LEFT);
          mumi = 2;
          break;
        case 2:
          graphics.drawImage(schBoy, enemyNumber2*40+8, 15,
                             0x10|Graphics.LEFT);
          enemyStatus[enemyNumber2]
          =enemyStatus[enemyNumber2]-Integer.parseInt(magicName[enemyMoveDirectionX][3]);
          travelkid.height = travelkid.height-Integer.parseInt(magicName[enemyMoveDirectionX][2]);
          if((enemyNumber==3&&enemyStatus[0]<=0&&enemyStatus[1]<=0&&enemyStatus[2]<=0)
             ||(enemyNumber==2&&enemyStatus[0]<=0&&enemyStatus[1]<=0)
             ||(enemyNumber==1&&enemyStatus[0]<=0))
          {
            option = 4;
            battleWon = true;
          }

          enemyMoveDirectionX = 0;
          chosenMagic = 0;
          castingMagic = false;
          mumi = 0;
          // After an attack spell, the enemies act from index 0 on the next call.
          battle = true;
          playerAttacking = false;
          enemyIndex = 0;
          break;
      }
    }
    if(usingItem)
    if(enemyMoveDirectionX<6)
    switch(mumi)
    {
      case 0:
        graphics.drawImage(mouse, 105, 82, 0x10|Graphics.LEFT);
        mumi = 1;
        break;
      case 1:
        graphics.drawImage(mouse, 105, 102, 0x10|Graphics.LEFT);
        mumi = 2;
        break;
      case 2:
        graphics.drawImage(mouse, 105, 82, 0x10|Graphics.LEFT);
        enemyMoveDirectionX = 0;
        usingItem = false;
        mumi = 0;
        break;
    }

    System.gc();
  }


  /**
   * Held-key flags are cleared because key releases that happen while the canvas is hidden do not
   * reach keyReleased. Otherwise movement would continue on return.
   */
  public void hideNotify()
  {
    travelkid.moving = false;
    movingLeft = false;
    caseStart = false;
    caseMap = false;
    backSpace = false;
    System.gc();
  }

  private void saveGame()
  {
    byte[] bytes=null;
    ByteArrayOutputStream l=null;
    DataOutputStream d=null;

    try
    {
      l= new ByteArrayOutputStream();
      d=new DataOutputStream(l);

      // write() keeps only the low 8 bits and loadGame reads them back with readByte(), so byte
      // fields round-trip only within -128..127. A frame or anim of -1 survives as -1.
      d.write(travelkid.cellX);
      d.write(travelkid.cellY);
      // Stored one less than the current value, and loadGame assigns it to mapNumber without
      // adding one back.
      d.write(mapNumber-1);
      // Values that may exceed a byte are stored as UTF strings so that any int survives.
      d.writeUTF(Integer.toString(travelkid.spanY));
      d.writeUTF(Integer.toString(travelkid.spanX));
      d.write(travelkid.scale);
      d.writeUTF(Integer.toString(travelkid.width));
      d.writeUTF(Integer.toString(travelkid.height));
      d.writeUTF(Integer.toString(travelkid.hitSize));
      d.writeUTF(Integer.toString(travelkid.spacing));
      d.write(travelkid.frame);
      d.write(travelkid.anim);
      // The field order here must match loadGame exactly, since the record has no tags.
      d.writeUTF(itemName[0][2]);
      d.writeUTF(itemName[1][2]);
      d.writeUTF(itemName[2][2]);
      d.writeUTF(itemName[3][2]);
      d.writeUTF(itemName[4][2]);
      d.writeUTF(itemName[5][2]);
      d.writeUTF(itemName[6][2]);
      d.writeUTF(itemName[7][2]);
      d.writeUTF(itemName[8][2]);
      d.writeUTF(itemName[9][2]);
      d.writeUTF(itemName[10][2]);
      d.writeUTF(itemName[11][2]);
      d.writeUTF(magicName[0][4]);
      d.writeUTF(magicName[1][4]);
      d.writeUTF(magicName[2][4]);
      d.write(progressState);
      bytes = l.toByteArray();


      l.close();
      d.close();
    }
    catch(Exception e)
    {
    }

    RecordStore recordStore=null;
    try
    {
      recordStore = RecordStore.openRecordStore("rpg_rms",true);
      // Only record 1 is ever overwritten, so the store holds a single save.
      if(recordStore.getNumRecords()>0) recordStore.setRecord(1,bytes, 0,bytes.length);
      else recordStore.addRecord(bytes, 0,bytes.length);
      recordStore=null;
    }
    catch(Exception e)
    {
    }
  }

  private void loadGame()
  {
    RecordStore recordStore=null;
    ByteArrayInputStream dataIn=null;
    DataInputStream d=null;

    try
    {
      recordStore = RecordStore.openRecordStore("rpg_rms",true);
      if(recordStore.getNumRecords()>0)
      {
        dataIn=new ByteArrayInputStream(recordStore.getRecord(1));
        d=new DataInputStream(dataIn);

        // The saved cell position is read into the slide position fields rather than back into
        // travelkid.
        currentSlidePositionX2 = d.readByte();
        currentSlidePositionY2 = d.readByte();
        mapNumber = d.readByte();
        travelkid.spanY = Integer.parseInt(d.readUTF());
        travelkid.spanX = Integer.parseInt(d.readUTF());
        travelkid.scale = d.readByte();
        travelkid.width = Integer.parseInt(d.readUTF());
        travelkid.height = Integer.parseInt(d.readUTF());
        travelkid.hitSize = Integer.parseInt(d.readUTF());
        travelkid.spacing = Integer.parseInt(d.readUTF());
        travelkid.frame = d.readByte();
        travelkid.anim = d.readByte();

        itemName[0][2] = d.readUTF();
        itemName[1][2] = d.readUTF();
        itemName[2][2] = d.readUTF();
        itemName[3][2] = d.readUTF();
        itemName[4][2] = d.readUTF();
        itemName[5][2] = d.readUTF();
        itemName[6][2] = d.readUTF();
        itemName[7][2] = d.readUTF();
        itemName[8][2] = d.readUTF();
        itemName[9][2] = d.readUTF();
        itemName[10][2] = d.readUTF();
        itemName[11][2] = d.readUTF();
        magicName[0][4] = d.readUTF();
        magicName[1][4] = d.readUTF();
        magicName[2][4] = d.readUTF();
        progressState = d.readByte();
        d.close();
        recordStore=null;
      }
      else
      {
        // no saved game yet: start with default values
        freeResources();
        System.gc();

        currentSlidePositionX2 = 21;
        currentSlidePositionY2 = 28;
        mapNumber = 0;
        travelkid.spanY = 0;
        travelkid.spanX = 0;
        // The starting stats equal the level-up formulas at scale 1: width 30*1, height 9*1,
        // hitSize 10*1.
        travelkid.scale = 1;
        travelkid.width = 30;
        travelkid.height = 9;
        travelkid.hitSize = 10;
        travelkid.spacing = 2;
        // -1 marks an empty slot; drawGame adds an itemName bonus only when frame or anim is not
        // -1.
        travelkid.frame = -1;
        travelkid.anim = -1;

        itemName[0][2] = "0";
        itemName[1][2] = "3";
        itemName[2][2] = "1";
        itemName[3][2] = "1";
        itemName[4][2] = "0";
        itemName[5][2] = "0";
        itemName[6][2] = "0";
        itemName[7][2] = "0";
        itemName[8][2] = "0";
        itemName[9][2] = "0";
        itemName[10][2] = "0";
        itemName[11][2] = "0";
        magicName[0][4] = "0";
        magicName[1][4] = "0";
        magicName[2][4] = "0";
        progressState = 0;
      }
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Text advances two entries per step starting at textIndex 1. Example with 5 entries: 1, 3, 5,
   * then 7 exceeds the end, so textIndex resets to 1 and scrolling stops.
   */
  private void advanceStep()
  {
    if(scrolling&&(textIndex-1)<otherInfoScrollText.length)
    {
      textIndex+=2;
      if((textIndex-1)>=otherInfoScrollText.length)
      {
      	textIndex=1;
      	scrolling = !scrolling;
      }
    }
    else
    scrolling = !scrolling;
  }

  // Returns a random number between min and max, both inclusive
  private int randomInRange(int min, int max)
  {
    // Needs max >= min; with max = min - 1 the range is zero and the modulo throws
    // ArithmeticException.
    int range = max-min+1;
    int random = RANDOM.nextInt();
    // nextInt() can be negative; the unsigned shift makes it 0..2^31-1, so the remainder stays in
    // 0..range-1. Example: min 1, max 6 gives 1..6.
    random = random>>>1;
    return (random%range+min);
  }
}
