package zenderen;

import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import garvinia.JGSwingCmd;

/**
 * The matchcode (lookup) window that EventLoop opens for "bt": the match fields of
 * PduiMatchFrame.createMatchGroup on top, the results in a PduiMatchcodeTable below. The table
 * stands in the screen record "targetArray" (the record name of PduiMatchFrame) through a
 * PseudoScreenRecord, so inserting, deleting and clearing rows reach the table.
 */
public class PduiMatchcodeFrame extends PduiFrame
{
  private static final String TARGET_RECORD="targetArray";
  private PduiMatchcodeTable myTable;
  private List<String> myTargetFieldNames;

  public PduiMatchcodeFrame(Gui gui,String formName,String[] matchFieldNames,
      int matchFieldSizes[],boolean isCombo[],String[] targetFieldNames,
      int targetFieldSizes[],boolean multiSelect)
  {
    super(new PduiGroup(2,10,true),
        "Matchcode-Suche",false,true,gui,formName);
    getMainGroup().add(PduiMatchFrame.createMatchGroup(getScreenRecordManager(),
        matchFieldNames,matchFieldSizes,isCombo));
    myTargetFieldNames=Arrays.asList(targetFieldNames);
    myTable=new PduiMatchcodeTable(this,targetFieldNames);
    if (multiSelect)
      myTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The sizes are also the column widths of the fixed-width export.
    myTable.setFieldSizes(targetFieldSizes);
    PduiControl tableControl=new PduiControlSwing(new JScrollPane(myTable));
    tableControl.setName(TARGET_RECORD);
    getMainGroup().add(tableControl);
    // The record's only field is the table control, which PseudoScreenRecord returns for every
    // field and line, so the focus of the record goes to the table.
    PseudoScreenRecord record=new PseudoScreenRecord(TARGET_RECORD,myTable);
    record.add(TARGET_RECORD);
    getScreenRecordManager().add(record);
    rehashMembers();
    PduiMatchFrame.addSearchKey(this);
    // Window close requests are ignored by the window system.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }

  /* The description is the default name when the list is printed.
   */
  public void setTableDescription(String description)
  {
    myTable.setDescription(description);
  }

  /* Column widths in characters; stored widths of the user win (PduiMatchcodeTable.setFieldSizes).
   */
  public void adjustArrayColumns(final int[] sizes)
  {
    new JGSwingCmd()
    {
      public void run()
      {
        myTable.setFieldSizes(sizes);
      }
    }.go();
  }

  /* The selected rows as 0-based indices in the order the rows were filled, whatever the sorting.
   */
  public int[] getSelectedRows()
  {
    return myTable.getUnsortedSelectedRows();
  }

  /* Values for the result columns go into the table: addresses "<target field>@<row>" and
   * "targetArray.<column index>@<row>" (PduiMatchcodeTableModel.setData). Everything else goes
   * to the match fields.
   */
  public void displayData(String fieldName,String value,String type,
      DisplayAttributes attributes,boolean syncFields)
  {
    String column=fieldName.substring(0,Math.max(fieldName.indexOf('@'),0));
    if (column.startsWith(TARGET_RECORD+".")||myTargetFieldNames.contains(column))
    {
      myTable.setDbType(fieldName,type);
      myTable.setData(fieldName,value);
    }
    else super.displayData(fieldName,value,type,attributes,syncFields);
  }
}
