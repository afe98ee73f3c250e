package zenderen;

/**
 * Die Ergebnisse dieser Funktion haben den Charakter einer Message mit der
 * Message Id (msgCode)
 */
public interface PduiActionListener
{
	/**
	 * Called with the control that fired and a message code identifying the action.
	 */
	public void actionOccured(PduiControl source,long msgCode);
}
