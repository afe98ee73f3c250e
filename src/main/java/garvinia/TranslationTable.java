/*
 * Translates text by looking up whole strings, then single words, in a table, while punctuation
 * and spaces from the fixed character set pass through unchanged.
 */
package garvinia;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class TranslationTable {

	public  Hashtable myHashtable  = new Hashtable();
	public static final char UNTRANSLATABLECHARS[] = {'.', ',', ':', ';', '?', '!', '(', ')', '"', '+', '-', '=', '[', ']', '{', '}', '|', '<', '>', ' '};

	/**
	 * Trailing set characters are cut from both sides before storing; a pair that becomes empty on
	 * either side is dropped.
	 */
	public void add(String pattern, String replacement){
		while(pattern.length() > 0 && isUntranslatableChar(pattern.charAt(pattern.length()-1))){
			pattern = pattern.substring(0, pattern.length()-1);
		}
		while(replacement.length() > 0 && isUntranslatableChar(replacement.charAt(replacement.length()-1))){
			replacement = replacement.substring(0, replacement.length()-1);
		}
		if(pattern.length() > 0 && replacement.length() > 0){
			myHashtable.put(pattern, replacement);
		}
	}

	public String translate(String pattern){
		if(myHashtable.isEmpty() || pattern.length() < 1){
			return(pattern);
		}
		
		int stopable = pattern.length();
		while(stopable > 0 && isUntranslatableChar(pattern.charAt(stopable-1))){
			stopable--;
		}
		// A trailing run of set characters is split off, the rest translated and the run appended,
		// e.g. "Welt." gives translate("Welt") + ".".
		String untranslateable = pattern.substring(stopable);
		if(untranslateable.length() > 0){
			return(translate(pattern.substring(0, stopable)) + untranslateable);
		}
		String s = (String) myHashtable.get(pattern);
		if(s != null){
			return(s);
		}
		
		StringTokenizer stringTokenizer = new StringTokenizer(pattern, new String(UNTRANSLATABLECHARS), true);
		// One token means a single word missing from the table, returned as is; otherwise each
		// word and delimiter is translated, and delimiters come back unchanged.
		if(stringTokenizer.countTokens() < 2){
			return(pattern);
		}
		StringBuffer stringBuffer = new StringBuffer();
		while(stringTokenizer.hasMoreTokens()){
			stringBuffer.append(translate(stringTokenizer.nextToken()));
		}
		return(stringBuffer.toString());
	}
	private boolean isUntranslatableChar(char character){
		boolean untranslatable = false;
		for(int i = 0; i < UNTRANSLATABLECHARS.length; i++){
			if(UNTRANSLATABLECHARS[i] == character){
				untranslatable = true;
			}
		}
		return(untranslatable);
	}
}
