/*
 * Hosts an applet inside a standalone AWT window that has a File menu with a Quit item, and drives
 * the applet's lifecycle itself by calling init and then start once the window is visible.
 * Choosing Quit or closing the window ends the process.
 */
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AppletFrame extends Frame implements ActionListener
{
    public Applet applet;
    
    public AppletFrame(String title, Applet applet, int width, int height)
    {
        super(title);
        this.applet = applet;
        MenuBar menubar = new MenuBar();
        Menu menu = new Menu("File", true);
        menubar.add(menu);
        menu.add("Quit");
        setMenuBar(menubar);
        menu.addActionListener(this);
        // Frame uses a border layout by default, so the applet fills the whole window.
        add("Center", this.applet);
        setSize(new Dimension(width, height));
        show();
        this.applet.init();
        this.applet.start();
        addWindowListener(new FrameCloseListener(this));
    }
    
    public final void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getActionCommand() == "Quit")
        {
            applet.stop();
            applet = null;
            System.exit(0);
        }
    }

}
