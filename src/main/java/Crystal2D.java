/*
 * Runs a cell-grid simulation as an applet, or in a window through main. init sizes the grid, adds
 * the canvas and three menus whose choices write into static settings. start launches a thread
 * whose run loop ticks, repaints and sleeps until stop clears the thread. tick and handleMouse are
 * static synchronized, so a seed planted by the mouse never lands in the middle of a render,
 * evolve and swap.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class Crystal2D extends Applet implements Runnable, ItemListener
{
    /**
     * Holds one less than the drawing interval, so "Every 4th tick" stores 3.
     */
    public static int frameSkip = 0;
    /**
     * Set by handleMouse when a seed is planted, and cleared again by the run loop.
     */
    public static int forceDraw = 0;
    public static int mouseDown = 0;
    public static int delay = 20;

    public CrystalCanvas canvas;
    public ChoiceMenu displayMenu, densityMenu, frameSkipMenu;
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

        displayMenu = new ChoiceMenu(this);
        displayMenu.addEntry("Full colour", 0);
        displayMenu.addEntry("Simple", 1);
        // Selects the entry matching the current mode, so the menu shows the starting state.
        displayMenu.choice.select(displayMenu.findName(CellGrid.renderMode));

        densityMenu = new ChoiceMenu(this);
        densityMenu.addEntry("No links", -1);
        densityMenu.addEntry("Few links", 1);
        densityMenu.addEntry("Some links", 2);
        densityMenu.addEntry("Many links", 8);
        densityMenu.choice.select(densityMenu.findName(CellGrid.density));

        frameSkipMenu = new ChoiceMenu(this);
        frameSkipMenu.addEntry("Draw every tick", 0);
        frameSkipMenu.addEntry("Every 2nd tick", 1);
        frameSkipMenu.addEntry("Every 4th tick", 3);
        frameSkipMenu.addEntry("Every 8th tick", 7);
        frameSkipMenu.addEntry("Every 32nd tick", 31);
        frameSkipMenu.choice.select(frameSkipMenu.findName(frameSkip));

        Panel panel = new Panel();
        panel.setBackground(Color.lightGray);
        panel.add(displayMenu.choice);
        panel.add(densityMenu.choice);
        panel.add(frameSkipMenu.choice);
        add("South", panel);
        validate();
    }

    public void itemStateChanged(ItemEvent itemevent)
    {
        String name = (String)itemevent.getItem();
        if (itemevent.getSource() == displayMenu.choice)
        {
            CellGrid.renderMode = displayMenu.findId(name);
            CellGrid.dirty = true;
        }
        if (itemevent.getSource() == densityMenu.choice)
            CellGrid.density = densityMenu.findId(name);
        if (itemevent.getSource() == frameSkipMenu.choice)
            frameSkip = frameSkipMenu.findId(name);
    }

    public void start()
    {
        thread = new Thread(this);
        thread.start();
    }

    public void stop()
    {
        // Clearing thread makes the loop test in run fail, ending it after the current pass.
        thread = null;
    }

    public void run()
    {
        // A restart replaces thread, so an older loop sees a different thread and exits.
        while (thread == Thread.currentThread())
        {
            // Read before tick, so a seed planted during this pass still has forceDraw set on the
            // next pass.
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
        // No rendering happens until the canvas has created its buffer graphics.
        if (CrystalCanvas.bufferGraphics != null)
            CellGrid.render(CrystalCanvas.bufferGraphics);
        CellGrid.evolve();
        // Swaps the two grids through scratch, so the evolved grid becomes cells.
        CellGrid.scratch = CellGrid.cells;
        CellGrid.cells = CellGrid.shownCells;
        CellGrid.shownCells = CellGrid.scratch;
        CellGrid.tick++;
    }

    // x and y come in half cells; while the button is down the cell becomes a seed
    public static synchronized void handleMouse(int type, int x, int y)
    {
        // Halves the coordinates, so x = 13 becomes cell 6.
        x >>= 1;
        y >>= 1;
        // maxX and maxY are inclusive bounds, and nothing is planted while the button is up.
        if (mouseDown == 0 || x < 0 || y < 0 || x > CellGrid.maxX || y > CellGrid.maxY) return;
        CellGrid.cells[x][y] = 0xfc00 | 0x3f0;
        forceDraw = 1;
    }
}
