package midevia;

import java.util.LinkedHashMap;
import java.util.TreeMap;

import javax.swing.table.TableColumn;

public class PduiRGTableColumn extends TableColumn
{
    private TreeMap<Integer, Object> myHeaders = new TreeMap<Integer, Object>();

    private Alignment myAlignment;
    
	// Header values are kept per row index, since the multiline header table needs more than one header per column.
	// getHeaderValue and setHeaderValue of TableColumn are overridden to work on the header of row 0.
	
    public static enum Alignment {LEFT, CENTER, RIGHT}

    public PduiRGTableColumn(int modelIndex, int width, Alignment alignment)
    {
        super(modelIndex, width);
        myAlignment = alignment;
    }
    
    public Alignment getAlignment()
    {
    	return myAlignment;
    }
    
    public void setAlignment(Alignment value)
    {
    	myAlignment = value;
    }
    
    public boolean rowNeedsNewHeader(int rowIndex)
    {
        // True only for rows where a header was set explicitly, which is where a new header
        // starts.
        return myHeaders.containsKey(rowIndex);
    }

    public Object getHeaderValue(int rowIndex)
    {
        // Uses the nearest header at or before rowIndex. With headers at rows 0 and 5, row 3 gets
        // the row-0 header and row 7 gets the row-5 header. If no header exists at or below
        // rowIndex, floorEntry returns null and this throws.
        return myHeaders.floorEntry(new Integer(rowIndex)).getValue();
    }

    public void setHeaderValue(Object value)
    {
        setHeaderValue(0, value);
    }

    public Object getHeaderValue()
    {
        return getHeaderValue(0);
    }

    public void setHeaderValue(int rowIndex, Object value)
    {
        myHeaders.put(new Integer(rowIndex), value);
    }

    public void setHeaderValues(LinkedHashMap<Integer, String> values)
    {
        // Replaces all headers. After an empty map, getHeaderValue throws for every row.
        myHeaders.clear();
        myHeaders.putAll(values);
    }

}
