import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Needs a display: run under xvfb-run where there is none
public class Crystal2DTest
{
    /**
     * Taken from the frame that main opens, so the test runs the program as a user would.
     */
    static Crystal2D applet;
    static final int SEED = 0xfc00 | 0x3f0;

    @BeforeClass
    public static void startAsMainDoes() throws InterruptedException
    {
        Crystal2D.main(new String[0]);
        for (Frame frame : Frame.getFrames())
            if (frame instanceof AppletFrame)
                applet = (Crystal2D)((AppletFrame)frame).applet;
        // Waits up to 5 s (100 × 50 ms) for the canvas to build its buffer.
        for (int i = 0; i < 100 && CrystalCanvas.buffer == null; i++)
            Thread.sleep(50);
    }

    static void pause() throws InterruptedException
    {
        // Joining matters because stop only clears the field, and a still-running thread would
        // tick under the test.
        Thread thread = applet.thread;
        applet.stop();
        thread.join();
        // With no links and a cleared grid, each test starts from an empty, predictable state.
        CellGrid.density = -1;
        CellGrid.clearCells();
    }

    @After
    public void resume()
    {
        // Restarts the loop so a later test that expects live ticking finds it running.
        if (applet.thread == null) applet.start();
    }

    @Test
    public void programTicksAndDrawsTheGridIntoTheBuffer() throws InterruptedException
    {
        int start = CellGrid.tick;
        // Polls up to 5 s for at least five ticks.
        for (int i = 0; i < 100 && CellGrid.tick < start + 5; i++)
            Thread.sleep(50);
        assertTrue(CellGrid.tick >= start + 5);
        BufferedImage buffer = (BufferedImage)CrystalCanvas.buffer;
        assertEquals(CellGrid.palette[0].getRGB(), buffer.getRGB(1, 1));
        assertEquals(0xff000000, buffer.getRGB(CellGrid.drawSize, 1));
    }

    @Test
    public void tickEvolvesCellsByTheRule() throws InterruptedException
    {
        pause();
        // Two touching seeds, two touching 0x400 cells and a lone seed, each checked after one
        // tick.
        CellGrid.cells[10][10] = SEED;
        CellGrid.cells[11][10] = SEED;
        CellGrid.cells[20][20] = 0x400;
        CellGrid.cells[21][20] = 0x400;
        CellGrid.cells[50][50] = SEED;
        Crystal2D.tick();
        assertEquals(SEED - 16, CellGrid.cells[10][10]);
        assertEquals(0x04110411, CellGrid.cells[20][20]);
        assertEquals(0, CellGrid.cells[50][50]);
    }

    static void mouse(int id, int x, int y)
    {
        CrystalCanvas canvas = applet.canvas;
        // Coordinates are canvas pixels; button 1 with a click count of 1.
        canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static int liveCells()
    {
        int count = 0;
        for (int[] column : CellGrid.cells)
            for (int cell : column)
                if (cell != 0) count++;
        return count;
    }

    @Test
    public void draggingWithTheButtonDownPlantsSeedsThatGrow() throws InterruptedException
    {
        pause();
        Crystal2D.tick(); // draws the cleared grid
        // The +1 keeps each point inside a cell rather than on its edge; the row is 30.
        int x = CrystalCanvas.offsetX + 1, y = CrystalCanvas.offsetY + 30 * CellGrid.cellSize + 1;
        mouse(MouseEvent.MOUSE_PRESSED, x + 20 * CellGrid.cellSize, y);
        for (int cell = 21; cell < 40; cell++)
            mouse(MouseEvent.MOUSE_DRAGGED, x + cell * CellGrid.cellSize, y);
        mouse(MouseEvent.MOUSE_RELEASED, x + 40 * CellGrid.cellSize, y);
        // Press and drags plant cells 20 to 39; the release at cell 40 plants nothing.
        assertEquals(SEED, CellGrid.cells[20][30]);
        assertEquals(SEED, CellGrid.cells[39][30]);
        assertEquals(0, CellGrid.cells[40][30]);
        // Stays set because the paused loop is not there to clear it.
        assertEquals(1, Crystal2D.forceDraw);
        Crystal2D.tick();
        BufferedImage buffer = (BufferedImage)CrystalCanvas.buffer;
        // tick renders before evolving, so the buffer shows the seeds as planted.
        assertEquals(CellGrid.palette[0x1E0].getRGB(), buffer.getRGB(20 * CellGrid.cellSize + 1, 30 * CellGrid.cellSize + 1));
        for (int i = 1; i < 100; i++)
            Crystal2D.tick();
        assertTrue(liveCells() > 20);
    }

    @Test
    public void nothingIsPlantedWithTheButtonUpOrOutsideTheGrid() throws InterruptedException
    {
        pause();
        int y = CrystalCanvas.offsetY + 1;
        // A drag before any press, a press left of the grid, a drag past its right edge and a
        // release must all leave it empty.
        mouse(MouseEvent.MOUSE_DRAGGED, CrystalCanvas.offsetX + 1, y);
        mouse(MouseEvent.MOUSE_ENTERED, CrystalCanvas.offsetX + 1, y);
        mouse(MouseEvent.MOUSE_PRESSED, CrystalCanvas.offsetX - 3 * CellGrid.cellSize, y);
        mouse(MouseEvent.MOUSE_DRAGGED, CrystalCanvas.offsetX + CellGrid.width * CellGrid.cellSize + 1, y);
        mouse(MouseEvent.MOUSE_RELEASED, CrystalCanvas.offsetX + 1, y);
        assertEquals(0, liveCells());
    }

    static void choose(ChoiceMenu menu, String name)
    {
        // Builds the event a Choice sends; its item is the entry name.
        applet.itemStateChanged(new ItemEvent(menu.choice, ItemEvent.ITEM_STATE_CHANGED, name, ItemEvent.SELECTED));
    }

    @Test
    public void menuChoicesSetDisplayModeLinkDensityAndFrameSkip() throws InterruptedException
    {
        pause();
        CellGrid.dirty = false;
        choose(applet.displayMenu, "Simple");
        assertEquals(1, CellGrid.renderMode);
        assertTrue(CellGrid.dirty);
        choose(applet.densityMenu, "Many links");
        assertEquals(8, CellGrid.density);
        choose(applet.frameSkipMenu, "Every 4th tick");
        assertEquals(3, Crystal2D.frameSkip);
        // An unknown name maps to -99 and an unknown value to an empty name.
        assertEquals(-99, applet.densityMenu.findId("Lots of links"));
        assertEquals("", applet.densityMenu.findName(5));
    }
}
