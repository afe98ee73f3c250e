/*
 * Splits a word into syllables with a simple consonant-vowel rule: a break goes before any point
 * where a listed consonant cluster is directly followed by a vowel. getSilibles walks the word,
 * asks isSilible about the rest of the word at each position, and uses getKonsonantLength to jump
 * past the cluster it just cut in front of. The instance form only hands its stored word to the
 * static splitter.
 */
package midevia;

import java.util.ArrayList;

public class SilibleBreaker
{
   private String myWord;
   private int myLanguage;

   /**
    * Searched in order and the first match wins, so longer clusters must come before their
    * prefixes, as schl before sch before s. Matching is case-sensitive against these lowercase
    * entries.
    */
   private final static String[] myGermanKonsonants =
                                               new String[] { "ck","dr","ph",
                                                              "qu","schl","sch",
                                                              "ch","spr","sp",
                                                              "str","st","tr",
                                                              "b","c","d",
                                                              "f","g","h",
                                                              "j","k","l",
                                                              "m","n","p",
                                                              "q","r","s",
                                                              "t","v","w",
                                                              "x","z" };

   private final static String[] myGermanVocals = new String[] { "a","e","i",
                                                                 "o","u","y",
                                                                 "ä","ö","ü" };

   public final static int LANGUAGE_GERMAN = 0;

   public SilibleBreaker()
   {
      myWord = new String();
      myLanguage = LANGUAGE_GERMAN;
   }

   public SilibleBreaker(String word)
   {
      myWord = new String(word);
      myLanguage = LANGUAGE_GERMAN;
   }

   public SilibleBreaker(int language)
   {
      myWord = new String();
      myLanguage = language;
   }

   public SilibleBreaker(String word,int language)
   {
      myWord = new String(word);
      myLanguage = language;
   }

// -- Static Methods ---------------------------------------------------------

   private static int getKonsonantLength(String wordpart)
   {
      // FIXME: Optimieren

      for (int i = 0;i < myGermanKonsonants.length;i++)
         if (wordpart.regionMatches(0,
                                    myGermanKonsonants[i],
                                    0,
                                    myGermanKonsonants[i].length()))
            return myGermanKonsonants[i].length();

      return 0;
   }

   private static boolean isVocal(String wordpart)
   {
      // FIXME: Optimieren

      for (int i = 0;i < myGermanVocals.length;i++)
         if (wordpart.regionMatches(0,
                                    myGermanVocals[i],
                                    0,
                                    myGermanVocals[i].length()))
            return true;

      return false;
   }

   private static boolean isSilible(String wordpart)
   {
      if (wordpart.length() < 2) return false;

      int i;

      if ((i = getKonsonantLength(wordpart)) == 0) return false;

      // A cluster with nothing after it cannot start a syllable.
      if (wordpart.length() < i + 1) return false;

      if (isVocal(wordpart.substring(i))) return true;

      return false;
   }

   public static ArrayList getSilibles(String word)
   {
      ArrayList silibles = new ArrayList();

      int firstChar = 0;

      for (int i = 0;i < word.length();i++)
      {
         // Testing starts with the text after index 1, so a first syllable is at least two letters
         // long.
         if (i > 0)
         {
            if (isSilible(word.substring(i + 1)))
            {
               silibles.add(word.substring(firstChar,i + 1));

               int konsonantLength = getKonsonantLength(word.substring(i + 1));

               firstChar = i + 1;

               // Skips the cluster so no second break lands inside it; e.g. "tomate": at i=1
               // "mate" qualifies, "to" is cut and i jumps to 2; at i=3 "te" qualifies and "ma" is
               // cut; the rest gives "te".
               i += konsonantLength;
            } /* if */
         } /* if */
      } /* for */

      // The text after the last break, or the whole word if no break was found, is always added,
      // so the list is never empty.
      silibles.add(word.substring(firstChar));

      return silibles;
   }

   public ArrayList getSilibles()
   {
      return getSilibles(myWord);
   }
}
