package vn.com.mimenix.projectbase.gcm;

import android.os.AsyncTask;

import java.io.IOException;

import vn.com.mimenix.projectbase.util.VLog;

/**
 * Runs the subclass's GCM registration in the background and hands the id back on the UI thread.
 */
public abstract class Gcm {

    /**
     * Starts the registration. The returned task can be cancelled.
     */
    public RegisterBackground init() {
        RegisterBackground task = new RegisterBackground();
        task.execute();
        return task;
    }

    /**
     * Called on a background thread.
     *
     * @return the registration id, or null
     */
    protected abstract String register() throws IOException;

    /**
     * Called on the UI thread with a non-null id, unless the task was cancelled.
     */
    protected abstract void onRegistered(String registrationId);

    public class RegisterBackground extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled())
                return null;
            try {
                return register();
            } catch (IOException e) {
                VLog.e("Gcm register error: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String registrationId) {
            if (registrationId != null && !isCancelled())
                onRegistered(registrationId);
        }
    }
}
