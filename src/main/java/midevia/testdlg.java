/*
 * Offers a column of test buttons, each driving PduiRGBuilder through one fixed scenario with
 * hard-coded design, data and font paths. Some handlers load a design and merge data from a
 * PduiRGFileDataImport, one passes an output PDF path and then opens that file with an external
 * program, one prints directly, and several open a visible builder and call loadProprt on a text
 * file. Closing the dialog ends the whole JVM, since dispose is overridden to call System.exit.
 */
package midevia;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class testdlg extends JDialog
{
   /**
    * Twelve buttons, each wired in jbInit to the jButtonN_actionPerformed handler with the same
    * number.
    */
   JButton jButton1 = new JButton();
   JButton jButton2 = new JButton();
   JButton jButton3 = new JButton();
   JButton jButton4 = new JButton();
   JButton jButton5 = new JButton();
   JButton jButton6 = new JButton();
   JButton jButton7 = new JButton();
   JButton jButton8 = new JButton();
   JButton jButton9 = new JButton();
   JButton jButton10 = new JButton();
   JButton jButton11 = new JButton();
   JButton jButton12 = new JButton();

   public testdlg()
   {
      try
      {
         // A failure during setup is only printed; the dialog is still created, possibly
         // half-built.
         jbInit();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   private void jbInit() throws Exception
   {
      jButton1.setText("OPen Builder");
      // Each anonymous listener only forwards to a named handler, so the behavior lives in the
      // jButtonN_actionPerformed methods below.
      jButton1.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton1_actionPerformed(e);
         }
      });
      jButton4.setText("Big Report");
      jButton4.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton4_actionPerformed(e);
         }
      });
      jButton6.setText("mehrere Tabellen");
      jButton6.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton6_actionPerformed(e);
         }
      });
      jButton12.setText("mehrere Tabellen, Direktdruck");
      jButton12.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton12_actionPerformed(e);
         }
      });
      jButton5.setText("Big Proprt");
      jButton5.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton5_actionPerformed(e);
         }
      });
      jButton7.setText("Artikelkarte ProPrt");
      jButton7.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton7_actionPerformed(e);
         }
      });
      jButton8.setText("Fertigungsetiketten ProPrt");
      jButton8.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton8_actionPerformed(e);
         }
      });
      jButton9.setText("Test ProPrt");
      jButton9.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton9_actionPerformed(e);
         }
      });
      jButton10.setText("mit Bild ProPrt");
      jButton10.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton10_actionPerformed(e);
         }
      });
      jButton11.setText("Etiketten mit Drehung ProPrt");
      jButton11.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton11_actionPerformed(e);
         }
      });
      jButton2.setText("Send As Email");
      jButton2.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton2_actionPerformed(e);
         }
      });
      jButton3.setText("GC");
      jButton3.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButton3_actionPerformed(e);
         }
      });
      // One GridBagConstraints is reused for all buttons; setConstraints stores a copy, so later
      // edits to gbc would not affect buttons already set. REMAINDER ends the row after each
      // button, giving one button per row, and HORIZONTAL stretches each one to the column width.
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbl.setConstraints(jButton1, gbc);
      gbl.setConstraints(jButton4, gbc);
      gbl.setConstraints(jButton6, gbc);
      gbl.setConstraints(jButton12, gbc);
      gbl.setConstraints(jButton5, gbc);
      gbl.setConstraints(jButton7, gbc);
      gbl.setConstraints(jButton8, gbc);
      gbl.setConstraints(jButton9, gbc);
      gbl.setConstraints(jButton10, gbc);
      gbl.setConstraints(jButton11, gbc);
      gbl.setConstraints(jButton2, gbc);
      gbl.setConstraints(jButton3, gbc);
      getContentPane().setLayout(gbl);
      // Rows follow this add order, not the button numbers: 1, 4, 6, 12, 5, 7, 8, 9, 10, 11, 2, 3.
      getContentPane().add(jButton1);
      getContentPane().add(jButton4);
      getContentPane().add(jButton6);
      getContentPane().add(jButton12);
      getContentPane().add(jButton5);
      getContentPane().add(jButton7);
      getContentPane().add(jButton8);
      getContentPane().add(jButton9);
      getContentPane().add(jButton10);
      getContentPane().add(jButton11);
      getContentPane().add(jButton2);
      getContentPane().add(jButton3);
      // On close, Swing calls dispose, which this class overrides to exit the JVM.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // pack sizes the dialog to the buttons' preferred sizes; nothing here makes it visible.
      pack();
   }

   void jButton1_actionPerformed(ActionEvent e)
   {
      // The new object is not stored; whatever it shows is up to its own constructor.
      new PduiRGTestInterface();
   }

   void jButton2_actionPerformed(ActionEvent e)
   {
      // The import is built outside the try, so an exception from its constructor is not caught by
      // the message dialog below.
      PduiRGDataImport    dataImport = new PduiRGFileDataImport("d:/src/debugdll/pdui1329-sml-email.rgm");
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("d:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         // Loads the design and merges the imported data into it; any exception is shown to the
         // user in a message box.
         b.loadDesignAndMerge("d:/src/debugdll/modellkalkulation2.rgd",dataImport);
         // This only drops the local reference; it does not close or release the builder.
         b = null;
      }
      catch(Exception ex){JOptionPane.showMessageDialog(this, ex.toString());}
   }

   void jButton4_actionPerformed(ActionEvent e)
   {
      System.out.println("jbutton4_actionPerformed");
      PduiRGDataImport    dataImport = new PduiRGFileDataImport("C:/pdui19371.rgm");
      try
      {
         // Given a design, the data and an output PDF path; the same PDF path is then handed to an
         // external program.
         new PduiRGBuilder("c:/musterrechnung.rgd",dataImport,"c:/thepdf.pdf");
         // The array form of exec runs the program directly with the path as one argument, without
         // a shell, and does not wait for the process.
         Runtime.getRuntime().exec(new String[]{"acrord32.exe","c:/thepdf.pdf"});
      }
      catch(Exception ex){JOptionPane.showMessageDialog(this, ex.toString());}
   }

   void jButton5_actionPerformed(ActionEvent e)
   {
      try
      {
         // Handlers 5 and 7 to 11 share this pattern: create the builder, show it, then load a
         // text file with loadProprt. Unlike handlers 2, 4 and 12, any exception here is dropped
         // without a message.
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.setVisible(true);
         b.loadProprt("c:/src/debugdll/dispo.txt");
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton7_actionPerformed(ActionEvent e)
   {
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.setVisible(true);
         b.loadProprt("c:/tmp/artka.txt");
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton8_actionPerformed(ActionEvent e)
   {
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.setVisible(true);
         b.loadProprt("c:/tmp/feetd.txt");
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton9_actionPerformed(ActionEvent e)
   {
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.setVisible(true);
         b.loadProprt("c:/tmp/test.txt");
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton10_actionPerformed(ActionEvent e)
   {
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.setVisible(true);
         b.loadProprt("c:/tmp/abbel.txt");
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton11_actionPerformed(ActionEvent e)
   {
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.setVisible(true);
         b.loadProprt("c:/src/debugdll/etiketten1.txt");
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton6_actionPerformed(ActionEvent e)
   {
      // Same data and design files as jButton12; this one uses the two-argument load and no print
      // call, and its exceptions are dropped.
      PduiRGDataImport    dataImport = new PduiRGFileDataImport("C:/src/debugdll/pdui18519.rgm");
      try
      {
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",true,DISPOSE_ON_CLOSE);
         b.loadDesignAndMerge("c:/src/debugdll/pdui18520.rgd",dataImport);
         b = null;
      }
      catch(Exception ex){}
   }

   void jButton12_actionPerformed(ActionEvent e)
   {
      PduiRGDataImport    dataImport = new PduiRGFileDataImport("C:/src/debugdll/pdui18519.rgm");
      try
      {
         // Differs from jButton6 by passing false here and to loadDesignAndMerge, then calling
         // print(true).
         PduiRGBuilder b = new PduiRGBuilder("c:/src/zenderen/libs/fonts",false,DISPOSE_ON_CLOSE);
         b.loadDesignAndMerge("c:/src/debugdll/pdui18520.rgd",dataImport,false);
         b.print(true);
         b = null;
      }
      catch(Exception ex){JOptionPane.showMessageDialog(this, ex.toString());}
   }

   void jButton3_actionPerformed(ActionEvent e)
   {
       // Requests a collection and then runs pending finalizers, which can include
       // XYLayout.finalize for layouts no longer reachable.
       Runtime.getRuntime().gc();
       Runtime.getRuntime().runFinalization();
   }

   public void dispose()
   {
      // Ends the whole application with status 0 instead of just releasing this dialog;
      // DISPOSE_ON_CLOSE routes window closing here.
      System.exit(0);
   }
}
