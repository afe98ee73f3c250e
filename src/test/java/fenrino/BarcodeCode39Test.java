package fenrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BarcodeCode39Test
{
  /** Code 39 table notation: B/b wide/narrow bar, W/w wide/narrow space; 2.5:1 gives 5 and 2 modules. */
  private static String modules(String... chars)
  {
    StringBuilder sb = new StringBuilder();
    for(String c : chars)
    {
      for(char e : c.toCharArray())
      {
        sb.append(e=='B' ? "11111" : e=='b' ? "11" : e=='W' ? "00000" : "00");
      }
      sb.append("00");
    }
    return sb.toString();
  }

  @Test
  public void barsFollowTheStandardTable()
  {
    String star = "bWbwBwBwb", a = "BwbwbWbwB", one = "BwbWbwbwB", dash = "bWbwbwBwB";
    assertEquals(modules(star, a, one, dash, star), new BarcodeCode39("A1-").bars);
    assertEquals(modules(star, a, star), new BarcodeCode39("a", true).bars);
  }

  @Test
  public void rejectsCharactersOutsideCode39()
  {
    for(String value : new String[] {"AB#1", "a", ""})
    {
      try
      {
        new BarcodeCode39(value);
        fail("accepted " + value);
      }
      catch(IllegalArgumentException e)
      {
        // as the class reports it
      }
    }
  }
}
