/*
 * Event with tag "zd" that carries the name of the field it concerns.
 */
package zenderen;

public class PduiBeforeFieldEvent extends PduiEvent
{

	public PduiBeforeFieldEvent(String fieldName,int eventCode)
	{
		super("zd",eventCode);
		myFieldName=new String(fieldName);
	}
	public String getFieldName()
	{
		return myFieldName;
	}
	private String myFieldName;
}
