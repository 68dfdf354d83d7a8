/*
 * Each row layout holds both a left and a right side, and getView shows one side by visibility. A
 * userType 0 row shows the left margin, the right avatar and the right bubble; any other row shows
 * the opposite set. The text is the content followed by the formatted time. Only the user's own
 * rows get an avatar set, taken from the logged-in account through the ImageFetcher.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Account;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import com.velrelin.android.basic.feedback.MFFeedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈的对话列表: userType 0 是用户自己的意见(右侧, 头像为登录用户头像), 其它是回复(左侧)。
 * 气泡内显示内容, 下一行显示时间(timestamp 为秒)。
 */
public class FeedBackAdapter extends BaseAdapter {
	private final Context context;
	private final List<MFFeedback> data;
	private final ImageFetcher fetcher;
	/**
	 * Formats in the device's default time zone. One instance is reused for every row.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public FeedBackAdapter(Context context, List<MFFeedback> data, ImageFetcher fetcher) {
		this.context = context;
		this.data = data;
		this.fetcher = fetcher;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are then never asked for a row.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder built on first inflation is kept as the tag, so recycled rows skip the
		// findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_feedback_item, parent, false);
			holder = new ViewHolder();
			holder.leftMargin = convertView.findViewById(R.id.feedback_item_left_margin);
			holder.rightMargin = convertView.findViewById(R.id.feedback_item_right_margin);
			holder.leftAvatar = convertView.findViewById(R.id.frameLayout_left);
			holder.rightAvatar = convertView.findViewById(R.id.frameLayout_right);
			holder.leftBubble = convertView.findViewById(R.id.relativeLayout_bubble_left);
			holder.rightBubble = convertView.findViewById(R.id.relativeLayout_bubble_right);
			holder.leftText = (TextView) convertView.findViewById(R.id.textView_content_left);
			holder.rightText = (TextView) convertView.findViewById(R.id.textView_content_right);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.imageView_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MFFeedback feedback = data.get(position);
		boolean mine = feedback.getUserType() == 0;
		int mineVisible = mine ? View.VISIBLE : View.GONE;
		int replyVisible = mine ? View.GONE : View.VISIBLE;
		holder.leftMargin.setVisibility(mineVisible);
		holder.rightAvatar.setVisibility(mineVisible);
		holder.rightBubble.setVisibility(mineVisible);
		holder.rightMargin.setVisibility(replyVisible);
		holder.leftAvatar.setVisibility(replyVisible);
		holder.leftBubble.setVisibility(replyVisible);
		(mine ? holder.rightText : holder.leftText).setText(getText(feedback));
		if (mine) {
			Account account = AccountUtils.getLoginAccount(context);
			String url = account == null ? null : account.getPhotoUrl();
			// With no logged-in account or an empty photo URL, the row falls back to the default
			// icon, which also replaces any image a recycled row was showing.
			if (TextUtils.isEmpty(url)) {
				holder.rightImage.setImageResource(R.drawable.personal_usericon_default);
			} else {
				fetcher.loadImage(url, holder.rightImage);
			}
		}
		return convertView;
	}

	/** 内容, 有时间时另起一行显示时间 */
	private String getText(MFFeedback feedback) {
		String content = feedback.getContent() == null ? "" : feedback.getContent();
		try {
			// The timestamp is in seconds, so it is multiplied by 1000 to get milliseconds. A
			// missing or non-numeric timestamp makes Long.parseLong throw NumberFormatException,
			// and the content is then shown alone.
			return content + "\n" + format.format(new Date(Long.parseLong(feedback.getTimestamp()) * 1000));
		} catch (NumberFormatException e) {
			return content;
		}
	}

	private static class ViewHolder {
		View leftMargin, rightMargin, leftAvatar, rightAvatar, leftBubble, rightBubble;
		TextView leftText, rightText;
		ImageView rightImage;
	}
}
