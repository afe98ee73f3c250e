/*
 * Callback interface that receives a cell's new height in pixels.
 */
package garvinia;

public interface CellHeightListener
{
   void cellHeightChanged(int newHeight); 
}
