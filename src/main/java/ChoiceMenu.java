/*
 * Pairs an AWT drop-down with a list of name and number entries kept in the same order, so a
 * chosen label can be turned into its number and back. Selection events go to the listener passed
 * at construction.
 */
import java.awt.Choice;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

public class ChoiceMenu 
{
    public Choice choice;
    public Vector entries;
    
    public final void addEntry(String name, int value)
    {
        choice.addItem(name);
        entries.addElement(new ChoiceEntry(value, name));
    }
    
    public final void clear()
    {
        choice.removeAll();
        entries.removeAllElements();
    }
    
    /**
     * Returns the value of the first entry whose name matches, or -99 when none does.
     */
    public final int findId(String name)
    {
        for (Enumeration e = entries.elements() ; e.hasMoreElements() ;) 
        {
            ChoiceEntry choiceentry = (ChoiceEntry)e.nextElement();
            
            if(choiceentry.name == name) 
                return choiceentry.value;
        }
        
        return -99;
    }
    
    /**
     * Returns the first matching name, or an empty string for an unknown number.
     */
    public final String findName(int id)
    {
        for (Enumeration e = entries.elements() ; e.hasMoreElements() ;) 
        {
            ChoiceEntry choiceentry = (ChoiceEntry)e.nextElement();
            
            if(choiceentry.value == id) 
                return choiceentry.name;
        }
        return "";
    }
    
    public ChoiceMenu(ItemListener itemlistener)
    {
       choice = new Choice();
       choice.addItemListener(itemlistener);
       entries = new Vector();
    }
}
