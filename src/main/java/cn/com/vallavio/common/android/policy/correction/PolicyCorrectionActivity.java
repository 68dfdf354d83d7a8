/*
 * Shows an editable correction form built from a JSON list of units passed in the starting intent,
 * then posts the edited units to the server. The form has one row per unit (name, district,
 * address, phone) and a closing free-text row. Row i of addLayout and entry i of msgList are read
 * as a pair, both when the rows are filled and when they are submitted. Tapping a row's district
 * opens a popup listing the districts of that unit's city, loaded in the background from an
 * area-ids file. Picking a district rewrites the row label and the unit's areaId. A successful
 * submit opens CompleteActivity with a URL carrying the returned feedback ids.
 */
package cn.com.vallavio.common.android.policy.correction;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.CorrectionUnit;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.SoftInputUtils;
import cn.com.vallavio.common.android.common.utils.TopBannerUtil;
import cn.com.vallavio.common.android.common.utils.ZipUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.policy.CompleteActivity;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.vallavio.common.android.setup.LocationAdapter;
import cn.com.vallavio.common.android.setup.LocationService;
import cn.com.vallavio.common.android.setup.LoginActivity;
import cn.com.pcgroup.android.bitmap.util.AsyncTask;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state shared by the row-building, popup and submit paths; the popup fields are
 * set by getPopupWindow, and the current* fields by showPopupWindow for use by the popup's item
 * click.
 */
public class PolicyCorrectionActivity extends BaseMultiImgActivity {

    /**
     * Holds the unit rows at indices 0..n-1, followed by the free-text row; getUnits looks rows up
     * by index, so nothing may be inserted before them.
     */
    private LinearLayout addLayout;
    /**
     * Stays null when the extra is missing, empty or not valid JSON, and no rows are built then.
     */
    private JSONArray array;
    /**
     * One entry per JSON object in the units array, in array order; entries that are not objects
     * are skipped.
     */
    private ArrayList<CorrectionUnit> msgList;
    private PolicyService service;
    /**
     * Sent unchanged as the "type" parameter of every submit.
     */
    private final String TYPE = "2";
    private TextView otherText;
    //地区pop
    private TextView currentReg;
    /**
     * Frame inside the popup content; showPopupWindow gives it new size and margins each time the
     * popup opens.
     */
    private FrameLayout popLayout;
    private RelativeLayout.LayoutParams popParams;
    private ListView listView;
    private LoadView loadView;
    private LocationAdapter adapter;
    /**
     * Districts for the city in lastName; it is cleared when the city changes and set to null on
     * back press, which stops a late background load from filling it.
     */
    private ArrayList<Location> list;

    /**
     * City whose districts are loaded, so reopening the popup for the same city skips the file
     * read.
     */
    private String lastName;

    /**
     * Province plus city of the unit being edited; a picked district name is appended to it.
     */
    private String currentStr;
    private String cityName;
    /**
     * Unit whose areaId is overwritten by the next pick in the popup.
     */
    private CorrectionUnit currentUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_correction);
        CountUtils.incCounterAsyn( Config.POLICY_CORRECT);
        init();
    }

    /**
     * Created once in init and reused for every row's district picker.
     */
    private PopupWindow popWindow;

    private void init() {
        TopBannerUtil.setCentre(findViewById(R.id.app_top_banner_layout));
        // Built first because it assigns listView, loadView and popLayout as side effects, and the
        // code below relies on listView.
        popWindow=getPopupWindow(this, Env.screenWidth - DisplayUtils.convertDIP2PX(this,10), Env.screenHeight );
        addLayout = (LinearLayout) findViewById(R.id.policy_correction_add_layout);
        findViewById(R.id.app_top_banner_left_layout).setOnClickListener(clickListener);
        findViewById(R.id.app_top_banner_right_layout).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.app_top_banner_right_text)).setText("提交领奖");
        ((TextView) findViewById(R.id.app_top_banner_centre_text)).setText("我来纠错");
        list = new ArrayList<Location>();
        adapter = new LocationAdapter(this, list, false);
        // The popup is built at the top of init, before the adapter exists, so its list was bound to a
        // null adapter there; the adapter has to be attached here.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        // Runs after the adapter is attached, so the rows and the popup list are ready together.
        getTransferData();
    }

    private void getTransferData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Expected to be a JSON object with a "units" array, e.g.
                // {"units":[{"id":"7","name":"..."}]}.
                String transStr = bundle.getString("insertStr");
                Log.i("policytag", "transStr = " + transStr);
                try {
                    if (!TextUtils.isEmpty(transStr)) {
                        JSONObject o = new JSONObject(transStr);
                        if (o != null) {
                            array = o.optJSONArray("units");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (array != null) {
            int num = array.length();
            if (num > 0) {
                // Must come before addView, which copies the field values out of msgList.
                parseJsonArray(num);
                addView(num);
            }
        }
    }

    private void parseJsonArray(int num) {
        msgList = new ArrayList<CorrectionUnit>();
        for (int i = 0; i < num; i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                CorrectionUnit unit = new CorrectionUnit();
                msgList.add(unit);
                // optString gives "" for a missing key, so absent fields become empty strings,
                // never null.
                unit.setId(o.optString("id"))//
                        .setAreaId(o.optString("areaId"))//
                        .setAddress(o.optString("address"))//
                        .setName(o.optString("name"))//
                        .setTel(o.optString("tel"))//
                        .setPro(o.optString("pro"))//
                        .setCity(o.optString("city"))//
                        .setRegion(o.optString("region"));
            }
        }
    }

    private void addView(int num) {
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                View child = getLayoutInflater().inflate(R.layout.policy_correction_child, null);
                // Added at position i, so unit rows keep array order ahead of the free-text row.
                addLayout.addView(child, i);
                child.findViewById(R.id.policy_correction_name_layout).setOnClickListener(clickListener);
                child.findViewById(R.id.policy_correction_region_layout).setOnClickListener(clickListener);
                // Only the region layout carries the row index; the click handler passes it to
                // showPopupWindow to find the unit.
                child.findViewById(R.id.policy_correction_region_layout).setTag(Integer.valueOf(i));
                child.findViewById(R.id.policy_correction_adrr_layout).setOnClickListener(clickListener);
                child.findViewById(R.id.policy_correction_tel_layout).setOnClickListener(clickListener);
                if (msgList != null && msgList.size() > i) {
                    CorrectionUnit unit = msgList.get(i);
                    if (unit != null) {
                        ((EditText) child.findViewById(R.id.policy_correction_name_edittext)).setText(unit.getName());
                        ((TextView) child.findViewById(R.id.policy_correction_region_textview))//
                                .setText(unit.getPro() + unit.getCity() + unit.getRegion());
                        ((EditText) child.findViewById(R.id.policy_correction_adrr_edittext)).setText(unit.getAddress());
                        ((EditText) child.findViewById(R.id.policy_correction_tel_edittext)).setText(unit.getTel());
                    }
                }
            }
            // Appended after every unit row, so it sits at index num.
            View other = getLayoutInflater().inflate(R.layout.policy_correction_other, null);
            (otherText = (EditText) other.findViewById(R.id.policy_correction_other_edittext)).//
                    setHint("可补充步骤、所需材料等信息");
            addLayout.addView(other);
            // Child 0 is a unit row here because num > 0, so the first name field takes focus.
            EditText et = (EditText) addLayout.getChildAt(0).findViewById(R.id.policy_correction_name_edittext);
            et.requestFocus();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the banner buttons, the row sub-layouts and the popup
            // background; it branches on view id.
            int id = v.getId();
            // top
            if (id == R.id.app_top_banner_left_layout) {
                onBackPressed();
            } else if (id == R.id.app_top_banner_right_layout) {
                submit();
            }
            else if (id == R.id.policy_correction_name_layout) {
            } else if (id == R.id.policy_correction_region_layout) {
                showPopupWindow(v, (Integer) v.getTag());
            } else if (id == R.id.policy_correction_adrr_layout) {
            } else if (id == R.id.policy_correction_tel_layout) {
            } else if (id == R.id.location_layout) {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
            }
        }
    };

    private void submit() {
        // A user who is not logged in is sent to login and nothing is posted; submit has to be
        // tapped again afterwards.
        if (AccountUtils.isLogin(this)) {
            if (service == null) {
                service = new PolicyService(this);
            }
            // The progress dialog stays open until a response callback closes or replaces it.
            service.showToastDialog(null, "正在提交...", true, null, this);
            postToSubmit();
        } else {
            IntentUtils.startActivity(this, LoginActivity.class, null);
        }
    }

    private void postToSubmit() {
        RequestParams params = new RequestParams();
        params.put("accountId", AccountUtils.getUserId(this));
        params.put("type", TYPE);
        params.put("other", getOtherContent());
        // Units go as a JSON array string built from the current field values.
        params.put("units", getUnits());
        // The post is asynchronous; the dialog is resolved in toCompleteActivity or onFailure.
        AsyncHttpClient.getHttpClientInstance().post(Interface.POLICY_CORRECTION, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                toCompleteActivity(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (service != null) {
                    service.showToastDialog(R.drawable.app_toast_cancle, "提交失败", false, 1000, PolicyCorrectionActivity.this);
                }
            }
        });
    }

    private void toCompleteActivity(JSONObject response) {
        String feedbackids = null;
        // Starts at -1 so a null response counts as failure; optInt gives 0 for a missing key,
        // which also fails.
        int result = -1;
        if (response != null) {
            feedbackids = response.optString("feedbackids");
            result = response.optInt("result");
        }
        if (1 == result) {
            // Query parameters are appended directly without encoding, e.g. accountId 12 and
            // feedbackids "5" give POLICY_COMPLETE + "accountId=12&feedbackids=5".
            String url = Interface.POLICY_COMPLETE//
                    + "accountId=" + AccountUtils.getUserId(this)//
                    + "&feedbackids=" + feedbackids;
            Log.i("policytag", "url = " + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "完善个人信息");
            IntentUtils.startActivity(this, CompleteActivity.class, bundle);
            // The dialog is closed only after the next screen has been started.
            if (service != null) {
                service.closeDialog();
            }
        } else {
            if (service != null) {
                service.showToastDialog(R.drawable.app_toast_cancle, "提交失败", false, 1000, this);
            }
        }
    }

    private String getOtherContent() {
        String str = "";
        if (otherText != null) {
            // Concatenation turns the Editable into a String; the result is "" when no free-text
            // row was built.
            str = str + otherText.getText();
        }
        return str;
    }

    private String getUnits() {
        JSONArray units = new JSONArray();
        // Reads only msgList.size() rows, pairing row i with unit i; the free-text row after them
        // is not read.
        if (msgList != null && !msgList.isEmpty()) {
            int len = msgList.size();
            // This first instance is replaced by msgList.get(i) on each pass.
            CorrectionUnit unit = new CorrectionUnit();
            for (int i = 0; i < len; i++) {
                View child = addLayout.getChildAt(i);
                EditText name = (EditText) child.findViewById(R.id.policy_correction_name_edittext);
                EditText tel = (EditText) child.findViewById(R.id.policy_correction_tel_edittext);
                EditText addr = (EditText) child.findViewById(R.id.policy_correction_adrr_edittext);
                unit = msgList.get(i);
                if (unit != null) {
                    JSONObject o = new JSONObject();
                    // Added before it is filled, so a JSONException leaves a partly filled object
                    // in the array.
                    units.put(o);
                    try {
                        // The id comes from the unit as received, the areaId from it or from the
                        // district picked for its row. Name, phone and address come from the edited
                        // fields.
                        o.put("id", unit.getId());
                        o.put("areaId", unit.getAreaId());
                        o.put("address", getEditTextText(addr));
                        o.put("name", getTextViewText(name));
                        o.put("tel", getTextViewText(tel));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("policytag", "发送 = " + units.toString());
        return units.toString();
    }

    /**
     * Returns the field's text, or its hint when the text is empty, or "" for a null view; e.g. an
     * empty field with hint "X" returns "X".
     */
    private String getTextViewText(TextView t) {
        String result = "";
        if (t != null) {
            result = "" + t.getText();
            if (TextUtils.isEmpty(result)) {
                result = t.getHint() + "";
            }
        }
        return result;
    }

    /**
     * Follows the same text-or-hint rule as getTextViewText, for the address field.
     */
    private String getEditTextText(EditText t) {
        String result = "";
        if (t != null) {
            result = "" + t.getText();
            if (TextUtils.isEmpty(result)) {
                result = t.getHint() + "";
            }
        }
        return result;
    }

    private void showPopupWindow(View v, int num) {
        // Hides the keyboard first so it does not cover the popup.
        SoftInputUtils.closedSoftInput(this);
        if (v == null || popWindow == null) {
            return;
        } else if (popWindow.isShowing()) {
            // A tap while the popup is open only closes it.
            popWindow.dismiss();
        } else {
            currentReg = (TextView) v.findViewById(R.id.policy_correction_region_textview);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int y = location[1];
            int h = v.getHeight();
            // Space below the tapped row, less a 20 px margin; e.g. screen 1920, row top 800, row
            // height 100 gives 1000.
            int height = Env.screenHeight - y - h - 20;
            if (popLayout != null) {
                // New sizes apply only when the popup's frame was found; otherwise the popup opens
                // with its previous layout.
                popParams = new RelativeLayout.LayoutParams(Env.screenWidth - 20, height);
                popParams.topMargin = y + h;
                popParams.bottomMargin = 20;
                popParams.leftMargin = DisplayUtils.convertDIP2PX(getApplicationContext(), 10);
                popParams.rightMargin = popParams.leftMargin;
                popLayout.setLayoutParams(popParams);
                popWindow.update();
            }
            // The window is centred over the page; the margins above place the list frame just
            // under the tapped row.
            popWindow.showAtLocation((View) findViewById(R.id.policy_correction_layout), Gravity.CENTER, 0, 0);
            // num is the row index from the view tag; an out-of-range index opens the popup
            // without loading districts.
            if (msgList != null && msgList.size() > num) {
                CorrectionUnit unit = msgList.get(num);
                if (unit != null) {
                    cityName = unit.getCity();
                    // initAllList reads cityName, so it is set first; currentStr and currentUnit
                    // are set before any pick can happen.
                    initAllList();
                    currentStr = unit.getPro() + unit.getCity();
                    currentUnit = unit;
                }
            }
        }
        return;
    }

    private void displayLocationData() {
        if (list != null) {
            // Refreshes visibility and data before jumping to the top, so a new city's list starts
            // at its first entry.
            notifyAdapter();
            setListDisplayFirst();
        }
    }

    private void notifyAdapter() {
        if (adapter != null) {
            // An empty adapter shows the no-data state and hides the list; otherwise the list is
            // shown.
            if (adapter.getCount() == 0) {
                setLoadVew(false, true, false);
            } else {
                setLoadVew(false, false, true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setListDisplayFirst() {
        if (listView != null && list != null && !list.isEmpty()) {
            listView.setSelection(0);
        }
    }

    /**
     * The middle flag passed to loadView.setVisible is always false here.
     */
    private void setLoadVew(boolean progressVisible, boolean noDataVisible, boolean listViewVisible) {
        if (loadView != null) {
            loadView.setVisible(progressVisible, false, noDataVisible);
        }
        if (listView != null) {
            if (listViewVisible) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Nothing is written unless currentStr is non-empty, so a unit with no province and no
            // city is never updated by a pick.
            if (list != null && list.size() > position && list.get(position) != null //
                    && currentReg != null && !TextUtils.isEmpty(currentStr)) {
                // E.g. currentStr "AB" plus district "C" gives "ABC", the same format addView
                // uses.
                currentReg.setText(currentStr + list.get(position).getName());
                // Stores the picked id so getUnits sends it as the unit's areaId.
                currentUnit.setAreaId(list.get(position).getId());
            }
            if (popWindow != null) {
                // Every tap closes the popup, whether or not the pick was applied.
                popWindow.dismiss();
            }
        }
    };

    /**
     * Besides returning the window, sets popLayout, listView and loadView from the inflated
     * content; listView and loadView are only set when still null.
     */
    private PopupWindow getPopupWindow(Context context, int w, int h) {
        PopupWindow popupWindow = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.location_pop_layout, null);
            popLayout = (FrameLayout) contentView.findViewById(R.id.location_pop_layout);
            contentView.findViewById(R.id.location_layout).setOnClickListener(clickListener);
            // Focusable, so the popup takes key input while it is shown.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            if (listView == null) {
                listView = (ListView) contentView.findViewById(R.id.location_pop_listview);
                listView.setOnItemClickListener(itemClickListener);
                listView.setAdapter(adapter);
            }

            if (loadView == null) {
                loadView = (LoadView) contentView.findViewById(R.id.location_pop_loadview);
            }

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
        }
        return popupWindow;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set to null after leaving so a background district load that finishes later adds
        // nothing.
        list = null;
    }

    /**
     * Posts the scroll so it runs after the pending layout pass, when sizes are known.
     */
    public void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // Distance that brings the inner view's bottom into view; e.g. inner 1500, scroll
                // 1000 gives 500, and a negative value is clamped to 0.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Passes this page's label to Mofang on each resume.
        Mofang.onResume(this, "纠错");
    }

    private void initAllList() {
        // Starts in the loading state with the list visible.
        setLoadVew(true, false, true);
        // An empty city, or the city already loaded, reuses the current list without reading the
        // file.
        if (TextUtils.isEmpty(cityName) || cityName.equals(lastName)) {
            if (!list.isEmpty()) {
                setLoadVew(false, false, true);
                displayLocationData();
            } else {
                // No entries yet, possibly because a load is still running, so the progress view
                // stays.
                setLoadVew(true, false, true);
            }
        } else {
            // Recorded before the load starts, so a quick reopen for the same city does not start
            // a second load.
            lastName = cityName;
            if (list != null && !list.isEmpty()) {
                // Drops the previous city's districts so they are not shown while the new ones
                // load.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                setLoadVew(true, false, true);
            }
            new AsyncTask<Void, Void, ArrayList<Location>>() {
                @Override
                protected ArrayList<Location> doInBackground(Void... arg) {
                    // Reads the area-ids file through ZipUtil off the main thread.
                    String content = ZipUtil.readAreaIdsFile(PolicyCorrectionActivity.this, "areaids.config");
                    if (content != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // LocationService picks the child districts of cityName out of the
                            // parsed file.
                            ArrayList<Location> childrenLocationListByCityName = new LocationService().
                                    getChildrenLocationListByCityName(jsonObject, cityName);
                            if (childrenLocationListByCityName != null) {
                                return childrenLocationListByCityName;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A missing file, invalid JSON or no districts returns null, and the popup
                    // keeps showing progress.
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<Location> result) {
                    // list is cleared to null once the page is left
                    if (result != null && list != null) {
                        list.addAll(result);
                        displayLocationData();
                    }
                }
            }.execute();
        }
    }
}
