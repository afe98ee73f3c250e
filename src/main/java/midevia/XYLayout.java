/*
 * Places each child at the fixed position given as an "x,y" string when it is added, sized to its
 * preferred size at that moment. The layout's own preferred and minimum sizes are a fixed
 * Dimension set in the constructor or by setSize or SizeLayout, and are not computed from the
 * children.
 */
package midevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.StringTokenizer;
import java.util.Vector;

class XYLayout implements LayoutManager
{
   private class LayoutComponent
   {
      private Component myComponent;

      private int myX;
      private int myY;

      private int myW;
      private int myH;

      public LayoutComponent(Component c,int x,int y,int w,int h)
      {
         myComponent = c;

         myX = x;
         myY = y;

         myW = w;
         myH = h;
      }

      public Component getComponent()
      {
         return myComponent;
      }

      public int getX()
      {
         return myX;
      }

      public int getY()
      {
         return myY;
      }

      public int getWidth()
      {
         return myW;
      }

      public int getHeight()
      {
         return myH;
      }

   }

   private Dimension mySize;
   private Vector myComponents;

   public XYLayout(int width,int height)
   {
      mySize = new Dimension(width,height);

      myComponents = new Vector();
   }

   public void SizeLayout(Dimension s)
   {
      mySize = s;
   }

   public void setSize(Dimension s)
   {
      mySize = s;
   }

   public Dimension getSize()
   {
      return mySize;
   }

   public void addLayoutComponent(String n,Component c)
   {
      if (myComponents != null)
      {
         try
         {
            StringTokenizer st = new StringTokenizer(n,",");

            // A string that is not two comma-separated integers throws here, and the component is
            // silently left out of the layout.
            int x = Integer.parseInt(st.nextToken());
            int y = Integer.parseInt(st.nextToken());

            // The size is captured once; later changes to the child's preferred size are not
            // picked up by layoutContainer.
            int w = (int)c.getPreferredSize().getWidth();
            int h = (int)c.getPreferredSize().getHeight();

            myComponents.addElement(new LayoutComponent(c,x,y,w,h));
         } /* try */
         catch(Exception e)
         {
            /* do nothing */
         } /* catch */
      } /* if */
   }

   public void removeLayoutComponent(Component c)
   {
      if (myComponents != null)
         for (int i = 0;i < myComponents.size();i++)
            if (((LayoutComponent)myComponents.elementAt(i)).getComponent() == c)
            {
               myComponents.removeElementAt(i);
               // Only the first entry for that component is removed.
               break;
            } /* if */
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      return mySize;
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      return mySize;
   }

   public void layoutContainer(Container parent)
   {
      if (myComponents != null)
         for (int i = 0;i < myComponents.size();i++)
         {
            LayoutComponent c = (LayoutComponent)myComponents.elementAt(i);

            c.getComponent().setBounds(c.getX(),c.getY(),c.getWidth(),c.getHeight());
            // Each child is validated after its bounds change so its own contents are laid out
            // again.
            c.getComponent().validate();
         } /* for */
   }

   public void finalize() throws Throwable
   {
      // Once cleared, the null checks above turn adding, removing and laying out into no-ops.
      myComponents = null;
   }

} // CLASS XYLayout
