package fax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import garvinia.GarviNia;

import midevia.MailResult;

import zenderen.Gui;

/**
 * Description: Faxt einen Auftrag an eine Tobit-Installation.
 */
public class TobitFaxService extends AbstractFaxService {

    /**
     * Null when no fax folder is configured, which makes the service unavailable.
     */
    private File targetFolder;
    /**
     * waitForResultFile rebuilds the control file name as the base name plus this extension.
     */
    private String controlFileExtension;
    private String owner;
    private boolean debugMode = false;
    private String overrideFaxNumber;

    /**
     * Standard-Konstruktor.
     * @param faxFolder Der Netzwerk-Pfad zum Fax-Verzeichnis
     * @param controlFileExtension Die Dateierweiterung der Skript-Dateien
     * für den Fax-Server.
     */
    public TobitFaxService(
        String faxFolder,        
        String controlFileExtension,
        String owner
    ){
        if(faxFolder!=null){
            targetFolder = new File(faxFolder);
        }
        this.controlFileExtension = controlFileExtension;
        this.owner = owner;
    }

    /**
     * Zum überschreiben einer Faxnummer.
     * @param faxNumber Die Faxnummer, die immer verwendet werden
     * soll.
     */
    public void setFaxNumberOverride(String faxNumber){
        overrideFaxNumber = faxNumber;
    }

    /**
     * Schaltet den Debug-Modus an, der Fax wird gar nicht verschickt sondern
     * nur abgelegt. <code>sendFax()</code> wartet dann nicht bis die
     * Tobit-Dateien wieder gelöscht werden.
     * @param debugMode bestimmt ob der Dienst den Debug-Modus ein- oder ausschaltet.
     */
    public void setDebugMode(boolean debugMode){
        this.debugMode = debugMode;
    }

    /**
     * Versende ein Fax über einen lokalen oder externen Fax-Server.
     * @param faxNumber Die Zielfaxnummer.
     * @param jobName Der Auftragsname / Dateiname für den Auftrag.
     * @param faxFile Die Dateiname der Datei, die verschickt werden soll.
     * @return Ein MailResult, das Auskunft über den Erfolg des Vorganges gibt.
     */
    public MailResult sendFax(String faxNumber, String jobName, String faxFile){
        // Result codes: -4 no fax folder, -1 source missing, -2 copy failed, -3 number mismatch or
        // I/O error, -5 timeout, -6 server error file, 0 success.
        if(!isAvailable()){
            return new MailResult(-4, true);
        }
        System.out.println("TobitFaxService#sendFax("+faxNumber+","+jobName+","+faxFile+")");
        try{
            File sourceFile = new File(faxFile);
            // faxFile must contain a dot. The extension keeps the dot, e.g. "a.pdf" gives ".pdf".
            String sourceFileExtension = faxFile.substring(faxFile.lastIndexOf("."));
            if( !sourceFile.exists() ){
                return new MailResult(-1, true);
            }else{
                // Kopiere die Datei in das Fax-Verzeichnis...
                File tempFile = GarviNia.createTempFile(
                    "pdf",
                    sourceFileExtension,
                    targetFolder
                );
                // Leerzeichen im Dateinamen durch Bindestriche ersetzen
                String targetFile = new File(tempFile.getParentFile(), tempFile.getName().replaceAll(" ","-")).getAbsolutePath();

                if(!GarviNia.copyFile(faxFile, targetFile)){
                    return new MailResult(-2, true);
                }
                // A number embedded in the file as <faxnummer> must equal the requested one; on a
                // mismatch an error dialog is shown and -3 is returned.
                String extractedFaxNumber = extractFaxNumberFromPDF(targetFile);
                if(extractedFaxNumber!=null){
                    System.out.println("Extracted Fax Number \""+extractedFaxNumber+"\"");
                }
                // If no number is embedded, the check is skipped.
                if(extractedFaxNumber!=null && !extractedFaxNumber.equals(faxNumber)){
                    String message =
                        "Achtung, das Fax an die Nummer "+faxNumber+" wird wegen eines Fehlers";
                    message += " nicht verschickt. Bitte Beispielsoft anrufen";
                    JOptionPane.showMessageDialog(
                        null,
                        message,
                        "Achtung",
                        JOptionPane.ERROR_MESSAGE
                    );
                    return new MailResult(-3, true);
                }
                // The override is applied only after the check, so the embedded number is compared
                // with the caller's number, not with the override.
                if(overrideFaxNumber!=null && overrideFaxNumber.trim().length()>0){
                    faxNumber = overrideFaxNumber;
                    System.out.println("TobitFaxService#faxNumberOveride: "+faxNumber);
                }

                // Kopiere die Datei an ein optionales Zielverzeichniss:
                if(Gui.getOptions().tobitCopyFolder!=null){
                    String copyTarget = Gui.getOptions().tobitCopyFolder+File.separator+(new File(targetFile)).getName();
                    if(!GarviNia.copyFile(targetFile, copyTarget)){
                        System.err.println("tobitCopyFolder: "+copyTarget);
                    }
                    // The copy folder also gets a control file, and it points at the file in the
                    // fax folder.
                    createControlFile(faxNumber, jobName, targetFile, Gui.getOptions().tobitCopyFolder);
                }
                String resultFilename = createControlFile(faxNumber, jobName, targetFile, targetFolder.getAbsolutePath());
                // Drops everything from the last dot, e.g. "X.ctl" gives "X". waitForResultFile
                // treats that name as the server's result file.
                resultFilename = resultFilename.substring(0, resultFilename.lastIndexOf("."));
                // In debug mode success is reported at once, without waiting.
                return debugMode?new MailResult(0, true):waitForResultFile(resultFilename);
            }
        }catch( IOException ioe ){
            ioe.printStackTrace();
            return new MailResult(-3, true);
        }
    }

    private String createControlFile(String faxNumber, String jobName, String targetFile, String targetFolder)
    throws IOException{
        File controlFile =
            GarviNia.createTempFile("pdf", controlFileExtension, new File(targetFolder));
        // The control file is encoded in IBM850. The bytes of the include file are first decoded
        // with the platform charset.
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(controlFile, false), Charset.forName("IBM850"));
        PrintWriter out = new PrintWriter(osw);
        out.println("@@dataformat fax");
        if(owner!=null && owner.length()!=0){
            out.println("@@OWNERNAME " + owner);
        }
        // A comma-separated list gives one line per trimmed number, e.g. "1, 2" gives two
        // @@NUMMERNLISTE lines.
        for(String nummer : faxNumber.split(",") ){
            out.println("@@NUMMERNLISTE " + nummer.trim());
        }
        if(jobName!=null && jobName.length()!=0){
            out.println("@@BETREFF " + jobName);
        }
        out.println("@@RENDERFILE " + targetFile);
        out.println("@@DIREKT");
        out.println("@@AUTODEL");
        // The include file is appended verbatim after the fixed commands; a null read adds
        // nothing.
        if(Gui.getOptions().tobitFaxIncludeFile!=null){
            byte[] includeFileData =
                GarviNia.file2ByteArray(new File(Gui.getOptions().tobitFaxIncludeFile));
            if(includeFileData!=null){
                out.print(new String(includeFileData));
            }
        }
        out.close();
        return controlFile.getAbsolutePath();
    }

    /**
     * Returns the first match in line order, or null when there is none or reading fails. With
     * several tags on one line the greedy groups take the last pair.
     */
    public static String extractFaxNumberFromPDF(String targetFile){
        Pattern p = Pattern.compile(".*<faxnummer>(.*)</faxnummer>.*");
        String result = null;
        RandomAccessFile raf = null;
        try{
            raf = new RandomAccessFile(targetFile, "r");
            String line;
            // readLine maps each byte to one char, which is enough to match ASCII tags.
            while((line=raf.readLine())!=null){
                Matcher m = p.matcher(line);
                if(m.find()){
                    result = m.group(1);
                    break;
                }
            }
        }catch( Exception e ){
            e.printStackTrace();
        }
        finally{
            try{
                if(raf!=null){
                    raf.close();
                }
            }
            catch( IOException ignored ){}
        }
        return result;
    }

    /**
     * Prüft ob das Fax-Verzeichnis gesetzt ist und existiert.
     * @return <code>true</code> wenn das Fax-Verzeichnis existiert.
     */
    public boolean isAvailable(){
        // Checked on every call, so a folder that disappears makes the service unavailable.
        return targetFolder!=null && targetFolder.exists();
    }

    /**
     * Prüft ob der Dienst zur Nutzung interaktiv Kontakt zum Programm-anwender
     * aufnehmen muss.
     * @return Immer <code>false</code>.
     */
    public boolean isInteractive(){
        return false;
    }

    private MailResult waitForResultFile(String filename){
        // tobitTimeout is taken in milliseconds, and the files are polled every 500 ms.
        long endTime = System.currentTimeMillis()+Gui.getOptions().tobitTimeout;
        File sourceFile = new File(filename+controlFileExtension);
        File resultFile = new File(filename);
        File errorFile = new File(filename+".ERR");
        try{
            // Success is signalled by the base-name file appearing, failure by a .ERR file next to
            // it.
            while(!resultFile.exists() && !errorFile.exists()){
                if(System.currentTimeMillis()>endTime){
                    return new MailResult(-5, true);
                }
                Thread.sleep(500);
            }
        }catch( InterruptedException ie ){
            // Unterbrechung weitergeben, ohne Ergebnis kein Erfolg
            Thread.currentThread().interrupt();
            if(!resultFile.exists() && !errorFile.exists()){
                return new MailResult(-5, true);
            }
        }
        if(errorFile.exists()){
            return new MailResult(-6, true);
        }else if(!resultFile.exists() && sourceFile.exists()){
            return new MailResult(-5, true);
        }else{
            return new MailResult(0, true);
        }
    }
}
