/*
 * Renders a list of comments. Each row shows floor, nickname, content, time, support count, an
 * optional section header, a client icon and a chain of quoted comments. Quoted comments are built
 * as nested LinearLayouts, each inserted at index 0 of the one before, so older quotes draw inside
 * newer ones. More than three quoted comments are collapsed to the first and last two around a
 * clickable strip that rebuilds the full chain. The list arrives only through setComments, and the
 * context must be an Activity.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Comment;

import java.util.ArrayList;

class CommentAdapter extends BaseAdapter {
	/**
	 * Null until setComments is called, which getCount treats as zero rows.
	 */
	private ArrayList<Comment> comments = null;
	private LayoutInflater mInflater = null;
	private Context context = null;

	public CommentAdapter(Context context, ArrayList<Comment> comments) {
		this.context = context;
		// The cast makes a non-Activity context throw ClassCastException.
		this.mInflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and cached in the view tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.information_article_comment_list_item, null);
			holder = new ViewHolder();

			holder.floor = (TextView) convertView
					.findViewById(R.id.article_comment_floor);
			holder.clientImg = (ImageView) convertView
					.findViewById(R.id.article_comment_client);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.article_comment_nickname);
			holder.content = (TextView) convertView
					.findViewById(R.id.article_comment_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.article_comment_time);
			holder.support = (TextView) convertView
					.findViewById(R.id.article_comment_support);
			holder.tag = (TextView) convertView
					.findViewById(R.id.information_article_comment_tag_text);
			holder.tagImg = (ImageView) convertView
					.findViewById(R.id.information_article_comment_tag_img);
			holder.storeys = (LinearLayout) convertView
					.findViewById(R.id.article_comment_storeys);
			holder.newLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_new_layout);
			holder.storeysLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_storeys_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);

		// A comment flagged both first-new and hot gets the "最新评论" header, because that check runs
		// first.
		if (comment.isFirstNew()) {
			holder.newLayout.setVisibility(View.VISIBLE);
			holder.tag.setText("最新评论");
			holder.tagImg
					.setImageResource(R.drawable.information_comment_all_tag);
		} else if (comment.isHotComment()) {
			holder.newLayout.setVisibility(View.VISIBLE);
			holder.tag.setText("最热评论");
			holder.tagImg
					.setImageResource(R.drawable.information_comment_hot_tag);
		} else {
			holder.newLayout.setVisibility(View.GONE);
		}

		// Client value 1 hides the icon, 4 shows the information_comment_sina drawable, and every
		// other value shows the mobile drawable.
		if (comment.getClient() == 1) {
			holder.clientImg.setVisibility(View.GONE);
		} else if (comment.getClient() == 4) {
			holder.clientImg.setVisibility(View.VISIBLE);
			holder.clientImg
					.setImageResource(R.drawable.information_comment_sina);
		} else {
			holder.clientImg.setVisibility(View.VISIBLE);
			holder.clientImg
					.setImageResource(R.drawable.information_comment_mobile);
		}

		// Reset on every bind because recycled rows may carry a previous comment's visibility.
		holder.storeysLayout.setVisibility(View.VISIBLE);

		holder.floor.setText(comment.getFloor() + "楼");
		holder.nickName.setText(comment.getNickName());
		holder.content.setText(comment.getContent());

		if (comment.getContent() != null) {
			holder.content.setText(comment.getContent());
		}
		holder.time.setText(comment.getCreateTime());
		holder.support.setText(comment.getSupport() + "顶");

		if (comment.getStoreys() != null && comment.getStoreys().size() > 0) {
			// The container is cleared first because a recycled row still holds the previous
			// comment's quote chain.
			holder.storeys.removeAllViews();
			// The quotes are copied into a new list, and that copy is what the collapse strip's
			// listener later expands from.
			ArrayList<Comment> tempStoreys = new ArrayList<Comment>();
			tempStoreys.addAll(comment.getStoreys());
			// Example: 5 quoted comments take the collapsed path, while 3 or fewer build the full
			// chain directly.
			if (tempStoreys.size() > 3) {
				holder.storeys.addView(
						createStoreysWithHide(context, tempStoreys,
								holder.storeys));
			} else {
				holder.storeys.addView(createStoreys(context, tempStoreys,
						0));
			}
			holder.storeys.setVisibility(View.VISIBLE);
		} else {
			holder.storeys.removeAllViews();
			holder.storeys.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Needs a non-empty list, since models[0] becomes the outer layout. Each later item is
	 * inserted at index 0 of the current inner layout, and the inner pointer advances only through
	 * index 3. With 6 items, items 1 to 3 nest one inside another, and items 4 and 5 are both
	 * inserted into item 3's layout, with 5 ending above 4.
	 */
	public LinearLayout createStoreys(final Context context,
			final ArrayList<Comment> models, int tag) {
		Comment model = models.get(0);
		LinearLayout layout = createSingleStoreys(context, model);
		tag++;
		LinearLayout preLayout = layout;
		final int size = models.size();
		for (int index = 1; index < size; index++) {
			Comment comment = models.get(index);
			LinearLayout nowLayout = createSingleStoreys(context, comment);
			preLayout.addView(nowLayout, 0);
			if (index <= 3) {

				preLayout = nowLayout;
			}
		}
		return layout;
	}

	private LinearLayout createStoreysWithHide(final Context context,
			final ArrayList<Comment> models, LinearLayout parent) {

		// Shows models[0] outermost, then the hide strip, then models[size-2] and models[size-1]
		// inside it. With 5 quotes, items 1 and 2 are hidden until the strip is clicked.
		final int size = models.size();

		LinearLayout last = createSingleStoreys(context, models.get(0));
		LinearLayout hide = createHideStoreys(context, models, parent);
		last.addView(hide, 0);

		LinearLayout second = createSingleStoreys(context, models
				.get(size - 2));
		hide.addView(second, 0);

		LinearLayout first = createSingleStoreys(context, models.get(size - 1));
		second.addView(first, 0);

		return last;
	}

	/**
	 * Inflates one quoted-comment block. The caller nests further blocks into it at index 0, which
	 * places them above this block's own text.
	 */
	private LinearLayout createSingleStoreys(Context context, Comment comment) {
		LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.information_article_comment_storys, null);
		TextView floor = (TextView) layout.findViewById(R.id.storeys_floors);
		TextView nickName = (TextView) layout.findViewById(R.id.storeys_nickname);
		TextView location = (TextView) layout.findViewById(R.id.storeys_location);
		TextView content = (TextView) layout
				.findViewById(R.id.storeys_comment_content);
		floor.setText(comment.getFloor() + "楼");
		nickName.setText(comment.getNickName());

		content.setText(comment.getContent());

		content.setText(comment.getContent());
		location.setText(comment.getLocation()+"");

		return layout;
	}

	private LinearLayout createHideStoreys(final Context context,
			final ArrayList<Comment> models, final LinearLayout parent) {

		LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.information_article_hide_comment_storys, null);

		LinearLayout nlayout = (LinearLayout) layout
				.findViewById(R.id.comment_hide_storeys_layout);
		LinearLayout clickLayout = (LinearLayout) layout
				.findViewById(R.id.comment_hide_click_layout);
		// Clicking swaps everything in parent (the row's storeys container) for the full chain.
		// Because that container belongs to a recycled row, the expansion is undone the next time
		// the row is bound.
		clickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.removeAllViews();
				parent.addView(createStoreys(context, models, 0), 0);
			}
		});

		// The inner layout, not the inflated root, is what callers nest the remaining quotes into.
		return nlayout;
	}

	/**
	 * Cached child views of one comment row, stored in the row's tag.
	 */
	class ViewHolder {
		TextView floor;
		ImageView clientImg;
		TextView nickName;
		TextView content;
		TextView time;
		TextView support;
		LinearLayout storeys;
		TextView tag;
		LinearLayout newLayout;
		ImageView tagImg;
		LinearLayout storeysLayout;
	}
}
