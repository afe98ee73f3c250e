/*
 * Gives concrete mailers shared defaults: a real mailer, borders allowed, and no declared
 * attachment data type.
 */
package mail;

import midevia.PduiRGConstants;

public abstract class AbstractMailer implements Mailer
{
	@Override
	public boolean isRealMailer()
	{
		return true;
	}

	@Override
	public boolean isHatingBorders()
	{
		return false;
	}

	@Override
	public PduiRGConstants.DataType getAttachmentDataType()
	{
		return PduiRGConstants.DataType.NONE;
	}
}
