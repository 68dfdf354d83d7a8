/*
 * Lists the saved items of one tab of the collect screen and lets the user open or delete them.
 * The "position" argument read in onCreateView selects a collect_type. Each onResume reads the
 * matching rows of user_collect_table through DataBaseUtil, turns them into InfoData and refills
 * the list the adapter shows. A tap opens the article or posts screen for that item. A long press
 * stores the row index and shows a confirm dialog, whose confirm button deletes the row from both
 * the table and the list.
 */
package cn.com.vallavio.common.android.collect;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgFragment;
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.vallavio.common.android.common.utils.DataBaseUtil;
import cn.com.vallavio.common.android.common.utils.GetDataListener;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectFragment extends BaseMultiImgFragment
{
    private ListView           listView;
    
    /**
     * The same list object is handed to the adapter in onCreate, so it is only changed in place
     * (clear, addAll, remove) followed by notifyDataSetChanged; assigning a new list would leave
     * the adapter on the old one.
     */
    private List<InfoData>     list;
    
    private CollectAdapter     adapter;
    
    /**
     * Stays -1 until getTransfer reads the argument; at -1 getData passes an empty filter map and
     * taps open nothing.
     */
    private int                pagerPosition= -1;
    
    private LoadView           loadView;
    
    /**
     * Index of the last long-pressed row, carried from the long-click listener to the dialog's
     * confirm button; it is not reset after a delete.
     */
    private int                longPrePos   =-1;
    
    /**
     * Built on the first long press and reused after that.
     */
    private Dialog             dialog;
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
                                                    {
                                                        @Override
                                                        public void onItemClick(
                                                            AdapterView<?> parent,
                                                            View view,
                                                            int position,
                                                            long id)
                                                        {
                                                            // Only a position that indexes an existing, non-null
                                                            // item opens anything.
                                                            if (list != null
                                                                && list.size() > position
                                                                && list.get(position) != null)
                                                            {
                                                                Bundle bundle = new Bundle();
                                                                // push_id carries the item's collect_id to the
                                                                // opened screen.
                                                                bundle.putString("push_id", list
                                                                    .get(position).getId());
                                                                // Tab indices match getData: 0 is collect_type 4,
                                                                // opened as an article; 1 is type 3, opened as a
                                                                // post; 2 is type 5, opened as an article with its
                                                                // url and the isbaike flag.
                                                                if (pagerPosition == 0)
                                                                {
                                                                    IntentUtils.startActivity(
                                                                        getActivity(),
                                                                        InformationArticleActivity.class,
                                                                        bundle);
                                                                } else if (1 == pagerPosition)
                                                                {
                                                                    IntentUtils.startActivity(
                                                                        getActivity(),
                                                                        PostsActivity.class,
                                                                        bundle);
                                                                } else if (2 == pagerPosition)
                                                                {
                                                                    
                                                                    bundle.putString("url", list
                                                                        .get(position).getToUrl());
                                                                    bundle.putBoolean("isbaike",
                                                                        true);
                                                                    IntentUtils.startActivity(
                                                                        getActivity(),
                                                                        InformationArticleActivity.class,
                                                                        bundle);
                                                                }
                                                            }
                                                        }
                                                    };
                                                    
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
                                                    {
                                                        @Override
                                                        public boolean onItemLongClick(
                                                            AdapterView<?> parent,
                                                            View view,
                                                            int position,
                                                            long id)
                                                        {
                                                            // Stored here because the dialog's buttons share one
                                                            // listener that has no position of its own.
                                                            longPrePos = position;
                                                            onLongClick(position);
                                                            // Consumed, so the item click does not fire as well.
                                                            return true;
                                                        }
                                                    };
    
    private void onLongClick(int position)
    {
        if (getActivity() != null)
        {
            // The inflated layout, window feature and button listeners are set up once; later long
            // presses only show the same dialog.
            if (dialog == null)
            {
                View v = getActivity().getLayoutInflater().inflate(R.layout.app_dialog_layout, null);
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(v);
                LinearLayout cancel = (LinearLayout)v.findViewById(R.id.app_dialog_cancel_layout);
                LinearLayout sure = (LinearLayout)v.findViewById(R.id.app_dialog_sure_layout);
                cancel.setOnClickListener(clickListener);
                sure.setOnClickListener(clickListener);
            }
            dialog.show();
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
                                                    {
                                                        
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            int id = v.getId();
                                                            // Cancel only closes the dialog; confirm first
                                                            // deletes the row at longPrePos and then closes it.
                                                            if (id == R.id.app_dialog_cancel_layout)
                                                            {
                                                                if (dialog != null
                                                                    && dialog.isShowing())
                                                                {
                                                                    dialog.dismiss();
                                                                }
                                                            } else if (id == R.id.app_dialog_sure_layout)
                                                            {
                                                                deleteSelectedData(longPrePos);
                                                                if (dialog != null
                                                                    && dialog.isShowing())
                                                                {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        }
                                                    };
    
    private void deleteSelectedData(int position)
    {
        // Skips -1 and any index past the end, so a confirm with no valid long press deletes
        // nothing.
        if (position >= 0 && list != null
            && list.size() > position)
        {
            if(list.get(position)!=null)
            {
                // sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
                // so an id of 12 gives the clause collect_id = '12'; collect_id is UNIQUE, so at
                // most one row matches.
                DataBaseUtil.deleteRow("user_collect_table",
                    "collect_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(list.get(position).getId())));
            }
            // The list entry is removed even when it was null and no row was deleted.
            list.remove(position);
            if(adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
            // Removing the last item switches loadView to the same empty state that getData shows
            // for an empty result.
            if (list.isEmpty())
            {
                loadView.setVisible(false, false, true);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView attaches the adapter to the ListView, so they belong
        // to the fragment rather than to one view.
        list = new ArrayList<InfoData>();
        adapter = new CollectAdapter(getActivity(), list);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Reads the tab index before onResume calls getData, which needs it to pick the
        // collect_type.
        getTransfer();
        View v = inflater.inflate(R.layout.app_collect_listview, null);
        loadView = (LoadView)v.findViewById(R.id.collect_loadView);
        listView = (ListView)v.findViewById(R.id.collect_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(longClickListener);
        return v;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on each resume picks up items saved or removed while the tab was out of view.
        getData();
    }
    
    private void getTransfer()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // getInt gives 0 when the key is missing, so a bundle without position acts as the
            // first tab.
            pagerPosition = bundle.getInt("position");
        }
    }
    
    private void getData()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        if (pagerPosition == 0)
        {
            map.put("collect_type", 4);
        } else if (1 == pagerPosition)
        {
            map.put("collect_type", 3);
        } else if (2 == pagerPosition)
        {
            map.put("collect_type", 5);
        }
        DataBaseUtil.getAllDataFromDB("user_collect_table", map, new GetDataListener()
        {
            @Override
            public void onSuccess(JSONArray jsonArray)
            {
                super.onSuccess(jsonArray);
                List<InfoData> temp = getList(jsonArray);
                // A null result from getList (a null array) leaves the list and the view
                // untouched; otherwise the old items are cleared before the new ones are added,
                // and the adapter is notified once afterwards.
                if (temp != null && list!=null && adapter!=null)
                {
                    list.clear();
                    if (temp.isEmpty())
                    {
                        loadView.setVisible(false, false, true);
                    } else
                    {
                        list.addAll(temp);
                        loadView.setVisible(false, false, false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onFailure(Exception e, String msg)
            {
                super.onFailure(e, msg);
                // A failed read shows the empty state but keeps whatever items the list already
                // held.
                loadView.setVisible(false, false, true);
            }
        });
    }
    
    private List<InfoData> getList(JSONArray jsonArray)
    {
        // Stays null only for a null array, which onSuccess treats as no change; entries that are
        // not JSON objects are skipped, and optString turns a missing field into an empty string.
        List<InfoData> data = null;
        if (jsonArray != null)
        {
            data = new ArrayList<InfoData>();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject o = jsonArray.optJSONObject(i);
                if (o != null)
                {
                    InfoData info = new InfoData();
                    data.add(info);
                    info.setId(o.optString("collect_id"));
                    info.setTitle(o.optString("collect_title"));
                    info.setToUrl(o.optString("collect_url"));
                }
            }
        }
        return data;
    }
}
