package text;

import java.util.ArrayList;

import midevia.SilibleBreaker;

/**
 * Zeilenumbruch: Absätze an '\n', darin werden die Wörter so lange an die Zeile gehängt, wie der
 * Validator die Breite erlaubt. Ein Wort, das allein nicht in eine Zeile passt, wird mit
 * Silbentrennung (Trennstrich) oder zeichenweise geteilt.
 */
public class TextBreaker
{
	private TextBreakerValidator myValidator;
	private boolean myIsHyphenate;

	public TextBreaker(TextBreakerValidator validator, boolean isHyphenate)
	{
		myValidator = validator;
		myIsHyphenate = isHyphenate;
	}

	public TextBreaker(TextBreakerValidator validator)
	{
		this(validator, false);
	}

	public ArrayList<String> breakText(String text)
	{
		ArrayList<String> lines = new ArrayList<String>();
		for (String paragraph : text.replace("\r", "").split("\n", -1))
		{
			String line = "";
			for (String word : paragraph.split(" ", -1))
			{
				String test = line.length() == 0 ? word : line + " " + word;
				if (myValidator.isLineWidthOk(test))
				{
					line = test;
					continue;
				}
				if (line.length() > 0) lines.add(line);
				// Das Wort beginnt eine neue Zeile; zu lange Wörter werden zerlegt.
				while (word.length() > 1 && !myValidator.isLineWidthOk(word))
				{
					int cut = getCut(word);
					lines.add(cut > 0 ? word.substring(0, cut) + "-" : word.substring(0, -cut));
					word = word.substring(Math.abs(cut));
				}
				line = word;
			}
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Höchstens maxLines Zeilen, mindestens aber eine.
	 */
	public ArrayList<String> breakText(String text, int maxLines)
	{
		ArrayList<String> lines = breakText(text);
		while (lines.size() > Math.max(maxLines, 1)) lines.remove(lines.size() - 1);
		return lines;
	}

	/**
	 * Länge des Anfangs, der mit Trennstrich in die Zeile passt (positiv), sonst die negative
	 * Länge der passenden Zeichen, mindestens eines.
	 */
	private int getCut(String word)
	{
		if (myIsHyphenate)
		{
			String prefix = "";
			for (Object silible : SilibleBreaker.getSilibles(word))
			{
				String test = prefix + silible;
				if (test.length() == word.length() || !myValidator.isLineWidthOk(test + "-")) break;
				prefix = test;
			}
			if (prefix.length() > 0) return prefix.length();
		}
		int cut = 1;
		while (cut < word.length() - 1 && myValidator.isLineWidthOk(word.substring(0, cut + 1))) cut++;
		return -cut;
	}
}
