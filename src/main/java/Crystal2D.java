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
            tick();
            canvas.repaint();
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    // Evolve into shownCells, then swap so that cells holds the new state
    public static final void tick()
    {
        CellGrid.evolve();
        CellGrid.scratch = CellGrid.cells;
        CellGrid.cells = CellGrid.shownCells;
        CellGrid.shownCells = CellGrid.scratch;
        CellGrid.tick++;
        if (CrystalCanvas.bufferGraphics != null)
            CellGrid.render(CrystalCanvas.bufferGraphics);
    }

    public static void handleMouse(int type, int x, int y)
    {
    }
}
