/*
 * A scrollable area whose cells are drawn by a JGTextRenderer and edited in a JGTextAreaCell;
 * mouse listeners are registered on both the area and its editor.
 */
package garvinia;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import zenderen.PduiControl;

public class  JGTextArea extends JGScrollableArea implements JGScrollableCell 
{
        private JGTextRenderer myRenderer = new JGTextRenderer();
        private JGTextAreaCell myEditor = new JGTextAreaCell();

        public JGTextArea(PduiControl control) {
                initialize(this,control);
                setFocusHighlight(SystemColor.window);
        }

        public void addMouseListener(MouseListener l) {
                super.addMouseListener(l);
                // The null check covers calls made before this class's field initializers have
                // run, as from a superclass constructor.
                if (myEditor != null) myEditor.addMouseListener(l);
        }

        public void removeMouseListener(MouseListener l) {
                super.removeMouseListener(l);
                if (myEditor != null) myEditor.removeMouseListener(l);
        }

        public JComponent getEditor()  {return   myEditor;}
    public Component prepareRenderer(int index) {
                Checker.assertSwingThread();
                // The cast requires super.prepareRenderer to yield a JGTextRenderer; alignment is
                // set on every call so a reused renderer never keeps another cell's alignment.
                JGTextRenderer result =  (JGTextRenderer)super.prepareRenderer(index);
                result.setHorizontalAlignment(getHorizontalAlignment(index));
                return result;
        }
        public JComponent getRenderer() {return   myRenderer;}
}
