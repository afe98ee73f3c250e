package garvinia;

import java.awt.Component;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class Mnemonics
{
   /**
    * Gives every menu and item the first letter or digit of its text that no sibling uses yet.
    * Each menu level is numbered on its own.
    */
   public static void addMenuMnemonics(JMenuBar menuBar)
   {
      addMnemonics(menuBar.getComponents());
   }

   private static void addMnemonics(Component[] items)
   {
      HashSet<Character> used=new HashSet<Character>();
      for (Component c : items)
      {
         if (!(c instanceof AbstractButton))
            continue;

         AbstractButton item=(AbstractButton)c;
         String text=item.getText()==null ? "" : item.getText();
         for (int i=0; i<text.length(); i++)
         {
            char m=Character.toUpperCase(text.charAt(i));
            // nur Zeichen, die auch eine Taste haben (VK_A..VK_Z, VK_0..VK_9)
            if (((m>='A' && m<='Z') || (m>='0' && m<='9')) && used.add(m))
            {
               item.setMnemonic(m);
               item.setDisplayedMnemonicIndex(i);
               break;
            }
         }
         if (item instanceof JMenu)
            addMnemonics(((JMenu)item).getMenuComponents());
      }
   }
}
