/*
 * Wraps a JTextPane holding a LatexDocument, with a row of style buttons above it when the editor
 * is editable. setContent installs a fresh LatexDocument and imports LaTeX into it; getContent
 * exports LaTeX and getHTMLContent exports HTML. Each button sends its action command to
 * actionPerformed, which toggles that style over the current selection.
 */
package garvinia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import zenderen.PduiIcon;

/**
 * A JTextPane which imports and exports LaTeX or HTML
 * internally.
 *
 */
public class LatexEditor extends JPanel implements ActionListener {

	private JPanel		myInnerPanel;
	private JTextPane		myTextPane;
	private JButton		myBoldButton,
							myItalicButton,
							myUnderlinedButton;



	public LatexEditor() {
		this(true);
	}

	/**
	 * When editable is false the pane is read-only and the button row is left out, but setContent
	 * still fills the document.
	 */
	public LatexEditor(boolean editable) {
		myInnerPanel = new JPanel();
		myTextPane = new JTextPane();
		myTextPane.setEditable(editable);

		myBoldButton = new JButton();
		myBoldButton.setIcon(PduiIcon.getIcon("stylebold.gif"));
		myBoldButton.setSize(new Dimension(20, 20));
		myBoldButton.setLocation(0, 0);
		myBoldButton.setActionCommand("bold");
		myBoldButton.addActionListener(this);

		myItalicButton = new JButton();
		myItalicButton.setIcon(PduiIcon.getIcon("styleitalic.gif"));
		myItalicButton.setSize(new Dimension(20, 20));
		myItalicButton.setLocation(20, 0);
		myItalicButton.setActionCommand("italic");
		myItalicButton.addActionListener(this);

		myUnderlinedButton = new JButton();
		myUnderlinedButton.setIcon(PduiIcon.getIcon("styleunderlined.gif"));
		myUnderlinedButton.setSize(new Dimension(20, 20));
		myUnderlinedButton.setLocation(40, 0);
		myUnderlinedButton.setActionCommand("underlined");
		myUnderlinedButton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		// With a null layout only setSize and setLocation place the buttons, at x 0, 20 and 40;
		// the preferred size reserves a strip 20 pixels high for them in the north of the
		// BorderLayout.
		buttonPanel.setLayout(null);
		buttonPanel.add(myBoldButton);
		buttonPanel.add(myItalicButton);
		buttonPanel.add(myUnderlinedButton);
		buttonPanel.setPreferredSize(new Dimension(370, 20));

		JScrollPane scrollPane = new JScrollPane(myTextPane);
		myInnerPanel.setLayout(new BorderLayout(0,0));
		if (editable) myInnerPanel.add("North", buttonPanel);
		myInnerPanel.add("Center", scrollPane);

		setLayout(new BorderLayout(0,0));
		add(myInnerPanel);
		
		// Installs an empty LatexDocument at once, so the cast in getDocument holds before any
		// caller sets content.
		setContent("");
		setVisible(true);
	}

	public void setContent(String content) {
		// Replacing the document is needed because importLaTeX appends; without it, old text would
		// stay ahead of the new content.
		myTextPane.setDocument(new LatexDocument());
		getDocument().importLaTeX(content);
		myTextPane.setCaretPosition(0);
	}
	
	/**
	 * In the code shown, setContent is the only place that sets this pane's document, so the cast
	 * holds.
	 */
	private LatexDocument getDocument() {
		return (LatexDocument) myTextPane.getDocument();		
	}
	
	public String getContent() {		
		return getDocument().getLaTeX();			
	}

	/**
	 * The style applied depends on the first selected character: if it is bold, the whole
	 * selection becomes non-bold, otherwise bold.
	 */
	private void switchStyle(String styleString) {
		int selectionStart = myTextPane.getSelectionStart();
		// The selection end is exclusive, and setBold and the other setters take an inclusive end.
		// Example: selecting 3..7 passes 3 and 6, while an empty selection gives an end below the
		// start and returns.
		int selectionEnd = myTextPane.getSelectionEnd()-1;
		// Nothing selected
		if (selectionEnd < selectionStart) return;
		if (styleString.equals("bold"))
			getDocument().setBold(!getDocument().isBold(selectionStart), 
										 selectionStart,
										 selectionEnd);
		else if (styleString.equals("italic"))
			getDocument().setItalic(!getDocument().isItalic(selectionStart), 
										 selectionStart,
										 selectionEnd);
		else if (styleString.equals("underlined"))
			getDocument().setUnderlined(!getDocument().isUnderlined(selectionStart), 
										 selectionStart,
										 selectionEnd);
		// Gives focus back to the text pane after a button click, so typing can go on.
		myTextPane.requestFocus();
	}

	public String getHTMLContent() {
		return getDocument().getHTML();
	}
		
	public void actionPerformed(ActionEvent e) {
		switchStyle(e.getActionCommand());
	}

}
