/*
 * Records the latest pending change per control attribute, turns the log into text and reads it
 * back, and replays it onto a form's controls. Entries are keyed by control ID plus attribute
 * number, so recording or merging a change for the same pair replaces the earlier one. applyTo
 * maps each logged ID to the frame's current control, restores default colours first, then applies
 * every other change and repacks the frame.
 */
package zenderen;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import garvinia.JGSwingCmd;

public class PduiChangeLogger
{
	/**
	 * Attribute codes stored in each entry and in the text form; applyTo dispatches on them.
	 */
	public final static int VISIBILITY = 1;
	public final static int POSITION = 2;
	public final static int SHAPE = 3;
	public final static int MAXCOLUMNS = 4;
	public final static int MINCOLUMNS = 5;
	public final static int MAXSIZE = 6;
	public final static int TEXT = 7;
	public final static int PARENT = 8;
	public final static int EDITABLE = 9;
	public final static int CBFREEEDITABLE = 10;
	public final static int BACKGROUND = 11;
	public final static int FOREGROUND = 12;
	public final static int DEFAULTCOLORS = 13;
	
	private class ChangeEntry
	{
		String controlID;
		int attribute;
		String value;

		/**
		 * One key per control/attribute pair, e.g. control "name" with TEXT gives "name@7", so the
		 * Hashtable holds at most one entry per pair.
		 */
		String getKey()
		{
			return controlID + "@" + attribute;
		}
	}

  	private Hashtable myLog = new Hashtable();
	
	public PduiChangeLogger()
	{
	}
	
	public boolean isEmpty()
	{
		return myLog.isEmpty();
	}

	public void add(PduiChangeLogger logger)
	{
		// merge loggers; entries of the given logger replace entries with the same key
		myLog.putAll(logger.myLog);
	}
	
	public PduiChangeLogger(String s)
	{
		// The -1 limit keeps trailing empty tokens; asString ends every triple with the separator,
		// so control a, attribute 7, value x gives the tokens a, 7, x and one empty token. A
		// non-numeric attribute makes parseInt throw NumberFormatException.
		String[] tokens = s.split("\b", -1);
		for (int i = 0; i < tokens.length; i+=3)
		{
			ChangeEntry e = new ChangeEntry();
			// Only complete triples are stored, so the trailing empty token is skipped, and an
			// empty input string yields one empty token and no entries.
			if (tokens.length >= i+3)
			{
				e.controlID = tokens[i];
				e.attribute = Integer.parseInt(tokens[i+1]);
				e.value = tokens[i+2];
				myLog.put(e.getKey(), e);
			}
		}
	}
	
	public String asString()
	{
		StringBuffer result = new StringBuffer();
		// Entries come out in Hashtable order, not in recording order; each triple ends with the
		// separator that the parsing constructor splits on.
		Enumeration list = myLog.elements();
		while (list.hasMoreElements()) 
		{
			ChangeEntry e = (ChangeEntry)list.nextElement();
			result.append(e.controlID + "\b" + Integer.toString(e.attribute) + "\b" + e.value + "\b");
		}
		return result.toString();
	}
	
	public void recordChange(String controlID, String value, int attribute)
	{
		ChangeEntry entry = new ChangeEntry();
		entry.controlID = controlID;
		entry.value = value;
		entry.attribute = attribute;
		if (attribute == DEFAULTCOLORS) // special entry which means the colors should take their default values
		{
			// remove all foreground- and background-changes to that control with ID controlID because the following color change supercedes them
			Enumeration list = myLog.elements();
			while (list.hasMoreElements()) 
			{
				ChangeEntry e = (ChangeEntry)list.nextElement();
				if ((e.attribute == FOREGROUND || e.attribute == BACKGROUND) && e.controlID.equals(controlID))
					myLog.remove(e.getKey());
			}
			
		}
		// Colour changes recorded after a DEFAULTCOLORS entry stay in the log because their keys
		// differ from it.
		myLog.put(entry.getKey(), entry);
	}
	
	public void applyTo(final PduiBuilder frame)
	{
		// With nothing logged, no command is run and the frame is not repacked.
		if (isEmpty())
			return;
		
		new JGSwingCmd()
		{
			public void run()
			{
				/* Look up the frame's current controls by their IDs and apply each logged change
				 * to the control it refers to.
				 */
				Hashtable hashtab = createHashtable(frame);
				Enumeration list = myLog.elements();
				// default colours are restored first so colour changes recorded later are kept
				while (list.hasMoreElements()) 
				{
					ChangeEntry e = (ChangeEntry)list.nextElement();
					// IDs of controls no longer on the frame give null, and their entries are
					// skipped in both passes.
					PduiControl c = (PduiControl)hashtab.get(e.controlID);
					if (c != null && e.attribute == DEFAULTCOLORS)
						((PduiEditText)c).restoreDefaultColor();
				}
				list = myLog.elements();
				while (list.hasMoreElements()) 
				{
					ChangeEntry e = (ChangeEntry)list.nextElement();
					PduiControl c = (PduiControl)hashtab.get(e.controlID);
					if (c != null)
					{
						Boolean flag;
						Color clr;
						switch (e.attribute)
						{
						case VISIBILITY:
							// Boolean treats "true" in any case as true; any other value hides the
							// control.
							flag = new Boolean(e.value);
							c.setVisible(flag);
							break;
						// The value has the form x/y, e.g. "10/20".
						case POSITION:
							changePosition(frame, c, e.value);
							break;
						// The value has the form x/y/width/height, e.g. "0/0/100/20".
						case SHAPE:
							changeShape(frame, c, e.value);
							break;
						// Only edit texts and text blocks take this; other control types are left
						// unchanged.
						case MAXCOLUMNS:
							Integer maxcol = new Integer(e.value);
							if (c instanceof PduiEditText) 
								((PduiEditText)c).setMaxColumns(maxcol);
							else if (c instanceof PduiTextBlock) 
								((PduiTextBlock)c).setMaxColumns(maxcol);
							break;
						case MINCOLUMNS:
							Integer mincol = new Integer(e.value);
							((PduiEditText)c).setMinColumns(mincol);
							break;
						case MAXSIZE:
							Integer maxsize = new Integer(e.value);
							((PduiTextBlock)c).setMaxSize(maxsize);
							break;
						case TEXT:
							((PduiStaticText)c).setText(e.value);
							break;
						// The value is the control ID of the target group, looked up among the
						// frame's controls.
						case PARENT:
							changeParent(c, (PduiGroup)hashtab.get(e.value));
							break;
						case EDITABLE:
							flag = new Boolean(e.value);
							((PduiEditText)c).setDesignedEditable(flag);
							break;
						case CBFREEEDITABLE:
							flag = new Boolean(e.value);
							((PduiMatchedEdit)c).setFreeEditable(flag);
							break;
						case BACKGROUND:
							// Color.decode takes decimal, octal or hex such as "#FF0000" and
							// throws NumberFormatException otherwise; controls other than edit
							// texts and check boxes are left unchanged.
							clr = Color.decode(e.value);
							if (c instanceof PduiEditText) 
								((PduiEditText)c).setBackgroundColor(clr);
							else if (c instanceof PduiCheckBox) 
								((PduiCheckBox)c).setControlColor(clr,  null);
							break;
						case FOREGROUND:
							clr = Color.decode(e.value);
							((PduiEditText)c).setForegroundColor(clr);
							break;
						case DEFAULTCOLORS:
							// already applied before the other changes
							break;
						}
					}
				}
				// Packs once after all changes so moved or resized controls are laid out again.
				frame.pack();
			}
		}.go();
	}
	
	private void changePosition(PduiBuilder frame, PduiControl c, String pos)
	{
		// The value needs at least two parts; "10/20" moves the control to x=10, y=20.
		String[] xy = pos.split("/");
		int x = Integer.parseInt(xy[0]);
		int y = Integer.parseInt(xy[1]);
		frame.moveControl(c, x, y);
		// Re-applies the shape read back after the move, then updates the scale base, as
		// changeShape also does last.
		c.setShape(c.getShape());
		c.updateScaleBase();
	}

	private void changeShape(PduiBuilder frame, PduiControl c, String pos)
	{
		String[] xy = pos.split("/");
		int x = Integer.parseInt(xy[0]);
		int y = Integer.parseInt(xy[1]);
		int w = Integer.parseInt(xy[2]);
		int h = Integer.parseInt(xy[3]);
		c.setShape(new Rectangle(x, y, w, h));
		c.updateScaleBase();
	}

	private void changeParent(PduiControl c, PduiGroup parent)
	{
		// Moves into or out of a tabbed group, or into an unknown group, are ignored.
		if (parent == null || c.getParentGroup() instanceof PduiTabbedGroup || parent instanceof PduiTabbedGroup)
			return;

		// After the move into the group, the control is shown again unless it sits in a tabbed
		// group.
		parent.add(c);
        if (!c.isInTabbedGroup())
            c.setHidden(false);
	}
	
	private Hashtable createHashtable(PduiFrame frame)
	{
		Hashtable hashtable = new Hashtable();
		ArrayList controls = frame.getAllControls();
		for (int i = 0 ; i < controls.size() ; i++)
		{
			PduiControl c = (PduiControl) controls.get(i);
			// Controls without an ID can't be targeted; if two controls share an ID, the later one
			// in getAllControls wins.
			if (c.getControlID() == null || c.getControlID().equals(""))
				continue;
			hashtable.put(c.getControlID(), c);
		}
		return hashtable;
	}

	public void reset()
	{
		// Drops all entries, so isEmpty is true and applyTo does nothing until new changes are
		// recorded.
		myLog = new Hashtable();
	}
}
