/*
 * Supplies fixed user-interface texts, mostly German, as a ListResourceBundle keyed by identifier
 * strings.
 */
package zenderen;

import java.util.ListResourceBundle;

/**
 * Resource Bundle Wrapper-Klasse fuer Ressourcen die innerhalb des Quellcodes
 * gesetzt werden.
 */
public class Res extends ListResourceBundle {

	/**
	 * Die Ressourcen. Erst String-Identifizierer, dann Zielstring
	 */
	private static final Object[][] contents = new String[][]
	{
		{"backupError",
		"Sicherungskopie konnte nicht erzeugt werden."},
		{"fgColorChooserDialog", "Vordergrundfarbe auswählen"},
		{"bgColorChooserDialog", "Hintergrundfarbe auswählen"},
		{"fgChangeButton", "Vordergrund ändern"},
		{"fontChangeButton", "Schrift ändern"},
		{"bgChangeButton", "Hintergrund ändern"},
		{"cancelButton", "Abbruch"},
		{"fontPreviewText", "Schriftvorschau"},
		{"fontStyleHeader", "Stil"},
		{"fontSizeHeader", "Größe"},
		{"fontPreviewHeader", "Vorschau"},
		{"fontLabel", "Schriftart"},
		{"fontTabLabel", "Schriftart"},
		{"fontFrameTitle", "Schriftart"},
		{"screenRecordError", "Could not resolve "+'\0'}
    };

	/**
	 * Each inner pair is an identifier followed by its text. ListResourceBundle looks keys up from
	 * this array, which is returned directly.
	 */
	public Object[][] getContents()
	{
		 return contents;
	}
}
