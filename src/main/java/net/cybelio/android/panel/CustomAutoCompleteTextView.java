package net.cybelio.android.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * Takes its suggestions from a SimpleAdapter of row maps, as SearchEntries builds them; a picked
 * row puts its "username" into the field rather than the map's toString().
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		return ((HashMap<?, ?>) selectedItem).get("username").toString();
	}
}
