package garvinia;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Shows the fonts available on this system, each name in its own face.
 */
public class FontChooser
{
   public static void showDialog(Component parent, String title, boolean modal)
   {
      Checker.assertSwingThread();

      JList list=new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
      list.setCellRenderer(new DefaultListCellRenderer()
      {
         public Component getListCellRendererComponent(JList l, Object value, int index,
                                                       boolean isSelected, boolean hasFocus)
         {
            super.getListCellRendererComponent(l,value,index,isSelected,hasFocus);
            setFont(new Font((String)value,Font.PLAIN,14));
            return this;
         }
      });
      list.setVisibleRowCount(20);

      JDialog dialog=new JOptionPane(new JScrollPane(list)).createDialog(parent,title);
      dialog.setModal(modal);
      dialog.setResizable(true);
      dialog.setVisible(true);
   }
}
