/*
 * Shows income figures and on/off controls for one blog ad position, chosen by the title passed in
 * the intent. The activity stores the title and hosts a fragment that shows a loading view and
 * requests MIB info. The reply's raw JSON is parsed: each known position's daily history becomes
 * month and week sums, and the titled position's texts and controls are set up. A second helper
 * then loads that position's saved state into the controls and ends a first-run phase, after which
 * control changes are sent back as updates. A bar chart compares the positions' sums for a period
 * chosen in a spinner.
 */
package net.cybelio.android.panel.edit;

import android.animation.Animator;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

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
import net.cybelio.sdk.response.Position;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the position screen. The title from the intent names the position, and back or home
 * navigation closes the screen with a fade-out animation.
 */
public class EditMIBIncomeAdActivity extends BaseActivity {

    
	/**
	 * Title of the position being shown, as passed in the intent. It is static, so the static
	 * nested fragment reads it directly. It keeps the last title set by any instance, and onCreate
	 * leaves it unchanged when the intent has no extras.
	 */
	private static String current_class_title;
	
	/**
	 * Reads the title extra before adding the fragment. When extras exist but hold no title, it
	 * returns right after setting the layout, so no fragment is added and the screen stays empty.
	 * The fragment is added only on a fresh start. After recreation the fragment manager restores
	 * the one already there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		getActionBar().setDisplayShowHomeEnabled(false);
		
		setContentView(R.layout.activity_edit_mib_income_ad);
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			String name = b.getString("PARAMS_CLASS_TITLE");
			if(name == null) {
				return;
			} else {
				Helper.log("params="+name);
				current_class_title = name;
				setTitle(name);
			}	
		}
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Uses the account_status menu. Returning true lets the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_status, menu);
		return true;
	}

	/**
	 * The settings item is consumed with no action. Home finishes the activity and then starts the
	 * fade-out page animation, the same pair of steps that back navigation runs.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

        case R.id.action_settings:
            return true;
        case android.R.id.home:
        	finish();
        	startPageAni(null, Type.fade_out);
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Runs the default back handling first, then plays the fade-out animation.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    startPageAni(null, Type.fade_out);
	}
	
	/**
	 * Does the work of the screen. onCreateView starts the MIB info request. Everything else runs
	 * from that request's callback and from the position helper it creates: JSON parsing, history
	 * sums, text fields, controls and the chart.
	 */
	public static class PlaceholderFragment extends BaseFragment {
		
		/**
		 * Reference to this fragment for use inside the anonymous listeners, where this would name
		 * the listener.
		 */
		private PlaceholderFragment self = this;
		private View myFragmentView; 
		private JSONArray blogData,articleData,otherDataa;
		private BarGraph barGraph;
		private Month month;
		
		/**
		 * Goal values for the three bars, in the order 側欄, 影音, 展開, which matches the bar order in
		 * addBarArrayList. animationBar reads one entry per bar, so the list must hold at least
		 * three.
		 */
		private ArrayList<Float> barData = new ArrayList<Float>();
		private Spinner spinnerUnfoldSetting;
		
		/**
		 * Running sums of daily values per position and period: this and last month, this and last
		 * week, for slide, video and unfold. historyJsonProceress adds to them with += from their
		 * zero start. The chart spinner reads them when an item is picked.
		 */
		private float thisMonthDataSlideSum = 0,lastMonthDataSlideSum=0,thisWeekDataSlideSum=0,lastWeekDataSlideSum=0,thisMonthDataVideoSum=0,lastMonthDataVideoSum=0,thisWeekDataVideoSum=0,lastWeekDataVideoSum=0,thisMonthDataUnfoldSum=0,lastMonthDataUnfoldSum=0,thisWeekDataUnfoldSum=0,lastWeekDataUnfoldSum=0;
		
		/**
		 * Daily values, as strings, for the position last processed by historyJsonProceress; each
		 * call replaces them. Month lists have one entry per day, with index 0 being day 1. Week
		 * lists run newest day first.
		 */
		private ArrayList<String> thisMonthData,lastMonthData,thisWeekData,lastWeekData;
		/**
		 * Enabled state from the last position info response. It decides whether a non-modifiable
		 * status switch stays disabled.
		 */
		private Boolean enabled;
		private Switch slide_pos_switch,video_status_switch,video_setting_switch,unfold_status_switch,article_590x90,article_300x250;
		/**
		 * Status switch and setting switch of the shown position, which the position info response
		 * checks. Only the video screen sets a setting switch. The other screens leave it null,
		 * and the response tests for that.
		 */
		private Switch currentSwitch_status,currentSwitch_setting;
		/**
		 * Helper for reading and updating a single position. It is created anew on each MIB info
		 * response. The switch listeners use it, and so does the retry after a token refresh.
		 */
		private CybelioApiHelper mib_pos_helper;
		
		/**
		 * Values sent with each position update: status on or off, and a setting number. The
		 * setting is 0 or 1 for video, 6 or 4 for the unfold side, and 0 elsewhere.
		 */
		private Boolean current_status = false;
		private int current_setting = 0;
		/**
		 * On/off states sent for the two article positions on the 內文 screen.
		 */
		private Boolean current_article_590x90=false,current_article_300x250=false;
		/**
		 * firstRun stays true until the first position info response. While it is true, the video
		 * and unfold switch listeners send no update. enabledOnce marks that a non-modifiable
		 * status switch has been turned on. spinnerEnabledOnce marks that the unfold spinner has
		 * had its arming selection.
		 */
		private Boolean firstRun = true,spinnerFirstRun = true,enabledOnce = false,spinnerEnabledOnce = false;
		
		
		/**
		 * Builds the three chart bars, all grey, named 側欄, 影音 and 展開 in that order, each with the
		 * given value and its text form. The order must match barData, because animationBar pairs
		 * bars and goals by index.
		 */
		public ArrayList<Bar> addBarArrayList(float a, float b, float c) {
	         ArrayList<Bar> bars = new ArrayList<Bar>();
	         Bar tmpBar;
	 
	         Helper.log("val1="+a);
	         Helper.log("val2="+b);
	         Helper.log("val3="+c);
	 
	         tmpBar = new Bar();
	         tmpBar.setColor(0xff949494);
	         tmpBar.setName("側欄");
	         tmpBar.setValue(a);
	         tmpBar.setValueString(Float.toString(a));
	         bars.add(tmpBar);
	 
	         tmpBar = new Bar();
	         tmpBar.setColor(0xff949494);
	         tmpBar.setName("影音");
	         Math.random();
	         tmpBar.setValue(b);
	         tmpBar.setValueString(Float.toString(b));
	         bars.add(tmpBar);
	 
	         tmpBar = new Bar();
	         tmpBar.setColor(0xff949494);
	         tmpBar.setName("展開");
	         Math.random();
	         tmpBar.setValue(c);
	         tmpBar.setValueString(Float.toString(c));
	         bars.add(tmpBar);
	 
	         return bars;
	     }
		
		/**
		 * Sets every bar and its title to the grey used for unselected bars, so that after
		 * animationBar recolors, only one bar stays highlighted.
		 */
		private void resetAllBarColor(BarGraph barGraph) {
			for(Bar bars: barGraph.getBars()) {
				bars.setTitleColor(0xff949494);
				bars.setColor(0xff949494);
			}
		}
		
		/**
		 * Highlights the bar whose name equals the activity title, sets each bar's goal to the
		 * barData entry at the same index with a $ prefix, and animates from the current values.
		 * Example: with title 影音, bar 1 turns blue, and with barData [120, 80, 45] bars 0, 1 and 2
		 * head to 120, 80 and 45. A title matching none of the names leaves all bars grey.
		 */
		public void animationBar(BarGraph barGraph) {
			
			resetAllBarColor(barGraph);
			// compareTo returns 0 only for equal strings, so each flag is 0 exactly when the title
			// is that bar's name.
			int slide = String.valueOf(((Activity)myFragmentView.getContext()).getTitle()).compareTo("側欄");
			int video = String.valueOf(((Activity)myFragmentView.getContext()).getTitle()).compareTo("影音");
			int unfold = String.valueOf(((Activity)myFragmentView.getContext()).getTitle()).compareTo("展開");
			
			Helper.log("slide="+slide);
			if(slide == 0) {
				barGraph.getBars().get(0).setTitleColor(0xff0772BA);
				barGraph.getBars().get(0).setColor(0xff0772BA);
			} else if(video==0){
				barGraph.getBars().get(1).setTitleColor(0xff0772BA);
				barGraph.getBars().get(1).setColor(0xff0772BA);
			} else if(unfold==0){
				barGraph.getBars().get(2).setTitleColor(0xff0772BA);
				barGraph.getBars().get(2).setColor(0xff0772BA);
			}
				
			
			Helper.log("barData="+barData);
			// k walks barData alongside the bars. barData needs at least as many entries as there
			// are bars, or get(k) throws.
			int k=0;
			for (Bar bars: barGraph.getBars()) {
				bars.setGoalValue(barData.get(k));
				bars.setValuePrefix("$");
				Log.d("goal val", String.valueOf(bars.getGoalValue()));
				k++;
			}
	 
			// The animation lasts 1200 ms and eases in and out. The listener is null on API levels
			// below HONEYCOMB_MR1, as getAnimationListener shows.
			barGraph.setDuration(1200);
			barGraph.setInterpolator(new AccelerateDecelerateInterpolator());
			barGraph.setAnimationListener(getAnimationListener());
			barGraph.animateToGoalValues();
		}
		
		//create bar chart and add initial data
		public void createBarChart(ArrayList<Bar> addArrayList, View v) {
			//Setup BarGraph view
			barGraph = (BarGraph)v.findViewById(R.id.bar_chart);
			// Places the bars in the bar_chart view and starts the animation toward barData, which
			// must already be filled.
			barGraph.setBars(addArrayList);
			animationBar(barGraph);
		}
				
		/**
		 * Shows the loading view, inflates the layout and starts the MIB info request. The view is
		 * returned before any data arrives, and the callback fills it later. getMibInfo must run
		 * after myFragmentView is set, because it takes its context from that view.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			self.addLoading();
			self.showLoading();
			
			myFragmentView = inflater.inflate(
					R.layout.fragment_edit_mib_income_ad, container, false);
			
			getMibInfo();
			return myFragmentView;
		}

		/**
		 * Shows an alert with a title, a message and one 確定 button that dismisses it. An empty
		 * vertical layout is set as the dialog's custom view.
		 */
		public void dialog(String title,String msg) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					myFragmentView.getContext());
			builder.setMessage(msg);
			builder.setTitle(title);
			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			LinearLayout ll = new LinearLayout(myFragmentView.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			builder.setView(ll);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		
		/**
		 * Sends getMIBInfo(90) and handles the reply. On success, onGetMIBInfo parses the raw
		 * JSON, computes sums, fills texts and controls, and starts the position info request. On
		 * error it shows a dialog. For an invalid access token it also refreshes the token and
		 * calls itself again.
		 */
		private void getMibInfo() {
			
			CybelioApiHelper api = CYBELIO.getApiHelper(
					myFragmentView.getContext(),
					new CybelioApiResponseListener() {

						@Override
						public void onError(String msg, String err) {
							Helper.log("error:" + msg + "code :" + err);
							Activity mActivity = (Activity) myFragmentView.getContext();

							// A network failure (no error code and that message) shows a
							// read-failure dialog and returns here. That skips the token check and
							// the base handler.
							if (err == null
									&& msg == "網路連線失敗") {
								dialog("讀取失敗", "網路連線失敗");
								return;
							}

							// Other errors show a save-failure dialog. Its text is whatever
							// Helper.getErrMsg maps the code to, or the raw message when it maps
							// nothing. The dialog is skipped while the activity is finishing.
							if (!mActivity.isFinishing()) {
								if (Helper.getErrMsg(err) != null)
									dialog("儲存失敗", Helper.getErrMsg(err));
								else
									dialog("儲存失敗", "輸入資料有誤! \n" + msg);
							}
							// An invalid-token message starts a token refresh. Its callback runs
							// getMibInfo again, so the whole screen reloads once the token is
							// renewed.
							if (msg.compareTo("The access token provided is invalid") == 0) {
								Helper.refreshTokenWhenExpired(CYBELIO
										.getOauthRefreshToken(myFragmentView.getContext()),
										myFragmentView.getContext(),
										new Helper.RefreshCallback() {

											@Override
											public void onRefreshCallBack() {
												getMibInfo();
											}

										});
							}
							super.onError(msg, err);
						}

						
						@Override
						public void onGetAnalyticData(final Analytics data) {
							super.onGetAnalyticData(data);
							Helper.log("message="+data.message);
						}
						
						
						// Hides loading first, so the loading view goes away even when the raw
						// data is null or parsing fails. Without raw data nothing more happens.
						@Override
						public void onGetMIBInfo(final MIB data) {
							self.hideLoading();
							super.onGetMIBInfo(data);
							
							if(data.getRawData()!=null) {
								try {
									// The path mib.blog.positions.blog must exist, or the
									// getJSONObject and getJSONArray calls throw JSONException and
									// the catch below shows the timeout view. article and other
									// are optional and are read only when present.
									JSONObject tmp = new JSONObject(data.getRawData());
									
									Helper.log(tmp.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog")+"__________________________+++");
									Helper.log(String.valueOf(data.getRawData()));
									blogData = tmp.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog");
									
									
									if(tmp.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").has("article")) 
										articleData = tmp.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("article");
									
									if(tmp.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").has("other")) 
										otherDataa = tmp.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("other");
									
									// Each of these keeps zero figures unless blogData has an
									// entry with the matching name, so a position that the blog
									// does not have shows zeros.
									JSONObject none = new JSONObject("{\"revenue\":\"0\",\"imp\":\"0\",\"click\":\"0\",\"ctr\":\"0\"}");
									JSONObject unfold=none,slide=none,video=none;
									// Matches entries by exact name. Each match passes its history
									// to historyJsonProceress, with mode 1 for 影音廣告, 2 for 側欄廣告
									// and 3 for 展開廣告1, and is kept for the text fields. The chart
									// is built during mode 3, so sums from entries listed after
									// the 展開廣告1 entry are added after that point. An entry without
									// history or data throws JSONException.
									for(int i=0;i<blogData.length();i++) {
										Helper.log("blogData==="+blogData.getJSONObject(i).getString("name"));
										if(blogData.getJSONObject(i).getString("name").equals("影音廣告")) {
											historyJsonProceress(blogData.getJSONObject(i).getJSONObject("history").getJSONArray("data"),1);
											video = blogData.getJSONObject(i);
										}
										else if(blogData.getJSONObject(i).getString("name").equals("側欄廣告")) {
											historyJsonProceress(blogData.getJSONObject(i).getJSONObject("history").getJSONArray("data"),2);
											slide =  blogData.getJSONObject(i);
										}
										else if(blogData.getJSONObject(i).getString("name").equals("展開廣告1")) {
											historyJsonProceress(blogData.getJSONObject(i).getJSONObject("history").getJSONArray("data"),3);
											unfold =  blogData.getJSONObject(i);
											Helper.log("blogData==="+unfold);
										}
									}
									
									
									// Position helper for this screen. Its response sets the
									// controls and ends firstRun, and its error handler retries
									// the failed request after a token refresh. It is built before
									// any position request, so the listeners and requests below
									// can use it.
									mib_pos_helper = CYBELIO.getApiHelper(
											myFragmentView.getContext(),
											new CybelioApiResponseListener() {

												@Override
												public void onError(String msg, String err) {
													Helper.log("error:" + msg + "code :" + err);
													Activity mActivity = (Activity) myFragmentView.getContext();

													// Shows the same network-failure and error dialogs
													// as the MIB info handler. Here, though, an invalid
													// token leads to retrying the position request
													// instead of reloading everything.
													if (err == null
															&& msg == "網路連線失敗") {
														dialog("讀取失敗", "網路連線失敗");
														return;
													}

													if (!mActivity.isFinishing()) {
														if (Helper.getErrMsg(err) != null)
															dialog("儲存失敗", Helper.getErrMsg(err));
														else
															dialog("儲存失敗", "輸入資料有誤! \n" + msg);
													}
													if (msg.compareTo("The access token provided is invalid") == 0) {
														Helper.refreshTokenWhenExpired(CYBELIO
																.getOauthRefreshToken(myFragmentView.getContext()),
																myFragmentView.getContext(),
																new Helper.RefreshCallback() {

																	@Override
																	public void onRefreshCallBack() {
																		// After a refresh, the failed request is sent again for
																		// this screen's position: its info while that has not
																		// arrived, else the update with the current status and
																		// setting.
																		String id = current_class_title.equals("側欄") ? Helper.getMibSlideId(myFragmentView.getContext())
																				: current_class_title.equals("展開") ? Helper.getMibUnfoldId(myFragmentView.getContext()) : Helper.getMibVideoId(myFragmentView.getContext());
																		if(firstRun)
																			mib_pos_helper.getMIBPostionInfo(id);
																		else
																			mib_pos_helper.updateMIBPositionInfo(id, current_status, current_setting);
																	}

																});
													}
												}

												@Override
												public void onUpdateMIBPositionInfo(final MIB data) {
													Helper.log("onUpdateMIBPositionInfo data="+data.message);
													super.onUpdateMIBPositionInfo(data);
													
												}
												
												// Sets the controls from the saved state before
												// clearing firstRun. The setChecked calls fire the
												// switch listeners while firstRun is still true, so
												// the video and unfold listeners send nothing back
												// for them. A switch already in the wanted state
												// gets no change event.
												@Override
												public void onGetMIBPositionInfo(final Position data) {
													Helper.log("____________XXXX______________");
													enabled = data.enabled;
													// fixed_ad_box true checks the setting switch, which
													// only the video screen sets. false selects the
													// second spinner item, 左側展出, and only the unfold
													// screen creates the spinner.
													if(data.fixed_ad_box && currentSwitch_setting!=null)
														currentSwitch_setting.setChecked(true);
													if(data.fixed_ad_box != true && spinnerUnfoldSetting!=null)
														spinnerUnfoldSetting.setSelection(1);
													if(data.enabled && currentSwitch_status!=null)
														currentSwitch_status.setChecked(true);
													firstRun = false;
													
													// Once the state is known, a status switch stays
													// disabled when its position is marked not
													// modifiable ("0") and is already enabled; in every
													// other case it is enabled. Each branch below sets
													// up its status switch disabled, so it cannot be
													// toggled before this point. The 內文 branch changes
													// nothing.
													if(current_class_title.toString().equals("影音")) {
														if(Helper.getMibVideoModifiable(myFragmentView.getContext()).equals("0") && enabled)
															video_status_switch.setEnabled(false);
														else
															video_status_switch.setEnabled(true);
														
													} else if(current_class_title.toString().equals("側欄")) {
														if(Helper.getMibSlideModifiable(myFragmentView.getContext()).equals("0") && enabled)
															slide_pos_switch.setEnabled(false);
														else
															slide_pos_switch.setEnabled(true);
													} else if(current_class_title.toString().equals("展開")) {
														if(Helper.getMibUnfoldModifiable(myFragmentView.getContext()).equals("0") && enabled)
															unfold_status_switch.setEnabled(false);
														else
															unfold_status_switch.setEnabled(true);
													} else if(current_class_title.toString().equals("內文")) {
														
													}
													super.onGetMIBPositionInfo(data);
												}	
											});
									
									// Text fields shared by all positions: revenue with an NT$
									// prefix, impressions and clicks as formatted integers, and
									// CTR as a percentage.
									TextView revene_text = (TextView) myFragmentView.findViewById(R.id.revenue);
									TextView imp_text = (TextView) myFragmentView.findViewById(R.id.imp);
									TextView click_text = (TextView) myFragmentView.findViewById(R.id.click);
									TextView ctr_text = (TextView) myFragmentView.findViewById(R.id.ctr);
									
									// Each title branch shows its own control row, wires listeners
									// and fills the texts from the matching entry, or from zeros
									// when the blog has no such entry. The first three branches
									// also request position info. A title matching no branch
									// leaves the controls hidden and the texts unset.
									if (current_class_title.toString().equals("影音")) {
										((LinearLayout)myFragmentView.findViewById(R.id.video_switch)).setVisibility(View.VISIBLE);
										video_status_switch = (Switch)myFragmentView.findViewById(R.id.video_status_switch);
										video_setting_switch = (Switch)myFragmentView.findViewById(R.id.video_setting_switch);
										// Stays disabled until the position info response decides
										// whether it may be changed.
										video_status_switch.setEnabled(false);
										// Shared by both video switches. Turning status on sets
										// current_status. When the position is not modifiable,
										// only the first turn-on sets it, and the switch is then
										// disabled so it cannot be turned off again. The setting
										// switch gives 1 when on and 0 when off. An update is sent
										// only once firstRun has ended.
										CompoundButton.OnCheckedChangeListener checkedlistener = new CompoundButton.OnCheckedChangeListener() {
											
											@Override
											public void onCheckedChanged(CompoundButton buttonView,
													boolean isChecked) {
												if(isChecked) {
													switch(buttonView.getId()) {
														case R.id.video_status_switch: 
																							
													    	  	if(Helper.getMibVideoModifiable(myFragmentView.getContext()).equals("0") )  {
													    	  		if(!enabledOnce)
													    	  			current_status = true;
													    	  		enabledOnce = true;
													    	  		video_status_switch.setEnabled(false);
													    	  	}
													    	  	else 
													    	  		current_status = true;
													            break;
														 case R.id.video_setting_switch:
																current_setting = 1;
														 		break;
													}
													Helper.log(buttonView.getId()+" is checked!!!");
												} else {
													switch(buttonView.getId()) {
														case R.id.video_status_switch: 
													            	current_status = false;
													            break;
														 case R.id.video_setting_switch:
																current_setting = 0;
														 		break;
													}
													Helper.log(buttonView.getId()+" is unchecked!!!");
												}
												
												Helper.log("+++++++++++++++++++++++++_______________========"+current_status+"xxxxxxx"+current_setting);
												if(!firstRun)
													mib_pos_helper.updateMIBPositionInfo(Helper.getMibVideoId(myFragmentView.getContext()), current_status, current_setting);
												
											}
										};
										
										
										
										 video_status_switch.setOnCheckedChangeListener(checkedlistener);
										 video_setting_switch.setOnCheckedChangeListener(checkedlistener);						            
										 
										 //set default
									     currentSwitch_setting = video_setting_switch;
										 // These become the controls that the position info
										 // response sets, so they are assigned before that request
										 // is sent.
										 currentSwitch_status = video_status_switch;
										
										 // Loads the saved state. The response sets the switches
										 // and ends firstRun.
										 mib_pos_helper.getMIBPostionInfo(Helper.getMibVideoId(myFragmentView.getContext()));
										
											revene_text.setText("NT$"+Helper.floatFormat(video.getString("revenue")));
											imp_text.setText(Helper.intFormat(video.getString("imp")));
											click_text.setText(Helper.intFormat(video.getString("click")));
											// ctr is a ratio string shown as a percent. Example:
											// "0.0123" becomes 1.23 before floatFormat, then gets
											// a % sign.
											ctr_text.setText(Helper.floatFormat(Float.parseFloat(video.getString("ctr"))*100)+"%");
										
									} else if (current_class_title.toString().equals("側欄")) {
										((LinearLayout)myFragmentView.findViewById(R.id.slide_switch)).setVisibility(View.VISIBLE);
										slide_pos_switch = (Switch) myFragmentView.findViewById(R.id.slide_pos_switch);
										slide_pos_switch.setEnabled(false);
										
										// Follows the same turn-on rule as the video status
										// switch, with the setting always 0. This listener has no
										// firstRun check, so it sends an update on every change,
										// including one made from the position info response.
										CompoundButton.OnCheckedChangeListener checkedlistener = new CompoundButton.OnCheckedChangeListener() {
											
											@Override
											public void onCheckedChanged(CompoundButton buttonView,
													boolean isChecked) {
												if(isChecked) {
													switch(buttonView.getId()) {
														case R.id.slide_pos_switch: 
													    	  if(Helper.getMibSlideModifiable(myFragmentView.getContext()).equals("0"))  {
													    		  if(!enabledOnce)
													    			  current_status = true;
													    		  enabledOnce = true;
													    		  slide_pos_switch.setEnabled(false);
													    	  }
													    	  else
													    		  current_status = true;
													            break;
													        
													    
													}
													Helper.log(buttonView.getId()+" is checked!!!");
												} else {
													switch(buttonView.getId()) {
														case R.id.slide_pos_switch: 
													            current_status = false;
													            break;
													        
													    
													}
													Helper.log(buttonView.getId()+" is unchecked!!!");
												}
												current_setting = 0;
												mib_pos_helper.updateMIBPositionInfo(Helper.getMibSlideId(myFragmentView.getContext()), current_status, current_setting);
												
											}
										};
										
										slide_pos_switch.setOnCheckedChangeListener(checkedlistener);
										currentSwitch_status = slide_pos_switch;
										mib_pos_helper.getMIBPostionInfo(Helper.getMibSlideId(myFragmentView.getContext()));
										
										revene_text.setText("NT$"+Helper.floatFormat(slide.getString("revenue")));
										imp_text.setText(Helper.intFormat(slide.getString("imp")));
										click_text.setText(Helper.intFormat(slide.getString("click")));
										ctr_text.setText(Helper.floatFormat(Float.parseFloat(slide.getString("ctr"))*100)+"%");
												
									} else if (current_class_title.toString().equals("展開")) {
										((LinearLayout)myFragmentView.findViewById(R.id.unfold_switch)).setVisibility(View.VISIBLE);
										unfold_status_switch = (Switch)myFragmentView.findViewById(R.id.unfold_status_switch);
										unfold_status_switch.setEnabled(false);
										// Unfold status switch. It follows the same turn-on rule,
										// its update carries the side chosen in the spinner as
										// current_setting, and it is sent only after firstRun
										// ends.
										CompoundButton.OnCheckedChangeListener checkedlistener = new CompoundButton.OnCheckedChangeListener() {
											
											@Override
											public void onCheckedChanged(CompoundButton buttonView,
													boolean isChecked) {
												if(isChecked) {
													switch(buttonView.getId()) {
														case R.id.unfold_status_switch: 
													    	  if(Helper.getMibUnfoldModifiable(myFragmentView.getContext()).equals("0"))   {
													    		  if(!enabledOnce)
													    			  current_status = true;
													    		  enabledOnce = true;
													    		  unfold_status_switch.setEnabled(false);
													    	  }
													    	  else {
													    		  current_status = true;
													    	  }
													            break;
													        
													    
													}
													Helper.log(buttonView.getId()+" is checked!!!");
												} else {
													switch(buttonView.getId()) {
														case R.id.unfold_status_switch: 
													            current_status = false;
													            break;
													        
													    
													}
													Helper.log(buttonView.getId()+" is unchecked!!!");
												}
												
												Helper.log("unfold id = "+Helper.getMibUnfoldId(myFragmentView.getContext())+"__________"+String.valueOf(current_status));
												if(!firstRun)
													mib_pos_helper.updateMIBPositionInfo(Helper.getMibUnfoldId(myFragmentView.getContext()), current_status, current_setting);
											}
										};
										
										// The spinner lists the two sides. The listener maps 右側展出
										// to setting 6 and 左側展出 to 4.
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(myFragmentView.getContext(),
												android.R.layout.simple_spinner_item, new String[] { "右側展出", "左側展出" });
										spinnerUnfoldSetting = (Spinner)myFragmentView.findViewById(R.id.spinner_unfold);
										spinnerUnfoldSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> parent,
													View view, int position, long id) {
												// Example: setting the adapter on load reports item
												// 0, giving setting 6 while firstRun is still true,
												// so nothing is sent. Once firstRun has ended, the
												// next selection stores its setting without sending,
												// and each later selection sends the current status
												// with the new setting.
												if(parent.getSelectedItem().toString().equals("右側展出")) {
													current_setting = 6;
												} else if(parent.getSelectedItem().toString().equals("左側展出")) {
													current_setting = 4;
												}
												Helper.log("___________1________"+String.valueOf(current_status)+"____________2___________"+current_setting+"value="+String.valueOf(firstRun)+"    "+String.valueOf(spinnerFirstRun));
												
												// the first selection after loading only arms the spinner
												if(!firstRun) {
													if(spinnerEnabledOnce)
														mib_pos_helper.updateMIBPositionInfo(Helper.getMibUnfoldId(myFragmentView.getContext()), current_status, current_setting);
													
													spinnerEnabledOnce = true;
												}
												
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {
												
											}
										});
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										// Gives the spinner its two items. The first item, 右側展出,
										// becomes the selection.
										if(myFragmentView.getContext()!=null)
										spinnerUnfoldSetting.setAdapter(adapter);	
										
										
										 unfold_status_switch.setOnCheckedChangeListener(checkedlistener);
										 currentSwitch_status = unfold_status_switch;
										 
										Helper.log("___________getMibUnfoldId________"+Helper.getMibUnfoldId(myFragmentView.getContext())); 
										// Requests the unfold position's saved state, which may
										// select 左側展出 and check the status switch.
										mib_pos_helper.getMIBPostionInfo(Helper.getMibUnfoldId(myFragmentView.getContext()));
										
										revene_text.setText("NT$"+Helper.floatFormat(unfold.getString("revenue")));
										imp_text.setText(Helper.intFormat(unfold.getString("imp")));
										click_text.setText(Helper.intFormat(unfold.getString("click")));
										ctr_text.setText(Helper.floatFormat(Float.parseFloat(unfold.getString("ctr"))*100)+"%");
										
									} else if (current_class_title.toString().equals("內文")) {
										((LinearLayout)myFragmentView.findViewById(R.id.article_switch)).setVisibility(View.VISIBLE);
										article_590x90 = (Switch) myFragmentView.findViewById(R.id.article_590x90);
										article_300x250 = (Switch) myFragmentView.findViewById(R.id.article_300x250);
									
										// Each change to either article switch sends two updates,
										// one for the 300x250 position and one for the 590x90
										// position. Each update carries that position's own on/off
										// state and setting 0, so both positions are rewritten
										// whichever switch moved. This branch has no firstRun
										// check and no position info request.
										CompoundButton.OnCheckedChangeListener checkedlistener = new CompoundButton.OnCheckedChangeListener() {
											
											@Override
											public void onCheckedChanged(CompoundButton buttonView,
													boolean isChecked) {
												if(isChecked) {
													switch(buttonView.getId()) {
														case R.id.article_590x90: 
													            current_article_590x90 = true;
													            break;
														case R.id.article_300x250: 
												            current_article_300x250 = true;
												            break;
													}
													Helper.log(buttonView.getId()+" is checked!!!");
												} else {
													switch(buttonView.getId()) {
														case R.id.article_590x90: 
													            current_article_590x90 = false;
													            break;
														case R.id.article_300x250: 
												            current_article_300x250 = false;
												            break;
													}
													Helper.log(buttonView.getId()+" is unchecked!!!");
												}
												current_setting = 0;
												
												mib_pos_helper.updateMIBPositionInfo(Helper.getMibArticleId_300x250(myFragmentView.getContext()), current_article_300x250, current_setting);
												mib_pos_helper.updateMIBPositionInfo(Helper.getMibArticleId_590x90(myFragmentView.getContext()), current_article_590x90, current_setting);
												
											}
										};
										
										article_590x90.setOnCheckedChangeListener(checkedlistener);
										article_300x250.setOnCheckedChangeListener(checkedlistener);
										
										//MIB income
										revene_text.setText("NT$"+Helper.floatFormat((video.isNull("revenue")?0:Float.parseFloat(video.getString("revenue")))+(slide.isNull("revenue")?0:Float.parseFloat(slide.getString("revenue")))));
										// 內文 shows the video and slide entries combined: sums for
										// revenue, impressions and clicks, with a null or absent
										// value counted as 0.
										imp_text.setText(Helper.intFormat((video.isNull("imp")?0:Float.parseFloat(video.getString("imp")))+(slide.isNull("imp")?0:Float.parseFloat(slide.getString("imp")))));
										click_text.setText(Helper.intFormat((video.isNull("click")?0:Float.parseFloat(video.getString("click")))+(slide.isNull("click")?0:Float.parseFloat(slide.getString("click")))));
										// CTR is the plain mean of the two percentages. Example:
										// video ctr 0.02 and slide ctr 0.04 give (2 + 4) / 2 = 3,
										// which is formatted and followed by %.
										ctr_text.setText(String.valueOf(Helper.floatFormat(((video.isNull("ctr")?0:Float.parseFloat(video.getString("ctr"))*100)+(slide.isNull("ctr")?0:(Float.parseFloat(slide.getString("ctr")))*100))/2)+"%"));
										
									}
								
								} catch (JSONException e) {
									// A missing key or unparsable JSON ends parsing here and shows
									// the timeout view. Fields set before the failure keep their
									// new values.
									e.printStackTrace();
									self.showTimeout();
								}
							}
						}
					});
			// The argument 90 is passed to the SDK as is.
			api.getMIBInfo(90);
		}
		
		/**
		 * Listener used when the bar animation ends. Below HONEYCOMB_MR1 it returns null.
		 */
		public Animator.AnimatorListener getAnimationListener() {
			Animator.AnimatorListener al = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				al = new Animator.AnimatorListener() {
	 
					@Override
	 
					public void onAnimationCancel(Animator animation) {
	 
					}
	 
					@Override
	 
					public void onAnimationEnd(Animator animation) {
						// keep every bar not flagged 2 and reset its flag to 0
						ArrayList<Bar> bars = new ArrayList<Bar>();
						for(Bar bar : barGraph.getBars()) {
	 
							if(bar.mAnimateSpecial != 2) {
	 
								bar.mAnimateSpecial = 0;
	 
								bars.add(bar);
	 
							}
	 
						}
						barGraph.setBars(bars);
	 
					}
	 
					@Override
	 
					public void onAnimationRepeat(Animator animation) {
	 
					}
	 
					@Override
	 
					public void onAnimationStart(Animator animation) {
	 
					}
	 
				};
	 
			}
			return al;
	 
	     }
		
		/**
		 * Turns one position's history into daily lists and sums. Each item has a date string,
		 * read as year 0-4, month 4-6 and day 6-8, and a value string. It builds daily lists for
		 * this month, last month, the current Sunday-based week and the week before, then adds
		 * their totals to the sum fields for mode 1 (video), 2 (slide) or 3 (unfold). Mode 3 also
		 * builds the period spinner and the bar chart. Only the three latest months in the history
		 * are used.
		 */
		private void historyJsonProceress(JSONArray array,int mode) throws JSONException {
			
			// monthKeys holds distinct yyyyMM prefixes. value1-3 end up as full daily lists for
			// the latest, second latest and third latest month. date1-3 and val1-3 hold the raw
			// day and value pairs of those months.
			ArrayList<String> monthKeys = new ArrayList<String>();
			ArrayList<String> value1 = new ArrayList<String>();
			ArrayList<String> value2 = new ArrayList<String>();
			ArrayList<String> value3 = new ArrayList<String>();
			
			ArrayList<String> date1 = new ArrayList<String>();
			ArrayList<String> date2 = new ArrayList<String>();
			ArrayList<String> date3 = new ArrayList<String>();
			
			ArrayList<String> val1 = new ArrayList<String>();
			ArrayList<String> val2 = new ArrayList<String>();
			ArrayList<String> val3 = new ArrayList<String>();
			
			// Days in the latest, second latest and third latest month. Each stays 0 when fewer
			// months exist, which leaves the matching daily list empty.
			int cnt=0,cnt1=0,cnt2=0;
			
			for(int i=0;i < array.length();i++) {
				
				String tmp = array.getJSONObject(i).getString("date").substring(0, 6);
				Helper.log("tmp="+tmp);
				boolean exist = false;
				// The first key is added here, then found by the scan below, so it is not added
				// twice. Later keys are added only when no equal key is found.
				if(monthKeys.size()== 0) {
					monthKeys.add(tmp);
				}
				for(int l=0;l < monthKeys.size();l++) {
					if(monthKeys.get(l).equals(tmp)) {
						Log.d("Match->"+monthKeys.get(l), " "+tmp);
						exist=true;
					}
				}
			
				if(!exist) 
					monthKeys.add(tmp);
				
				Log.d("monthKey size="+monthKeys.size(), monthKeys.get(monthKeys.size()-1));
				
			}
			
			Log.d("monthKey="+monthKeys, "");
			// Keys are fixed-width yyyyMM strings, so string order is date order and the last key
			// is the latest month.
			Collections.sort(monthKeys);
			
			Calendar mycal = Calendar.getInstance();
			//last value
			if(monthKeys.size() > 0) {
				// Calendar months count from 0, so setting MONTH to the key's 1-based month lands
				// on the following month, and day 0 rolls back to the last day of the key's month.
				// Example: key 201402 sets year 2014 and MONTH 2 (March); day 0 gives 28 February
				// 2014, so cnt is 28.
				mycal.set(Calendar.YEAR,Integer.parseInt(monthKeys.get(monthKeys.size()-1).substring(0, 4)));
				mycal.set(Calendar.MONTH,Integer.parseInt(monthKeys.get(monthKeys.size()-1).substring(4,6)));
				mycal.set(Calendar.DAY_OF_MONTH, 0);
				cnt = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				for(int i=0;i < array.length();i++) {
					
					String tmp = array.getJSONObject(i).getString("date").substring(4, 6);
					String dateDay = array.getJSONObject(i).getString("date").substring(6, 8);
					String tmpValue = array.getJSONObject(i).getString("value");
					
					// Only the two month digits are compared here. The year is not.
					if(tmp.equals(monthKeys.get(monthKeys.size()-1).substring(4, 6))) {
						date1.add(dateDay);
						val1.add(tmpValue);
					}
				
				}
			
			} 
			
			//second last value
			if(monthKeys.size() > 1) {
				mycal.set(Calendar.YEAR,Integer.parseInt(monthKeys.get(monthKeys.size()-2).substring(0, 4)));
				mycal.set(Calendar.MONTH,Integer.parseInt(monthKeys.get(monthKeys.size()-2).substring(4,6)));
				mycal.set(Calendar.DAY_OF_MONTH, 0);
				cnt1 = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				for(int i=0;i < array.length();i++) {
					
					String tmp = array.getJSONObject(i).getString("date").substring(4, 6);
					String dateDay = array.getJSONObject(i).getString("date").substring(6, 8);
					mycal.set(Calendar.DAY_OF_MONTH, 0);
					String tmpValue = array.getJSONObject(i).getString("value");
					
					if(tmp.equals(monthKeys.get(monthKeys.size()-2).substring(4, 6))) {
						date2.add(dateDay);
						val2.add(tmpValue);
					}
				
				}
				
			} 
			//third last value
			if(monthKeys.size() > 2) {
				mycal.set(Calendar.YEAR,Integer.parseInt(monthKeys.get(monthKeys.size()-3).substring(0, 4)));
				mycal.set(Calendar.MONTH,Integer.parseInt(monthKeys.get(monthKeys.size()-3).substring(4,6)));
				mycal.set(Calendar.DAY_OF_MONTH, 0);
				cnt2 = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				for(int i=0;i < array.length();i++) {
					
					String tmp = array.getJSONObject(i).getString("date").substring(4, 6);
					String dateDay = array.getJSONObject(i).getString("date").substring(6, 8);
					String tmpValue = array.getJSONObject(i).getString("value");
					
					if(tmp.equals(monthKeys.get(monthKeys.size()-3).substring(4, 6))) {
						date3.add(dateDay);
						val3.add(tmpValue);
					}
						
				
				}
			
			} 
			
			// Each cursor holds the index of the item found for the current day, or -1. It is
			// reset after use.
			int cursor=-1,cursor1=-1,cursor2=-1;
			// Builds one entry per day of the latest month. Days are padded to two digits to match
			// the date substring. When several items share a day, the last one wins, and missing
			// days get "0.00". Example: cnt 28 with items for days 03 and 05 gives 28 entries,
			// with values at indexes 2 and 4 and "0.00" elsewhere.
			for(int k= 1; k <= cnt;k++) {
				String tmpK=(k < 10)?"0"+k:k+"";
				Log.d("tempK=", " "+tmpK);
				
				for(int j=0; j <val1.size();j++) {
					
					 if(date1.get(j).equals(tmpK)) {
						 Log.d("D1="+date1.get(j)+" "+tmpK, "");
						 cursor = j;
					 }
					 
				}
				if(cursor!=-1) {
					
					value1.add(val1.get(cursor));
					cursor=-1;
					
				} else {
					value1.add("0.00");
				}
			}
			
			// Same padding and fill for the second latest month.
			for(int k= 1; k <= cnt1;k++) {
				String tmpK=(k < 10)?"0"+k:k+"";
				Log.d("tmpK=", " "+tmpK);
				
				for(int j=0; j <val2.size();j++) {
					
					 if(date2.get(j).equals(tmpK)) {
						 Log.d("D2="+date2.get(j)+" "+tmpK, "");
						 cursor1 = j;
					 }					 
				}
				if(cursor1!=-1) {
					value2.add(val2.get(cursor1));
					cursor1=-1;
				} else {
					value2.add("0.00");
				}
			}
			
			// Same padding and fill for the third latest month.
			for(int k= 1; k <= cnt2;k++) {
				String tmpK=(k < 10)?"0"+k:k+"";
				Log.d("tmpK=", " "+tmpK);
				
				for(int j=0; j <val3.size();j++) {
					
					 if(date3.get(j).equals(tmpK)) {
						 Log.d("D3="+date3.get(j)+" "+tmpK, "");
						 cursor2 = j;
					 }					 
				}
				if(cursor2!=-1) {
					value3.add(val3.get(cursor2));
					cursor2=-1;
				}else {
					value3.add("0.00");
				}
			}
			
			
			Log.d("value1", "="+value1);
			Log.d("value2", "="+value2);
			Log.d("value3", "="+value3);
			ArrayList<String> thisMonth = new ArrayList<String>(),lastMonth = new ArrayList<String>();
			
			Calendar c = Calendar.getInstance();
			
			
			int tmpMonth = c.get(Calendar.MONTH)+1;
			String thisMonthKey = String.valueOf(tmpMonth);
			if(Integer.parseInt(thisMonthKey) < 10)
				thisMonthKey = "0"+thisMonthKey;
			// Current month key in the same yyyyMM form as monthKeys. Example: March 2014 gives MONTH=2,
			// tmpMonth=3, so "201403".
			thisMonthKey = c.get(Calendar.YEAR) +thisMonthKey;
			
			Helper.log("ystring="+thisMonthKey);
			
			// When this month is one of the three latest keys, thisMonthData takes that month's
			// daily list. Otherwise it is "0.00" for each day of the current month, and it is the
			// same when there are no keys at all.
			if(monthKeys.size() > 0) {
				int daysInThisMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
				for(int i=1;i<=daysInThisMonth;i++) {
					thisMonth.add("0.00");
				}
				thisMonthData = new ArrayList<String>(thisMonth);
				if(monthKeys.size() > 0 && thisMonthKey.equals(monthKeys.get(monthKeys.size()-1))) {
					thisMonthData = new ArrayList<String>(value1);
					Helper.log("monthKey Last="+monthKeys.get(monthKeys.size()-1)+" "+thisMonthKey);
				}
				if(monthKeys.size() > 1 && thisMonthKey.equals(monthKeys.get(monthKeys.size()-2))) {
					thisMonthData = new ArrayList<String>(value2);
				}
				if(monthKeys.size() > 2 && thisMonthKey.equals(monthKeys.get(monthKeys.size()-3))) {
					thisMonthData = new ArrayList<String>(value3);
				}
			} else {
				Helper.log("Empty");
				int daysInThisMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
				for(int i=1;i<=daysInThisMonth;i++) {
					thisMonth.add("0.00");
				}
				thisMonthData = new ArrayList<String>(thisMonth);
			}
			
			c = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so its value is the previous month's 1-based number,
			// and 0 means January, whose previous month is 12 of the year before. Example: March
			// 2014 gives 2, padded to 02, key 201402. January 2015 gives 12, key 201412.
			String lastMonthKey= String.valueOf(c.get(Calendar.MONTH));
			if(Integer.parseInt(lastMonthKey) == 0)
				lastMonthKey="12";
			if(Integer.parseInt(lastMonthKey) < 10)
				lastMonthKey="0"+lastMonthKey;
			
			// MONTH is at most 11, so "12" can only be the literal assigned just above. The
			// identity test therefore picks out January and takes one off the year.
			if(lastMonthKey == "12")
				lastMonthKey=c.get(Calendar.YEAR)-1 +lastMonthKey;
			else 
				lastMonthKey=c.get(Calendar.YEAR) +lastMonthKey;
			
			
			
			Helper.log("value1="+value1.size());
			Helper.log("value2="+value2.size());
			Helper.log("value3="+value3.size());
			
			if(monthKeys.size() > 0)
				Helper.log("ystring="+lastMonthKey+" monthKey last="+monthKeys.get(monthKeys.size()-1));
			
			Helper.log("monthKey="+monthKeys);
			
			// When a key is last month's, lastMonthData is taken from it. Otherwise it is all
			// "0.00", one entry per day of last month.
			if(monthKeys.contains(lastMonthKey)) {
				if(monthKeys.size() > 0 && lastMonthKey.equals(monthKeys.get(monthKeys.size()-1)))
					lastMonthData = new ArrayList<String>(value1);
				
				if(monthKeys.size() > 1 && lastMonthKey.equals(monthKeys.get(monthKeys.size()-2)))
					lastMonthData = new ArrayList<String>(value2);
				
				if(monthKeys.size() > 2 && lastMonthKey.equals(monthKeys.get(monthKeys.size()-3)))
					lastMonthData = new ArrayList<String>(value3);
				
			} else {
				c = Calendar.getInstance();
				// Day 1 is set before moving back a month so that the shift cannot roll over from
				// a long day such as the 31st. A lenient month of -1 becomes December of the year
				// before.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) -1);
				int daysInLastMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				for(int i=1;i<=daysInLastMonth;i++)
					lastMonth.add("0.00");
				
				lastMonthData = new ArrayList<String>(lastMonth);
			}
			
			if(thisMonthData != null)
				Log.d("", "thisMonth="+thisMonthData+"size="+String.valueOf(thisMonthData.size()));
			if(lastMonthData != null)
				Log.d("", "lastMonth="+lastMonthData+"size="+String.valueOf(lastMonthData.size()));
			
			//count this week data
			if(thisMonthData!=null && lastMonthData!=null) {	
				thisWeekData = new ArrayList<String>();
				lastWeekData = new ArrayList<String>();
				c = Calendar.getInstance();
				// DAY_OF_WEEK runs from 1 to 7 starting with Sunday, so week_of_day counts the
				// days of this Sunday-based week up to today.
				int week_of_day = c.get(Calendar.DAY_OF_WEEK);
				if(week_of_day == 0) 
					week_of_day=7;
				int month_of_day = c.get(Calendar.DAY_OF_MONTH);
				
				// This week's Sunday falls on day space + 1, so space is the day before it. Zero
				// or less means that Sunday is in the previous month or is day 1.
				int space = month_of_day - week_of_day;
				boolean sign = false;
				int dayspace=0;
				
				// The week started in this month, so thisWeekData takes today back to Sunday,
				// newest first. Example: Wednesday the 10th gives week_of_day 4 and space 6, so
				// days 10, 9, 8 and 7. sign marks that last week crosses into the previous month,
				// which holds when space is below 7.
				if(space >= 0) {
					for(int i=month_of_day;i >= month_of_day-(week_of_day-1);i--) {
						thisWeekData.add(thisMonthData.get(i-1));
					}
					if(space < 7) { 
						sign = true;						
					} else {
						sign = false;
					}
				} else {
					Helper.log("month_of_day="+month_of_day);
					Helper.log("week_of_day="+week_of_day);
					Helper.log("space="+space);
					// This week began in the previous month, so it takes today back to day 1 and
					// then the last |space| days of last month. Example: Wednesday the 2nd gives
					// space -2, so days 2 and 1, then the last two days of last month.
					for(int i=month_of_day;i > 0;i--) {
						thisWeekData.add(thisMonthData.get(i-1));
						Helper.log("add this month! "+i);
					}
					dayspace = Math.abs(space);
					Helper.log("dayspace="+dayspace);
					for(int i=lastMonthData.size();i >= lastMonthData.size()-(dayspace-1);i--) {
						thisWeekData.add(lastMonthData.get(i-1));
						Helper.log("add last month!="+i);
					}
					
					if(thisMonthData.size() < week_of_day)
						sign = false;
				}
				
				Helper.log("this week data="+thisWeekData);
				// sign false means last week lies inside one month. With space of 7 or more it is
				// days space down to space - 6 of this month. Example: Wednesday the 20th gives
				// space 16, so days 16 down to 10.
				if(sign == false) {
					if(space >=0) {
						for(int k=space;k >= month_of_day-(week_of_day-1)-7;k--) {
							Helper.log("k="+k);
							lastWeekData.add(thisMonthData.get(k-1));
						}
					} else {
						// This week already took the last |space| days of last month, so last week
						// is the seven days before those. Example: space -2 with a 31-day last
						// month gives days 29 down to 23.
						dayspace = Math.abs(space);
						for(int i=lastMonthData.size()-dayspace;i >= (lastMonthData.size()-dayspace-6);i--) {
							lastWeekData.add(lastMonthData.get(i-1));
							Helper.log("add last month!______________"+i);
						}
					}
					
				} else {
					// Last week straddles the month start: days space down to 1 of this month,
					// then 7 - space days from the end of last month. Example: Wednesday the 10th
					// gives space 6, so days 6 to 1 plus the last day of last month. With space 0,
					// all seven days come from last month.
					for(int i=space;i > 0 ;i--) {
						lastWeekData.add(thisMonthData.get(i-1));
						Helper.log("add this month!__________"+i);
					}
					dayspace = 7 - Math.abs(space);
					Helper.log("_________dayspace___________"+dayspace);
					for(int i=lastMonthData.size();i >= lastMonthData.size()-(dayspace-1);i--) {
						lastWeekData.add(lastMonthData.get(i-1));
						Helper.log("add last month!__________"+i);
					}
				}		
				Helper.log("_____________________last week data____________________________"+lastWeekData);
			}
			// Adds the four lists' totals to the chosen position's sum fields. Values are parsed
			// as floats, so a non-numeric value throws NumberFormatException.
			if(mode == 1) {
				
				for(int i=0;i<thisMonthData.size();i++) {
					thisMonthDataVideoSum += Float.parseFloat(thisMonthData.get(i));
				}
				
				for(int i=0;i<lastMonthData.size();i++) {
					lastMonthDataVideoSum += Float.parseFloat(lastMonthData.get(i));
				}
				
				for(int i=0;i<thisWeekData.size();i++) {
					thisWeekDataVideoSum += Float.parseFloat(thisWeekData.get(i));
				}
				
				for(int i=0;i<lastWeekData.size();i++) {
					lastWeekDataVideoSum += Float.parseFloat(lastWeekData.get(i));
				}
				
			}else if(mode == 2) {
				
				for(int i=0;i<thisMonthData.size();i++) {
					thisMonthDataSlideSum += Float.parseFloat(thisMonthData.get(i));
				}
				
				for(int i=0;i<lastMonthData.size();i++) {
					lastMonthDataSlideSum += Float.parseFloat(lastMonthData.get(i));
				}
				
				for(int i=0;i<thisWeekData.size();i++) {
					thisWeekDataSlideSum += Float.parseFloat(thisWeekData.get(i));
				}
				
				for(int i=0;i<lastWeekData.size();i++) {
					lastWeekDataSlideSum += Float.parseFloat(lastWeekData.get(i));
				}
			 	
				
			} else if(mode == 3) {
				
				// The chart and its spinner are built only in this mode, so a blog without a 展開廣告1
				// entry gets no chart.
				for(int i=0;i<thisMonthData.size();i++) {
					thisMonthDataUnfoldSum += Float.parseFloat(thisMonthData.get(i));
				}
				
				for(int i=0;i<lastMonthData.size();i++) {
					lastMonthDataUnfoldSum += Float.parseFloat(lastMonthData.get(i));
				}
				
				for(int i=0;i<thisWeekData.size();i++) {
					thisWeekDataUnfoldSum += Float.parseFloat(thisWeekData.get(i));
				}
				
				for(int i=0;i<lastWeekData.size();i++) {
					lastWeekDataUnfoldSum += Float.parseFloat(lastWeekData.get(i));
				}
				
				Helper.log("_________________thisMonthDataSlideSum___________________"+ thisMonthDataSlideSum);
				Helper.log("_________________lastMonthDataSlideSum___________________"+ lastMonthDataSlideSum);
				Helper.log("_________________thisWeekDataSlideSum___________________"+ thisWeekDataSlideSum);
				Helper.log("_________________lastWeekDataSlideSum___________________"+ lastWeekDataSlideSum);
				
				Helper.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				Helper.log("_________________thisMonthDataVideoSum___________________"+ thisMonthDataVideoSum);
				Helper.log("_________________lastMonthDataVideoSum___________________"+ lastMonthDataVideoSum);
				Helper.log("_________________thisWeekDataVideoSum___________________"+ thisWeekDataVideoSum);
				Helper.log("_________________lastWeekDataVideoSum___________________"+ lastWeekDataVideoSum);
				
				Helper.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				Helper.log("_________________thisMonthDataUnfoldSum___________________"+ thisMonthDataUnfoldSum);
				Helper.log("_________________lastMonthDataUnfoldSum___________________"+ lastMonthDataUnfoldSum);
				Helper.log("_________________thisWeekDataUnfoldSum___________________"+ thisWeekDataUnfoldSum);
				Helper.log("_________________lastWeekDataUnfoldSum___________________"+ lastWeekDataUnfoldSum);
				
				//bar chart part
				ArrayAdapter<String> adapterBarData = new ArrayAdapter<String>(myFragmentView.getContext(),
						android.R.layout.simple_spinner_item, new String[] { "本月", "上月", "本週","上週" });
				Spinner spinnerBarData = (Spinner)myFragmentView.findViewById(R.id.spinner1);
				// Picking a period rebuilds barData from that period's sums, in the order slide,
				// video, unfold, and reanimates the bars toward them. The sums are read when the
				// item is picked, so totals added by later historyJsonProceress calls are
				// included.
				spinnerBarData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if(parent.getSelectedItem().toString().equals("本月")) {
							barData = null;
							barData = new ArrayList<Float>();
							barData.add(thisMonthDataSlideSum);
							barData.add(thisMonthDataVideoSum);
							barData.add(thisMonthDataUnfoldSum);
							
							Helper.log("barData="+String.valueOf(barData));
						} else if(parent.getSelectedItem().toString().equals("上月")) {
							barData = null;
							barData = new ArrayList<Float>();
							barData.add(lastMonthDataSlideSum);
							barData.add(lastMonthDataVideoSum);
							barData.add(lastMonthDataUnfoldSum);
						} else if(parent.getSelectedItem().toString().equals("本週")) {
							barData = null;
							barData = new ArrayList<Float>();
							barData.add(thisWeekDataSlideSum);
							barData.add(thisWeekDataVideoSum);
							barData.add(thisWeekDataUnfoldSum);
						} else if(parent.getSelectedItem().toString().equals("上週")) { 
							barData = null;
							barData = new ArrayList<Float>();
							barData.add(lastWeekDataSlideSum);
							barData.add(lastWeekDataVideoSum);
							barData.add(lastWeekDataUnfoldSum);
						}
						animationBar(barGraph);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});		 
				adapterBarData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if(myFragmentView.getContext()!=null)
					spinnerBarData.setAdapter(adapterBarData);	
				
				// Until a period is picked, the goals are last month's sums as they stand now.
				// createBarChart starts all three bars at 3000 and animates them to these goals.
				barData = null;
				barData = new ArrayList<Float>();
				barData.add(lastMonthDataSlideSum);
				barData.add(lastMonthDataVideoSum);
				barData.add(lastMonthDataUnfoldSum);
				BarGraph g = (BarGraph)myFragmentView.findViewById(R.id.line_chart);
				createBarChart(addBarArrayList(3000,3000,3000),myFragmentView);
				
			}
			
			
			Log.d("MONTH=",""+c.get(Calendar.MONTH));
			Log.d("DAY_OF_MONTH=",""+c.get(Calendar.DAY_OF_MONTH));
			//DAY_OF_WEEK returns 1 as sunday
			Log.d("DAY_OF_WEEK=",""+c.get(Calendar.DAY_OF_WEEK));
			
			
			
			
			Log.d("daysInThisMonth=",""+cnt);
		
		}
	}
}
