/*
 * Parses the JSON for an information list into an article list, a top-article list, a focus list
 * and a page count. getInformation reads "total" and four arrays. It turns "articleList" and
 * "topArticle" into InfoData lists and "focus" and "topFocus" into InfoFocus lists, then combines
 * the two focus lists through InfoFocus.mergeInfoFocus. The page count comes from total and the
 * static pageSize, which every instance shares, so a change through setPageSize affects all later
 * parses.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @function 获取资讯列表的JSON数据
 * 
 */
public class Information {
    // 记录总数
    private int total;
    // 每页显示数据量
    private static int pageSize = 20;
    // 总页数
    private int pageCount;

    private List<InfoData> infoDatas;
    private List<InfoFocus> infoFocus;
    private List<InfoData> infoTopData;

    /**
     * 解析JSON数据
     * 
     * @param jsonObject
     *            json数据对象
     * @return 对应json数据
     */
    public static Information getInformation(JSONObject jsonObject) {
        // Null input gives null rather than an empty Information.
        Information info = null;
        if (jsonObject != null) {
            // optInt returns 0 when "total" is missing or not a number, which gives a page count
            // of 0.
            int total = jsonObject.optInt("total");
            JSONArray articleListArray = jsonObject.optJSONArray("articleList");
            JSONArray focusArray = jsonObject.optJSONArray("focus");
            JSONArray topDataArray = jsonObject.optJSONArray("topArticle");
            JSONArray topFocusArray = jsonObject.optJSONArray("topFocus");

            List<InfoData> datas = InfoData.parseInfoData(articleListArray);
            List<InfoData> topDatas = InfoData.parseInfoData(topDataArray);
            List<InfoFocus> focusList = InfoFocus.parseInfoFocus(focusArray);
            List<InfoFocus> topFocusList = InfoFocus.parseInfoFocus(topFocusArray);

            info = new Information();
            info.setTotal(total);
            // Ceiling division: with pageSize 20, total 40 gives 2 pages and total 41 gives 2 + 1
            // = 3. pageSize must not be 0, or the modulo throws ArithmeticException.
            if (total % pageSize == 0) {
                info.setPageCount(total / pageSize);
            } else {
                info.setPageCount(total / pageSize + 1);
            }
            info.setInfoDatas(datas);
            info.setInfoTopData(topDatas);
            info.setInfoFocus(InfoFocus.mergeInfoFocus(focusList, topFocusList));
        }
        return info;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int pageSize) {
        Information.pageSize = pageSize;
    }

    public List<InfoData> getInfoDatas() {
        return infoDatas;
    }

    public void setInfoDatas(List<InfoData> infoDatas) {
        this.infoDatas = infoDatas;
    }

    public List<InfoFocus> getInfoFocus() {
        return infoFocus;
    }

    public void setInfoFocus(List<InfoFocus> infoFocus) {
        this.infoFocus = infoFocus;
    }

    public List<InfoData> getInfoTopData() {
        // A null or empty top list is reported as null, so a null check alone tells callers
        // whether there are top articles.
        return infoTopData == null || infoTopData.size() <= 0 ? null : infoTopData;
    }

    public void setInfoTopData(List<InfoData> infoTopData) {
        this.infoTopData = infoTopData;
    }
}
