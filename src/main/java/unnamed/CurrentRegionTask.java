/*
 * Computes the current region id off the UI thread and hands it, as text, to the callback.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

class CurrentRegionTask extends AsyncTask<Context, Void, String>
{
    /**
     * cityManager must be set before execute; callback may stay null.
     */
    CityManager.Callback callback;
    CityManager cityManager;

    @Override
    protected String doInBackground(Context... params) {
        return String.valueOf(cityManager.getCurrentRegionId());
    }

    @Override
    protected void onPostExecute(String regionId) {
        if(callback !=null){
            callback.onResult(regionId);
        }
    }


}
