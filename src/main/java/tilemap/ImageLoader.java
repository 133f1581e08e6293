/*
 * Loads PNG resources by name through a cache supplied by the caller, emptying that cache once it
 * holds more than twelve entries and returning a 1x1 image when loading fails.
 */
package tilemap;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageLoader{
    public ImageLoader(){
    }
    public static Image loadImage(String name, Hashtable cache) {
        if(cache == null) cache = new Hashtable();
        if(cache.size() > 12) cache.clear();
        if(cache.containsKey(name)){
        return (Image)cache.get(name);
        }
        else{
        try{
            // Names map to root resources, so "grass" loads /grass.png.
            curImage = Image.createImage("/" + name  + ".png");
            cache.put(name, curImage);
            if (curImage != null) {
                return (Image)cache.get(name);
            }
            else{
                System.gc();
                cache.clear();
                curImage = Image.createImage("/" + name  + ".png");
                cache.put(name, curImage);
                return (Image)cache.get(name);
            }
        }
catch (Exception e){
                System.out.println("loadImage Error can't load " + name + ":" + e);
                // A 1x1 placeholder lets callers still draw and measure the result instead of
                // getting null.
                return Image.createImage(1,1);
            }
        }
    }
    private static Image curImage;
}
