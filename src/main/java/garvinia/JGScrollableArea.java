/*
 * A Swing component that shows a list of text lines in a fixed number of visible rows, painting
 * each row through one shared renderer component and editing the selected row by placing one
 * shared editor component over that row's cell rectangle. Text, alignment and display attributes
 * are kept in three parallel lists; ensureCapacity and setCapacity grow and shrink them together.
 * Typed text stays in the editor until stopEditing, editCell or scrollTo copies it back into the
 * text list, and getLine reads from the editor while a line is being edited. Most methods require
 * the Swing event thread and check it through Checker.assertSwingThread.
 */
package garvinia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

import zenderen.DisplayAttributes;
import zenderen.Gui;
import zenderen.PduiControl;

/**
 * Registers itself on the editor's focus and key events and the renderer's key events, then
 * re-dispatches them so listeners on this area see them as its own.
 */
public class JGScrollableArea extends JComponent implements FocusListener,JGKeyListener
    {
    /**
     * Absolute index into the line lists, not relative to the scroll position; scrollTo shifts it
     * by the scroll delta so the selection keeps its screen row.
     */
    private int mySelectedLine;
    /**
     * Holds one of the HIGHLIGHT_ values: prepareRenderer colours the selected line only when it
     * is not HIGHLIGHT_NONE, and requestFocus opens the editor unless it is HIGHLIGHT_NOEDIT.
     */
    private int myHighlightSelectedLine;		/* weather next selected Line is highlighted			*/
    private static final int HIGHLIGHT_NONE=0;
    private static final int HIGHLIGHT_EDIT=1;		/* highlight + cell is editable */
    private static final int HIGHLIGHT_NOEDIT=2;	/* highlight + cell is not editable */
    /**
     * Index i of this list and of the two lists below describe the same line, so all three must
     * keep the same length.
     */
    private ArrayList<String> myTextArray;				/* Arraylist of text lines					*/
    private ArrayList myAlignment;					/* Arraylist of horizontal text alignment   */
    private ArrayList myDisplayAttributes;			/* Arraylist of DisplayAttributes */
    /**
     * Also the lower bound that setCapacity never shrinks the lists below.
     */
    private int myVisibleRows;						/* number of visible rows					*/
    /**
     * getCellRect subtracts this value, so lines above it get cell rectangles with negative y.
     */
    private int myScrollPos;						/* top visible row (scrollposition)			*/
    private boolean myIsEditable;
    private JGScrollableCell myCellClass;
    private Color myDisabledBackground;
    private boolean myIsEnabled;
    /**
     * Added through DiffColor.plus to the background of alternate rows, and to the disabled
     * background of locked alternate rows.
     */
    private DiffColor mySecondLineHighlight;		/* Color of every second line + this color 	*/
    private Font myDefaultFont;						/* default font of cells					*/
    /**
     * When false, findFontFor returns the default font regardless of text width.
     */
    private boolean myIsCompressable;				/* Wheather the default font of cells could be made smaller */
    /**
     * Given to every line appended by ensureCapacity; changed by setHorizontalAlignment(int,int)
     * when the line is negative or the alignment is RIGHT.
     */
    private int myDefaultAlignment=JTextField.LEFT;
    /**
     * When true, prepareRenderer shows text that parses to zero as an empty cell.
     */
    private boolean myIsHidingZeroes;

    private JGScrollableUI myUI;

    /**
     * Shared by all instances; repaint and repaintCell use it only while myUseRepaintManager is
     * set.
     */
    private final static JGScrollableAreaRepainter myRepaintManager=new JGScrollableAreaRepainter();
    /**
     * Static, so switching it changes the repaint path for every instance at once.
     */
    private static boolean myUseRepaintManager=false;
    
    /**
     * Row height used only when more than one row is visible; getCellHeight uses the editor's
     * minimum height for single-row areas.
     */
    private int myCellHeight=Gui.getOptions().cellHeight;
    private zenderen.PduiControl myControl=null;

    /**
     * Each listener is called with the current height when added and again on every change made
     * through setCellHeight.
     */
    private ArrayList myCellHeightListeners=new ArrayList();
    
    /* Colors from PropertyConf */
    private Color myDefaultForeground=null;
    private Color myDefaultBackground=null;
    
    /**
     * Leaves the cell type unset, so a subclass using this constructor must call initialize before
     * the component is used.
     */
    protected JGScrollableArea()
        {
        }
    
    public JGScrollableArea(JGScrollableCell cellType,zenderen.PduiControl control)
        {
        initialize(cellType,control);
        }
    
    /**
     * Always refuses, so instances cannot share their editor and line lists through cloning.
     */
    public Object clone()
    	throws CloneNotSupportedException
    	{
    	throw new CloneNotSupportedException();
    	}
    
    /**
     * Must run on the Swing thread. The font and colours are captured before any of them change,
     * and prepareRenderer later resets every cell to these captured colours.
     */
    protected void initialize(JGScrollableCell cellType,zenderen.PduiControl control)
    	{
        Checker.assertSwingThread();
        
        setDoubleBuffered(true);
        myControl=control;
    	myDefaultFont=getFont();
        myDefaultForeground=getForeground();
        myDefaultBackground=getBackground();

        // kann von außen nachträglich geändert werden
        myIsCompressable=false;

        myIsEditable=true;

    	myCellClass=cellType;
        setLayout(null);
        myHighlightSelectedLine=HIGHLIGHT_NONE;
        myDisabledBackground=SystemColor.control;

        // Editor focus changes and editor and renderer keys are forwarded to this area through
        // focusGained, focusLost and the key methods.
        myCellClass.getEditor().addFocusListener(this);
        myCellClass.getEditor().addKeyListener(this);
        myCellClass.getRenderer().addKeyListener(this);
        myCellClass.getRenderer().setOpaque(true);
        myCellClass.getEditor().setOpaque(true);
    	
        // The lists must exist before setRows below, because setRows calls ensureCapacity, which
        // appends to all three.
        myTextArray=new ArrayList<String>();
        myAlignment=new ArrayList();
        myDisplayAttributes=new ArrayList();

        // Init
        myScrollPos=0;
        // With one visible row this leaves each list holding one empty line.
        setRows(1); // Arrays werden vergroessert
        mySelectedLine=0;
        setEditable(true);
        myUI=new JGScrollableUI();
        setUI(myUI);
    	mySecondLineHighlight=new DiffColor(0,0,0);
        myIsHidingZeroes=false;
        
    	}

    protected zenderen.PduiControl getControl()
    	{
    	return myControl;
    	}
    
    public static JGScrollableAreaRepainter getRepaintManager()
    	{
    	return myRepaintManager;
    	}

    public static void useRepaintManager(boolean b)
    	{
    	myUseRepaintManager=b;
    	}
    
    public boolean isHidingZeroes()
    	{
    	return myIsHidingZeroes;
    	}
    
    public void setIsHidingZeroes(boolean b)
    	{
    	myIsHidingZeroes=b;
    	}
    
    public void setSecondLineHighlight(DiffColor c)
    	{
    	mySecondLineHighlight=c;
    	}
    
    /**
     * Stores the font used as the base for compression in findFontFor and passes it to the editor
     * and renderer through setFont.
     */
    public void setDefaultFont(Font font,boolean isCompressable)
        {
        myDefaultFont=font;
        myIsCompressable=isCompressable;
        setFont(font);
    	}

    /**
     * Keeps the editor and renderer on the same font as the area.
     */
    public void setFont(Font font)
        {
        super.setFont(font);
        
        myCellClass.getEditor().setFont(font);
        myCellClass.getRenderer().setFont(font);
        }
    
    public Font getDefaultFont()
        {
        return myDefaultFont;
        }

    /**
     * @return false, wenn immer <code>defaultFont</code> benutzt werden soll, egal wie lang der Text ist
     */
    public boolean isCompressable()
        {
        return myIsCompressable;
        }

    public Component getCellRenderer()
        {
        return myCellClass.getRenderer();
        }
    
    public Component getCellEditor()
        {
        return myCellClass.getEditor();
        }
    
    public DiffColor getSecondLineHighlight()
    	{
        return mySecondLineHighlight;
    	}

    /**
     * Configures the shared renderer for an absolute line index: colours are reset first, then
     * selection highlight, locked shading or alternate-row shading is applied, then reverse and
     * attribute colours, and finally the text and a font sized to fit. The same component is
     * returned for every row, so it must be painted before the next call.
     */
    public synchronized Component prepareRenderer(int row)
        {
        Checker.assertSwingThread();
        Component c=getCellRenderer();
        if(c instanceof JComponent)
        	((JComponent)c).setDoubleBuffered(true);
        String text="";
        // Rows beyond the stored lines render as empty text.
        if(row<myTextArray.size()) text=myTextArray.get(row);
        c.setBackground(myDefaultBackground);
        c.setForeground(myDefaultForeground);
        
        // A highlighted selected line takes precedence over both locked and alternate-row shading.
        if(myHighlightSelectedLine!=HIGHLIGHT_NONE && row==mySelectedLine)
            {
            if(JGTextAreaCell.isLocked(text))
                c.setBackground(Gui.getOptions().highlightedLineBackground.plus(myDisabledBackground));
            else
                c.setBackground(Gui.getOptions().highlightedLineBackground.plus(getBackground()));
            c.setForeground(Gui.getOptions().highlightedLineForeground);
            }
        else if(JGTextAreaCell.isLocked(text))
            {
            // Shading uses the parity of row plus scroll offset: row 3 at offset 0 gives 3, odd,
            // and is shaded; at offset 1 it gives 4, even, and stays plain.
            if((row+myScrollPos) % 2 != 0)
                c.setBackground(getSecondLineHighlight().plus(myDisabledBackground));
            else
                c.setBackground(myDisabledBackground);
            }
        else if((row+myScrollPos) % 2 != 0)
        	{
            c.setBackground(getSecondLineHighlight().plus(getBackground()));
        	}
        
        DisplayAttributes a=getAttributes(row);
        if( a.isReverse() && Gui.getOptions().reverseBackground!=null && Gui.getOptions().reverseForeground!=null
            )
            {
            // VOR eventueller Farbzuweisung
            c.setBackground(Gui.getOptions().reverseBackground);
            c.setForeground(Gui.getOptions().reverseForeground);
            }
        // Applied after the reverse colours, so an attribute colour overrides the reverse
        // foreground.
        if(a.getColor()!=null)
            c.setForeground(a.getColor());
        
        if(myIsHidingZeroes)
        	{
        	String t=text;
        	// Only the first comma becomes a dot before parsing: "0,00" becomes "0.00", parses to
        	// 0.0 and is blanked, while "1,5" becomes "1.5" and is kept.
        	int k=t.indexOf(',');
        	if(k>=0)
        		{
        		t=t.substring(0,k)+"."+t.substring(k+1);
        		}
        	double d=0.0;
        	try { d=Double.parseDouble(t); } catch(NumberFormatException ex) { }
        	if(d==0.0) text="";
        	}
        if(c instanceof JGTextControl)
            {
            // Locked text is passed through JGTextAreaCell.unlock before display, and the font is
            // chosen from that displayed text.
            text=JGTextAreaCell.unlock(text);
            JGTextControl tc=(JGTextControl)c;
            c.setFont(findFontFor(text));
            tc.setContent(text);
            }
        return c;
        }

    protected int getMaxTextWidth()
    	{
        // The width of a cell, which is the component width minus the left and right insets.
        final int left=getCellRect(0).width;
        return left;
        }
    
    /**
     * Shrinks the default font in proportion to how far the text overflows the cell. Example: cell
     * width 120, text 160 pixels wide at 12 pt gives shrink 0.75, size floor(9.0) = 9, then raised
     * to at least minFontSize. A component of width 0 drives any nonempty text down to
     * minFontSize.
     */
    public Font findFontFor(String text)
        {
        Checker.assertSwingThread();
        if(!isCompressable()) return myDefaultFont;
        int maxWidth=getMaxTextWidth();
        // Width is measured with the default font, so repeated calls do not compound earlier
        // shrinking.
        FontMetrics fm=getFontMetrics(myDefaultFont); // nicht der von getCellEditor()

        int defWidth=fm.stringWidth(text);

        // braucht nichts angepaßt werden
        if(defWidth<=maxWidth) return myDefaultFont;	
        		
        // Ansonsten muß er entsprechend verkleinert werden
        double shrink=(double)maxWidth/defWidth;

        double newSize=Math.floor(myDefaultFont.getSize2D()*shrink);
        newSize=Math.max(newSize,Gui.getOptions().minFontSize);

        Font result=myDefaultFont.deriveFont((float)newSize);
        return result;
        }

    /**
     * Um z.B. ReadOnly-Textfelder grau hinterlegen zu können
     */
    public void setDisabledBackground(Color c)
        {
        Checker.assertSwingThread();
        myDisabledBackground=c;
        }
    
    public Color getDisabledBackground()
        {
        return myDisabledBackground;
        }

    /**
     * Only visible while a line is being edited, because that is the only time the editor is
     * shown.
     */
    public void setFocusHighlight(Color c)
        {
        Checker.assertSwingThread();
        getCellEditor().setBackground(c);
        }

    /**
     * Visible rows, not stored lines; see getLineCount for the latter.
     */
    public int getRowCount()
        {
        return myVisibleRows;
        }

    public synchronized int getLineCount()
        {
        return myTextArray.size();
        }

    /**
     * Grows the lists to at least this many lines but never shrinks them.
     */
    public void setRows(int rows)
        {
        myVisibleRows=rows;
        ensureCapacity(rows);
        }

    /**
     * Lines are joined with '\n' and no trailing newline; the line being edited contributes the
     * editor's current content through getLine.
     */
    public String getText()
        {
        String result="";
        for (int i=0;i<getLineCount();i++)
            {
            if(i>0) result=result+'\n';
            result=result+getLine(i);
            }
        return result;
        }

    public void insertLines(int line,int count)
        {
        setCapacity(getLineCount()+count);
        for (int i=getLineCount()-1;i>line+count;i--)
            {
            setTextLine(getLine(i-count),i);
            int a=getHorizontalAlignment(i-count);
            setHorizontalAlignment(a,i);
            }
        int a=getHorizontalAlignment(-1); // aktuelle Ausrichtung
        for(int i=1;i<=count;i++)
            {
            setTextLine("",line+i);
            setHorizontalAlignment(a,line+i);
            }
        }
    
    /**
     * Indices past the end give an empty string.
     */
    public synchronized String getLine(int line)
        {
        // Editieren verändert nicht direkt den Anzeigetext, 
        // sondern wird erst per stopEditing übernommen.
        // Also: um den Editor-Inhalt zu bekommen, 
        // muß man es mit getLine(JGScrollableArea.getSelectedLine) versuchen...

        if(isEditingCell(line) && getCellEditor() instanceof JGTextControl)
            {
            Checker.assertSwingThread();
            return ((JGTextControl)getCellEditor()).getContent();
            }
        if(line>myTextArray.size()-1) return "";
        return myTextArray.get(line);
        }

    public synchronized boolean isEditingCell()
        {
        Checker.assertSwingThread();
        // True while the editor is a child of this area and the area is editable.
        return this.isEditable() && (getCellEditor().getParent() == this);
        }

    public boolean isEditingCell(int line)
    	{
		Rectangle rect=getCellEditor().getBounds();	
		Rectangle selRect=getCellRect(line);
		// Also requires the line to be selected and the editor bounds to overlap that line's
		// current cell rectangle.
		return isEditingCell() && mySelectedLine==line && rect.intersects(selRect);
    	}
    
    public void setEditable(boolean b)
        {
        myIsEditable=b;
        }

	/**
	 * Only records the flag read by isEnabled; the component's Swing enabled state is left
	 * unchanged.
	 */
	public void setEnabled(boolean b)
		{
		myIsEnabled=b;
		}
	
	public boolean isEnabled()
		{
		return myIsEnabled;
		}
	
    public boolean isEditable()
        {
        return myIsEditable;
        }

    public boolean isFocusTraversable()
    	{
    	return true;
    	}
    
    public void focusGained(FocusEvent p1)
        {
        Checker.assertSwingThread();
		// Re-dispatches the editor's focus event with this area as source and the same event id.
		processFocusEvent(new FocusEvent(this,p1.getID()));
        }

    public void focusLost(FocusEvent p1)
        {
        Checker.assertSwingThread();
		// Commits the editor text before the focus-lost event is passed on.
		stopEditing();
		processFocusEvent(new FocusEvent(this,p1.getID()));
        }

    public boolean hasFocus()
        {
        Checker.assertSwingThread();
		// Reports the editor's focus, since focus sits in the editor while a line is edited.
		return getCellEditor().hasFocus();
        }

 	public void requestFocus()
 		{
        Checker.assertSwingThread();
		// editCell falls back to super.requestFocus itself when the area is not editable or the
		// line is locked.
		if(myHighlightSelectedLine!=HIGHLIGHT_NOEDIT)
			editCell(mySelectedLine);
		else
			super.requestFocus();
 		} 

 	public Caret getCaret()
 		{
        Checker.assertSwingThread();
 		if(getCellEditor() instanceof JGTextControl2 )
 			return ((JGTextControl2)getCellEditor()).getCaret();
 		else return new DefaultCaret();
 		}

	public void setCaretPosition(int pos)
		{
        Checker.assertSwingThread();
		if(getCellEditor() instanceof JGTextControl2 )
			((JGTextControl2)getCellEditor()).setCaretPosition(pos);		
		}

	public int getCaretPosition()
		{
        Checker.assertSwingThread();
 		if(getCellEditor() instanceof JGTextControl2 )
 			return ((JGTextControl2)getCellEditor()).getCaretPosition();
 		else return 0;
 		}

	
    public void setText(String text)
        {
        // immer alles wird erneuert	
        int nlineIndex=0;
        int lineIndex=0;
        int line=0;
        do
            {
            nlineIndex=text.indexOf('\n',lineIndex);
            // Letzte Zeile...
            if(nlineIndex<0)
                setTextLine(text.substring(lineIndex),line++);
            else
                setTextLine(text.substring(lineIndex,nlineIndex),line++);
            lineIndex=nlineIndex+1;
            } while(nlineIndex>=0 && lineIndex<text.length());

        // Restzeilen löschen
        int i=line;
        while(i<getLineCount())
        	{
            setTextLine("",i);
        	i++;
            }
        
        }

    /**
     * Setzt die Größe des Zeilenfelds, ohne daß es sichtbar ist
     */
    public synchronized void setCapacity(int lines)
        {
    	lines=Math.max(lines,getRowCount());

        if (lines>myTextArray.size())
            ensureCapacity(lines);
        else
            {
            while(lines<myTextArray.size())
                {
                myTextArray.remove(lines);
                myAlignment.remove(lines);
                myDisplayAttributes.remove(lines);
                }
            }
        }
    
    /**
     * Vergrößert das Zeilenfeld, ohne daß es sichtbar ist
     */
    protected synchronized void ensureCapacity(int lines)
        {
        if(lines>myTextArray.size())
            {
            for(int i=myTextArray.size();i<lines;i++)
                {
                myTextArray.add(new String(""));
				myAlignment.add(new Integer(myDefaultAlignment));
				myDisplayAttributes.add(new DisplayAttributes());
                }
            }
        }

    /**
     * Returns early when the text equals the current line, comparing against the editor content
     * for an edited line. Text is stored only when the editor is a JGTextControl or the area is a
     * JGImageArea; otherwise the call has no effect.
     */
    public synchronized void setTextLine(String text,int line)
        {
        Checker.assertSwingThread();
        if(line<getLineCount() && text.equals(getLine(line)))
        	return;
        
        if (getCellEditor() instanceof JGTextControl)
            {
            if(text.length()<=0) setTextLine(" ",line); // Zeile alinziert sich sonst - besser blank
            ensureCapacity(line+1);
            // Keeps an open editor showing the new text and a font that fits it.
            if (isEditingCell(line))
                {
                getCellEditor().setFont(findFontFor(text));
                ((JGTextControl)getCellEditor()).setContent(text);
                }
            myTextArray.set(line,text);
            // Repaints only if the line is on screen.
            if(isLineVisible(line)) repaintCell(line);
            }
        else if(this instanceof JGImageArea)
        	myTextArray.set(line,text);
        }

    public int getSelectedLine()
        {
        return mySelectedLine;
        }

    public void selectLine(int line)
        {
        selectLine(line,false,true);
        }
    
    /**
     * highlight false gives HIGHLIGHT_NONE, highlight with edit gives HIGHLIGHT_EDIT, highlight
     * without edit gives HIGHLIGHT_NOEDIT. The scroll from makeLineVisible runs later on the event
     * queue, while the old and new cells are painted immediately.
     */
    public void selectLine(int line,boolean highlight,boolean edit)
        {
        Checker.assertSwingThread();
        // Um zu sehen, ob ein Repaint notwendig ist
        int oldPos=mySelectedLine;
        makeLineVisible(line);

        // zeige Zeile als selected an (sonst wird sie nicht ausgewählt)
        if (!highlight)
        	{
            myHighlightSelectedLine=HIGHLIGHT_NONE;
        	}
        else if(edit)
        	{
        	myHighlightSelectedLine=HIGHLIGHT_EDIT;
        	}
        else
        	{
            myHighlightSelectedLine=HIGHLIGHT_NOEDIT;
        	}

        // Sonst kann die alte Zeile editiert werden
        if (!edit)
            stopEditing();
        
        if (isEditable() && edit)
            {
            editCell(line);
            }
        else
            {
            // remove old editor box
            super.remove(getCellEditor());
            mySelectedLine=line;
            }

        // Beide Zeilen neu zeichnen (die alte und die neu markierte)
        myUI.paintCell(getGraphics(),this,oldPos);
        myUI.paintCell(getGraphics(),this,line);
        }

    public JGScrollableUI getUI()
        {
        return myUI;
        }
    
    /**
     * Either queues the cell on the shared repainter or asks Swing to repaint only that cell's
     * rectangle.
     */
    public void repaintCell(int pos)
        {
        if(myUseRepaintManager)
        	myRepaintManager.repaint(this,pos);
        else
        	super.repaint(getCellRect(pos));
        }

    /**
     * Paints synchronously through getGraphics instead of scheduling a repaint.
     */
    public void repaintCellNow(int pos)
        {
        myUI.paintCell(getGraphics(),this,pos);
        }

    public void repaint()
        {
        if(myUseRepaintManager)
        	myRepaintManager.repaint(this,-1);
        else
        	super.repaint();
        }

    public void repaintNow()
        {
        myUI.paint(getGraphics(),this);
        }

    public void clearLineHighlight()
        {
        Checker.assertSwingThread();
        myHighlightSelectedLine=HIGHLIGHT_NONE;
        repaintCell(mySelectedLine);
        }

    public Dimension getCellDims()
        {
        return getCellRect(0).getSize();
        }
    
    public Rectangle getCellRect(int line)
    	{
        Checker.assertSwingThread();
		Insets insets=getInsets();
		return new Rectangle(insets.left,
									   insets.top+(line-getScrollOffset())*getCellHeight(),
									   getBounds().width-insets.left-insets.right,
									   getCellHeight());
    	}

    public boolean isLocked(int line)
        {
        return JGTextAreaCell.isLocked(getLine(line));
        }
    
    /**
     * Refused for a non-editable area or a locked line, which gets focus on the area instead.
     * Otherwise, when the editor is not already on this line, it first commits the old line's
     * editor text, then moves the editor to the new cell and loads its text, colour and fitting
     * font. An editor already shown is moved rather than added again. The editor always receives
     * focus and a repaint.
     */
    private synchronized void editCell(int line)
        {
        Checker.assertSwingThread();
        if(!isEditable() || isLocked(line))
        	{
			super.requestFocus();
        	return;
        	}
        
        Component c=getCellEditor();
        
        if (!isEditingCell(line))
            {
			boolean isEditorActive=isEditingCell();
			
			// textAreaCell-Content speichern
			if (isEditorActive && getCellEditor() instanceof JGTextControl)
				{
				String text=((JGTextControl)c).getContent();
				myTextArray.set(mySelectedLine,text);
				}

			mySelectedLine=line;
			c.setBounds(getCellRect(line));
            
			// wenn Zeile mit Text geöffnet wird, erhält sie selben Textfarbe
            if(c instanceof JGTextControl2)
                {
                Color color=getAttributes(line).getColor();
                // Black is passed as null to setTextColor.
                if(Color.BLACK.equals(color)) color=null; 
                ((JGTextControl2)c).setTextColor(color);
                }
            
            // wenn Zeile mit Text geöffnet wird, dann soll dieser geladen werden
            if (c instanceof JGTextControl)
                {
                String text=myTextArray.get(line);
                // Text und passende Fontgröße setzen
                ((JGTextControl)c).setContent(text);
                c.setFont(findFontFor(text));
                }
            
            // Die Zelle bleibt disabled, wenn nicht noch editiert werden kann
            if( !(c instanceof JGTextAreaCell) || !((JGTextAreaCell)c).isLocked() ) 
                {
				// only add editor if there is no one. otherwise the new lin wouldnt be displayed
                if (!isEditorActive)
                    add(c);
                }
            }
		c.validate();
		c.requestFocus();
		c.repaint();
        }
    
    public synchronized void stopEditing()
        {
        Checker.assertSwingThread();
		// Copies the editor text back before removing the editor; the selected cell is repainted
		// even when nothing was being edited.
		if(isEditingCell())
			{
			if(getCellEditor() instanceof JGTextControl)
				{
				String text=((JGTextControl)getCellEditor()).getContent();
				myTextArray.set(mySelectedLine,text);
				}

			try
				{
				remove(getCellEditor());
				}
			catch(ArrayIndexOutOfBoundsException ex) { }
			}
		repaintCell(mySelectedLine);
        }

    public int makeLineVisible(int line)
        {
    	int newPos=myScrollPos;
        if(line<myScrollPos)									newPos=line;
        else if(line>=myScrollPos+getRowCount())		newPos=line-getRowCount()+1;
		
        if( newPos != myScrollPos)
        	{
            final int fnewPos=newPos;
            new JGSwingCmd()
                {
                    public void run()
                        {
                        scrollTo(fnewPos);
                        }
                }.goLater();
        	}
        return newPos;
        }

    /**
     * Extends the lists to cover the new visible window first, so the shifted selection index
     * stays within range.
     */
    public synchronized void scrollTo(int newPos)
        {
        Checker.assertSwingThread();
		if(myScrollPos==newPos) return;
		
		// sonst wird nicht richtig gescrollt, falls das Zeilenarray kleiner ist
		ensureCapacity(newPos+getRowCount());	
		
		int oldSelectedLine=mySelectedLine;
		mySelectedLine=mySelectedLine+(newPos-myScrollPos);

		// The editor stays on the same screen row, so the old line's text is saved and the line
		// now under that row is loaded.
		if (getCellEditor() instanceof JGTextControl && isEditingCell())
			{
			// ursprüngliche Zeile speichern
			String text=((JGTextControl)getCellEditor()).getContent();
			myTextArray.set(oldSelectedLine,text);
			// neuen Editor-Inhalt setzen
			((JGTextControl)getCellEditor()).setContent(myTextArray.get(mySelectedLine));
			}
		// scrollt erst wenn die Daten gesetzt sind
        if(myScrollPos!=newPos)
            {
            myScrollPos=newPos;
            repaint();
            }
        }

    public int getScrollOffset()
        {
        return myScrollPos;
        }
       
    public boolean isLineVisible(int line)
        {
        return (line>=myScrollPos && line<myScrollPos+getRowCount()); 
        }
    
    
	public void keyTyped(KeyEvent e)
		{
		// Consumed events are dropped; the others go through this area's own key processing so its
		// key listeners receive them.
		if(e.isConsumed()) return;
        Checker.assertSwingThread();
        processKeyEvent(e);
		}

	public void keyPressed(KeyEvent e)
		{
		if(e.isConsumed()) return;
        Checker.assertSwingThread();
        processKeyEvent(e);
		}

    public void keyReleased(KeyEvent e)
        {
        if(e.isConsumed()) return;
        Checker.assertSwingThread();
        processKeyEvent(e);
        }


    /**
     * Has an effect only for a JGTextControl2 editor; other editors ignore the listener.
     */
    public void addDocumentListener(DocumentListener documentListener)
        {
        if(getCellEditor() instanceof JGTextControl2)
            {
            Checker.assertSwingThread();
            ((JGTextControl2)getCellEditor()).getDocument().addDocumentListener(documentListener);
            }
        }
    
    /**
     * Applies to the editor and renderer as a whole, so every line is affected; repaints only when
     * the editor's alignment actually changed.
     */
    public void setHorizontalAlignment(int alignment)
        {
        Checker.assertSwingThread();
        boolean ok=false;
        if(getCellEditor() instanceof JTextField)
            {
            ok=alignment!=((JTextField)getCellEditor()).getHorizontalAlignment();
            ((JTextField)getCellEditor()).setHorizontalAlignment(alignment);
            }
		if(getCellRenderer() instanceof JTextField)
			((JTextField)getCellRenderer()).setHorizontalAlignment(alignment);

        if(ok)repaint();
        }

    public void setUpshift(boolean b)
        {
        Checker.assertSwingThread();
    	if(getCellEditor() instanceof JGTextAreaCell)			
    		((JGTextAreaCell)getCellEditor()).setUpshift(b);
    	else if(getCellEditor() instanceof JGComboboxEditor)			
    		((JGComboboxEditor)getCellEditor()).setUpshift(b);
    	}

    public void setDownshift(boolean b)
        {
    	if(getCellEditor() instanceof JGTextAreaCell)
            {
            Checker.assertSwingThread();
    		((JGTextAreaCell)getCellEditor()).setDownshift(b);
            }
    	}

    public void setMaxColumns(int maxColumns)
        {
        Checker.assertSwingThread();
    	if(getCellEditor() instanceof JGTextAreaCell)			
    		((JGTextAreaCell)getCellEditor()).setMaxColumns(maxColumns);
    	else if(getCellEditor() instanceof JGComboboxEditor)			
    		((JGComboboxEditor)getCellEditor()).setMaxColumns(maxColumns);
    	}
    
	public int getCellHeight()
		{
		// With a single visible row the cell takes the editor's minimum height instead of
		// myCellHeight.
		if(getRowCount()==1)
            {
            return getMinCellHeight();
            }
		else
            return myCellHeight;
		}

    /**
     * Holt die minimale Höhe der Zelle - 
     * ABER: Die Zellen-Dimension (getCellEditor().getCellDims()) 
     * muß ja, sofern sie größer als minHeight ist,
     * nicht unbedingt eingehalten werden !!
     * Deswegen nicht setBounds()... benutzen (nur direkt per myCellHeight)
     * 
     */
    public int getMinCellHeight()
        {
        Checker.assertSwingThread();
		Component c=getCellEditor();
		Dimension d = c.getMinimumSize();
		if(d==null)
			System.out.println("Komponente "+c.getClass().getName()+"#"+c.getName()+" hat keine MinimumSize");
		return d.height;
        }

    public void setCellHeight(int cellHeight)
        {
        // Listeners are notified only when the height actually changes.
        if(myCellHeight!=cellHeight)
            {
            myCellHeight=cellHeight;
            fireCellHeightChanged();
            }
        }

    public int getLineFromMouseEvent(MouseEvent e)
        {
        Checker.assertSwingThread();
        return getLineFromLocation(e.getPoint(),e.getComponent());
        }

    /**
     * Converts the point into this area's coordinates and divides by the cell height. Example: top
     * inset 0, cell height 20, offset 3, y 45 gives 45 / 20 + 3 = 5. A point at or below the
     * bottom inset steps back one line, and the result is clamped to the last stored line.
     */
    public int getLineFromLocation(Point p,Component parent)
        {
        p = SwingUtilities.convertPoint(parent, p, this);
        int line = (p.y - getInsets().top) / getCellHeight() + getScrollOffset();
        if (p.y >= getHeight() - getInsets().bottom)
            line--;

        if (line >= getLineCount())
            line = getLineCount() - 1;

        return line;
        }

    /**
     * Bei line<0 wird der Default verändert
     */
    public void setHorizontalAlignment(int alignment,int line)
		{
        ensureCapacity(line+1);
        setHorizontalAlignment(alignment);
		if(line<0 || alignment==javax.swing.JLabel.RIGHT)
            myDefaultAlignment=alignment;
        if(line>=0) myAlignment.set(line,new Integer(alignment));
		}

    public int getHorizontalAlignment(int line)
    	{
		// Negative or out-of-range lines fall back to the default alignment.
		if(line>=0 && line<myAlignment.size())
			return ((Integer)myAlignment.get(line)).intValue();
        else return myDefaultAlignment;
    	}
    
    /**
     * Repaints the whole area, and for the selected line also updates the editor's text colour so
     * an open edit matches.
     */
    public void setAttributes(DisplayAttributes displayAttributes,int line)
        {
		ensureCapacity(line+1);
        if(line>=0)
        	{
        	myDisplayAttributes.set(line,displayAttributes);
			repaint();
			
            // wenn noch eine Zeile gerade editiert wird, dann soll auch diese
            // Textfarbe angepaßt werden:
            Component c = getCellEditor();
            if(c instanceof JGTextControl2 && line==mySelectedLine)
                {
                Color color=getAttributes(line).getColor();
                if(Color.BLACK.equals(color)) color=null;
                ((JGTextControl2)c).setTextColor(color);
                }
        	}
    	}

    public DisplayAttributes getAttributes(int line)
    	{
        // Lines past the end get a fresh DisplayAttributes that is not stored.
        if(line<myDisplayAttributes.size())
			return (DisplayAttributes)myDisplayAttributes.get(line);
		else return new DisplayAttributes();
    	}

    /**
     * Selektiert den Inhalt des Textfeldes
     * 
     */
    public void selectTextInLine(int pos)
        {
        // Selects all text only when the given line is the one being edited.
        if(getCellEditor() instanceof JGTextControl2)
            {
            Checker.assertSwingThread();
            if(isEditingCell(pos))
                ((JGTextControl2)getCellEditor()).selectAll();
        	}
        }
    
	public void addCellHeightListener(CellHeightListener cellHeightListener)
		{
		myCellHeightListeners.add(cellHeightListener);
		// The new listener receives the current height immediately.
		cellHeightListener.cellHeightChanged(myCellHeight);
		}
	
	public void removeCellHeightListener(CellHeightListener cellHeightListener)
		{
		myCellHeightListeners.remove(cellHeightListener);
		}

	public void fireCellHeightChanged()
		{
		for(int i=0;i<myCellHeightListeners.size();i++)
			{
			CellHeightListener chl=(CellHeightListener)myCellHeightListeners.get(i);
			chl.cellHeightChanged(myCellHeight);
			}
		}
	
    public void processKeyEvent(KeyEvent e)
        {
        super.processKeyEvent(e);
        }
    
    public void setBounds(Rectangle rectangle)
        {
        super.setBounds(rectangle);
        // Keeps the editor sized to one cell whenever the area is resized.
        getCellEditor().setSize(getCellRect(0).getSize());
        }
    
    
    }
