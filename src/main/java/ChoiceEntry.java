/**
 * Pairs an integer id with its display name for one menu entry.
 */
public class ChoiceEntry
{
    public int value;
    public String name;
    
    public ChoiceEntry(int value, String name)
    {
        this.value = value;
        this.name = name;
    }
}
