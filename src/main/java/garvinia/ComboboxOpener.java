package garvinia;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * Opens the selection list of a combobox area (implemented by PduiMatchedEdit).
 */
public interface ComboboxOpener
{
   void openCombobox(JComponent parent, Point origin, int buttonSize, int line);
}
