package sun.net.www.protocol.acs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Found by java.net.URL's handler lookup when the system property java.protocol.handler.pkgs
 * names "sun.net.www.protocol", which maps the "acs" scheme to this package.
 */
public class Handler extends URLStreamHandler {
    
    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new AcsConnection(u);
    }

}
