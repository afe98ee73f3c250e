package cyvafen;

import garvinia.GarviNia;

import zenderen.PduiWorkPacket;

/**
 * Takes an Url from argument and returns the corresponding filename of the
 * image when it was downloaded by the client <br>
 * <br>
 * 
 * This is useful in conjunction with LoadObjectFromUrl()
 */
public class GenerateClientImageCacheFilename extends PduiWorkPacket {

    public void run() {
        super.setResult(GarviNia.generateImageCacheFilename(""
                + super.getArgument()));
    }
}
