import tilemap.MapObject;
import tilemap.TileMapView;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    private int offsetX = 0;
    private int offsetY = 0;
    private boolean eventPending;
    private TileMapView layer = new TileMapView("layer");
    private MapObject doAnim;
    private boolean active;

    private void paintLayer(Graphics g) {
        //clear screen
        g.setColor(0x000000);
        // Paint the whole canvas black first so areas the map does not cover lose the previous
        // frame.
        g.fillRect(0, 0, getWidth(), getHeight());

        // The horizontal origin is half the width minus 18, e.g. 70 on a 176-pixel-wide canvas.
        layer.drawMap(getWidth()/2 - 18, -15, offsetX, offsetY, 18, 18, g);
    }

    private void drawMessage(Graphics g, String message1, String message2, String message3, String message4) {
        g.setColor(0x652420);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        // drawRect covers width+1 pixels, so width-3 from x=1 ends at width-2, leaving a one-pixel
        // margin on each side.
        g.drawRect(1, 1, getWidth()-3, getHeight()-3);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Lines are 16 pixels apart with their bottom edge at the given y.
        g.drawString(message1, getWidth()/2, getHeight()/2 - 12, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(message2, getWidth()/2, getHeight()/2 + 4, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(message3, getWidth()/2, getHeight()/2 + 20, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(message4, getWidth()/2, getHeight()/2 + 36, Graphics.BOTTOM|Graphics.HCENTER);
        // Drawing the message consumes the pending event.
        eventPending = false;
    }

    /*
     * Drops cached layer and walk images, then asks for garbage collection
     */
    private void clearLayerCache() {
        layer.imageCache.remove("layer48");
        layer.imageCache.remove("layer49");
        layer.imageCache.remove("layer50");
        layer.imageCache.remove("layer51");
        layer.imageCache.remove("layer52");
        layer.imageCache.remove("layer53");
        layer.imageCache.remove("layer54");
        layer.imageCache.remove("layer55");
        layer.imageCache.remove("layer56");
        layer.imageCache.remove("layer57");
        layer.imageCache.remove("layer97");
        layer.imageCache.remove("layer98");
        layer.imageCache.remove("layer99");
        layer.imageCache.remove("layer100");
        layer.imageCache.remove("layer101");
        layer.imageCache.remove("walkNE1");
        layer.imageCache.remove("walkNE");
        layer.imageCache.remove("walkNW1");
        layer.imageCache.remove("walkNW");
        layer.imageCache.remove("walkSE1");
        layer.imageCache.remove("walkSE");
        layer.imageCache.remove("walkSW1");
        layer.imageCache.remove("walkSW");
        // This only requests collection; memory may not be freed at once.
        System.gc();
    }
}
