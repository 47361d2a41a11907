/*
 * Fetches a JSON search response in the background and turns it into an array of product ids, read
 * from the product_i field of each entry under response.docs. A failure or an empty docs array
 * gives {-1} instead of null.
 */
package com.lanrerio.common.async;

import android.content.Context;

import com.lanrerio.common.http.InternetUtils;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchJsonAsyncTask extends AbstractTask<String, int[]>{

    private final static String _JSON_RESPONSE = "response";
    private final static String _JSON_DOCS = "docs";
    private final static String _JSON_PRODUCT = "product_i";

    private final String uuid;
    private final String version;

    public SearchJsonAsyncTask(Context context, String caption) {
    	super(caption, context.getResources());
        uuid = Utils.uniqueString(context);
        version = Utils.getApplicationVersionInfo(context);
    }

    @Override
    protected int[] doInBackground(String... params) {
        String url = params[0];
        InternetUtils utils = new InternetUtils(uuid, version);
        int[] result = null;
        try {
            JSONObject restaurantsObject = utils.loadJSON(url);
            JSONArray array = restaurantsObject.getJSONObject(_JSON_RESPONSE).getJSONArray(_JSON_DOCS);
            int vals = array.length();
            if (vals > 0) {
                result = new int[vals];
                for (int i=0; i < vals; i++) {
                    // optInt gives 0 for an entry without a usable product_i, so such an entry
                    // becomes 0 instead of failing the whole search.
                    int val = array.getJSONObject(i).optInt(_JSON_PRODUCT);
                    result[i] = val;
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        // Callers never get null here. {-1} stands for both an error and no hits; for example, a
        // docs array of length 0 leaves result null, which then becomes {-1}.
        if (result == null) {
            result = new int[]{-1};
        }

        return result;
    }
}
