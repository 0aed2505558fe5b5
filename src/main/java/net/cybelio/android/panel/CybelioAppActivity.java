package net.cybelio.android.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.cybelio.android.panel.edit.SettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CybelioAppActivity extends BaseActivity {

	/**
	 * Endpoint requested by GetApps; the body is parsed as a JSON object holding an "apps" array.
	 */
	private static String url = "https://api.apps.example/mobile/apps?os=android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the existing fragment, so adding one here
		// unconditionally would put a second fragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}

		// Window features must be requested before content is set, so this has to stay ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_pixnetapp);
	}

	public void showAcitonBar(Boolean b) {
		// A null Boolean throws here when it is unboxed.
		if (b) {
			getActionBar().show();
		} else {
			getActionBar().hide();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.container);
		final int id = item.getItemId();
		switch (id) {
		// finish runs first so this activity leaves the back stack, then SettingActivity is opened
		// with the fade-out transition.
		case android.R.id.home:
			finish();
			startPageAni(SettingActivity.class, Type.fade_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends BaseFragment {
		private PlaceholderFragment _this = this;
		private ListView list;
		private View myFragmentView;
		private BaseAdapter adapter;
		private ProgressDialog pDialog;
		/**
		 * Starts empty, so a failed or missing download leaves a list with zero rows.
		 */
		public JSONArray app = new JSONArray();
		private int currentPos;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			myFragmentView = inflater.inflate(R.layout.fragment_pixnetapp, container, false);
			// The fetch starts every time the view is created, so each view recreation downloads
			// again.
			new GetApps().execute();
			return myFragmentView;
		}

		private void startMainPage() {
			startActivity(new Intent(myFragmentView.getContext(), MainPageActivity.class));
			((Activity) myFragmentView.getContext()).finish();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// pDialog is always set by this point, because onPreExecute runs synchronously inside
			// execute() on the UI thread.
			pDialog.dismiss();
		}

		// Advances startDate itself until it reaches endDate
		public static long daysBetween(Calendar startDate, Calendar endDate) {  
		    long daysBetween = 0;   
		    // Counts one-day steps until start is no longer before end, so partial days round up.
		    // For example, Jan 1 10:00 to Jan 3 09:00 steps to Jan 2 10:00 (1) and Jan 3 10:00
		    // (2), then returns 2; start at or after end returns 0.
		    while (startDate.before(endDate)) {   
		      startDate.add(Calendar.DAY_OF_MONTH, 1);   
		      daysBetween++;   
		    }   
		    return daysBetween;   
		}   

		/**
		 * Async task class to get json by making HTTP call
		 * */
		private class GetApps extends AsyncTask<Void, Void, Void> {

			ArrayList<HashMap<String, String>> appList;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				pDialog = new ProgressDialog(myFragmentView.getContext());
				pDialog.setMessage("");
				// Back cannot close the dialog; onPostExecute or onDestroyView dismisses it.
				pDialog.setCancelable(false);
				pDialog.show();

			}

			@Override
			protected Void doInBackground(Void... arg0) {
				appList = new ArrayList<HashMap<String, String>>();
				// Creating service handler class instance
				HttpHandler sh = new HttpHandler();

				// The parsed array is stored on the fragment currently attached to R.id.container,
				// not on the enclosing instance.
				PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(
						R.id.container);
				// Making a request to url and getting response
				String jsonStr = sh.makeServiceCall(url, 1);

				Helper.log("Response: > " + jsonStr);

				// A null response parses nothing, so app keeps its previous value, which is
				// initially empty.
				if (jsonStr != null) {
					try {
						// A malformed body or a missing "apps" key throws JSONException, which is
						// only printed, leaving app unchanged.
						JSONObject jsonObj = new JSONObject(jsonStr);
						// Getting JSON Array node
						fragment.app = jsonObj.getJSONArray("apps");

					} catch (final JSONException e) {
						e.printStackTrace();
					}
				} else {
					Helper.log("ServiceHandler Couldn't get any data from the url");
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismiss the progress dialog
				if (pDialog.isShowing())
					pDialog.dismiss();

				/**
				 * Updating parsed JSON data into ListView
				 * */
				adapter = new BaseAdapter() {
					// Rows reuse convertView when one is passed in and inflate the layout only
					// when it is null.
					@SuppressLint({ "ViewHolder", "InflateParams" })
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						currentPos = position;
						if (convertView == null) {
                            convertView = View.inflate(myFragmentView.getContext(), R.layout.listitem_pixnetapp, null);
                        }

						TextView title = (TextView) convertView.findViewById(R.id.title);
						TextView description = (TextView) convertView.findViewById(R.id.description);
						try {
							// getString throws when "name" is missing, and the catch below then
							// skips the rest of this row; description and image use optString,
							// which does not throw for a missing key.
							title.setText(app.getJSONObject(position).getString("name"));
							description.setText(app.getJSONObject(position).optString("description"));
							NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.article_img);

							// Each call builds a Volley ImageLoader over Helper's shared request
							// queue and image cache; NetworkImageView then fetches the URL itself.
							img.setImageUrl(app.getJSONObject(position).optString("image"), new ImageLoader(Helper
									.getRequestQueue(myFragmentView.getContext()), Helper.getImageCache()));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return convertView;
					}

					@Override
					public int getCount() {
						// Row count follows the enclosing fragment's array.
						return app.length();
					}

					@Override
					public Object getItem(int arg0) {
						// Rows are never looked up through the adapter; the click handler indexes
						// the JSON array by position instead.
						return null;
					}

					@Override
					public long getItemId(int arg0) {
						return 0;
					}
				};
				list = (ListView) myFragmentView.findViewById(android.R.id.list);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, View v, int i, long id) {
						// Reads the clicked entry at index i from the fragment attached to
						// R.id.container.
						PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(
								R.id.container);

						// If package_name is missing this stays false, the store branch fails the
						// same lookup, intent stays null, and nothing is started.
						boolean isAppInstalled = false;
						try {
							isAppInstalled = appInstalledOrNot(fragment.app.getJSONObject(i).getString("package_name"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (isAppInstalled) {
							Intent launchIntent = null;

							try {
								// getLaunchIntentForPackage returns null for a package with no
								// launchable activity, in which case nothing starts.
								launchIntent = ((BaseActivity) myFragmentView.getContext()).getPackageManager()
										.getLaunchIntentForPackage(
												fragment.app.getJSONObject(i).getString("package_name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (launchIntent != null)
								startActivity(launchIntent);
							System.out.println("App already installed on your phone");

						} else {

							Intent intent = null;
							try {
								intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + fragment.app.getJSONObject(i).getString("package_name")));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								if (intent != null)
									startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}

							System.out.println("App is not installed on your phone");
						}
					}
				});
			}

			/**
			 * Whether getPackageInfo throws NameNotFoundException is the only signal used; the
			 * returned info is ignored.
			 */
			private boolean appInstalledOrNot(String packageName) {
				PackageManager pm = ((BaseActivity) myFragmentView.getContext()).getPackageManager();
				boolean app_installed = false;
				try {
					pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
					app_installed = true;
				} catch (PackageManager.NameNotFoundException e) {
					app_installed = false;
				}
				return app_installed;
			}

		}
	}

}
