/*
 * Shows a modal dialog with one editor row per Property and an Ok/Abbrechen button row.
 * edit(Object) fills the list from the object's fields by reflection and shows the dialog through
 * edit(). After Ok it writes each value back into its field, converting text to a number first for
 * numeric fields.
 */
package properties;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PropertyEditor extends JDialog implements ActionListener{
	private static String testDescription = "Tolle Beschreibung";
	private String test = "Huhu"; 
	private ArrayList<Property> myProperties = new ArrayList<Property>();
	/**
	 * Holds -1 until a button is pressed, then 1 for Ok and 0 otherwise; closing the window
	 * without a button keeps -1, which edit() treats like cancel.
	 */
	private int result = -1;
	
	public PropertyEditor(Frame parent, String title) {
		super(parent,title,true);		
	}
	
	public void addProperty(Property property) {
		myProperties.add(property);
	}
	
	public boolean edit(Object editObject) {		
		boolean result = false;
		try{
			Class propertyClass = editObject.getClass();
			for (Field descriptionField : propertyClass.getDeclaredFields()) {
				// Each field whose name ends in Description is paired with the field named without
				// that word, for example testDescription with test; the first supplies the label
				// text and the second the single Property value.
				if (descriptionField.getName().endsWith("Description")) {			
					Field valueField = propertyClass.getDeclaredField(descriptionField.getName().replaceAll("Description",""));
					descriptionField.setAccessible(true);
					valueField.setAccessible(true);
					String description = ""+ descriptionField.get(editObject);
					Object value = valueField.get(editObject);
					addProperty(new Property(description,valueField, value));
				}
	 		}
			// edit() returns an empty list unless Ok was pressed, so result becomes true only
			// after Ok with at least one property.
			for (Property p:edit()) {
				result = true;
				// Text for a numeric field is parsed first; set throws if the value still does not
				// fit the field, and the exception is caught below.
				p.myField.set(editObject,convertValue(p.myField, p.getValue()));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public ArrayList<Property> edit() {
		getContentPane().setLayout(new GridLayout(myProperties.size()+1,1));
		for (Property p:myProperties) {
			getContentPane().add(p.getEditorPanel());
		}
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		// setVisible blocks on this modal dialog until actionPerformed disposes it, so result is
		// settled here.
		if (result > 0) {
			return myProperties;
		}
		else {
			return new ArrayList<Property>();
		}
	}	
	
	public void actionPerformed(ActionEvent e) {
		JButton button = (JButton)e.getSource();		
		if (button.getText().equals("Ok")) {
			result = 1;
		}
		else {
			result = 0;
		}
		dispose();		
	}
	
	private static Object convertValue(Field field, Object value) {
		// Non-text values, such as check-box Booleans or combo choices, pass through unchanged;
		// text is trimmed and parsed to the field's numeric type, so " 42" for an int field
		// becomes 42.
		if (!(value instanceof String)) return value;
		Class<?> type = field.getType();
		String text = ((String) value).trim();
		if (type == int.class || type == Integer.class) return Integer.valueOf(text);
		if (type == long.class || type == Long.class) return Long.valueOf(text);
		if (type == double.class || type == Double.class) return Double.valueOf(text);
		if (type == float.class || type == Float.class) return Float.valueOf(text);
		if (type == short.class || type == Short.class) return Short.valueOf(text);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(text);
		return value;
	}
	
	public static void main(String[] args) {
		PropertyEditor editor = new PropertyEditor(null, "Editortest");
		editor.edit(editor);
		System.out.println("Value: " + editor.test);	
	}

}
