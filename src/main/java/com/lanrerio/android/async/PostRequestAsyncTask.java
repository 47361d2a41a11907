/*
 * Sends a support request as an HTTPS POST to the support URL on a background thread and returns
 * the transport's integer result. The constructor reads the request, the device identifier string
 * and the application version up front. doInBackground builds a Basic Authorization header, copies
 * six fields of the request into PostValues, adds four more keys as null, and hands both to
 * HttpsPostTransport. An IOException is logged and reported as -1.
 */
package com.lanrerio.android.async;

import android.content.Context;
import android.util.Base64;

import com.lanrerio.android.R;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.db.model.PostValues;
import com.lanrerio.common.db.model.SupportRequest;
import com.lanrerio.common.http.HttpsPostTransport;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;
import com.lanrerio.common.ws.transport.HeaderProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PostRequestAsyncTask extends AbstractTask<Void, Integer> {

    private Context context;
    private final SupportRequest supportRequest;
    private final String uuid;
    private final String version;

    public PostRequestAsyncTask(Context context, SupportRequest supportRequest) {
        super(context.getString(R.string.supportSendMessage), context.getResources());
        this.context = context;
        this.supportRequest = supportRequest;
        this.uuid = Utils.uniqueString(context);
        this.version = Utils.getApplicationVersionInfo(context);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String url = context.getString(R.string.supportUrl);
        // Basic scheme: fixed credentials joined by a colon and Base64-encoded; NO_WRAP keeps the
        // encoded value on one line, since an inserted line break would split the header value.
        String auth = "Basic " + Base64.encodeToString(("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);

        List<HeaderProperty> headerPropertieList = new ArrayList<HeaderProperty>();
        headerPropertieList.add(new HeaderProperty("Authorization", auth));

        HttpsPostTransport transport = new HttpsPostTransport(url, uuid, version);
        PostValues values = new PostValues();
        values.put("msisdn", supportRequest.msisdn);
        values.put("type", supportRequest.type);
        values.put("message", supportRequest.message);
        values.put("subject", supportRequest.subject);
        values.put("email", supportRequest.email);
        values.put("vendor", supportRequest.vendor);
        // These four keys are put explicitly as null rather than omitted from the posted values.
        values.putNull("name");
        values.putNull("pndt");
        values.putNull("udid");
        values.putNull("rating");
        // Stays -1 only when the call throws; otherwise whatever transport.call returns is passed
        // back unchanged.
        int ret = -1;
        try {
        	ret = transport.call(values, headerPropertieList);
		} catch (IOException e) {
			Logger.e("While POST in URL " + url + " " + e.getMessage());
		}
        return ret;
    }
}
