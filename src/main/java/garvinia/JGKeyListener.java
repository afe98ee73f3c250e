package garvinia;

import java.awt.event.KeyListener;

/**
* JGKeyListener adds nothing to KeyListener
*/
public interface JGKeyListener extends KeyListener
{
  
}
