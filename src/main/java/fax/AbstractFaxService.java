package fax;

import midevia.PduiRGConstants;

/**
 * Base for services that hand the print stream to a fax server themselves, keep cover sheets and
 * use no attachment file.
 */
public abstract class AbstractFaxService implements FaxService {

    /**
     * @return Immer <code>true</code>.
     */
    public boolean isRealFaxService() {
        return true;
    }

    /**
     * @return Immer <code>false</code>.
     */
    public boolean isHatingBorders() {
        return false;
    }

    /**
     * @return Immer PduiRGConstants.DataType.NONE
     * @see midevia.PduiRGConstants.DataType#NONE
     */
    public PduiRGConstants.DataType getAttachmentDataType() {
        return PduiRGConstants.DataType.NONE;
    }
}
