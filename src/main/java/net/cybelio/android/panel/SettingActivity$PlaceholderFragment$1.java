/*
 * Handles the response to the account data request for the settings fragment. On success it parses
 * the "account" JSON object into the fragment's fields and saves the blog name, description,
 * keyword and category through Helper. It then builds and attaches every spinner, preselects each
 * one from the parsed values, sets dataLoaded and pushes all values to the layout. If the error
 * text is exactly the invalid-token message, it refreshes the token and continues in $1$1; any
 * other error is shown as a toast. Views are looked up through the static
 * SettingActivity.myFragmentView, so that view must be set before a response arrives.
 */
package net.cybelio.android.panel;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.proxy.DataProxy;
import net.cybelio.sdk.response.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each helper listener, from $1$1 to $1$9, is given this instance and reaches the fragment through
 * its fragment field.
 */
class SettingActivity$PlaceholderFragment$1 implements DataProxy.DataProxyListener {

    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$1(SettingActivity.PlaceholderFragment paramPlaceholderFragment)
    {
        super();
        fragment = paramPlaceholderFragment;
    }

    public void onError(String paramString)
    {
        Helper.log((new StringBuilder("error:")).append(paramString).toString());
        // compareTo returning 0 means an exact, case-sensitive match. Only this message starts a
        // token refresh; any other wording, even a close one, goes to the toast branch.
        if (paramString.compareTo("The access token provided is invalid") == 0)
        {
            Helper.refreshTokenWhenExpired(
                CYBELIO.getOauthRefreshToken(
                SettingActivity.myFragmentView.getContext()),
                SettingActivity.myFragmentView.getContext(),
                new SettingActivity$PlaceholderFragment$1$1(this));
            return;
        } else
        {
            Helper.toast(SettingActivity.myFragmentView.getContext(), paramString);
            return;
        }
    }

    /**
     * Returns true on every path: success, JSON failure and null raw data. hideLoading runs first,
     * so the loading indicator is dismissed even when parsing fails.
     */
    public boolean onDataResponse(BasicResponse basicresponse)
    {
        fragment._this.hideLoading();
        Helper.log("onDataResponse");
        // With null raw data, no field or spinner is touched and only the message is logged.
        if(basicresponse.getRawData() != null)
        {
            try
            {
                // Every value is read from the "account" object. A missing key or wrong type
                // throws JSONException and jumps to showTimeout. Fields read before the failing
                // key keep their new values, while later fields, all spinners and dataLoaded are
                // left as they were.
                JSONObject jo = new JSONObject(basicresponse.getRawData());

                fragment.avatar_img_url = jo.getJSONObject("account").getString("avatar");
                fragment.name = jo.getJSONObject("account").getString("name");
                fragment.display_name = jo.getJSONObject("account").getString("display_name");
                fragment.blog_name = jo.getJSONObject("account").getJSONObject("blog").getString("name");
                // Each blog value is stored through Helper as soon as it is read. These stored
                // values therefore persist even if a later key is missing.
                Helper.setBlogName(SettingActivity.myFragmentView.getContext(),    fragment.blog_name);

                fragment.blog_description = jo.getJSONObject("account").getJSONObject("blog").getString("description");
                Helper.setBlogDescription(SettingActivity.myFragmentView.getContext(), fragment.blog_description);

                // keyword is static on PlaceholderFragment, unlike the instance fields around it,
                // so every fragment instance shares it.
                SettingActivity.PlaceholderFragment.keyword = jo.getJSONObject("account").getJSONObject("blog").getString("keyword");
                Helper.setBlogKeyword(SettingActivity.myFragmentView.getContext(), SettingActivity.PlaceholderFragment.keyword);

                fragment.site_category = jo.getJSONObject("account").getJSONObject("blog").getString("site_category");
                Helper.setBlogCategoryId(SettingActivity.myFragmentView.getContext(), fragment.site_category);

                fragment.email = jo.getJSONObject("account").getString("email");

                fragment.gender = jo.getJSONObject("account").getString("gender");

                fragment.area = jo.getJSONObject("account").getString("area");

                fragment.sub_area = jo.getJSONObject("account").getString("sub_area");

                fragment.address = jo.getJSONObject("account").getString("address");

                fragment.country_code = jo.getJSONObject("account").getString("calling_code");

                fragment.phone = jo.getJSONObject("account").getString("phone");

                fragment.birth = jo.getJSONObject("account").getString("birth");

                fragment.education = jo.getJSONObject("account").getString("education");
                fragment.reg_date = jo.getJSONObject("account").getString("reg_date");
                // getInt accepts a JSON number or a numeric string; any other value throws
                // JSONException.
                fragment.is_vip =  jo.getJSONObject("account").getInt("is_vip");

                // site_category_id is static and is derived from the category text read above, not
                // from a separate JSON key.
                SettingActivity.PlaceholderFragment.site_category_id = fragment.getBlogDescriptionID(fragment.site_category);

                // The static field is assigned before cellphone_verify is called, so that call
                // runs with the field set to this layout's view.
                SettingActivity.PlaceholderFragment.cellphoneVerification_view = (TextView) SettingActivity.myFragmentView.findViewById(R.id.cellphoneVerification_view);
                fragment.cellphone_verify();
                //space
                fragment.album_space_quota = jo.getJSONObject("account").getJSONObject("quota").getInt("album_space_quota");
                fragment.album_space_usage = jo.getJSONObject("account").getJSONObject("quota").getInt("album_space_usage");
                fragment.album_space_left = jo.getJSONObject("account").getJSONObject("quota").getInt("album_space_left");

                //upload
                fragment.album_upload_quota = jo.getJSONObject("account").getJSONObject("quota").getInt("album_upload_quota");
                fragment.album_upload_usage = jo.getJSONObject("account").getJSONObject("quota").getInt("album_upload_usage");
                fragment.album_upload_left = jo.getJSONObject("account").getJSONObject("quota").getInt("album_upload_left");
                // This is a fixed list of 24 category labels. The selection made later uses
                // getPosition(site_category), so the server's category text must equal one of
                // these labels exactly, or getPosition returns -1.
                ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item,new String[]{"美食情報","心情日記","職場甘苦","醫療保健","星座命理","生活綜合","收藏喜好","時尚美妝","攝影寫真","數位生活","電玩動漫","視覺設計","居家設計","婚姻育兒","寵物日記","休閒旅遊","運動體育","藝文情報","偶像明星","視聽娛樂","社團組織","財經政論","圖文創作","不設分類"});
                Spinner spinnerCategory = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.site_category);
                spinnerCategory.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$2(this));
                adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // setAdapter runs only while the shared fragment view still returns a context. The
                // same check guards each spinner below.
                if (SettingActivity.myFragmentView.getContext() != null)	{
                    spinnerCategory.setAdapter(adapterCategory);
                }

                //gender
                ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item,new String[]{"男","女"});
                Spinner spinnerGender = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.gender_spinner);
                spinnerGender.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$3(this));
                adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    spinnerGender.setAdapter(adapterGender);
                }

                //region
                ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item,new String[]{"台北市","基隆市","新北市","宜蘭縣","桃園縣","新竹市","新竹縣","苗栗縣","台中市","彰化縣","南投縣","嘉義市","嘉義縣","雲林縣","台南市","高雄市","屏東縣","花蓮縣","台東縣","澎湖縣","金門縣","連江縣","南海諸島","大陸地區","港澳地區","歐洲","北美洲","中南美洲","亞洲及大洋洲","非洲地區"});
                Spinner spinnerArea = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.area_spinner);
                spinnerArea.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$4(this));
                adapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    spinnerArea.setAdapter(adapterArea);
                }

                //sub area
                fragment.adapterSubArea = null;
                // The sub-area list always starts from sub_area_data[0], whatever area was parsed.
                // The adapter and spinner are kept on the fragment, unlike the local category,
                // gender and area ones.
                fragment.adapterSubArea =  new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item,fragment. sub_area_data[0]);
                fragment.spinnerSubArea = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.sub_area);
                fragment.spinnerSubArea.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$5(this));
                fragment.adapterSubArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    fragment.spinnerSubArea.setAdapter(fragment.adapterSubArea);
                }

                // birth is yyyyMMdd with at least 8 characters. For example, "19850307" gives
                // "1985", "03" and "07". A shorter string, such as an unset birth, is read as
                // 1900/01/01 so the spinners still have values to match.
                String birth = fragment.birth.length() >= 8 ? fragment.birth : "19000101";
                fragment.birth_year = birth.substring(0, 4);
                fragment.birth_month = birth.substring(4, 6);
                fragment.birth_date = birth.substring(6, 8);

                //year
                int year;
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);      //取得系統年分

                // The length is the current year minus 1899, and index i holds 1900 + i. The list
                // therefore runs from "1900" up to and including the current year, which gives
                // birth_year a match.
                String[] yearArray = new String[year - 1900 + 1];
                for (int i = 0; i <= yearArray.length - 1; i++) {
                    yearArray[i] =  String.valueOf(1900 + i);
                }
                // Months are zero-padded, "01" to "12", so they match the two-character
                // birth_month substring when selected by getPosition.
                String[] monthArray = new String[12];
                for (int j = 1; j <= monthArray.length; j++) {
                    if(j<10)
                    {
                        monthArray[j-1] = "0" +  String.valueOf(j);
                    }else
                    {
                        monthArray[j-1] = String.valueOf(j);
                    }
                }

                // start from the first day so a short birth month doesn't roll over
                c.set(Calendar.DAY_OF_MONTH, 1);
                // parseInt throws NumberFormatException if those characters are not digits. Only
                // JSONException is caught below.
                c.set(Calendar.YEAR, Integer.parseInt(fragment.birth_year));
                // Calendar months are zero-based, so "03" becomes 2.
                c.set(Calendar.MONTH, Integer.parseInt(fragment.birth_month) - 1);
                // getActualMaximum gives the length of that month in that year. Month "02" yields
                // 29 in a leap year and 28 otherwise.
                int daysSize = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                // The day strings run from "01" to the month length and are padded like the
                // months, so birth_date is found in this array.
                fragment.dateArray = new String[daysSize];
                for (int k = 1; k <= fragment.dateArray.length; k++) {
                    if(k<10)
                    {
                        fragment.dateArray[k-1] = "0" +  String.valueOf(k);
                    }else
                    {
                        fragment.dateArray[k-1] =  String.valueOf(k);
                    }
                }

                //birth_year_spinner
                ArrayAdapter<String> adapterBirthYear = new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item, yearArray);
                Spinner spinnerBirthYear = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.birth_year_spinner);
                spinnerBirthYear.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$6(this));
                adapterBirthYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    spinnerBirthYear.setAdapter(adapterBirthYear);
                }

                //month
                ArrayAdapter<String> adapterBirthMonth = new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item, monthArray);
                Spinner spinnerBirthMonth = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.birth_month_spinner);
                spinnerBirthMonth.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$7(this));
                adapterBirthMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    spinnerBirthMonth.setAdapter(adapterBirthMonth);
                }

                //birth date
                fragment.adapterBirthDate = null;
                // The day adapter is built from dateArray, which was sized for the parsed birth
                // month. It is kept on the fragment together with its spinner.
                fragment.adapterBirthDate =  new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item, fragment.dateArray);
                fragment.spinnerBirthDate = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.birth_date_spinner);
                fragment.spinnerBirthDate.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$8(this));
                fragment.adapterBirthDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    fragment.spinnerBirthDate.setAdapter(fragment.adapterBirthDate);
                }

                //education
                fragment.adapterEducation = null;
                // Education is selected later by getPosition(education), so the server value must
                // equal an entry of educationArray.
                fragment.adapterEducation =  new ArrayAdapter<String>(SettingActivity.myFragmentView.getContext(),android.R.layout.simple_spinner_item, fragment.educationArray);
                fragment.spinnerEducation = (Spinner)SettingActivity.myFragmentView.findViewById(R.id.education_spinner);
                fragment.spinnerEducation.setOnItemSelectedListener(new SettingActivity$PlaceholderFragment$1$9(this));
                fragment.adapterEducation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                if (SettingActivity.myFragmentView.getContext() != null)	{
                    fragment.spinnerEducation.setAdapter(fragment.adapterEducation);
                }

                // Selections are applied only after every adapter has been attached. getPosition
                // returns -1 for a value that is not in the list.
                spinnerCategory.setSelection(adapterCategory.getPosition(fragment.site_category));

                // Any gender other than exactly "M", including an empty string, selects the second
                // label.
                if(fragment.gender.equals("M"))
                {
                    spinnerGender.setSelection(adapterGender.getPosition("男"));
                }else{
                    spinnerGender.setSelection(adapterGender.getPosition("女"));
                }
                spinnerArea.setSelection(adapterArea.getPosition(fragment.area));
                // sub_area is searched in the first area's list, which was used to build the
                // adapter above.
                fragment.spinnerSubArea.setSelection(fragment.adapterSubArea.getPosition(fragment.sub_area));

                spinnerBirthYear.setSelection(adapterBirthYear.getPosition(fragment.birth_year));
                spinnerBirthMonth.setSelection(adapterBirthMonth.getPosition(fragment.birth_month));
                fragment.spinnerBirthDate.setSelection(fragment.adapterBirthDate.getPosition(fragment.birth_date));
                fragment.spinnerEducation.setSelection(fragment.adapterEducation.getPosition(fragment.education));

                //可以setData
                fragment.dataLoaded = true;
                // Arguments are positional. gender is passed as the raw code and birth as the
                // server string, not the "19000101" fallback.
                fragment.setDataToLayout(
                        fragment.avatar_img_url, fragment.name,
                        fragment.display_name, fragment.blog_name,
                        fragment.blog_description,
                        SettingActivity.PlaceholderFragment.keyword,
                        fragment.site_category, fragment.email, fragment.gender, fragment.address,
                        fragment.country_code, fragment.phone, fragment.birth,
                        fragment.education, fragment. album_space_quota,
                        fragment.  album_space_usage,fragment.album_space_left,
                        fragment.album_upload_quota, fragment.album_upload_usage,
                        fragment.album_upload_left, fragment.reg_date);

            }catch (JSONException e)
            {
                e.printStackTrace();
                // After a parse failure, the method returns before the message is logged.
                fragment._this.showTimeout();
                return true;
            }
        }
        // Reached after a successful parse or when raw data is null.
        Helper.log("message=" + basicresponse.message);
        return true;

    }
}
