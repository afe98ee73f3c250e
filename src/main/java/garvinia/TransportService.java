package garvinia;

import midevia.PduiRGConstants;

/**
 * Mit einem Transport Service, koennen Nachrichten versendet werden. 
 */
public interface TransportService {

	/**
	 * Generischer Aufruf, um eine Nachricht mit Attachments an den angegebenen Adressat zu versenden
	 *
	 * @param to an wen soll die Nachricht gehen
	 * @param title titel
	 * @param body body
	 * @param attachments zugehoerige attachments
	 * @return Ergebniscode des Versands
	 */
	int send(String to, String title, String body, String... attachments);

	/**
	 * Versende eine Nachricht ohne Attachments
	 *
	 * @param to an wen soll die Nachricht gehen
	 * @param title titel
	 * @param body body
	 * @return Ergebniscode des Versands
	 */
	int send(String to, String title, String body);

	/**
	 * Stehen Nachrichten ueber diesen Dienst zur Verfuegung
	 *
	 * @return true, wenn Nachricht ueber diesen Dienst versendet werden koennen
	 */
	boolean isAvailable();

	/**
	 * Sind Eingaben vom Sender erforderlich
	 *
	 * @return true wenn Eingaben erforderlich sind, ansonsten 'false' 
	 */
	boolean isInteractive();

	/**
	 * Handelt es sich um eine reelle Verbindung
	 *
	 * @return true, wenn es sich um eine reelle Verbindung handelt
	 */
	boolean isReal();

	/**
	 * Braeuchten die Attachments bei diesem Service eine Verpackung (zip)
	 * Achtung wird hier 'false' zurueck gegeben, muss der Sender darauf achten, was er
	 * versenden moechte
	 *
	 * @return true, wenn die Attachments eine Verpackung brauchen
	 */
	boolean isHatingBorders();

	/**
	 * Welchen DataType benutzen die Attachments dieses Dienstes
	 *
	 * @return Welchen DataType benutzen die Attachments dieses Dienstes
	 */
	PduiRGConstants.DataType getAttachmentDataType();

	/**
	 * Setze die Senders Address
	 *
	 * @param mail mail adresse
	 */
	void setSenderAddress(String mail);

	/**
	 * Laesst sich ein Fehler, der durch einen fehlerhaften Code ausgeloesst wurde,
	 * aufloesen, so wird eine Nachricht mit der Erklaerung zurueck gegeben. Ansonsten
	 * null
	 *
	 * @param errorCode errorCode
	 * @return Eine Erklaerung zur Fehlermeldung
	 */
	String getErrorMessage(int errorCode);
}
