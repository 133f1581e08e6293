package tilemap;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapObject{
public boolean active = false;
public String id = "";
public int cellX = 0;
public int cellY = 0;
public int money = 0;
public int experience = 0;
public int level = 1;
/**
 * These are computed once with level 1, so changing level later does not resize them.
 */
public int life = 3 * 10 * level;
public int mana = 9 * level;
public int attack = 10 * level;
public int spacing = 2 * level;
public int weapon = -1;
public int armor = -1;
public int offsetX = 0;
public int offsetY = 0;

private int frameIndex = 0;
//maps an animation name to its last frame index
private Hashtable lastFrames = new Hashtable(6);
private String currentFrame = null;
//minimum milliseconds between animation frames
public int frameTime = 80;

private Hashtable images = new Hashtable();
private long lastFrameTime = System.currentTimeMillis();

private long now = 0;
public boolean animated;
public MapObject(){
}
public MapObject(String n, int x, int y){
id = n;
cellX = x;
cellY = y;
}
public void draw(int posX, int posY, Graphics g){
    now = System.currentTimeMillis();
    long elapsed = 0;
    String frameSuffix = "";
    // Nothing is drawn until setFrame picks an animation registered through setLastFrame.
    if(currentFrame != null && lastFrames.containsKey(currentFrame)){
        if(frameIndex > Integer.parseInt(lastFrames.get(currentFrame).toString())){
            frameIndex = 0;
        }
        //frame 0 uses the bare animation name
        if(frameIndex > 0){
           frameSuffix = frameIndex+"";
        } else frameSuffix = "";
    // Each object has its own image cache, which is also cleared past 12 entries.
    frameImage = ImageLoader.loadImage(currentFrame + frameSuffix, images);
    //x,y offsets contained in object
    g.drawImage(frameImage, posX + offsetX, posY - frameImage.getHeight() + offsetY, Graphics.TOP | Graphics.LEFT);
    elapsed = now - lastFrameTime;
    frameImage = null;
    // At most one frame advances per draw, so the animation speed also depends on how often draw
    // is called.
    if(elapsed>=frameTime && animated){
       advanceFrame();
       lastFrameTime = System.currentTimeMillis();
    }
    }
}
public void setLastFrame(String name, int last){
    // Stores the last frame index. For example, 2 for "walk" cycles walk, walk1, walk2.
    lastFrames.put(name, last + "");
}
public String getFrame(){
    return currentFrame;
}
public void setFrame(String frame){
  // Unregistered names are ignored. frameIndex carries over and is wrapped on the next draw.
  if(lastFrames.containsKey(frame)){
    currentFrame = frame;

   }
}
private void advanceFrame(){
    if(lastFrames.containsKey(currentFrame)){
       int lastFrame = Integer.parseInt(lastFrames.get(currentFrame).toString());
       frameIndex++;
       if(frameIndex > lastFrame) frameIndex = 0;
    } else frameIndex = 0;
}
public String toString(){
  return id;
}
private Image frameImage;
}
