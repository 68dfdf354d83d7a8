/*
 * Keeps a single stack of open article activities so a new article can be opened without
 * duplicating one already on screen. Activities are pushed when they start and popped when they
 * close, and popping also finishes them with a fade-out exit. startActivityWithNoSame compares the
 * new intent's "push_id" and "url" extras with the activities on the stack. It warns the user if
 * the top activity already shows that article, and otherwise closes older copies before starting
 * the new one.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;

import java.util.Stack;

/**
 * 资讯文章堆栈
 *
 */
public class InformationArticleStack {

    public final static String TAG = "InformationArticleStack";


    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares the
     * same stack.
     */
    private static InformationArticleStack articleScreenManager;

    /**
     * The last element is the top, which is the most recently pushed activity.
     */
    private final Stack<Activity> articleActivitysStack = new Stack<Activity>();

    private InformationArticleStack() {
    }

    public static InformationArticleStack getInstance() {
        if (articleScreenManager == null) {
            articleScreenManager = new InformationArticleStack();
        }
        return articleScreenManager;
    }


    /**
     * 堆栈删除一个activity,且关闭这个activity
     *
     * @param activity
     */
    public void popActivity(Activity activity) {
        Log.d(TAG, "OnBackPressed popActivity");

        // A null activity is not finished, but the remove below still runs.
        if (activity != null) {

            activity.finish();

            activity.overridePendingTransition(0, R.anim.right_fade_out);
        }
        // Stack.remove drops the first matching entry wherever it sits, so an activity below the
        // top can be popped too.
        articleActivitysStack.remove(activity);
    }


    /**
     * 堆栈添加一个activity
     *
     * @param activity
     */
    public void pushActivity(Activity activity) {
        Log.d(TAG, "Activity Start pushActivity");
        // Appends to the top with no check for duplicates, so pushing the same activity twice
        // stores it twice.
        articleActivitysStack.add(activity);
    }


    /**
     * 获取最新加入到堆栈的activity，堆栈为空时返回null
     *
     * @return
     */
    public Activity currentActivity() {
        return articleActivitysStack.isEmpty() ? null : articleActivitysStack.lastElement();
    }


    /**
     * 关闭堆栈中位于该class实例化的activity之上的所有activity
     *
     * @param cls 保留的activity的class
     */
    public void popAllActivityExceptOne(Class cls) {
        // Pops from the top until an activity of exactly cls is on top. A subclass does not count
        // as a match, and if no activity matches, the stack is emptied.
        while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }


    /**
     * 开启新的activity并确保在未关闭前该activity表现为单例
     *
     * @param context
     * @param intent
     */
    public void startActivityWithNoSame(Activity context, Intent intent) {
        String id = intent.getStringExtra("push_id");
        String url = intent.getStringExtra("url");
        //首先判断是否已经在所传文章中了~
        Activity distinActivity = currentActivity();
        String nId = distinActivity == null ? null : distinActivity.getIntent().getStringExtra("push_id");
        String nUrl = distinActivity == null ? null : distinActivity.getIntent().getStringExtra("url");
        // A missing extra reads as null and never matches, so the url is checked only when the
        // push_id test fails.
        if (nId != null && nId.equals(id)) {
            ToastUtils.show(context, "您已经在当前文章了!");
        } else if (nUrl != null && nUrl.equals(url)) {
            ToastUtils.show(context, "您已经在当前文章了!");
        } else {
            // The top entry was already checked above, so the scan starts one below it; with zero
            // or one entries it does not run at all.
            for (int i = articleActivitysStack.size() - 2; i >= 0; i--) {
                distinActivity = articleActivitysStack.get(i);
                nId = distinActivity.getIntent().getStringExtra("push_id");
                nUrl = distinActivity.getIntent().getStringExtra("url");
                if (nId != null && nId.equals(id)) {
                    // Popping at index i only shifts the entries above it, which have already been
                    // visited, so the downward scan skips nothing.
                    popActivity(distinActivity);
                } else if (nUrl != null && nUrl.equals(url)) {
                    popActivity(distinActivity);
                }
            }

            IntentUtils.startActivity(context, intent);
        }
    }

}
