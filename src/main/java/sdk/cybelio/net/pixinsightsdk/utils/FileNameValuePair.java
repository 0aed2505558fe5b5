package sdk.cybelio.net.pixinsightsdk.utils;

import java.io.File;

/**
 * A form field name and the file sent under it.
 */
public class FileNameValuePair {
    public final String name;
    public final File file;

    public FileNameValuePair(String name, File file) {
        this.name = name;
        this.file = file;
    }
}
