package zenderen;

/**
 * Implemented by controls that carry an i18n key and accept a string through doI18n.
 */
public interface I18nControl {

	/** gets the i18n key */
	public String getI18nKey();

	public void doI18n(String s);

}
