package net.cybelio.android.panel.edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.android.panel.Tag;
import net.cybelio.android.panel.TagCompletionView;

/**
 * Edits the blog's keywords as tokens. Save keeps them, comma separated, through Helper, where the
 * settings screen reads them (the count on return, the keywords when it saves the blog).
 */
public class AddTagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mib_account);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		if (getIntent().getStringExtra("PARAMS_CLASS_TITLE") != null) {
			setTitle(getIntent().getStringExtra("PARAMS_CLASS_TITLE"));
		}

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.container);
		switch (item.getItemId()) {
		case R.id.action_save:
			f.saveTags();
			finish();
			startPageAni(null, Type.fade_out);
			return true;
		case android.R.id.home:
			finish();
			startPageAni(null, Type.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startPageAni(null, Type.fade_out);
	}

	public static class PlaceholderFragment extends BaseFragment {
		private TagCompletionView completionView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_add_tag, container, false);
			completionView = (TagCompletionView) view.findViewById(R.id.tag_completion);
			String keyword = Helper.getKeyword(view.getContext());
			if (savedInstanceState == null && !TextUtils.isEmpty(keyword)) {
				for (String name : keyword.split(",")) {
					completionView.addObject(new Tag(name));
				}
			}
			return view;
		}

		/** Text still being typed becomes a token first. */
		public void saveTags() {
			completionView.performCompletion();
			String keyword = TextUtils.join(",", completionView.getObjects());
			Helper.setBlogKeyword(getContext(), keyword);
			Helper.setBlogKeywordTotal(getContext(), String.valueOf(completionView.getObjects().size()));
		}
	}
}
