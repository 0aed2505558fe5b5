package net.cybelio.android.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

/**
 * A text field that turns each typed keyword into a token; a comma or the end of typing
 * completes one.
 */
public class TagCompletionView extends TokenCompleteTextView<Tag> {

	public TagCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForObject(Tag tag) {
		TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_token, null);
		view.setText(tag.toString());
		return view;
	}

	@Override
	protected Tag defaultObject(String completionText) {
		return new Tag(completionText);
	}
}
