/*
 * Lets the user pick which pending mails to send and whether to sign them. showMailDialog builds a
 * modal dialog around the given entries and blocks in show() until a button or the window's close
 * box hides it. It then reads the chosen option from value and the current list selection. The
 * sign checkbox starts from a per-user preference, and its final state is written back after each
 * run, so the next dialog opens with the last choice.
 */
package midevia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import garvinia.GarviNia;

import zenderen.Messages;

public class MailDialog extends JDialog implements ActionListener {
    public static final int OPTION_CANCEL = 0;
    public static final int OPTION_SEND_SELECTED = 1;
    public static final int OPTION_SEND_ALL = 2;
    /**
     * Preference node shared by all instances; the key signCheckBox holds the last checkbox state
     * and defaults to true when nothing is stored.
     */
    private static Preferences prefs = Preferences.userRoot().node("/prodress/MailDialog");
    private JList mailList = new JList();
    private JButton sendAllButton = new JButton(Messages.getString("MailDialog.AlleVersenden")); //$NON-NLS-1$
    private JButton sendSelectedButton = new JButton(Messages.getString("MailDialog.AusgewaehlteVersenden")); //$NON-NLS-1$
    private JButton cancelButton = new JButton(Messages.getString("MailDialog.Zurueck")); //$NON-NLS-1$
    private JCheckBox signCheckBox = new JCheckBox(Messages.getString("MailDialog.Signieren"), //$NON-NLS-1$
            prefs.getBoolean("signCheckBox", true));
    /**
     * Stays OPTION_CANCEL unless a button sets it, so closing the window with the close box counts
     * as cancel.
     */
    private int value = OPTION_CANCEL;

    public MailDialog(Frame owner, Object[] listData) {
        super(owner, Messages.getString("MailDialog.NachrichtenVerschicken")); //$NON-NLS-1$
        super.setDefaultCloseOperation(HIDE_ON_CLOSE);
        super.getContentPane().setLayout(new BorderLayout());

        // Liste zusammenbauen
        mailList.setListData(listData);
        // Several separate ranges may be selected; getSelectedValues returns all of them for
        // OPTION_SEND_SELECTED.
        mailList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Liste mit Scrollbar
        JScrollPane scrollPane = new JScrollPane(mailList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        super.getContentPane().add(scrollPane, BorderLayout.CENTER);
        // Uses the taller of the list's viewport size and its full preferred size plus 10. With a
        // viewport of 160 and a list needing 60, the pane stays 160 high; a list needing 300 makes
        // it 310, which showMailDialog later clips.
        Dimension viewPortDim = mailList.getPreferredScrollableViewportSize();
        Dimension prefDim = mailList.getPreferredSize();
        prefDim.height += 10;
        scrollPane.setPreferredSize(viewPortDim.height > prefDim.height ? viewPortDim : prefDim);

        // Hier nen paar Knoepfe
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(signCheckBox);
        buttons.add(sendAllButton);
        buttons.add(sendSelectedButton);
        buttons.add(cancelButton);
        super.getContentPane().add(buttons, BorderLayout.SOUTH);

        // The checkbox gets no listener; its state is only read after the dialog closes.
        sendAllButton.addActionListener(this);
        sendSelectedButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    public int getValue() {
        return this.value;
    }

    public Object[] getSelectedValues() {
        return mailList.getSelectedValues();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.cancelButton) {
            this.value = OPTION_CANCEL;
        } else if (e.getSource() == this.sendSelectedButton) {
            this.value = OPTION_SEND_SELECTED;
        } else if (e.getSource() == this.sendAllButton) {
            this.value = OPTION_SEND_ALL;
        }
        // Hiding ends the blocking show() call in showMailDialog.
        hide();
    }

    public static MailDialogResult showMailDialog(Frame owner, Object[] listData, boolean sign) {
        MailDialog dialog = new MailDialog(owner, listData);
        // The sign flag only enables or disables the checkbox; whether it is checked still comes
        // from the stored preference.
        dialog.signCheckBox.setEnabled(sign);
        dialog.setModal(true);
        dialog.pack();
        Rectangle maxBounds = GarviNia.findMaximumWindowBounds(owner.getBounds());
        // Shrinks the packed dialog to the area GarviNia.findMaximumWindowBounds gives for the
        // owner's bounds, so a long list cannot push the dialog past it.
        dialog.setBounds(dialog.getBounds().intersection(maxBounds));
        dialog.setLocationRelativeTo(owner);
        dialog.show();
        dialog.dispose();
        prefs.putBoolean("signCheckBox", dialog.signCheckBox.isSelected());

        MailDialogResult result = new MailDialogResult();
        result.sign = dialog.signCheckBox.isSelected();
        switch (dialog.getValue()) {
            case OPTION_SEND_SELECTED:
                result.data = dialog.getSelectedValues();
                break;
            case OPTION_SEND_ALL:
                result.data = listData;
                break;
            // Cancel, or any other value, yields an empty array rather than null, so callers can
            // iterate data directly.
            default:
                result.data = new String[0];
        }
        return result;
    }
}
