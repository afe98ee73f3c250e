package garvinia;

public class Assertion
{
   /**
    * Throws an unchecked exception with the message when the condition does not hold.
    */
   public static void enforce(boolean condition, String message)
   {
      if (!condition)
         throw new IllegalStateException("Assertion failed: "+message);
   }
}
