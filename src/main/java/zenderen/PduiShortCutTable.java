package zenderen;

import java.util.ArrayList;

import garvinia.JGSwingCmd;

/**
 * Table that maps shortcut keys to controls.
 *
 */
public class PduiShortCutTable
{
  private ArrayList myControls;
  private ArrayList myKeys;

  /**
   * constructs an empty table
   */
  public PduiShortCutTable()
  {
    super();
    myControls = new ArrayList();
    myKeys = new ArrayList();
  }

  /** Adds the given shortcut and the controls.
   */
  public void add(PduiControl control,PduiKey key)
  {
    //If the control is an actionlistener we have to check, if the key is
    // definied and we have to delete the found key in the table.
    //If we want to delete a key for an actionlistener we define the control
    // as a null object.
    if (control != null)
    {
      for (int i=0; i<myControls.size(); i++)
        if (myControls.get(i) == control)
        {
          myKeys.set(i,key.clone());
          //myKeys exists already, set new key....
          return;//doubles (but not the matching controls) are not allowed in this arraylist
        }
    }
    //add new control/key element
    myControls.add(control);
    myKeys.add(key.clone());
  }

  /**
   * Removes the given shortcut and the controls.
   */
  public void remove(PduiControl control)
  {
    for (int i=0; i<myControls.size();i++)
      if (myControls.get(i) == control)
      {
        myControls.remove(i);
        myKeys.remove(i);
        return;
      }
  }

  /** Searches for registered KeyEvents for the given 'keycode' and
   * 'isCtrl' and returns the matching PduiControls as an arraylist.
   * The 'isCtrl' is a boolean that shows us if we have to compare the
   * name of the keyEvent to 'control' or to any key except 'control'.
   *
   * @param keyCode
   * @param isCtrl
   * @return ArrayList with objects that implement PduiActionListener
   */
  public ArrayList getRegisteredControls(int keyCode, boolean isCtrl)
  {
    ArrayList result = new ArrayList();
    for (int i=0;i<myKeys.size();i++)
    {
      PduiKey key = (PduiKey)myKeys.get(i);
      if ((key.getVirtualKey() == keyCode) && (key.getName().startsWith("control") == isCtrl))
        result.add(myControls.get(i));
    }
    return result;
  }

  /** activates/deactivates the given KeyEvent
   * If the activateFlag is set to true we activate the key, otherwise
   * we deactivate all keys that are specified as arguments within the
   * shortcutTable.
   *
   * @param key
   * @param setActive
   */
  public void setKeyActive(PduiKey key, boolean setActive)
  {
    //we set a key to active
    if (setActive)
    {
      int keysFound = 0;
      for (int i=0;i<myKeys.size();i++)
        if (key.equals(myKeys.get(i)))
        {//found a key -> set the event code of our own object and this object to the same value
          final PduiKey tableKey = (PduiKey)myKeys.get(i);
          tableKey.setEventCode(key.getEventCode());
          if (myControls.get(i) != null)//this has to be done for buttons
            try//checking if the control is a button
            {
              final PduiButton button = (PduiButton)myControls.get(i);
              button.setAssignedKey(tableKey);
              new JGSwingCmd(){
                public void run(){
                  button.forceEnable();
                }}.goLater();
            }
            catch (ClassCastException e)
            {
              //if the object is anything except a PduiButton we do nothing
              //In fact this has never to be true!
            }
          ++keysFound;//= if there are more keys found we don't do nothing
        }
      if (keysFound <= 0)//no entry found -> add key
        add(null,key);
    }
    //we set a key to inactive
    else
    {
      for (int i=0;i<myKeys.size();i++)
        if (key.equals(myKeys.get(i)))
        {
          final PduiKey tableKey = (PduiKey)myKeys.get(i);
          tableKey.clearEventCode();
          if (myControls.get(i) != null)//this has to be done for buttons
            try
            {
              final PduiButton button = (PduiButton)myControls.get(i);
              button.setAssignedKey(tableKey);
              new JGSwingCmd(){
                public void run(){
                  button.forceDisable();
                }}.goLater();
            }
            catch (ClassCastException e)
            {
              //if the object is anything except a PduiButton we do nothing
              //In fact this has never to be true!
            }
        }
    }
  }

  public boolean isKeyActive(PduiKey key)
  {
    for (int i=0; i<myKeys.size(); i++)
    {
      if ((key.equals(myKeys.get(i))) && (((PduiKey)myKeys.get(i)).hasEventCode()))
        return true;
    }
    return false;
  }

  /** Searches for registered KeyEvents for the given 'keycode' and
   * 'isCtrl' and returns the associated eventCode as new Integer.
   * The 'isCtrl' is a boolean that shows us if we have to compare the
   * name of the keyEvent to 'control' or to any key except 'control'.
   * If no matching KeyEvent was found, the method will return a null object.
   *
   * @param keyCode
   * @param isCtrl
   * @return new Integer(eventCode) or null
   */
  public Integer getEventCode(int keyCode,boolean isCtrl)
  {
    for (int i=0;i<myKeys.size();i++)
    {
      PduiKey key = (PduiKey)myKeys.get(i);
      if ((key.getVirtualKey() == keyCode) && key.hasEventCode() && (key.getName().startsWith("control") == isCtrl))
        return new Integer(key.getEventCode());
    }
    return null;
  }

  public Integer getEventCode(PduiKey key)
  {
    for (int i=0;i<myKeys.size();i++)
    {
      PduiKey k = (PduiKey)myKeys.get(i);
      if (k.equals(key))
        return new Integer(k.getEventCode());
    }
    return null;
  }

  public ArrayList getEnabledKeys()
  {
    ArrayList result = new ArrayList();
    for (int i=0;i<myKeys.size();i++)
    {
      PduiKey key = (PduiKey)myKeys.get(i);
      if (key.hasEventCode())
        result.add(key);
    }

    return result;
  }
}
