/*
 * Concrete navigation fragment for six sections. It maps each protocol string found in a menu
 * entry's view field to the fragment class opened for it and to a Config counter id used for
 * sliding-menu statistics. The same six keys appear in both maps and match the protocols handled
 * in NavigationFragment and NavigationListAdapter; an entry with any other protocol has no
 * fragment or counter here.
 */
package cn.com.vallavio.common.android.main;

import cn.com.vallavio.common.android.collect.CollectFragment;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.event.EventFragment;
import cn.com.vallavio.common.android.information.InformationFragment;
import cn.com.vallavio.common.android.pedia.PediaFragment;
import cn.com.vallavio.common.android.policy.PolicyFragment;
import cn.com.vallavio.common.android.setup.SetUpFragment;

import java.util.HashMap;

public class NavigationSCFragment extends NavigationFragment {
    @Override
    protected HashMap<String, Class<?>> initMenu() {
        // A new map is built on each call; NavigationFragment calls this from onCreateView, so it
        // is rebuilt whenever the view is recreated.
        HashMap<String, Class<?>> menuMaps = new HashMap<String, Class<?>>();
        menuMaps.put("baby-policy/", PolicyFragment.class);
        menuMaps.put("baby-information/", InformationFragment.class);
        menuMaps.put("baby-encyclopedia/", PediaFragment.class);
        menuMaps.put("baby-activity/", EventFragment.class);
        menuMaps.put("baby-collection/", CollectFragment.class);
        menuMaps.put("baby-setting/", SetUpFragment.class);
        return menuMaps;
    }
    @Override
    protected HashMap<String, Integer> initMenuCounterId() {
        HashMap<String, Integer> menuCounterIdMaps = new HashMap<String, Integer>();
        menuCounterIdMaps.put("baby-policy/", Config.LEFT_POLICY);
        menuCounterIdMaps.put("baby-information/", Config.LEFT_INFORMATION);
        menuCounterIdMaps.put("baby-encyclopedia/", Config.LEFT_PEDIA);
        menuCounterIdMaps.put("baby-activity/", Config.LEFT_EVENT);
        menuCounterIdMaps.put("baby-collection/", Config.LEFT_COLLECT);
        menuCounterIdMaps.put("baby-setting/", Config.LEFT_SETUP);
        return menuCounterIdMaps;
    }
}
