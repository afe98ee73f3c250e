package garvinia;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Similar to Hashtable.
 * 
 * The keys require strong equality testing that is usually provided
 * with the equals() method. Both the key and the value must be
 * specified when adding an item to the hashtable. Duplicate values can
 * be specified, but duplicate keys will cause the most recently added
 * (key,value) pairs to overwrite the older pairs.
 * 
 * To use:
 *  1. Creation time: 
 *     DoubleSidedHashtable dbHashTable = new DoubleSidedHashtable();
 *  2. Storing a (key,value) pair:
 *     dbHashTable.put(key,value); 
 *     a. both a key and a value must always be specified 
 *     b. adding a duplicate key will overwrite previous key
 *        value (see hashtable documentation in the java api). 
 *     As an example, the previous
 *     (key,value) pair = ("yahoo","http://www.yahoo.com") will be
 *     deleted if the same key ("yahoo") was associated with this current
 *     (key,value) pair = ("yahoo","http://www.yahhogroups.com").
 *   3. Accessing the value for a key:
 *      String val = dbHashTable.get(key); 
 *   4. Accessing the key for a value:
 *      String key = getReverse(value);
 *      This is called the inverse math problem. It is not always
 *      mathematically well-defined.
 *   5. Erasing the hash table: 
 *      dbHashTable.clear();  
 */
public class DoubleSidedHashtable<K, V>
   extends Hashtable<K, V>
{
   /**
    * Stores each (V, K) pair.
    */
   private Hashtable<V, K> myReverseTable;

   /**
    * Constructor.
    */
   public DoubleSidedHashtable()
   {
      // Created before any put, since put and putAll both write to it.
      myReverseTable = new Hashtable<V, K>();
   }


   /**
    * Clears both tables.
    */
   public synchronized void clear()
   {
      super.clear();
      myReverseTable.clear();
   }


   /**
    * Removes the key from both tables.
    * 
    * @param key Object
    * @return Object - value that was mapped to the key, or null.
    */
   public synchronized V remove(final Object key)
   {
      V value = super.remove(key);
      if (value != null && key.equals(myReverseTable.get(value)))
      {
         myReverseTable.remove(value);
      }
      return value;
   }


   /**
    * Clones both tables.
    * 
    * @return Object
    */
   public synchronized Object clone()
   {
      // build a new instance and add the pairs one by one
      DoubleSidedHashtable<K, V> result = new DoubleSidedHashtable<K, V>();
      // The shallow clone serves only as a source of pairs. Re-adding them through put gives the
      // result its own reverse table.
      result.putAll((Hashtable)super.clone());

      return result;
   }


   /**
    * Puts the pair in both tables.
    * 
    * @param name Object
    * @param value Object
    * @return Object - previous value for the key, or null.
    */
   public synchronized V put(final K name, final V value)
   {
      // add the (V,K) pair in the reverse table without checks for
      // non-null.
      myReverseTable.put(value, name);
      V old = super.get(name);
      if (old != null && !old.equals(value) && name.equals(myReverseTable.get(old)))
      {
         myReverseTable.remove(old);
      }
      
      // Hashtable rejects null keys and values, so a null name or value throws in the reverse put
      // before either table changes. For a repeated value, getReverse returns the key put last
      // with it. Replacing a key's value drops the old value's reverse entry if it points to this key.
      return super.put(name, value);
   }


   /**
    * Adds all the elements of the given Map to this instance.
    * 
    * @param aMap Map to be added.
    */
   public synchronized void putAll(final Map<? extends K, ? extends V> aMap)
   {
      // Each pair goes through put, so both tables receive it.
      Iterator<? extends K> iter = aMap.keySet().iterator();

      while (iter.hasNext())
      {
         K key =  iter.next();
         V name = aMap.get(key);

         put(key, name);
      }
   }


   /**
    * Returns the key associated with a given value. The inverse math
    * problem. 
    *
    * @param value value associated with a key.
    * @return Object
    */
   public synchronized K getReverse(final V value)
   {
      // Returns null when no key was stored with this value.
      return myReverseTable.get(value);
   }
}
