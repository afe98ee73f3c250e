/*
 * Builds Swing menus in three ways: as a bar on a given frame, as a titled submenu that shares its
 * parent's action listener, or as a whole bar decoded from a token stream into a new frame. Stream
 * parsing runs readMenuItem and readSubMenu recursively, and each leaf becomes a PduiMenuItem that
 * carries a user data number. When an item is chosen, actionPerformed of the root instance
 * forwards that number to the Gui as a "menu" event, if a Gui was given. Each constructor and
 * adder asserts that it runs on the Swing thread.
 */
package zenderen;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import garvinia.Checker;
import garvinia.JGStringTokenizer;
import garvinia.Mnemonics;

/** Menu messages.
 */
public class PduiMenu implements ActionListener {

  // INSTANCE VARIABLES
  private Gui myGui;
  private JMenuBar myMenuBar;
  private JMenu myMenu;
  private JFrame myFrame;

  /**
   * Listener that add attaches to items. The frame and stream constructors use this instance, and
   * submenus copy their parent's, so items added through add in a tree report to the root.
   */
  private ActionListener myActionListener;

  public PduiMenu(PduiFrame frame) {
    Checker.assertSwingThread();
    myFrame=frame;
    myFrame.setResizable(false);
    // With no Gui here, actionPerformed ignores selections from this menu tree.
    myGui=null;
    myMenuBar=new JMenuBar();
    myFrame.setJMenuBar(myMenuBar);
    myFrame.setIconImage(PduiIcon.getProdressIcon());
    myActionListener=this;
    myMenu = null; 
  }

  public PduiMenu(PduiMenu parent, String title) {
    Checker.assertSwingThread();
    myFrame = null;
    myGui = null;
    myMenuBar=null;
    // Since myMenuBar stays null, the add methods put entries into myMenu.
    myActionListener=parent.myActionListener;
    myMenu=new JMenu(title);
    myMenu.enableInputMethods(false);
  }

  public PduiMenu(Gui parent, byte[] streamedMenu) {

      Checker.assertSwingThread();
      myFrame=new JFrame("Prodress");
      myFrame.setResizable(false);
      myFrame.setIconImage(PduiIcon.getProdressIcon());
      myGui=parent;
      myMenuBar=new JMenuBar();
      myFrame.setJMenuBar(myMenuBar);
      myActionListener=this;
      myMenu=null;
      // The stream starts with a count of top-level entries; an empty stream leaves the bar empty.
      JGStringTokenizer stream = new JGStringTokenizer(streamedMenu);
      if (stream.hasMoreTokens()) {
        int entries = Integer.parseInt(stream.nextToken());
        for (int i=0; i<entries; i++) {
          JMenuItem item = readMenuItem(stream);
          // A top-level plain item is still read, so the stream stays aligned, but it is dropped;
          // only submenus go on the bar.
          if (item instanceof JMenu) {//if not, skip this menu
            myMenuBar.add(item);
          }
        }
      }
      Mnemonics.addMenuMnemonics(myMenuBar);
      myFrame.addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            myGui.quit();
          }
        }
      );
      myFrame.pack();
      // Width comes from the screen and height from pack; for example, a 1920x1080 screen and a
      // packed height of 45 give a 1920x45 frame.
      Dimension newSize = Toolkit.getDefaultToolkit().getScreenSize();
      newSize.height = myFrame.getHeight();
      myFrame.setSize(newSize);
      myFrame.setVisible(true);
      myFrame.setState(Frame.NORMAL);
  }

  public void print() {
    if (myMenu != null) {//if nested submenu
      print(myMenu, "");
    } else {//main menu bar
      for (int i=0; i<myMenuBar.getMenuCount(); i++) {
        JMenu m = myMenuBar.getMenu(i);
        if (m == null) {//plain item on the bar
          continue;
        }
        System.out.println(m.getText());
        print(m, "  ");
      }
    }
  }

  private static void print(JMenu menu, String indent) {
    for (int i=0; i<menu.getMenuComponentCount(); i++) {
      try {
        // Separators and other components that are not items fail this cast and are skipped by the
        // catch.
        JMenuItem m = (JMenuItem)menu.getMenuComponent(i);
        System.out.print(indent);
        System.out.println(m.getText());
        if (m != null && m instanceof JMenu) {
          print((JMenu)m, indent + "  ");
        }
      } catch(ClassCastException ex) {
      }
    }
  }

  private JMenuItem readMenuItem(JGStringTokenizer stream) {
    Checker.assertSwingThread();
    // An entry holds the user data and text, then, for protocol 102 and up, a count and that many
    // extra strings, then a submenu flag. A nonzero flag is followed by a child count and that
    // many entries, read recursively. myGui must be set, and only the stream constructor sets it.
    long userData = Long.parseLong(stream.nextToken());
    String text = stream.readString();
    text = Gui.getOptions().translationTable.translate(text);
    if ( myGui.getFrontServer().getProtocol() >= 102) {
         // newer protocols send extra strings that are skipped here
         int n = Integer.parseInt(stream.nextToken());
         while (n > 0) {
            stream.readString();
            n--;
         }     
    }                                      
    int hasSubmenu = Integer.parseInt(stream.nextToken());
    if (hasSubmenu == 0) {//menu item
      PduiMenuItem result = new PduiMenuItem(text, userData);
      result.addActionListener(this);
      return result;               
    } else {//submenu
      return readSubMenu(text, stream);
    }
  }

  private JMenu readSubMenu(String menuText, JGStringTokenizer stream) {
    Checker.assertSwingThread();
    JMenu result = new JMenu(menuText);
    result.enableInputMethods(false);
    int entries = Integer.parseInt(stream.nextToken());
    for (int i=0; i<entries; i++) {
      result.add(readMenuItem(stream));
    }
    return result;
  }

  public void add(PduiMenuItem item) {
    Checker.assertSwingThread();
    item.addActionListener(myActionListener);
    if (myMenuBar != null) {
        myMenuBar.add(item);
    } else { 
        myMenu.add(item);
    }
  }

  public void add(PduiMenu menu) {
    Checker.assertSwingThread();
    if (myMenuBar != null) {
      myMenuBar.add(menu.myMenu);
    } else {
      myMenu.add(menu.myMenu);
    }
  }

  public void actionPerformed(ActionEvent e) {
    // The cast holds because readMenuItem and add attach this listener only to PduiMenuItem
    // instances.
    PduiMenuItem item=(PduiMenuItem)e.getSource();
    if (myGui != null) {
      myGui.sendEventDirect(null, "menu",
                      Long.toString(item.userData()));
    }
  }

  public JFrame getMainFrame () {
    return myFrame;
  }

};
