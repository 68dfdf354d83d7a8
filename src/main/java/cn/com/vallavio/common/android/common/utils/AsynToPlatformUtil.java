/*
 * Remembers, per platform code, whether the user chose to sync a comment to that platform, and
 * pushes content to the chosen platforms in the background. Each choice is a boolean in the
 * "comment_asyn" preferences, keyed by "comment_aysn_to" plus the code. savePlatformSelected and
 * the share/unShare wrappers all write that same key. asynToPlat reads it back through isCanAsysn,
 * which also requires platform authorization, then starts one MyAsynTask per qualifying code; each
 * task loads the stored user and calls the upload method for its code.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 分享到第三方
 *
 *
 */
public class AsynToPlatformUtil {

    /**
     * Writes the same key as share and unShare, so passing code 1 with true has the same effect as
     * shareToSina.
     */
    public static void savePlatformSelected(Context context,int platCode,boolean isSelected){
        PreferencesUtils.setPreferences(context,"comment_asyn","comment_aysn_to"+platCode,isSelected);
    }

    public static void shareToTencent(Context context) {
        share(context,2);
    }

    public static void unShareToTencent(Context context) {
        unShare(context,2);
    }

    public static void shareToSina(Context context) {
        share(context,1);
    }

    public static void unShareToSina(Context context) {
        unShare(context,1);
    }

    public static void shareToQZONE(Context context) {
        share(context,3);
    }

    public static void unShareToQZONE(Context context) {
        unShare(context,3);
    }

    private static void share(Context context,int platCode){
        PreferencesUtils.setPreferences(context,"comment_asyn","comment_aysn_to"+platCode,true);
    }
    private static void unShare(Context context,int platCode){
        PreferencesUtils.setPreferences(context,"comment_asyn","comment_aysn_to"+platCode,false);
    }
    /**
     * A key that was never written reads as false, so a platform stays off until something stores
     * true for it.
     */
    public static boolean getPlatSelectState(Context context,int platCode){
        return PreferencesUtils.getPreference(context,"comment_asyn","comment_aysn_to"+platCode,false);
    }

    /**
     * Only codes 1 and 2 are checked here. The tasks run after this returns, the method does not
     * wait for them, and it always returns null.
     */
    public static String asynToPlat(Context context,String content,String tittle,String tittleUrl,String comment){

        if(isCanAsysn(context,1)){
            new MyAsynTask(1,content,context,tittle,tittleUrl,comment).execute("");
        }
        if(isCanAsysn(context,2)){
            new MyAsynTask(2,content,context,tittle,tittleUrl,comment).execute("");
        }
        return null;
    }

    /**
     * Both conditions must hold: a platform that is authorized but not selected, or selected but
     * not authorized, is skipped.
     */
    private static boolean isCanAsysn(Context context,int platCode){
        return MFSnsUtil.isAuthorized(context, platCode) && getPlatSelectState(context, platCode);
    }




    /**
     * Holds everything one upload needs, so each platform code gets its own task instance and the
     * tasks do not share state.
     */
    static class MyAsynTask extends AsyncTask<String ,String ,String>{
        private int platformCode;
        private String content;
        private Context context;
        private String tittle;
        private String tittleUrl;
        private String comment;
        public MyAsynTask(int platformCode, String content, Context context, String tittle, String tittleUrl, String comment) {
            this.platformCode = platformCode;
            this.content = content;
            this.context = context;
            this.tittle = tittle;
            this.tittleUrl = tittleUrl;
            this.comment = comment;
        }

        @Override
        protected String doInBackground(String... params) {
            MFSnsUser mfUser = MFSnsUtil.getOpenUser(context, platformCode);
            // The code picks the upload call. Any code other than 1, 2 or 3 uploads nothing, and
            // the task still returns null.
            if(platformCode == 2){
                MFSnsUtil.uploadToTecent(content,  mfUser.getAccessToken(), mfUser.getOpenId());
            }else if(platformCode == 1){
                MFSnsUtil.uploadToSina(content, mfUser.getAccessToken(), mfUser.getOpenId());
            }else if(platformCode == 3){
                // Only the code-3 path passes the title, title URL and comment; the other two send
                // just the content with the user's token and open id.
                MFSnsUtil.addShare(content, mfUser.getAccessToken(), mfUser.getOpenId(),"",tittle,tittleUrl,comment);
            }

            return null;
        }
    }

}
