/*
 * Modal dialog for reordering a control and its extended selection by moving their names up and
 * down in a single-selection list. OK maps each listed name back to its control, in list order,
 * and hands that list to PduiSpaceManager.rearange. Cancel just disposes. run() blocks until the
 * dialog closes and reports whether OK was pressed.
 */
package zenderen;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PduiSortFields
  extends JDialog
{
  private PduiBuilder myPduiBuilder;
  /**
   * Holds the constructor's control at index 0 followed by the extended selection, so list row i
   * starts out naming the control at index i.
   */
  private ArrayList myControls;
  private PduiSpaceManager myPduiSpaceManager;
  /**
   * Only the OK handler sets this; run() returns it once the modal show() returns.
   */
  private boolean myIsModified = false;

  private DefaultListModel myListModel = new DefaultListModel();
  private JList            myList      = new JList( myListModel);
  private JScrollPane      myScrollPane = new JScrollPane( myList);

  private JButton myUpButton     = new JButton( "Auf");
  private JButton myDownButton   = new JButton( "Ab");

  private JButton myOkButton     = new JButton( "OK");
  private JButton myCancelButton = new JButton( "Abbrechen");

  public PduiSortFields( PduiBuilder builder, PduiControl control, ArrayList extendedSelection)
  {
    super( builder, "Felder neu anordnen...", true);
    myPduiBuilder = builder;
    myPduiSpaceManager = new PduiSpaceManager( builder);
    // The clone is a shallow copy, so inserting the control at index 0 does not change the
    // caller's list.
    myControls = (ArrayList) extendedSelection.clone();
    myControls.add( 0, control);

    fillListModel();

    myList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);

    Container myEastSideContainer = new JPanel();
    myEastSideContainer.setLayout( new BoxLayout( myEastSideContainer, BoxLayout.Y_AXIS));
    myEastSideContainer.add( myUpButton);
    myEastSideContainer.add( myDownButton);

    Container mySouthSideContainer = new JPanel( new FlowLayout( FlowLayout.RIGHT));
    mySouthSideContainer.add( myOkButton);
    mySouthSideContainer.add( myCancelButton);

    // Assemble the elements
    getContentPane().setLayout( new BorderLayout());
    getContentPane().add( myScrollPane,           BorderLayout.CENTER);
    getContentPane().add( myEastSideContainer,    BorderLayout.EAST);
    getContentPane().add( mySouthSideContainer,   BorderLayout.SOUTH);

    //Add listeners to the buttons
    myUpButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed( ActionEvent e)
        {
          // Up is enabled only when the selection is past row 0, so index - 1 is always a valid
          // row here.
          moveItemUp( myList.getSelectedIndex());
        }
      }
    );

    myDownButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed( ActionEvent e)
        {
          // Down is enabled only when the selection is above the last row, so index + 1 exists.
          moveItemDown( myList.getSelectedIndex());
        }
      }
    );

    myList.addListSelectionListener
    (
      new ListSelectionListener()
      {
        public void valueChanged( ListSelectionEvent e)
        {
          setButtonState();
        }
      }
    );

    myCancelButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed( ActionEvent e)
        {
          dispose();
        }
      }
    );

    myOkButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed( ActionEvent e)
        {
          myIsModified = true;
          ArrayList controls = new ArrayList();

          // create a sorted list of controls
          for ( int i = 0; i < myListModel.size(); i++)
          {
            // Each row is matched to controls by name, so if two controls share a name, both are
            // added for each row carrying that name.
            for ( int o = 0; o < myControls.size(); o++)
            {
              if ( ((String)myListModel.get( i)).equals( ((PduiControl)myControls.get( o)).getName()))
              {
                controls.add( myControls.get( o));
              }
            }
          }
          myPduiSpaceManager.rearange( controls);
          dispose();
        }
      }
    );

    setButtonState();

    myScrollPane.setPreferredSize (new Dimension( 150,280));
    pack();

    //position the dialog at the center of the main ui
    Dimension frameSize = myPduiBuilder.getSize();
    Point myMiddle = new Point( myPduiBuilder.getLocationOnScreen());
    myMiddle.translate(( int) frameSize.getWidth()/2, ( int) frameSize.getHeight()/2);
    // Centers the dialog on the builder; a builder at (100,50) sized 800x600 has its middle at
    // (500,350), so a 200x300 dialog is placed at (400,200).
    setLocation(( int) myMiddle.getX() - getWidth()/2, ( int)myMiddle.getY() - getHeight()/2);
  }

  private void moveItemUp( int index)
  {
    //move the selected string one upwards in the list
    myListModel.add( index - 1, myListModel.get( index));
    //remove the old occorence
    myListModel.remove( index + 1);
    //select the moved list item now
    myList.setSelectedIndex( index - 1);
    setButtonState();
  }

  private void moveItemDown( int index)
  {
    //move the selected string one down in the list
    myListModel.add( index + 2, myListModel.get( index));
    //remove the old occorence
    myListModel.remove( index);
    //select the moved list item now
    myList.setSelectedIndex( index + 1);
    setButtonState();
  }

  private void setButtonState()
  {
    if ( myList.getSelectedIndex() != -1)
    {
      // Up is disabled on the first row and Down on the last; with one row both stay disabled.
      myUpButton.setEnabled  ( myList.getSelectedIndex() > 0);
      myDownButton.setEnabled( myList.getSelectedIndex() < myListModel.getSize() - 1);
    }
    else
    {
      myUpButton.setEnabled( false);
      myDownButton.setEnabled( false);
    }
  }

  private void fillListModel()
  {
    for ( int i = 0; i < myControls.size(); i++)
    {
      myListModel.add( i, ((PduiControl)myControls.get( i)).getName());
    }
  }

  public boolean run()
  {
    // Since the dialog was created modal, show() returns only after an OK or Cancel handler calls
    // dispose().
    show();
    return myIsModified;
  }
}
