package midevia;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/** <p/><p/> Die Dialogelemente, um eine Blocksatz einzustellen.
 *  Die <tt>PduiRGJustificationProperties</tt> stellen ein Panel mit den
 *  fünf Ausrichtungsschaltern bereit: left, center, right, block und blockall.
 *
 *  <p/>
 *
 *  @see PduiRGTextArea
 */
public class PduiRGJustificationProperties extends JComponent
	implements  ActionListener {

    /** Der Blocksatz (0=links, 1=rechts, 2=zentriert, 3=Block, 5=Block inkl. letzter Zeile) */
    private int	myBlockFormat;

    /** Der Actionlistener */
    private ActionListener myActionListener;

    /** Das Actionkommando */
    private String myActionCommand;

    //**************************************************************************
    //
    // GUI-Elemente
    //
    //**************************************************************************

    private JToggleButton myButtonLeft;
    private JToggleButton myButtonRight;
    private JToggleButton myButtonCenter;
    private JToggleButton myButtonBlock;
    private JToggleButton myButtonBlockAll;

    //**************************************************************************
    //
    // Konstruktoren
    //
    //**************************************************************************

    /** Konstruktor.
     *
     */
    public PduiRGJustificationProperties(int  blockFormat) {
	// Format codes: 0 left, 1 right, 2 center, 3 block, 5 block including the last line; no button
	// is bound to 4.
	myBlockFormat = blockFormat;
	// Events are not forwarded until setActionListener supplies a listener.
	myActionListener = null;

	setLayout(new XYLayout(0,0));

	// Only the button matching the start format is selected; for a value with no button, such as
	// 4, none is.
	myButtonLeft = createButton("justifyleft.gif", "Text linksbündig", "justify left",
				     (myBlockFormat==0));

	myButtonCenter = createButton("justifycenter.gif", "Text zentriert", "justify center",
				       (myBlockFormat==2));

	myButtonRight = createButton("justifyright.gif", "Text rechtsbündig", "justify right",
				      (myBlockFormat==1));

	myButtonBlock = createButton("justifyblock.gif", "Text im Blocksatz", "justify block",
				      (myBlockFormat==3));

	myButtonBlockAll = createButton("justifyblockall.gif", "Text im Blocksatz (inklusive letzter Zeile)", "justify blockall",
				      (myBlockFormat==5));

	// The group keeps the five buttons mutually exclusive.
	ButtonGroup buttonGroup = new ButtonGroup();
	buttonGroup.add(myButtonLeft);
	buttonGroup.add(myButtonCenter);
	buttonGroup.add(myButtonRight);
	buttonGroup.add(myButtonBlock);
	buttonGroup.add(myButtonBlockAll);


	// Die Buttons anordnen
	add("0,0", myButtonLeft);
	// Every step uses the left button's width, so the row stays gap-free only while all icons
	// share that width.
	add((int)myButtonLeft.getPreferredSize().getWidth()+",0", myButtonCenter);
	add((int)myButtonLeft.getPreferredSize().getWidth()*2+",0", myButtonRight);
	add((int)myButtonLeft.getPreferredSize().getWidth()*3+",0", myButtonBlock);
	add((int)myButtonLeft.getPreferredSize().getWidth()*4+",0", myButtonBlockAll);

	// The preferred size is five button widths by one button height, because the layout here is
	// created with size 0,0.
	setPreferredSize(new Dimension(myButtonLeft.getPreferredSize().width*5,
				       myButtonLeft.getPreferredSize().height));

	// While this is null, listeners receive the button's own event and command.
	myActionCommand = null;
    } // Konstruktor



    /** Erzeugt einen Button mit den vorgegebenen Eigenschaften.
     *
     *  @param imagePath    Der Bildpfad.
     *  @param toolTipText  Der Tool Tip Text.
     *  @param actionCommand Das Action Command.
     *  @param isSelected   Selected state.
     *
     *  @return Der Button.
     */
    private JToggleButton createButton(String imagePath, String toolTipText,
				       String actionCommand, boolean isSelected) {
	ImageIcon imageIcon = PduiRGFunctions.getImageIcon(imagePath);

	JToggleButton b = new JToggleButton(imageIcon);
	// With zero margins and no focus ring, the button stays the size of its icon.
	b.setMargin(new Insets(0,0,0,0));
	b.setToolTipText(toolTipText);
	b.setSelected(isSelected);
	b.addActionListener(this);
	// These command strings must match the ones tested in actionPerformed and isMyActionCommand.
	b.setActionCommand(actionCommand);
	b.setFocusPainted(false);

	return b;
    } // createButton



    /** Wird aufgerufen, wenn ein Button gedrückt wurde.
     *
     */
    public void actionPerformed(ActionEvent e) {
	// Welcher Alignmentbutton wurde geklickt?
	if (((JToggleButton)e.getSource()).getActionCommand().equals("justify left")) {
	    // A command not listed below leaves the format unchanged but is still forwarded.
	    myBlockFormat = 0;
	} else if (((JToggleButton)e.getSource()).getActionCommand().equals("justify right")) {
	    myBlockFormat = 1;
	} else if (((JToggleButton)e.getSource()).getActionCommand().equals("justify center")) {
	    myBlockFormat = 2;
	} else if (((JToggleButton)e.getSource()).getActionCommand().equals("justify block")) {
	    myBlockFormat = 3;
	} else if (((JToggleButton)e.getSource()).getActionCommand().equals("justify blockall")) {
	    myBlockFormat = 5;
	}

	// Unser Actionlistener wurde beauftragt
	if (myActionListener!=null) {
	    if (myActionCommand!=null) {
		// Source, ID and modifiers are kept; only the command is replaced, so the listener can
		// tell this component's events apart.
		ActionEvent ne = new ActionEvent(e.getSource(), e.getID(), myActionCommand, e.getModifiers());
		myActionListener.actionPerformed(ne);
	    } else {
		myActionListener.actionPerformed(e);
	    }
	}

    } // actionPerformed



    /** Setzt den Actionlistener.
     *
     *  @param listener Der Actionlistener.
     */
    public void setActionListener(ActionListener listener) {
        myActionListener = listener;
    } // setActionListener



    /** Setzt das Action Command.
     *
     *  @param actionCommand Das Action Command.
     */
    public void setActionCommand(String actionCommand) {
        // A null argument throws NullPointerException here.
        myActionCommand = new String(actionCommand);
    } // setActionCommand



    /** Ist es mein Actionkommando?
     *
     *  @param actionCommand Das Action Command.
     *
     *  @return Ist Kommando vom Objekt selbst?
     */
    public boolean isMyActionCommand(String actionCommand) {
        // This is true only for the five button commands, not for the command set through
        // setActionCommand.
        return (myButtonLeft.getActionCommand().equals(actionCommand)
		|| myButtonCenter.getActionCommand().equals(actionCommand)
		|| myButtonRight.getActionCommand().equals(actionCommand)
		|| myButtonBlock.getActionCommand().equals(actionCommand)
		|| myButtonBlockAll.getActionCommand().equals(actionCommand));
    } // isMyActionCommand



    //**************************************************************************
    //
    // Methoden
    //
    //**************************************************************************

    /** Gibt den Blocksatz zurück; Format 4 wird als 0 geliefert.
     *
     *  @return Das Blockformat.
     */
    public int getBlockFormat() {
        // So after setBlockFormat(4), no button is selected, yet this returns 0.
        return (myBlockFormat==4
                ? 0 
                : myBlockFormat);
    } // getBlockFormat



    /** Setzt den Blocksatz.
     *  
     *  @param blockFormat Das Blockformat.
     */
    public void setBlockFormat(int blockFormat) {
        // This does not notify the action listener.
        myBlockFormat = blockFormat;
	
        // Selektiert je nach Blocksatz den passenden Button
        myButtonLeft.setSelected(myBlockFormat == 0);
        myButtonCenter.setSelected(myBlockFormat == 2);
        myButtonRight.setSelected(myBlockFormat == 1);
        myButtonBlock.setSelected(myBlockFormat == 3);
        myButtonBlockAll.setSelected(myBlockFormat == 5);
    } // setBlockFormat
	



    /** Aktiviert bzw. deaktiviert die Buttons.
     *
     *  @param isEnabled Die Buttons aktiviert?
     */
    @Override
    public void setEnabled(boolean isEnabled) {
	// The children are switched one by one because disabling this component does not disable its
	// buttons.
	super.setEnabled(isEnabled);
	myButtonBlock.setEnabled(isEnabled);
	myButtonLeft.setEnabled(isEnabled);
	myButtonRight.setEnabled(isEnabled);
	myButtonCenter.setEnabled(isEnabled);
	myButtonBlockAll.setEnabled(isEnabled);
    } // setEnabled

} // Klasse PduiRGJustificationProperties
