package garvinia;

import java.awt.event.MouseListener;

/**
* JGMouseListener adds nothing to MouseListener
*/
public interface JGMouseListener extends MouseListener
{
  
}
