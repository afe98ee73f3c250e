/*
 * Maps a requested server address and database pair to a replacement pair, read once from a remote
 * file of semicolon-separated lines. Creating an instance submits the download to a single-thread
 * executor and then shuts that executor down, so the map is fetched in the background while the
 * caller goes on. getRedirection waits up to five seconds for the map and returns the mapped
 * target, or the requested pair itself when there is no entry, the fetch failed or the wait ran
 * out.
 */
package welletro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class GateserverRedirector {
    private static final String SERVERURL = "https://updates.example/download/gateserverredirector.ini";
    /**
     * Serves both as map key and as result; equals and hashCode use both fields, so two instances
     * built from equal strings find the same entry.
     */
    public class ConnectInfo {
        public String ipAndPort;
        public String database;
        public ConnectInfo(String server, String db) {
            ipAndPort = server;
            database = db;
        }
        public boolean equals(Object o) {
            if (!(o instanceof ConnectInfo))
                return false;
            ConnectInfo ci = (ConnectInfo)o;
            return ci.ipAndPort.equals(ipAndPort) && ci.database.equals(database);
        }
        public int hashCode() {
            return ipAndPort.hashCode() + database.hashCode();
        }
    }
    private ExecutorService myExecutor = Executors.newSingleThreadExecutor();
    /**
     * Submitted in a field initializer, so the download starts as soon as an instance is created.
     */
    private Future<HashMap<ConnectInfo, ConnectInfo>> myMappings =
        myExecutor.submit(new Callable<HashMap<ConnectInfo,ConnectInfo>>(){
            public HashMap<ConnectInfo, ConnectInfo> call()  {
                return readConfig();
            };
        });
    { myExecutor.shutdown(); } // der Thread endet nach der einen Abfrage

    /**
     * Lines need at least four fields: requested address, requested database, target address,
     * target database; shorter lines are skipped and extra fields ignored, so a;b;c;d maps a/b to
     * c/d. A later line with the same first two fields replaces an earlier one, and an error keeps
     * the entries read so far.
     */
    private HashMap<ConnectInfo, ConnectInfo> readConfig()  {
        HashMap<ConnectInfo, ConnectInfo> result = new HashMap<ConnectInfo, ConnectInfo>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(new URL(SERVERURL).openStream()));
            String line = r.readLine();
            while (line != null) {
                String[] fields = line.split(";");
                if (fields.length >= 4) {
                    result.put(new ConnectInfo(fields[0], fields[1]), new ConnectInfo(fields[2], fields[3]));
                }
                line = r.readLine();
            }
        } catch (Exception e) {e.printStackTrace();}
        finally { if (r != null) try { r.close(); } catch (Exception e) {} }
        return result;
    }

    public ConnectInfo getRedirection(String ipAndPort, String database) {
        ConnectInfo source = new ConnectInfo(ipAndPort, database);
        ConnectInfo dest = null;
        try {
            // A timeout, an interruption or a failed task all end in the empty catch with dest
            // still null, so the request is used unchanged.
            dest = myMappings.get(5, TimeUnit.SECONDS).get(source);
        } catch (Exception e) {
        }
        if (dest == null) {
            System.out.println("Using server as requested: " + ipAndPort + "/" + database);
            return source;
        }
        System.out.println("Redirecting " + ipAndPort + "/" + database + " to " + dest.ipAndPort + "/" + dest.database);
        return dest;
    }
}
