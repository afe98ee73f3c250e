package midevia;

import java.util.ArrayList;

public class MailData {
    public ArrayList<PduiRGPage> pages = new ArrayList<>();
    public String address;  // Empfaenger
    public String subject;  // Mail-Betreff
    public String body;     // Inhalt
    public String filename; // zu sendende Datei

    // hier Name der zusaetzlichen Anhaenge
    public String[] additionalAttachments;

    // Gruppenzugehoerigket
    public String group;
    public String user;
    public String password;
    public String server;

    public MailData() {
    }

    /**
     * Merges the other object's pages into this one and skips any page already contained, as
     * decided by equals. A null argument changes nothing.
     */
    public void addPages(MailData mdToAdd) {
        if (mdToAdd == null) {
            return;
        }
        for (PduiRGPage page : mdToAdd.pages) {
            if (!this.pages.contains(page)) {
                this.pages.add(page);
            }
        }
    }

    // liefert Schluessel, um nach gleichen und unterschiedlichen MailData
    // Objekten zu suchen
    public String getMapKey() {
        // Objects with equal keys count as the same mail. Example: address "x@y" and group "A"
        // give "x@y A"; with no group the key is just "x@y".
        return group == null ? address : address + " " + group;
    }
}
