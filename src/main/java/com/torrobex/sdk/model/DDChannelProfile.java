/*
 * Wraps a channel's JSON properties and reads single keys through typed getters. A missing key, or
 * a JSONException while reading one, yields 0 for the id or null for the strings.
 */
package com.torrobex.sdk.model;

import com.torrobex.sdk.utility.L;

import org.json.JSONException;
import org.json.JSONObject;

public class DDChannelProfile {

    /**
     * Held by reference as given, never copied. If it is null, each getter's call to has throws,
     * and since only JSONException is caught, that exception reaches the caller.
     */
    private JSONObject mProps = null;

    public DDChannelProfile(JSONObject props) {
        mProps = props;
    }

    public JSONObject getJSON(){
        return mProps;
    }

    /**
     * Reads "channelid", not "id". Returns 0 when that key is absent or its value cannot be read
     * as an int.
     */
    public int getID(){
        int id = 0;

        try{
            if(mProps.has("channelid"))
                id = mProps.getInt("channelid");
        } catch(JSONException e){
            L.e("[DDChannelProfile] Exception at getID : %s", e.toString());
        }
        return id;
    }

    /**
     * The getters from here on return null when their key is missing. Each JSONException is passed
     * to L before the null is returned.
     */
    public String getName(){
        String name = null;

        try{
            if(mProps.has("name"))
                name = mProps.getString("name");
        } catch(JSONException e){
            L.e("[DDChannelProfile] Exception at getName : %s", e.toString());
        }
        return name;
    }

    public String getImage(){
        String image = null;

        try{
            if(mProps.has("image"))
                image = mProps.getString("image");
        } catch(JSONException e){
            L.d("[DDChannelProfile] Exception during getImage : %s", e.toString());
        }
        return image;
    }

    public String getIcon(){
        String icon = null;

        try{
            if(mProps.has("icon"))
                icon = mProps.getString("icon");
        } catch(JSONException e){
            L.d("[DDChannelProfile] Exception at getIcon : %s", e.toString());
        }
        return icon;
    }

    public String getUrl(){
        String url = null;

        try{
            if(mProps.has("url"))
                url = mProps.getString("url");
        } catch(JSONException e){
            L.e("[DDChannelProfile] Exception at getUrl : %s", e.toString());
        }
        return url;
    }

}
