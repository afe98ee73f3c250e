/*
 * Holds display attributes for characters: a reverse-video flag and an optional color. Only the
 * reverse flag takes part in equals and is read from a JGInputStream; the color is set separately.
 */
package zenderen;

import java.awt.Color;
import java.io.IOException;

import garvinia.JGInputStream;

/**
 * DisplayAttributes.java: Klasse zum Speichern von Zeichenattributen (Reverse-Darstellung und Farbe).
 * */
public class DisplayAttributes
{
  private boolean myReverse;
  private Color myColor = null;

  public DisplayAttributes()
  {
    myReverse = false;
  }

  
  public boolean equals(DisplayAttributes other)
  {
    return (myReverse == other.myReverse);
  }

  public boolean isReverse()
  {
    return myReverse;
  }


  public void setReverse(boolean bReverse)
  {
    myReverse = bReverse;
  }


  public void setColor(Color color)
  {
    // Black is stored as null, so getColor returns null both for black and for no color set.
    if (Color.BLACK.equals(color))
      color = null;


    myColor = color;
  }


  public Color getColor()
  {
    return myColor;
  }


  public void read(JGInputStream in) throws IOException
  {
    myReverse = in.readBool();
  }
}

// Eof
