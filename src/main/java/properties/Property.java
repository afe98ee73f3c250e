/*
 * Holds one editable setting: a description, the allowed values, the current value, and optionally
 * a reflected field that a caller can write the value back to. getEditorPanel builds a Swing row
 * and registers this object as its listener, so actionPerformed updates the current value as the
 * user edits.
 */
package properties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Property implements ActionListener{
	private String myDescription;
	private Object[] myValues;
	private Object myCurrentValue;
	Field myField;
	
	
	public Property(String description, Object... value) {
		this(description, 0,value);		
	}
	
	Property(String description, Field aField, Object... value) {
		this(description, 0,value);
		myField = aField;
	}
	
	public Property(String description, int initialValue, Object... value) {
		myDescription = description;
		myValues = value;
		// initialValue indexes the values array; the other constructors pass 0, which selects the
		// first value.
		myCurrentValue = myValues[initialValue];
	}
		
	public JPanel getEditorPanel() {
		JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(myDescription);
		result.add(label);
		// Several values give a choice list, a single Boolean gives a check box, and any other
		// single value gives a free text field.
		if (myValues.length > 1) {
			JComboBox comboBox = new JComboBox(myValues);
			comboBox.setSelectedItem(myCurrentValue);
			comboBox.addActionListener(this);
			result.add(comboBox);
		}
		else {
			if (myCurrentValue instanceof Boolean) {
				JCheckBox checkBox = new JCheckBox("",(Boolean)myCurrentValue);
				checkBox.addActionListener(this);
				result.add(checkBox);
			}
			else {
				JTextField textField =new JTextField(""+ myCurrentValue);
				textField.addActionListener(this);
				result.add(textField); 
			}
		}
		return result;
	}
	
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JComboBox) {
			myCurrentValue = ((JComboBox)e.getSource()).getSelectedItem();
		}
		else if (e.getSource() instanceof JCheckBox) {
			myCurrentValue = ((JCheckBox)e.getSource()).isSelected();
		}
		else if (e.getSource() instanceof JTextField) {
			// A text field fires only when Enter is pressed, and its value is then stored as a
			// String, whatever the original type was.
			myCurrentValue = ((JTextField)e.getSource()).getText();			
		}
	}
	
	public String getDescription() {
		return myDescription;
	}
	
	public Object getValue(){
		return myCurrentValue;
	}

}
