package zenderen;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import garvinia.Checker;
import garvinia.GarviNia;

/**
 * The PduiPropertyEditor is just the dialog for the property
 * editing in the Designmode. It places a edit control depending
 * on the property within a label.
 */
public class PduiPropertyEdtior extends JDialog
    implements PduiActionListener
{
  private ArrayList myControls;
  private PduiBuilder myBuilder;
  private PduiGroup myMainGroup;
  private ArrayList myPropertyList;
  private boolean myIsModified;

  /**
   * Constructor for editing properties
   * @param parentFrame mainFrame from the builder, the parent of the dialog
   * @param control for which is edited
   */
  public PduiPropertyEdtior(PduiBuilder parentFrame,PduiControl control)
  {
    super(parentFrame,control.getDescription(),true);
    Checker.assertSwingThread();

    PduiGroup buttons;

    myBuilder = parentFrame;
    myControls = new ArrayList();
    myControls.add(control);
    myMainGroup = new PduiGroup(2);
    setContentPane(myMainGroup.getComponent());

    myPropertyList = ((PduiControl)myControls.get(0)).getProperties();

    for (int i=0; i<myPropertyList.size();i++)
    {
      PduiProperty property = (PduiProperty)myPropertyList.get(i);
      if (!parentFrame.isConnected() || property.isUserEditable())
      {
       PduiGroup group = new PduiGroup(1);
       //label
       PduiStaticText label = new PduiStaticText(property.getName());
       group.add(label);
       //edit
       property.getEditControl().setMainFrame(myBuilder);
       property.getEditControl().setDesignTime(false);
       group.add(property.getEditControl());

       myMainGroup.add(group);
      }
    }
    myMainGroup.makeSameSize("_isStaticText");

    buttons = new PduiGroup(1);
    PduiButton okButton = new PduiButton("Ok",0);
    okButton.addActionListener(this);
    PduiButton cancelButton = new PduiButton("Abbruch",2L);
    cancelButton.addActionListener(this);
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.makeSameSize("_isButton");

    myMainGroup.add(buttons);

    getRootPane().setDefaultButton((JButton)okButton.getComponent());

    //resize window
    pack();
  }

  /**
   * Constructor for editing common properties
   * @param parentFrame mainFrame from the builder, the parent of the dialog
   * @param control for 1st one
   * @param extendedSelection for other controls
   */
  public PduiPropertyEdtior(PduiBuilder parentFrame,PduiControl control, ArrayList extendedSelection)
  {
    super(parentFrame,"Common Control Properties",true);
    Checker.assertSwingThread();

    PduiGroup buttons;
    myBuilder = parentFrame;
    myControls = new ArrayList();
    myControls.add(control);
    myControls.addAll(extendedSelection);
    myMainGroup = new PduiGroup(2);
    setContentPane(myMainGroup.getComponent());

    myPropertyList = ((PduiControl)myControls.get(0)).getProperties();

    for (int i=1;i<myControls.size();i++)
    {
      PduiControl c = (PduiControl)myControls.get(i);
      myPropertyList.retainAll(c.getProperties());
    }

    //fill the lists
    for (int i=0; i<myPropertyList.size();i++)
    {
      final PduiProperty property = (PduiProperty)myPropertyList.get(i);
      if (!parentFrame.isConnected() || property.isUserEditable())
      {
        property.getEditControl().setMainFrame(myBuilder);
        property.getEditControl().setDesignTime(false);
        property.setPropertyChanged(false);//no changes at the beginning
        //group for one property and the correct places
        PduiGroup group = new PduiGroup(1);
        //check box
        final PduiCheckBox myCheckBox = new PduiCheckBox("");
        myCheckBox.setRuntimeSize(new Dimension(20,16));
        //a mouse listener on the check box marks the property as changed or unchanged
        myCheckBox.getComponent().addMouseListener(new MouseAdapter()//implement adapter
                                                   {
                                                     public void mouseClicked(MouseEvent e)
                                                     {
                                                       if (e.getButton() == MouseEvent.BUTTON1)//only this produces properties!
                                                         myCheckBox.toggle();
                                                       //the event is fired immediately, so we have to update the method
                                                       property.setPropertyChanged(myCheckBox.getContent().equals("1"));
                                                     }
                                                   }
                                                   );
        //for all 'editable' controls (except checkbox)
        property.getEditControl().getComponent().addFocusListener(new FocusAdapter()
                                                   {
                                                     public void focusGained(FocusEvent e)
                                                     {
                                                       if (!myCheckBox.getContent().equals("1"))
                                                         myCheckBox.toggle();
                                                       //this always sets the event to active!
                                                       property.setPropertyChanged(true);
                                                     }
                                                   }
                                                   );

        group.add(myCheckBox);
        //label
        PduiStaticText label = new PduiStaticText(property.getName());
        group.add(label);
        //edit
        group.add(property.getEditControl());

        //now add it to the main-group
        myMainGroup.add(group);
      }
    }
    myMainGroup.makeSameSize("_isStaticText");

    buttons = new PduiGroup(1);
    PduiButton okButton = new PduiButton("Ok",0);
    okButton.addActionListener(this);
    PduiButton cancelButton = new PduiButton("Abbruch",2L);
    cancelButton.addActionListener(this);
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.makeSameSize("_isButton");

    myMainGroup.add(buttons);

    getRootPane().setDefaultButton((JButton)okButton.getComponent());

    //resize window
    pack();
  }

  /** returns true if the property is a common member of all controls
   */
  private boolean isCommonControlProperty(PduiProperty property, ArrayList controlList)
  {
    int listSize = controlList.size();
    for (int i=0;i<listSize;i++)
      {
        PduiControl tempControl = (PduiControl)controlList.get(i);
        if (!isControlProperty(property,tempControl))
          return false;
      }
    return true;
  }

  /**
   * returns true, if the given property is a property of this control
   */
  private boolean isControlProperty(PduiProperty property, PduiControl control)
  {
    ArrayList propertyList;
    propertyList = control.getProperties();

    for (int i=0;i< propertyList.size();i++)
    {
      PduiProperty tempProperty = (PduiProperty)propertyList.get(i);
      if (property.getName().equalsIgnoreCase(tempProperty.getName()))
      {
        return true;
      }
    }
    return false;
  }

  private PduiScreenRecord memberOfScreenRecord(PduiControl control)
  {
    PduiScreenRecordManager manager = myBuilder.getScreenRecordManager();
    PduiScreenRecord record = null;

    for (int z=0;z<manager.getMemberCount();z++)
      if (manager.getMember(z).hasControl(control))
        if (manager.getMember(z).getRowCount()!= control.getLineCount())
          record = manager.getMember(z);
    return record;
  }

  private boolean haveAllControlsOfScreenRecord(PduiScreenRecord screenRecord)
  {
    int counter = 0;
    for (int i=0;i<myControls.size();i++)
      if (screenRecord.hasControl((PduiControl)myControls.get(i)))
        ++counter;
    if (screenRecord.getFieldCount() == counter)
      return true;
    else return false;
  }

  /**
   * For every given control it looks up its screen record. If all controls of
   * that screen record are being edited, the record gets the new lineCount.
   * Otherwise, if the lineCount differs, it asks whether the screen record and
   * all its controls should be resized to the new lineCount.
   * A screen record is asked about only once.
   *
   * @param controls
   */
  private void correctScreenRecordsLineCount(ArrayList controls)
  {
    ArrayList ignoreScreenRecords = new ArrayList();//these screen records can be ignored when looking for equality
    for (int q=0;q<controls.size();q++)
    {
      PduiControl control = (PduiControl)controls.get(q);
      PduiScreenRecord screenRecord = memberOfScreenRecord(control);
      //v1 if all controls of the screen record are edited, take over the new lineCount
      if (haveAllControlsOfScreenRecord(screenRecord))
        screenRecord.setDim(control.getLineCount());
      //v2 if one or more controls of the screen record are not edited, ask the user
      else if ((screenRecord.getDim()!= control.getLineCount()) && (!ignoreScreenRecords.contains(screenRecord)))
      {
        int dialog = JOptionPane.showOptionDialog(this, "Soll die Zeilenanzahl des ScreenArray "+ screenRecord.getName() + " und aller seiner Komponenten auf " +
                                                  control.getLineCount() + " geändert werden?", "ScreenArray anpassen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,null,null);
        if (dialog == JOptionPane.YES_OPTION)
        {
          screenRecord.setDim(control.getLineCount());
          for (int i=0;i<screenRecord.getFieldCount();i++)
          {
            PduiMultiLineControl c = (PduiMultiLineControl)screenRecord.getControl(i,0);
            if (c!= null)
              c.setLines(control.getLineCount());
          }
        }
        else
          ignoreScreenRecords.add(screenRecord);
      }
    }
  }

  //actionevent
  public void actionOccured(PduiControl sender,long userData)
  {
    Checker.assertSwingThread();

    int propertiesCount = myPropertyList.size();
    int controlCount = myControls.size();

    if (userData == 0)//ok
    {
      for(int i=0;i<propertiesCount;i++)//for all properties which were changed
      {
        PduiProperty property = (PduiProperty)myPropertyList.get(i);
        if (property.isPropertyChanged())
        {
          //check, if the property file has to be changed to fit the screen record lineCount
          ArrayList controlsWithinScreenRecords = new ArrayList();
          for (int x=0;x<controlCount;x++)
          {
            PduiControl tempCtrl = (PduiControl)myControls.get(x);
            tempCtrl.changedProperty(property);
            /*
             * If we get a lineCount property change, we must check the property
             * of the controls that are within a screen record
             */
            if (property.getName().equals("Zeilen:") && (memberOfScreenRecord(tempCtrl)!=null))//the property is a zeile property
              controlsWithinScreenRecords.add(tempCtrl);
          }
          correctScreenRecordsLineCount(controlsWithinScreenRecords);
        }
      }
      for(int x=0;x<controlCount;x++)
      {
        PduiControl tempCtrl = (PduiControl)myControls.get(x);
         //for propertychanges done for all properties
        tempCtrl.allPropertyChangesDone();
      }
      myIsModified = true;
    }
    else
      myIsModified = false;//cancel

    dispose();
  }

  //show the dialog and returns, if the control has been modified
  public boolean run()
  {
    setBounds(GarviNia.validateWindowBounds(this.getBounds()));
    show();//this is modal
    return myIsModified;
  }
}
