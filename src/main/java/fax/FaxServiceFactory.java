package fax;

import java.lang.reflect.Method;

import zenderen.Gui;

/**
 * Builds fax services by calling the factory methods named in SERVICE_PRIORITY by reflection, in
 * array order.
 */
public class FaxServiceFactory {

    // Fabrikmethoden in Prioritätsreihenfolge; "1" kennzeichnet einen echten Fax-Service
    private static final String[][] SERVICE_PRIORITY = {
        {"getInteractivePelmezaFaxService", "0"},
        {"getNonInteractivePelmezaFaxService", "0"},
        {"getTobitFaxService", "1"}
    };

    /**
     * Liefert den ersten erreichbaren FaxService zurück.
     * @return der FaxService oder <code>null</code> wenn
     * keiner Erreichbar ist.
     */
    public static FaxService getFaxService(){
        // Each candidate is created fresh and the first available one wins. A reflection or
        // creation error ends the search, and null is returned even if a later entry would have
        // worked.
        FaxService result = null;
        try{
            for(String methodDef[] : SERVICE_PRIORITY){
                Class c = FaxServiceFactory.class;
                // Each name must match a public static method of this class with no arguments.
                // getMethod finds only public methods, and invoke(null) needs a static one.
                Method faxServiceMethod = c.getMethod(methodDef[0]);
                FaxService fs = (FaxService)faxServiceMethod.invoke(null);
                if(fs.isAvailable()){
                    result = fs;
                    break;
                }
            }
        }catch( Exception ex ){
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Liefert den ersten erreichbaren Fax-Service, der <code>interactive</code>
     * erfüllt zurück.
     * @param interactive wenn <code>true</code> wird der erste interaktive FaxService
     * geliefert, ist <code>interactive</code> <code>false</code> so wird der erste
     * FaxService geliefert der keinen Dialog öffnet.
     * @return Der erste Erreichbare Dienst, der interaktive Wert entspricht
     * <code>interactive</code> oder <code>null</code> wenn keiner Verfügbar ist.
     */
    public static FaxService getFaxService(boolean interactive){
        FaxService result = null;
        try{
            for(String methodDef[] : SERVICE_PRIORITY){
                Class c = FaxServiceFactory.class;
                Method faxServiceMethod = c.getMethod(methodDef[0]);
                FaxService fs = (FaxService)faxServiceMethod.invoke(null);
                // Availability and interactivity must both match. The pelmeza entries come first,
                // so they win whenever they are available.
                if(fs.isAvailable() && (fs.isInteractive()==interactive)){
                    result = fs;
                    break;
                }
            }
        }catch( Exception ex ){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Liefert den ersten erreichbaren Fax-Service, der <code>interactive</code>
     * und <code>isRealService</code> erfüllt zurück.
     * @param interactive wenn <code>true</code> wird der erste interaktive FaxService
     * geliefert, ist <code>interactive</code> <code>false</code> so wird der erste
     * FaxService geliefert der keinen Dialog öffnet.
     * @return Der erste Erreichbare Dienst, der interaktive Wert entspricht
     * <code>interactive</code> oder <code>null</code> wenn keiner Verfügbar ist.
     */
    public static FaxService getRealFaxService(boolean interactive){
        FaxService result = null;
        try{
            for(String methodDef[] : SERVICE_PRIORITY){
                // Only entries not flagged "0" are tried. This skips the pelmeza wrappers and
                // stops the PelmezaFaxService constructor, which calls this method, from
                // recursing.
                if(!methodDef[1].equals("0")){
                    Class c = FaxServiceFactory.class;
                    Method faxServiceMethod = c.getMethod(methodDef[0]);
                    FaxService fs = (FaxService)faxServiceMethod.invoke(null);
                    // The isRealFaxService check is a second guard on top of the flag.
                    if(fs.isAvailable() && (fs.isInteractive()==interactive) && fs.isRealFaxService()){
                        result = fs;
                        break;
                    }
                }
            }
        }catch( Exception ex ){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Erzeugt den Standard TobitFaxService auf
     * Basis der Optionen
     */
    public static FaxService getTobitFaxService(){
        // Without a configured owner the OS login name is used. Either way the owner is lowercased
        // below.
        String owner = Gui.getOptions().tobitFaxOwner;
        if(owner==null){
            owner = System.getProperty("user.name");
        }
        String debugFolder = Gui.getOptions().tobitDebugFolder;
        // A non-blank debug folder replaces the fax folder and turns on debug mode, so jobs are
        // only dropped there.
        boolean debugMode = debugFolder!=null && debugFolder.trim().length()>0;
        TobitFaxService result = new TobitFaxService(
            debugMode?debugFolder:Gui.getOptions().tobitFaxFolder,
            Gui.getOptions().tobitFaxControlFileExtension,
            owner.toLowerCase()
        );
        result.setFaxNumberOverride(Gui.getOptions().tobitFaxNumberOverride);
        result.setDebugMode(debugMode);
        return result;
    }

    /**
     * Erzeugt einen PelmezaFaxService mit einem
     * echten Fax-Service als Slave, der
     * interaktiv ist
     */
    public static FaxService getInteractivePelmezaFaxService(){
        return new PelmezaFaxService(true);
    }

    /**
     * Erzeugt einen PelmezaFaxService mit einem
     * echten Fax-Service als Slave, der
     * nicht interaktiv ist
     */
    public static FaxService getNonInteractivePelmezaFaxService(){
        return new PelmezaFaxService(false);
    }

    /**
     * Manual check. Needs the Gui argument in args[0] and prints whether each service is
     * available.
     */
    public static void main(String[] args){
        new Gui(args[0]);
        Gui.getOptions().tobitFaxFolder = "\\\\fax-host.example\\fax";
        System.out.println(
            "TobitFaxService: "+getTobitFaxService().isAvailable()
        );
        System.out.println(
            "Interactive Pelmeza: "+getInteractivePelmezaFaxService().isAvailable()
        );
            System.out.println(
                "NonInteractive Pelmeza: "+getNonInteractivePelmezaFaxService().isAvailable()
            );
    }
}
