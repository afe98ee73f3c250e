package fax;

import pelmeza.Client;
import pelmeza.SignPacket;

import java.io.File;
import java.net.ConnectException;

import garvinia.GarviNia;

import midevia.MailResult;
import midevia.PduiRGConstants;

import zenderen.Gui;

/**
 * Description: Ein pelmeza-Service, der den Druckstrom vor dem Fax
 * optional signiert. Gefaxt wird über einen anderen Fax-Service.
 * <b>Wichtig: Die Tiff-Klassen von JAI muessen im Classpath
 * sein, sonst gibt es eine ClassNotFoundException!</b>
 */
public class PelmezaFaxService implements FaxService{
    /**
     * The service that actually sends the fax. It is null when no real service matches, and
     * isAvailable then reports false.
     */
    private FaxService faxService;
    /**
     * Off by default. While it is off, sendFax passes the file to the slave unchanged.
     */
    private boolean signFax;

    /**
     * Standard-Konstruktor. Erzeugt einen PelmezaFaxService mit dem
     * ersten verfügbaren echten Fax-Service als Slave
     * @param interactive <code>true</code> wenn der Nutzer durch den
     * Fax-Vorgang gelotst wird.
     */
    public PelmezaFaxService(boolean interactive){
        faxService = FaxServiceFactory.getRealFaxService(interactive);
    }

    /**
     * Signiert den Druckstrom in der Datei <code>faxFile</code>
     * und faxt anschließend die signierte Datei.
     * @see fax.FaxService#sendFax(String,String,String)
     */
    public MailResult sendFax(String faxNumber, String jobName, String faxFile){
        if(signFax){
            System.out.println("PelmezaFaxService#sendFax("+faxNumber+","+jobName+","+faxFile+")");
            File file = new File(faxFile);
            try{
                // The signed output is written next to the input. A result code of 0 means
                // success; any other code and its message are returned unchanged.
                SignPacket result = Client.sign(file, file.getParentFile());
                if(result.getResultCode() != 0){
                    return new MailResult(result.getResultCode(), result.getMessage(), false);
                }else{
                    File tempFile = new File(file.getParentFile(), result.getFilename());
                    // The signed copy is kept only until the JVM exits.
                    tempFile.deleteOnExit();
                    faxFile = tempFile.getAbsolutePath();
                }
            }catch( ConnectException ex ){
                ex.printStackTrace();
                return new MailResult(-667, false);
            }
            catch( Exception ex ){
                ex.printStackTrace();
                return new MailResult(-666, false);
            }
        }
        return faxService.sendFax(faxNumber, jobName, faxFile);
    }

    /**
     * @see fax.FaxService#isAvailable()
     */
    public boolean isAvailable(){
        // Needs a non-empty pelmeza server and a slave. JAI is checked last, so the warning
        // prints only when everything else is in place.
        boolean result =
            (Gui.getOptions().pelmeZaServer!=null &&
            Gui.getOptions().pelmeZaServer.length()>0 &&
            faxService!=null);
        if(result && !GarviNia.isJAIAvailable()){
            System.err.println("ACHTUNG: PelmezaFaxService steht nicht" +
                    " zu verfügung weil JAI nicht im Classpath ist.");
            return false;
        }else{
            return result;
        }
    }

    /**
     * @see fax.FaxService#isInteractive()
     */
    public boolean isInteractive(){
        return faxService.isInteractive();
    }

    /**
     * @see fax.FaxService#isRealFaxService()
     */
    public boolean isRealFaxService() {
        return false;
    }
    
    /**
     * @see fax.FaxService#isHatingBorders()
     */
    public boolean isHatingBorders(){
        // Reports the cover sheet as removed exactly while signing is on.
        return signFax;
    }

    /**
     * Ermöglicht das aus- bzw. Einschalten der pelmeza-Signierung.
     * @param enabled <code>true</code> wenn die Fax-Dateien vor dem
     * versenden mit pelmeza signiert werden sollen.
     */
    public void setSigningEnabled(boolean enabled){
        signFax = enabled;
    }

    /**
     * @return Entweder PduiRGConstants.DataType.TIFF oder PduiRGConstants.DataType.PDF
     * @see fax.FaxService#getAttachmentDataType()
     * @see midevia.PduiRGConstants.DataType#TIFF
     * @see midevia.PduiRGConstants.DataType#PDF
     */
    public PduiRGConstants.DataType getAttachmentDataType() {
        // While signing, the slave gets a TIFF, which is why JAI is required; otherwise it gets a
        // PDF.
        if(signFax){
            return PduiRGConstants.DataType.TIFF;
        }else{
            return PduiRGConstants.DataType.PDF;
        }
    }
}
