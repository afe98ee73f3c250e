/*
 * Integer spinner made of a text field with up and down arrow buttons stacked at its right edge,
 * placed by an XYLayout. The buttons step the value by myStepWidth and wrap between the minimum
 * and the maximum. After each step they notify the one ActionListener set by setActionListener,
 * while the text field's caret events go to the one CaretListener. The value is kept in myValue,
 * but getValue prefers whatever integer the text field currently holds, so typed input counts
 * without pressing Enter.
 */
package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class PduiIntegerTextField extends JPanel implements ActionListener, CaretListener {
    private XYLayout myXYLayout;
    private int myMinValue = 1;
    private int myMaxValue = 101;
    private int myValue;
    private int myStepWidth = 1;
    private String text;
    private JTextField myTextField;
    private ActionListener myActionListener;
    private CaretListener myCaretListener;
    private String myActionCommand;
    private JButton UpButton;
    private JButton DownButton;
    private boolean myIsButtonsVisible;
    boolean isChanged = false;
    private boolean scrollUp;
    private boolean scrollDown;
    private boolean myIsShowMax;

    public PduiIntegerTextField() {
        myTextField = new JTextField();
        myTextField.addActionListener(this);
        myTextField.addCaretListener(this);
        myActionListener = null;
        myCaretListener = null;
        UpButton = new JButton(PduiRGFunctions.getImageIcon("arrowup.gif")); //$NON-NLS-1$
        UpButton.setFocusPainted(false);
        UpButton.setRequestFocusEnabled(false);
        DownButton = new JButton(PduiRGFunctions.getImageIcon("arrowdown.gif")); //$NON-NLS-1$
        DownButton.setFocusPainted(false);
        DownButton.setRequestFocusEnabled(false);

        // Starts from the text field's natural size; the overridden setPreferredSize recomputes
        // all three positions from it.
        int width = (int) myTextField.getPreferredSize().getWidth();
        int height = (int) myTextField.getPreferredSize().getHeight();
        myXYLayout = new XYLayout(width, height);
        super.setLayout(myXYLayout);
        super.setPreferredSize(new Dimension(width, height));
        super.setBorder(BorderFactory.createEmptyBorder());

        UpButton.setActionCommand("Up"); //$NON-NLS-1$
        DownButton.setActionCommand("Down"); //$NON-NLS-1$
        UpButton.addActionListener(this);
        DownButton.addActionListener(this);

        // Temporary placement; the setPreferredSize call below removes these and re-adds them at
        // their real coordinates.
        super.add("0,0", myTextField); //$NON-NLS-1$
        super.add("0,0", UpButton); //$NON-NLS-1$
        super.add("0,0", DownButton); //$NON-NLS-1$
        setPreferredSize(new Dimension(width, height));
        myIsShowMax = false;
        setValue(1);
        myActionCommand = null;
    }

    public PduiIntegerTextField(int value) {
    	this();
        setValue(value);
    }
	
    public void up() {
        int value = getValue() + myStepWidth;
        // Overflow wraps to the minimum rather than carrying the remainder: with min 1, max 101
        // and step 5, the value 99 goes to 104 and then to 1.
        if (value > myMaxValue) {
        	value = myMinValue;
        }
        setValue(value);
        fireActionPerformed();
    }

    public void down() {
        int value = getValue() - myStepWidth;
        // Underflow wraps to the maximum: with min 1 and step 1, the value 1 goes to 0 and then to
        // 101.
        if (value < myMinValue) {
        	value = myMaxValue;
        }
        setValue(value);
        fireActionPerformed();
    }

    /**
     * Button clicks carry "Up" or "Down"; the text field's own action events also arrive here and
     * cause a step only if their command matches one of these.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Up")) { //$NON-NLS-1$
        	up();
        }

        if (e.getActionCommand().equals("Down")) { //$NON-NLS-1$
            down();
        }
    }

    private void fireActionPerformed() {
        if (myActionListener != null) {
            // The event's source is this panel, its id is 0, and its command is whatever
            // setActionCommand stored, which is null until then.
            myActionListener.actionPerformed(new ActionEvent(this, 0, myActionCommand));
        }
    }

    public void caretUpdate(CaretEvent e) {
        if (myCaretListener != null) {
            myCaretListener.caretUpdate(e);
        }
    }

    public int minValue() {
        return myMinValue;
    }

    public int maxValue() {
        return myMaxValue;
    }

    public boolean isButtonsVisible() {
        return myIsButtonsVisible;
    }

    public void setButtonsVisible(boolean isVisible) {
        myIsButtonsVisible = isVisible;
    }

    public void setValue(int value) {
        myValue = value;
        displayValue();
    }

    public void enableShowMax(boolean enabled) {
    	myIsShowMax = enabled;
    	displayValue();
	}

    public void displayValue() {
    	// With show-max on, the text reads like "5/101".
    	if (myIsShowMax) {
    		myTextField.setText(String.valueOf(myValue)+"/"+String.valueOf(myMaxValue));
    	} else {
    		myTextField.setText(String.valueOf(myValue));
    	}
	}
    
    public void setActionListener(ActionListener ChangeAction) {
        myActionListener = ChangeAction;
    }

    public void setActionCommand(String actionCommand) {
        myActionCommand = new String(actionCommand);
    }

    public void setCaretListener(CaretListener listener) {
        myCaretListener = listener;
    }

    public int getValue() {
    	int value = myValue;
    	try {
    		// Parsing fails for text such as "5/101" or an empty field, and the last value given
    		// to setValue is returned instead.
    		value = Integer.valueOf(myTextField.getText());
    	} catch (Exception nfe)	{}
        return value;
    }

    public void setMaxValue(int maxValue) {
        myMaxValue = maxValue;
        displayValue();
    }

    public void setMinValue(int minValue) {
        // Unlike setMaxValue it needs no redisplay, because the minimum is never shown.
        myMinValue = minValue;
    }

    public void setStepWidth(int stepWidth) {
        myStepWidth = stepWidth;
    }

    public void setEnabled(boolean enable) {
        myTextField.setEnabled(enable);
        DownButton.setEnabled(enable);
        UpButton.setEnabled(enable);
    }

    public void setBackground(Color color) {
    	super.setBackground(color);
    	// The JPanel constructor can call setBackground and setForeground before myTextField is
    	// assigned, hence the null checks.
    	if (myTextField!=null) {
    		myTextField.setBackground(color);
    	}
    }
    public void setForeground(Color color) {
    	super.setForeground(color);
    	if (myTextField!=null) {
    		myTextField.setForeground(color);
    	}
    }
    public Dimension getPreferredSize() {
        return myXYLayout.getSize();
    }

    public void setPreferredSize(Dimension d) {
        super.setPreferredSize(d);

        // Both buttons are as wide as the panel is high and split that height between them. For
        // 100 by 25, each button is 25 wide, up is 12 high and down is 13, and the text field gets
        // 75 by 25 at x 0.
        int ubWidth = (int) d.getHeight();
        int ubHeight = ubWidth / 2;

        myXYLayout.SizeLayout(d);
        // The components are removed from the layout and re-added so the new position strings take
        // effect.
        myXYLayout.removeLayoutComponent(myTextField);
        myXYLayout.removeLayoutComponent(UpButton);
        myXYLayout.removeLayoutComponent(DownButton);


        myTextField.setPreferredSize(new Dimension((int) d.getWidth() - ubWidth, ubWidth));
        UpButton.setPreferredSize(new Dimension(ubWidth, ubHeight));
        DownButton.setPreferredSize(new Dimension(ubWidth, ubWidth - ubHeight));

        super.add("0,0", myTextField); //$NON-NLS-1$
        super.add(((int) d.getWidth() - ubWidth) + ",0", UpButton); //$NON-NLS-1$
        super.add(((int) d.getWidth() - ubWidth) + "," + ubHeight, DownButton); //$NON-NLS-1$
    }
}
