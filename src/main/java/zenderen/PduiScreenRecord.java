/*
 * Binds a named list of fields to the controls of a frame, either as a single-row record (dim 1)
 * or as a screen array of dim rows, and keeps row selection, scroll offset and a vertical
 * JScrollBar in step with those controls. write and read persist the name, dimension, flags and
 * fields, plus cell height and description as protocol extensions, and gete4glTemplate turns the
 * same data into a text skeleton. Most methods index myAssociatedControls, so associateControls
 * must run first. With distinct lines (one single-line control per row), rows scrolled off screen
 * are kept as text in myScrollBuffer; otherwise multi-line controls scroll themselves. Swing work
 * is queued through JGSwingCmd, and this record's listener is taken off the scrollbar while values
 * are set in code so adjustmentValueChanged does not fire back.
 */
package zenderen;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import garvinia.Assertion;
import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;

import midevia.PduiRGBuilder;
import midevia.PduiRGMatchcodeTable;

/**
 * Listens to its own scroll bar as an AdjustmentListener, so every programmatic change to that bar
 * has to detach this listener first.
 */
public class PduiScreenRecord implements Cloneable, AdjustmentListener {
	/**
	 * Gives the constructor's default for myIsDesignedWithScrollbar.
	 */
	private static final boolean SCROLLBAR_ALWAYS_VISIBLE = true;
	private String myName;
	/**
	 * Number of rows shown on screen; 1 means a plain record, more means a screen array.
	 */
	private int myDim;
	private ArrayList myFields; //of String
	/**
	 * Indexed [field][screen row] and filled by associateControls; an entry stays null when that
	 * field's control count did not match myDim.
	 */
	private PduiControl[][] myAssociatedControls;
	/**
	 * Maps each field name to an ArrayList of row texts indexed by absolute row, used only in
	 * distinct-line mode.
	 */
	private Hashtable myScrollBuffer;  // of ArrayList
	/**
	 * Absolute row index; in distinct-line mode it already includes myScrollOffset.
	 */
	private int mySelectedIndex;
	private JScrollBar myScrollBar;
	/**
	 * Group that holds the scroll bar: either a wrapper group built in createScrollBar or a
	 * grandparent group that already had one.
	 */
	private PduiGroup myScrollBarGroup;
	/**
	 * Absolute index of the first row shown on screen.
	 */
	private int myScrollOffset;
	/**
	 * Count of data rows; sets the scroll bar maximum in computeScrollRange.
	 */
	private int myRowCount;
	private boolean myIsDesignedWithScrollbar;
	private boolean myIsDesignedWithFullLineHighlight;
	/**
	 * Last (control, line) chosen in non-distinct setSelectedIndex, so that picking the same line
	 * again can skip repainting every field.
	 */
	private PduiFocusPos myLastFocusedControl;
	/**
	 * 0 means fall back to the global cell height in getCellHeight.
	 */
	private int myCellHeight=0;
	private String myDescription;
	private String myRgdFile;
	private String myMergeString;
	
	/**
	 * The copy shares controls, scroll buffer and scroll bar group with this record but gets its
	 * own field list, so add on the clone leaves the original untouched. Selection, scroll offset,
	 * scroll bar and last focus are reset.
	 */
	public Object clone() {
		PduiScreenRecord result=null;
		try{
			result = (PduiScreenRecord)super.clone();
			result.myFields = (ArrayList)myFields.clone();
			result.mySelectedIndex=0;
			result.myScrollBar = null;
			result.myScrollOffset=0;
			result.myIsDesignedWithScrollbar = myIsDesignedWithScrollbar;
			result.myIsDesignedWithFullLineHighlight = myIsDesignedWithFullLineHighlight;
			result.myLastFocusedControl = null;
			result.myCellHeight= myCellHeight;
		}
		catch(CloneNotSupportedException e){
			// Object.clone does not throw here because the class implements Cloneable; if it did,
			// null would be returned after the dialog.
			JOptionPane.showMessageDialog(null,e);
		}
		return result;
	}

	/**
	 * Starts as a one-row record with no rows and no associated controls.
	 */
	public PduiScreenRecord(String name){
		myFields = new ArrayList();
		myName = name;
		myDim = 1;
		myScrollOffset=0;
		myRowCount=0;
		myIsDesignedWithScrollbar=SCROLLBAR_ALWAYS_VISIBLE;
		myIsDesignedWithFullLineHighlight = false;
		myLastFocusedControl = null;
	}
	public PduiScreenRecord(){
		this((String)null);
	}

	/**
	 * The order must match read: name, dim, scrollbar flag, highlight flag, field count, then each
	 * field. Only a JGOutputStream receives cell height (extension 49) and description (extension
	 * 51), and the extension is reset to 0 afterwards so later data is written plainly.
	 */
	public void write(OutputStream out, Charset charset){
		GarviNia.writeString(out,myName,charset);
		GarviNia.println(out,myDim);
		GarviNia.writeBool(out,myIsDesignedWithScrollbar);
		GarviNia.writeBool(out,myIsDesignedWithFullLineHighlight);
		GarviNia.println(out,myFields.size());
		for(int i=0; i<myFields.size(); i++){
			GarviNia.writeString(out,(String)myFields.get(i), charset);
		}
		if(out instanceof JGOutputStream){
			((JGOutputStream)out).useExtension(49);
			GarviNia.println(out,myCellHeight);
			((JGOutputStream)out).useExtension(51);
			GarviNia.writeString(out,myDescription,charset);
			((JGOutputStream)out).useExtension(0);
		}
	}
	public void add(String fieldName){
		myFields.add(fieldName);
	}
	/**
	 * Items missing from older protocols keep their constructor defaults. For example, protocol 30
	 * reads the scrollbar flag but not the highlight flag. Fields are appended through add, so
	 * reading into a record that already has fields extends its list.
	 */
	public void read(JGInputStream in) throws IOException {
		myName = in.readString();
		myDim = in.readInt();
		if(in.getProtocol() >= 25 ){
			myIsDesignedWithScrollbar = in.readBool();
		}
		if(in.getProtocol() >= 38 ){
			myIsDesignedWithFullLineHighlight = in.readBool();
		}
		int size = in.readInt();
		for(int i=0; i<size; i++){
			add(in.readString());
		}
		if(in.getProtocol() >= 49){
			// Each extension is switched on only around its own value and back to 0, mirroring
			// write.
			in.useExtension(49);
			myCellHeight=in.readInt();
			in.useExtension(0);
		}
		if(in.getProtocol() >= 51){
			in.useExtension(51);
			myDescription=in.readString();
			in.useExtension(0);
		}
	}
	
	/**
	 * Builds a text skeleton with "***" where content is still to be filled in. A dim above 1
	 * gives a screenarray with a before-delete action, a before-row action and a fill function;
	 * dim 1 gives a screenrecord whose delete hangs on key f11.
	 */
	public String gete4glTemplate(){
		String fillMe="***";
		String result = "##############################################################\n"+
						(getDim()>1?"screenarray":"screenrecord")+" "+getName()+"\n"+
						"##############################################################\n";
		result += "fields\n";
		// Every field line but the last ends in a comma; fields a and b give "  a is ***," and "
		// b is ***".
		for(int i=0; i<getFieldCount(); i++){
			result += "  "+(String)myFields.get(i)+" is "+fillMe;
			if((i+1)<getFieldCount()) result+=",";
			result+="\n";
		}
		result += "\nneed lock "+fillMe+"\n";
		result += "\n#----------------------------------------------------\n"+
		          "initialize ##### Initialisierung\n"+
		          fillMe+"\nend initialize\n";
		
		result += "\n#----------------------------------------------------\n"+
		          "save ##### Speichern\n"+
		          "     - if canBeSaved()\n"+
		          "  call do_save()\n"+
		          "end save\n";

		result += "\n#----------------------------------------------------\n"+
		          "terminate ##### Programm beenden\n"+
		          "  call ende()\n"+
		          "end terminate\n";

		result += "\n#----------------------------------------------------\n"+
		          (getDim()>1?"action before delete ":"action on key (f11)")+" ##### Satz l\u00f6schen\n"+
		          "  if pdui_winquestion(\"\",getString(\"prolib.satz_loeschen\"),getString(\"prolib.ja\"),getString(\"prolib.janein\"),\"\",0)"+
		          "=getString(\"prolib.ja\") then\n"+
		          "    "+fillMe+"\n"+
				  "  end if\n"+
				  "end action\n";

		if(getDim()>1){
			result += "\n#----------------------------------------------------\n"+
			          "action before row\n"+
			          "\nend action\n";
		}

		
		result += "\n#----------------------------------------------------\n"+
		          "function canBeSaved()\n  return "+fillMe+"\nend function\n";
		
		result += "\n#----------------------------------------------------\n"+
		          "function do_save()\n  "+fillMe+"\n  call setModified(false)\nend function\n";
		
		result += "\n#----------------------------------------------------\n"+
		          "function ende()\n"+
		          "  define l_answer char\n\n"+
		          "  if canBeSaved() then\n"+
		          "    let l_answer = pdui_winquestion(\"\",getString(\"prolib.eingabe_speichern\"),getString(\"prolib.ja\"),getString(\"prolib.janeinabbrechen\"),\"\",0)\n"+
		          "    if l_answer = getString(\"prolib.ja\") then\n"+
		          "      call do_save()\n"+
		          "    elif l_answer = getString(\"prolib.abbrechen\") then\n"+
		          "      return\n"+
		          "    end if\n"+
		          "  end if\n"+
		          "  call defaultTerminate()\n"+
		          "end function\n";
		
		if(getDim()>1){
			// The same comma-separated list is used three times (into, display, delayed to
			// fields), one field per line with no comma after the last.
			String fieldlist = "";
			for(int i=0; i<myFields.size(); i++){
				fieldlist += "      "+myFields.get(i)+(((i+1)<myFields.size())?",\n":"\n");
			}
			result += "\n#----------------------------------------------------\n"+
			          "function fill()\n"+
			          "  delete rows\n"+
			          "  declare crs_"+getName()+" cursor for "+fillMe+"\n"+
			          "  foreach crs_"+getName()+" into\n"+
			          fieldlist+
					  "    display\n"+
			          fieldlist+
			          "    delayed to fields\n"+
			          fieldlist+
			          "    insert row delayed\n"+
			          "  end foreach\n"+
			          "  execute display\n"+
			          "  call setModified(false)\n"+
			          "end function\n";
			
		}
		
		result += "\nend "+(getDim()>1?"screenarray":"screenrecord")+" # "+getName()+"\n";
		
		return result;
	 }
	
	public boolean isDesignedWithFullLineHighlight(){
		return myIsDesignedWithFullLineHighlight;
	}
	public void setDesignedWithFullLineHighlight(boolean flag){
		myIsDesignedWithFullLineHighlight = flag;
	}
	public boolean isDesignedWithScrollbar(){
		return myIsDesignedWithScrollbar;
	}
	public void setDesignedWithScrollbar(boolean flag){
		myIsDesignedWithScrollbar = flag;
	}
	public String getName(){
		return myName;
	}
	public void setName(String newName){
		myName=newName;
	}
	public int getRowCount(){
		return myRowCount;
	}
	/**
	 * Both follow-up calls read myAssociatedControls, so associateControls must have run; the
	 * content cache is refreshed before the scroll range is recomputed.
	 */
	public void setRowCount(int n){
		myRowCount=n;
		updateContentCache();
		computeScrollRange();
	}
	public int getDim(){
		return myDim;
	}
	public void setDim(int value){
		myDim=value;
	}
	/**
	 * Returns the live list, so changes made by the caller alter this record.
	 */
	public ArrayList getFields(){
		return myFields;
	}
	public int getFieldCount(){
		return myFields.size();
	}
	/**
	 * Counts the parent groups above c; a control without a parent group gives 0.
	 */
	private static int getDepth(PduiControl c){
		int result =-1;
		while(c != null){
			c = c.getParentGroup();
			result++;
		}
		return result;
	}
	/**
	 * If one side is null, the result is the other side itself when it is a group, otherwise its
	 * parent. Otherwise the deeper node climbs until both depths match, then both climb together
	 * until they meet. Example: a at depth 3 and b at depth 1 means a climbs twice first. Separate
	 * trees meet at null.
	 */
	private static PduiGroup firstCommonParent(PduiControl a, PduiControl b){
		if(a==null) return (b instanceof PduiGroup)?((PduiGroup)b):b.getParentGroup();
		if(b==null) return (a instanceof PduiGroup)?((PduiGroup)a):a.getParentGroup();
		int depthA = getDepth(a);
		int depthB = getDepth(b);
		for(int i=0; i<(depthA-depthB); i++) a = a.getParentGroup();
		for(int i=0; i<(depthB-depthA); i++) b = b.getParentGroup();
		
		while(a!=b){
			a = a.getParentGroup();
			b = b.getParentGroup();
		}
		return (PduiGroup)a;
	}
	/**
	 * Folds every visible, non-null control into the smallest group containing all of them;
	 * returns null when none is visible.
	 */
	private PduiGroup getParentForAllControls(){
		PduiGroup result = null;
		for(int i=0; i<myFields.size(); i++){
			for(int j=0; j<myDim; j++){
				PduiControl c = myAssociatedControls[i][j];
				if((c != null) && c.isVisible()) result = firstCommonParent(result, c);
			}
		}
		return result;
	}
	/**
	 * Packs through the main frame of the first field's row-0 control and does nothing while that
	 * control is unassociated.
	 */
	private void packFrame(){
		if(myAssociatedControls[0][0] != null){
			System.out.println("pack (pduiscreenrecord.1)");
			myAssociatedControls[0][0].getMainFrame().pack();
		}
	}
	/**
	 * Returns early when another record is active and uses this same scroll bar, so that record's
	 * range is not overwritten. The value range becomes 0..max(1,rowCount) with extent dim; for
	 * example 25 rows and dim 10 give values 0 to 15.
	 */
	public void computeScrollRange(){
		if(myScrollBar==null) return;
		if( (getInputManager() != null) && 
			(getInputManager().getActiveScreenRecord() != null) &&
			(getInputManager().getActiveScreenRecord().getScrollBar() == myScrollBar) &&
			(getInputManager().getActiveScreenRecord() != this))
		{
			return;
		}
		new JGSwingCmd(){
			public void run(){
				boolean oldVisible = myScrollBar.isVisible();
				if(SCROLLBAR_ALWAYS_VISIBLE){
					if(myRowCount <= myDim) {
					}
				}
				// The listener comes off while the range changes, so clamping the value does not
				// reach adjustmentValueChanged as a user scroll.
				myScrollBar.removeAdjustmentListener(PduiScreenRecord.this);
				myScrollBar.setMaximum(Math.max(1,myRowCount));
				myScrollBar.setMinimum(0);
				myScrollBar.setVisibleAmount(myDim);
				myScrollBar.setVisible(true);
				myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
				// Showing a bar that was hidden changes the layout, so the frame is packed.
				if(!oldVisible) packFrame();
			}
		}.goLater();
	}
	/**
	 * Undoes the wrapper: its member 0 goes back to the wrapper's index in the parent group or,
	 * without a parent group, the Swing components are swapped directly. rehashMembers then
	 * refreshes the frame after the change.
	 */
	private void removeScrollBar(PduiFrame mainFrame){
		if(myScrollBar == null) return;
		PduiControl record = myScrollBarGroup.getMember(0);
		PduiGroup parent = myScrollBarGroup.getParentGroup();
		if(parent != null){
			int index = parent.getComponentIndex(myScrollBarGroup);
			parent.remove(myScrollBarGroup);
			parent.add(index,record);
		}
		else{
			Container parentContainer = myScrollBarGroup.getComponent().getParent();
			parentContainer.remove(myScrollBarGroup.getComponent());
			parentContainer.add(record.getComponent());
		}
		mainFrame.rehashMembers();
		myScrollBar=null;
		myScrollBarGroup=null;
	}
	/**
	 * Does nothing unless the record was designed with a scroll bar, and creates none at design
	 * time. An old bar is removed first; an IndexOutOfBoundsException during that removal stops
	 * creation.
	 */
	private void createScrollBar(final PduiFrame mainFrame){
		if(myIsDesignedWithScrollbar == false) return;
		try{
			if(myScrollBar != null){
				removeScrollBar(mainFrame);
				myScrollBar=null;
			}
		}
		catch(IndexOutOfBoundsException ex){
			return;
		}
		if(mainFrame.isDesignTime()) return;
		new JGSwingCmd(){
			public void run(){
				// The bar belongs next to the smallest group holding all visible controls of the
				// record.
				PduiGroup group = getParentForAllControls();
				if(group==null) return;
				PduiGroup grandParent = group.getParentGroup();
				Container grandParentContainer = group.getComponent().getParent();
				int pos = (grandParent==null)?0:grandParent.getComponentIndex(group);
				// A negative index means the group is not among the grandparent's components,
				// which the message ties to tabbed groups.
				if(pos < 0){
					System.out.println("Warning: cannot create scroll bar in tabbed group");
					return;
				}
				// A grandparent that already owns a scroll bar shares it, which is why
				// computeScrollRange checks whether another record owns the bar.
				myScrollBar = (grandParent != null) ? grandParent.getScrollBar() : null;
				if(myScrollBar != null){
					myScrollBarGroup = grandParent;
					myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
				}
				else{
					// Otherwise the group is wrapped in a new PduiGroup(1) with the same shape,
					// the bar is added beside it, and the wrapper takes the group's old position.
					PduiGroup frame = new PduiGroup(1);
					frame.setShape(group.getShape());
					frame.add(group);
					frame.setDesignTime(group.isDesignTime());
					// The range 0..dim-1 is only provisional until computeScrollRange sets it from
					// the row count.
					myScrollBar = new JScrollBar(JScrollBar.VERTICAL,0,myDim-1,0,myDim-1);
					myScrollBar.setVisible(true);
					myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
					myScrollBar.getSize();
					frame.getComponent().add(myScrollBar);
					frame.setScrollBar(myScrollBar);
					myScrollBarGroup = frame;
					if(grandParent != null){
						grandParent.add(pos,frame);
					}
					else{
						grandParentContainer.add(frame.getComponent());
					}
					mainFrame.rehashMembers();
				}
			}
		}.goLater();
	}
	/**
	 * Allocates the [field][row] table and an empty scroll buffer per field name, then matches
	 * each field to controls. Calling it again discards buffered rows. A scroll bar is only built
	 * for arrays whose GUI is connected.
	 */
	public void associateControls(PduiFrame frame){
		myAssociatedControls = new PduiControl[myFields.size()][myDim];
		myScrollBuffer = new Hashtable(myFields.size());
		for(int i=0; i<myFields.size(); i++){
			String name = (String)myFields.get(i);
			myScrollBuffer.put(name,new ArrayList());
			associateControls(name, frame, i);		
		}
		if((myDim > 1) && frame.getGui().isConnected()){
			createScrollBar(frame);
		}
	}
	public void fillScrollBuffer(String control, int line, String data){
		ArrayList lines = (ArrayList)myScrollBuffer.get(control); 
		Assertion.enforce((lines != null), "Scrollbuffer not found");
		lines.ensureCapacity(line+1);
		while(lines.size() < (line+1)){
			lines.add(new String());
		}
		lines.set(line,data);
	}
	/**
	 * Rows past the end of the buffer read as "".
	 */
	private String getScrollBuffer(int column, int line){
		String fieldName = (String)myFields.get(column);
		ArrayList lines = (ArrayList)myScrollBuffer.get(fieldName); 
		Assertion.enforce((lines != null), "Scrollbuffer not found");
		if(lines.size() > line){
			return (String)lines.get(line);
		}
		else{
			return "";
		}
	}
	/**
	 * Matches names without regard to case. A multi-line control is listed once per line, so one
	 * 10-line control fills a dim of 10 and every row entry for that field points to it. The
	 * number of matches must equal dim exactly, otherwise a message is printed and the field's
	 * entries stay null.
	 */
	public void associateControls(String fieldname, PduiFrame frame, int f){
		ArrayList allControls = frame.getAllNamedControls();
		ArrayList fieldControls = new ArrayList();
		for(int i=0; i<allControls.size(); i++){
			PduiControl c = (PduiControl)allControls.get(i);
			if(c.getName().equalsIgnoreCase(fieldname)){
				fieldControls.add(c);
				if(c instanceof PduiMultiLineControl){
					for(int j=0; j<(((PduiMultiLineControl)c).getLineCount()-1); j++){
						fieldControls.add(c);
					}
				}
			}
		}
		if(fieldControls.size() < myDim ){
			System.out.println("Could not find control \""+fieldname+"\" of screenrecord \""+myName+"\"");
			return;
		}
		if(fieldControls.size() > myDim){
			System.out.println("Duplicate control \""+fieldname+"\" for screenrecord \""+myName+"\"");
			return;
		}
		if(1==1){
			// Sorting by screen location makes row index follow visual order: top to bottom, and
			// left to right within one band.
			Collections.sort(fieldControls, new LocationComp());
		}
		int idx=0;
		for(idx=0; idx<myDim; idx++){
			myAssociatedControls[f][idx] = (PduiControl)fieldControls.get(idx);
			// With more than two rows, a multi-line control gets second-line highlighting.
			if(((myDim > 2)) && (myAssociatedControls[f][idx] instanceof PduiMultiLineControl)) {
				((PduiMultiLineControl)myAssociatedControls[f][idx]).setSecondLineHighlight(true);
			}
		}

	}
	public boolean hasControl(PduiControl c){
		for(int i=0; i<myFields.size(); i++){
			// True when c matches any field name through matchesName.
			if(c.matchesName((String)myFields.get(i))) return true;
		}
		return false;
	}
	/**
	 * A numeric string is taken as a field index, so "2" means field 2; any other string picks the
	 * first field whose name matches, and no match gives null.
	 */
	public PduiControl getControl(String fieldname, int idx){
		try{
			return getControl(Integer.parseInt(fieldname),idx);
		}
		catch(NumberFormatException e){
			for(int i=0; i<myFields.size(); i++){
				if(PduiControl.matchesName((String)myFields.get(i),fieldname))
					return getControl(i,idx);
			}
			return null;
		}
	}
	/**
	 * A row past dim maps to the row-0 control when it is multi-line, since that control holds
	 * every row; otherwise null. A field index past the end also gives null.
	 */
	public PduiControl getControl(int n, int idx){
		if(n >= myFields.size()) return null;
		if(idx < myDim) return myAssociatedControls[n][idx];
		if(myAssociatedControls[n][0] instanceof PduiMultiLineControl){
			return myAssociatedControls[n][0];
		}
		return null;
	}
	/**
	 * Returns the row-0 control of each field, in field order.
	 */
	public PduiControl[] getControls(){
		PduiControl[] result = new PduiControl[myFields.size()];
		for(int i=0; i<result.length; i++) result[i] = myAssociatedControls[i][0];
		return result;
	}
	public void setSelectedIndex(int idx){
		setSelectedIndex(idx,null);
	}
	/**
	 * Stores the index only, with no highlight, scrolling or scroll bar update.
	 */
	public void setSelectedIndexQuick(int idx){
		mySelectedIndex = idx;
	}
	/**
	 * Only row-0 multi-line controls are cleared. Resetting the last focus forces the next
	 * setSelectedIndex to repaint every field.
	 */
	public void clearHighlight(){
		for(int i=0; i<myFields.size(); i++){
			PduiControl c = myAssociatedControls[i][0];
			if(c instanceof PduiMultiLineControl){
				((PduiMultiLineControl)c).clearHighlight();
			}
		}
		myLastFocusedControl = null;
	}
	/**
	 * The column is found by exact, case-sensitive comparison of field name and control name, and
	 * the result adds the scroll offset. Example: offset 7 and the control in screen row 2 give 9.
	 * A control that is not found throws NoSuchElementException.
	 */
	public int getLineIdxFromControl(PduiControl control){
		Assertion.enforce((hasDistinctLines()),"Only valid for records with distinct lines");
		int column=-1;
		for(int i=0; (column<0) && (i<myFields.size()); i++){
			if(myFields.get(i).equals(control.getName())){
				column=i;
			}
		}
		if(column >= 0){
			for(int i=0; i<getDim(); i++){
				if(control == myAssociatedControls[column][i]) return i + myScrollOffset;
			}
		}
		throw new NoSuchElementException(control.getName() +" of record "+getName()+" not found");
	}
	/**
	 * Has no upper limit of its own; setSelectedIndexDistinct ignores rows at or past a positive
	 * row count. A focused control must exist.
	 */
	public void focusNextRow(){
		setSelectedIndex((mySelectedIndex+1),getInputManager().getFocusedControl().getControl());
	}
	public void focusPreviousRow(){
		// Stops at row 0.
		if(mySelectedIndex>0) setSelectedIndex((mySelectedIndex-1),getInputManager().getFocusedControl().getControl());
	}
	/**
	 * When the row count is positive, rows at or past it are ignored; when it is zero, any
	 * non-negative index is accepted. The scroll happens first so that rowIdx falls in 0..dim-1.
	 * oldIndex is moved into the new window and falls outside 0..dim-1 if the old row has scrolled
	 * out of view; in that case it is not cleared.
	 */
	private void setSelectedIndexDistinct(int idx, PduiControl control){
		Assertion.enforce((hasDistinctLines()),"Only valid for records with distinct lines");
		if((idx<0) || ((getRowCount()>0) && idx >= getRowCount())) return;
		int oldIndex=mySelectedIndex;
		makeLineVisible(idx);
		// Overwrites the shift that scrollToDistinct applied during makeLineVisible, so the
		// selection ends on idx.
		mySelectedIndex = idx;
		// Example: dim 10, offset 0, old index 5 and new idx 12 scroll to offset 3, so rowIdx is 9
		// and oldIndex becomes 2, which is then cleared.
		oldIndex -= myScrollOffset;
		int rowIdx = idx - myScrollOffset;
			
		// mode 1: display array
		if((control==null) || (control.getMainFrame().getActiveControlMode() == 1)){
			for(int i=0; i<myFields.size(); i++){
				PduiControl c = myAssociatedControls[i][rowIdx];
				c.setSelectedLine(0);
				if((oldIndex >= 0) && (oldIndex < myDim) && (oldIndex != rowIdx)){
					c = myAssociatedControls[i][oldIndex];
					c.clearHighlight();
				}
			}
		}
		else{
			if(control != null) control.setSelectedLine(0);
		}
		adjustScrollbarPosition();
	}
	/**
	 * Scrolls as little as possible: a row above the window becomes the top row, and a row below
	 * it becomes the bottom row. Example: offset 0, dim 10 and n 14 give offset 5.
	 */
	private void makeLineVisible(int n){
		Assertion.enforce((hasDistinctLines()),"Only valid for records with distinct lines");
		int scrollOffset=myScrollOffset;
		if(n < myScrollOffset){
			scrollOffset = n;
		}
		else if(n >= (myScrollOffset+getDim())){
			scrollOffset = n - getDim() + 1;
		}
		if(scrollOffset != myScrollOffset) scrollTo(scrollOffset);
	}
	public void setSelectedIndex(int idx, PduiControl control){
		setSelectedIndex(idx,control,true);
	}
	/**
	 * Distinct-line records are handed off. Otherwise a NullPointerException from an unassociated
	 * control or frame ends the call after the index is stored. The whole line is marked in
	 * display-array mode, when the record was designed that way, or when the input manager asks
	 * for it.
	 */
	public void setSelectedIndex(int idx, PduiControl control, boolean allowOptimization){
		Assertion.enforce((idx >= 0), "False: ix>=0");
		if(hasDistinctLines()){
			setSelectedIndexDistinct(idx,control);
			return;
		}
		mySelectedIndex = idx;
		int scrollBarPos = myScrollOffset;
		boolean isDisplayArray = false;
		try{
			isDisplayArray = (getControl(0,0).getMainFrame().getActiveControlMode() == 1); 
		}
		catch(NullPointerException ex){
			return;
		}
		boolean markFullLine = 
			isDisplayArray
			|| isDesignedWithFullLineHighlight() 
			|| getControl(0,0).getMainFrame().getInputManager().hasFullLineHighlight();
		// Selecting the same line again repaints only the previous control and the given one, not
		// every field.
		if((allowOptimization)&&(myLastFocusedControl != null) && (myLastFocusedControl.getLine() == idx)){
			if((myLastFocusedControl.getControl() != null) && markFullLine){
				myLastFocusedControl.getControl().setSelectedLine(idx,true,false);
			}
			if((control != null) && !isDisplayArray) control.setSelectedLine(idx,markFullLine,true);
		}
		else{
			// The loop runs backwards so field 0 comes last and its makeLineVisible result decides
			// the scroll offset.
			for(int i=myFields.size()-1; i>=0; i--){
				// The row is capped at dim-1; for multi-line controls every row entry is the same
				// control.
				PduiControl c = myAssociatedControls[i][Math.min(idx,myDim-1)];
				if(markFullLine && (c != null) && (c != control || isDisplayArray)){
					c.setSelectedLine(idx, true, false);
				}
				else{
					// The given control gets its own selection with the focus flag; in
					// display-array mode it is painted by the branch above instead.
					if((control != null) && !isDisplayArray) control.setSelectedLine(idx,markFullLine,true);					
				}
				if((c instanceof PduiMultiLineControl)) {
					scrollBarPos = ((PduiMultiLineControl)c).makeLineVisible(idx);
				}
			}
			myScrollOffset = scrollBarPos;
			adjustScrollbarPosition();
		}
		myLastFocusedControl = new PduiFocusPos(control, idx);
	}
	/**
	 * Deferred to the Swing thread; the value is set only when it differs, with the listener
	 * detached so it does not come back as a user scroll.
	 */
	private void adjustScrollbarPosition(){
		new JGSwingCmd(){
			public void run(){
				if((myScrollBar != null) && (myScrollBar.getValue() != myScrollOffset)){
					myScrollBar.removeAdjustmentListener(PduiScreenRecord.this);
					myScrollBar.setValue(myScrollOffset);
					myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
				}
			}
		}.goLater();
	}
	public int getSelectedIndex(){
		return mySelectedIndex;
	}
	public int getScrollOffset(){
		return myScrollOffset;
	}
	public JScrollBar getScrollBar(){
		return myScrollBar;
	}
	/**
	 * Ignores events while the thumb is being dragged and acts only on the final value. If the
	 * offset changed and a control has focus, focus is set again on the same control and line so
	 * the visible selection follows the scroll.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e){
		Checker.assertSwingThread();
		if(((JScrollBar)e.getSource()).getValueIsAdjusting()) return;
		int oldScrollOffset = myScrollOffset;
		scrollTo(e.getValue());
		PduiFocusPos focusedControl = getInputManager().getFocusedControl();
		if((myScrollOffset != oldScrollOffset)
		    && ((focusedControl != null) && (focusedControl.getControl() != null))){
			        PduiControl c = focusedControl.getControl();
			        int l = 0;
			        // In distinct-line mode the line is the control's absolute row; otherwise it
			        // is the control's own selected line.
			        if(hasDistinctLines()){
			        	l = getLineIdxFromControl(c);
			        }
			        else{
			        	l = c.getSelectedLine();
			        }
					PduiWorkPacket p = new PduiWorkPacket(){
						public void run(){
							new JGSwingCmd(){
								public void run(){
									myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
								}
							}.go();
						}
					};
					// The listener stays off until the work packet, run after the focus change,
					// attaches it again on the Swing thread, so the focus change cannot trigger
					// another scroll.
					myScrollBar.removeAdjustmentListener(this);
					getInputManager().setFocusTo(c,l,true,true,4001,
														 false, p  
											  );
		}
	}
	/**
	 * Distinct-line records swap text through the scroll buffer. Otherwise the offset is stored at
	 * once and, later on the Swing thread, the scrollable area of each row-0 multi-line control is
	 * scrolled and the bar is synced.
	 */
	public void scrollTo(final int line){
		Assertion.enforce((line >= 0), "not: line>=0");
		if(hasDistinctLines()){
			scrollToDistinct(line);
			return;
		}
		myScrollOffset=line;
		new JGSwingCmd(){
			public void run(){
				for(int i=0; i<myFields.size(); i++){
					if((myAssociatedControls[i][0] instanceof PduiMultiLineControl)) {
						((JGScrollableArea)((PduiMultiLineControl)myAssociatedControls[i][0]).getComponent()).scrollTo(line);	
					}
				}
				adjustScrollbarPosition();
			}
		}.goLater();
		
		
		
	}
	/**
	 * The visible rows must be saved under the old offset before it changes. Shifting the
	 * selection by the same delta keeps it on the same screen row; for example, offset 0 to 3
	 * moves selection 4 to 7.
	 */
	private void scrollToDistinct(int line){
		Assertion.enforce((hasDistinctLines()),"Only valid for records with distinct lines");
		int delta = line-myScrollOffset;
		saveToScrollBuffer();
		myScrollOffset = line;
		restoreFromScrollBuffer();
		mySelectedIndex+=delta;
	}
	/**
	 * Stores each on-screen text under its absolute row, offset+i.
	 */
	private void saveToScrollBuffer(){
		for(int i=0; i<getDim(); i++){
			for(int j=0; j<getFieldCount(); j++){
				PduiControl c = getControl(j,i);
				fillScrollBuffer(c.getName(), myScrollOffset+i, c.getText());
			}
		}
	}
	
	/**
	 * Rows with no buffered text come back as "".
	 */
	private void restoreFromScrollBuffer(){
		for(int i=0; i<getDim(); i++){
			for(int j=0; j<getFieldCount(); j++){
				PduiControl c = getControl(j,i);
				c.setText(getScrollBuffer(j,i+myScrollOffset),0); 
			}
		}
	}
	public void removeRow(final int line){
		new JGSwingCmd(){
			public void run(){
				if( getRowCount() > 0 ){
					for(int i=0; i<myFields.size(); i++){
						if((myAssociatedControls[i][0] instanceof PduiMultiLineControl)
						   && (((PduiMultiLineControl)myAssociatedControls[i][0]).getLineCount() > 1)){
							((PduiMultiLineControl)myAssociatedControls[i][0]).removeLine(line);
						}
						else{
							for(int j=line + 1; j<myDim; j++){
									myAssociatedControls[i][j-1].setText(myAssociatedControls[i][j].getText());
							}
							myAssociatedControls[i][myDim-1].setText("");
						}
					}
					// Lowering the row count also refreshes the content cache and the scroll
					// range.
					setRowCount(myRowCount-1);
				}
			}
		}.goLater();
	}
	
	public void insertRow(final int line, final ArrayList activeControlSet){
		insertRows(line,1,activeControlSet);
	}
	public void insertRows(final int line, final int n, final ArrayList activeControlSet){
		new JGSwingCmd(){
			public void run(){
				for(int i=0; i<myFields.size(); i++){
					if((myAssociatedControls[i][0] instanceof PduiMultiLineControl)
					   && (((PduiMultiLineControl)myAssociatedControls[i][0]).getLineCount() > 1)){
							((PduiMultiLineControl)myAssociatedControls[i][0]).insertLines(line, n);
					}
					else if(myAssociatedControls[i][0] == null){
					}
					else{
						for(int j=myDim-1; j>(line+n); j--){
								myAssociatedControls[i][j].setText(myAssociatedControls[i][j-n].getText());
						}
						// When line+n reaches dim, the new rows would lie off screen, so no
						// blanking is done.
						if((line+n) >= myDim){
							System.out.println("Scrolling for horizontal records not supported");
						}
						else{
							for(int j=line+1; j<=(line+n); j++){
								try{
									myAssociatedControls[i][j].setText("");
								}
								catch(ArrayIndexOutOfBoundsException e){
									System.out.println("Possible problem in array handling (PduiScreenRecord.insertRows)\nScreenrecord: "+PduiScreenRecord.this.getName()+" control "+myAssociatedControls[i][0].getName()+" line "+line);
								}
							}
						}
							
					}
				}
				// The new controls are spliced into the caller's list at the position
				// GarviNia.find returns for the row-0 control of field 0, searching with line+2,
				// or at the end if that is negative. Each new row adds one entry per field: the
				// multi-line control itself or the control in row line+k. For example, n 2 and
				// three fields add six entries.
				if(activeControlSet != null){
					int insertPos = GarviNia.find(activeControlSet, myAssociatedControls[0][0], line+2);
					if(insertPos < 0) insertPos = activeControlSet.size();
					ArrayList newLines = new ArrayList();
					for(int k=1; k<=n; k++){
						for(int i=0; i<myFields.size(); i++){
							if((myAssociatedControls[i][0] instanceof PduiMultiLineControl)
							   && (((PduiMultiLineControl)myAssociatedControls[i][0]).getLineCount() > 1)){
									newLines.add(myAssociatedControls[i][0]);
							}
							else{
								newLines.add(myAssociatedControls[i][line+k]);
							}
						}
					}
					activeControlSet.addAll(insertPos, newLines);	
				}
				// The row count grows by n, which refreshes the cache and the scroll range.
				setRowCount(myRowCount+n);
			}
		}.goLater();
	}
	/**
	 * Reached through the row-0 control of field 0; null while that control is unassociated.
	 */
	private PduiInputManager getInputManager(){
		if(myAssociatedControls[0][0] == null) return null;
		return myAssociatedControls[0][0].getInputManager();
	}
	/**
	 * Pushes each control's visible text to the input manager, keyed by control and row. A
	 * multi-line control outside distinct-line mode supplies its line j. Null entries are skipped.
	 */
	private void updateContentCache(){
		boolean distinctLines = hasDistinctLines();
		for(int i=0; i<myFields.size(); i++){
			for(int j=0; j<myDim; j++){
				PduiControl c = myAssociatedControls[i][j];
				if(c != null){
					String text=null;
					if(c instanceof PduiMultiLineControl && !distinctLines){
						text = ((PduiMultiLineControl)c).getLine(j);
					}
					else{
						text = c.getText();
					}
					if(getInputManager() != null) getInputManager().updateContentCache(new PduiFocusPos(c,j),text);
				}
			}
		}
	}
	/**
	 * Deferred; blanks rows start..dim-1 of every field. Row 0 also gets its colors reset, which
	 * only happens when start is 0.
	 */
	public void clearExcessiveRows(int start){
		new JGSwingCmd(){
			public void run(){
				for(int i=0; i<myFields.size(); i++){
					for(int j=start; j<myDim; j++){
						if(myAssociatedControls[i][j] != null) {
							if(j==0){
								myAssociatedControls[i][j].setControlColor(null, null);	
							}
							myAssociatedControls[i][j].setText("",j);
						}
					}
				}
			}
		}.goLater();
	}

	/**
	 * True only for arrays whose first field sits in a single-line control, that is, one control
	 * per row. Dim 1, multi-line controls, or an unassociated field 0 give false.
	 */
	public boolean hasDistinctLines(){
		return (getDim()>1) && (getControl(0,0) != null) && (getControl(0,0).getLineCount() <= 1);
	}
	
	public int getCellHeight(){
		// Zero or a negative value falls back to the global option.
		if(myCellHeight>0) return myCellHeight;
		return Gui.getOptions().cellHeight;
	}
	public void setCellHeight(int cellHeight){
		myCellHeight=cellHeight;
	}

	public void setDescription(String description){
		myDescription = description;
	}
	public String getDescription(){
		// A null description reads as "".
		return (myDescription==null)?"":myDescription;
	}

	/**
	 * The report builder in printScreenRecord uses both values.
	 */
	public void setPrintingInformation(String rgdFile, String mergeData){
		myRgdFile = rgdFile;
		myMergeString = mergeData;
	}
	/**
	 * Arrays only. Each row-0 control that is visible for printing becomes a column whose width
	 * comes from its shape, whose header is its column name, and whose model index is its field
	 * index, so columns line up with createTableModel. Builder exceptions are only printed.
	 */
	public void printScreenRecord(){
		if(myDim<=1) return;
		TableColumnModel columnModel = new DefaultTableColumnModel();
		for(int columnIndex=0; columnIndex<myAssociatedControls.length; columnIndex++){
			PduiMultiLineControl control = (PduiMultiLineControl)myAssociatedControls[columnIndex][0];
			if(control != null && control.isVisibleForPrinting()) {
				TableColumn tc = new TableColumn(columnIndex,control.getShape().width);
				tc.setHeaderValue(control.getColumnName());
				columnModel.addColumn(tc);
			}
		}
		TableModel tableModel = createTableModel();
		PduiRGMatchcodeTable table = new PduiRGMatchcodeTable(tableModel,columnModel);
		try{
			PduiRGBuilder repgen = new PduiRGBuilder(myRgdFile,myMergeString,myDescription,table);
			repgen.setVisible(true);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Builds a model of rowCount rows by field count; hidden or invisible fields stay null. A
	 * leading backspace is stripped from each cell.
	 */
	private TableModel createTableModel(){
		if(myDim<=1) return null;
		TableModel result = new DefaultTableModel(myRowCount, myAssociatedControls.length);
		for(int columnIndex=0; columnIndex<myAssociatedControls.length; columnIndex++){
			PduiMultiLineControl control = (PduiMultiLineControl)myAssociatedControls[columnIndex][0];
			if(control != null && !control.isHidden() && control.isVisible()) {
				for(int rowIndex=0; rowIndex<myRowCount; rowIndex++){
					String text = control.getPrintingLine(rowIndex);
					text = text.substring((text.startsWith("\b"))?1:0);
					// With zero hiding, commas become dots before parsing, so "0,00" reads as 0.0
					// and is blanked; text that does not parse is kept.
					if(control.getScrollableArea().isHidingZeroes()){
						String t = text.replaceAll(",", ".");
						try{
							double d = Double.parseDouble(t);
							if(d == 0.0) text= "";
						}
						catch(NumberFormatException ex){
						}
					}
					// db type 2: decimal
					if(control.getDbType() == 2 && text.length()>0){
						double value= Double.parseDouble(text);
						text = NumberFormat.getInstance().format(value);
					}
					result.setValueAt(text,rowIndex,columnIndex);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns field indices sorted by the left edge of their row-0 control on the window; for
	 * example, x values 300, 50 and 120 give [1, 2, 0].
	 */
	private Integer[] getIndicesByXPosition(){
		Integer[] result = new Integer[getControls().length];
		for(int i=0; i<result.length; i++) result[i]=new Integer(i);
		Arrays.sort(result, new Comparator() {
							  public int compare(Object o1, Object o2) {
							    Integer i1 = (Integer) o1;
							    Integer i2 = (Integer) o2;
							    return new Integer(getControl(i1.intValue(),0).getBoundsOnWindow().x)
							        .compareTo(new Integer(getControl(i2.intValue(),0).getBoundsOnWindow().x));
						  }});
		return result;
	}
	/**
	 * A non-array record gives Object's form. Otherwise columns come out in left-to-right screen
	 * order, each cell followed by a tab, including the last, and each row ends with the line
	 * separator.
	 */
	public String toString(){
		TableModel tm = createTableModel();
		if(tm==null) return super.toString();
		Integer[] sortArray = getIndicesByXPosition();
		StringBuffer result = new StringBuffer();
		for(int rowIndex=0; rowIndex<tm.getRowCount(); rowIndex++){
			for(int columnIndex=0; columnIndex<tm.getColumnCount(); columnIndex++){
				Object value = tm.getValueAt(rowIndex,sortArray[columnIndex]);
				if(value==null) value="";
				result.append(value+"\t");
			}
			result.append(System.getProperty("line.separator"));
		}
		return result.toString();
	}
	/**
	 * Rectangles that overlap vertically count as one band and are ordered by x; others are
	 * ordered by y. Example: y 10 with height 20 against y 25 overlaps, so x decides.
	 */
	class LocationComp implements Comparator {
		public int compare(Object o1, Object o2) {
			PduiControl c1 = (PduiControl)o1;
			PduiControl c2 = (PduiControl)o2;
			Rectangle r1 = c1.getShape();
			Rectangle r2 = c2.getShape();
			if((r1.y < (r2.y+r2.height)) && ((r1.y+r1.height) > r2.y)){
				return new Integer(r1.x).compareTo(new Integer(r2.x));
			}
			return new Integer(r1.y).compareTo(new Integer(r2.y));
			
			
		}
	}

}
