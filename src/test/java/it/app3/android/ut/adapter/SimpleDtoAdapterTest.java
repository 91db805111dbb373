/*
 * Checks SimpleDtoAdapter with a minimal model and DTO. Each DTO builds its own row view tagged
 * with getViewTag and fills it from its model. The adapter reuses a convertView whose tag matches
 * and builds a new view otherwise, reports when the last position is requested, and removes items
 * by the id their DTO returns.
 */
package it.app3.android.ut.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleDtoAdapterTest {

    /**
     * A minimal model holding the id and name that the DTO shows and removes by.
     */
    static class Town extends AbstractModel {
        final int id;
        final String name;

        Town(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * item is the Town passed to the super constructor.
     */
    static class TownDto extends AbstractDto<Town> {
        TownDto(Town town) {
            super(town);
        }

        public View createView(Context context, SimpleDtoAdapter<Town, AbstractDto<Town>> adapter) {
            TextView view = new TextView(context);
            view.setId(android.R.id.text1);
            // The tag marks which kind of row this view is; getView compares it to decide whether
            // a convertView can be reused.
            view.setTag(getViewTag());
            return view;
        }

        public void fillView(Context context, View v, SimpleDtoAdapter<Town, AbstractDto<Town>> adapter) {
            // fillField writes the name into the view with id text1, which is the TextView itself
            // here.
            fillField(v, android.R.id.text1, item.name);
        }

        /**
         * removeItemById matches items against this value.
         */
        public int getId() {
            return item.id;
        }
    }

    @Test
    public void dtosFillTheirViewsAndTheEndIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        SimpleDtoAdapter<Town, TownDto> adapter = new SimpleDtoAdapter<Town, TownDto>(activity);
        adapter.add(new TownDto(new Town(1, "Milano")));
        adapter.add(new TownDto(new Town(2, "Roma")));
        final int[] ends = {0}, changes = {0};
        adapter.setOnEndReachedListener(() -> ends[0]++);
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });

        // Position 0 is not the last of two, so the end listener has not fired yet.
        View first = adapter.getView(0, null, list);
        assertEquals("Milano", ((TextView) first).getText().toString());
        assertEquals(0, ends[0]);
        // The convertView's tag matches, so the same view comes back refilled with the second
        // name, and position 1, the last, fires the end listener.
        assertSame(first, adapter.getView(1, first, list));
        assertEquals("Roma", ((TextView) first).getText().toString());
        assertEquals(1, ends[0]);
        View otherType = new TextView(activity);
        // A tag of 1 does not match the DTO's view tag, so getView builds a new view instead of
        // reusing this one.
        otherType.setTag(1);
        assertNotSame(otherType, adapter.getView(0, otherType, list));

        // Removes the DTO whose getId is 1, so one item remains.
        adapter.removeItemById(1);
        adapter.postNotifyDataSetChanged(activity);
        // The observer has seen exactly one change by this line, with no looper idle in between.
        assertEquals(1, changes[0]);
        assertEquals("Roma", adapter.getModels().get(0).name);
        assertEquals(1, adapter.getCount());
    }
}
