/*
 * Builds a printable report from template pages. Design pages are registered first;
 * createDataPages clones each into a data page, and setData writes content into those clones.
 * createPrintPages clones the first data page into the printed child pages, lets formatData
 * produce overflow pages, then stamps page numbers on them. print and drawPage look up a child by
 * page index.
 */
package midevia;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

public class PduiRGPrintDocument extends PduiRGArea implements Printable
{

	/**
	 * Template pages in the order they were added; createDataPages clones each of them.
	 */
	private Vector myDesignPages = new Vector();
	private Vector myDataPages = new Vector();
	/**
	 * Passed to formatData during createPrintPages, so setGraphics must be called before that.
	 */
	private Graphics2D myGraphics = null;
	private int myPageNumber;


	public PduiRGPrintDocument(int ID, double x, double y)
	{
		super(ID, x, y, null);
	}

	public PduiRGPrintDocument()
	{
		this(0, 0, 0);
	}

	public java.awt.Graphics2D getGraphics()
	{
		return myGraphics;
	}

	public void setGraphics(Graphics2D graphics)
	{
		myGraphics = graphics;
	}

	public void addDesignPage(PduiRGArea child)
	{
		myDesignPages.add(child);
	}

	public void addPage(PduiRGArea child)
	{
		super.add(child);
	}

	public void newPage()
	{
	}

	public PduiRGTable createPageWithTable(String address, PduiRGPage page)
	{
		// Returns null while no data pages exist; otherwise it appends a clone of the first data
		// page and returns the table found in that clone at the given address.
		if (myDataPages.size() > 0)
		{
			PduiRGPage dataPage = (PduiRGPage) myDataPages.elementAt(0);
			PduiRGArea area = (PduiRGArea) dataPage.clone();
			this.addPage(area);

			return (PduiRGTable) area.getChildAreaByAddress(address);
		}

		return null;
	}

	public void addDesignPage(PduiRGPage page)
	{
		myDesignPages.addElement(page);
	}

	public void createDataPages()
	{
		for (int i = 0; i < myDesignPages.size(); i++)
		{
			myDataPages.addElement(((PduiRGArea) myDesignPages.elementAt(i)).clone());
		}
	}

	public void createPrintPages()
	{

		// Needs createDataPages to have run first: with no data pages, elementAt(0) throws
		// ArrayIndexOutOfBoundsException.
		PduiRGArea page = (PduiRGArea) ((PduiRGArea) myDataPages.elementAt(0)).clone();
		this.addPage(page);
		// formatData returns the overflow page until all data is placed
		while (page != null)
		{
			page = page.formatData(myGraphics);
		}
		// Numbering runs after the formatData loop ends; with three children the second gets "$S"
		// = "2" and "$V" = "2/3".
		for (int i = 0; i < this.getNumberOfChildren(); i++)
		{
			this.getChildByID(i).setData("$S", Integer.toString(i + 1));
			this.getChildByID(i).setData("$V", Integer.toString(i + 1) + "/" + Integer.toString(this.getNumberOfChildren()));
		}

	}

	public void setData(int pageIndex, String address, String content)
	{
		for (int i = 0; i < myDataPages.size(); i++)
		{
			PduiRGArea child = (PduiRGArea) myDataPages.elementAt(i);
			child.setData(address, content);
		}
	}

	public int size()
	{
		return super.getNumberOfChildren();
	}

	public void drawPage(Graphics2D g, int pageIndex)
	{
		PduiRGArea child;

		child = super.getChildByID(pageIndex);
		if (child != null)
		{
			child.draw(g, true);
		}
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{

		PduiRGArea child;

		child = super.getChildByID(pageIndex);
		// An index with no child tells the print job there are no more pages; each existing child
		// is printed as its own page 0.
		if (child == null)
		{
			return Printable.NO_SUCH_PAGE;
		}
		else
		{
			return child.print(g, pageFormat, 0);
		}
	}

}
