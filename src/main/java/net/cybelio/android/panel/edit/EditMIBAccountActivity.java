/*
 * Shows the ad account's state from one MIB info request. The activity adds the fragment once, and
 * the fragment inflates its view, shows a loading state and starts the request. On success it
 * reads the "mib" object from the raw answer into four text views. On an invalid-token error it
 * refreshes the token and asks again.
 */
package net.cybelio.android.panel.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.MIB;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad account's state (opened from the MIB tab once applied): review status, the two estimates
 * and whether the revenue may be paid out, from the same MIB info.
 */
public class EditMIBAccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mib_account);
		getActionBar().setDisplayShowHomeEnabled(false);
		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startPageAni(null, Type.fade_out);
	}

	public static class PlaceholderFragment extends BaseFragment {

		/** The review status words by "status" (as on the MIB tab). */
		private static final String[] STATUS = { "待審核", "已核可", "已啟用", "已退件", "已停權" };
		private View myFragmentView;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Loading is shown before the request starts, and only a successful answer hides it.
			addLoading();
			showLoading();
			myFragmentView = inflater.inflate(R.layout.fragment_edit_mib_account, container, false);
			getMibInfo();
			return myFragmentView;
		}

		private void getMibInfo() {
			CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
				@Override
				public void onError(String message, String code) {
					Helper.log("error:" + message + "code :" + code);
					// Every error shows the timeout state; only the invalid-token message leads to
					// a refresh and a new request, while other messages are also shown as a toast.
					showTimeout();
					if (message.compareTo("The access token provided is invalid") == 0) {
						Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(),
								new Helper.RefreshCallback() {
									@Override
									public void onRefreshCallBack() {
										getMibInfo();
									}
								});
					} else {
						Helper.toast(myFragmentView.getContext(), message);
					}
				}

				@Override
				public void onGetMIBInfo(MIB mibInfo) {
					hideLoading();
					try {
						// getJSONObject throws if "mib" is missing, and the catch below shows the
						// timeout state instead.
						JSONObject mib = new JSONObject(mibInfo.getRawData()).getJSONObject("mib");
						// A missing status becomes -1. With applied 0 the view shows "未申請"; with
						// applied 1 and status 1 it shows STATUS[1] "已核可"; with status -1 or 9 it
						// falls back to "已啟用". Missing estimates show as "0" once formatted, and a
						// missing payable counts as 0.
						int status = mib.optInt("status", -1);
						((TextView) myFragmentView.findViewById(R.id.mib_status)).setText(mib.getInt("applied") == 0 ? "未申請"
								: status >= 0 && status < STATUS.length ? STATUS[status] : "已啟用");
						((TextView) myFragmentView.findViewById(R.id.estimated_revenue_this_month)).setText("NT$" + Helper.floatFormat(mib.optString("estimated_revenue", "0")));
						((TextView) myFragmentView.findViewById(R.id.estimated_revenue_last_month)).setText("NT$" + Helper.floatFormat(mib.optString("estimated_revenue_last", "0")));
						((TextView) myFragmentView.findViewById(R.id.payable)).setText(mib.optInt("payable") == 1 ? "可請款" : "未達請款門檻");
					} catch (JSONException e) {
						// getInt("applied") also throws when the key is absent, so it ends here
						// too.
						e.printStackTrace();
						showTimeout();
					}
				}
			}).getMIBInfo(10);
		}
	}
}
