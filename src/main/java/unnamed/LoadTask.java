package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class LoadTask implements Runnable {
    private final String location;
    private final TextViewer target;

    LoadTask(TextViewer target, String location) {
        this.target = target;
        this.location = location;
    }

    public final void run() {
        HttpConnection conn = null;
        try {
            InputStream stream;
            // Only the prefix test ignores case; the location itself is used unchanged apart from
            // the '^' replacement.
            if (location.toLowerCase().startsWith("http://")) {
                // Each '^' in the location becomes '-' before the URL is opened.
                conn = (HttpConnection) Connector.open(location.replace('^', '-'));
                // Asking for the response code sends the request before the body stream is opened.
                conn.getResponseCode();
                stream = conn.openInputStream();
            } else {
                stream = Main.midlet.getClass().getResourceAsStream(location);
            }
            TextViewer.openStream(target, stream, null, false);
        } catch (Exception e) {
            System.out.println("Exception with message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The text is read whole by then, so the connection is done with.
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }
}
