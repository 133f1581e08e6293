/*
 * Holds one map layer as a flat row-major tile array read from a resource whose bytes are tile
 * values and whose newlines end rows. The constructor scans the resource once to size the array,
 * then reads it again to fill it, and both reads use the name with "0" appended. getTile checks
 * each coordinate, while setTile checks only the flattened index.
 */
package tilemap;

import java.io.InputStream;

public class TileLayer  {
    public int[] tiles;
    private int width;
    private int height;
    public short defaultTile = 48;

    public TileLayer(String name){
    int[] dimensions = measureTiles(name + 0 );
        width = dimensions[0];
        height = dimensions[1];
        tiles = new int[width * height];
        loadTiles(name + 0);
    }

    public int getTile(int x, int y){
        //transform x and y positions into a tile positions
        if(tiles != null
        && y < height
        && x < width
        && x >= 0
        && y >= 0){
            // Example: on a layer 10 wide, (3,2) is index 23.
            return tiles[y*width+x];
        }
        else{
            return -1;
        }
    }
    public void setTile(int x, int y, int tile){
    if(tiles != null
    && y*width+x < width*height
    && y*width+x  >= 0){
            tiles[y*width+x] = tile;
        }
    }

    private void loadTiles(String name){
        int count = 0;
        InputStream in = this.getClass().getResourceAsStream(name);
        try{
           int read;
           while ((read = in.read()) > -1) {
               if(read != '\n' ){
                   // Each byte that is not a newline stores one tile value, so the byte 'A' stores
                   // 65.
                   tiles[count] = read;
                    count++;
               }
           }
           in.close();
        }
        catch (Exception e){
            System.out.println("Cannot read layer :" + e);
            // Every cell is reset to defaultTile, including cells read before the error.
            for(int i=0; i < (height*width); i++) tiles[i] = defaultTile;
        }
        in = null;
    }
    public String toString(){
        String text;
        text = "(";
        for(int j=0; j < width*height; j++){
            if(j%width == 0) text = text + "\n";
            text = text + tiles[j] + " ";
        }
        text = text + "-----" + "\n";
        text = text + ")" ;
    return text;
    }
    public int getWidth(){
        return width;
    }
    public int getHeight(){
        return height;
    }
    private int[] measureTiles(String name){
        InputStream in = this.getClass().getResourceAsStream(name);
        int rows = 0;
        int tileCount = 0;
        int last = -1;
        int[] dimensions = new int[2];

       try{
        int read;
        while ((read = in.read()) > -1) {
            last = read;
            if(read != '\n' ){
                tileCount++;
            }
            else rows++;
        }
        in.close();
        }
    catch (Exception e){}
        if(in != null) in = null;
        //gets the dimensions of the map, from the text file
        //count the final line, unless a newline already ended it
        if (last != '\n') rows++;
        // Integer division gives the width; an empty or unreadable resource counts as one row of
        // width 0.
        dimensions[0] = tileCount/rows;
        dimensions[1] = rows;
        return dimensions;
    }
    public void fill(int value){
        for(int i=0; i < height*width; i++){
            tiles[i] = value;
        }
    }
}
