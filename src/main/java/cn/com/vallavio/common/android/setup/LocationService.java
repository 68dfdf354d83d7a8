/*
 * Drives an address-selection screen that fills a location label from a located result, lets the
 * user pick a province, city, district, street and committee from a tree, and copies each pick
 * into a LocationMsg. The tree is kept as one flat ArrayList in display order: expand inserts a
 * node's children right after it and packUp removes the deeper entries that follow it.
 * getLocationList and setChildren build that tree from a JSON "nodes" hierarchy that onClickPro
 * reads from a local config file in a background task. getPopupWindow inflates the list popup and
 * stores its panel in popLayout, which showPopupWindow resizes and positions below an anchor view,
 * so getPopupWindow must run first on the same instance. The census fields filled by getSelectMsg
 * are reduced by getLastAreaId to the deepest area id chosen, and notificationPolicy fetches a
 * policy text for the current census city.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.NotificationUtil;
import cn.com.vallavio.common.android.common.utils.ZipUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.pcgroup.android.bitmap.util.AsyncTask;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context and popup panel shared by the popup and loading methods; only the two-argument
 * constructor sets context, so showPopupWindow and onClickPro need that constructor.
 */
public class LocationService {
    private Context context;
    private LinearLayout activityLayout;
    /**
     * Set by getPopupWindow and read by showPopupWindow; while it is null, showPopupWindow neither
     * resizes nor shows the popup.
     */
    private FrameLayout popLayout;
    /**
     * Rebuilt on each showPopupWindow call from the anchor's current screen position.
     */
    private RelativeLayout.LayoutParams popParams;

    public LocationService(Context context, View activityLayout) {
        this.context = context;
        // The view passed in must be a LinearLayout or the cast throws ClassCastException; null
        // passes the cast.
        this.activityLayout = (LinearLayout) activityLayout;
    }

    public LocationService() {
        super();
    }

    /**
     * 给TextView设置内容
     *
     * @param t
     * @param content
     */
    public void setTextViewContent(TextView t, String content) {
        // Null or empty content leaves the existing text unchanged, so this cannot be used to
        // clear a label.
        if (t != null && !TextUtils.isEmpty(content)) {
            t.setText(content);
        }
    }

    /**
     * 获取TextView的内容
     *
     * @param t
     * @return 返回值可能为空，需要判断
     */
    public String getTextViewText(TextView t) {
        if (t != null && t.getText() != null) {
            return t.getText().toString();
        }
        // Null is returned only when the view or its text is null; an empty label gives "".
        return null;
    }

    /*****************
     * 定位*开始*
     *****************/
    public void locationSuccess(LocationMsg result, LocationMsg locationMsg, TextView location) {
        // A null result is treated as a failed location: every location field is cleared and the
        // failure text is shown.
        if (result != null) {
            if (locationMsg != null) {
                // 更新修改定位相关信息
                locationMsg.setLocationIp(result.getLocationIp())
                    .setLocationProvince(result.getLocationProvince()).setLocationCity(result.getLocationCity())
                    .setLocationRegion(result.getLocationRegion()).setLocationRegionNames(result.getLocationRegionNames())
                    .setLocationAddress(result.getLocationAddress());
                // 设置左上角地址信息
                String locationPro = locationMsg.getLocationProvince();
                String locationCity = locationMsg.getLocationCity();
                // The label and the combined location are set only when both province and city are
                // present; otherwise the copied fields are updated but the label keeps its old
                // text.
                if (!TextUtils.isEmpty(locationPro) && !TextUtils.isEmpty(locationCity)) {
                    // 地址相同
                    if (locationPro.equals(locationCity)) {
                        setTextViewContent(location, locationPro);
                        locationMsg.setLocation(locationPro);
                    } else {
                        // 地址不同
                        setTextViewContent(location, locationPro + locationCity);
                        locationMsg.setLocation(locationPro + locationCity);
                    }
                }
            }
        } else {
            // 数据清空
            if (locationMsg != null) {
                // Each setter returns the LocationMsg, which is what lets these calls be chained.
                locationMsg.setLocationIp(null).setLocationProvince(null).setLocationCity(null).setLocationRegion(null)
                    .setLocationRegionNames(null).setLocationAddress(null).setLocation(null);
            }
            // 定位失败显示
            setTextViewContent(location, "定位失败，请点击选择");
        }

    }

    /*****************
     * 定位*结束*
     *****************/

    /*****************
     * 普查地址级联*开始*
     *****************/

    public String getSelectMsg(int tag, Location item, LocationMsg locationMsg, ArrayList<Location> allList) {
        String content = "";
        String proName = "";

        if (item != null) {
            int level = item.getLevel();
            if (level > 0) {
                // A LocationMsg created here is not seen by the caller, so in that case only the
                // returned text is of use.
                if (locationMsg == null) {
                    locationMsg = new LocationMsg();
                }
                if (1 == tag) {
                    if (1 == level) {
                        // 省或直辖市
                        proName = item.getName();
                        // The city is cleared so that a city from an earlier pick does not stay
                        // paired with the new province.
                        locationMsg.setLocationProvince(proName).setLocationCity(null);
                        content = setContent(proName, "", "");
                    } else if (2 == level) { // 地市
                        proName = item.getParentName();
                        String cityName = item.getName();
                        locationMsg.setLocationProvince(proName).setLocationCity(cityName);
                        content = setContent(proName, cityName, "");
                    }
                } else if (2 == tag) { // 普查地址
                    if (1 == level) {
                        // 省或直辖市
                        // 清空地址
                        locationMsg.setCensusPro(item.getName()).setCensusProAreaId(item.getId()).setCensusCity(null)
                            .setCensusCityAreaId(null).setCensusRegion(null).setCensusRegionAreaId(null);
                        content = setContent(item.getName(), "", "");
                    } else if (2 == level) { // 地市
                        proName = item.getParentName();
                        String cityName = item.getName();
                        locationMsg.setCensusPro(proName).setCensusProAreaId(item.getParentId()).setCensusCity(cityName)
                            .setCensusCityAreaId(item.getId()).setCensusRegion(null).setCensusRegionAreaId(null);
                        content = setContent(proName, cityName, "");
                    } else if (3 == level) {// 区县
                        // 获取省份信息
                        Location proLocation = (allList != null) ? getPorMsg(item.getParentId(), allList) : null;
                        Log.e("xjzhao", "pro = " + proLocation);
                        // If no province is found, the census province fields keep their earlier
                        // values and proName stays empty, so the text starts at the city name.
                        if (proLocation != null) {
                            proName = proLocation.getName();
                            locationMsg.setCensusPro(proName).setCensusProAreaId(proLocation.getId());
                        }
                        // 获取地市
                        String cityName = item.getParentName();
                        locationMsg.setCensusCity(cityName).setCensusCityAreaId(item.getParentId())
                            .setCensusRegion(item.getName()).setCensusRegionAreaId(item.getId());

                        content = setContent(proName, cityName, item.getName());
                    }
                    // For tag 2 the census address is written even when the level matched no
                    // branch, in which case it is set to "".
                    locationMsg.setCensusAddr(content);
                } else if (3 == tag) {
                    locationMsg.setCensusStreet(item.getName()).setCensusStreetAreaId(item.getId());
                    content = item.getName();
                } else if (4 == tag) {
                    locationMsg.setCensusCommittees(item.getName()).setCensusCommitteesAreaId(item.getId());
                    content = item.getName();
                }
            }
        }

        return content;
    }

    /**
     * Joins the three names, dropping the city when it equals the province: ("A", "A", "B") gives
     * "AB" and ("A", "C", "B") gives "ACB".
     */
    private String setContent(String proName, String cityName, String regName) {
        String content;
        if (!TextUtils.isEmpty(proName)) {
            if (proName.equals(cityName)) {
                // 省、市相同
                content = proName + regName;
            } else {
                content = proName + cityName + regName;
            }
        } else {
            content = proName + cityName + regName;
        }
        return content;
    }

    /**
     * 获取省信息
     *
     * @param id
     *            id
     * @param allList
     *            地址库集合
     * @return
     */
    private Location getPorMsg(String id, ArrayList<Location> allList) {
        // Searches only the second level of the tree and returns the top-level parent of the first
        // child whose id matches; null comes back for an empty id or no match.
        if (!TextUtils.isEmpty(id) && allList != null) {
            int len = allList.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    Location item = allList.get(i);
                    if (item != null) {
                        ArrayList<Location> childList = item.getChildrenList();
                        if (childList != null) {
                            int childLen = childList.size();
                            for (int j = 0; j < childLen; j++) {
                                Location item1 = childList.get(j);
                                if (item1 != null) {
                                    if (id.equals(item1.getId())) {
                                        return allList.get(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lets the caller receive the popup's list and loading view right after inflation so it can
     * fill them before the window is shown.
     */
    public interface GetPopWindowListener {
        public void setView(ListView listview, LoadView loadview);
    }

    /**
     * Builds a full-screen focusable popup and records its inner panel in popLayout for
     * showPopupWindow; a null context returns null and leaves popLayout unchanged.
     */
    public PopupWindow getPopupWindow(Context context, final GetPopWindowListener listener) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.location_pop_layout, null);
            popLayout = (FrameLayout)contentView.findViewById(R.id.location_pop_layout);
            final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A tap on the outer layout dismisses the window, since touches outside the window are
            // switched off below.
            contentView.findViewById(R.id.location_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                    }
                }
            });
            if (listener != null) {
                listener.setView((ListView)contentView.findViewById(R.id.location_pop_listview),
                    (LoadView)contentView.findViewById(R.id.location_pop_loadview));
            }
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setFocusable(true);
            window.setTouchable(true);
            // With outside touches off, the window is closed by the outer layout's click listener
            // or by showPopupWindow's toggle.
            window.setOutsideTouchable(false);
            return window;
        }
        return null;
    }

    // 设置PopupWindow位置
    public void showPopupWindow(int tag, View v, PopupWindow popWindow) {
        if (v != null && popWindow != null) {
            // The anchor's tag must be an Integer whenever the popup is showing, because it is
            // cast and unboxed for this comparison.
            if (popWindow.isShowing() && ((Integer)v.getTag()) == tag) {
                popWindow.dismiss();
            } else {
                int xy[] = new int[2];
                v.getLocationOnScreen(xy);
                int y = xy[1];
                int h = v.getHeight();
                // The panel fills the space below the anchor minus 20 px: with a screen height of
                // 1920, an anchor top of 200 and an anchor height of 100, the height is 1920 - 200
                // - 100 - 20 = 1600.
                int height = Env.screenHeight - y - h - 20;
                if (popLayout != null) {
                    popParams = new RelativeLayout.LayoutParams(Env.screenWidth - 20, height);
                    // The top margin places the panel's top edge at the anchor's bottom edge on
                    // screen.
                    popParams.topMargin = y + h;
                    popParams.bottomMargin = 20;
                    popParams.leftMargin = DisplayUtils.convertDIP2PX(context, 10.0F);
                    popParams.rightMargin = popParams.leftMargin;
                    popLayout.setLayoutParams(popParams);
                    // update applies the new layout to a window that may already be showing.
                    popWindow.update();
                }
                if (popLayout != null) {
                    // The window itself is centred and full screen; the panel's margins inside it
                    // set where the list appears.
                    popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    /**
     * onIn is called before a background load of the address tree, noData with the parsed tree
     * once it finishes, and haveData when no load is needed.
     */
    public interface ClickProListener {
        public void haveData();

        public void noData(ArrayList<Location> list);

        public void onIn();
    }

    /**
     * Only tags 1 and 2 use the full tree; it is loaded only when allList is non-null and empty
     * and startAllList is false, and every other case, including a null allList, reports haveData.
     */
    public void onClickPro(int tag, boolean startAllList, ArrayList<Location> allList, final ClickProListener listener) {
        if (1 == tag || 2 == tag) {
            if (allList != null && allList.isEmpty() && !startAllList) {
                // 地址库集合为空时，从本地文件读取并解析地址库
                if (listener != null) {
                    listener.onIn();
                }
                new AsyncTask<Void, Void, ArrayList<Location>>() {

                    @Override
                    protected ArrayList<Location> doInBackground(Void... params) {
                        // The config file is read and parsed off the calling thread because the
                        // whole address tree is built from it.
                        String content = ZipUtil.readAreaIdsFile(context, "areaids.config");
                        JSONObject jsonObject;
                        if (content != null) {
                            try {
                                // The two timings are logged separately, for building the
                                // JSONObject and for turning it into Location objects.
                                long start = System.currentTimeMillis();
                                jsonObject = new JSONObject(content);
                                long parseStart = System.currentTimeMillis();
                                Log.d("xjzhao", "地址库-创建JsonObject对象耗时：" + (parseStart - start) + "ms");
                                ArrayList<Location> locationList = getLocationList(jsonObject);
                                Log.d("xjzhao", "地址库-解析数据耗时： "
                                    + (System.currentTimeMillis() - parseStart) + "ms");
                                if (locationList != null) {
                                    return locationList;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // When the file is missing or the JSON is invalid, null is returned and
                        // onPostExecute calls nothing, so onIn is followed by no further callback.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Location> result) {
                        if (result != null && listener != null) {
                            listener.noData(result);
                        }
                    }
                }.execute();
            } else {
                if (listener != null) {
                    listener.haveData();
                }
            }
        }
    }

    /**
     * Expands or collapses the clicked tree row and returns true when the pick is final for this
     * tag: a city for tag 1, a district for tag 2, any row for tags 3 and 4, or a row that has no
     * children to expand. The position must be inside the list, since the item is read with get.
     */
    public boolean onClickItemList(int position, ArrayList<Location> list, int tag) {
        if (list != null && list.size() > 0 && tag > 0) {
            // 获取点击项信息
            Location item = list.get(position);
            if (item != null) {
                int level = item.getLevel();
                if (1 == tag) {
                    if (1 == level) {
                        // The children-visible flag set by expand and packUp decides whether a
                        // click opens or closes the row.
                        if (!item.isChildrenVisible()) { // 展开
                            return expand(list, item, position);
                        } else { // 收缩
                            packUp(list, item, position);
                        }
                    } else if (2 == level) { // 退出
                        return true;
                    }
                } else if (2 == tag) {
                    // For census picks both provinces and cities open in place, and only a
                    // district ends the pick.
                    if (level < 3) { // 展开
                        if (!item.isChildrenVisible()) { // 展开
                            return expand(list, item, position);
                        } else { // 收缩
                            packUp(list, item, position);
                        }
                    } else if (3 == level) { // 退出
                        return true;
                    }
                } else if (3 == tag) {
                    return true;
                } else if (4 == tag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the row with a copy marked as expanded and inserts its children straight after it;
     * for example, expanding P1 at 0 in [P1, P2] with children [C1, C2] gives [P1', C1, C2, P2].
     * It returns true for bad arguments or a row with no child list, and false after inserting.
     */
    public boolean expand(ArrayList<Location> list, Location item, int position) {

        if (list != null && item != null && position >= 0 && list.size() > position) {

            ArrayList<Location> childrenList = item.getChildrenList();
            if (childrenList != null) {

                // Rows above district level pass their id and name to their children, which
                // getSelectMsg later reads as the parent id and name.
                if (item.getLevel() < 3) {// 非区县
                    // 设置二级节点父信息
                    int len = childrenList.size();
                    while (len-- > 0) {
                        if (childrenList.get(len) != null) {
                            childrenList.get(len).setParentId(item.getId())
                                .setParentName(item.getName());
                        }
                    }
                }

                // 将children添加到父节点下
                Location replace = new Location().setChildrenList(childrenList).setChildrenVisible(true)
                    .setId(item.getId()).setLevel(item.getLevel()).setName(item.getName());
                list.set(position, replace);

                // 将展开的数据添加进集合
                list.addAll(position + 1, childrenList);
            } else {
                return true;
            }
        } else  {
            return true;
        }
        return false;
    }

    /**
     * Marks the row collapsed and removes every following row deeper than it, stopping at the
     * first row at the same or a higher level, or at a null row; item must be non-null, as its
     * level is read outside the check. For example, collapsing P1 at 0 in [P1', C1', D1, D2, C2,
     * P2] removes the four deeper rows and leaves [P1, P2].
     */
    public void packUp(ArrayList<Location> list, Location item, int position) {

        if (list != null && list.size() > position) {
            if (item != null && position >= 0) {

                // 替换节点信息
                Location replace = new Location().setChildrenList(item.getChildrenList()).setChildrenVisible(false)
                    .setId(item.getId()).setLevel(item.getLevel()).setName(item.getName());
                list.set(position, replace);
            }

        }

        // 移除此节点集合中所有的元素
        int level = item.getLevel();

        int i = position + 1;
        // 替换后list长度不变
        int len = list.size();
        // Because removal shifts the next row into index i, i ends each removal at the same value
        // while len shrinks by one.
        while (i < len && i > -1) {
            Location item1 = list.get(i);
            if (item1 != null) {
                if (item1.getLevel() > level) {
                    list.remove(i);
                    len--;
                    i--;
                    i++;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /*****************
     * 普查地址级联*结束*
     *****************/

    /*****************
     * 户籍办切换*开始*
     *****************/
    public void changeReg(LocationMsg locationMsg) {
        // Picking a new district clears the street and committee chosen under the old one.
        if (locationMsg != null) {
            locationMsg.setCensusStreet(null).setCensusStreetAreaId(null).setCensusCommitteesAreaId(null)
                    .setCensusCommittees(null);
        }
    }

    /**
     * Picking a new street clears only the committee; locationMsg must be non-null here, as it is
     * used without a check.
     */
    public void changeStr(LocationMsg locationMsg) {
        locationMsg.setCensusCommitteesAreaId(null).setCensusCommittees(null);
    }
    /*****************
     * 户籍办切换*结束*
     *****************/

    /*****************
     * 获取普查地址areaid*开始*
     *****************/
    public void getLastAreaId(LocationMsg locationMsg) {
        if (locationMsg != null) {
            String lastAreaId = locationMsg.getCensusCommitteesAreaId();
            // 1.社区不为null 2.街道不为null 3.区县不为null 4.地市不为null 5.省不为null
            if (TextUtils.isEmpty(lastAreaId)) {
                lastAreaId = locationMsg.getCensusStreetAreaId();
                if (TextUtils.isEmpty(lastAreaId)) {
                    lastAreaId = locationMsg.getCensusRegionAreaId();
                    if (TextUtils.isEmpty(lastAreaId)) {
                        lastAreaId = locationMsg.getCensusCityAreaId();
                        if (TextUtils.isEmpty(lastAreaId)) {
                            lastAreaId = locationMsg.getCensusProAreaId();
                            if (!TextUtils.isEmpty(lastAreaId)) {

                            } else {
                            }
                        }
                    }
                }
            }
            locationMsg.setCensusLastAreaId(lastAreaId);
        }
    }

    /*****************
     * 获取普查地址areaid*结束*
     *****************/

    /*****************
     * 获取全部地址库信息*开始*
     *****************/
    public ArrayList<Location> getLocationList(JSONObject response) {

        if (response != null) {
            ArrayList<Location> list = new ArrayList<Location>();
            JSONArray nodes = response.optJSONArray("nodes");
            if (nodes != null) {
                int len = nodes.length();
                for (int i = 0; i < len; i++) {
                    JSONObject o = nodes.optJSONObject(i);
                    if (o != null) {
                        Location item = new Location();
                        // Rows are added in JSON order, and a node with no "nodes" array or an
                        // empty one gets no child list set.
                        list.add(item);
                        item.setLevel(1).setName(o.optString("name")).setId(o.optString("id"));

                        // 获取孩子集合
                        JSONArray childrenArray = o.optJSONArray("nodes");
                        if (childrenArray != null && childrenArray.length() > 0) {
                            ArrayList<Location> childrenList = new ArrayList<Location>();
                            item.setChildrenList(childrenList);
                            setChildren(childrenList, childrenArray, 2);
                        }
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Recursively fills nodelList from a "nodes" array, giving each row the level passed in and
     * its children that level plus one, so the depth in the JSON sets the level.
     */
    public void setChildren(ArrayList<Location> nodelList, JSONArray children, int level) {
        if (nodelList != null && children != null) {
            int len = children.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject o = children.optJSONObject(i);
                    if (o != null) {
                        Location item = new Location();
                        nodelList.add(item);
                        item.setLevel(level).setName(o.optString("name")).setId(o.optString("id"));

                        // 获取孩子集合
                        JSONArray childrenArray = o.optJSONArray("nodes");
                        if (childrenArray != null && childrenArray.length() > 0) {
                            ArrayList<Location> childrenList = new ArrayList<Location>();
                            item.setChildrenList(childrenList);
                            setChildren(childrenList, o.optJSONArray("nodes"), level + 1);
                        }
                    }
                }
            }
        }
    }

    /*****************
     * 获取全部地址库信息*结束*
     *****************/

    public ArrayList<Location> getChildrenLocationListByCityName(JSONObject response, String name) {

        if (response != null && !TextUtils.isEmpty(name)) {
            JSONArray nodes = response.optJSONArray("nodes");
            if (nodes != null) {
                int proLen = nodes.length();
                for (int i = 0; i < proLen; i++) {
                    JSONObject proO = nodes.optJSONObject(i);
                    if (proO != null) {
                        JSONArray cityArray = proO.optJSONArray("nodes");
                        if (cityArray != null) {
                            int cityLen = cityArray.length();
                            if (cityLen > 0) {
                                for (int j = 0; j < cityLen; j++) {
                                    JSONObject cityO = cityArray.optJSONObject(j);
                                    String cityName = cityO.optString("name");
                                    if (name.equals(cityName)) {
                                        JSONArray regArray = cityO.optJSONArray("nodes");
                                        if (regArray != null) {
                                            int regLen = regArray.length();
                                            if (regLen > 0) {
                                                ArrayList<Location> list = new ArrayList<Location>();
                                                for (int k = 0; k < regLen; k++) {
                                                    JSONObject regO = regArray.optJSONObject(k);
                                                    Location item = new Location();
                                                    list.add(item);
                                                    item.setName(regO.optString("name")).setId(regO.optString("id"))
                                                            .setLevel(3);
                                                }
                                                return list;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // 获取普查地址-街道数据
    public ArrayList<Location> getCensusStreeData(JSONObject response) {

        if (response != null) {
            JSONArray nodes = response.optJSONArray("nodes");
            if (nodes != null) {
                int len = nodes.length();
                if (len > 0) {
                    ArrayList<Location> list = new ArrayList<Location>();
                    for (int i = 0; i < len; i++) {
                        JSONObject o = nodes.optJSONObject(i);
                        if (o != null) {
                            Location item = new Location();
                            list.add(item);
                            item.setName(o.optString("name")).setId(o.optString("id")).setLevel(4);

                            JSONArray childrenArray = o.optJSONArray("nodes");
                            if (childrenArray != null) {
                                int lenChild = childrenArray.length();
                                if (lenChild > 0) {
                                    ArrayList<Location> childrenList = new ArrayList<Location>();
                                    for (int j = 0; j < lenChild; j++) {
                                        JSONObject oChild = childrenArray.optJSONObject(j);
                                        if (oChild != null) {
                                            Location itemChild = new Location();
                                            childrenList.add(itemChild);
                                            itemChild.setName(oChild.optString("name")).setId(oChild.optString("id"))
                                                    .setLevel(5);
                                        }
                                    }
                                    item.setChildrenList(childrenList);
                                }
                            }
                        }
                    }
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Requests the policy text only when a census city id is set and differs from inAreaId; a
     * non-empty "text" is kept in Env.isImpPolicy and shown as a notification, and failures are
     * ignored.
     */
    public void notificationPolicy(final Context context, String inAreaId) {

        // The URL is logged even when the request is skipped.
        Log.d("csmf", "url = " + Interface.POLICY_ISIMP + Env.CENSUS_ID_CITY);

        if (!TextUtils.isEmpty(Env.CENSUS_ID_CITY) && !Env.CENSUS_ID_CITY.equals(inAreaId)) {
            AsyncDownloadUtils.getJson(context, Interface.POLICY_ISIMP + Env.CENSUS_ID_CITY, new CacheParams(
                1, true), new AsyncDownloadUtils.JsonHttpHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    super.onSuccess(statusCode, jsonObject);
                    if (jsonObject != null) {
                        String content = jsonObject.optString("text");
                        if (!TextUtils.isEmpty(content)) {
                            Env.isImpPolicy = content;
                            NotificationUtil.NotifyNotificaition(context, content);
                        }
                    }
                }

                @Override
                public void onFailure(Context context, Throwable error, String content) {
                }
            });
        }
    }

}
