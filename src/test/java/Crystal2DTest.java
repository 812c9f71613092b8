import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Needs a display: run under xvfb-run where there is none
public class Crystal2DTest
{
    static Crystal2D applet;
    static final int SEED = 0xfc00 | 0x3f0;

    @BeforeClass
    public static void startAsMainDoes()
    {
        Crystal2D.main(new String[0]);
        for (Frame frame : Frame.getFrames())
            if (frame instanceof AppletFrame)
                applet = (Crystal2D)((AppletFrame)frame).applet;
    }

    static void pause() throws InterruptedException
    {
        Thread thread = applet.thread;
        applet.stop();
        thread.join();
        CellGrid.density = -1;
        CellGrid.clearCells();
    }

    @After
    public void resume()
    {
        if (applet.thread == null) applet.start();
    }

    @Test
    public void programTicksAndDrawsTheGridIntoTheBuffer() throws InterruptedException
    {
        int start = CellGrid.tick;
        for (int i = 0; i < 100 && (CellGrid.tick < start + 5 || CrystalCanvas.buffer == null); i++)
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
}
