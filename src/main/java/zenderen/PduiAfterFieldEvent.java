/*
 * Event with tag "ze" that carries a field name; the name "_E4GL_ROW_" marks an after-row event
 * rather than a single field.
 */
package zenderen;

public class PduiAfterFieldEvent extends PduiEvent
{

	public PduiAfterFieldEvent(String fieldName,int eventCode)
	{
		super("ze",eventCode);
		myFieldName=new String(fieldName);
	}

	public String getFieldName()
	{
		return myFieldName;
	}

	public boolean isAfterRow()
	{
		return myFieldName.equals("_E4GL_ROW_");
	}

	private String myFieldName;

	public static final int ON_FIELD_CHANGED_BASE=1000;
	public static final int ON_FIELD_CHANGED_TOP=1999;
}
