package fr.renrora.utils;

import android.os.AsyncTask;

/**
 * Base of the screens' fetch tasks: doInBackground runs off the main thread, onPostExecute on it.
 */
public abstract class PIAsyncTask extends AsyncTask<Void, Void, Void> {

    public void startTask() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
