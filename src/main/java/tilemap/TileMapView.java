package tilemap;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView {
/**
 * This cache is static and shared by every view; ImageLoader empties it once it holds more than 12
 * images.
 */
public static Hashtable imageCache = new Hashtable(0);  
private int tileWidth;
private int tileHeight;
public TileLayer layer;
private Hashtable objectsByCell = new Hashtable(0);
public Hashtable objectsById = new Hashtable(0);
public String mapName;
public String imagePrefix = "";

public TileMapView(String prefix){
imagePrefix = prefix;
}

/**Adds a map object throught an object reference*/
public void addObject(MapObject o){
    // Cell keys are "col_row". A second object in the same cell replaces the first here, but both
    // stay in objectsById.
    objectsByCell.put(o.cellX + "_" + o.cellY, o);
    objectsById.put(o.id, o);
}
/**Creates a new map object through an id*/
public void createObject(String id, int x, int y){
    MapObject o = new MapObject(id, x, y);
    objectsByCell.put(x + "_" + y, o);
    objectsById.put(o.id, o);
}
/**Removes an object off the map*/
public void removeObject(MapObject o){
    objectsByCell.remove(o.cellX + "_" + o.cellY);
    objectsById.remove(o.id);
    o = null;
    System.gc();
}
/**Currently does nothing*/
public void update(){

}
/**Gets an object id (String) at a [col_row coordinate] on the map*/
public String objectAt(int col, int row){
    String objectName = null;
    if(objectsByCell.containsKey(col + "_" + row)){
        // This gives the object's toString, which for MapObject is its id.
        objectName = objectsByCell.get(col + "_" + row).toString();
    }
    return objectName;
}

/**
 * The object's cellX and cellY follow its entry in the cell index.
 */
public void moveObject(MapObject o, int oldX, int oldY, int newX, int newY, boolean wrap) {
    //oldX, oldY has to have an entry in the hashtable
    //newX and newY don't have to have an entry in the hashtable
    if(objectsByCell.remove(oldX + "_" + oldY)!= null){
        if(!wrap){
            //try to move the entry, if noone exists in that location; else it stays where it was
            if(!objectsByCell.containsKey(newX + "_" + newY)){
                objectsByCell.put(newX + "_" + newY, o);
            }
            else{
                newX = oldX;
                newY = oldY;
                objectsByCell.put(oldX + "_" + oldY, o);
            }
        }
        else{
            //try to move the entry. if noone exists in that location, or if someone exists, replace their spot
            objectsByCell.remove(oldX + "_" + oldY);
            objectsByCell.put(newX + "_" + newY, o);
        }
        o.cellX = newX;
        o.cellY = newY;
    }
}

public void setTileSize(int sizeX, int sizeY){
    tileWidth = sizeX;
    tileHeight = sizeY;
}

public void setMap(String name){
    mapName = name;
    layer = new TileLayer(name);
}

public void drawMap(int originX, int originY, int startX, int startY, int cols, int rows, Graphics g){
    //startX, startY START COORDINATES
    //originX, originY SCREEN POSITION
    int prevYPos;
    if(startX < 0) startX = 0;
    if(startY < 0) startY = 0;
    // A start equal to the map size draws no tiles, because the bound check below then fails for
    // every cell.
    if(startX > layer.getWidth()) startX = layer.getWidth();
    if(startY > layer.getHeight()) startY = layer.getHeight();

    curX = originX;
    startXpos = curX;

for(int y=0; y< rows; y++){
        curY = originY + (tileHeight * y);
        // Each row starts half a tile further left. For example, with tileWidth 32, row 2 starts
        // 32 px left of row 0, which gives a diagonal layout.
        curX = startXpos - (tileWidth/2*y);

    for(int x=0; x < cols; x++){
        prevYPos = curY;
        curY = curY - tileHeight;
        
        if(y+startY < layer.getHeight() && x+startX < layer.getWidth()){
        // Adjust for height difference of taller tile images
        curImage = ImageLoader.loadImage(imagePrefix + layer.tiles[(y+startY)*layer.getWidth()+(x+startX)], imageCache);
        // A taller image is raised by its extra height so its base sits on the tile row.
        g.drawImage(curImage, curX, curY - (curImage.getHeight()-tileHeight), Graphics.TOP | Graphics.LEFT);
        }
        
        if(objectsByCell.containsKey((x+startX) + "_" + (y+startY))){
            o = (MapObject)objectsByCell.get((x+startX) + "_" + (y+startY));
            // This centres a 22 px wide object in the tile. For example, tileWidth 32 gives an
            // offset of 5.
            objectX = curX + (tileWidth-22)/2;
            o.draw(objectX, curY-tileHeight, g);
 }
        
curY = prevYPos;
curX = curX + tileWidth/2;
// Net step per column: half a tile right and one tile height down.
curY = curY + tileHeight;


    }
}
}
    private Image curImage;
    private MapObject o;
    private int curX;
    private int curY;
    private int startXpos;
    private int objectX;
}
