package obtalor.com.blowfish;

import obtalor.com.blowfish.exception.ConsumeInputStreamError;
import obtalor.com.blowfish.exception.ConsumeRawResponseError;
import obtalor.com.blowfish.exception.MaxResponseSizeReachedError;
import obtalor.com.blowfish.exception.RequestStoppedError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Request that streams the response body into mFile rather than keeping it in memory; the parsed
 * result is the file itself.
 */
public abstract class FileRequest extends Request<File> {

    protected File mFile;
    protected boolean mCanResume;

    public FileRequest(String path, File file, boolean canResume, NetworkConfig config) {
        mFile = file;
        mCanResume = canResume;
        // A range is requested only when resuming is allowed and a partial file already exists;
        // e.g. a 1000-byte file asks for bytes from offset 1000 onward. It goes on a copy, so the
        // given config and the other requests sharing it keep their headers.
        if (canResume && file.exists()) {
            config = config.copy();
            config.addHeader(new Header("Range", "Bytes=" + mFile.length() + "-"));
        }
        setConfiguration(config);
        setPath(path);
        // 50 * 1024 * 1024 = 52,428,800 bytes, counted only over the body read by this call.
        setResponseMaxBytesSize(50 * 1024 * 1024); // Max 50 MB
    }

    @Override
    protected byte[] consumeInputStream(InputStream is, HttpURLConnection con) throws MaxResponseSizeReachedError, ConsumeInputStreamError, RequestStoppedError {
        OutputStream os = null;
        byte[] buf = new byte[4096];
        int count;
        int read = 0;
        boolean append = false;
        try {
            // Appends only if the server answers 206 Partial Content to the range; a 200 carries
            // the whole body, so the file is truncated and rewritten from the start.
            if (mCanResume && mFile.exists() && con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
            }
            os = new FileOutputStream(mFile, append);
        } catch (Exception e) {
            throw new ConsumeInputStreamError();
        }
        try {
            try {
                count = is.read(buf, 0, 4096);
            } catch (Exception e) {
                throw new ConsumeInputStreamError();
            }
            while (count != -1) {
                try {
                    os.write(buf, 0, count);
                } catch (Exception e) {
                    throw new ConsumeInputStreamError();
                }
                // Bytes already in the file from an earlier attempt are not counted, so the limit
                // and progress cover only this response.
                read += count;
                // Exceeding the limit or being stopped deletes the whole file, including any
                // earlier partial content.
                if (read > mResponseMaxBytesSize) {
                    mFile.delete();
                    throw new MaxResponseSizeReachedError();
                }
                onProgress(read);
                // The stop flag is checked only between chunks of at most 4096 bytes.
                if (mStop.get()) {
                    mFile.delete();
                    throw new RequestStoppedError();
                }
                try {
                    count = is.read(buf, 0, 4096);
                } catch (Exception e) {
                    throw new ConsumeInputStreamError();
                }
            }
        } finally {
            try {
                // A close failure is only logged, so it cannot replace an exception already thrown
                // from the loop.
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The body is already on disk; this one-byte array only marks success, and
        // parseRawResponse ignores it.
        return new byte[1];
    }

    @Override
    public File parseRawResponse(byte[] rawData, boolean fromCache) throws ConsumeRawResponseError {
        return mFile;
    }

}
