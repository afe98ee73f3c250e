/*
 * Holds the function-key entries as a Swing list model, keeps their position numbers and reads and
 * writes them with the garvinia stream helpers. Each KeyInfo is one entry. Equality looks only at
 * the key, which lets findIdx and update find an entry by key alone, while compareTo orders
 * entries by position and then by key. Each method that changes the list ends with
 * notifyListeners, so an attached JList redraws.
 */
package zenderen;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import garvinia.GarviNia;
import garvinia.JGInputStream;

public class PduiHotkeyOptions implements ListModel, Cloneable
{

   /**
    * The copy gets its own key and listener lists, but those lists hold the same KeyInfo and
    * listener objects as this one.
    */
   public Object clone()
   {
      PduiHotkeyOptions result = null ;
      
      try
      {
         result = (PduiHotkeyOptions)super.clone() ;
      } catch (CloneNotSupportedException ex) { ex.printStackTrace() ; }
      
      result.myKeys = (ArrayList)myKeys.clone() ;
      result.myListListeners = (ArrayList)myListListeners.clone() ;
      return result ;
   }

   static public class KeyInfo implements Comparable
   {
      public PduiKey   key ;
      public PduiKey   alias ;
      public boolean   sync ;
      public String    helpText ;
      public String    icon ;
      public int       position ;
      public boolean   isEnabled ;
      
      public KeyInfo(PduiKey pKey,PduiKey pAlias,boolean pSync,String pHelpText,String pIcon,int pPosition)
      {
         key = pKey ;
         alias = pAlias ;
         sync = pSync ;
         helpText = pHelpText ;
         icon = pIcon ;
         position = pPosition ;
         isEnabled=true;
      }
      
      /**
       * These defaults apply until read fills the entry: sync true, empty strings and position -1.
       */
      public KeyInfo() { this(null,null,true,"","",-1) ; }
      
      /**
       * The field order here has to match read.
       */
      public void write(OutputStream out,Charset charset) throws IOException
      {
         key.write(out) ; 
         alias.write(out) ;
         GarviNia.writeBool(out,sync) ;
         GarviNia.writeString(out,helpText,charset) ;
         GarviNia.writeString(out,icon,charset) ;
         GarviNia.println(out,Integer.valueOf(position));
      }
      
      public void read(JGInputStream in) throws IOException
      {
         key = new PduiKey() ; key.read(in) ; 
         alias = new PduiKey() ; alias.read(in) ;
         // Streams with a protocol below 20 carry no sync flag, so sync keeps its previous value,
         // which is true for a fresh KeyInfo.
         if (in.getProtocol() >= 20)
         {
            sync = in.readBool() ;
         }
         helpText = in.readString() ;
         icon = in.readString() ;
         position = in.readInt() ;
      }
      
      public boolean equals(Object o)
      {
         // Only the key counts, so two entries with the same key but different help texts are
         // equal.
         if (!(o instanceof KeyInfo)) return false ;
         KeyInfo other = (KeyInfo)o ;
         return key.equals(other.key) ;
      }
      
      public int compareTo(Object o)
      {
         KeyInfo other = (KeyInfo)o ;
         // For example, positions 1 and 3 give -1; equal positions fall back to comparing the
         // keys.
         if (position < other.position) return -1 ;
         if (position > other.position) return 1 ;
         return key.compareTo(other.key) ;
      }
      
      public String toString()
      {
         return key.getShortName()+" "+helpText ;
      }
   }

   // implementation of ListModel
   private ArrayList myKeys = new ArrayList() ;
   private ArrayList myListListeners = new ArrayList() ;
   
   public void addListDataListener(ListDataListener l)
   {
      myListListeners.add(l) ;
   }
   
   public void removeListDataListener(ListDataListener l)
   {
      myListListeners.remove(l) ;
   }
   
   public int getSize()
   {
      return myKeys.size() ;
   }
   
   public Object getElementAt(int idx)
   {
      return  myKeys.get(idx) ;
   }
   
   public void notifyListeners()
   {
      // One event covers the whole range from 0 to the size, so listeners refresh every row rather
      // than single ones.
      ListDataEvent event = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,0,myKeys.size()) ;
      for (int i=0; i<myListListeners.size(); i++)
      {
         ((ListDataListener)myListListeners.get(i)).contentsChanged(event) ;
      }
   }
   
   public void add(PduiKey key,PduiKey alias,boolean sync,String helpText, String icon, int position)
   {
      myKeys.add(new KeyInfo(key,alias,sync,helpText,icon,position)) ;
      notifyListeners() ;
   }
   
   /**
    * Replaces the entry with the same key at its index, which keeps the order, or appends the
    * entry when the key is new.
    */
   public void update(PduiKey key,PduiKey alias,boolean sync,String helpText, String icon, int position)
   {
      KeyInfo newKey=new KeyInfo(key,alias,sync,helpText,icon,position);
      int index=myKeys.indexOf(newKey);
      if (index>=0) {
          myKeys.remove(index);
          myKeys.add(index,newKey);
      } else {
          myKeys.add(newKey);
      }
      notifyListeners() ;
   }

   public void change(int idx,PduiKey key,PduiKey alias,boolean sync,String helpText,String icon, int position)
   {
      // Overwrites the entry at idx; the new key is not checked against the other entries.
      myKeys.set(idx,new KeyInfo(key,alias,sync,helpText,icon,position)) ;
      notifyListeners() ;
   }
   
   public void remove(int idx)
   {
      myKeys.remove(idx) ;

      // Renumbers every position to its index; for example, removing index 1 from four entries
      // leaves positions 0, 1 and 2.
      for (int i=0; i < myKeys.size(); i++)
      { ((KeyInfo)myKeys.get(i)).position = i ; }
      
      notifyListeners() ;
   }
   
   public void moveUp(int index)
   {
      // Requires 1 <= index < size. It swaps the entry with the one above and fixes the positions
      // of just these two entries.
      Object h = myKeys.get(index) ;
      myKeys.set(index,myKeys.get(index-1)) ;
      myKeys.set(index-1,h) ;

      ((KeyInfo)myKeys.get(index-1)).position = index-1 ;
      ((KeyInfo)myKeys.get(index)).position = index  ;
      
      notifyListeners() ;
   }
   
   public KeyInfo find(PduiKey key)
   {
      int idx = findIdx(key) ;
      if (idx >= 0)
      { return (KeyInfo)myKeys.get(idx)  ; }
      else
      { return null ; }
   }
   
   public int findIdx(PduiKey key)
   {
      // A pattern with only the key set is enough, since equals compares keys alone.
      KeyInfo pattern = new KeyInfo(key,null,true,null,null,-1) ;
      return myKeys.indexOf(pattern) ;
   }
   
   public KeyInfo findAlias(PduiKey alias)
   {
      int pos = -1 ;
      // Stops at the first entry whose alias matches, so each entry scanned must have a non-null
      // alias.
      for (int i=0; pos < 0 && i < myKeys.size(); i++)
      {
         KeyInfo k = (KeyInfo)myKeys.get(i) ;
         if (k.alias.equals(alias))
         { pos = i  ; }
      }
      
      if (pos >= 0)
      { return (KeyInfo)myKeys.get(pos) ; }
      else
      { return null ; }
   }
      
   public void read(JGInputStream in) throws IOException
   {
      // Entries are appended to the current list, which is not cleared first.
      int size = in.readInt() ;
      for (int i=0; i < size; i++)
      { KeyInfo info = new KeyInfo() ;   
        info.read(in) ; 
        myKeys.add(info) ; 
      }
      notifyListeners() ;
   }
   
   public void write(OutputStream out,Charset charset) throws IOException
   {
      // Writes the count first, because read expects it before the entries.
      GarviNia.println(out,Integer.valueOf(myKeys.size())) ;
      for (int i=0; i<myKeys.size(); i++)
      {
         ((KeyInfo)myKeys.get(i)).write(out,charset) ;
      }
   }
   
   public void printStrings()
   {
      for (int i=0; i<myKeys.size(); i++)
      {
         String s = ((KeyInfo)myKeys.get(i)).helpText ;
         // Prints each non-empty help text in quotes to standard output.
         if (s.length() > 0)
         { System.out.println("\""+s+"\"") ; }
      }
   }


}
