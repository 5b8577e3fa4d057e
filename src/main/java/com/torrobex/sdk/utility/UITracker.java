package com.torrobex.sdk.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UITracker collects page changes and actions of your application in memory
 * and hands them out as one JSON object per flush.
 */
public class UITracker {

    /**
     * One instance per process, created lazily under the class lock. All events share its session
     * id until the process ends.
     */
    private static UITracker mInstance = null;
    private ArrayList<JSONObject> mEvents;
    private String mSession;

    public synchronized static UITracker getInstance() {

        if (mInstance == null) {
            mInstance = new UITracker();
        }

        return mInstance;
    }

    private UITracker() {

        mEvents = new ArrayList<>();
        // The session id is the 32 hex digits of a random UUID with the dashes removed.
        mSession = UUID.randomUUID().toString().replaceAll("-", "");
    }

    private long getTime() {

        // Event times are wall-clock epoch milliseconds, so they can jump when the device clock
        // changes.
        return System.currentTimeMillis();
    }

    private void addEvent(JSONObject evt) {

        mEvents.add(evt);
    }

    /**
     * Track page change. If the page not change, don't call it.
     * 
     * @param pageName Your target page name to track
     */
    public void trackPage(String pageName) {

        try {
            final JSONObject evt = new JSONObject();
            evt.put("name", "PAGE_CHANGE");
            evt.put("time", getTime());
            // With org.json, putting a null value removes the key, so a null pageName gives an
            // event with no "page" field.
            evt.put("page", pageName);
            addEvent(evt);
        } catch (JSONException e) {
            // The (Object) cast keeps this call on the d(String, Object...) overload.
            L.d("Catch exception while tracking page[%s] : %s", (Object) pageName, e.toString());
        }
    }

    /**
     * Track event with a specific name, such as tracking click event.
     */
    public void trackAction(String actionName) {

        try {
            final JSONObject evt = new JSONObject();
            // A null actionName makes put throw. The event is then logged and not recorded.
            evt.put("name", actionName);
            evt.put("time", getTime());
            addEvent(evt);
        } catch (Exception e) {
            L.d("Catch exception while tracking event : %s", (Object) e.toString());
        }
    }

    /**
     * Track event with a specific name and props. Props is a JSON data to provide well
     * description for this event, such as <i>{"progress": 0.5}</i>.
     * 
     * @param actionName Your target action name to track
     * @param props The props to describe this event
     */
    public void trackAction(String actionName, JSONObject props) {

        try {
            final JSONObject evt = new JSONObject();
            evt.put("name", actionName);
            evt.put("time", getTime());
            if (props != null) {
                // Props are copied after "name" and "time", so props carrying either key overwrite
                // them. A key that fails is logged and the rest are still copied.
                Iterator<String> itr = props.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    try {
                        evt.put(key, props.get(key));
                    } catch (JSONException e) {
                        L.e("Catch exception while unpacking event props[%s]: %s",
                                key, e.toString());
                    }
                }
            }

            addEvent(evt);
        } catch (JSONException e) {
            L.d("Catch exception while tracking event : %s", (Object) e.toString());
        }
    }

    /**
     * Is the events empty or not
     * 
     * @return True if the events is empty
     */
    public boolean isEventEmpty() {

        return mEvents.isEmpty();
    }

    /**
     * Flush the events as a JAVA object to UI tracker
     * 
     * @return The events in a JAVA object format
     */
    public JSONObject flushEvent() {

        JSONObject object = null;

        try {
            // The result has the shape {"session": id, "events": [...]}. With no events recorded
            // it still returns the session with an empty array.
            object = new JSONObject();

            object.put("session", mSession);
            final JSONArray evts = new JSONArray();

            for (JSONObject evt : mEvents) {

                evts.put(evt);
            }

            object.put("events", evts);

            // The list is cleared only after the object is fully built. If a put throws, null is
            // returned and the events stay queued for the next flush.
            mEvents.clear();

        } catch (JSONException e) {
            L.d("Catch exception while tracking event : %s", (Object) e.toString());
            object = null;
        }

        return object;
    }
}
