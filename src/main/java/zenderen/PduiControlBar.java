package zenderen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import garvinia.JGAbstractAction;

/**
 * Tool bar with a header label above a pane of toggle buttons. Its width can be dragged at the
 * right edge and snaps to a whole number of buttons on release.
 */
public class PduiControlBar extends JToolBar {

	private int myButtonSize;
	private Vector myAllButtons;
	private Vector myAllActions;
	private int myBarWidth;
	private int myControlsPerRow = 2; // max number of controls in one row
    private JPanel myButtonPane;
    private boolean myIsMouseClickedOnBorder = false;
	/**
	 * Also the width of the grab zone at the right edge.
	 */
	private final int MARGIN = 5;
	private final int MAX_SIZE = 300; // max size of ControlBar in pixel
	private ButtonGroup myButtonGroup;
    
	public PduiControlBar(int buttonSize) {
		myButtonSize = buttonSize;
		myButtonGroup = new ButtonGroup();
		setWidth(myControlsPerRow);

		myAllButtons = new Vector(1); 
		myAllActions = new Vector(1); 

		JLabel label = new JLabel("Felder");
		label.setFont(new Font("arial", Font.BOLD, 11));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(Color.white);

		JPanel labelPane = new JPanel(new GridLayout(1, 1, 0, 0));
		labelPane.setBackground(Color.gray);
		labelPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		labelPane.add(label);

		myButtonPane = new JPanel(new FlowLayout(FlowLayout.LEFT, MARGIN, MARGIN));

		setFloatable(false);
		setLayout(new BorderLayout(0, 0));
		add(labelPane, "North");
		add(myButtonPane, "Center");
		
		addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent e){ 
				// The last MARGIN pixels of the bar width act as the resize handle.
				if (e.getX() > myBarWidth - MARGIN) 
					PduiControlBar.this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				else 
					PduiControlBar.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
			}
			public void mouseDragged(MouseEvent e) {
				int horMousePosition = e.getX(); // horizontal position of Mousecursor

				if (horMousePosition <= MAX_SIZE 		                                      // not wider than the maximum
				&& horMousePosition > PduiControlBar.this.getWidth(1) // wider than one button
				&& PduiControlBar.this.myIsMouseClickedOnBorder)	 // only while the border is being pulled
				{				 	
				
					PduiControlBar.this.myBarWidth = horMousePosition;
					PduiControlBar.this.setPreferredSize(new Dimension(myBarWidth, 
							     PduiControlBar.this.getPreferredSize().height));
				
					PduiControlBar.this.revalidate();
				}
			}
		});
			
		// during pulling the border of the JToolBar, the content will as long as the mouse is pressed not be updated
		addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e){
				/*
				 * Aim: round the pulled size of the control bar down to the width of a whole number of buttons.
				 * For example: if the size of the control bar is between the width of 2 and 3 buttons,
				 * the size becomes the 2 button size
				 */

				int i = 0;
				int tmpWidth1 = 0;
				int tmpWidth2 = 0;
				
				// Finds i with getWidth(i-1) <= myBarWidth < getWidth(i). For example, with a
				// button size of 30, getWidth(2)=80 and getWidth(3)=115, so a width of 100 snaps
				// to 2 buttons. The loop ends only if myBarWidth is at least getWidth(0).
				do
				{
					tmpWidth1 = PduiControlBar.this.getWidth(i); // control bar width with i buttons
					tmpWidth2 = PduiControlBar.this.getWidth(i + 1); // control bar width with i + 1 buttons
					i++;
				}
				while(!(tmpWidth1 <= PduiControlBar.this.myBarWidth && 
						PduiControlBar.this.myBarWidth < tmpWidth2));
				
                PduiControlBar.this.setWidth(i-1);
			}
	        public void mousePressed(MouseEvent e) {
				if (e.getX() > myBarWidth - MARGIN)           // right side of JToolBar, 
               	PduiControlBar.this.myIsMouseClickedOnBorder = true; // border can be pulled
				 else 
               	PduiControlBar.this.myIsMouseClickedOnBorder = false; 
			}
		});
		
	}
	
	/**
	 * One margin sits between each pair of buttons and two more sit at the edges. For example, 2
	 * buttons of size 30 give 60 + 4*5 = 80.
	 */
	private int getWidth(int countControls)
	{
		return (countControls * myButtonSize + ((countControls + 2) * MARGIN));
	}
	
	private void setWidth(int countControls)
	{
		
		this.myControlsPerRow = countControls;
		
		// Same formula as getWidth(countControls).
		myBarWidth = countControls * myButtonSize + ((countControls + 2) * MARGIN);

		this.setPreferredSize(new Dimension(myBarWidth, this.getPreferredSize().height));
		this.revalidate();
	}
	
	public void addToggleButton(VWAbstractAction a) 
	{
		VWToggleButton button = new VWToggleButton(a, myButtonSize);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		myAllButtons.add(button);
	    // The button and action lists are kept at matching indices for selectButtonByAction.
	    myAllActions.add(button.getAction());
		myButtonPane.add(button);
		// The ButtonGroup makes selection exclusive among the bar's buttons.
		myButtonGroup.add(button);
	}
	
	public void selectButtonByAction(JGAbstractAction a)
	{
		int i = myAllActions.indexOf(a);
		if (i != -1) 
			((VWToggleButton) myAllButtons.elementAt(i)).setSelected(true);
	}
	
	public void setExpanded(boolean isExpanded)
	{
		int barHeight = this.getPreferredSize().height;
		if (isExpanded)
		{
			this.setPreferredSize(new Dimension(myBarWidth, barHeight));
		}
		else
		{
			// Collapsing leaves myBarWidth unchanged, so expanding restores the previous width.
			this.setPreferredSize(new Dimension(0, barHeight));
		}
	}
}
