/*
 * Flattens the metadata API's grouped countries into one list for the caller's handler, passing
 * each success or failure straight through with the same status code and id.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.MetaDataManager;
import com.norvitix.snap.network.models.CountryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the countries the NorviTix app serves as one flat list: the country groups of the
 * metadata API (MetaDataManager.getAllCountries, from the HTTP cache when it has them), in order.
 */
public final class CountryUpdater {
    public static final CountryUpdater INSTANCE = new CountryUpdater();

    private CountryUpdater() {
    }

    public void updateCountries(Context context, final IResponseHandler<List<CountryModel>> handler) {
        MetaDataManager.getInstance().getAllCountries(true, new IResponseHandler<List<List<CountryModel>>>() {
            @Override
            public void onSuccess(int statusCode, int id, byte[] response, List<List<CountryModel>> groups) {
                List<CountryModel> countries = null;
                // A null group list reaches the handler as a null list, not an empty one, so
                // callers must handle both.
                if (groups != null) {
                    countries = new ArrayList<>();
                    for (List<CountryModel> group : groups) {
                        // Null groups are skipped and order is kept: groups [[HK, SG], null, [JP]]
                        // give [HK, SG, JP].
                        if (group != null) {
                            countries.addAll(group);
                        }
                    }
                }
                handler.onSuccess(statusCode, id, response, countries);
            }

            @Override
            public void onFailure(int statusCode, int id, Exception e, List<List<CountryModel>> groups) {
                // Any groups sent with a failure are dropped; the handler gets null as its result.
                handler.onFailure(statusCode, id, e, null);
            }
        });
    }
}
