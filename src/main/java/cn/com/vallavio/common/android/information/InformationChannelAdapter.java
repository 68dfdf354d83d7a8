/*
 * Binds a list of InfoData articles to rows that show an image, a title and a publication date.
 * For each row, getView looks up the item's read state through ReadHistoryUtil and greys the title
 * once it has been read. When a space-separated time is present, only its first part is shown.
 * Images come from the shared ImageFetcher using the save-flow flag, or a default thumbnail when
 * the item has none. The list is set only by the three-argument constructor; with the two-argument
 * one the adapter shows no rows.
 */
package cn.com.vallavio.common.android.information;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.vallavio.common.android.common.model.ReadHistory;
import cn.com.vallavio.common.android.common.utils.ReadHistoryUtil;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import java.util.ArrayList;

/**
 * 
 * @description 资讯频道Adapter
 */
public class InformationChannelAdapter extends BaseAdapter {
	private Context context;
	private ImageFetcher imageFetcher;
	private ArrayList<InfoData> infoDatas;
	/**
	 * Overwritten on every getView call; it holds the row bound last.
	 */
	private InfoData infoData;
	private boolean isSavaFlow;
	
	
    
	public InformationChannelAdapter (Context context, ImageFetcher imageFetchUtil) {
		this.context = context;
		this.imageFetcher = imageFetchUtil;
	}
	
    public InformationChannelAdapter (Context context, ImageFetcher imageFetchUtil,
                                      ArrayList<InfoData> infoDatas) {
        this.context = context;
        this.imageFetcher = imageFetchUtil;
        this.infoDatas = infoDatas;
    }
    
    /**
     * Read on each later getView call, so it affects only rows bound after this call.
     */
    public void setIsSaveFlow (boolean isSavaFlow) {
    	this.isSavaFlow = isSavaFlow;
    }
	
	public int getCount () {
		// Null and empty lists both give zero rows.
		if (infoDatas != null && infoDatas.size() > 0) {
			return infoDatas.size();
		}
		return 0;
	}

    public Object getItem(int position) {
		return infoDatas != null && infoDatas.get(position) != null ? infoDatas.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
            // With a null root the attach flag has no effect, so the row is returned unattached.
            convertView = LayoutInflater.from(context).inflate(R.layout.information_channel_item, null, true);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.info_channel_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.information_item_title);
			holder.subscName = (TextView) convertView.findViewById (R.id.information_subscription_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (infoDatas != null && position < infoDatas.size()) {
            infoData = infoDatas.get(position);
        	if (infoData != null) {
				//字体显示颜色(已阅读变灰)
				String newId = infoData.getId();
				int newType = infoData.getType();
				infoData.getCount();
        		holder.title.setText(infoData.getTitle());
    			ReadHistory readHistory = ReadHistory.obtain();
    			// Maps item type to read-history type: type 1 becomes 0 and type 2 becomes 1. Any
    			// other type keeps whatever read type ReadHistory.obtain set.
    			if (newType == 1) {
    				readHistory.setReadType(0);
    			} else if (newType == 2) {
    				readHistory.setReadType(1);
    			}
    			readHistory.setReadId(newId);
    			boolean isRead = ReadHistoryUtil.isRead(readHistory);
                // Read items get grey #888888, and every other row is reset to black so recycled
                // views do not keep an old color.
                if (isRead) {
    				holder.title.setTextColor(Color.rgb(136, 136, 136)); //#888888
    			} else {
    				holder.title.setTextColor(Color.BLACK);
    			}
    			
    			// Keeps the part before the first space, e.g. "A B" gives "A". A leading space
    			// makes that part empty, so the full value is shown instead.
    			String pubDate = infoData.getPubDate().split(" ")[0];
                if (!"".equals(pubDate) && pubDate != null) {
                	holder.subscName.setText(pubDate);// 发布时间
                } else {
                	holder.subscName.setText(infoData.getPubDate());// 发布时间
                }
        	}
        	// 设置图片 
            if (infoData != null && infoData.getImage() != null) {
            	imageFetcher.loadImage(infoData.getImage(), holder.image, isSavaFlow);
            } else {
                holder.image.setImageResource(R.drawable.app_thumb_default_80_60);
            }
              
		}
		
		return convertView;
	}
	
	
	/**
	 * Returns a unit label for types 1 to 3 and null for any other type.
	 */
	private String getMarkName (int type) {
		String subName = null;
		if (type == 1) {
			subName = "评论";
		} else if (type == 2) {
			subName = "楼";
		} else if (type == 3) {
			subName = "张";
		}
		return subName;
	}
	
    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private final class ViewHolder {
    	RecyclingImageView image; //图片
    	TextView title; //标题
    	TextView subscName; //发布时间

	}  

}
