/*
 * Holds the auth id and token returned by registration, which Gson maps from auth_id and
 * auth_token. toString writes those same two keys with org.json, which are the keys
 * VpnPref.getRegisterResponse reads back.
 */
package app.vpn.model.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponse extends BaseResponse {

    @SerializedName("auth_id")
    public long id;

    @SerializedName("auth_token")
    public long token;

    public long id() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public long token() {
        return token;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth_id", id);
            jsonObject.put("auth_token", token);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only reached if JSONObject.put throws. The empty string it returns is treated by
        // getRegisterResponse as no data.
        return "";
    }
}
