/*
 * Draws one row per navigation menu entry in the left menu list. The list and the selected index
 * are set from outside: NavigationFragment calls setMenuData and setCurrentSelect, then
 * notifyDataSetChanged. getView reuses row views through a ViewHolder and sets each row's height
 * from Env.leftMenuHeight. It gives the selected row the pressed background and shows a built-in
 * icon for known protocols before starting an asynchronous load of the entry's image URL.
 */
package cn.com.vallavio.common.android.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.framework.http.client.AsynLoadImageUtils;

import java.util.List;

public class NavigationListAdapter extends BaseAdapter {

    /**
     * May be null; getCount and getItem then report no rows.
     */
    private List<NavigationService.NavigationMenu> menus;

    private Context context;

    /**
     * Row index drawn with the pressed background; 0 by default.
     */
    private int currentSelect = 0;

    /**
     * Holds the entry of the row last drawn in getView; it is only read within that call.
     */
    private NavigationService.NavigationMenu menu;

    public NavigationListAdapter(Context context,List<NavigationService.NavigationMenu> menus) {
        this.context=context;
        this.menus=menus;
    }

    public void setMenuData(List<NavigationService.NavigationMenu> menus) {
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus != null && !menus.isEmpty() ? menus.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        return menus != null && !menus.isEmpty() && position < menus.size() ? menus.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change meaning when the list is replaced.
        return position;
    }

    public void setCurrentSelect(int currentSelect) {
        this.currentSelect = currentSelect;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row height comes from the layout params set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.app_navigation_menu_list_item, null, true);
            holder.layout=(RelativeLayout)convertView.findViewById(R.id.layout);
            holder.image = (ImageView) convertView.findViewById(R.id.app_navigation_menu_img);
            holder.title = (TextView) convertView.findViewById(R.id.app_navigation_menu_content);
            holder.newMark=(ImageView)convertView.findViewById(R.id.left_menu_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row gets full width and height Env.leftMenuHeight; this is set on each bind, so
        // recycled rows also pick up the current value.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Env.leftMenuHeight);
        holder.layout.setLayoutParams(param);

        if (menus != null && position < menus.size()) {
            menu = menus.get(position);
            if (menu != null) {
                // Both branches set a background because a recycled view keeps whatever the
                // previous row used.
                if (position == currentSelect) {
                    holder.layout.setBackgroundResource(R.drawable.left_menue_item_press);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.left_menue_listview_item_bg);
                }
                String title = menu.getTitle();
                String imageUrl = menu.getImg();

                holder.title.setText(title);
                // The built-in icon is set first; the asynchronous load started next can then
                // replace it with the image at imageUrl.
                setDefaultMenuIcon(menu.getView(), holder.image);
                AsynLoadImageUtils.getInstance().loadImage(context, imageUrl, holder.image, new AsynLoadImageUtils.BuildParams().setCache(true).setFadeOut(true));
            }
        }
        return convertView;
    }
    /**
     * Kept on the row's tag so a reused row skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout layout;
        ImageView image;
        TextView title;
        ImageView newMark;
    }
    /**
     * Sets the built-in icon that matches the menu protocol.
     * @param imageView  the imageView that receives the icon
     */
    private void setDefaultMenuIcon(String protocol,ImageView imageView) {
        // Protocols are compared exactly; a null argument or an unknown protocol leaves the image
        // view as it is.
        if(protocol!=null&&imageView!=null){
            if("baby-policy/".equals(protocol)){
                imageView.setImageResource(R.drawable.left_menue_policy);
            }else if("baby-information/".equals(protocol)){
                imageView.setImageResource(R.drawable.left_menue_information);
            }else if("baby-encyclopedia/".equals(protocol)){
                imageView.setImageResource(R.drawable.left_menue_predia);
            }else if("baby-activity/".equals(protocol)){
                imageView.setImageResource(R.drawable.left_menue_event);
            }else if("baby-collection/".equals(protocol)){
                imageView.setImageResource(R.drawable.left_menue_collect);
            }else if("baby-setting/".equals(protocol)){
                imageView.setImageResource(R.drawable.left_menue_setup);
            }
        }
    }




}
