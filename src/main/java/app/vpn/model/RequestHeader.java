/*
 * Holds the auth and app fields sent with a request, and toString turns them into JSON through
 * Gson, using the field names as keys.
 */
package app.vpn.model;

import com.google.gson.Gson;

public class RequestHeader {
    public long s_auth_id;
    public long s_auth_token;
    public String s_app_package;
    public int s_app_ver_code;
    public String s_req_token;

    @Override
    public String toString() {
        return new Gson().toJson(this, RequestHeader.class);
    }
}
