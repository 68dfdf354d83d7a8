/*
 * Builds one mixed list. imps holds the PolicyImp entries from PolicyService first, then any
 * PolicyArticle links given to setArticles, and both the adapter and the click handler tell them
 * apart by type. setTitleText, setArticles and startLoadData may all be called before
 * onCreateView; their values wait in fields and are picked up when the view and adapter are made.
 * A call to setArticles only takes effect at the next startLoadData.
 */
package cn.com.vallavio.common.android.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragment;
import cn.com.vallavio.common.android.common.model.PolicyArticle;
import cn.com.vallavio.common.android.common.model.PolicyImp;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import java.util.ArrayList;
import java.util.List;

/**
 * 政策已实施: the detail text of the query, the entries of PolicyService.getPolicyImpItem() and
 * the process links of the query's articleList. An entry opens its screen with its id (push_id)
 * and title; a process link opens PolicyFlowActiviy with its title, its uri and the census address.
 */
public class PolicyImpFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private TextView policy_imp_top_title;
	private ImpAdapter adapter;
	/**
	 * Holds PolicyImp and PolicyArticle objects in display order. Any other type would fail the
	 * casts in getView and onItemClick.
	 */
	private List<Object> imps = new ArrayList<Object>();
	private List<PolicyArticle> articles;
	private String titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.policy_imp_fragment, null);
		policy_imp_top_title = (TextView) view
				.findViewById(R.id.policy_imp_top_title);
		policy_imp_top_title.setText(titleText);
		ListView listView = (ListView) view
				.findViewById(R.id.policy_imp_listview);
		adapter = new ImpAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	/** May come before the view exists; the text is then shown when it is built. */
	public void setTitleText(String text) {
		titleText = text;
		if (policy_imp_top_title != null) {
			policy_imp_top_title.setText(text);
		}
	}

	/** The process links of the policy-imp answer, listed after the entries by startLoadData. */
	public void setArticles(List<PolicyArticle> articles) {
		this.articles = articles;
	}

	public void startLoadData() {
		// Cleared first, so calling this again replaces the rows instead of appending duplicates.
		imps.clear();
		imps.addAll(new PolicyService().getPolicyImpItem());
		if (articles != null) {
			imps.addAll(articles);
		}
		// The adapter is null until onCreateView. The adapter made there reads imps directly, so
		// rows loaded earlier still show.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Articles are checked first. Everything else is taken to be a PolicyImp, whose own
		// getActivity() picks the screen to open.
		if (imps.get(position) instanceof PolicyArticle) {
			PolicyArticle article = (PolicyArticle) imps.get(position);
			bundle.putString("title", article.getTitle());
			bundle.putString("url", article.getUri());
			// The census address is read from LocationUtil at click time, not when the list was
			// loaded.
			bundle.putString("address", LocationUtil.getCensusAddr(getActivity()));
			IntentUtils.startActivity(getActivity(), PolicyFlowActiviy.class, bundle);
			return;
		}
		PolicyImp imp = (PolicyImp) imps.get(position);
		bundle.putString("push_id", imp.getId());
		bundle.putString("title", imp.getTitle());
		IntentUtils.startActivity(getActivity(), imp.getActivity(), bundle);
	}

	private class ImpAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ImpAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return imps.size();
		}

		@Override
		public Object getItem(int position) {
			return imps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses convertView when one is given. No holder is kept, so the two TextViews
				// are looked up again for every row.
				convertView = inflater.inflate(R.layout.policy_imp_item, parent, false);
			}
			Object item = imps.get(position);
			// Article rows have no description, so their message is set to an empty string;
			// otherwise a recycled row would keep an entry's old text.
			boolean isImp = item instanceof PolicyImp;
			((TextView) convertView.findViewById(R.id.policy_imp_item_title))
					.setText(isImp ? ((PolicyImp) item).getTitle() : ((PolicyArticle) item).getTitle());
			((TextView) convertView.findViewById(R.id.policy_imp_item_msg))
					.setText(isImp ? ((PolicyImp) item).getDesc() : "");
			return convertView;
		}
	}
}
