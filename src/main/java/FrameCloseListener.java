/*
 * Ends the whole process when the window it is attached to is closed; minimising and restoring the
 * window are ignored.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FrameCloseListener extends WindowAdapter
{
    public final void windowIconified(WindowEvent windowevent) {}    
    public final void windowDeiconified(WindowEvent windowevent) {}

    public final void windowClosing(WindowEvent windowevent) {  System.exit(0); }
    
    public FrameCloseListener(AppletFrame frame)
    {
        bindFrame(frame);
    }
    
    public final void bindFrame(AppletFrame frame)
    {

    }
    
}
