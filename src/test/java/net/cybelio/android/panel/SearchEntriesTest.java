/*
 * Checks the search screen's name suggestions. Three names are stored through
 * InfoListTest.saveNames and SearchEntries is opened. Typing "a" must offer "Alice" and "alan", in
 * stored order and whatever their case, but not "Bob". Choosing the second row must then put
 * "alan" in the field.
 */
package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEntriesTest {
	@Test
	public void suggestsStoredNamesAfterOneLetter() throws Exception {
		InfoListTest.saveNames("Alice", "Bob", "alan");
		SearchEntries activity = Robolectric.buildActivity(SearchEntries.class).setup().get();
		final CustomAutoCompleteTextView field = (CustomAutoCompleteTextView) activity.findViewById(R.id.autocomplete);
		// The adapter is attached asynchronously, so the test polls while the main looper runs.
		waitFor(() -> field.getAdapter() != null);
		assertNotNull(field.getAdapter());

		field.requestFocus();
		field.setText("a");
		final ListAdapter suggestions = field.getAdapter();
		waitFor(() -> suggestions.getCount() == 2);
		assertEquals(2, suggestions.getCount());
		// Each suggestion is a Map whose "username" key holds the name.
		assertEquals("Alice", ((Map<?, ?>) suggestions.getItem(0)).get("username"));
		assertEquals("alan", ((Map<?, ?>) suggestions.getItem(1)).get("username"));

		field.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		field.setListSelection(1);
		field.performCompletion();
		assertEquals("alan", field.getText().toString());
	}
}
