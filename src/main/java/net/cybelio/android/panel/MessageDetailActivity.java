/*
 * Shows one or more comments passed in the launching intent's data extra. One comment gets a
 * single detail fragment; several get an expandable list grouped by article, where only one group
 * stays open at a time. parseData fills groupList and dataList in onCreate, and both fragments
 * read those two fields in onActivityCreated. The activity also sends a comments request for all
 * the ids, and its reply button opens ReplyActivity with the same ids. Tapping an author or an
 * article title asks for confirmation, then opens the URL held in the tapped view's tag in a
 * browser.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libs.common.utils.DisplayUtil;

import net.cybelio.android.panel.view.MultiMessageListItemView;
import net.cybelio.android.panel.view.SingleMessageDetailListItemView;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageDetailActivity extends Activity {
	/**
	 * These keys name the fields of each comment map in the data extra. The three article keys are
	 * also the keys of the group maps that parseData builds.
	 */
	public static final String PARAMS_ARTICLE_ID = "article_id";
	public static final String PARAMS_ARTICLE_TITLE = "article_title";
	public static final String PARAMS_ARTICLE_LINK = "article link";

	public static final String PARAMS_IS_MULTI = "is_multidata";
	public static final String PARAMS_ID = "id";
	public static final String PARAMS_AUTHOR = "author";
	public static final String PARAMS_DATA = "data";

	public static final String PARAMS_USER_ICON = "user_icon";
	public static final String PARAMS_USER_LINK = "user link";
	public static final String PARAMS_IS_OPEN = "is_open";
	public static final String PARAMS_TIME = "time";
	public static final String PARAMS_BODY = "body";
	public static final String PARAMS_REPLY = "reply";

	/**
	 * Holds one map per distinct article id, in the order each id first appears in the data extra.
	 */
	public List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
	/**
	 * Maps each article id to its comments, in their input order. Every id in groupList has an
	 * entry here.
	 */
	public HashMap<String, List<HashMap<String, String>>> dataList = new HashMap<String, List<HashMap<String, String>>>();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Fades in the screen being returned to and slides this one out to the right.
		overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
	};

	@Override
	public boolean onNavigateUp() {
		// Sends Up through the back path so that it gets the same exit animation.
		onBackPressed();
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		getActionBar().setDisplayShowHomeEnabled(false);

		// Each element is one comment map keyed by the PARAMS_ constants. Its size decides which
		// fragment is shown.
		final ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra(PARAMS_DATA);

		Fragment fragment;

		if (data.size() == 1) {
			fragment = new MessageDetailFragment();
		} else {
			fragment = new MultiMessageDetailFragment();
		}

		// After a recreation the FragmentManager restores the fragment itself, so it is added only
		// on first creation. parseData still runs every time because the activity's fields start
		// out empty.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
		// The fragment transaction commits asynchronously, so the grouped lists are filled before
		// the fragment's onActivityCreated reads them.
		parseData(data);

		CybelioApiHelper apiHelper = CYBELIO.getApiHelper(this, new CybelioApiResponseListener() {
			@Override
			public void onError(String error, String errorNote) {
				Helper.log("error:" + error + "code :" + errorNote);
				if (error.compareTo("The access token provided is invalid") == 0) {
					Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(getApplicationContext()), getApplicationContext(),
							new Helper.RefreshCallback() {

								@Override
								public void onRefreshCallBack() {

								}
							});
				}
			}

			@Override
			public boolean onDataResponse(BasicResponse response) {
				return true;
			}
		});

		// Joins the ids with commas; the length check skips the leading comma. For example, ids 12
		// and 15 give "12,15".
		String ids = "";
		for (Map<String, String> item : data) {
			if (ids.length() > 0) {
				ids += ",";
			}
			ids += item.get(PARAMS_ID);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("api_version", "2"));

		// The blogger name is set only when at least one id exists, but the request below is sent
		// in either case.
		if (ids.length() > 0) {
			apiHelper.setBloggerName(Helper.getUserId(this));
		}
		apiHelper.performAPIRequest(false, "https://emma.cybelio.cc/blog/comments/" + ids, null, params);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), ReplyActivity.class);

				// Collects the id of every shown comment, in data order, for ReplyActivity.
				int size = data.size();
				String[] ids = new String[size];
				for (int i = 0; i < size; i++) {
					ids[i] = data.get(i).get(PARAMS_ID);
				}
				// Prefill the reply draft with the existing reply of a single comment
				if (size == 1 && TextUtils.isEmpty(Helper.getPrefString(MessageDetailActivity.this, ReplyActivity.PARAMS_REPLY_CONTENT, null))) {
					// A stored draft is never overwritten. The existing reply is written only when
					// the draft preference is empty and the reply itself is non-empty.
					String content = data.get(0).get(PARAMS_REPLY);
					if (!TextUtils.isEmpty(content)) {
						
						Helper.putPrefString(MessageDetailActivity.this, ReplyActivity.PARAMS_REPLY_CONTENT, content);
					}
				}
				intent.putExtra(ReplyActivity.PARAMS_IDS, ids);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}

		};

		// The reply button is the view with android.R.id.button1 in activity_message_detail.
		ImageButton btnReply = (ImageButton) findViewById(android.R.id.button1);
		btnReply.setOnClickListener(listener);
	}

	// Groups the comments by article
	private void parseData(ArrayList<HashMap<String, String>> data) {
		// Title and link of a group come from the first comment seen for that article. For
		// example, article ids A, B, A give groupList [A, B], with A mapped to the first and third
		// comments and B to the second.
		for (HashMap<String, String> itemData : data) {
			String articleId = itemData.get(PARAMS_ARTICLE_ID);
			if (!dataList.containsKey(articleId)) {
				Map<String, String> itemGroup = new HashMap<String, String>();
				itemGroup.put(PARAMS_ARTICLE_ID, articleId);
				itemGroup.put(PARAMS_ARTICLE_TITLE, itemData.get(PARAMS_ARTICLE_TITLE));
				itemGroup.put(PARAMS_ARTICLE_LINK, itemData.get(PARAMS_ARTICLE_LINK));
				groupList.add(itemGroup);

				List<HashMap<String, String>> subData = new ArrayList<HashMap<String, String>>();
				subData.add(itemData);
				dataList.put(articleId, subData);
			} else {
				dataList.get(articleId).add(itemData);
			}
		}
	}

	/**
	 * Shows the single comment when the data extra holds exactly one item.
	 */
	public static class MessageDetailFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			return inflater.inflate(R.layout.fragment_message_detail, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			MessageDetailActivity activity = (MessageDetailActivity) getActivity();
			// With one item there is one group with one comment, so index 0 of each list is that
			// comment.
			HashMap<String, String> item = activity.dataList.get(activity.groupList.get(0).get(PARAMS_ARTICLE_ID)).get(0);

			// The cast relies on the root of fragment_message_detail being a
			// SingleMessageDetailListItemView.
			SingleMessageDetailListItemView detailView = (SingleMessageDetailListItemView) getView();
			detailView.setTitle(item.get(PARAMS_ARTICLE_TITLE));
			detailView.getUserIcon().setImageUrl(item.get(PARAMS_USER_ICON),
					Helper.getImageLoader(Helper.getRequestQueue(activity)));
			// setType receives true whenever is_open is anything other than "1".
			detailView.setType(!item.get(PARAMS_IS_OPEN).equals("1"));
			detailView.setName(item.get(PARAMS_AUTHOR));
			// The time value must parse as a long, and Helper.formatTime formats it.
			detailView.setTime(Helper.formatTime(Long.parseLong(item.get(PARAMS_TIME))));
			detailView.setSummary(item.get(PARAMS_BODY));

			String articleLink = item.get(PARAMS_ARTICLE_LINK);
			// The title becomes clickable only when a link exists. Its tag carries the URL that
			// articleClickListener opens.
			if (!TextUtils.isEmpty(articleLink)) {
				detailView.getTitle().setTag(articleLink);
				detailView.getTitle().setOnClickListener(((MessageDetailActivity) getActivity()).articleClickListener);
			}
			
			String userlink = item.get(PARAMS_USER_LINK);
			// Both the name and the icon carry the author link and open it through
			// userClickListener.
			if (!TextUtils.isEmpty(userlink)) {
				detailView.getName().setTag(userlink);
				detailView.getUserIcon().setTag(userlink);
				detailView.getName().setOnClickListener(((MessageDetailActivity) getActivity()).userClickListener);
				detailView.getUserIcon().setOnClickListener(((MessageDetailActivity) getActivity()).userClickListener);
			}
		}
	}

	/**
	 * Shows several comments in an ExpandableListView, with one group per article and that
	 * article's comments as children.
	 */
	public static class MultiMessageDetailFragment extends Fragment {
		private ExpandableListView listView;
		private ExpandableListAdapter adapter;
		/**
		 * Starts at 0 and always holds the last expanded group.
		 */
		private int expandedGroupPosition;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_multi_message_detail, container, false);
			listView = (ExpandableListView) view.findViewById(android.R.id.list);

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Keep only one group expanded at a time
			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					// For example, expanding group 2 while group 0 is open collapses 0 and records
					// 2. Expanding the group already recorded collapses nothing.
					if (expandedGroupPosition != groupPosition) {
						listView.collapseGroup(expandedGroupPosition);
					}

					expandedGroupPosition = groupPosition;
				}
			});

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			final MessageDetailActivity activity = (MessageDetailActivity) getActivity();
			adapter = new BaseExpandableListAdapter() {

				@Override
				public boolean hasStableIds() {
					return false;
				}

				@Override
				public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
					// convertView is ignored and a new view is inflated each time, so the margins
					// and listeners below are always set from scratch.
					convertView = View.inflate(getActivity(), R.layout.listgroup_multi_msg_detail, null);
					View border = convertView.findViewById(R.id.border);
					// The border shows only on collapsed groups.
					if (isExpanded) {
						border.setVisibility(View.GONE);
					} else {
						border.setVisibility(View.VISIBLE);
					}

					TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
					title.setText(getGroup(groupPosition).get(PARAMS_ARTICLE_TITLE));
					title.setClickable(false);
					title.setFocusable(false);

					// Converts 32 dp to pixels for the current screen.
					int dip_32 = DisplayUtil.dp2px(32, getResources());
					// An expanded title moves down 32 dp, and tapping it opens the article link if
					// there is one. A collapsed title has no margin, and tapping it expands its
					// group.
					if (isExpanded) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
						params.setMargins(0, dip_32, 0, 0);
						title.setLayoutParams(params);

						String articleLink = getGroup(groupPosition).get(PARAMS_ARTICLE_LINK);
						if (!TextUtils.isEmpty(articleLink)) {
							title.setTag(articleLink);
							title.setOnClickListener(((MessageDetailActivity) getActivity()).articleClickListener);
						} else {
							// Clears any listener, so a title without a link does nothing when
							// tapped.
							title.setOnClickListener(null);
						}
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
						params.setMargins(0, 0, 0, 0);
						title.setLayoutParams(params);
						title.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								listView.expandGroup(groupPosition);
							}
						});
					}

					return convertView;
				}

				@Override
				public long getGroupId(int groupPosition) {
					return 0;
				}

				@Override
				public int getGroupCount() {
					// There is one group per distinct article, as collected by parseData.
					return activity.groupList.size();
				}

				@Override
				public Map<String, String> getGroup(int groupPosition) {
					return activity.groupList.get(groupPosition);
				}

				@Override
				public boolean isChildSelectable(int groupPosition, int childPosition) {
					return false;
				}

				@Override
				public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
						ViewGroup parent) {
					MultiMessageListItemView itemView = null;
					// Child rows reuse convertView, so every field below is set again for the
					// current comment.
					if (convertView == null) {
						itemView = (MultiMessageListItemView) View.inflate(getActivity(), R.layout.listitem_multi_msg_detail, null);
					} else {
						itemView = (MultiMessageListItemView) convertView;
					}
					Map<String, String> item = getChild(groupPosition, childPosition);
					itemView.getUserIcon().setImageUrl(item.get(PARAMS_USER_ICON),
							Helper.getImageLoader(Helper.getRequestQueue(getActivity())));
					itemView.setType(!item.get(PARAMS_IS_OPEN).equals("1"));
					itemView.setName(item.get(PARAMS_AUTHOR));
					itemView.setSummary(item.get(PARAMS_BODY));
					itemView.setTime(Helper.formatTime(Long.parseLong(item.get(PARAMS_TIME))));

					if (!TextUtils.isEmpty(item.get(PARAMS_USER_LINK))) {
						itemView.getName().setTag(item.get(PARAMS_USER_LINK));
						itemView.getUserIcon().setTag(item.get(PARAMS_USER_LINK));
						itemView.getName().setOnClickListener(((MessageDetailActivity) getActivity()).userClickListener);
						itemView.getUserIcon().setOnClickListener(((MessageDetailActivity) getActivity()).userClickListener);
					} else {
						// Clears the tags so that a reused row keeps no earlier author's link.
						// userClickListener returns at once on a null tag.
						itemView.getName().setTag(null);
						itemView.getUserIcon().setTag(null);
					}
					return itemView;
				}

				@Override
				public long getChildId(int groupPosition, int childPosition) {
					return 0;
				}

				@Override
				public Map<String, String> getChild(int groupPosition, int childPosition) {
					// Looks up the group's article id, then takes the comment at childPosition
					// from that article's list in dataList.
					return activity.dataList.get(getGroup(groupPosition).get(PARAMS_ARTICLE_ID)).get(childPosition);
				}

				@Override
				public int getChildrenCount(int groupPosition) {
					return activity.dataList.get(getGroup(groupPosition).get(PARAMS_ARTICLE_ID)).size();
				}
			};
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Shows a confirmation dialog and, on OK, opens the tapped view's tag as a URL with
	 * ACTION_VIEW. Cancel just closes the dialog.
	 */
	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A null tag means the view has no link, so no dialog is shown.
			if (v.getTag() == null) {
				return;
			}
			new AlertDialog.Builder(MessageDetailActivity.this)
					.setTitle("查看他的部落格？")
					.setMessage("將會開啟瀏覽器")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							// The URL is read from the view's tag at the moment OK is pressed.
							i.setData(Uri.parse(v.getTag().toString()));
							startActivity(i);
						}
					}).setNegativeButton(android.R.string.cancel, null).create().show();
		}
	};
	/**
	 * Works like userClickListener but for article titles, which get their tags in the fragments
	 * above.
	 */
	private View.OnClickListener articleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (v.getTag() == null) {
				return;
			}
			new AlertDialog.Builder(MessageDetailActivity.this).setTitle("查看部落格文章？").setMessage("將會開啟瀏覽器")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(v.getTag().toString()));
							startActivity(i);
						}
					}).setNegativeButton(android.R.string.cancel, null).create().show();
		}
	};
}
