/*
 * Edits a clone of a report document in a panel where a list shows one entry per design page.
 * Selecting an entry loads that page's type, address, report number, modulo and page list into the
 * fields beside it. Field edits go through pageValueChanged back into the selected cloned page and
 * on to the label properties panel. The add and delete buttons change both the clone and the list
 * model, so a list index always equals a page index. Callers read the edited pages, charset,
 * background file name and numbering flag through the getters.
 */
package midevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog für Report Eigenschaften
 */
public class PduiRGDocumentProperties extends JPanel implements ListSelectionListener {
	/**
	 * Clone made in the constructor; page edits and the forward numbering flag are written to this
	 * copy, and the getters read from it.
	 */
	private PduiRGDocument myDocument;
	private PduiRGLabelProperties myLabelProperties;
	private JTextField myAddressField;
	private PduiIntegerTextField myReportIDField;
	private JCheckBox myForwardPNField;
	private JComboBox myTypeBox;
	private PduiIntegerTextField myModuloField;
	private JTextField myPagelistField;
	private JTextField myPdfBackgroundFilename;
	private JComboBox myCharset;
	private Vector myPageData;
	/**
	 * When false, pageValueChanged does not write field values into the page; it stays false while
	 * the constructor builds the fields and while showSelection fills them, since setting the type
	 * box or the address text fires listeners that call pageValueChanged.
	 */
	private boolean myIsChangeAction;
	private JList myTextList;
	private DefaultListModel myListModel;
	private JScrollPane myListScrollPane;
	/**
	 * Index of the selected page in both the list model and the document, or -1 when nothing is
	 * selected.
	 */
	private int mySelectedIndex;

	class pageData {

		public String myAddress = new String("");
		public int myReportID = 1;

		public int myModuloPageNumber = 2;
		public String myPageList = new String("");
	}

	public PduiRGDocumentProperties(PduiRGDocument document) {
		super.setLayout(new XYLayout(410, 290));

		// edit a copy of the document
		myDocument = (PduiRGDocument) document.clone();

		// Shared by the report number, checkbox, type box and modulo fields, so a change in any of
		// them writes all field values to the selected page at once.
		ActionListener changesListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageValueChanged();
			}
		};

		myAddressField = new JTextField("");
		// Caret updates fire on each keystroke and caret move, so the address reaches the page
		// while it is being typed.
		myAddressField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				pageValueChanged();
			}
		});

		myReportIDField = new PduiIntegerTextField(1);
		myReportIDField.setActionListener(changesListener); 

		myForwardPNField = new JCheckBox("Seitennummerierung fortlaufend (über datasets)", myDocument.isForwardPagenumbering());

		myForwardPNField.addActionListener(changesListener);

		myListModel = new DefaultListModel();

		// Entries are page type names in document order, so list entry i always stands for design
		// page i.
		for (int i = 0; i < myDocument.getNumberOfDesignPages(); i++) {
			myListModel.addElement(PduiRGConstants.nameForPagetype(myDocument.getDesignPage(i).getPageType()));
		}

		myTextList = new JList(myListModel);
		myTextList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		myTextList.addListSelectionListener(this);
		myListScrollPane = new JScrollPane(myTextList);
		myListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		mySelectedIndex = -1;

		Vector<String> typeList = new Vector<String>();

		// The combo entries follow PAGETYPES order, so a combo index maps straight to
		// PAGETYPES[index].
		for (int i = 0; i < PduiRGConstants.PAGETYPES.length; i++) {
			typeList.addElement(PduiRGConstants.nameForPagetype(PduiRGConstants.PAGETYPES[i]));
		}

		myTypeBox = new JComboBox(typeList);
		myTypeBox.addActionListener(changesListener);
		myModuloField = new PduiIntegerTextField(2);
		myModuloField.setMinValue(2);
		// Math.min yields 100, so the modulo value ranges from 2 to 100.
		myModuloField.setMaxValue(Math.min(Integer.MAX_VALUE, 100));
		myModuloField.setActionListener(changesListener);
		myPagelistField = new JTextField();

		ActionListener buttonListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buttonPressed(e);
			}
		};

		JButton b1 = new JButton("Zufügen");
		b1.setActionCommand("add");
		b1.addActionListener(buttonListener);

		JButton b2 = new JButton("Löschen");
		b2.setActionCommand("delete");
		b2.addActionListener(buttonListener);
		// No page is selected yet, so the page fields start disabled.
		pageComponentsSetEnabled(null);

		// set the sizes of the components
		myListScrollPane.setPreferredSize(new Dimension(150, 130));
		myAddressField.setPreferredSize(new Dimension(90, (int) myAddressField.getPreferredSize().getHeight()));
		myReportIDField.setPreferredSize(new Dimension(80, (int) myReportIDField.getPreferredSize().getHeight()));
		myTypeBox.setPreferredSize(new Dimension(140, (int) myTypeBox.getPreferredSize().getHeight()));
		myModuloField.setPreferredSize(new Dimension(50, (int) myModuloField.getPreferredSize().getHeight()));
		myPagelistField.setPreferredSize(new Dimension(80, (int) myPagelistField.getPreferredSize().getHeight()));
		b1.setPreferredSize(new Dimension(120, (int) b1.getPreferredSize().getHeight()));
		b2.setPreferredSize(new Dimension(120, (int) b2.getPreferredSize().getHeight()));
		
		// pdf page properties
		myPdfBackgroundFilename = new JTextField();
		myPdfBackgroundFilename.setText(document.getPDFBackgroundFilename());
		myPdfBackgroundFilename.setPreferredSize(new Dimension(245, (int) myPdfBackgroundFilename
				.getPreferredSize().getHeight()));

		JButton chooseBackgroundFilename = new JButton("...");
		chooseBackgroundFilename.setPreferredSize(new Dimension((int) chooseBackgroundFilename
				.getPreferredSize().getWidth(), (int) myPdfBackgroundFilename.getPreferredSize()
				.getHeight()));

		chooseBackgroundFilename.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser();
				
				if (jfc.showOpenDialog(myPdfBackgroundFilename) == JFileChooser.APPROVE_OPTION) {
					myPdfBackgroundFilename.setText(jfc.getSelectedFile().getAbsolutePath());
				}
				
			}
		});
		
		List<String> ENCODINGS = Arrays.asList(new String[] { "windows-1252", "UTF-8" });
		myCharset = new JComboBox(ENCODINGS.toArray());
		// Charset.toString gives the charset name; if it is neither listed encoding, the
		// non-editable combo box keeps its first entry, windows-1252.
		myCharset.setSelectedItem(document.getCharset().toString());
		
		JLabel[] l = { new JLabel("Typ"), new JLabel("vielfache von"), new JLabel("Seiten Liste"),
				new JLabel("Addresse"), new JLabel("Report Nummer"), new JLabel("PDF Hintergrund"),
				 new JLabel("Encoding"), };

		super.add("20,20", l[3]);
		super.add("90,20", myAddressField);
		super.add("200,20", l[4]);
		super.add("330,20", myReportIDField);
		super.add("20,50", myForwardPNField);
		super.add("20,80", myListScrollPane);
		super.add("200,80", l[0]);
		super.add("240,80", myTypeBox);
		super.add("200,110", l[1]);
		super.add("330,110", myModuloField);
		super.add("200,140", l[2]);
		super.add("300,140", myPagelistField);
		super.add("260,170", b1);
		super.add("260,197", b2);
		super.add("20,230", l[5]);
		super.add("105,225", myPdfBackgroundFilename);
		super.add("350,225", chooseBackgroundFilename);
		super.add("20,260", l[6]);
		super.add("90,255", myCharset);

		// from now on, changes in the page fields are written to the selected page
		myIsChangeAction = true;
	}

	public PduiRGDocumentProperties(PduiRGDocument document, PduiRGLabelProperties labelProperties) {
		this(document);
		myLabelProperties = labelProperties;

		myLabelProperties.setLabelPage(null);
	}

	private int indexOfPageType(int type) {
		for (int i = 0; i < PduiRGConstants.PAGETYPES.length; i++) {
			if (type == PduiRGConstants.PAGETYPES[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Maps a displayed type name back to its position in PAGETYPES by comparing it with
	 * nameForPagetype of each type; an unknown name falls back to index 0.
	 */
	private int indexOfPageTypeName(String typeName) {
		for (int i = 0; i < PduiRGConstants.PAGETYPES.length; i++) {
			if (typeName.equals(PduiRGConstants.nameForPagetype(PduiRGConstants.PAGETYPES[i]))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * With a null page every page field is disabled; otherwise the modulo field is enabled only
	 * for page type 5 and the page list field only for page type 100.
	 */
	private void pageComponentsSetEnabled(PduiRGPage page) {
		myTypeBox.setEnabled((page != null));
		myModuloField.setEnabled((page != null) && (page.getPageType() == 5));
		myPagelistField.setEnabled((page != null) && (page.getPageType() == 100));
		myAddressField.setEnabled((page != null));
		myReportIDField.setEnabled((page != null));
	}

	public void buttonPressed(ActionEvent e) {

		if (e.getActionCommand().equals("add")) {
			// The new page takes its type from the combo box and its modulo value and page list
			// from the current fields; address and report number are not passed.
			int typeID = PduiRGConstants.PAGETYPES[myTypeBox.getSelectedIndex()];
			String typeName = PduiRGConstants.nameForPagetype(typeID);

			// The new entry is appended to the end of the list, like the page in the document.
			if (mySelectedIndex == -1) {
				mySelectedIndex = 0;
			}

			PduiRGPage page = new PduiRGPage(typeID, myModuloField.getValue(), myPagelistField.getText());
			myDocument.addDesignPage(page);
			myListModel.addElement(typeName);
			mySelectedIndex = myListModel.size() - 1;

			// A fresh JList over the same model replaces the old one in the scroll pane; selecting
			// the new last entry then fires valueChanged, which loads the new page into the
			// fields.
			myTextList = new JList(myListModel);
			myTextList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			myTextList.addListSelectionListener(this);
			myListScrollPane.setViewportView(myTextList);
			myTextList.setSelectedIndex(mySelectedIndex);
		}

		if (e.getActionCommand().equals("delete")) {
			// At least one page must remain, so nothing is deleted when the list has a single
			// entry or no valid entry is selected.
			if ((myListModel.size() > 1) && (mySelectedIndex >= 0) && (mySelectedIndex < myListModel.size())) {
				int removedIndex = mySelectedIndex;
				myDocument.removeDesignPage(removedIndex);
				myListModel.removeElementAt(removedIndex);
				// The selection keeps its position so the following page moves into it; if the
				// last entry was removed it steps back, e.g. deleting index 2 of three pages
				// leaves two and selects index 1.
				mySelectedIndex = removedIndex;

				if (mySelectedIndex >= myListModel.size()) {
					mySelectedIndex = myListModel.size() - 1;
				}

				myTextList.setSelectedIndex(mySelectedIndex);
			}
		}
	}

	/**
	 * Copies every page field into the selected page, renames its list entry to the new type's
	 * name, re-enables fields for that type and hands the page to the label properties. The
	 * forward numbering flag is copied on every call, even when no page is selected or write-back
	 * is suspended.
	 */
	public void pageValueChanged() {
		if ((mySelectedIndex != -1) && myIsChangeAction) {
			int typeID = PduiRGConstants.PAGETYPES[myTypeBox.getSelectedIndex()];
			String typeName = PduiRGConstants.nameForPagetype(typeID);
			myListModel.setElementAt(typeName, mySelectedIndex);

			PduiRGPage page = myDocument.getDesignPage(mySelectedIndex);
			page.setPageType(typeID);
			page.setAddress(myAddressField.getText());
			page.setReportID(myReportIDField.getValue());
			page.setModuloPageNumber(myModuloField.getValue());
			page.setPageList(myPagelistField.getText());
			pageComponentsSetEnabled(page);
			myLabelProperties.setLabelPage(page);
		}

		myDocument.enableForwardPagenumbering(myForwardPNField.isSelected());
	}

	public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a selection change is handled, so one change loads the fields
		// once.
		if (e.getValueIsAdjusting()) {
			return;
		}

		JList theList = (JList) e.getSource();

		if (! theList.isSelectionEmpty()) {
			mySelectedIndex = theList.getSelectedIndex();
		} else {
			mySelectedIndex = -1;
		}

		showSelection();
	}

	private void showSelection() {
		if (mySelectedIndex == -1) {
			pageComponentsSetEnabled(null);
			myLabelProperties.setLabelPage(null);
		} else {
			myIsChangeAction = false;
			String s = (String) myListModel.elementAt(mySelectedIndex);
			// The type index comes from the list entry's name, which matches the page's type
			// because the list setup and pageValueChanged keep each entry equal to its page's type
			// name.
			int index = indexOfPageTypeName(s);
			myTypeBox.setSelectedIndex(index);

			PduiRGPage page = myDocument.getDesignPage(mySelectedIndex);
			myModuloField.setValue(page.getModuloPageNumber());
			myAddressField.setText(page.getAddress());
			myReportIDField.setValue(page.getReportID());
			myPagelistField.setText(page.getPageList());

			pageComponentsSetEnabled(page);
			myLabelProperties.setLabelPage(page);
			myIsChangeAction = true;
		}
	}

	/**
	 * The background file name is read from the field; it is not stored in the cloned document.
	 */
	public String getPDFFilename() {
		return myPdfBackgroundFilename.getText();
	}
	
	/**
	 * Returns a new Vector with the clone's design pages in order, including pages added here and
	 * without those deleted.
	 */
	public Vector<PduiRGPage> getDesignPages() {
		Vector<PduiRGPage> designPages = new Vector<PduiRGPage>();

		for ( int i = 0; i < myDocument.getNumberOfDesignPages(); i++) {
			designPages.addElement(myDocument.getDesignPage(i));
		}
		
		return designPages;
	}
	
	/**
	 * Resolves the selected entry, windows-1252 or UTF-8, with Charset.forName.
	 */
	public Charset getCharset() {
		return Charset.forName(""+myCharset.getSelectedItem());
	}
	
	/**
	 * Reflects the checkbox as last copied by pageValueChanged, which runs on each checkbox
	 * action.
	 */
	public boolean isForwardPagenumbering() { 
		return myDocument.isForwardPagenumbering(); 
	}
}
