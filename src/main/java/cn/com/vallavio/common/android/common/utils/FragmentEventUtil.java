/*
 * Simulates fragment resume and pause events for ViewPager pages by calling Mofang.onResume with a
 * page name and Mofang.onPause, with a FragmentEventServiceBean kept by the caller holding names,
 * positions and flags between calls. onGetItem reports the default page once, onPageSelected
 * pauses the previous page and resumes the new one, onPause records the current position and
 * pauses, and onResume reports the recorded page again and clears the paused flag. Page names are
 * taken from nameList by position, and the entry points return early when a position falls outside
 * that list.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.util.Log;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class FragmentEventUtil {

    /**
     * FragmentEvent 获取item
     *
     * @param activity
     * @param bean
     * @param position
     */
    public static void onGetItem(Activity activity, FragmentEventServiceBean bean, int position) {
        if (activity == null || bean == null) {
            return;
        }
        // Acts only for the default page, and only on the first call while stateItemFirst is true.
        // It reports the name of that page.
        if (position != bean.getViewPagerDefaultPosition()) {
            return;
        }
        if (bean.getNameList() == null || bean.getNameList().isEmpty()) {
            return;
        }
        // position and lastPosition index nameList, so an out-of-range value returns early
        // instead of throwing.
        if (position >= bean.getNameList().size() || bean.getLastPosition() >= bean.getNameList().size()) {
            return;
        }
        // The flag is cleared before reporting, so later calls for the default page do nothing
        // until the caller sets stateItemFirst back to true.
        if (bean.isStateItemFirst()) {
            bean.setStateItemFirst(false);
            // lastName comes from lastPosition (0 until a selection updates it), and
            // imitateOnResume then replaces it with currentName.
            bean.setCurrentName(bean.getNameList().get(position)).setLastName(bean.getNameList().get(bean.getLastPosition()));
            imitateOnResume(activity, bean);
        }
    }

    /**
     * FragmentEvent viewpager滑动监听触发
     *
     * @param activity
     * @param bean
     * @param position
     */
    public static void onPageSelected(Activity activity, FragmentEventServiceBean bean, int position) {
        if (activity == null || bean == null || position < 0) {
            return;
        }
        if (bean.getNameList() == null || bean.getNameList().isEmpty()) {
            return;
        }
        int size = bean.getNameList().size();
        if (position >= size || bean.getLastPosition() >= size) {
            return;
        }
        // Example: nameList [A,B,C], lastPosition 0, position 2 gives currentName C and lastName
        // A. setOnPageSelected then calls onPause for A, resumes C and sets lastPosition to 2.
        bean.setCurrentName(bean.getNameList().get(position)).setLastName(bean.getNameList().get(bean.getLastPosition()));
        setOnPageSelected(activity, position, bean);
    }

    /**
     * FragmentEvent （重置fragment 名称）
     *
     * @param activity
     * @param bean
     */
    public static void onResume(Activity activity, FragmentEventServiceBean bean) {
        if (activity == null || bean == null) {
            return;
        }
        if (bean.getNameList() == null || bean.getNameList().isEmpty()) {
            return;
        }
        // This is the position saved by onPause; the initial -1 means nothing is resumed, though
        // the paused flag is still cleared.
        int position = bean.getBeforChangedViewpagerPosition();
        if (position >= 0 && position < bean.getNameList().size()) {
            bean.setCurrentName(bean.getNameList().get(bean.getBeforChangedViewpagerPosition()));
            imitateOnResume(activity, bean);
        }
        // Clearing the flag lets setOnPageSelected report selections again.
        bean.setIsCallOnPause(false);
    }

    /**
     * FragmentEvent onPause 触发
     *
     * @param activity
     * @param bean
     * @param position
     */
    public static void onPause(Activity activity, FragmentEventServiceBean bean, int position) {
        if (activity == null || bean == null) {
            return;
        }

        // A negative position records nothing and sends no pause.
        if (position >= 0) {
            // Copies currentName into lastName so that imitateOnPause has a page to report.
            bean.setBeforChangedViewpagerPosition(position).setIsCallOnPause(true).setLastName(bean.getCurrentName());
            imitateOnPause(activity, bean);
        }
    }

    /**
     * FragmentEvent onPause 触发(订阅页的)
     *
     * @param activity
     * @param bean
     * @param position
     */
    public static boolean onPauseInSubscribe(Activity activity, FragmentEventServiceBean bean, int position) {
        // Returns whether Mofang.onPause was actually called, which happens only when lastName is
        // non-null.
        if (activity == null || bean == null || position < 0) {
            return false;
        }
        bean.setBeforChangedViewpagerPosition(position).setIsCallOnPause(true).setLastName(bean.getCurrentName());
        return imitateOnPauseInSubscribe(activity, bean);
    }

    /**
     * viewpager滑动监听触发
     *
     * @param activity
     * @param position
     * @param bean
     */
    private static void setOnPageSelected(Activity activity, int position, FragmentEventServiceBean bean) {
        // Between onPause and onResume, selections send no events and lastPosition is not moved.
        if (bean.getIsCallOnPause()) {
            return;
        }
        if (bean.getLastName() != null) {
            imitateOnPause(activity, bean);
        }
        imitateOnResume(activity, bean);
        // Updated after reporting, so the next selection uses this page as its lastName.
        bean.setLastPosition(position);
    }

    /**
     * 模拟FragmentonResume
     *
     * @param activity
     * @param bean
     */
    private static void imitateOnResume(Activity activity, FragmentEventServiceBean bean) {
        // With a null currentName nothing is reported; otherwise lastName follows it so that a
        // later pause has a name.
        if (bean.getCurrentName() != null) {
            Mofang.onResume(activity, bean.getCurrentName());
            bean.setLastName(bean.getCurrentName());
            Log.i("Mofang_tester_a", "模拟onResum －－－ 当前是：" + bean.getCurrentName());
        }
    }

    /**
     * 模拟FragmentonPause
     *
     * @param activity
     * @param bean
     */
    private static void imitateOnPause(Activity activity, FragmentEventServiceBean bean) {
        // Mofang.onPause receives only the activity; lastName decides whether it is called and
        // appears in the log.
        if (bean.getLastName() != null) {
            Mofang.onPause(activity);
            Log.i("Mofang_tester_a", "模拟onPause －－－ 当前是：" + bean.getLastName());
        }
    }

    /**
     * 模拟FragmentonPause (订阅页)
     *
     * @param activity
     * @param bean
     */
    private static boolean imitateOnPauseInSubscribe(Activity activity, FragmentEventServiceBean bean) {
        boolean paused = false;
        if (bean.getLastName() != null) {
            Mofang.onPause(activity);
            Log.i("Mofang_tester_a", "模拟onPause －－－ 当前是：" + bean.getLastName());
            paused = true;
        }
        return paused;
    }

    public static class FragmentEventServiceBean {
        private String currentName;
        private String lastName;
        /**
         * Starts at 0, so the first selection treats page 0 as the previous page.
         */
        private int lastPosition = 0;
        /**
         * -1 means no pause has recorded a position, and onResume then reports nothing.
         */
        private int beforChangedViewpagerPosition = -1;
        private boolean isCallOnPause;
        private int viewPagerDefaultPosition = 0;
        /**
         * True until onGetItem has reported the default page once.
         */
        private boolean stateItemFirst = true;
        /**
         * setNameList accepts null; the entry points check for null and empty before indexing.
         */
        private ArrayList<String> nameList = new ArrayList<>();

        public int getLastPosition() {
            return lastPosition;
        }

        public FragmentEventServiceBean setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
            return this;
        }

        public int getBeforChangedViewpagerPosition() {
            return beforChangedViewpagerPosition;
        }

        public FragmentEventServiceBean setBeforChangedViewpagerPosition(int beforChangedViewpagerPosition) {
            this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
            return this;
        }

        public boolean getIsCallOnPause() {
            return isCallOnPause;
        }

        public FragmentEventServiceBean setIsCallOnPause(boolean isCallOnPause) {
            this.isCallOnPause = isCallOnPause;
            return this;
        }

        public String getCurrentName() {
            return currentName;
        }

        public FragmentEventServiceBean setCurrentName(String currentName) {
            this.currentName = currentName;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public FragmentEventServiceBean setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public ArrayList<String> getNameList() {
            return nameList;
        }

        public FragmentEventServiceBean setNameList(ArrayList<String> nameList) {
            this.nameList = nameList;
            return this;
        }

        public int getViewPagerDefaultPosition() {
            return viewPagerDefaultPosition;
        }

        public FragmentEventServiceBean setViewPagerDefaultPosition(int viewPagerDefaultPosition) {
            this.viewPagerDefaultPosition = viewPagerDefaultPosition;
            return this;
        }

        public boolean isStateItemFirst() {
            return stateItemFirst;
        }

        public FragmentEventServiceBean setStateItemFirst(boolean stateItemFirst) {
            this.stateItemFirst = stateItemFirst;
            return this;
        }
    }
}
