package garvinia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import zenderen.PduiControl;

/**
 * Scrollable area showing a check box. This is a basic
 * implementation. To implement your own version of this
 * class use the same basic instance data and invoke the
 * initialize() method.
 */
public class JGCheckBoxArea
   extends JGScrollableArea
   implements JGScrollableCell
{
   /**
    * Renderer used for display.
    */
   private JGCheckBoxEditor myRenderer;

   /**
    * Editor used for the area.
    */
   private JGCheckBoxEditor myEditor;

 
   /**
    * Construct for a parent.
    *
    * @param control parent of the widget being built.
    */
   public JGCheckBoxArea(final PduiControl control)
   {
      // Must be built on the event dispatch thread. The check throws IllegalStateException after
      // super() has already run.
      super();

      // Make sure we are in the swing thread.
      Checker.assertSwingThread();

      // Create the renderer for displaying the check.
      myRenderer = new JGCheckBoxRenderer();
      // The JGCheckBoxRenderer is stored in a JGCheckBoxEditor field. Its minimum height becomes
      // one text line of the current font, and its width keeps the current minimum.
      myRenderer.setMinimumSize(
         new Dimension(myRenderer.getMinimumSize().width,
                   myRenderer.getFontMetrics(myRenderer.getFont()).getHeight()));

      // Create editor for the area.
      myEditor = new JGCheckBoxEditor();
      myEditor.setMinimumSize(
         new Dimension(myEditor.getMinimumSize().width,
                   myEditor.getFontMetrics(myEditor.getFont()).getHeight()));

      // Initialise all the important stuff.
      initialize(this, control);
   }


   /**
    * Overridden to bind the editor, too.
    */
   public void addMouseListener(final MouseListener l)
   {
      super.addMouseListener(l);

      // myEditor is null until the constructor assigns it, so a listener added before then reaches
      // only the area.
      if (myEditor != null)
      {
         myEditor.addMouseListener(l);
      }
   }


   /**
    * Overridden to unbind the editor, too.
    */
   public void removeMouseListener(final MouseListener l)
   {
      super.removeMouseListener(l);

      if (myEditor != null)
      {
         myEditor.removeMouseListener(l);
      }
   }


   /**
    * Implementation of the editor method.
    * 
    * @return component used for editing.
    */
   public JComponent getEditor()
   {
      return myEditor;
   }


   /**
    * Implementation of getSecondLineHighlight.
    * @return DiffColor instance.
    */
   public DiffColor getSecondLineHighlight()
   {
      // Zero offsets make DiffColor.plus return the background unchanged, so second lines get no
      // different color.
      return new DiffColor(0,0,0);
   } 


   /**
    * Implementation of the renderer method.
    * 
    * @return component used for display.
    */
   public JComponent getRenderer()
   {
      return myRenderer;
   }


   /**
    * Used to set the text label within the renderer and the editor. 
    * 
    * @param text String to display in label field.
    */
   public void setLabel(final String text)
   {
      // Make sure we are in the swing thread.
      Checker.assertSwingThread();

      // Set the label in the label widget.
      myRenderer.setLabel(text);
      // Both get the same text, so display and editing show one label.
      myEditor.setLabel(text);
   }


   /**
    * Used to retrieve the text label within the renderer.
    * 
    * @return String
    */
   public String getLabel()
   {
      // Make sure we are in the swing thread.
      Checker.assertSwingThread();

      // Read from the renderer, which matches the editor when the label was set through setLabel.
      return myRenderer.getLabel();
   }


   /**
    * Set the font to the specified type.
    *
    * @param f the font to set.
    */
   public void setFont(final Font f)
   {
      // The editor and renderer follow the area's font, and their minimum heights follow the new
      // font's line height.
      super.setFont(f);

      myEditor.setFont(f);
      myEditor.setMinimumSize(
         new Dimension(myEditor.getMinimumSize().width,
                   myEditor.getFontMetrics(f).getHeight()));

      myRenderer.setFont(f);
      myRenderer.setMinimumSize(
         new Dimension(myRenderer.getMinimumSize().width,
                   myRenderer.getFontMetrics(f).getHeight()));
   }
}
