package midevia;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** PduiRGTableGroupProperties shows the panel
 *   with the properties of  row and group selection.
 */
public class PduiRGTableGroupProperties implements ListSelectionListener {

    /**
     * Data cells whose group ID and position within the group are edited here. Group 0 means "not
     * in a group", as written when an element is moved back.
     */
    private PduiRGTableRow myDataColumns;
    //
    //  definition of panel's visual obejcts
    private JPanel myPanel = new JPanel();
    private JList myGroupList;
    private JScrollPane myGroupPane;
    private JList myFieldsList;
    private JScrollPane myFieldsPane;
    private JList mySelectedList;
    private int mySelectedIndex;
    private PduiIntegerTextField myGroupField;
    private int myGroupID;
    private JCheckBox myIsVisibleField;
    private ActionListener myCheckboxListener;
    private JButton myLeftButton;
    private JButton myUpButton;
    private ActionListener myButtonListener;

    /** Constructor sets up the lists and all other dialog fields including the listeners.
     * @param dataColumns data cells of the table
     */
    public PduiRGTableGroupProperties(PduiRGTableRow dataColumns) {

        //
        //  position of dialogs in panel
        this.myPanel.setLayout(new XYLayout(404, 245));

        this.myDataColumns = dataColumns;

        //
        //  selection (shared between two JList)
        mySelectedList = null;
        // -1 together with a null list means nothing is selected. The move buttons check this.
        mySelectedIndex = -1;

        //
        //  group number text field
        myGroupID = 1;
        myGroupField = new PduiIntegerTextField(myGroupID);
        myGroupField.setMinValue(1);
        // Max is the highest existing group ID plus one, so the user can start exactly one new
        // group. The minimum of 1 keeps group 0 out of reach.
        myGroupField.setMaxValue(this.myDataColumns.getMaxGroupID() + 1);

        //
        //  checkbox 
        myIsVisibleField = new JCheckBox("bei Gruppenwechsel alle sichtbar");

        myCheckboxListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                enableVisible();
            }
        };

        myIsVisibleField.addActionListener(myCheckboxListener);

        // setSelected does not fire ActionEvents, so initialising the check box here does not
        // trigger enableVisible.
        enableVisibleField();

        //
        //  add listener to GroupID textfield
        ActionListener groupIDListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                groupIDChanged();
            }
        };

        myGroupField.setActionListener(groupIDListener);

        //
        //  arrays for fields and groups
        myFieldsList = createGroupList(0, myGroupID);
        myFieldsPane = new JScrollPane(myFieldsList);
        myFieldsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        myGroupList = createGroupList(myGroupID, 0);
        myGroupPane = new JScrollPane(myGroupList);
        myGroupPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        myButtonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonPressed(e);
            }
        };

        //
        //  create buttons
        myLeftButton = PduiRGFunctions.createImageButton("arrowleftright.gif", "übernehmen",
                myButtonListener, "moveselection");
        myUpButton = PduiRGFunctions.createImageButton("shiftup.gif", "Zeile nach oben",
                myButtonListener, "rowup");

        //
        //  align GroupField and List of groups horicontally
        //  need a preferred size for all lists to see them 
        //  (otherwise the preferred size is used which is far too narrow)
        myGroupField.setPreferredSize(new Dimension(100, (int) myGroupField.getPreferredSize().getHeight()));
        myGroupList.setPreferredSize(new Dimension(130, (int) myGroupList.getPreferredSize().getHeight()));
        myFieldsList.setPreferredSize(new Dimension(130, (int) myFieldsList.getPreferredSize().getHeight()));
        myFieldsPane.setPreferredSize(new Dimension(150, 150));
        myGroupPane.setPreferredSize(new Dimension(150, 150));

        //
        //  labels
        JLabel[] labels = {
            new JLabel("Gruppe"),
            new JLabel("Bereich"),
            new JLabel("Typ"),
            new JLabel("Zeile")
        };

        //
        //  add dialogs to dialog
        myPanel.add("20,20", labels[0]);
        myPanel.add("70,20", myGroupField);
        myPanel.add("180,20", myIsVisibleField);
        myPanel.add("20,60", myGroupPane);
        myPanel.add("220,60", myFieldsPane);
        myPanel.add("180,60", myLeftButton);
        myPanel.add("180,90", myUpButton);

    }

    /** create a list box
     * @param groupID number of selected group
     * @param excludeID groupID to exclude
     * @return JList in the dialog
     */
    private JList createGroupList(int groupID, int excludeID) {
        ListModel listModel = this.myDataColumns.getAddressListModel(groupID, excludeID);
        JList list = new JList<>(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        return list;
    }

    /** selection in one of the lists changed
     * @param e ListSelectionEvent to be handled
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skip intermediate events while the user drags the selection; only the final one counts.
        if (e.getValueIsAdjusting()) {
            return;
        }
        //
        //  get source of event
        JList theList = (JList) e.getSource();
        if (!theList.isSelectionEmpty()) {

            // At most one of the two lists holds a selection. Clearing the other list fires
            // valueChanged for it with an empty selection, which resets the fields. The
            // assignments below must therefore come after the clear.
            if (theList == this.myFieldsList) {
                this.myGroupList.clearSelection();
            } else {
                this.myFieldsList.clearSelection();
            }
            this.mySelectedList = theList;
            this.mySelectedIndex = theList.getSelectedIndex();

        } else {
            this.mySelectedList = null;
            this.mySelectedIndex = -1;

        }

    }

    /** re-create a list and set into GUI
     * @param scrollPane panel of scrollpane
     * @param listModel listmodel to display
     * @param oldList old list to replace
     * @return new replacement list
     */
    private JList createJList(JScrollPane scrollPane, DefaultListModel listModel, JList oldList) {
        //
        //  remove this listener
        if (oldList != null) {
            // The model is reused by the new list. Without this, the discarded list would keep
            // notifying this listener.
            oldList.removeListSelectionListener(this);
        }

        //
        //  remember old position,
        //  otherwise new list starts at (0,0)
        Point viewPosition = scrollPane.getViewport().getViewPosition();
        //
        //  create a new list
        JList list = new JList<>(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        //
        //  put into place
        scrollPane.setViewportView(list);
        //
        //  return to old position
        scrollPane.getViewport().setViewPosition(viewPosition);

        return list;

    }

    /** button was pressed
     * @param e ActionEvent do be processed
     */
    public void buttonPressed(ActionEvent e) {

        if (e.getActionCommand().equals("moveselection") && this.mySelectedList != null && this.mySelectedIndex >= 0) {

            String address = (String) this.mySelectedList.getModel().getElementAt(this.mySelectedIndex);
            if (this.mySelectedList == this.myFieldsList) {
                //
                //  move element from row into group
                //  remove address from field list
                DefaultListModel lm = (DefaultListModel) this.myFieldsList.getModel();
                lm.removeElementAt(this.mySelectedIndex);
                this.myFieldsList = createJList(this.myFieldsPane, lm, this.myFieldsList);
                //
                //  add address to group
                lm = (DefaultListModel) this.myGroupList.getModel();
                lm.addElement(address);
                this.myGroupList = createJList(this.myGroupPane, lm, this.myGroupList);
                //
                //  modify data model
                this.myDataColumns.setGroupValues(address, this.myGroupID, lm.size());
                // setSelectedIndex fires valueChanged, which clears the other list and points the
                // selection at the moved element.
                this.mySelectedIndex = lm.size() - 1;
                this.myGroupList.setSelectedIndex(this.mySelectedIndex);

                // A newly added member takes the group's current visibility setting; a member
                // moved out is set invisible.
                enableGroupMember(address, myIsVisibleField.isSelected());

            } else {
                //
                //  move element from group into row
                //
                //  remove address from group list
                int removedIndex = this.mySelectedIndex;
                DefaultListModel lm = (DefaultListModel) this.myGroupList.getModel();
                lm.removeElementAt(this.mySelectedIndex);
                this.myGroupList = createJList(this.myGroupPane, lm, this.myGroupList);
                //
                //  add address to field
                lm = (DefaultListModel) this.myFieldsList.getModel();
                lm.addElement(address);
                this.myFieldsList = createJList(this.myFieldsPane, lm, this.myFieldsList);
                //
                //  modify data model
                this.mySelectedIndex = lm.size() - 1;
                this.myFieldsList.setSelectedIndex(this.mySelectedIndex);
                this.myDataColumns.setGroupValues(address, 0, 0);

                //
                //  rewrite all group members addresses after moved element with new value
                lm = (DefaultListModel) this.myGroupList.getModel();

                // Closes the gap. With group [a,b,c] and b removed from index 1, c moves to index
                // 1 and gets position 2.
                for (int i = removedIndex; i < lm.size(); i++) {
                    this.myDataColumns.setGroupValues((String) lm.elementAt(i), this.myGroupID, i + 1);
                }

                enableGroupMember(address, false);

            }

            //
            //  check if groupfield has the correct max value
            this.myGroupField.setMaxValue(myDataColumns.getMaxGroupID() + 1);
        }

        //
        //  move element up
        //
        if (e.getActionCommand().equals("rowup") && this.mySelectedList == this.myGroupList && this.mySelectedIndex > 0) {

            DefaultListModel lm = (DefaultListModel) this.myGroupList.getModel();

            String aboveAddress = (String) lm.elementAt(this.mySelectedIndex - 1);
            String selectedAddress = (String) lm.elementAt(this.mySelectedIndex);

            //
            //  swap addresses in list model 
            lm.setElementAt(aboveAddress, this.mySelectedIndex);
            lm.setElementAt(selectedAddress, this.mySelectedIndex - 1);

            //
            //  recreate list panel
            this.myGroupList = createJList(this.myGroupPane, lm, this.myGroupList);
            //
            //  new modifiy data model
            this.myDataColumns.setGroupValues(aboveAddress, this.myGroupID, this.mySelectedIndex + 1);
            this.myDataColumns.setGroupValues(selectedAddress, this.myGroupID, this.mySelectedIndex);

            this.mySelectedIndex = this.mySelectedIndex - 1;
            // Selection moves up with the element so repeated presses keep moving it.
            this.myGroupList.setSelectedIndex(this.mySelectedIndex);

        }

    }

    /** apply the visibility checkbox to all members of the current group
     */
    public void enableVisible() {
        enableAllGroupMembers(this.myIsVisibleField.isSelected());
    }

    /** set all group members to be visible or hidden
     * @param enable is group member visible ?
     */
    private void enableAllGroupMembers(boolean enable) {

        // Rows and columns are numbered from 1 in numColumns and getColumn.
        for (int i = 0; i < this.myDataColumns.numRows(); i++) {

            for (int j = 0; j < this.myDataColumns.numColumns(i + 1); j++) {

                PduiRGArea area = this.myDataColumns.getColumn(i + 1, j + 1);
                if (area.getOrderGroupID() == this.myGroupID) {
                    area.enableVisibleGroupMember(enable);
                }

            }
        }
    }

    /** enable one group member
     * @param address address of the element
     * @param enable is group visible?
     */
    private void enableGroupMember(String address, boolean enable) {

        for (int i = 0; i < this.myDataColumns.numRows(); i++) {

            for (int j = 0; j < this.myDataColumns.numColumns(i + 1); j++) {
                PduiRGArea area = this.myDataColumns.getColumn(i + 1, j + 1);
                if (area.isMyAddress(address)) {
                    area.enableVisibleGroupMember(enable);
                }

            }
        }
    }

    /** the state must be determined from data model
     */
    private void enableVisibleField() {

        //
        //  first set to disabled
        this.myIsVisibleField.setSelected(false);

        // If members disagree, the check box ends with the state of the last matching cell. It
        // stays unchecked when the group is empty.
        for (int i = 0; i < this.myDataColumns.numRows(); i++) {
            for (int j = 0; j < this.myDataColumns.numColumns(i + 1); j++) {
                PduiRGArea area = this.myDataColumns.getColumn(i + 1, j + 1);
                if (area.getOrderGroupID() == this.myGroupID) {
                    this.myIsVisibleField.setSelected(area.isVisibleGroupMember());
                }
            }
        }
    }

    /** group ID was changed in the editor
     */
    public void groupIDChanged() {

        this.myGroupID = this.myGroupField.getValue();
        if (this.mySelectedList == this.myGroupList) {
            this.mySelectedList = null;
            this.mySelectedIndex = -1;
        }
        this.myGroupList = createGroupList(this.myGroupID, 0);
        // createGroupList builds a list only to obtain its model. createJList drops that list's
        // listener and shows a new list on the same model, keeping the scroll position.
        this.myGroupList = createJList(this.myGroupPane, (DefaultListModel) this.myGroupList.getModel(), this.myGroupList);
        enableVisibleField();
    }

    /* data columns changed -> rebuild the field list
     */
    public void dataColumnsChanged() {
        if (this.mySelectedList == this.myFieldsList) {
            this.mySelectedList = null;
            this.mySelectedIndex = -1;
        }
        this.myFieldsList = createGroupList(0, this.myGroupID);
        myFieldsPane.setViewportView(myFieldsList);
    }

    /** get the panel for display
     * @return JPanel with all contained objects
     */
    public JPanel getPanel() {
        return this.myPanel;
    }

}
