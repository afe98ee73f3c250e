package midevia;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * minipanel with Properties of Tables
 */
public class PduiRGTableProperties implements ListSelectionListener 
 { /*types*/
   /**
    * id is the value addColumn receives as the field type; the type box lists the constants by
    * name.
    */
   public enum FieldTypes { Textrahmen(10), Bildrahmen(40), Tabellenrrahmen(100), Strichcoderahmen(50);
                            public int id;
                            private FieldTypes(int typeID) { id=typeID; }
                          }
   
   /*attributes*/
   private PduiRGTableRow myLabelColumns, myDataColumns, myHeaderColumns, myFooterColumns; //tupels for table-areas
   private double myYCoordinate, myFullWidth;       //area-data
   private PduiRGTableRow myEditColumns;            //currently shown area-tupels
   private JComboBox myAreaBox;			                  //selction of tablearea
   private ActionListener myAreaBoxListener;		    //listener for tablearea-changed
   private JComboBox myTypeBox;                        //selction of tablefield-type
   private JList myTextList;                        //list of texts
   private JScrollPane myListScrollPane;            //scrollpane for List
   private int myRowNum;                            //number of row if table-area
   private PduiIntegerTextField myRowField;         //Number of row if groupfield 
   private ActionListener myRowListener;		      //listener for row-changed
   private JTextField myLabelInput; 		            //Text for list-item
   private CaretListener myLabelInputListener;      //listener to change list-text
   private JButton myButtons[]; 			                //all Buttons
   private ActionListener myButtonListener;		    //listener for buttons
   private Graphics2D myGraphics2D;                 //Graphics for sizeinputfield in Propertiesdialog of field
   private JPanel myPanel = new JPanel();           //The Panel
   private PduiRGTableGroupProperties myGroupProperties;//link to listener in PduiRGTableGroupProperties
   private PduiRGTableDefaults myTableDefaults; 			//defaultsettings for table and fields

   //constructor
   public PduiRGTableProperties( Graphics2D aGraphics, PduiRGTableRow theLabelColumns, 
                                 PduiRGTableRow theDataColumns, PduiRGTableRow theHeaderColumns,
                                 PduiRGTableRow theFooterColumns, double theFullWidth, double theFullHeight,
                                 PduiRGTableDefaults theTableDefaults
                               ) 
     { myPanel.setLayout(new XYLayout(404,245));
       //create all afields from the tupel-vectors
       myLabelColumns= (PduiRGTableRow) theLabelColumns.clone();
       // Unlike the other areas, the data row object is kept as passed rather than cloned, so
       // edits act on the caller's instance.
       myDataColumns= theDataColumns;
       myHeaderColumns=(PduiRGTableRow) theHeaderColumns.clone();
       myFooterColumns=(PduiRGTableRow) theFooterColumns.clone();
       myTableDefaults=(PduiRGTableDefaults) theTableDefaults.clone();
       myGraphics2D=aGraphics;
       myFullWidth=theFullWidth;
       // Labels are edited first, matching index 0 preselected in the area box.
       myEditColumns=myLabelColumns;

       //create Boxes für areas and field-types
       String[] theAreaNames = { "Labels", "Daten", "Kopfzeilen", "Fußzeilen" };
       myAreaBox=new JComboBox(theAreaNames);
       myAreaBox.setSelectedIndex(0);
       myAreaBox.setToolTipText("Auswahl Tabellenbereich"); 
       myAreaBoxListener = new ActionListener() { public void actionPerformed( ActionEvent e ) { chooseArea(e); } };
       myAreaBox.addActionListener(myAreaBoxListener);
       myTypeBox=new JComboBox(FieldTypes.values());
       myTypeBox.setSelectedIndex(0);
       myTypeBox.setToolTipText("Auswahl Rahmentyp");

       //create input-Fields
       myTextList=this.createJList(myEditColumns.getTextListModel(1));
       myListScrollPane=new JScrollPane(myTextList);
       myLabelInput=new JTextField();
       myLabelInputListener = new CaretListener() { public void caretUpdate( CaretEvent e ) { labelTextChanged(); } };
	     myLabelInput.addCaretListener(myLabelInputListener);
       myRowField=new PduiIntegerTextField();
       // The limit is one past the last row, so the row after the existing ones can also be
       // chosen.
       myRowField.setMaxValue(myEditColumns.numRows()+1);
       myRowNum=1;
       // Starts at the offset of the preselected labels area; chooseArea then sets the offset of
       // the chosen area.
       myYCoordinate=myHeaderColumns.getFullHeight(); //y-coordinate für first area
       myRowListener = new ActionListener() { public void actionPerformed( ActionEvent e ) { rowChanged(e);} };
       myRowField.setActionListener(myRowListener);

       //Buttonlistener
       myButtonListener = new ActionListener() { public void actionPerformed( ActionEvent e ) { buttonPressed(e); } };

       //Buttons
       myButtons=new JButton[6];             //Alle Buttons bilden
	     myButtons[0]= new JButton("Zufügen");
	     myButtons[0].setActionCommand("add");
	     myButtons[0].addActionListener(myButtonListener);
	     myButtons[1]= new JButton("Löschen");
	     myButtons[1].setActionCommand("delete");
	     myButtons[1].addActionListener(myButtonListener);
	     myButtons[2]= new JButton("Standard Eigenschaften");
	     myButtons[2].setActionCommand("defaultproperties");
	     myButtons[2].addActionListener(myButtonListener);
	     myButtons[3]= new JButton("Eigenschaften");
	     myButtons[3].setActionCommand("properties");
	     myButtons[3].addActionListener(myButtonListener);
			 myButtons[4]= PduiRGFunctions.createImageButton("shiftup.gif","Zeile nach oben",myButtonListener,"rowup");
			 myButtons[5]= PduiRGFunctions.createImageButton("shiftup.gif","Spalte nach vorne",myButtonListener,"columnup");

       //resize items
       myAreaBox.setPreferredSize(new Dimension(80, (int) myAreaBox.getPreferredSize().getHeight()));
       myTypeBox.setPreferredSize(new Dimension(120, (int) myTypeBox.getPreferredSize().getHeight()));
       myRowField.setPreferredSize(new Dimension(120, (int) myRowField.getPreferredSize().getHeight()));
       myLabelInput.setPreferredSize(new Dimension(160, (int) myLabelInput.getPreferredSize().getHeight()));
       myListScrollPane.setPreferredSize(new Dimension(150,150));
       myButtons[0].setPreferredSize(new Dimension(190, (int) myButtons[0].getPreferredSize().getHeight()));
       myButtons[1].setPreferredSize(new Dimension(190, (int) myButtons[1].getPreferredSize().getHeight()));
       myButtons[2].setPreferredSize(new Dimension(190, (int) myButtons[2].getPreferredSize().getHeight()));
       myButtons[3].setPreferredSize(new Dimension(190, (int) myButtons[3].getPreferredSize().getHeight()));

       //build Labels
       JLabel[] theLabels={ new JLabel("Bereich"), new JLabel("Typ"), new JLabel("Zeile") };

       //build panel
       myPanel.add("20,20"   ,theLabels[0]);
       myPanel.add("90,20"   ,myAreaBox);
       myPanel.add("20,60"   ,myListScrollPane);
       myPanel.add("200,20"  ,theLabels[2]);
       myPanel.add("240,20"  ,myRowField);
       myPanel.add("200,60"  ,myLabelInput);
       myPanel.add("200,90"  ,theLabels[1]);
       myPanel.add("240,90"  ,myTypeBox);
       myPanel.add("200,120" ,myButtons[0]);
	     myPanel.add("200,147" ,myButtons[1]);
	     myPanel.add("200,174" ,myButtons[2]);
	     myPanel.add("200,201" ,myButtons[3]);
       myPanel.add("365,20"  ,myButtons[4]);
       myPanel.add("365,60"  ,myButtons[5]);
     }
     
   /**
    * listener for textlist
    */
    public void valueChanged( ListSelectionEvent e )    
     { if (e.getValueIsAdjusting()) return;  //ignore, though scrolling
       String selectedItem=(String) myTextList.getSelectedValue();
       // List items are stored as "[text]", so the first and last character are cut off; an empty
       // item "[]" gives "".
       if (selectedItem != null) myLabelInput.setText(selectedItem.substring(1,selectedItem.length()-1)); //all items braced by brackets
       else myLabelInput.setText(null);
     }

  /**
   * listener for area input-field
   */
  public void rowChanged( ActionEvent e )
    { myRowNum=myRowField.getValue();
      showAreasValues();
    }
     
  /**
   * create list with keylistener 
   * @param theModel - the table-model of the list
   * @return - the list
   */
  private JList createJList(DefaultListModel theModel)
    { JList theList=new JList(theModel);            //create list from data
      theList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //single Selection
      theList.addListSelectionListener(this);   //Call Listener.valuechanged
      theList.addKeyListener( new KeyAdapter()  //add keylistener
        { @Override public void keyPressed( KeyEvent e )
             { switch ( e.getKeyCode())
                 { case KeyEvent.VK_DELETE: deleteSelectedItemFromTextList(); break;
                   case KeyEvent.VK_INSERT: addItemToTextList(); break;
                 }
             }
        });
      return theList;
    }

  /**
   * listener for buttons
   * @param e - the ActionEvent
   */
  public void buttonPressed( ActionEvent e )
    { int selectedIndex=myTextList.getSelectedIndex(); //Take,Properties and Delete need some selection in list
      if (e.getActionCommand().equals("take") && selectedIndex >= 0) 
        { myEditColumns.setText(myRowNum, selectedIndex+1, myLabelInput.getText());
          ((DefaultListModel) myTextList.getModel()).setElementAt("["+myLabelInput.getText()+"]",selectedIndex);
        }
      if (e.getActionCommand().equals("defaultproperties")) 
        { myTableDefaults.editProperties(myGraphics2D);
        }
      if (e.getActionCommand().equals("properties") && selectedIndex >= 0) 
        { PduiRGArea tabArea=myEditColumns.getColumn(myRowNum, selectedIndex+1); //... editArea
                if (tabArea != null) tabArea.editProperties(myGraphics2D,false);
        }
      if (e.getActionCommand().equals("add")) 
        { addItemToTextList();
        }
      if (e.getActionCommand().equals("delete")) 
        { deleteSelectedItemFromTextList();
        }
			// Row 1 cannot move up; afterwards the row number follows the moved row.
			if (e.getActionCommand().equals("rowup")) 
			  { if (myRowNum > 1)
	          { myEditColumns.shiftRowUp(myRowNum);
	            myRowNum--;
	            myRowField.setValue(myRowNum);
	          }
			  }
			// The first column cannot move further forward.
			if (e.getActionCommand().equals("columnup")) 
        { if (selectedIndex > 0)
            { myEditColumns.shiftColumnUp(myRowNum, selectedIndex+1);
              // The list is rebuilt from the table and the selection follows the moved item to its
              // new index.
              myTextList.setModel(myEditColumns.getTextListModel(myRowNum));
              myTextList.setSelectedIndex(selectedIndex-1);
              myRowField.setValue(myRowNum);
              myRowField.setMaxValue(myEditColumns.numRows()+1);
            }
			  } 
      // Sent after every button, including those that changed nothing.
      myGroupProperties.dataColumnsChanged();
    }

  /**
   * add a row to textlist
   */
  private void addItemToTextList() 
    { FieldTypes theType=(FieldTypes) myTypeBox.getSelectedItem(); //get selected field-type
      // The new field is appended to the current row at the y offset of the current area, spanning
      // the full width, with empty text.
      myEditColumns.addColumn(myRowNum, theType.id, "", myYCoordinate, myFullWidth, myYCoordinate, myTableDefaults); //new area in table
      ((DefaultListModel) myTextList.getModel()).addElement("[]");  //new element in list
      myRowField.setValue(myRowNum);
      // Adding may fill the row one past the last, so the row limit is recalculated.
      myRowField.setMaxValue(myEditColumns.numRows()+1);
    }

  /**
   * delete a selected row from textlist
   */
  private void deleteSelectedItemFromTextList()
    { int selectedIndex=myTextList.getSelectedIndex();
      if (selectedIndex >= 0)
        { myEditColumns.deleteColumn(myRowNum, selectedIndex+1, myFullWidth); //delete from table
          myTextList.setModel(myEditColumns.getTextListModel(myRowNum));     //delete in list
          // Selects the previous item, or the first one when the first was deleted; JList ignores
          // the index when the list is now empty.
          myTextList.setSelectedIndex(Math.max(0, selectedIndex-1));         //reselect
          myRowField.setValue(myRowNum);
          myRowField.setMaxValue(myEditColumns.numRows()+1);
        }
    }

  /**
   * listener for text-inputfield of row
   */
  public void labelTextChanged()
    { int selectedIndex=myTextList.getSelectedIndex();
      // Runs on every caret move, also when valueChanged fills the field, and writes the text back
      // into both table and list.
      if (selectedIndex >= 0)
        { myEditColumns.setText(myRowNum, selectedIndex+1, myLabelInput.getText());
          ((DefaultListModel) myTextList.getModel()).setElementAt("["+myLabelInput.getText()+"]",selectedIndex);
        }
     }

  /**
   * listener if you switch to another area (defined by myAreaBox)
   * @param e - ActionEvent
   */
  private void chooseArea(ActionEvent e)
    { switch(((JComboBox) e.getSource()).getSelectedIndex())
        { case 0: myEditColumns=myLabelColumns; myYCoordinate=myHeaderColumns.getFullHeight(); break;
          case 1: myEditColumns=myDataColumns; myYCoordinate=myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight(); break;
          case 2: myEditColumns=myHeaderColumns; myYCoordinate=0; break;
          case 3: myEditColumns=myFooterColumns; myYCoordinate=myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight(); break;
        }
      // A different area has its own rows, so editing restarts at row 1.
      myRowNum=1;
      myRowField.setValue(myRowNum);
      myRowField.setMaxValue(myEditColumns.numRows()+1);
      showAreasValues();
    }

  /**
   * Shows current values of area-inputfield and listfield
   */
  private void showAreasValues()
    { myRowField.setValue(myRowNum);
      // setModel clears the list selection, so valueChanged empties the input field if an item was
      // selected.
      myTextList.setModel(myEditColumns.getTextListModel(myRowNum));
    }


  /**
   * get the Panel (for use in dialog)
   * @return the panel
   */
  public JPanel getPanel() { return myPanel; }

  /**
   * get the output-values of the tables, which can be changed
   */
  public PduiRGTableRow getLabelColumns() { return myLabelColumns; }
  public PduiRGTableRow getDataColumns() { return myDataColumns; }
  public PduiRGTableRow getHeaderColumns() { return myHeaderColumns; }
  public PduiRGTableRow getFooterColumns() { return myFooterColumns; }
  public PduiRGTableDefaults getTableDefaults() { return myTableDefaults; }

  /**
   * set link to tablegroupproperties
   * @param theTableGroupProperties - the tablegroupproperties to notify
   */
  public void setGroupProperties(PduiRGTableGroupProperties theTableGroupProperties)
    { myGroupProperties=theTableGroupProperties;
    }
  
 }
