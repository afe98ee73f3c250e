/*
 * Shows one shared popup with a table of text rows beside a parent component. Callers fill the
 * rows, set the parent and call show, which builds the table through fillLabel and places the
 * popup on screen so it stays inside the window bounds. The selection methods work on that table,
 * so they need a show first and no hide since. hide removes the popup, drops the table and stops
 * the hide timer, and kill also forgets the parent and listener.
 */
package zenderen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import garvinia.GarviNia;
import garvinia.JGSwingCmd;

public class PduiToolTip {
	/**
	 * Created eagerly and reached only through getSharedInstance, since the constructor is
	 * private.
	 */
	private static final PduiToolTip pduiToolTipInstance = new PduiToolTip();
	
	private Component myParent;
	private ArrayList<String[]> lines = new ArrayList<String[]>();
	private Point pos = new Point(0,0);
    private Popup popup;
    private boolean isShown = false;
    private Timer timer;
    private MouseListener myMouseListener;
	
    JPanel pane = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    JTable table;
    
    
	
	private PduiToolTip(){
        pane.setBackground(Color.BLACK);
	}
	
	public void addTextLine(String[] text){
		lines.add(text);
	}
	
	/**
	 * Keeps the caller's list itself, so later flushTextLines or addTextLine calls change that
	 * same list.
	 */
	public void setTextLines(ArrayList<String[]> lines){
		this.lines = lines;
	}
	
	public void flushTextLines(){
		lines.clear();
	}
	
	/**
	 * The screen position is read once, here, as the parent's top-right corner: a parent at
	 * (100,200) with width 50 gives (150,200).
	 */
	public void setParent(Component parent){
        myParent = parent;
        pos = parent.getLocationOnScreen();
        pos.x = pos.x+parent.getWidth();
	}
	
	public static PduiToolTip getSharedInstance(){
		return pduiToolTipInstance;
	}
	
	public void setMouseListener(MouseListener l){
        myMouseListener = l;
	}
	
	public void show(){
		hide();
		if(myParent==null) return;
		fillLabel();
		Dimension dim = pane.getPreferredSize();
		Point pos = new Point(this.pos); // the corner taken by setParent stays for the next show
		// keep the popup inside the screen area
		Rectangle parentBounds=new Rectangle(myParent.getLocationOnScreen(),myParent.getSize());
		Rectangle windowBounds=GarviNia.findMaximumWindowBounds(parentBounds);
		boolean up = false;
		// When the popup would pass the bottom edge, its bottom is lined up with the parent's
		// bottom: parent height 20 and popup height 100 move it up by 80.
		if(dim.height+pos.y>windowBounds.height+windowBounds.y){
			pos.translate(0,myParent.getHeight()-dim.height);
			up = true;
		}
		// A right-edge overflow moves the popup left by the overflow and one parent height down,
		// or up when it was already raised, so it does not cover the parent: an edge at 1000, x
		// 950 and width 100 give a shift of -50.
		if(dim.width+pos.x>windowBounds.width+windowBounds.x){
			int y = myParent.getHeight();
			if(up)
				y = -myParent.getHeight();
			pos.translate(windowBounds.width+windowBounds.x-(dim.width+pos.x),y);
		}
		popup = PopupFactory.getSharedInstance().getPopup(myParent,pane,pos.x,pos.y);
		popup.show();		
		isShown=true;
	}
	
	public void hide(){
		if(isShown){
			popup.hide();
		}
		isShown=false;
		pane.removeAll();
		table=null;
		stopHideTimer();
	}
	
	public void kill(){
		hide();
		myParent = null;
		myMouseListener = null;
	}
	
	public boolean isVisible(){
		return isShown;
	}
	
	
	public void startHideTimer(final int milisec){
		// A running timer is left as it is, so a second call does not extend the first delay.
		if(timer!=null) return;
		final Timer started = timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				// This runs on the java.util.Timer thread, so the popup is hidden on the Swing event
				// thread, and only if this timer has not been stopped or replaced meanwhile.
				new JGSwingCmd() {
					public void run() {
						if (pduiToolTipInstance.timer == started) pduiToolTipInstance.hide();
					}
				}.goLater();
			}
			
		},milisec);
	}
	
	public void stopHideTimer(){
		if(timer!=null){
			timer.cancel();
		}
		// Clearing the field also makes a task that is already running fail its identity check.
		timer = null;
	}
	
	public void markText(String text){
		for(int i=0;i<lines.size();i++){
			// Rows are compared on their first cell, and each match replaces the selection, so the
			// last matching row stays selected.
			if(lines.get(i).length > 0 && text.equals(lines.get(i)[0])){
				table.changeSelection(i, 0, false, false);
			}
		}
	}
	
	
	/**
	 * Wraps around: row 0, or no selection at -1, moves to the last row.
	 */
	public void markerUp(){
        int index = getSelectedRow();
        if( index > 0 ) {
            setSelectedRow( --index );
        } else {
            setSelectedRow( getRowCount() - 1 );
        }		
	}
	
	/**
	 * With no selection, -1 is below the last index, so the first row gets selected.
	 */
	public void markerDown(){
        int index = getSelectedRow();
        if( index < getRowCount() - 1 ) {
            setSelectedRow( ++index );
        } else {
            setSelectedRow( 0);
        }	
	}
	
	public int getSelectedRow(){
		return table.getSelectedRow();
	}
	
	public void setSelectedRow(int aRow){
		table.changeSelection(aRow, 0, false, false);
	}
	
	public int getRowCount(){
		return table.getRowCount();
	}
	
	public String getSelectedItem(){
		if(table!=null && table.getSelectedRow()!=-1)
			return (String)table.getValueAt(table.getSelectedRow(),0);
		return null;
	}
	

	
    
    
	private void fillLabel(){
		// The column count comes from the longest line. An empty list gives a table with no
		// rows and one column.
		int columns = 1;
		for (String[] line : lines) columns = Math.max(columns, line.length);
		table = new JTable(lines.size(), columns);
		for( int rowIndex = 0; rowIndex < lines.size(); rowIndex++ )
            for( int columnIndex = 0; columnIndex < lines.get(rowIndex).length; columnIndex++ )    table.setValueAt(lines.get(rowIndex)[columnIndex],rowIndex,columnIndex);
		GarviNia.packTableColumns(table);
        table.setBackground(new JToolTip().getBackground());
        table.setShowGrid(false);
        table.setSelectionBackground(Color.GRAY);
        // Removing the editor for the first column's class keeps clicks from starting a cell edit.
        table.setDefaultEditor(table.getColumnClass(0), null);
        table.addMouseListener(myMouseListener);
        pane.removeAll();
        pane.add(table);
	}
}
