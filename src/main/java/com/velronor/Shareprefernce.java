/*
 * Wraps a private preferences file named after the package and stores ad ids and the ads status as
 * strings. Each setter writes one key with apply, and each getter returns an empty string when its
 * key is absent.
 */
package com.velronor;

import android.content.Context;
import android.content.SharedPreferences;

public class Shareprefernce {

    SharedPreferences pref;


    public Shareprefernce(Context con) {
        // This file is separate from the default preferences where ScreenActivity reads off_tout.
        pref = con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setbanner(String url) {
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getters here see the new value immediately.
        pref.edit().putString("banner", url).apply();
    }

    public void setFbbanner(String url) {
        pref.edit().putString("fb_banner", url).apply();
    }

    public String getFbbanner() {
        return pref.getString("fb_banner", "");
    }

    public String getbanner() {
        return pref.getString("banner", "");
    }

    public void setinterstrial(String url) {
        pref.edit().putString("interstrial", url).apply();
    }

    public String getinterstrial() {
        return pref.getString("interstrial", "");
    }

    public void setFbinterstrial(String url) {
        pref.edit().putString("fb_interstrial", url).apply();
    }

    public String getFbinterstrial() {
        return pref.getString("fb_interstrial", "");
    }

    public void setappid(String id) {
        pref.edit().putString("g_app_id", id).apply();
    }

    public String getappid() {
        return pref.getString("g_app_id", "");
    }

    /**
     * Stored under the key "native", unlike the other Facebook setters, whose keys begin with fb_.
     */
    public void setFbnative(String id) {
        pref.edit().putString("native", id).apply();
    }

    public String getFbnative() {
        return pref.getString("native", "");
    }

    public void setStatus(String status) {
        pref.edit().putString("ads_status", status).apply();
    }

    public String getStatus() {
        // The empty default is not "0", so ScreenActivity takes the Facebook path until a status
        // is saved.
        return pref.getString("ads_status", "");
    }


}
