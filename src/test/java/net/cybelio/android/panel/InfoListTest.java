/*
 * Checks that InfoList shows the names written straight into DbAdapter's info table, in the order
 * they were inserted, by reading the name view of each adapter row.
 */
package net.cybelio.android.panel;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoListTest {
	static void saveNames(String... names) {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		for (String name : names) {
			ContentValues values = new ContentValues();
			values.put(DbAdapter.KEY_NAME, name);
			values.put(DbAdapter.KEY_EMAIL, name.toLowerCase() + "@mail.example");
			db.getWritableDatabase().insert(DbAdapter.TABLE_INFO, null, values);
		}
		db.close();
	}

	@Test
	public void listsTheStoredNamesInOrder() {
		saveNames("Alice", "Bob");
		InfoList activity = Robolectric.buildActivity(InfoList.class).setup().get();

		ListAdapter adapter = activity.getListView().getAdapter();
		assertEquals(2, adapter.getCount());
		String[] shown = new String[2];
		for (int i = 0; i < 2; i++)
			shown[i] = ((TextView) adapter.getView(i, null, activity.getListView()).findViewById(R.id.userNameText)).getText().toString();
		assertEquals("Alice", shown[0]);
		assertEquals("Bob", shown[1]);
	}
}
