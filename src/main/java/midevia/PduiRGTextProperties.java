/*
 * Builds a panel of text-attribute controls (justification, style, colour, font, point size,
 * rotation) above a scrolled preview that draws a sample string with the current choices. Each
 * control except the rotation box reports to one shared listener, which redraws the preview
 * straight onto its graphics, while normal Swing repaints reach the same drawing through the
 * preview's paintComponent. The getters read the controls' current state on each call, so a dialog
 * using this panel reads the result after the user is done.
 */
package midevia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvinia.Checker;

/**
 * minipanel with Text-Properties
 */
public class PduiRGTextProperties 
 { private JPanel myPanel;                                     //The Panel
   private JPanel myTestArea;                                  //Test-area
   private PduiRGJustificationProperties myJustificationProperties;//justification-chooser
   private PduiRGTextstyleProperties myTextstyleProperties;        //text-style chosser
   private PduiRGFontChooser myFontChooser;                    //fontchooser
   private PduiRGPointsizeChooser myPointsizeChooser;          //pointsize
   private PduiRGColorBox myColorBox;                          //color of text
   private JComboBox myRotationField;                          //degree of rotation
   private JScrollPane myScrollPane;                           //scroll test-area
   /**
    * Shared by the justification, style, colour, font and point-size controls, so any change among
    * them redraws the preview at once.
    */
   private ActionListener myActionListener                     //listener
     = new ActionListener() 
         { public void actionPerformed( ActionEvent e ) { attributesChanged(e); } 
         };


   //constructor
   public PduiRGTextProperties(int blockFormat, String fontName, int pointSize,
                               int fontStyle, boolean isUnderlined, Color foreground,
                               PduiRGBuilder rgBuilder,
                               int rotation, boolean isDataFieldOfATable
                              )
     { myPanel = new JPanel();
       // Children are placed at the x,y offsets given as the constraint string of each add call.
       myPanel.setLayout(new XYLayout(404,245));  //dialog: myPanel.getSize()

       //Justification
       myJustificationProperties= new PduiRGJustificationProperties(blockFormat);
       myJustificationProperties.setActionListener(myActionListener);
       myPanel.add ("20,20", myJustificationProperties);

       //Text-style
       myTextstyleProperties= new PduiRGTextstyleProperties(fontStyle, isUnderlined);
       myTextstyleProperties.setActionListener(myActionListener);
       myPanel.add ("150,20", myTextstyleProperties);

       //Color
       myPanel.add("260,20", new JLabel("Farbe:"));
       myColorBox= new PduiRGColorBox( foreground );
       myColorBox.addActionListener(myActionListener);
       myColorBox.setPreferredSize(new Dimension ( 65, 21 ));
       myPanel.add("305,20", myColorBox);

       //Font
       myPanel.add("20,60", new JLabel("Schriftart:"));
       myFontChooser= new PduiRGFontChooser(fontName, PduiRGFontMapper.getInstance().getFontNames());
       myFontChooser.setActionListener(myActionListener);
       myPanel.add("80,60", myFontChooser);

       //PointSize
       myRotationField = new JComboBox(PduiRGArea.ROTATION_NAME); //Drop-Down-Box
       // The rotation is the index into ROTATION_NAME, and getRotation returns that same index.
       myRotationField.setSelectedIndex(rotation);     //voreingestellter Winkel
       myPanel.add("240,90", new JLabel("Drehwinkel:"));
       // Disabled for table data fields, yet it still shows and returns the rotation passed in.
       if (isDataFieldOfATable) myRotationField.setEnabled(false); //keine Drehung möglich
       myPanel.add("320,90", myRotationField);         //hinzufügen des Feldes
       myPanel.add("20,90", new JLabel("Größe:"));
       myPointsizeChooser= new PduiRGPointsizeChooser(pointSize);
       myPointsizeChooser.setActionListener(myActionListener);
       myPanel.add("80,90", myPointsizeChooser);

       //TestArea
       myTestArea = new JPanel()
         { protected void paintComponent( Graphics g )
             { super.paintComponent( g );
               drawTestText(g);
             }
         };
       myScrollPane=new JScrollPane(myTestArea);
       myScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
       myScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
       myScrollPane.setPreferredSize( new Dimension( 354, 80 ) );
       myPanel.add("20,140", myScrollPane);
      }

   /*methods*/
   public void attributesChanged(ActionEvent e )
     { Graphics g = myTestArea.getGraphics();
       // getGraphics hands out a fresh context, which is disposed in finally even if drawing
       // throws.
       try { drawTestText(g); } finally { g.dispose(); }
     }
     
   public void drawTestText( Graphics g )
     { Checker.assertSwingThread();
       int pointSize = myPointsizeChooser.getPointSize();
       String fontName = myFontChooser.getFontName();
       int textStyle = myTextstyleProperties.getTextStyle();
       Color foreground = myColorBox.getSelectedColor();
       // Scales points to screen pixels: at 96 dots per inch the factor is 96/72 = 1.333, so 12 pt
       // becomes a 16 pixel font after truncation.
       double ppi=Toolkit.getDefaultToolkit().getScreenResolution()/72.0;
       Font testFont = new Font ( fontName, textStyle, (int) (pointSize*ppi) ); //is there a better converter...?
       g.setFont(testFont);
       String testText=new String("ABCDEFGabcdefg12340!?.");
       Rectangle2D stringSize=g.getFontMetrics().getStringBounds(testText,g);
       // Leaves a 10 pixel margin on each side; e.g. text 150 wide gives 170, but in a 354 wide
       // pane the width grows to 334 below.
       int dialogWidth = (int) stringSize.getWidth() + 20, dialogHeight = (int) stringSize.getHeight()+20;
       //if dialog is bigger, than test-area use dialogsize minus Buttonspace
       if ((myScrollPane.getWidth()-20)>dialogWidth) dialogWidth=myScrollPane.getWidth()-20;
       if ((myScrollPane.getHeight()-20)>dialogHeight) dialogHeight=myScrollPane.getHeight()-20;
       // The preferred size sets the scroll range, while setSize applies the new size at once
       // without waiting for a layout pass.
       myTestArea.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
       myTestArea.setSize(new Dimension(dialogWidth, dialogHeight));
       // Fills the whole area white first, erasing the earlier sample drawn directly by
       // attributesChanged.
       g.setColor(Color.white); //white background
       g.fillRect(0,0,dialogWidth,dialogHeight);
       g.setColor(foreground); //color of text
       // A baseline at 10 plus the ascent puts the top of the glyphs about 10 pixels below the
       // edge.
       g.drawString(testText,10,10+g.getFontMetrics().getAscent());
       if (myTextstyleProperties.isSetUnderlined()) //underlined text
         { double yuline=10+pointSize/6.0+g.getFontMetrics().getAscent();
           Line2D.Double uline=new Line2D.Double(10,yuline,10+g.getFontMetrics().stringWidth(testText),yuline);
           ((Graphics2D) g).setStroke(new BasicStroke(pointSize/12.0F));
           ((Graphics2D) g).draw(uline);
         }
     }

   /*getter*/
   public JPanel getPanel() { return myPanel; }
   public int getBlockFormat() { return myJustificationProperties.getBlockFormat(); }
   public String getFontName() { return myFontChooser.getFontName(); } 
   public int getPointSize() { return myPointsizeChooser.getPointSize(); }
   public int getFontStyle() { return myTextstyleProperties.getTextStyle(); }
   public boolean isSetUnderlined() { return myTextstyleProperties.isSetUnderlined(); }
   public Color getForeground() { return myColorBox.getSelectedColor(); }
   /**
    * Each getter reads its control live; the rotation comes back as the list index.
    */
   public int getRotation() { return myRotationField.getSelectedIndex(); }

 }
