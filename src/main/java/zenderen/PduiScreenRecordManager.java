/*
 * A modal Swing dialog that owns a form's list of screen records and edits them: each record's
 * ordered field names, its line count (dim), its scrollbar and highlight flags, its cell height
 * and its description. edit() snapshots the records with saveState, fills the combo box and shows
 * the dialog, which blocks until it is hidden. The widget handlers change the live records
 * directly, and Cancel swaps the snapshot back in. The same list is read from a JGInputStream and
 * written as a count followed by each record. The lookup methods map names such as
 * "record.field@n" or "record.*" to controls of the parent frame, and most UI methods assert that
 * they run on the Swing thread.
 */
package zenderen;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGSwingCmd;

/**
 * The dialog doubles as the model: myRecords is the list that read, write, the lookups and the
 * editor widgets all work on, and the index of each combo item matches the index of its record in
 * that list.
 */
public class PduiScreenRecordManager
  extends JDialog
  implements ListSelectionListener, Cloneable
{
  // ----------------------------------------------------------------------
  // Konstruktion/Destruktion
  // ----------------------------------------------------------------------

  public PduiScreenRecordManager()
  {
    // With a null parent, the field handlers skip reassociating controls, because they check
    // myParent != null first.
    this(null);
  }

  public PduiScreenRecordManager(PduiFrame parent)
  {
    super(parent);
    Checker.assertSwingThread();
    // The list is created before jbInit because the listeners built there read myRecords when they
    // fire. jbInit only builds widgets, so assigning myParent afterwards is enough for those later
    // events.
    myRecords = new ArrayList();
    jbInit();
    myParent = parent;
  }

  // ----------------------------------------------------------------------
  //   Clonen und hinzufügen von Screen-Records
  // ----------------------------------------------------------------------

  protected Object clone()
  {
    // Builds a fresh dialog with its own widgets for the same parent and fills it with clones of
    // each record. The snapshot in mySavedState is not carried over.
    PduiScreenRecordManager result = new PduiScreenRecordManager(myParent);

    for (int i = 0; i < myRecords.size(); i++)
      result.myRecords.add(((PduiScreenRecord)myRecords.get(i)).clone());

    return result;
  }

  public void add(PduiScreenRecord r)
  {
    myRecords.add(r);
  }

  // ----------------------------------------------------------------------
  // Lesen und Schreiben von Screen-Records
  // ----------------------------------------------------------------------

  public void read(JGInputStream in)
    throws IOException
  {
    // The stream holds a record count followed by that many records, in the order write produces
    // them.
    int size = in.readInt();
    String lastName = "";

    for (int i = 0; i < size; i++) {
      PduiScreenRecord r = new PduiScreenRecord();
      r.read(in);

      // A record is dropped only when its name equals the name of the record read just before it.
      // For example, names A, A, B, A keep A, B, A, because lastName is updated even for a skipped
      // record.
      if (r.getName().equals(lastName) == false)
        add(r);

      lastName = r.getName();
    }
  }

  public void write(OutputStream out, Charset charset)
  {
    // The count goes first so that read knows how many records follow. Each record then writes
    // itself using the given charset.
    GarviNia.println(out, Integer.valueOf(myRecords.size()));

    for (int i = 0; i < myRecords.size(); i++)
      ((PduiScreenRecord)myRecords.get(i)).write(out, charset);
  }

  /**
   * Returns null when members is empty, when a control's line count differs from the first one,
   * when a control has no name, or when the user cancels the name prompt. Only a confirmed name
   * adds the record and binds its fields to the frame's controls.
   */
  public PduiScreenRecord createScreenRecord(PduiFrame pduiFrame, ArrayList members)
  {
    if (members.isEmpty())
      return null;

    PduiScreenRecord result = new PduiScreenRecord(createNewRecordName());
    // The first control's line count becomes the record's dim. For example, controls with 4, 4 and
    // 4 lines give dim 4, while 4, 4 and 3 stop at the third control with an error message.
    int dim = 1;
    for (int i = 0; i < members.size(); i++) {
      PduiControl c = (PduiControl) members.get(i);
      if (i == 0) {
        dim = c.getLineCount();
      } else {
        if (c.getLineCount() != dim) {
          new JGSwingCmd()
          {
            public void run()
            {
              JOptionPane.showMessageDialog(
                myParent,
                "Anzahl der Zeilen ist nicht gleich.",
                "Fehler",
                JOptionPane.ERROR_MESSAGE);
            }
          }.go();
          return null;
        }
      }
      String name = c.getName();
      if (name == null || name.length() == 0) {
        new JGSwingCmd()
        {
          public void run()
          {
            JOptionPane.showMessageDialog(
              myParent,
              "Nicht alle Felder haben einen Namen.",
              "Fehler",
              JOptionPane.ERROR_MESSAGE);
          }
        }.go();
        return null;
      }
      result.add(name);
    }
    result.setDim(dim);
    String editedName =
      (String)JOptionPane.showInputDialog(
        this,
        "Bitte den Namen des neuen Screenrecords eingeben",
        "Neuer Screenrecord",
        JOptionPane.PLAIN_MESSAGE,
        null,
        null,
        result.getName());
    if (editedName != null) {
      result.setName(editedName);
      add(result);
      result.associateControls(pduiFrame);
      return result;
    }

    return null;
  }
  /**
   *  Liefert einen noch nicht vergebenen Namen "NewRecord" mit angehängter Nummer.
   */
  private String createNewRecordName()
  {
    String baseName = "NewRecord";
    int i = 0;
    String name = null;
    do
    {
      i++;
      name = baseName+i;
    }
    while (getRecord(name)!=null);

    return name;
  }

  public int getMemberCount()
  {
    return myRecords.size();
  }

  public PduiScreenRecord getMember(int i)
  {
    return (PduiScreenRecord)myRecords.get(i);
  }

  /**
   * Redraws the detail widgets from the record selected in the combo box. With no selection it
   * clears the widgets and falls back to the defaults (scrollbar on, highlight off, global cell
   * height). setListData replaces the list model and drops the list selection, which is why
   * callers select an index again afterwards.
   */
  private void selectedRecordChanged()
  {
    Checker.assertSwingThread();
    int idx = myComboName.getSelectedIndex();
    if (idx < 0) {
      myTextDim.setText("");
      myListEntries.setListData(new Vector());

      myBtnInsertField.setEnabled(false);

      myCbHasScrollbar.setSelected(true);
      myCbHasHighlight.setSelected(false);

      myCellHeightField.setText(""+Gui.getOptions().cellHeight);
      myTitleField.setText("");
    } else {
      myBtnInsertField.setEnabled(true);

      PduiScreenRecord r = (PduiScreenRecord)myRecords.get(idx);
      // Setting this text fires MyTextFieldListener. The parsed value then equals the dim of the
      // record now selected, so the listener changes nothing. The empty text set in the other
      // branch is ignored because no record is selected.
      myTextDim.setText(new Integer(r.getDim()).toString());

      myCbHasScrollbar.setSelected(r.isDesignedWithScrollbar());
      myCbHasHighlight.setSelected(r.isDesignedWithFullLineHighlight());

      // The JList gets a fresh array rather than the live field list, so every change to the
      // fields must call this method again to show up.
      String[] members = new String[r.getFields().size()];

      for (int i = 0; i < r.getFields().size(); i++)
        members[i] = (String)r.getFields().get(i);

      myListEntries.setListData(members);

      myCellHeightField.setText(""+r.getCellHeight());
      myTitleField.setText(r.getDescription());
    }
  }

  private void saveState()
  {
    // Deep copy, so that edits made to the live records during the dialog leave this snapshot as
    // it was for Cancel.
    mySavedState = new ArrayList();

    for (int i = 0; i < myRecords.size(); i++)
      mySavedState.add(((PduiScreenRecord)myRecords.get(i)).clone());
  }

  public boolean edit(PduiScreenRecord selectedSR)
  {
    Checker.assertSwingThread();
    saveState();

    // Rebuilds the combo from myRecords so that item i names record i. Adding the first item to
    // the empty combo selects it, which runs myComboName_actionPerformed.
    myComboName.removeAllItems();

    for (int i = 0; i < myRecords.size(); i++)
      myComboName.addItem(((PduiScreenRecord)myRecords.get(i)).getName());

    selectedRecordChanged();

    // Selection goes by name, so it lands on the first combo item equal to that name.
    if (selectedSR != null)
      myComboName.setSelectedItem(selectedSR.getName());

    // The dialog is modal, so this call blocks until it is hidden. Closing the window keeps the
    // live edits, so that case reports a change. myIsModified is read only after that.
    myIsModified = true;
    show();

    return myIsModified;
  }

  // ----------------------------------------------------------------------
  // Variablen
  // ----------------------------------------------------------------------

  private PduiFrame myParent;
  /**
   * The live records that the dialog edits in place. Cancel replaces this reference with
   * mySavedState.
   */
  private ArrayList myRecords;
  /**
   * The snapshot from the last edit() call. After Cancel it is the same list object as myRecords
   * until saveState runs again.
   */
  private ArrayList mySavedState;

  private JButton myBtnDeleteRecord;
  private JButton myBtnRenameRecord;
  private JComboBox myComboName;

  private JList myListEntries;

  private JTextField myTextDim;

  private JButton myBtnInsertField;
  private JButton myBtnDeleteField;
  private JButton myBtnRenameField;

  private JButton myBtnMoveUpField;
  private JButton myBtnMoveDownField;

  /**
   * The result of edit(): false only after Cancel.
   */
  private boolean myIsModified;

  private JCheckBox myCbHasScrollbar;
  private JCheckBox myCbHasHighlight;

  private JTextField myCellHeightField;
  private JTextField myTitleField;

  // ----------------------------------------------------------------------
  // Initialisierung der Controls
  // ----------------------------------------------------------------------

  private void jbInit()
  {
    Checker.assertSwingThread();
    // The null layout uses absolute bounds set through the private add helper. The fixed,
    // non-resizable 470x530 size keeps those coordinates valid.
    setResizable(false);
    setModal(true);
    setTitle("Screen Records");
    setSize (470, 530);
    getContentPane().setLayout(null);

    myListEntries = new JList();
    myListEntries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myListEntries.addListSelectionListener(this);
    // A double click on a field behaves like the rename button, so the handler's own checks still
    // apply, such as returning when nothing is selected.
    myListEntries.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2) {
          myBtnRenameField_actionPerformed(new ActionEvent(myBtnRenameField, 0, ""));
        }
      }
    });

    JScrollPane jScrollPane = new JScrollPane(myListEntries);
    jScrollPane.setAutoscrolls(true);

    myTextDim = new JTextField();
    // Line count edits take effect on the selected record as they are typed, not on OK.
    myTextDim.getDocument().addDocumentListener(new MyTextFieldListener());

    myCbHasHighlight = new JCheckBox("aktive Zeile hervorheben");
    myCbHasHighlight.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myCbHasHighlight_actionPerformed(e);
      }
    });

    JButton btnNewRecord = new JButton("Neuer Record");
    btnNewRecord.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnNewRecord_actionPerformed(e);
      }
    });

    myBtnRenameRecord = new JButton("Record umbenennen");
    // The record, field and move buttons start disabled. The combo handler enables the record
    // buttons, selectedRecordChanged enables insert, and valueChanged enables the rest.
    myBtnRenameRecord.setEnabled(false);
    myBtnRenameRecord.setActionCommand("Record umbenennen");
    myBtnRenameRecord.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myBtnRenameRecord_actionPerformed(e);
      }
    });

    myBtnDeleteRecord = new JButton("Record löschen");
    myBtnDeleteRecord.setEnabled(false);
    myBtnDeleteRecord.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myBtnDeleteRecord_actionPerformed(e);
      }
    });

    myBtnInsertField = new JButton("Feld einfügen");
    myBtnInsertField.setEnabled(false);
    myBtnInsertField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myBtnInsertField_actionPerformed(e);
      }
    });

    myBtnRenameField = new JButton("Feld umbenennen");
    myBtnRenameField.setEnabled(false);
    myBtnRenameField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myBtnRenameField_actionPerformed(e);
      }
    });

    myBtnDeleteField = new JButton("Feld löschen");
    myBtnDeleteField.setEnabled(false);
    myBtnDeleteField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myBtnDeleteField_actionPerformed(e);
      }
    });

    myBtnMoveUpField = new JButton("Feld nach oben", PduiIcon.getIcon("fav_up.gif"));
    myBtnMoveDownField = new JButton("Feld nach unten", PduiIcon.getIcon("fav_down.gif"));
    myBtnMoveUpField.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    myBtnMoveDownField.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    myBtnMoveUpField.setEnabled(false);
    myBtnMoveDownField.setEnabled(false);
    // One listener serves both move buttons, and moveField tells them apart by event source.
    ActionListener al = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveField(e);
      }
    };
    myBtnMoveUpField.addActionListener(al);
    myBtnMoveDownField.addActionListener(al);

    myComboName = new JComboBox();
    myComboName.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myComboName_actionPerformed(e);
      }
    });

    // Starts checked, matching the default that selectedRecordChanged restores when no record is
    // selected.
    myCbHasScrollbar = new JCheckBox("mit Scrollbalken", true);
    myCbHasScrollbar.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myCbHasScrollbar_actionPerformed(e);
      }
    });
    JButton btnCreateCode = new JButton("e4GL-Coderumpf");
    btnCreateCode.setToolTipText("Kopiert e4GL-Code-Vorlage in die Zwischenablage");
    btnCreateCode.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCreateCode_actionPerformed(e);
      }
    });

    JButton btnOk = new JButton("OK");
    btnOk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnOk_actionPerformed(e);
      }
    });
    JButton btnCancel = new JButton("Abbruch");
    btnCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });


    // Zellhöhe des Screen Records
    myCellHeightField = new JTextField(new PositivNumberDocument(),null,5);
    // Parses on each key release and applies the height to the selected record at once, repainting
    // the parent so the change shows. Empty or non-numeric text throws, and the exception is
    // swallowed, so the record keeps its previous height.
    myCellHeightField.addKeyListener(
      new KeyAdapter()
      {
        public void keyReleased(KeyEvent e)
        {
          int selectedIndex = myComboName.getSelectedIndex();
          if (selectedIndex>=0)
          {
            try
            {
              int newCellHeight = Integer.parseInt(myCellHeightField.getText());
              ((PduiScreenRecord)myRecords.get(selectedIndex)).setCellHeight(newCellHeight);
              myParent.repaint();
            }
            catch(Exception ex){}
          }
        }
      });
    JLabel cellHeightLabel = new JLabel("Zellhöhe:");
    JPanel cellHeightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    cellHeightPanel.add(cellHeightLabel);
    cellHeightPanel.add(myCellHeightField);

    // Beschreibung des Screen Records
    JPanel titlePanel = new JPanel(new GridLayout(2,1));
    JLabel titleLabel = new JLabel("Beschreibung:");
    myTitleField = new JTextField();
    // The description is copied to the selected record on every key release.
    myTitleField.addKeyListener(
    new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        int selectedIndex = myComboName.getSelectedIndex();
        if (selectedIndex>=0)
        {
          ((PduiScreenRecord)myRecords.get(selectedIndex))
            .setDescription(myTitleField.getText());
        }
      }
    });
    titlePanel.add(titleLabel);
    titlePanel.add(myTitleField);

    add(new JLabel("Screen Records:"), 20, 20, 300, 25);
    add(myComboName, 20, 45, 240, myComboName.getPreferredSize().height);
    add(myTextDim, 20, 75, 40, 25);
    add(new JLabel("Zeilen"), 65, 75, 70, 25);
    add(myCbHasScrollbar, 120, 75, 140, 25);
    add(myCbHasHighlight, 20, 100, 240, 25);
    add(btnNewRecord, 280, 45, 160, 25);
    add(myBtnRenameRecord, 280, 70, 160, 25);
    add(myBtnDeleteRecord, 280, 95, 160, 25);
    add(new JLabel("Felder:"), 20, 135, 240, 25);
    add(jScrollPane, 20, 160, 240, 280);
    add(myBtnInsertField, 280, 160, 160, 25);
    add(myBtnRenameField, 280, 185, 160, 25);
    add(myBtnDeleteField, 280, 210, 160, 25);

    add(myBtnMoveUpField, 280, 260, 160, 25);
    add(myBtnMoveDownField, 280, 285, 160, 25);

    add(btnCreateCode, 280, 335, 160, 25);
    add(cellHeightPanel,280, 365, 160, 25);
    add(titlePanel, 280, 395, 160, 45);


    add(btnOk, 100, 460, 140, 25);
    add(btnCancel, 250, 460, 140, 25);
  }

  /**
   * Places a component at fixed pixel bounds in the null-layout content pane.
   */
  private void add(Component c, int x, int y, int w, int h)
  {
    c.setBounds(x, y, w, h);
    getContentPane().add(c);
  }

  /**
   * Swaps the selected field with its neighbour in the live field list. For example, moving index
   * 2 up exchanges fields 2 and 1 and then selects 1. At the first or last position i stays 0 and
   * nothing changes. The buttons are enabled only while a field is selected, which the get(idx)
   * call relies on.
   */
  private void moveField(ActionEvent e)
  {
    Checker.assertSwingThread();
    int idx = myListEntries.getSelectedIndex();
    Object tmp1 = currentFieldList().get(idx);
    int i = 0;

    if (e.getSource() == myBtnMoveUpField && idx > 0) {
      i = -1;
    } else if (
      e.getSource() == myBtnMoveDownField && idx < myListEntries.getModel().getSize() - 1) {
      i = 1;
    }

    if (i != 0) {
      Object tmp2 = currentFieldList().get(idx + i);
      currentFieldList().set(idx, tmp2);
      currentFieldList().set(idx + i, tmp1);
      selectedRecordChanged();
      myListEntries.setSelectedIndex(idx + i);
    }
  }

  private void myComboName_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    selectedRecordChanged();
    // Rename and delete make sense only for an index that names an existing record.
    myBtnDeleteRecord.setEnabled(
      myComboName.getSelectedIndex() >= 0
        && myComboName.getSelectedIndex() < myRecords.size());
    myBtnRenameRecord.setEnabled(
      myComboName.getSelectedIndex() >= 0
        && myComboName.getSelectedIndex() < myRecords.size());
  }

  /**
   * Nothing is copied here, because the handlers already wrote every edit into myRecords.
   */
  private void btnOk_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    myParent.repaint();
    myIsModified = true;
    hide();
  }

  private void btnCancel_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    // The snapshot list itself becomes live with no copy. The next edit() call takes a new
    // snapshot from it.
    myRecords = mySavedState;
    // The snapshots still hold the controls as associated before editing; a control filling n
    // slots had n lines, so a line count changed by the dim field is set back.
    for (int r = 0; myParent != null && r < myRecords.size(); r++) {
      PduiScreenRecord sr = (PduiScreenRecord)myRecords.get(r);
      for (int i = 0; i < sr.getFieldCount(); i++) {
        Object control = sr.getControl(i, 0);
        int lines = 0;
        // Counts the slots that hold the field's first-line control. For example, with dim 3 and
        // control C in all three slots, lines is 3, and a C that the dim field had set to 5 lines
        // is set back to 3.
        for (int j = 0; j < sr.getDim(); j++)
          if (sr.getControl(i, j) == control)
            lines++;
        if (control instanceof PduiMultiLineControl && ((PduiMultiLineControl)control).getLineCount() != lines)
          ((PduiMultiLineControl)control).setLines(lines);
      }
    }
    myIsModified = false;
    hide();
  }

  /**
   * An empty or whitespace-only name is ignored. The button is enabled only while a record is
   * selected, which the record lookup needs.
   */
  private void myBtnInsertField_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    String fieldName =
      JOptionPane.showInputDialog(
        this,
        "Bitte den Namen des neuen Feldes eingeben",
        "Neues Feld",
        JOptionPane.PLAIN_MESSAGE);
    if (fieldName == null || fieldName.trim().length() == 0)
      return;

    // Feldname einfügen: ohne Auswahl ans Ende, sonst vor dem gewählten Feld
    ArrayList fields = ((PduiScreenRecord)myRecords.get(myComboName.getSelectedIndex())).getFields();

    // With fields [a, b, c] and b selected (index 1), the list becomes [a, new, b, c] and index 1,
    // now the new field, is selected.
    int insertPos = myListEntries.getSelectedIndex();

    if (insertPos < 0) {
      insertPos = fields.size();
      fields.add(fieldName);
    } else {
      fields.add(insertPos, fieldName);
    }

    // Anzeige aktualisieren
    selectedRecordChanged ();

    myListEntries.setSelectedIndex(insertPos);

    // Rebinding the fields of each record to the frame's controls keeps each field name bound to
    // the control that now matches it.
    if (myParent != null)
      associateControls(myParent);

  }

  private void myBtnRenameField_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    int idx = myListEntries.getSelectedIndex();
    if (idx < 0)
      return;

    // The prompt starts with the current name. Cancelling or entering blanks leaves the field
    // unchanged, but controls are still reassociated.
    String newFieldName =
      (String)JOptionPane.showInputDialog(
        this,
        "Bitte einen neuen Namen für das Feld eingeben",
        "Feld umbenennen",
        JOptionPane.PLAIN_MESSAGE,
        null,
        null,
        currentFieldList().get(idx));
    if (newFieldName != null && newFieldName.trim().length() != 0) {
      currentFieldList().set(idx, newFieldName);

      selectedRecordChanged();
      myListEntries.setSelectedIndex(idx);
    }

    if (myParent != null)
      associateControls(myParent);
  }

  private void myBtnDeleteField_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    int idx = myListEntries.getSelectedIndex();
    if (idx < 0)
      return;

    ArrayList fields = currentFieldList();
    fields.remove(idx);

    selectedRecordChanged ();

    if (currentFieldList().size() > 0) {
      // After deleting the last field the index is past the end, so the previous field is
      // selected. For example, deleting index 2 of [a, b, c] selects index 1, while deleting index
      // 0 selects the new first field.
      if (currentFieldList().size() == idx)
        idx--;
      myListEntries.setSelectedIndex(idx);
      myListEntries.ensureIndexIsVisible(idx);
    }

    if (myParent != null)
      associateControls(myParent);
  }

  /**
   * Returns the selected record's own field list, so changes to it go straight into the record.
   * Returns null when no record is selected.
   */
  private ArrayList currentFieldList()
  {
    Checker.assertSwingThread();
    if (myComboName.getSelectedIndex () < 0)
      return null;

    return ((PduiScreenRecord)(myRecords.get (myComboName.getSelectedIndex ()))).getFields ();
  }

  public void valueChanged(ListSelectionEvent e)
  {
    Checker.assertSwingThread();
    // Lass die Knubbel los oder krieg sie wieder;
    boolean b =
      myListEntries.getSelectedIndex() >= 0
        && currentFieldList() != null
        && myListEntries.getSelectedIndex() < currentFieldList().size();
    myBtnDeleteField.setEnabled(b);
    myBtnRenameField.setEnabled(b);
    myBtnMoveUpField.setEnabled(myListEntries.getSelectedIndex() > 0);
    myBtnMoveDownField.setEnabled(
      myListEntries.getSelectedIndex() >= 0
        && myListEntries.getSelectedIndex() < myListEntries.getModel().getSize() - 1);
  }

  void btnNewRecord_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    String recordName =
      JOptionPane.showInputDialog(
        this,
        "Bitte den Namen des neuen Records eingeben",
        "Neuer Record",
        JOptionPane.PLAIN_MESSAGE);

    if (recordName == null || recordName.trim().length() == 0)
      return;

    // Record einfügen und auswählen
    myRecords.add(new PduiScreenRecord(recordName));
    myComboName.addItem(recordName);
    myComboName.setSelectedIndex(myRecords.size() - 1);
  }

  void myBtnDeleteRecord_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    int z = JOptionPane.showConfirmDialog(
        this,
        "Wollen Sie diesen Record wirklich löschen?",
        "Record löschen",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    // Any answer other than Yes leaves both the combo and the records unchanged.
    if (z != JOptionPane.YES_OPTION)
      return;

    int idx = myComboName.getSelectedIndex();

    // The same index is removed from the combo and from the record list, which keeps them aligned.
    myComboName.removeItemAt(idx);
    myRecords.remove(idx);
  }

  public void adjustScrollbars()
  {
    // Each record recomputes its own scroll range.
    for (int i = 0; i < getMemberCount(); i++)
      getMember(i).computeScrollRange();
  }

  /**
   * Returns the first record, in list order, that holds the control, or null if none does.
   */
  public PduiScreenRecord findRecordByControl(PduiControl c)
  {
    for (int i = 0; i < myRecords.size(); i++) {
      PduiScreenRecord r = (PduiScreenRecord)myRecords.get(i);

      if (r.hasControl(c))
        return r;
    }

    return null;
  }

  public ArrayList findControlsByName(String name, boolean warn)
  {
    ArrayList result = new ArrayList();

    // Accepted forms are "record.field", "record.field@n" with a 1-based line n, and ".*"
    // wildcards that expand to each field of the record. For example, "cust.*" with fields a and b
    // resolves "cust.a" and "cust.b" recursively and merges their controls.
    if (name.indexOf('*') >= 0) {
      ArrayList names = resolveFieldWildcard(name);

      for (int i = 0; i < names.size(); i++) {
        // resolveFieldWildcard returns a name without ".*" unchanged. Skipping such a name here
        // stops the recursion from calling itself with the same input forever.
        if (names.get(i).equals(name)) {
          new JGSwingCmd()
          {
            public void run()
            {
              JOptionPane.showMessageDialog(null, "Could not resolve \"" + name + "\"");
            }
          }.go();
          continue;
        }
        result.addAll(findControlsByName((String)names.get(i), warn));
      }
    } else {
      // The record name is the text before the first dot, so the name must contain a dot. An
      // unknown record returns null rather than an empty list.
      int pos = name.indexOf(".");
      PduiScreenRecord r = getRecord(name.substring(0, pos));
      if (r == null) {
        if (warn)
          System.out.println(
            "Screen record \""
              + name.substring(0, pos)
              + "\" not found in "
              + myParent.getFormName()
              + " ("
              + myParent.getTitle()
              + ")");
        return null;
      }

      int at = name.indexOf("@");
      if (at >= 0) {
        String fieldname = name.substring(pos + 1, at);
        // The number after "@" is 1-based, so "cust.name@2" looks up line index 1 of field "name".
        // A non-numeric suffix throws NumberFormatException to the caller.
        int index = Integer.parseInt(name.substring(at + 1, name.length()));
        PduiControl c = r.getControl(fieldname, index - 1);
        if (c == null) {
          System.out.println("Control not found (3): \"" + name + "\"");
        } else {
          result.add(c);
        }
      } else {
        String fieldname = name.substring(pos + 1, name.length());
        // Without "@" the field's first line (index 0) is used.
        PduiControl c = r.getControl(fieldname, 0);
        if (c == null) {
          System.out.println("Control not found (4): \"" + name + "\"");
        } else {
          result.add(c);
        }
      }
    }

    return result;

  }

  /**
   * Returns the first record whose name matches. Because case is ignored, "Cust" and "CUST" find
   * the same record.
   */
  public PduiScreenRecord getRecord(String name)
  {
    for (int i = 0; i < myRecords.size(); i++) {
      PduiScreenRecord r = (PduiScreenRecord)myRecords.get(i);
      // Vergleich ohne Beachtung der Groß-/Kleinschreibung
      if (r.getName().equalsIgnoreCase(name))
        return r;
    }

    return null;
  }
  
  /**
   * @return das Screen Record zu dem angegebenen Control (oder null)
   */
  public PduiScreenRecord getRecord(PduiControl control)
  {
    for (int i = 0 ; i < myRecords.size() ; i++ )
    {
      PduiScreenRecord screenRecord = (PduiScreenRecord)myRecords.get(i);
      if (screenRecord.hasControl(control))
        return screenRecord;
    }
    return null;
  }

  /**
   * Each record binds its field names to controls of the given frame.
   */
  public void associateControls(PduiFrame frame)
  {
    for (int i = 0; i < myRecords.size(); i++)
      ((PduiScreenRecord)myRecords.get(i)).associateControls(frame);
  }

  public ArrayList resolveFieldWildcard(String fieldname)
  {
    ArrayList result = new ArrayList();

    // Everything after ".*" is kept as a suffix. "cust.*@3" gives record "cust", tail "@3" and
    // results such as "cust.a@3", while "cust.*" gives an empty tail. A name without ".*" comes
    // back unchanged as the only entry.
    int wildcard = fieldname.indexOf(".*");
    if (wildcard < 0) {
      result.add(fieldname);
      return result;
    }

    String recordname = fieldname.substring(0, wildcard);
    String tail = "";
    if (fieldname.length() > wildcard + 1)
      tail = fieldname.substring(wildcard + 2, fieldname.length());

    PduiScreenRecord r = getRecord(recordname);
    // An unknown record yields an empty list and a console message.
    if (r == null) {
      System.out.println(
        "Screen record \""
          + recordname
          + "\" not found in "
          + myParent.getFormName()
          + " ("
          + myParent.getTitle()
          + ")");
      return result;
    }

    ArrayList fields = r.getFields();
    for (int i = 0; i < fields.size(); i++) {
      result.add(recordname + "." + (String)fields.get(i) + tail);
    }

    return result;
  }

  // ------------------------------------------------------
  // Event-Listener for text fields
  // ------------------------------------------------------

  private class MyTextFieldListener implements DocumentListener
  {
    /**
     * Insertions and removals both route to changedUpdate, so every edit of the line count text is
     * applied.
     */
    public void insertUpdate(DocumentEvent e)
    {
      changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
      changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
      Checker.assertSwingThread();
      if (myComboName.getSelectedIndex() >= 0) {
        try {
          // Text that does not parse, such as the empty text between a removal and an insertion,
          // throws NumberFormatException and is ignored. The record keeps its dim in that case.
          int newDim = Integer.parseInt(myTextDim.getText());

          PduiScreenRecord sr = (PduiScreenRecord)myRecords.get(myComboName.getSelectedIndex());

          // Only a real change resizes anything. Each multi-line field, found through its line-0
          // control, gets the new line count. For example, typing "12" into an empty field first
          // applies dim 1, then dim 12.
          if (newDim != sr.getDim()) {
            sr.setDim(newDim);

            // Passe die mehrzeiligen Controls an die neue Zeilenzahl an
            for (int i = 0; i < sr.getFieldCount(); i++) {
              Object control = sr.getControl (i, 0);

              if (control instanceof PduiMultiLineControl) {
                PduiMultiLineControl c = (PduiMultiLineControl)control;
                c.setLines(newDim);
              }
            }

            // The scrollbar option is offered only for records with more than one line.
            myCbHasScrollbar.setEnabled(newDim > 1);
          }
        } catch (NumberFormatException ex) {
        }
      }
    }
  }

  void myBtnRenameRecord_actionPerformed(ActionEvent e)
  {
    Checker.assertSwingThread();
    String newrecordName =
      (String)JOptionPane.showInputDialog(
        this,
        "Bitte geben Sie den neuen Namen für das Record ein",
        "Neuer Record Name",
        JOptionPane.PLAIN_MESSAGE,
        null,
        null,
        myComboName.getSelectedItem());
    // Cancelling or entering only blanks keeps the old name.
    if (newrecordName == null || newrecordName.trim().length() == 0){
      return;
    }
    int idx = myComboName.getSelectedIndex();
    ((PduiScreenRecord)myRecords.get(idx)).setName(newrecordName); 
    // The combo item is replaced at the same index and selected again, so that item i still names
    // record i and the details show the renamed record.
    myComboName.removeItemAt(idx);
    myComboName.insertItemAt(newrecordName, idx);
    myComboName.setSelectedIndex(idx);       
  }

  void myCbHasScrollbar_actionPerformed(ActionEvent e)
  {
    // Checkbox changes apply to the selected record at once, and Cancel reverts them through the
    // snapshot.
    if (myComboName.getSelectedIndex() >= 0) {
      ((PduiScreenRecord)myRecords.get(myComboName.getSelectedIndex()))
        .setDesignedWithScrollbar(myCbHasScrollbar.isSelected());
    }
  }

  void myCbHasHighlight_actionPerformed(ActionEvent e)
  {
    if (myComboName.getSelectedIndex() >= 0) {
      ((PduiScreenRecord)myRecords.get(myComboName.getSelectedIndex()))
        .setDesignedWithFullLineHighlight(myCbHasHighlight.isSelected());
    }
  }
  
  void btnCreateCode_actionPerformed(final ActionEvent e)
  {
    if (myComboName.getSelectedIndex() >= 0) {
      // Only a Yes answer continues. The selected record's template text goes to the system
      // clipboard, with the same StringSelection passed as the clipboard owner.
      if (JOptionPane.showConfirmDialog(this, "Soll der e4GL-Coderumpf in die Zwischenablage kopiert werden?", "e4GL-Coderumpf generieren", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
        return;
      }
      
      StringSelection code = new StringSelection(((PduiScreenRecord)myRecords.get(myComboName.getSelectedIndex())).gete4glTemplate());
      Checker.assertSwingThread();
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(code, code);
    }
  }
}
