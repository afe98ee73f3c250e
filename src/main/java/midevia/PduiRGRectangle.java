/*
 * Rectangle area with a one-wide black border, no fill and a white fill colour by default. It
 * writes itself as an "<arearectangle>" block holding the base class's data and children, closed
 * by "<end>", and hands every other call to the base class.
 */
package midevia;

import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.PrintWriter;

public class PduiRGRectangle extends PduiRGArea implements Cloneable
{

	public PduiRGRectangle(int ID, double x, double y, PduiRGArea parent)
	{
		super(ID, x, y, parent);
		super.setBorderWidth(1);
		super.setIsFilled(false);
		super.setBorderColor(java.awt.Color.black);
		super.setFillColor(java.awt.Color.white);
	}

	public Object clone()
	{
		PduiRGRectangle result = (PduiRGRectangle) super.clone();
		return result;
	}

	@Override
	public void write(PrintWriter out)
	{
		try
		{
			out.println("<arearectangle>");
			super.writeData(out);
			super.writeChildren(out);
			out.println("<end>");
		}
		catch (Exception e)
		{
			// Errors while writing are printed and not passed on to the caller.
			e.printStackTrace();
		}
	}

	public void read(BufferedReader reader)
	{
		// A null reader is ignored.
		if (reader != null)
		{
			super.read(reader);
		}
	}

	public void readMyValue(String address, String value)
	{
	}

	public void setData(String address, String content)
	{
		super.setData(address, content);
	}

	public void draw(Graphics2D g, boolean isPrinting)
	{
		super.draw(g, isPrinting);
	}

	@Override
	public void editProperties(Graphics2D g)
	{
		super.editProperties(g);
	}
}
