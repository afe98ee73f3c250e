package text;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TextBreakerTest
{
	// Eine Zeile hat Platz für zehn Zeichen.
	private final TextBreakerValidator myTenChars = new TextBreakerValidator()
	{
		public boolean isLineWidthOk(String line)
		{
			return line.length() <= 10;
		}
	};

	@Test
	public void breaksLongTextAtBlanksAndNewlines()
	{
		assertEquals(Arrays.asList("Der Kunde", "bestellt", "drei Teile", "Ende"),
				new TextBreaker(myTenChars).breakText("Der Kunde bestellt drei Teile\nEnde"));
	}

	@Test
	public void splitsOverlongWord()
	{
		assertEquals(Arrays.asList("Rechnungsa", "dresse"), new TextBreaker(myTenChars).breakText("Rechnungsadresse"));
		assertEquals(Arrays.asList("Zahlungs-", "bedingun-", "gen sind"),
				new TextBreaker(myTenChars, true).breakText("Zahlungsbedingungen sind"));
		assertEquals(Arrays.asList("Der Kunde"), new TextBreaker(myTenChars).breakText("Der Kunde bestellt", 1));
	}
}
