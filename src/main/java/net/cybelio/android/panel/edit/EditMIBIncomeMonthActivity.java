/*
 * Shows daily income charts for one MIB blog ad position. The activity hosts a fragment that loads
 * MIB info through the CYBELIO SDK. From the returned JSON it keeps the daily history and three
 * named ad positions. Choosing a position in spinner2 runs historyJsonProceress, which fills
 * shared fields with this and last month and week series, writes the position totals and wires
 * spinner1. Choosing a period in spinner1 redraws the LineGraph through createLineChart, plotting
 * a main series over a comparison series. Tapping a point shows a toast with its day and value.
 */
package net.cybelio.android.panel.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Analytics;
import net.cybelio.sdk.response.MIB;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the chart fragment and handles action-bar navigation, using BaseActivity's startPageAni
 * for the page transitions.
 */
public class EditMIBIncomeMonthActivity extends BaseActivity {

	/**
	 * Adds the fragment only on a fresh start; after a restore the fragment manager re-creates the
	 * fragment it already holds, so adding it again would stack a second copy in the container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mib_income_month);
		getActionBar().setDisplayShowHomeEnabled(false);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_status, menu);
		return true;
	}

	/**
	 * Both handled items close this screen before starting the transition, so the user does not
	 * come back to it through the back stack.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings:
			this.finish();
			// Opens SettingActivity with a fade-in and the title text passed along with it.
			startPageAni(SettingActivity.class, Type.fade_in, "帳戶管理");
			return true;
		case android.R.id.home:
			this.finish();
			// A null target with fade_out plays only the closing animation for the home button.
			startPageAni(null, Type.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * super.onBackPressed finishes the activity first, then the fade-out transition is played.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startPageAni(null, BaseActivity.Type.fade_out);// 過場動畫
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends BaseFragment {

		/**
		 * Lets the anonymous listeners call BaseFragment methods such as hideLoading and
		 * showTimeout on this fragment without qualifying the outer class.
		 */
		private PlaceholderFragment self = this;
		private View myFragmentView;
		private JSONArray otherDataa;
		private JSONArray blogData;
		private JSONObject blogDataSliderbar, blogDataVideo, blogDataUnfold;
		/**
		 * Static, so it is shared by every instance. Each point tap cancels the previous toast
		 * through it before a new one is shown.
		 */
		static Toast toast;
		/**
		 * Read from the launching intent; it decides whether spinner1 lists "本月" or "上月" first,
		 * and so which chart is drawn first.
		 */
		private BaseActivity.Month monthType;
		private LineGraph lineChart;
		/**
		 * Created with the fragment for the first chart; createLineChart replaces both lines on
		 * every later call so points do not pile up on old lines.
		 */
		private Line line = new Line();
		private Line line2 = new Line();
		private LinePoint point, point2;
		private JSONArray mibHistoryData, articleData;
		/**
		 * Per-day values kept as strings and parsed to floats only when plotted. Index 0 is day 1
		 * for the month lists and the oldest day for the week lists. All four are set by
		 * historyJsonProceress and read by the spinner and point-click listeners.
		 */
		private ArrayList<String> thisMonthData, lastMonthData, lastWeekData, thisWeekData;
		/**
		 * Day-of-month numbers that run parallel to the week data lists; the tap toast uses them
		 * because a week can span two months.
		 */
		private ArrayList<Integer> lastWeekDate, thisWeekDate;
		
		public PlaceholderFragment() {
		}

		/**
		 * Draws the comparison series otherData (light blue) first and the main series thisData
		 * (dark blue) second, both on the graph found in view. Point x runs from 1, so x equals
		 * the day number for month lists and the position for week lists. A null list is simply
		 * not drawn.
		 */
		private void createLineChart(final ArrayList<String> thisData, ArrayList<String> otherData, View view) {
			// 宣告線段
			if (lineChart != null) {
				// On a redraw the old lines are removed from the graph and fresh Line objects are
				// made; without this, the new points would be appended to the lines of the
				// previous chart.
				lineChart.removeAllLines();
				line = null;
				line2 = null;
				point = null;
				point2 = null;
				lineChart = null;
				line = new Line();
				line2 = new Line();
			}
			line.setUsingDips(true);
			line.setShowingPoints(true);
			line.setStrokeWidth(2);
			line2.setUsingDips(true);
			line2.setShowingPoints(true);
			line2.setStrokeWidth(2);

			// 另一條資料

			if (otherData != null) {
				// Example: for a 30-entry list, x runs 1..30 and point x takes entry x-1.
				for (int i = 1; i <= otherData.size(); i++) {
					point = new LinePoint();
					point.setX(i);
					point.setY(Float.parseFloat(otherData.get(i - 1)));

					line.addPoint(point);
					point.setColor(0xFFBFDDF1);
					line.setColor(0xFFBFDDF1);
					Log.d("random" + String.valueOf(i), String.valueOf(point.getY()));
				}
			}
			lineChart = (LineGraph) view.findViewById(R.id.line_chart);
			lineChart.setMode(2);
			if (otherData != null) {
				lineChart.addLine(line);
				// The y range is reset after each added line, so it spans from 0 to the highest
				// value of every line added so far.
				lineChart.setRangeY(0, lineChart.getMaxY());
			}
			lineChart.setUsingDips(true);
			// 主資料
			if (thisData != null) {
				for (int i = 1; i <= thisData.size(); i++) {
					point2 = new LinePoint();
					point2.setX(i);
					point2.setY(Float.parseFloat(thisData.get(i - 1)));

					line2.addPoint(point2);
					point2.setColor(0xFF0772BA);
					line2.setColor(0xFF0772BA);
					Log.d("random" + String.valueOf(i), String.valueOf(point2.getY()));
				}
			}

			if (thisData != null) {
				// Added after the comparison line, so when both lists are given the main line is
				// line index 1.
				lineChart.addLine(line2);
				lineChart.setRangeY(0, lineChart.getMaxY());
			}

			lineChart.setUsingDips(true);
			// The listener compares thisData against the fields by reference. That works because
			// the spinner1 handler always passes the field objects themselves.
			lineChart.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
							
							@Override
							public void onClick(int lineIndex, int pointIndex) {
								String temp = null;
								// Default label for month charts: point index 0 is day 1.
								int dateX = pointIndex+1;
								Helper.log("lineIndex="+lineIndex);
								
								if(lineIndex==0&&lastMonthData!=null){
									if(thisData == thisMonthData){//判斷這對資料目前本月報表還上月
										temp = lastMonthData.get(pointIndex);
										 
									}else if(thisData == lastMonthData){
										temp = thisMonthData.get(pointIndex);							
									}
									// For week charts the label comes from the date list, because
									// the seven points may cross a month boundary.
									if(thisData==thisWeekData){
										temp = lastWeekData.get(pointIndex);
										dateX=lastWeekDate.get(pointIndex);
									} else if(thisData==lastWeekData){
										temp = thisWeekData.get(pointIndex);
										dateX=thisWeekDate.get(pointIndex);
									}										
								}else{
									if(thisData==thisMonthData){
										temp = thisMonthData.get(pointIndex);
									}else if(thisData==lastMonthData){
										temp = lastMonthData.get(pointIndex);
									}
									if(thisData==lastWeekData){
										temp = lastWeekData.get(pointIndex);
										dateX=lastWeekDate.get(pointIndex);
									} else if(thisData==thisWeekData){
										temp = thisWeekData.get(pointIndex);
										dateX=thisWeekDate.get(pointIndex);
									}								
								}
								if (toast != null) {
									toast.cancel();
								}
								boolean haveExisted = false;
								// Before Honeycomb an existing toast is reused by changing its
								// text; on later versions a new toast is made for every tap after
								// the old one is cancelled.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									haveExisted = true;
								}
								if ((toast == null && haveExisted == true) || haveExisted == false) {
									// The application context is used so the toast does not hold a
									// reference to the activity.
									toast = Toast.makeText(myFragmentView.getContext().getApplicationContext(), dateX + "日 =" + temp, Toast.LENGTH_SHORT);
								}
								if (toast != null && haveExisted == true) {
									toast.setText(dateX + "日 =" + temp);
								}
								toast.show();
							}
					});			
		}

		/**
		 * Shows the loading indicator before the request; onGetMIBInfo hides it when the data
		 * arrives.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
			self.addLoading();
			self.showLoading();
			myFragmentView = inflater.inflate(R.layout.fragment_edit_mib_income_month, container, false);
			Activity activity = (Activity) myFragmentView.getContext();
			// The MIB tab's "本月累積" row opens this screen with that label, which means this month.
			monthType = "本月累積".equals(activity.getIntent().getStringExtra("PARAMS_CLASS_TITLE")) ? BaseActivity.Month.thisMonth
					: (BaseActivity.Month) activity.getIntent().getSerializableExtra("PARAMS_MONTH_TYPE");
			// monthType must be set before this call, because the later switch in
			// historyJsonProceress reads it.
			getMibInfo();
			return myFragmentView;
		}

		/**
		 * Requests MIB info through the SDK. The response callback parses the JSON and fills
		 * spinner2, which then draws everything else. On an invalid access token the refresh flow
		 * runs, and after the refresh this method is called again.
		 */
		private void getMibInfo() {
			CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
				@Override
				public void onError(String message, String code) {
					Helper.log("error:" + message + "code :" + code);
					Activity context = (Activity) myFragmentView.getContext();
					// A network failure only shows a read-failed dialog and returns early. For
					// other errors no dialog is shown once the activity is finishing. Otherwise
					// the dialog uses the mapped message for the code, or the raw message.
					if (code == null && message == "網路連線失敗") {
						dialog("讀取失敗", "網路連線失敗");
						return;
					} else if (context.isFinishing()) {

					} else if (Helper.getErrMsg(code) != null) {
						dialog("儲存失敗", Helper.getErrMsg(code));
					} else {
						dialog("儲存失敗", "輸入資料有誤! " + "\n" + message);
					}

					// This check runs after the dialog, so the user still sees the error while the
					// token is refreshed and the request retried.
					if (message.compareTo("The access token provided is invalid") == 0) {
						// 走 refresh token 流程
						Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(),
								new Helper.RefreshCallback() {
									@Override
									public void onRefreshCallBack() {
										getMibInfo();
									}
								});
					}
					super.onError(message, code);
				}

				@Override
				public void onGetMIBInfo(MIB mibInfo) {
					// The loading indicator is hidden before parsing, so it is also gone when the
					// raw data is null or the JSON fails.
					self.hideLoading();
					super.onGetMIBInfo(mibInfo);
					if (mibInfo.getRawData() != null) {
						try {
							JSONObject data = new JSONObject(mibInfo.getRawData());
							Helper.log(String.valueOf(mibInfo.getRawData()));
							// Expected shape: mib.blog.positions.blog is an array of named
							// positions and mib.history.data is an array of objects with date and
							// value. A missing key raises JSONException, which leads to the
							// timeout view.
							blogData = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog");
							mibHistoryData = data.getJSONObject("mib").getJSONObject("history").getJSONArray("data");
							// Only three names are kept. A position that is not in the array
							// leaves its field null, and historyJsonProceress then shows zero
							// totals for it.
							for (int i = 0; i < blogData.length(); i++) {
								if (blogData.getJSONObject(i).getString("name").equals("影音廣告")) {
									blogDataVideo = blogData.getJSONObject(i);
								} else if (blogData.getJSONObject(i).getString("name").equals("側欄廣告")) {
									blogDataSliderbar = blogData.getJSONObject(i);
								} else if (blogData.getJSONObject(i).getString("name").equals("展開廣告1")) {
									blogDataUnfold = blogData.getJSONObject(i);
								}
							}

							// spinner2(側欄/影音/展開)
							Spinner spinner2 = (Spinner) myFragmentView.findViewById(R.id.spinner2);

							ArrayAdapter<CharSequence> listAdapter2 = new ArrayAdapter<CharSequence>(myFragmentView.getContext(),
									android.R.layout.simple_spinner_item, new String[] { "側欄", "影音", "展開" });
							// Each choice re-runs historyJsonProceress with the same history and a
							// different position. The history and every chart series are rebuilt
							// each time, and only the totals depend on the chosen position.
							spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
									if (adapterView.getSelectedItem().toString().equals(("側欄"))) {
										try {
											historyJsonProceress(mibHistoryData, blogDataSliderbar);
										} catch (JSONException e) {
											e.printStackTrace();
											self.showTimeout();
											return;
										}
									} else if (adapterView.getSelectedItem().toString().equals(("影音"))) {
										try {
											historyJsonProceress(mibHistoryData, blogDataVideo);
										} catch (JSONException e) {
											e.printStackTrace();
											self.showTimeout();
											return;
										}
									} else if (adapterView.getSelectedItem().toString().equals(("展開"))) {
										try {
											historyJsonProceress(mibHistoryData, blogDataUnfold);
										} catch (JSONException e) {
											e.printStackTrace();
											self.showTimeout();
											return;
										}
									}
									// Reached only when processing succeeded; on a failure the
									// catch returns before this toast.
									Toast.makeText(myFragmentView.getContext(),
											"你選的是" + adapterView.getSelectedItem().toString(),
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
							listAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							// Spinner reports its first item once the adapter is set, so "側欄" is
							// processed and charted without a tap.
							if (myFragmentView.getContext() != null) {
								spinner2.setAdapter(listAdapter2);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							self.showTimeout();
						}
					}
				}

				@Override
				public void onGetAnalyticData(Analytics analyticData) {
					super.onGetAnalyticData(analyticData);
					Helper.log("message=" + analyticData.message);
				}
			}).getMIBInfo(90);
		}

		/**
		 * Shows a simple alert with one confirm button that just dismisses it; the empty vertical
		 * layout is set as the dialog's custom view.
		 */
		public void dialog(String title, String messages) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(myFragmentView.getContext());
			final LinearLayout ll2 = new LinearLayout(myFragmentView.getContext());
			ll2.setOrientation(LinearLayout.VERTICAL);

			dialog.setMessage(messages);
			dialog.setTitle(title);

			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setView(ll2);
			dialog.create().show();
		}

		/**
		 * Builds day-by-day series for the three latest months in historyData and derives this and
		 * last month and week. It then wires spinner1 to draw them and shows the totals of the
		 * position in positionData. Throws JSONException when a history entry lacks date or value,
		 * or the position lacks a stat.
		 */
		private void historyJsonProceress(JSONArray historyData, JSONObject positionData) throws JSONException {
			// historyData=history
			// positionData=video unfold slideBar (舉例)
			// 月份 key
			ArrayList<String> monthKeys = new ArrayList<String>();

			// 日期list
			ArrayList<String> dateData = new ArrayList<String>();
			ArrayList<String> dateData2 = new ArrayList<String>();
			ArrayList<String> dateData3 = new ArrayList<String>();
			ArrayList<String> dateData4 = new ArrayList<String>();
			ArrayList<String> dateData5 = new ArrayList<String>();
			ArrayList<String> dateData7 = new ArrayList<String>();
			// 數值
			ArrayList<String> value = new ArrayList<String>();
			ArrayList<String> value2 = new ArrayList<String>();
			ArrayList<String> value3 = new ArrayList<String>();
			ArrayList<String> value4 = new ArrayList<String>();
			ArrayList<String> value5 = new ArrayList<String>();
			ArrayList<String> value6 = new ArrayList<String>();
			
			Helper.log("HistoryData is " + historyData);

			// 分月
			for (int i = 0; i < historyData.length(); i++) {
				// The first six characters of the date, YYYYMM, form the month key, so dates are
				// assumed to start with an eight-digit YYYYMMDD stamp.
				String tmp = historyData.getJSONObject(i).getString("date").substring(0, 6);
				Log.d("tmp=" + tmp, "");

				// The first key is added directly, and the scan below then finds it as a match;
				// every later key is added only if no equal key exists yet, so monthKeys holds
				// each month once.
				if (monthKeys.size() == 0) {
					monthKeys.add(tmp);
				}
				boolean equal = false;
				for (int a = 0; a < monthKeys.size(); a++) {
					if (monthKeys.get(a).equals(tmp)) {
						Log.d("match=" + monthKeys.get(a), " " + tmp);
						equal = true;
					}
				}
				if (equal == false) {
					monthKeys.add(tmp);
				}
				Log.d("monthKey size=" + monthKeys.size(), monthKeys.get(monthKeys.size() - 1));
			}
			Helper.log("monthKey=" + monthKeys);

			// Sorting YYYYMM strings puts them in date order, so the last three keys are the three
			// latest months.
			Collections.sort(monthKeys);
			int index = -1;
			int daysInThisMonth = 0;
			if (monthKeys.size() > 0) {
				// Setting MONTH to the one-based month number selects the next month in Calendar's
				// zero-based scheme, and DATE 0 rolls back to its last day. Example: key 202402
				// sets March 2024 day 0, which is 29 February, so the result is 29.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, Integer.parseInt(monthKeys.get(monthKeys.size() - 1).substring(0, 4)));
				c.set(Calendar.MONTH, Integer.parseInt(monthKeys.get(monthKeys.size() - 1).substring(4, 6)));
				c.set(Calendar.DATE, 0);
				daysInThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				Helper.log(
						"daysInThisMonth=" + daysInThisMonth + " " + String.valueOf(Integer.parseInt(monthKeys.get(monthKeys.size() - 1).substring(4, 6))));
				// 日期data
				for (int i = 0; i < historyData.length(); i++) {
					// Entries are kept by the two month digits only; the day digits and value go
					// into parallel lists.
					String entryMonth = historyData.getJSONObject(i).getString("date").substring(4, 6);
					String dayCut = historyData.getJSONObject(i).getString("date").substring(6, 8);
					String valueCut = historyData.getJSONObject(i).getString("value");
					if (entryMonth.equals(monthKeys.get(monthKeys.size() - 1).substring(4, 6))) {
						dateData.add(dayCut);
						value.add(valueCut);
					}
				}
			}

			int daysInLastMonth = 0;
			if (monthKeys.size() > 1) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, Integer.parseInt(monthKeys.get(monthKeys.size() - 2).substring(0, 4)));
				c.set(Calendar.MONTH, Integer.parseInt(monthKeys.get(monthKeys.size() - 2).substring(4, 6)));
				c.set(Calendar.DATE, 0);
				daysInLastMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				Helper.log("daysInLastMonth=" + String.valueOf(Integer.parseInt(monthKeys.get(monthKeys.size() - 2).substring(0, 4))) + " "
						+ daysInLastMonth + " " + String.valueOf(Integer.parseInt(monthKeys.get(monthKeys.size() - 2).substring(4, 6))));

				// 日期data
				for (int i = 0; i < historyData.length(); i++) {
					String entryMonth = historyData.getJSONObject(i).getString("date").substring(4, 6);
					String dayCut = historyData.getJSONObject(i).getString("date").substring(6, 8);
					String valueCut = historyData.getJSONObject(i).getString("value");
					if (entryMonth.equals(monthKeys.get(monthKeys.size() - 2).substring(4, 6))) {
						dateData2.add(dayCut);
						value2.add(valueCut);
					}
				}
			}

			int daysInLastMonth2 = 0;
			if (monthKeys.size() > 2) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, Integer.parseInt(monthKeys.get(monthKeys.size() - 3).substring(0, 4)));
				c.set(Calendar.MONTH, Integer.parseInt(monthKeys.get(monthKeys.size() - 3).substring(4, 6)));
				c.set(Calendar.DATE, 0);
				daysInLastMonth2 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				Helper.log(
						"daysInLastMonth2=" + daysInLastMonth2 + " " + String.valueOf(Integer.parseInt(monthKeys.get(monthKeys.size() - 3).substring(4, 6))));

				// 日期data
				for (int i = 0; i < historyData.length(); i++) {
					String entryMonth = historyData.getJSONObject(i).getString("date").substring(4, 6);
					String dayCut = historyData.getJSONObject(i).getString("date").substring(6, 8);
					String valueCut = historyData.getJSONObject(i).getString("value");
					if (entryMonth.equals(monthKeys.get(monthKeys.size() - 3).substring(4, 6))) {
						dateData3.add(dayCut);
						value3.add(valueCut);
					}
				}
			}

			// 每日數值, 沒資料的日子補 0.00
			for (int i = 1; i <= daysInThisMonth; i++) {

				// Day numbers are zero-padded to match the "DD" slice of the history dates, so day
				// 5 becomes "05".
				if (i < 10) {
					dateData4.add(String.valueOf("0" + i));
				}
				else {
					dateData4.add(String.valueOf(i));
				}
				Log.d("K", "" + dateData4.get(i - 1));

				// If a day occurs more than once, the last match in the list wins. A day with no
				// match gets "0.00", so the series has exactly one entry per day of that month.
				index = -1;
				for (int a = 0; a < dateData.size(); a++) {
					if (dateData.get(a).equals(dateData4.get(i - 1))) {
						Log.d("D1=" + dateData.get(a) + " " + dateData4.get(i - 1), "");
						index = a;
					}
				}
				if (index != -1) {
					value4.add(value.get(index));
				} else {
					value4.add("0.00");
				}
			}
			for (int i = 1; i <= daysInLastMonth; i++) {

				if (i < 10) {
					dateData5.add(String.valueOf("0" + i));
				}
				else {
					dateData5.add(String.valueOf(i));
				}
				Log.d("K", "" + dateData5.get(i - 1));

				index = -1;
				for (int a = 0; a < dateData2.size(); a++) {
					if (dateData2.get(a).equals(dateData5.get(i - 1))) {
						Log.d("D1=" + dateData2.get(a) + " " + dateData5.get(i - 1), "");
						index = a;
					}
				}
				if (index != -1) {
					value5.add(value2.get(index));
				} else {
					value5.add("0.00");
				}
			}
			for (int i = 1; i <= daysInLastMonth2; i++) {

				if (i < 10) {
					dateData7.add(String.valueOf("0" + i));
				}
				else {
					dateData7.add(String.valueOf(i));
				}
				Log.d("K", "" + dateData7.get(i - 1));

				index = -1;
				for (int a = 0; a < dateData3.size(); a++) {
					if (dateData3.get(a).equals(dateData7.get(i - 1))) {
						Log.d("D1=" + dateData3.get(a) + " " + dateData7.get(i - 1), "");
						index = a;
					}
				}
				if (index != -1) {
					value6.add(value3.get(index));
				} else {
					value6.add("0.00");
				}
			}

			Log.d("value1=", "" + value4);
			Log.d("value2=", "" + value5);
			Log.d("value3=", "" + value6);
			ArrayList<String> arrayChart1ForSpinner = new ArrayList<String>();
			ArrayList<String> arrayChart2ForSpinner = new ArrayList<String>();
			Calendar c = Calendar.getInstance();

			// Builds the current YYYYMM key. Example: March 2024 gives MONTH 2, plus 1 makes "3",
			// padded to "03", and the year is then prepended, making "202403".
			String thisMonthKey = String.valueOf(c.get(Calendar.MONTH) + 1);
			if (Integer.parseInt(thisMonthKey) < 10) {
				thisMonthKey = "0" + thisMonthKey;
			}
			thisMonthKey = String.valueOf(c.get(Calendar.YEAR) + thisMonthKey); // 加0
			Helper.log("ystring_thisMonth=" + thisMonthKey);

			// 計算天數
			int days = 0;
			// Starts as zeros for the current month's length. It is replaced only by the series of
			// whichever of the three latest keys equals the current month, so that month's length
			// wins.
			if (monthKeys.size() > 0) {
				days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int j = 1; j <= days; j++) {
					arrayChart1ForSpinner.add("0.00");
				}
				thisMonthData = new ArrayList<String>(arrayChart1ForSpinner);

				if (monthKeys.size() > 0 && thisMonthKey.equals(monthKeys.get(monthKeys.size() - 1))) {
					thisMonthData = new ArrayList<String>(value4);
					Helper.log("monthKeyLast" + monthKeys.get(monthKeys.size() - 1) + " " + thisMonthKey);
				}
				if (monthKeys.size() > 1 && thisMonthKey.equals(monthKeys.get(monthKeys.size() - 2))) {
					thisMonthData = new ArrayList<String>(value5);
				}
				if (monthKeys.size() > 2 && thisMonthKey.equals(monthKeys.get(monthKeys.size() - 3))) {
					thisMonthData = new ArrayList<String>(value6);
				}
			} else {
				Helper.log("Empty");
				days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int j = 1; j <= days; j++) {
					arrayChart1ForSpinner.add("0.00");
				}
				thisMonthData = new ArrayList<String>(arrayChart1ForSpinner);
			}

			// 上月
			c = Calendar.getInstance();
			// The zero-based MONTH of today is the one-based number of the previous month.
			// Example: in March it is "2", padded to "02", making "202402". In January it is 0,
			// which becomes "12", and the year is reduced by one, making "202312" for a 2024 date.
			String lastMonthKey = String.valueOf(c.get(Calendar.MONTH)); //
			if (Integer.parseInt(lastMonthKey) == 0) {
				lastMonthKey = "12";
			}
			if (Integer.parseInt(lastMonthKey) < 10) {
				lastMonthKey = "0" + lastMonthKey;
			}
			// Reference comparison works here because the only way lastMonthKey becomes "12" is the
			// literal assigned above. String.valueOf of Calendar.MONTH never goes past "11".
			if (lastMonthKey == "12") {
				// The int subtraction happens before the string concatenation: 2024 - 1 gives
				// 2023, and adding "12" gives "202312".
				lastMonthKey = String.valueOf(c.get(Calendar.YEAR) - 1 + lastMonthKey);
			}

			else {
				lastMonthKey = String.valueOf(c.get(Calendar.YEAR) + lastMonthKey);
			}
			Helper.log("value1_size=" + value4.size());
			Helper.log("value2_size=" + value5.size());
			Helper.log("value3_size=" + value6.size());

			if (monthKeys.size() > 0) {
				Helper.log("ystring_lastMonth=" + lastMonthKey + " " + monthKeys.get(monthKeys.size() - 1));
			}
			// When a key matches the previous month, lastMonthData comes from it. If none does, it
			// is all "0.00".
			if (monthKeys.contains(lastMonthKey)) {
				if (monthKeys.size() > 0 && lastMonthKey.equals(monthKeys.get(monthKeys.size() - 1))) {
					lastMonthData = new ArrayList<String>(value4);
				}
				if (monthKeys.size() > 1 && lastMonthKey.equals(monthKeys.get(monthKeys.size() - 2))) {
					lastMonthData = new ArrayList<String>(value5);
				}
				if (monthKeys.size() > 2 && lastMonthKey.equals(monthKeys.get(monthKeys.size() - 3))) {
					lastMonthData = new ArrayList<String>(value6);
				}

			} else { // 前月沒資料用0.00
				c = Calendar.getInstance();
				// A lenient Calendar rolls MONTH -1 back to December of the previous year, so
				// January still finds the previous month's length. Day 1 keeps a 31st from rolling
				// over a shorter previous month.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);// 让日历的月份减一,月份是从0~11也就是从一月到十二月;
				days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

				for (int j = 1; j <= days; j++) {
					arrayChart2ForSpinner.add("0.00");
				}
				lastMonthData = new ArrayList<String>(arrayChart2ForSpinner);
			}

			Log.d("", "thisMonthData=" + thisMonthData + " size=" + String.valueOf(thisMonthData.size()));
			Log.d("", "lastMonthData=" + lastMonthData + " size=" + String.valueOf(lastMonthData.size()));

			// The week lists are rebuilt only when both month series exist. The week lists count
			// back from today through thisMonthData, and through the tail of lastMonthData when
			// the week starts in the previous month.
			if (thisMonthData == null || lastMonthData == null) {

			} else {
				thisWeekData = new ArrayList<String>();
				lastWeekData = new ArrayList<String>();
				thisWeekDate = new ArrayList<Integer>();
				lastWeekDate = new ArrayList<Integer>();
				c = Calendar.getInstance();
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the current week is
				// taken as starting on Sunday.
				int Dayofweek = c.get(Calendar.DAY_OF_WEEK);
				if (Dayofweek == 0) {
					Dayofweek = 7;
				}
				int Today = c.get(Calendar.DATE);
				// presentWeek is the day of the month just before this week's Sunday; it is zero
				// or negative when Sunday falls in the previous month.
				int presentWeek = Today - Dayofweek;
				int remainingDate;
				boolean enoughtThisWeek = false;
				if (presentWeek >= 0) {
					// Example: today the 10th, a Wednesday (4), gives presentWeek 6, and this loop
					// takes days 10, 9, 8 and 7.
					for (int i = Today; i >= Today - (Dayofweek - 1); i--) {
						thisWeekData.add(thisMonthData.get(i - 1));
						thisWeekDate.add(i);
					}

					remainingDate = presentWeek;
					// A presentWeek under 7 means last week also reaches back into the previous
					// month; in the example, 6 leads to the mixed branch below.
					if (presentWeek < 7) { // 如果算出來的結果不到7天
						enoughtThisWeek = true;
					}
				} else {
					// Example: today the 2nd, a Saturday (7), gives presentWeek -5. This loop
					// takes days 2 and 1, and the next loop takes the last five days of a 31-day
					// previous month, 31 down to 27.
					for (int i = Today; i > 0; i--) {
						thisWeekData.add(thisMonthData.get(i - 1));
						thisWeekDate.add(i);
						Helper.log("add this month! " + i);
					}

					int dayspace = Math.abs(presentWeek); // 相差幾天
					Helper.log("_________dayspace___________" + dayspace);
					// 把上個月的留起來
					for (int i = lastMonthData.size(); i >= lastMonthData.size() - (dayspace - 1); i--) {
						thisWeekData.add(lastMonthData.get(i - 1));
						thisWeekDate.add(i);
						Helper.log("add last month! " + i);
					}
					// Example: with a 31-day previous month and presentWeek -5, remainingDate is
					// 26. It is used only for logging.
					remainingDate = lastMonthData.size() - dayspace;
				}
				Helper.log("this week data=" + thisWeekData);
				if (enoughtThisWeek == false) {
					Helper.log("remainingDate=" + remainingDate);
					if (presentWeek >= 0) {
						// Example: today the 20th, a Wednesday, gives presentWeek 16, so last week
						// is days 16 down to 10, seven entries inside this month.
						for (int i = presentWeek; i >= Today - (Dayofweek - 1) - 7; i--) {
							Helper.log("k=" + i);
							lastWeekData.add(thisMonthData.get(i - 1));
							lastWeekDate.add(i);
						}

					} else {
						int abs = Math.abs(presentWeek);
						int k = lastMonthData.size() - abs;

						// 上週共 7 天
						for (int i = k; i >= k - 6; i--) {
							lastWeekData.add(lastMonthData.get(i - 1)); // 把上個月資料偷起來
							lastWeekDate.add(i); // 把上個月日期偷起來
							Helper.log("add last month!______________" + i);

						}
					}
				} else {
					// Example: with presentWeek 6, this takes days 6 to 1 of this month, and
					// dayspace 1 then adds the previous month's last day, making seven entries.
					for (int i = presentWeek; i > 0; i--) {
						lastWeekData.add(thisMonthData.get(i - 1));
						lastWeekDate.add(i);
						Helper.log("add this month! " + i);
					}

					// presentWeek is non-negative here, so this is the number of days last week
					// still needs from the previous month.
					int dayspace = 7 - Math.abs(presentWeek); // 主要確定上周夠不夠7天
					Helper.log("dayspace=" + dayspace);
					// 把上個月的留起來
					for (int i = lastMonthData.size(); i >= lastMonthData.size() - (dayspace - 1); i--) {
						lastWeekData.add(lastMonthData.get(i - 1));
						lastWeekDate.add(i);
						Helper.log("add last month! " + i);
					}

				}
				Helper.log("last week data=" + lastWeekData);
			}

			// The lists were filled from today backwards; reversing them puts the oldest day
			// first, so they plot left to right, with dates and values still paired by index.
			Collections.reverse(lastWeekDate);
			Collections.reverse(thisWeekDate);
			Collections.reverse(lastWeekData);
			Collections.reverse(thisWeekData);
			
			Log.d("MONTH=", "" + c.get(Calendar.MONTH));
			Log.d("DAY_OF_MONTH=", "" + c.get(Calendar.DAY_OF_MONTH));
			Log.d("DAY_OF_WEEK=", "" + c.get(Calendar.DAY_OF_WEEK));
			Log.d("daysInThisMonth=", "" + daysInThisMonth);

			ArrayAdapter<String> listAdapter = null;
			// The first entry is the chart shown first, because Spinner reports its initial item
			// once the adapter is set.
			switch (monthType) {
			case lastMonth:
				listAdapter = new ArrayAdapter<String>(myFragmentView.getContext(), android.R.layout.simple_spinner_item,
						new String[] { "上月", "本月", "本週", "上週" });

				break;
			case thisMonth:
				listAdapter = new ArrayAdapter<String>(myFragmentView.getContext(), android.R.layout.simple_spinner_item,
						new String[] { "本月", "上月", "本週", "上週" });
				break;
			default:
				break;
			}
			Spinner spinner = (Spinner) myFragmentView.findViewById(R.id.spinner1);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
					Helper.log("thisMonthData=" + String.valueOf(thisMonthData));
					Helper.log("lastMonthData=" + String.valueOf(lastMonthData));
					if (adapterView.getSelectedItem().toString().equals("本月")) {

						if (lastMonthData != null) {
							createLineChart(thisMonthData, lastMonthData, myFragmentView);
						}

					} else if (adapterView.getSelectedItem().toString().equals("上月")) {
						if (lastMonthData != null) {
							createLineChart(lastMonthData, thisMonthData, myFragmentView);
						}

					} else if (adapterView.getSelectedItem().toString().equals("本週")) {
						if (lastMonthData != null) {
							createLineChart(thisWeekData, lastWeekData, myFragmentView);
						}
					} else if (adapterView.getSelectedItem().toString().equals("上週")) {
						if (lastMonthData != null) {
							createLineChart(lastWeekData, thisWeekData, myFragmentView);
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// The adapter is set after the listener, so the initial selection event already finds
			// the handler in place.
			listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if (myFragmentView.getContext() != null) {
				spinner.setAdapter(listAdapter);

			}

			TextView tv = (TextView) myFragmentView.findViewById(R.id.revenue);
			// A position that the blog does not have shows zero figures.
			if (positionData == null) {
				positionData = new JSONObject("{\"revenue\":\"0\",\"imp\":\"0\",\"click\":\"0\",\"ctr\":\"0\"}");
			}
			// The totals come from the chosen position object, while the charts come from the
			// whole history, so the two can describe different scopes.
			tv.setText("NT$" + Helper.floatFormat(positionData.getString("revenue")));

			Helper.log("positionData=" + positionData);
			tv = (TextView) myFragmentView.findViewById(R.id.imp);
			tv.setText(Helper.intFormat(positionData.getString("imp")));

			tv = (TextView) myFragmentView.findViewById(R.id.click);
			tv.setText(Helper.intFormat(positionData.getString("click")));

			tv = (TextView) myFragmentView.findViewById(R.id.ctr);
			if (positionData.getString("ctr") != null) {
				// The CTR string is taken as a fraction and scaled to a percentage before
				// formatting; for example, "0.0123" becomes 1.23 and is shown with a "%" sign.
				tv.setText(Helper.floatFormat(Float.parseFloat(positionData.getString("ctr")) * 100) + "%");
			}

		}

	}

}
