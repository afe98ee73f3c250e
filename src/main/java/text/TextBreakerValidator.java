package text;

/**
 * Entscheidet, ob eine Zeile in die verfügbare Breite passt.
 */
public interface TextBreakerValidator
{
	public boolean isLineWidthOk(String line);
}
