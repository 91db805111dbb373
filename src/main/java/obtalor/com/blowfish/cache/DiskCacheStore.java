/*
 * Stores ResponseCacheEntry objects as one file per key, named key plus CACHE_EXTENSION, in a
 * single directory. The factories pick the app's internal or external cache directory, or a named
 * subdirectory of it when dirName is not null. write and read share one layout: an 8-byte
 * timestamp followed by the raw data.
 */
package obtalor.com.blowfish.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class DiskCacheStore {
    public static final String CACHE_EXTENSION = ".cache";

    protected File mDirectory;

    private DiskCacheStore() {

    }

    public static DiskCacheStore newExternal(Context ctx, String dirName) {
        DiskCacheStore d = new DiskCacheStore();
        if (null != dirName) {
            d.mDirectory = new File(ctx.getExternalCacheDir(), dirName);
        } else {
            d.mDirectory = ctx.getExternalCacheDir();
        }
        return d;
    }

    public static DiskCacheStore newInternal(Context ctx, String dirName) {
        DiskCacheStore d = new DiskCacheStore();
        if (null != dirName) {
            d.mDirectory = new File(ctx.getCacheDir(), dirName);
        } else {
            d.mDirectory = ctx.getCacheDir();
        }
        return d;
    }

    protected boolean write(ResponseCacheEntry entry, String key) {
        try {
            File f = new File(mDirectory, key + CACHE_EXTENSION);
            if (f.exists()) {
                f.delete();
            }
            // Recreates the directory when missing, e.g. a named subdirectory on first use or
            // after clear deleted it.
            f.getParentFile().mkdirs();
            Log.d("DISK", "file: " + f.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(f);
            try {
                // The timestamp goes first as 8 big-endian bytes, the same 8 bytes read takes
                // back.
                fos.write(longToBytes(entry.mDate));
                fos.write(entry.mData);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected ResponseCacheEntry read(String key) {
        try {
            File f = new File(mDirectory, key + CACHE_EXTENSION);
            if (!f.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(f);

            // file layout: 8-byte timestamp followed by the cached data
            byte[] dateArray = new byte[8];
            byte[] dataArray;
            try {
                // available() is taken before reading, so the data size is the file length minus
                // the 8 timestamp bytes; a file shorter than 8 bytes gives a negative size, which
                // throws and makes read return null.
                dataArray = new byte[fis.available() - 8];
                fis.read(dateArray, 0, 8);
                fis.read(dataArray, 0, fis.available());
            } finally {
                fis.close();
            }

            return new ResponseCacheEntry(dataArray, bytesToLong(dateArray));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean remove(String key) {
        File f = new File(mDirectory, key + CACHE_EXTENSION);

        return f.delete();
    }

    /**
     * Deletes the directory itself, not only its files, so the next write recreates it through
     * mkdirs.
     */
    public boolean clear() {
        return deleteDir(mDirectory);
    }

    private boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty directory; the first failure
        // stops the walk and returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    protected byte[] longToBytes(long x) {
        // Long.SIZE / Byte.SIZE is 64 / 8, so 8 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(x);
        return buffer.array();
    }

    protected long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        // flip resets the position to 0 so getLong reads back the bytes just put; bytes must hold
        // exactly 8.
        buffer.put(bytes);
        buffer.flip();
        return buffer.getLong();
    }
}
