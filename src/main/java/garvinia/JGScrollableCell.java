/*
 * Gives the editor and renderer components a scrollable area uses for its cells.
 */
package garvinia;

import javax.swing.JComponent;

public interface JGScrollableCell {
        JComponent getEditor();
        JComponent getRenderer();
}
