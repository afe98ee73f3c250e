/*
 * JPanel whose isOptimizedDrawingEnabled answer is set by a setter, true until changed, letting
 * Swing painting treat children as overlapping.
 */
package garvinia;

import javax.swing.JPanel;

/**
* this panel has toggle able optimization setting
*/
public class JGPanel extends JPanel
{
   private boolean myIsOptimizedDrawingEnabled=true;

   public void setOptimizedDrawingEnabled(boolean flag)
   {
      myIsOptimizedDrawingEnabled=flag;
   }

   public boolean isOptimizedDrawingEnabled()
   {
      return myIsOptimizedDrawingEnabled;
   }
}
