package fax;

import midevia.MailResult;
import midevia.PduiRGConstants;

/**
 * Description: Interface für Fax-Dienste wie pelmeza, tobit, ...
 */
public interface FaxService {
    
    /**
     * Sende eine Fax-Datei.
     * @param faxNumber Die Ziel-Faxnummer.
     * @param jobName Der Auftragsname. Kann <code>null</code> sein.
     * @param faxFile Der Dateiname des zu faxenden Dokuments.
     * @return Ein MailResult mit dem Ergebnis und ggf. einer Fehlermeldung.
     */
    public MailResult sendFax(String faxNumber, String jobName, String faxFile);

    /**
     * Prüft ob der Service zur Verfügung steht.
     * @return <code>true</code> wenn der Service- oder Provider gefunden wurde.
     */
    public boolean isAvailable();

    /**
     * Prüft ob die implementierte Faxsoftware ein interaktives Dialogfeld
     * (etwa zum Auswählen einer Faxnummer) benötigt.
     */
    public boolean isInteractive();
    
    /**
     * Prüft ob der Service den Druckstrom tatsächlich an einen Fax-Server
     * übergibt. <code>false</code> wird bspw. von PelmezaFaxService
     * zurückgegeben, da der Service nur den Druckstrom modifiziert.
     * @return <code>false</code> wenn der Service den Druckstrom nur
     * modifiziert und nicht selbst faxt.
     */
    public boolean isRealFaxService();
    
    /**
     * Prüft ob der Service die Deckblätter samt Logo entfernt.
     * @return <code>true</code> wenn das Deckblatt samt Logo entfernt wird.
     */
    public boolean isHatingBorders();
    /**
     * Definiert welcher Medientyp sich hinter der von der Faxsoftware verwendeten
     * Datei verbirgt.
     * @return Entweder PduiRGConstants.DataType.TIFF, PduiRGConstants.DataType.PDF
     * oder PduiRGConstants.DataType.NONE wenn nur der Druckstrom
     * verwendet wird.
     * @see midevia.PduiRGConstants.DataType#TIFF
     * @see midevia.PduiRGConstants.DataType#PDF
     * @see midevia.PduiRGConstants.DataType#NONE
     */
    public PduiRGConstants.DataType getAttachmentDataType();
}
