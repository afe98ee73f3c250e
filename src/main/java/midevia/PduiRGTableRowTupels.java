/*
 * Keeps one table row as an ordered list of address and content string pairs held in a Vector,
 * appended by addTupel and read back either by position or by looking up an address.
 */
package midevia;

import java.util.Vector;

/**
 * Datastructure for one row of a table
 * Vector of tupels containing strings
 */

public class PduiRGTableRowTupels
 { /*attributes*/
   private Vector myDataTupels; //datapart

   /*Constructor*/
   public PduiRGTableRowTupels() { myDataTupels = new Vector(); }

   /*methods*/
   public void addTupel( String address, String content)
     { if (myDataTupels != null)
        myDataTupels.addElement( new PduiRGDataTupel(address, content)); 
     }

   /**
    * Vector removal moves each later pair down one position.
    */
   public void removeTupelAt( int index )
     { if (myDataTupels != null) myDataTupels.removeElementAt(index); 
     }

   /**
    * An index at or past the size gives null instead of throwing.
    */
   public PduiRGDataTupel getTupelAt( int index )
     { if (myDataTupels != null && index < myDataTupels.size())
         return (PduiRGDataTupel) myDataTupels.elementAt(index);
       else return null;        
     }

   /**
    * Scans from the front, so with duplicate addresses the first pair added wins; null comes back
    * when no address matches.
    */
   public String getContentForAddress( String searchAddress )
     { if (myDataTupels == null) return null;
       for (int i=0; i < myDataTupels.size (); i++)
         { PduiRGDataTupel dataTupel = getTupelAt(i);
           if (dataTupel.getAddress().equals(searchAddress))
             { return dataTupel.getContent();
             }
         }
       return null;  // address not found    
     }

   public int size()
     { if (myDataTupels==null) return 0;
       else return myDataTupels.size();
     }
 }
