/*
 * Routes every object and file call through one private store/load pair that removing also uses,
 * by storing null data. Memory entries go to static maps that every instance shares. Persistent
 * entries go to files under store/objects or store/files in the app's files directory. Objects
 * pass through Java serialization on the way in and out. Building an instance only computes paths,
 * so any call order works.
 */
package it.app3.android.ut.store;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store of objects and files. Persistent entries are written under the app's files
 * directory and survive a restart of the app; Memory entries live as long as the process.
 * Objects are kept serialized, so a load gives a copy and changes count only once stored again.
 * A missing or unreadable entry loads as null.
 */
public class AndroidStore {

	public enum StoreType {
		Memory, Persistent
	}

	/**
	 * Objects and files have separate maps and directories, so an object and a file may use the
	 * same key without clashing.
	 */
	private static final Map<String, byte[]> memoryObjects = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> memoryFiles = new HashMap<String, byte[]>();

	private final File objectsDir;
	private final File filesDir;

	/**
	 * Only paths are built here; the directories are created by the first Persistent store.
	 */
	public AndroidStore(Context context) {
		File root = new File(context.getFilesDir(), "store");
		objectsDir = new File(root, "objects");
		filesDir = new File(root, "files");
	}

	public void storeObject(String key, Object object, StoreType type) {
		// A null object removes the entry instead of storing a serialized null.
		storeFile(key, object == null ? null : toBytes(object), objectsDir, memoryObjects, type);
	}

	public Object loadObject(String key, StoreType type) {
		byte[] bytes = loadFile(key, objectsDir, memoryObjects, type);
		if (bytes == null) {
			return null;
		}
		try {
			// Corrupt bytes or a class that no longer reads back are turned into null, the same
			// result as a missing entry.
			return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void removeObject(String key, StoreType type) {
		storeFile(key, null, objectsDir, memoryObjects, type);
	}

	public void storeFile(String name, byte[] data, StoreType type) {
		storeFile(name, data, filesDir, memoryFiles, type);
	}

	public byte[] loadFile(String name, StoreType type) {
		return loadFile(name, filesDir, memoryFiles, type);
	}

	public void removeFile(String name, StoreType type) {
		storeFile(name, null, filesDir, memoryFiles, type);
	}

	/**
	 * Null data removes the entry.
	 */
	private static void storeFile(String name, byte[] data, File dir, Map<String, byte[]> memory, StoreType type) {
		// The maps are static and shared, hence the lock. The array itself is put in the map, not
		// a copy, so changing it after storeFile changes the stored entry.
		if (type == StoreType.Memory) {
			synchronized (memory) {
				if (data == null) {
					memory.remove(name);
				} else {
					memory.put(name, data);
				}
			}
			return;
		}
		File file = new File(dir, name);
		if (data == null) {
			// The result of delete is ignored, so removing an absent file does nothing.
			file.delete();
			return;
		}
		// A write error is only printed, never reported to the caller.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] loadFile(String name, File dir, Map<String, byte[]> memory, StoreType type) {
		if (type == StoreType.Memory) {
			synchronized (memory) {
				return memory.get(name);
			}
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// Reads in 4096-byte chunks until end of stream, so the whole file ends up in
				// memory.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] toBytes(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			// Writing an object that isn't Serializable raises an IOException, so storeObject
			// fails here with an unchecked exception, while load and file errors return null.
			throw new RuntimeException(e);
		}
	}

}
