package zenderen;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.FocusManager;

import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;

/**
 * Base class for controls that show several lines of a screen record in one scrollable area
 * (PduiEditText, PduiCheckBox, PduiImage). The line count is the number of visible rows; the area
 * may hold more lines, which are reached by scrolling.
 */
public abstract class PduiMultiLineControl extends PduiControl
{
	private int			myLines			= 1;
	private String		myColumnName;
	/**
	 * Only streams of protocol 14 to 20 carry this button; nothing uses it any more.
	 */
	private PduiButton	myDisabledKlickButton;

	/**
	 * The area of the subclass; null while a control is being loaded.
	 */
	public abstract JGScrollableArea getScrollableArea();

	/**
	 * PduiControl's part, then the line count.
	 */
	public void write(OutputStream out) throws IOException
	{
		write(out, 0);
	}

	/**
	 * Like write(out), but the line count goes to the given stream extension (0 = main part).
	 */
	public void write(OutputStream out, int extension) throws IOException
	{
		super.write(out);
		if (extension != 0 && out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(extension);
		GarviNia.println(out, myLines);
		if (extension != 0 && out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(0);
	}

	/**
	 * Mirrors write(out): the line count is read only from protocol since on; older streams keep
	 * one line.
	 */
	protected void read(JGInputStream in, int since) throws IOException
	{
		read(in, since, 0);
	}

	/**
	 * Mirrors write(out, extension): a non-zero extension is read only when the stream holds it.
	 */
	protected void read(JGInputStream in, int since, int extension) throws IOException
	{
		super.read(in);
		if (in.getProtocol() >= since && (extension == 0 || in.useExtension(extension)))
		{
			myLines = in.readInt();
		}
		if (extension != 0) in.useExtension(0);
	}

	public int getLineCount()
	{
		return myLines;
	}

	/**
	 * Sets the number of visible lines; the area keeps at least as many.
	 */
	public void setLines(int lines)
	{
		myLines = lines;
		if (getScrollableArea() != null) getScrollableArea().setRows(lines);
	}

	/**
	 * Number of lines the area holds, including those scrolled out of view.
	 */
	public int getScrollLineCount()
	{
		return getScrollableArea().getLineCount();
	}

	public String getLine(final int line)
	{
		// Die Flaeche liest ihre Zeilen nur im Swing-Thread; der Input-Manager fragt aus seinem Worker
		return (String) new JGSwingCmd()
		{
			public Object runWithReturn()
			{
				return getScrollableArea().getLine(line);
			}
		}.go();
	}

	public int getSelectedLine()
	{
		return getScrollableArea().getSelectedLine();
	}

	public void setSelectedLine(int n)
	{
		setSelectedLine(n, false, true);
	}

	/**
	 * Marks the line (as the current row of a screen record: fullLineHighlight) and opens its editor (allowEdit).
	 */
	public void setSelectedLine(final int n, final boolean fullLineHighlight, final boolean allowEdit)
	{
		new JGSwingCmd()
		{
			public void run()
			{
				getScrollableArea().selectLine(n, fullLineHighlight, allowEdit);
			}
		}.go();
	}

	/**
	 * The text printed for a line of the screen record.
	 */
	public String getPrintingLine(int line)
	{
		return getLine(line);
	}

	/**
	 * Scrolls the area so that the line is visible and returns the new scroll position.
	 */
	public int makeLineVisible(int line)
	{
		return getScrollableArea().makeLineVisible(line);
	}

	/**
	 * Inserts count empty lines after line.
	 */
	public void insertLines(int line, int count)
	{
		getScrollableArea().insertLines(line, count);
	}

	/**
	 * Removes a line: the following lines move up, the area holds one line less (never fewer than
	 * the visible rows).
	 */
	public void removeLine(int line)
	{
		JGScrollableArea area = getScrollableArea();
		int last = area.getLineCount() - 1;
		for (int i = line + 1; i <= last; i++)
		{
			area.setTextLine(area.getLine(i), i - 1);
			area.setHorizontalAlignment(area.getHorizontalAlignment(i), i - 1);
		}
		if (last >= line)
		{
			area.setTextLine("", last);
			area.setCapacity(last);
		}
	}

	/**
	 * Every second line gets the configured colour offset, or none.
	 */
	public void setSecondLineHighlight(boolean flag)
	{
		getScrollableArea().setSecondLineHighlight(flag ? getOptions().secondLineHighlight : new DiffColor());
	}

	public boolean isEditable()
	{
		return getScrollableArea().isEditable();
	}

	public void setAttributes(DisplayAttributes attributes, int line)
	{
		getScrollableArea().setAttributes(attributes, line);
	}

	/**
	 * Column heading when the screen record is printed; the control's name until the backend
	 * sets one.
	 */
	public String getColumnName()
	{
		return myColumnName != null ? myColumnName : getName();
	}

	public void setColumnName(String name)
	{
		myColumnName = name;
	}

	/**
	 * Hidden or invisible controls give no column when the screen record is printed.
	 */
	public boolean isVisibleForPrinting()
	{
		return !isHidden() && isVisible();
	}

	/**
	 * Ausserhalb einer 4GL-Eingabe (z.B. im Eigenschaften-Dialog des Designers, der den
	 * Input-Manager als Fokusmanager abmeldet) setzt ein Klick den Cursor selbst in die Zeile;
	 * sonst tut es der Input-Manager.
	 */
	public void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);
		JGScrollableArea area = getScrollableArea();
		if (!isDesignTime() && area != null && !(FocusManager.getCurrentManager() instanceof PduiInputManager))
			area.selectLine(Math.max(0, area.getLineFromMouseEvent(e)));
	}

	public void setDisabledKlickButton(PduiButton button)
	{
		myDisabledKlickButton = button;
	}
}
