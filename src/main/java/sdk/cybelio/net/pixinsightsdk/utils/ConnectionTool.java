/*
 * Sends a Request and gives back a String, or throws IOException.
 */
package sdk.cybelio.net.pixinsightsdk.utils;

import java.io.IOException;

public interface ConnectionTool {
    String performRequest(Request req) throws IOException;
}
