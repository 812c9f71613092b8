/*
 * Shows the grid's offscreen image centred on a canvas, using the largest even cell size that fits
 * and rebuilding the image whenever that size changes. Mouse presses, releases, drags and window
 * entries are turned into grid coordinates and passed to Crystal2D.handleMouse.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class CrystalCanvas extends Canvas implements MouseListener, MouseMotionListener
{
    public static Image        buffer;
    public static Graphics     bufferGraphics;
    
    /**
     * Pixel position of the image's top-left corner, recomputed on every update.
     */
    public static int offsetX=4, offsetY=4;
    public static int bufferWidth, bufferHeight;

    public static int canvasWidth, canvasHeight;
    public static int cellPixelsX, cellPixelsY, lastCellPixels = -99, cellPixels;
    public Dimension size;

    public final void createBuffer()
    {
        bufferWidth = CellGrid.width * CellGrid.cellSize;
        bufferHeight = CellGrid.height * CellGrid.cellSize;
        buffer = createImage(bufferWidth, bufferHeight);
        
        bufferGraphics = buffer.getGraphics();
        
        CellGrid.dirty = true;
    }

    public CrystalCanvas(Crystal2D crystal2d)
    {
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * Replaces the default update, which clears the canvas before painting; paint calls this as
     * well, so both paths share one layout.
     */
    public final void update(Graphics g)
    {
        size = getSize();
        
        canvasWidth = size.width;
        canvasHeight = size.height;
        
        // Largest even whole number of pixels per cell in each direction. A 520 by 400 canvas over
        // 128 by 128 cells gives 4 and 2, and the smaller value, 2, is used.
        cellPixelsX = canvasWidth / CellGrid.width >>> 1 << 1;
        cellPixelsY = canvasHeight / CellGrid.height >>> 1 << 1;
        
        cellPixels = (cellPixelsX > cellPixelsY) ? cellPixelsY : cellPixelsX;
        
        // Only a change in size clears the canvas, resizes CellGrid and rebuilds the buffer at
        // width times cellSize pixels.
        if(cellPixels != lastCellPixels) 
        {
            g.setColor(Color.black);
            g.fillRect(0, 0, 9999, 9999);
            lastCellPixels = cellPixels;
                        
            CellGrid.setCellSize(cellPixels);
            createBuffer();
            CellGrid.dirty = true;
        }
        
        // Centres the image: with a 520-pixel canvas, cellSize 2 and 128 columns, offsetX = 260 -
        // (256 + 1) / 2 = 132.
        offsetX = (canvasWidth >> 1) - (((CellGrid.cellSize * CellGrid.width) + (CellGrid.cellSize >>> 1)) >>> 1);
        offsetY = (canvasHeight >> 1) - (((CellGrid.cellSize * CellGrid.height) + (CellGrid.cellSize >>> 2)) >>> 1);
        
        // When frameSkip is one less than a power of two, the image is drawn every frameSkip+1
        // ticks (3 gives every fourth tick); a nonzero forceDraw draws it regardless.
        if (((CellGrid.tick & Crystal2D.frameSkip) == 0) || (Crystal2D.forceDraw!=0))
        {
            g.drawImage(buffer, offsetX, offsetY, this);
        }
    }

    public final void paint(Graphics g)
    {
        update(g);
    }

    /**
     * Divides by half the cell size, not the full size, so coordinates come out in half-cell
     * units. Java division truncates toward zero, so points just above the image also give 0; the
     * x mapping in the handlers behaves the same way.
     */
    public final int toGridY(int y)
    {
        return ((y - offsetY) / CellGrid.half);
    }
        
    public final void mouseReleased(MouseEvent mouseevent)
    {
        // mouseDown is updated before the call, so handleMouse sees the new button state.
        Crystal2D.mouseDown=0;
        Crystal2D.handleMouse(1, (mouseevent.getX() - offsetX) / CellGrid.half, toGridY(mouseevent.getY()));
    }

    public final void mousePressed(MouseEvent mouseevent)
    {
        Crystal2D.mouseDown = 1;
        Crystal2D.handleMouse(1, (mouseevent.getX() - offsetX ) / CellGrid.half, toGridY(mouseevent.getY()));
    }

    public final void mouseDragged(MouseEvent mouseevent)
    {
        Crystal2D.handleMouse(2, (mouseevent.getX() - offsetX ) / CellGrid.half, toGridY(mouseevent.getY()));
    }

    public final void mouseMoved(MouseEvent mouseevent)
    {
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {
        Crystal2D.handleMouse(3, (mouseevent.getX() - offsetX ) / CellGrid.half, toGridY(mouseevent.getY()));
    }

    public final void mouseExited(MouseEvent mouseevent)
    {
    }
    
    public final void mouseClicked(MouseEvent mouseevent)
    {
        
    }
    
    
}
