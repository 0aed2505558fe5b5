/*
 * Lets the user change the stored cellphone number in two server steps. The fragment fills a phone
 * field and a country spinner from the stored number and calling code. Save in the action bar
 * calls cellphone_verify(phone, prefix), which records what it sent and asks the server to start
 * verification. When that reply reports error 0, a dialog collects the code and
 * cellphone_verify(code) submits it. Only when that second reply parses does the number and prefix
 * from step one get stored, and the activity closes. Every dialog, API helper and Helper call
 * takes its Context from the shared static myFragmentView, so onCreateView must run first.
 */
package net.cybelio.android.panel.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.CellphoneVerification;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountCellphoneActivity extends BaseActivity {
    /**
     * Last view inflated by PlaceholderFragment. Static methods and listeners read it to get a
     * Context, so it has to be set before any dialog or request runs.
     */
    public static  View myFragmentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mib_account);
        getActionBar().setDisplayShowHomeEnabled(false);

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on a fresh start to avoid stacking a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_verification, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast holds because onCreate places a PlaceholderFragment in R.id.container.
        PlaceholderFragment frag = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // The activity is finished before the fade-out runs, the same order onBackPressed
            // uses.
            startPageAni(null, Type.fade_out);
            return true;
        }else  if(id == R.id.action_save){
            // Starts step one with the field text and the dialing prefix from the spinner (column
            // 2, such as "+886"), not the two-letter code. The prefix stays null until the spinner
            // has reported a selection.
            frag.cellphone_verify(String.valueOf(frag.phone_txt.getText()) , frag.country_code_value);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startPageAni(null, Type.fade_out);
    }


    /**
     * Holds the phone form and runs both request steps. Its fields carry state between the first
     * request and the code dialog's second one.
     */
    public static class PlaceholderFragment extends BaseFragment {

        private static TextView current_password_view;
        private static TextView new_password_view;
        private static TextView new_password_confirm_view;
        private String check_password;
        private TextView phone_txt;
        private TextView cellphoneVerification_view;
        private Spinner spinnerPhone;
        /**
         * Lets the anonymous listeners below reach this fragment's loading and timeout helpers.
         */
        private PlaceholderFragment self = this;
        private String country_code;
        private String country_code_selected;
        private String country_code_value;
        /**
         * Number and prefix sent in step one. Step two stores these, not the field's current text,
         * so edits made after step one do not change what gets saved.
         */
        private String sent_phone;
        private String sent_country_code;
        private boolean spinnerPhone_first_select;
        /**
         * Each row holds {two-letter code, display label, dialing prefix}. The spinner shows
         * column 1, selection reads columns 0 and 2, and preselection matches column 2.
         */
        private String country_code_array[][] = {{"US","美國 (+1)","+1"},{"CA","加拿大 (+1)","+1"},{"UK","英國 (+44)","+44"},{"AF","阿富汗 (+93)","+93"},{"AR","阿根廷 (+54)","+54"},{"AT","奧地利 (+43)","+43"},{"AU","澳大利亞 (+61)","+61"},{"BH","巴林 (+973)","+973"},{"BD","孟加拉 (+880)","+880"},{"BE","比利時 (+32)","+32"},{"BT","不丹 (+975)","+975"},{"BO","玻利維亞 (+591)","+591"},{"BR","巴西 (+55)","+55"},{"KH","柬埔寨 (+855)","+855"},{"CM","喀麥隆 (+237)","+237"},{"CN","中國 (+86)","+86"},{"AI","安圭拉 (+1264)","+1264"},{"AG","安地瓜 (+1268)","+1268"},{"AW","阿魯巴 (+297)","+297"},{"BM","百慕達 (+1441)","+1441"},{"DO","多明尼加 (+1767)","+1767"},{"GD","格瑞那達 (+1473)","+1473"},{"LC","聖盧西亞 (+1758)","+1758"},{"CO","哥倫比亞 (+57)","+57"},{"SG","新加坡 (+65)","+65"},{"CG","剛果共和國 (+243)","+243"},{"CH","瑞士 (+41)","+41"},{"DE","德國 (+49)","+49"},{"DK","丹麥 (+45)","+45"},{"EG","埃及 (+20)","+20"},{"ES","西班牙 (+34)","+34"},{"SV","薩爾瓦多 (+503)","+503"},{"FI","芬蘭 (+358)","+358"},{"FJ","斐濟 (+679)","+679"},{"FR","法國 (+33)","+33"},{"GE","喬治亞 (+995)","+995"},{"GH","迦納 (+233)","+233"},{"GR","希臘 (+30)","+30"},{"GT","瓜地馬拉 (+502)","+502"},{"GY","蓋亞那 (+592)","+592"},{"HT","海地 (+509)","+509"},{"HN","宏都拉斯 (+504)","+504"},{"IN","印度 (+91)","+91"},{"IS","冰島 (+354)","+354"},{"ID","印尼 (+62)","+62"},{"IQ","伊拉克 (+964)","+964"},{"IE","愛爾蘭 (+353)","+353"},{"IT","義大利 (+39)","+39"},{"JM","牙買加 (+1876)","+1876"},{"KZ","哈薩克 (+7)","+7"},{"KE","肯亞 (+254)","+254"},{"JP","日本 (+81)","+81"},{"KP","韓國 (+82)","+82"},{"KW","科威特 (+965)","+965"},{"LU","盧森堡 (+352)","+352"},{"MO","澳門 (+853)","+853"},{"MK","馬其頓 (+389)","+389"},{"MG","馬達加斯加 (+261)","+261"},{"MV","馬爾地夫 (+960)","+960"},{"MX","墨西哥 (+52)","+52"},{"NO","挪威 (+47)","+47"},{"NR","諾魯 (+674)","+674"},{"NZ","紐西蘭 (+64)","+64"},{"NI","尼加拉瓜 (+505)","+505"},{"NG","奈及利亞 (+234)","+234"},{"PK","巴基斯坦 (+92)","+92"},{"PA","巴拿馬 (+507)","+507"},{"PG","巴布亞紐幾內亞 (+675)","+675"},{"PT","葡萄牙 (+351)","+351"},{"PY","巴拉圭 (+595)","+595"},{"RO","羅馬尼亞 (+40)","+40"},{"RU","俄羅斯 (+7)","+7"},{"RW","盧旺達 (+250)","+250"},{"SA","沙烏地阿拉伯 (+966)","+966"},{"SY","敘利亞 (+963)","+963"},{"SC","塞席爾 (+248)","+248"},{"LK","斯里蘭卡 (+94)","+94"},{"SG","新加坡 (+65)","+65"},{"SD","蘇丹 (+249)","+249"},{"SE","瑞典 (+46)","+46"},{"TL","泰國 (+66)","+66"},{"TW","台灣 (+886)","+886"},{"TO","湯加群島 (+676)","+676"},{"TR","土耳其 (+90)","+90"},{"UG","烏干達 (+256)","+256"},{"UA","烏克蘭 (+380)","+380"},{"AE","阿拉伯聯合大公國 (+971)","+971"},{"UY","烏拉圭 (+598)","+598"},{"UZ","烏茲別克 (+998)","+998"},{"VE","委內瑞拉 (+58)","+58"},{"YE","葉門 (+967)","+967"}};
        private String[] country_code_array_name;
        public static String error_msg;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Adds the loading overlay, then shows and hides it straight away, so nothing is left
            // spinning once the view appears.
            self.addLoading();
            self.showLoading();
            self.hideLoading();

            myFragmentView = inflater.inflate(
                    R.layout.fragment_edit_account_cellphone, container, false);
            cellphoneVerification_view = (TextView) myFragmentView
                    .findViewById(R.id.cellphoneVerification_view);

            phone_txt = (TextView) myFragmentView
                    .findViewById(R.id.phone_txt);
            // Prefills the field with the stored number and reads the stored calling code, which
            // is used below to preselect the matching spinner row.
            phone_txt.setText(Helper.getPhoneNumer(EditAccountCellphoneActivity.myFragmentView.getContext()));
            country_code = Helper.getCallingCode(EditAccountCellphoneActivity.myFragmentView.getContext());
            // The label array matches the table's length, so spinner position pos indexes the same
            // row in country_code_array.
            country_code_array_name = new String[ country_code_array.length];

            spinnerPhone_first_select = false;
            for(int i = 0 ; i < country_code_array.length ;i++){
                country_code_array_name[i] = country_code_array[i][1];
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(EditAccountCellphoneActivity.myFragmentView.getContext(), android.R.layout.simple_spinner_item ,country_code_array_name);
            spinnerPhone = (Spinner) myFragmentView.findViewById(R.id.phone_spinner);

            spinnerPhone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int pos, long id) {
                        // An item was selected. You can retrieve the selected item using
                        // parent.getItemAtPosition(pos)
                        country_code_selected = country_code_array[pos][0];
                        // Every selection, including the one setSelection triggers during setup,
                        // overwrites both fields. They always follow the row the spinner shows.
                        country_code_value =  country_code_array[pos][2];
                        //如果驗證設定為off 則第一次不觸發
                        if( Helper.getCellphoneVerificationState(EditAccountCellphoneActivity.myFragmentView.getContext()) != null && Helper.getCellphoneVerificationState(EditAccountCellphoneActivity.myFragmentView.getContext()).equals("off")){
                            if(!spinnerPhone_first_select){
                             spinnerPhone_first_select = true;
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        // Another interface callback
                    }
            });

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The adapter is attached only when the shared view has a Context.
            if(EditAccountCellphoneActivity.myFragmentView.getContext()!=null){
                spinnerPhone.setAdapter(spinnerArrayAdapter);
            }
            // There is no break, so the last row with a matching prefix wins. With a stored "+1",
            // US (0) and then CA (1) match and CA stays selected; with "+7", RU beats KZ. If
            // nothing matches, the spinner stays on its default first row.
            for(int i = 0; i < country_code_array.length ; i++){

                if( country_code_array[i][2].equals(country_code)){
                    spinnerPhone.setSelection(i);
                }
            }

            return myFragmentView;
        }


        /**
         * Static so the API listeners can show it without a fragment reference. It shows a title,
         * a message and one button that only dismisses.
         */
        public static void dialog(String title, String msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountCellphoneActivity.myFragmentView.getContext());
            builder.setMessage(msg);
            builder.setTitle(title);

            builder.setPositiveButton("確定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Create the AlertDialog
            AlertDialog  dialog_area = builder.create();
            dialog_area.show();
        }

        public static Callable<?> resetPass() {
            // 清空所有內容
            current_password_view.setText("");
            new_password_view.setText("");
            new_password_confirm_view.setText("");

            return null;
        }

        /**
         * Shows an EditText as the dialog body. The positive button sends whatever was typed as
         * the verification code. Cancel closes the dialog and sends nothing, so the stored number
         * is left unchanged.
         */
        public void cellphoneVerificationDialog(String title, String msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountCellphoneActivity.myFragmentView.getContext());
            final EditText editText =new EditText(EditAccountCellphoneActivity.myFragmentView.getContext());
            builder.setView(editText);
            builder.setMessage(msg);
            builder.setTitle(title);

            builder.setPositiveButton("確定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is kept in check_password and goes to the one-argument
                            // overload, which is the code-submission step.
                            check_password = String.valueOf(editText.getText()) ;
                            cellphone_verify(check_password);
                            dialog.dismiss();

                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });

            // Create the AlertDialog
            AlertDialog  dialog_area = builder.create();
            dialog_area.show();
        }

        /**
         * Step two: submit what was typed in the code dialog. On success the number and prefix
         * sent in step one are stored.
         */
        public void cellphone_verify(final String code){
            // The listener handles both outcomes of the one-argument cellphoneVerification call,
            // and that call sends the code.
            CYBELIO.getApiHelper(EditAccountCellphoneActivity.myFragmentView.getContext(), new CybelioApiResponseListener() {
                @Override
                    public void onError(String message, String error) {
                        Activity activity = (Activity) EditAccountCellphoneActivity.myFragmentView.getContext();
                        // A null error code with the connection-failure message shows only the
                        // network dialog and returns. That skips the save-failure dialog, the log
                        // and the token check.
                        if(error==null){
                            if(message=="網路連線失敗" && !activity.isFinishing()){
                                dialog("讀取失敗", "網路連線失敗");
                                return;
                            }
                        }
                        // Showing a dialog on a finishing activity fails because its window is
                        // going away; the network dialog above is skipped then too.
                        if (activity.isFinishing() == false) {
                            // Helper.getErrMsg maps the server error code to text. When it has no
                            // mapping, a fixed prefix plus the raw message is shown instead.
                            if(Helper.getErrMsg(error)!=null){
                                dialog("儲存失敗", Helper.getErrMsg(error));
                            }else{
                                dialog("儲存失敗", "輸入資料有誤! \n" + message);
                            }
                        }
                        Helper.log("error:" + message + "code :" + error);
                        // When the access token is rejected, it is refreshed and the callback
                        // re-runs step one with the current phone text and prefix. That sends a
                        // new request instead of resubmitting this code.
                        if(message.compareTo("The access token provided is invalid")==0){
                              Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(EditAccountCellphoneActivity.myFragmentView.getContext()),EditAccountCellphoneActivity.myFragmentView.getContext() , new Helper.RefreshCallback() {
                                @Override
                                public void onRefreshCallBack() {
                                    cellphone_verify(String.valueOf(phone_txt.getText()),country_code_value);
                                }
                            });
                        }
                    }

                @Override
                    public void onCellphoneVerification(CellphoneVerification verification) {
                        // A null raw body skips the storing and closing below and only hands the
                        // reply to the base listener.
                        if(verification.getRawData()!=null){
                            try {
                                // The body is parsed only to check it is JSON and to log it. None
                                // of its fields decide the outcome.
                                JSONObject response = new JSONObject(verification.getRawData());
                                Helper.log("response=" + response);
                                // 更新cellphone 和 calling code
                                Helper.setPhoneNumer(EditAccountCellphoneActivity.myFragmentView.getContext(),sent_phone);
                                Helper.setCallingCode(EditAccountCellphoneActivity.myFragmentView.getContext(),sent_country_code);
                                Activity activity = (Activity) EditAccountCellphoneActivity.myFragmentView.getContext();
                                // Closes the screen with the same fade as the home button once the
                                // new number is stored.
                                activity.finish();
                                BaseActivity currentActivity = ((BaseActivity)EditAccountCellphoneActivity.myFragmentView.getContext());
                                currentActivity.startPageAni(null,BaseActivity.Type.fade_out);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparseable body: the timeout view is shown and the method
                                // returns, so super is not called on this path.
                                self.showTimeout();
                                return;
                            }

                        }

                        super.onCellphoneVerification(verification);
                    }
                }).cellphoneVerification(code);
        }

        /**
         * Step one: sends number and prefix to request a verification code. Step two runs only
         * when the reply parses as JSON and verification.error is 0.
         */
        public void cellphone_verify(final String phone, final String country_code){
            // Recorded before the request so that a later successful code submission stores
            // exactly this pair.
            sent_phone = phone;
            sent_country_code = country_code;
            CYBELIO.getApiHelper(EditAccountCellphoneActivity.myFragmentView.getContext(), new CybelioApiResponseListener() {
                @Override
                public void onError(String message, String error) {
                    // Same error handling as the code step: a network-only dialog and early
                    // return, otherwise a save-failure dialog when the activity is not finishing,
                    // then a log and a token refresh that retries this step.
                    Activity activity = (Activity) EditAccountCellphoneActivity.myFragmentView.getContext();
                    if(error==null){
                        if(message=="網路連線失敗" && !activity.isFinishing()){
                            dialog("讀取失敗", "網路連線失敗");
                            return;
                        }
                    }
                    if (activity.isFinishing() == false) {
                        if(Helper.getErrMsg(error)!=null){
                            dialog("儲存失敗", Helper.getErrMsg(error));
                        }else{
                            dialog("儲存失敗", "輸入資料有誤! \n" + message);
                        }
                    }
                    Helper.log("error:" + message + "code :" + error);
                    if(message.compareTo("The access token provided is invalid")==0){
                        Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(EditAccountCellphoneActivity.myFragmentView.getContext()),EditAccountCellphoneActivity.myFragmentView.getContext() , new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                cellphone_verify(String.valueOf(phone_txt.getText()),country_code_value);
                            }
                        });
                    }
                }

                @Override
                public void onCellphoneVerification(CellphoneVerification verification) {
                    Helper.log("message=" + verification.message);
                    if(verification.getRawData()!=null){
                        try {
                            JSONObject response = new JSONObject(verification.getRawData());
                            Helper.log("response=" + response);
                            // Error 0 opens the code prompt. Any other value shows nothing here
                            // and only passes the reply on to super.
                            if(verification.error==0){
                                cellphoneVerificationDialog("請輸入驗證碼", "請輸入驗證碼");
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed. Unlike the code step, super is
                            // still called afterwards.
                            e.printStackTrace();
                        }

                    }

                    // Runs on every reply of this step, after the dialog may have been opened.
                    super.onCellphoneVerification(verification);
                }
            }).cellphoneVerification(phone,country_code);
        }
    }

}
