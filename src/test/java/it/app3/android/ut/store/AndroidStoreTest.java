/*
 * Checks that objects and byte files stored as Persistent by one AndroidStore can be read by a
 * second store built on the same context. It also checks that the Memory type does not see them,
 * and that a removal made through one store is seen by the other.
 */
package it.app3.android.ut.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void persistentEntriesOutliveTheStoreThatWroteThem() {
        AndroidStore store = new AndroidStore(context);
        List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        store.storeObject("list", list, AndroidStore.StoreType.Persistent);
        store.storeFile("user", new byte[]{1, 2, 3}, AndroidStore.StoreType.Persistent);
        // The assertion below still expects only "a" and "b", so the stored value must not follow
        // later changes to the caller's list.
        list.add("c");

        AndroidStore restarted = new AndroidStore(context);
        assertEquals(Arrays.asList("a", "b"), restarted.loadObject("list", AndroidStore.StoreType.Persistent));
        assertArrayEquals(new byte[]{1, 2, 3}, restarted.loadFile("user", AndroidStore.StoreType.Persistent));
        // Memory is a separate place: a name stored only as Persistent is absent there.
        assertNull(restarted.loadObject("list", AndroidStore.StoreType.Memory));

        restarted.removeObject("list", AndroidStore.StoreType.Persistent);
        restarted.removeFile("user", AndroidStore.StoreType.Persistent);
        // These reads go through the first store, so removal must act on the shared persistent
        // storage, not on per-instance state.
        assertNull(store.loadObject("list", AndroidStore.StoreType.Persistent));
        assertNull(store.loadFile("user", AndroidStore.StoreType.Persistent));
    }
}
