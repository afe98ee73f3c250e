/*
 * Installed as a JGScrollableArea's UI delegate, it adds one CellRendererPane to the area on
 * install and removes it on uninstall. paint walks the visible rows through paintCell, which takes
 * each cell's rectangle and prepared renderer from the area and stamps the renderer into the
 * graphics through that pane.
 */
package garvinia;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

// Paints a JGScrollableArea by calling its cell renderer directly for each
// visible row, skipping the cell that is being edited.

public class JGScrollableUI extends ComponentUI {
        private JGScrollableArea myComponent;
        private CellRendererPane myRendererPane;
        /**
         * A new delegate per component, since each instance holds its own component and renderer
         * pane.
         */
        public static ComponentUI createUI(JComponent c) {          
                Checker.assertSwingThread();
                return new JGScrollableUI();
        }

        public void installUI(JComponent c) {
                Checker.assertSwingThread();
                myComponent = (JGScrollableArea)c;
                myRendererPane= new CellRendererPane();
                myComponent.add(myRendererPane);
        }
        public void uninstallUI(JComponent c) {
                Checker.assertSwingThread();
                myComponent.remove(myRendererPane);
                myComponent = null;
                myRendererPane = null;
        }

        public void paint(Graphics g, JComponent c) {
                // Screen row i shows cell i plus the scroll offset; with 5 rows and offset 20,
                // cells 20 to 24 are painted.
                for (int i = 0; i < myComponent.getRowCount(); i++) {
                        paintCell(g, c, i + myComponent.getScrollOffset());
                }
        }

        public void paintCell(Graphics g, JComponent c, int index) {
                if (!GarviNia.isVisible(c)) return;
                Checker.assertSwingThread();
                Rectangle cellRect = myComponent.getCellRect(index);
                if (!myComponent.isEditingCell(index)) {
                        Component renderer = myComponent.prepareRenderer(index);
                        // Passing true validates the renderer at the cell's size before it paints.
                        myRendererPane.paintComponent(g, renderer, myComponent, cellRect.x, cellRect.y,
                                                cellRect.width, cellRect.height, true);
                }
        }

}
