package obtalor.com.blowfish.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content written to a stream, described by its mime type, byte length and file name.
 */
public interface TypedOutput {

    /**
     * Returns the mime type
     * @return The mime type
     */
    public String mimeType();

    /**
     * Returns the length
     * @return The number of bytes
     */
    public long length();

    /**
     * Writes the data to an OutputStream
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException;

    /**
     * Returns the filename
     */
    public String fileName();

}
