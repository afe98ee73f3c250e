package zenderen;

/**
 * Stores a Property of a PduiControl
 */
public class PduiProperty
{
   /** property name */
   private String myName;

   /** control for editing property */
   private PduiControl myEditControl;

   /** determines if this property was changed by the user. */
   private boolean myIsModified;

   /** determines if the user can change the actual value */
   private boolean myIsUserEditable;

   /**
    * The property starts marked as changed and not freely editable by the user.
    */
   public PduiProperty(String name, PduiControl editControl)
   {
      this(name, editControl, true);
   }

   /**
    * The property is not freely editable by the user.
    */
   public PduiProperty(String name, PduiControl editControl,
      boolean isPropertyChanged)
   {
      this(name, editControl, isPropertyChanged, false);
   }// PduiProperty

   public PduiProperty(String name, PduiControl editControl,
      boolean isPropertyChanged, boolean isUserEditable)
   {
      myName = name;
      myEditControl = editControl;
      myIsModified = isPropertyChanged;
      myIsUserEditable = isUserEditable;
   }

   /**
    * Two properties are equal when their names are equal; the edit control and the flags are not
    * compared. A property with a null name throws here.
    */
   public boolean equals(Object o)
   {
      if (o instanceof PduiProperty)
      {
         PduiProperty p = (PduiProperty) o;
         return p.getName().equals(getName());
      }
      else
         return false;
   }// equals()

   /**
    * gives the property name
    * 
    * @return Returns the name of the Property.
    */
   public String getName()
   {
      return myName;
   }// getName()

   /**
    * sets the property name
    * 
    * @param name
    */
   public void setName(String name)
   {
      // Renaming changes equality and which branch PduiProgressBar.changedProperty takes for this
      // property.
      myName = name;
   }// setName(String name)

   /**
    * gives the control used to edit the property
    * 
    * @return Returns the control used to edit the property.
    */
   public PduiControl getEditControl()
   {
      return myEditControl;
   }// getEditControl()

   /**
    * determine if the property was modified by the user
    * 
    * @return true - user sets new value
    */
   public boolean isPropertyChanged()
   {
      return myIsModified;
   }// isPropertyChanged()

   /**
    * tells the control if the property was modified by the user
    * 
    * @param isModified
    */
   public void setPropertyChanged(boolean isModified)
   {
      // PduiProgressBar sets this when the user picks a value and clears it once the value is
      // applied.
      myIsModified = isModified;
   }// setPropertyChanged(boolean isModified)

   /**
    * if true, the user can edit the value freely
    * @return Returns the myIsUserEditable.
    */
   public boolean isUserEditable()
   {
      return myIsUserEditable;
   }// isUserEditable()

   /**
    * @param isUserEditable
    */
   public void setUserEditable(boolean isUserEditable)
   {
      myIsUserEditable = isUserEditable;
   }// setUserEditable()

}// class PduiProperty
