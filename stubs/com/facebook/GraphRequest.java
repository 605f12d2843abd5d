/* Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the logged-in user's
   asked-for fields (id, name), or null when the token is not the stored one. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and answers from the stored token on the main looper, while the Facebook SDK
     * returns a task and queries the Graph API over the network.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me(), new GraphResponse()));
    }

    private JSONObject me() {
        AccessToken stored = AccessToken.getCurrentAccessToken();
        if (accessToken == null || stored == null || !stored.getToken().equals(accessToken.getToken())) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (field.trim().equals("id")) {
                    object.put("id", stored.getUserId());
                } else if (field.trim().equals("name")) {
                    object.put("name", stored.getUserName());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
