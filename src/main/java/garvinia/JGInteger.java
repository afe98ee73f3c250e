/*
 * Mutable int holder whose value can be changed through a shared reference; toString gives its
 * decimal form.
 */
package garvinia;

public class JGInteger
{
   private int myValue=0;
   
   public JGInteger(int value)
   {
      myValue=value;
   }
   
   public void setValue(int value)
   {
      myValue=value;
   }

   public int getValue()
   {
      return myValue;
   }
   
   public String toString()
   {
      return Integer.toString(myValue);
   }
}
