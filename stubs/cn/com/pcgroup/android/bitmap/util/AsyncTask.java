package cn.com.pcgroup.android.bitmap.util;

/**
 * Stand-in for the pcgroup bitmap library's AsyncTask: the platform contract (doInBackground on a
 * worker, onPostExecute on the main thread).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
