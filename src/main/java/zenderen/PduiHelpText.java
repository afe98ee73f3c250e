/*
 * Holds a help document as numbered entries, each made of a tag (the tab name), a text and a hide
 * flag, stored in three parallel lists that add, setText and read keep the same length. Lookups by
 * tag use the first matching entry. Out-of-range indexes fall back to the first text, or to ""
 * when there are no texts. write emits the count followed by tag, text and flag per entry. read
 * replaces all three lists and reads the flag only for stream protocol 57 or later, defaulting it
 * to false before that.
 */
package zenderen;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import garvinia.GarviNia;
import garvinia.JGInputStream;

public class PduiHelpText implements Cloneable
{
	/**
	 * Index i in each of the three lists describes the same entry.
	 */
	private ArrayList<String> myTexts   =new ArrayList<String>();
	private ArrayList<String> myTags    =new ArrayList<String>();
	private ArrayList<Boolean> myHideFlags=new ArrayList<Boolean>();
	
	/**
	 * The lists are copied so that adding to or removing from the clone's lists leaves the
	 * original unchanged; on CloneNotSupportedException a dialog is shown and null is returned.
	 */
	protected Object clone()
	{
		PduiHelpText result=null;
		try
		{
			result= (PduiHelpText)super.clone();
			result.myTexts   =(ArrayList<String>)myTexts.clone();
			result.myTags    =(ArrayList<String>)myTags.clone();
			result.myHideFlags=(ArrayList<Boolean>)myHideFlags.clone();
		} catch (CloneNotSupportedException e)
		{
			JOptionPane.showMessageDialog(null,e);
		}
		return result;
	}
	
	public void assign(PduiHelpText h)
	{
		// Replaces this object's entries with copies of the other object's lists, so later changes
		// to either do not affect the other.
		myTexts   =(ArrayList<String>)h.myTexts.clone();
		myTags    =(ArrayList<String>)h.myTags.clone();
		myHideFlags=(ArrayList<Boolean>)h.myHideFlags.clone();
	}
	
	public void add(String tag,String text,boolean hideFlag)
	{
		myTags.add(tag);
		myTexts.add(text);
		myHideFlags.add(Boolean.valueOf(hideFlag));
	}
	
	public int getTextCount()
	{
		return myTags.size();
	}
	
	/**
	 * Example: with texts ["a","b"], getText(5) and getText(-1) both return "a"; with no texts
	 * they return "".
	 */
	public String getText(int i)
	{
		if (i>=0 && i<myTexts.size()) return myTexts.get(i);
		return myTexts.isEmpty()?"":myTexts.get(0);
	}
	
	public boolean isHidden(int i)
	{
		// An index that is out of range, or an empty flag list, counts as not hidden.
		if (myHideFlags.size()==0 || i<0 || i>=myHideFlags.size())
			return false;
		else
			return myHideFlags.get(i).booleanValue();
	}
	
	public boolean isHidden(String tabname)
	{
		// An unknown tab name gives index -1, so this returns false and getText(String) falls back
		// to the first text.
		return isHidden(findTab(tabname));
	}
	
	public String getText(String tabname)
	{
		return getText(findTab(tabname));
	}
	
	/**
	 * Updates the first entry with this tag, or appends a new entry with the hide flag false when
	 * the tag is absent.
	 */
	public void setText(String tabname,String content)
	{
		int i=findTab(tabname);
		if (i>=0 && i<getTextCount() && getTextTag(i).equals(tabname))
			myTexts.set(i,content);
		else	
			add(tabname,content,false);
	}
	
	/**
	 * Linear search by exact tag, returning the first match, or -1 when there is none.
	 */
	private int findTab(String tabname)
	{
		for (int i=0;i<getTextCount();i++)
		{
			if (getTextTag(i).equals(tabname))
				return i;
		}
		return -1;
	}
	
	public String getTextTag(int i)
	{
		// Unlike getText, this has no fallback: an out-of-range index throws
		// IndexOutOfBoundsException.
		return myTags.get(i);
	}
	
	public void write(OutputStream out,Charset charset)
	{
		// Layout: entry count, then tag string, text string and hide flag for each entry, with the
		// strings encoded in the given charset.
		GarviNia.writeInt (out,myTexts.size());
		for (int i=0;i<myTexts.size();i++)
		{
			GarviNia.writeString(out,myTags.get(i),charset);
			GarviNia.writeString(out,myTexts.get(i),charset);
			GarviNia.writeBool(out,myHideFlags.get(i).booleanValue());
		}
	}

	public void read(JGInputStream in) throws IOException
	{
		myTexts =new ArrayList<String>();
		myTags  =new ArrayList<String>();
		myHideFlags=new ArrayList<Boolean>();

		// The count comes from the stream; entries are read back in the order write produced them.
		int size=in.readInt();
		for (int i=0;i<size;i++)
		{
			myTags.add(in.readString());
			myTexts.add(in.readString());
			if (in.getProtocol()>=57)
				myHideFlags.add(Boolean.valueOf(in.readBool()));
			else
				myHideFlags.add(Boolean.valueOf(false));
		}
	}
	
	/**
	 * Opens the editor dialog on this object and returns its result.
	 */
	public boolean edit(JFrame parent)
	{
		PduiHelpTextEditorDlg editor=new PduiHelpTextEditorDlg(this,parent);
		
		return editor.run();
	}

	/**
	 * No entries at all count as empty; two empty texts, or one non-empty text, do not.
	 */
	public boolean isEmpty()
	{
		// a single empty text is not empty if it is hidden
		return myTexts.size()==0 
		  ||   myTexts.size()==1 && myTexts.get(0).length()==0 && !myHideFlags.get(0).booleanValue();
	}
}
