/*
 * Imports a form description into the builder as a design-time group of controls. run gets the
 * file from the chooser or the caller, and doImport has the native externalParser turn it into a
 * text buffer that is read back with JGInputStream. The buffer is read strictly in order: field
 * count, main group size in cells, each field record, screen records, then hotkeys. Cell
 * coordinates become pixels through the standard cell of the main group's layout, so that group
 * must exist before any field is placed. Most steps assert that they run on the Swing thread.
 */
package zenderen;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.filechooser.FileFilter;

import garvinia.Assertion;
import garvinia.Checker;
import garvinia.JGInputStream;

public class MaskImporter
{
	/**
	* JFileChooser initialisieren
	*/
	public MaskImporter(PduiBuilder b)
	{
		myBuilder=b;
		myOpenGroups=new ArrayList();
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();

		myImportedFields= new ArrayList();
		myFileChooser = new JFileChooser();
		// The chooser starts in the process's working directory, made absolute so the dialog shows
		// a full path.
		myFileChooser.setCurrentDirectory( new File ( ".").getAbsoluteFile());
		myFileChooser.setFileFilter(new PduiFileFilter());
	}
	/**
	 * Ruft MaskImporter#doImport auf
	 * @param f null falls der FileChooser geöffnet werden soll.
	 * Ansonsten enthält f den zu importierenden File
	 * @return Der Name des Files falls es erfolgreich importiert wurde ansonsten null
	 */
	public String run(File f)
	{
		
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();
		// A given file means silent mode: no chooser is shown, and parser errors go to standard
		// output instead of a dialog.
		boolean silent = f!=null;

		//FileDialog anzeigen
		if(silent==false)
			if(myFileChooser.showOpenDialog(myBuilder)==myFileChooser.APPROVE_OPTION)
			{
				f=myFileChooser.getSelectedFile();
			}
			else
			{
				// Cancelling the chooser imports nothing and returns null, the same result as a
				// failed import.
				return null;
			}
		if(doImport(f.getAbsolutePath(),silent)) 	return f.getName();
		else return null;
	}
	/**
	* Fügt eine Komponente in die Hauptgruppe ein.
	* @param c Die einzufügende Komponente
	* @param pos Eine Position relativ zur nullpunkt des Bildschirms [Pixel]
	*/
	private void insertControl(PduiControl c,Point pos)
	{
			//Zum Group hinzufügen
			c.setBuilder(myBuilder);
			// Each control gets the builder, the design-time flag and its pixel position before it
			// joins the imported main group.
			c.setDesignTime(true);
			c.setLocation(pos);

			myMainGroup.add(c);
	}
	private Dimension getStandardCell()
	{
		// The standard cell comes from the main group's layout, so there is none before
		// createMainGroup; the cast also requires that layout to be a PduiLayout4GL.
		Assertion.enforce(myMainGroup!=null,"Main group is null");
		return ((PduiLayout4GL) myMainGroup.getComponent().getLayout()).getStandardCell();
	}
	/**
	 * Multiplies the cell column and row by the cell size: with an 8x16 cell, (3,2) gives pixel
	 * (24,32).
	 */
	private Point computeScreenPos(int x,int y)
	{
		//4GL-Zellkoordinaten in Pixel umrechnen
		return new Point ((x)*getStandardCell().width,(y)*getStandardCell().height);
	}
	private PduiControl importButton(int x,int y,int width,String name,String hotKey)
	{
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();
		PduiButton button= new PduiButton("_");
		button.setName(name);
		// The button starts at its minimum size, and then its height is forced to exactly one
		// cell.
		Rectangle shape= new Rectangle (new Point(0,0),button.getComponent().getMinimumSize());

		//4gl:Höhe 1
		shape.height=getStandardCell().height;
		button.setShape(shape);

		// A null or empty hot key leaves the button without an assigned key.
		if(hotKey!=null && hotKey.length()>0) button.setAssignedKey(new PduiKey(hotKey));

		// Buttons are placed one cell left of the given column, so x=3 lands at 2 times the cell
		// width; edit fields and labels use x unchanged.
		insertControl( button, computeScreenPos(x-1,y));

		return button;
	}
	private PduiControl importCombo(int x,int y,int width,String name,boolean noEntry,String hotKey,boolean isRequired,boolean isUpshift,boolean isDownshift,boolean isAutonext,String inputMask,ArrayList possibleValues,ArrayList enabledKeys)
	{
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();
		PduiMatchedEdit edit = new PduiMatchedEdit(width,width);
		edit.setName(name);
		edit.setEditable(!noEntry);
		edit.setRequired(isRequired);
		edit.setUpshift(isUpshift);
		edit.setDownshift(isDownshift);
		edit.setAutonext(isAutonext);
		edit.setInputMask(inputMask);

		Rectangle shape= new Rectangle (new Point(0,0),edit.getComponent().getMinimumSize());
		edit.setShape(shape);

		//PossibleValues
		for(int i=0;i<possibleValues.size();i+=2)
		{
			// The list is flat pairs, so entries i and i+1 form one pair; importField always adds
			// two strings per pair, which keeps i+1 in range.
			edit.getValidator().addPossibleValue((String) possibleValues.get(i),(String) possibleValues.get(i+1));
		}
		for(int i=0;i<enabledKeys.size();i++)
		{
			edit.addEnabledKey((String) enabledKeys.get(i));
		}

		if(hotKey!=null && hotKey.length()>0)	edit.setAssignedKey(new PduiKey(hotKey));

		insertControl( edit, computeScreenPos(x,y));

		return edit;
	}
	private PduiControl importEditField(int x,int y,int width,String name,boolean noEntry,boolean isRequired,boolean isUpshift,boolean isDownshift,boolean isAutonext,boolean isPassword,int lines,String inputMask,ArrayList possibleValues,ArrayList enabledKeys)
	{
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();
		PduiEditText edit = new PduiEditText(width,width);
		edit.setName(name);
		edit.setEditable(!noEntry);
		edit.setRequired(isRequired);
		edit.setUpshift(isUpshift);
		edit.setDownshift(isDownshift);
		edit.setAutonext(isAutonext);
		edit.setLines(lines);
		edit.setInputMask(inputMask);
		edit.setIsPassword(isPassword);

		//PossibleValues
		for(int i=0;i<possibleValues.size();i+=2)
		{
			edit.getValidator().addPossibleValue((String) possibleValues.get(i),(String) possibleValues.get(i+1));
		}
		for(int i=0;i<enabledKeys.size();i++)
		{
			edit.addEnabledKey((String) enabledKeys.get(i));
		}
		

		//Zum Group hinzufügen
		insertControl( edit, computeScreenPos(x,y));

		return edit;
	}
	private PduiControl importLabel(int x,int y,String text)
	{
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();
		//Label erstellen und auf die Position setzen
		PduiStaticText label = new PduiStaticText(text);

		insertControl(label,computeScreenPos(x,y));

		return label;
	}
	private PduiControl importField(JGInputStream in) throws IOException
	{
		// The leading int tags the record type and decides which values follow; NEW_LINE carries
		// none and yields null.
		int fieldType=in.readInt();
		switch(fieldType)
		{
			case NEW_LINE:
				break;
			case EDIT_FIELD:
				//Field lesen
				String    name = in.readString();
				int          x = in.readInt();
				int          y = in.readInt();
				int      width = in.readInt();
				boolean noEntry = in.readBool();
				// The first true flag wins: a record marked both combo and button becomes a combo,
				// and password and lines are read in every case but used only for plain edit
				// fields.
				boolean  isCombo= in.readBool();
				boolean isButton= in.readBool();
				boolean isRequired= in.readBool();
				boolean   isUpshift= in.readBool();
				boolean   isDownshift= in.readBool();
				boolean   isAutonext= in.readBool();
				boolean   isPassword= in.readBool();
				int 		  lines=in.readInt();
				String hotKey=in.readString();
				String inputMask=in.readString();
				int size=in.readInt();
				// Each count announces pairs, so a size of 2 reads four strings, stored flat in
				// read order.
				ArrayList possibleValuesToFrom=new ArrayList();
				for(int i=0;i<size;i++)
				{
					possibleValuesToFrom.add(in.readString());
					possibleValuesToFrom.add(in.readString());
				}
				size=in.readInt();
				ArrayList enabledKeys = new ArrayList	();
				for(int i=0;i<size;i++)
					enabledKeys.add(in.readString());

				if(isCombo)
				{
					return importCombo(x,y,width,name,noEntry,hotKey,isRequired,isUpshift,isDownshift,isAutonext,inputMask,possibleValuesToFrom,enabledKeys);
				}
				else if (isButton)
				{
					return importButton(x,y,width,name,hotKey);
				}
				else
				{
					return importEditField(x,y,width,name,noEntry,isRequired,isUpshift,isDownshift,isAutonext,isPassword,lines,inputMask,possibleValuesToFrom,enabledKeys);
				}
			case LABEL_FIELD:
				//Text lesen
				String text=in.readString();
				// Label records carry the text first and then the position, the reverse of edit
				// field records.
				x=in.readInt();
				y=in.readInt();
				return importLabel(x,y,text);
			default:
			{
				//Prüfen ob aufgerufen aus immer dem GUI-Thread
				Checker.assertSwingThread();
			// An unknown tag shows an error dialog and falls through to return null; nothing more
			// is read for this record.
			JOptionPane.showMessageDialog(myBuilder,
				"Interner Fehler oder Versionskonflikt",
								      "Fehler",
				JOptionPane.ERROR_MESSAGE);
			}
	}
	// NEW_LINE and unknown tags reach this point, so the caller receives null for them.
	return null;

	}
	private void importKeys(JGInputStream in) throws IOException
	{
		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();
		int size=in.readInt();
		String key;
		String text;
		for(int i=0;i<size;i++)
		{
			key=in.readString();
			text=in.readString();
			// F1 is skipped in any letter case, but the loop index is still passed on, so
			// numbering keeps gaps: with keys F1 and F2, F2 gets index 1.
			if(key.toLowerCase().equals("f1"))
			{
				//F1 nicht in die Liste aufnehmen
				continue;
			}
			myBuilder.getHotkeyOptions().add(new PduiKey(key), new PduiKey(key),false,text,"",i);


		}

	}
	private void createMainGroup(JGInputStream in) throws IOException
	{
		// Width and height are given in cells.
		int width=in.readInt();
		int height=in.readInt();

		myMainGroup =new PduiGroup(4);
		myMainGroup.setBuilder(myBuilder);

		// Cells become pixels, plus 4 on each axis: 80x25 cells with an 8x16 cell give 644x404.
		// This needs myMainGroup assigned first, since getStandardCell reads its layout.
		Rectangle shape = new Rectangle(0,0,width*getStandardCell().width+4,height*getStandardCell().height+4);

		myMainGroup.setShape(shape);
		myMainGroup.setDesignTime(true);

		// The imported group becomes a child of the builder's main group, inside the workspace
		// that doImport has just created.
		myBuilder.getMainGroup().add(myMainGroup);
	}
	private boolean doImport(String filename,boolean silent)
	{

		//Prüfen ob aufgerufen aus immer dem GUI-Thread
		Checker.assertSwingThread();

		JGInputStream in;
		ProgressMonitor progress=null;
		StringBuffer stream=new StringBuffer();
		// On success the parser fills the buffer with the form data; on failure it fills it with
		// the error text that is shown or printed below.
		if(externalParser(filename,stream)==false)
		{
			if(silent)
			{
				System.out.println("Fehler: "+stream);
			}
			else
			{
				JOptionPane.showMessageDialog(myBuilder,
					stream,
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		else
		{
			try
			{
				// The buffer is turned into bytes with windows-1252, the charset JGInputStream reads strings with.
				in=new JGInputStream(new ByteArrayInputStream(stream.toString().getBytes("windows-1252")));
				// A fresh workspace replaces the current one; if the builder refuses, the import
				// stops before anything is read or hidden.
				if(myBuilder.newWorkspace(new PduiGroup(2,10,true))==false) return false;

				//Damit das Löschen und Anfügen der Gruppe nicht flackert etc. wird die UI einfach nicht gezeichnet
				myBuilder.getMainGroup().getComponent().setVisible(false);

				// The record count is also the progress maximum, so setting i+1 after each field
				// reaches it exactly at the last record.
				int numberOfFields=in.readInt();
				progress
					= new ProgressMonitor(myBuilder, "Maske wird importiert", null, 0, numberOfFields);
				progress.setProgress(0);

				// This must run before the field loop, because it reads the group size and creates
				// the group that computeScreenPos depends on.
				createMainGroup(in);
				for(int i=0;i<numberOfFields;i++)
				{
					// Null results from NEW_LINE or unknown records are stored too, so the list
					// keeps one entry per record.
					myImportedFields.add(importField(in));
					progress.setProgress(i+1);
				}

				PduiLayout4GL layout4gl=(PduiLayout4GL) myMainGroup.getComponent().getLayout();
				// Once all fields are in, the group is resized to the size its layout prefers.
				myMainGroup.setSize(layout4gl.preferredLayoutSize(myMainGroup.getComponent()));
				progress.close();

				//Screenrecords einlesen
				myBuilder.getScreenRecordManager().read(in);
				//Keys einlesen
				importKeys(in);

				//Namen vergeben
				myBuilder.rehashMembers();

				myBuilder.getSpaceManager().ensureVisibility();

				myBuilder.repaint();
			}
			catch(IOException e)
			{
				// The monitor is still null if reading failed before the field count was known.
				if(progress!=null) progress.close();
				//UI wieder anzeigen
				myBuilder.getMainGroup().getComponent().setVisible(true);
				// On a read error the UI is shown again before the dialog, and this dialog appears
				// even in silent mode.
				JOptionPane.showMessageDialog(myBuilder,
					"Beim Lesen der Daten ist ein Fehler aufgetreten",
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		//UI wieder anzeigen
		myBuilder.getMainGroup().getComponent().setVisible(true);
		return true;
	}
	//******************MEMBERS************************
	PduiBuilder myBuilder;
	PduiGroup myMainGroup;
	private JFileChooser myFileChooser;
	private ArrayList myOpenGroups;
	private ArrayList myImportedFields;

	private class PduiFileFilter extends FileFilter
	{
		public String getDescription()
		{
			return "4GL Forms (*.per)";
		}
		public boolean accept(File f)
		{
			// Accepts only an all-lower or all-upper .per suffix, so other casings such as .Per
			// are hidden; directories stay visible so the user can navigate.
			return	f.isDirectory() ||
							f.getName().endsWith(".per") ||
							f.getName().endsWith(".PER");
		}
	}

	/**
	 * Record type tags that open each field record in the parser output.
	 */
	private static final int NEW_LINE=0;
	private static final int EDIT_FIELD=1;
	private static final int LABEL_FIELD=2;

	static{
		// The library loads once when the class initialises; if it is missing, class
		// initialisation fails.
		System.loadLibrary("prfimportdll");
	}
	/**
	 * Takes a form file path and appends either the parsed data or an error message to stream,
	 * returning whether parsing succeeded.
	 */
	private static native boolean externalParser(String filename,StringBuffer stream);
}
