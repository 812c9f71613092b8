import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;

public class Crystal2D extends Applet implements Runnable
{
    public static int frameSkip = 0;
    public static int forceDraw = 0;
    public static int mouseDown = 0;
    public static int delay = 20;

    public CrystalCanvas canvas;
    public Thread thread;

    public static void main(String[] args)
    {
        new AppletFrame("Crystal2D", new Crystal2D(), 540, 600);
    }

    public void init()
    {
        CellGrid.setup(CellGrid.maxPixels / 4, CellGrid.maxPixels / 4);
        setLayout(new BorderLayout());
        setBackground(Color.black);
        canvas = new CrystalCanvas(this);
        add("Center", canvas);
        validate();
    }

    public void start()
    {
        thread = new Thread(this);
        thread.start();
    }

    public void stop()
    {
        thread = null;
    }

    public void run()
    {
        while (thread == Thread.currentThread())
        {
            int forced = forceDraw;
            tick();
            canvas.repaint();
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
            }
            if (forced != 0) forceDraw = 0;
        }
    }

    // Draw what changed, seeds planted since the last tick too, then evolve
    // into shownCells and swap, so that cells holds the new state
    public static final synchronized void tick()
    {
        if (CrystalCanvas.bufferGraphics != null)
            CellGrid.render(CrystalCanvas.bufferGraphics);
        CellGrid.evolve();
        CellGrid.scratch = CellGrid.cells;
        CellGrid.cells = CellGrid.shownCells;
        CellGrid.shownCells = CellGrid.scratch;
        CellGrid.tick++;
    }

    // x and y come in half cells; while the button is down the cell becomes a seed
    public static synchronized void handleMouse(int type, int x, int y)
    {
        x >>= 1;
        y >>= 1;
        if (mouseDown == 0 || x < 0 || y < 0 || x > CellGrid.maxX || y > CellGrid.maxY) return;
        CellGrid.cells[x][y] = 0xfc00 | 0x3f0;
        forceDraw = 1;
    }
}
