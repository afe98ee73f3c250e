package zenderen;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.WindowConstants;

/**
 * The PduiMatchFrame class is a PduiFrame for doing "Matchcode"-lookup.
 */

// TODO: Get rid of global-ness of "array" fields and eliminate
// the need for non-general methods to jump back in forth to 
// change the arrays.
public class PduiMatchFrame extends PduiFrame
{
  // Set this limit to what you want the maximum width to be
  // of the match-criteria.
  private static final int MAX_WIDTH=1000;
  private static final int TARGET_LINES=35;
  private ArrayList myResultColumns;
  private int myMaxColumns;
  private ArrayList myLabels;

  public PduiMatchFrame(Gui gui,String formName,String[] matchFieldNames,
      int matchFieldSizes[],boolean isCombo[],String[] targetFieldNames,
      int targetFieldSizes[])
  {
    super(new PduiGroup(2,10,true),
        "Matchcode-Suche",false,true,gui,formName);
    garvinia.Checker.assertSwingThread();
    buildMainGroup(matchFieldNames,matchFieldSizes,
        isCombo,targetFieldNames,targetFieldSizes);
    // Window close requests are ignored by the window system.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }
  private void buildMainGroup(String[] matchFieldNames,int matchFieldSizes[],
      boolean isCombo[],String[] targetFieldNames,int targetFieldSizes[])
  {
    garvinia.Checker.assertSwingThread();
    // Build main group
    getMainGroup().removeAll();
    getMainGroup().add(createMatchGroup(getScreenRecordManager(),
        matchFieldNames,matchFieldSizes,isCombo));
    getMainGroup().add(createTargetGroup(targetFieldNames,targetFieldSizes));
    rehashMembers();
    addSearchKey(this);
  }
  /* Gives the frame the search hot key F7 (event code 7);
   * the new matchcode frame uses it too.
   */
  static void addSearchKey(PduiFrame frame)
  {
    PduiHotkeyOptions keys=frame.getHotkeyOptions();
    PduiKey search=new PduiKey("f7");
    keys.add(search,search,true,Messages.
        getString("PduiMatchFrame.Suchen"),"",7);
    frame.setHotkeyOptions(keys);
  }
  /* Scale the given column sizes so that together they fill the
   * available width, then apply them to the result columns
   * (each column at least as wide as its label).
   */
  public void adjustArrayColumns(final int[] sizes)
  {
    new garvinia.JGSwingCmd()
    {
      public void run()
      {
        // Compute total number of columns currently
        int totalColumns=0;
        for (int i=0;i<sizes.length;i++)
          totalColumns+=sizes[i];
        // myMaxColumns is set in show(), so before that the factor is 0 and each column falls back
        // to its label width. The caller's sizes array is overwritten. Example: sizes {10,30} with
        // myMaxColumns 80 become {20,60}. Truncation may leave the total slightly below
        // myMaxColumns.
        double factor=(double)myMaxColumns/(double)totalColumns;
        for (int i=0;i<sizes.length;i++)
          sizes[i]=(int)(sizes[i]*factor);
        for (int i=0;i<sizes.length;i++)
        {
          // sizes must not be longer than the list of result columns, which runs parallel to
          // myLabels.
          PduiEditText edit=(PduiEditText)myResultColumns.get(i);
          PduiButton label=(PduiButton)myLabels.get(i);
          // Minimum columns for the label, rounded up. Example: a 95 px label with 8 px cells
          // needs 12 columns.
          int size=(int)Math.ceil((double)label.getComponent().getMinimumSize().width/
              edit.getCellWidth());
          size=Math.max(sizes[i],size);
          edit.setMinColumns(size);
          edit.setMaxColumns(size);
          Dimension buttonSize=new Dimension(edit.getSize().width,label.getSize().height);
          label.setSize(buttonSize);
        }
      }
    }.go();
  }

  public void show()
  {
    super.show();
    myMaxColumns=0;
    for (int i=0;i<myResultColumns.size();i++)
    {
      PduiEditText edit=(PduiEditText)myResultColumns.get(i);
      // Widths are real only after super.show(). Each column contributes its whole-character
      // count.
      myMaxColumns+=edit.getSize().width/edit.getCellWidth();
    }
  }

  private PduiControl createTargetGroup(String[] targetFieldNames,int[] targetFieldSizes)
  {
    garvinia.Checker.assertSwingThread();
    myResultColumns=new ArrayList();
    myLabels=new ArrayList();
    // A list of edit controls
    PduiGroup targetGroup=new PduiGroup(1,0,
        false);
    targetGroup.setBorderStyle(5);
    PduiScreenRecord record=new PduiScreenRecord("targetArray");
    record.setDim(TARGET_LINES);
    record.setDesignedWithScrollbar(true);
    PduiEditText edit;
    PduiButton label;
    PduiGroup group;
    Dimension buttonSize;
    for (int i=0;i<targetFieldNames.length;i++)
    {
      group=new PduiGroup(2,0,false);
      edit=new PduiEditText(targetFieldSizes[i]);
      label=new PduiButton(targetFieldNames[i]);
      myResultColumns.add(edit);
      myLabels.add(label);
      buttonSize=new Dimension(edit.getSize().width,label.getSize().height);
      label.setSize(buttonSize);
      // Label i gets key F14+i, so the first target column is F14.
      label.setAssignedKey(new PduiKey("f"+Integer.toString(14+i)));
      // The record lists the prefixed edit names, one row per TARGET_LINES.
      edit.setName("target"+targetFieldNames[i]);
      record.add(edit.getName());
      edit.setLines(TARGET_LINES);
      group.add(label);
      group.add(edit);
      targetGroup.add(group);
    }
    getScreenRecordManager().add(record);
    return targetGroup;
  }

  /* This method is static and gets the recordManager handed over.
   * It still relies on MAX_WIDTH through computeMatchLines.
   */
  public static PduiControl createMatchGroup(
      PduiScreenRecordManager recordManager, String[] matchFieldNames, int[] matchFieldSizes, boolean[] isCombo)
  {
    garvinia.Checker.assertSwingThread();
    PduiGroup matchGroup=new PduiGroup(1,10,true);
    PduiScreenRecord record=new PduiScreenRecord("matchrecord");
    record.setDim(1);
    record.setDesignedWithScrollbar(false);
    PduiControl[] matchFields=new PduiControl[matchFieldNames.length];
    for (int i=0;i<matchFieldNames.length;i++)
    {
      matchFields[i]=createMatchField(matchFieldNames[i],matchFieldSizes[i],isCombo[i]);
      record.add(matchFieldNames[i]);
    }

    // Try speculatively to fit in one line.  If not possible, then wrap into as many
    // lines as necessary.
    int lines=computeMatchLines(matchFields);
    // An empty field list yields one line and an empty group.
    if (lines==1)
      for (int i=0;i<matchFields.length;i++)
        matchGroup.add(matchFields[i]);
    else
    {
      PduiGroup group=null;
      // Field i lands in group i/lines at position i%lines, matching the line i%lines that
      // computeMatchLines assigned it to.
      for (int i=0;i<matchFields.length;i++)
      {
        if (i%lines==0)
        {
          if (group!=null)
          {
            group.makeSameSize("_isStaticText");
            matchGroup.add(group);
          }
          group=new PduiGroup(2);
        }   
        group.add(matchFields[i]);
      }
      // The loop only flushes a group when starting the next one, so the last group is added here.
      if ((group!=null)&&(group.getMemberCount()>0))
      {
        group.makeSameSize("_isStaticText");
        matchGroup.add(group);
      }
    }
    recordManager.add(record);
    return matchGroup;
  }

  private static int computeMatchLines(PduiControl[] fields)
  {
    garvinia.Checker.assertSwingThread();
    int[] width=new int[fields.length];
    for (int i=0;i<fields.length;i++)
    {
      width[i]=fields[i].getComponent().getPreferredSize().width;
      if (width[i]>MAX_WIDTH)
      {
        System.out.println("Warning: Field too large in matchcode.");
        width[i]=MAX_WIDTH;
      }
    }
    // This always ends: widths are capped at MAX_WIDTH, so at the latest one field per line fits.
    // Example: widths 600, 500 and 400 give 1500 for l=1, then 1000 and 500 for l=2, so the result
    // is 2.
    for (int l=1;true;l++)
    {
      int[] lineWidth=new int[l];
      int longestLine=0;
      for (int i=0;i<width.length;i++)
      {
        lineWidth[i%l]+=width[i];
        longestLine=Math.max(longestLine,lineWidth[i%l]);
      }   
      if (longestLine<=MAX_WIDTH)
        return l;
    }
  }


  private boolean fitInOneLine(PduiControl[] fields)
  {
    garvinia.Checker.assertSwingThread();
    int totalWidth=0;
    for (int i=0;i<fields.length;i++)
    {
      totalWidth+=fields[i].getComponent().getPreferredSize().width;
      if (totalWidth>MAX_WIDTH) return false;
    }
    return true;
  }
  /* Create a label/edit pair.
   */
  private static PduiControl createMatchField(
      String name,int size,boolean isCombobox)
  {
    garvinia.Checker.assertSwingThread();
    PduiStaticText label=new PduiStaticText(
        Gui.getOptions().translationTable.translate(name)+": ");
    PduiControl edit=null;
    if (isCombobox)
    {
      edit=new PduiMatchedEdit(size,255);
      ((PduiMatchedEdit)edit).setFreeEditable(true);
    }
    else edit=new PduiEditText(size,255);
    // The edit keeps the untranslated name, which is the name createMatchGroup adds to the record.
    // Only the label is translated.
    edit.setName(name);
    PduiGroup group=new PduiGroup(1);
    group.add(label);
    group.add(edit);
    return group;
  }
}
