/*
 * Finds a running I2WService2 on the device, binds to it, and exchanges Messenger messages with
 * it, reporting replies through I2WMessageHandler and connection changes through
 * I2WClientStateHandler. startService picks a service with queryServices, or starts this app's
 * own, and bindService binds it and schedules a 3-second check. onServiceConnected wraps the
 * binder in a Messenger and asks for the version with message 202. The reply handler drops
 * services older than the client and records them so later lookups skip them; only an accepted
 * version fires onConnected. A disconnect, or no reply within 5 seconds after a typed send, clears
 * state and restarts the check cycle.
 */
package com.torrobex.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torrobex.sdk.manager.FileManager;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class I2WClient implements ServiceConnection {
    private Context mContext = null;

    private I2WMessageHandler mMsgHandler = null;
    private I2WClientStateHandler mCSHandler = null;
    /**
     * Components whose reported version was lower than this client's; queryServices skips them,
     * and the map is cleared once a service with an acceptable version answers.
     */
    private Map<ComponentName, Integer> lowerServiceVersionMap = new HashMap<ComponentName, Integer>();

    public I2WClient (Context ctx, I2WMessageHandler handler, I2WClientStateHandler csHandler) {
        this.mContext = ctx;
        this.mMsgHandler = handler;
        this.mCSHandler = csHandler;
    }

    /**
     * Receives every reply sent to mMessenger; it uses the no-argument Handler constructor, so it
     * runs on the looper of the thread that builds the I2WClient. Any incoming message cancels the
     * pending no-reply timeout, what 202 is treated as the version reply, and every other what is
     * passed to mMsgHandler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (I2WConfig.DEBUG_MODE) L.v("Client handleMessage : %s", msg.what);
            super.handleMessage(msg);
            mHandler.removeCallbacks(messageNotReplayRunnable);
            if (msg.what == 202) {
                String versionStr = msg.getData().getString("version");
                if (versionStr != null) {
                    mServiceVersion = Integer.parseInt(versionStr);
                    if (I2WConfig.DEBUG_MODE) L.d("kill", "Get service version[%d], client Version[%d]", mServiceVersion, I2WSDKVersion.VERSION);

                    // a service older than this client is dropped and skipped on later lookups
                    if (mServiceVersion >= 20010011 && mServiceVersion < I2WSDKVersion.VERSION) {
                        if (I2WConfig.DEBUG_MODE) L.d("kill", "Unbind service %d, %s ", mServiceVersion, mBindedServiceName);
                        lowerServiceVersionMap.put(mBindedServiceName, mServiceVersion);
                        unbindService();
                    } else {
                        lowerServiceVersionMap.clear();
                        if (mCSHandler != null) {
                            mCSHandler.onConnected();
                        }
                        if (I2WConfig.DEBUG_MODE) {
                            // Debug summary: bound component, version name, ")|" and SDK version,
                            // then cleaned; e.g. "ComponentInfo{pkg/<service class>}" becomes
                            // "(pkg_" followed by the version name, ")|" and the SDK version. The
                            // class name is used as a regex, so each dot in it matches any
                            // character.
                            String nowServiceInfo = mBindedServiceName + StringTool.convertToVersionName(mServiceVersion) + ")" + "|" + I2WAPI.getInstance().getSDKVersion();
                            if (nowServiceInfo.indexOf(I2WService2.class.getName()) != -1) {
                                nowServiceInfo = nowServiceInfo.replaceAll(I2WService2.class.getName(), "");
                            }
                            if (nowServiceInfo.indexOf("ComponentInfo{") != -1) {
                                nowServiceInfo = nowServiceInfo.replaceAll("ComponentInfo\\{", "(");
                            }
                            if (nowServiceInfo.indexOf("}") != -1) {
                                nowServiceInfo = nowServiceInfo.replaceAll("\\}", "");
                            }
                            if (nowServiceInfo.indexOf("/") != -1) {
                                nowServiceInfo = nowServiceInfo.replaceAll("\\/", "_");
                            }
                            FileManager.getInstance().saveData(FileManager.getInstance().getConnectedServiceInfoPath(mContext.getPackageName()), nowServiceInfo);
                        }
                    }
                } else {
                    if (I2WConfig.DEBUG_MODE) L.d("kill", "Not service version unBindService %s", ".");
                    unbindService();
                }
            } else if (mMsgHandler != null) mMsgHandler.onMessageReply(msg);
        }
    };

    /**
     * Component of the latest bind request, set before the connection callback arrives;
     * handleOnServiceConnected compares against it to reject connections from older requests.
     */
    private ComponentName mBindedServiceName = null;

    /**
     * Passed to the service as replyTo so that its replies reach mHandler; mServiceMessenger is
     * non-null only between a connection and the next unbind or restart, and isServiceBound
     * depends on it alone.
     */
    private Messenger mMessenger = new Messenger(mHandler);
    private Messenger mServiceMessenger = null;

    /**
     * Collects I2WService2 components from any package, matched by class name, that have a live
     * process, are not restarting, are started and have flag bit 1 set, minus those recorded as
     * older. Integer.MAX_VALUE asks for every running-service entry.
     */
    private synchronized ArrayList<ComponentName> queryServices() {
        ArrayList<ComponentName> services = new ArrayList<ComponentName>();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (I2WService2.class.getName().equals(service.service.getClassName())) {
                if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " get Service [%d][%s][%d][%s][%d]", service.pid, service.service.getPackageName(), service.restarting, service.started, service.flags);
                if (service.pid != 0 && service.restarting == 0 && service.started && (service.flags & 1) == 1) {
                    if (lowerServiceVersionMap.containsKey(service.service)) {
                        if (I2WConfig.DEBUG_MODE) L.d("kill", " has connect Service before [%d][%s]", lowerServiceVersionMap.get(service.service), service.service.getPackageName());
                        continue;
                    }
                    services.add(service.service);
                }
            }
        }
        if (I2WConfig.DEBUG_MODE) L.d("kill", "services size [%d] ", services.size());
        return services;
    }

    /**
     * Binds with flags 0, so no service is created; it only connects to one that already exists.
     * On success the name is stored and checkService retries through startService if no connection
     * arrives within 3 seconds. Returns false when bindService refuses or throws.
     */
    public synchronized boolean bindService(ComponentName name) {
        boolean result = true;
        if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Start binding service : %s", name);
        try {
            Intent i = new Intent();
            i.setComponent(name);
            if (mContext.bindService(i, this, 0)) {
                mBindedServiceName = name;
                checkService();
            } else {
                result = false;
            }
        } catch (SecurityException e) {
            L.e("bindService exception : %s", e, e.toString());
            result = false;
        } catch (Exception e) {
            L.e("bindService exception : %s", e, e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Calls Context.unbindService only when a Messenger exists, so a bind that was requested but
     * never connected is not unbound; both fields are cleared in every case.
     */
    private synchronized void unbindService() {
        if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " unbinding service isServiceBound[%s]", isServiceBound());
        if (isServiceBound()) {
            try {
                mContext.unbindService(this);
            } catch (Exception e) {
                L.e("unbindService exception : %s", e, e.toString());
            }
        }
        mServiceMessenger = null;
        mBindedServiceName = null;
    }

    public synchronized boolean isServiceBound() {
        return (mServiceMessenger != null);
    }

    /**
     * Acts on the count of eligible services: none starts and binds this app's own I2WService2;
     * one binds it unless it is already the bound one; more than one drops the current binding and
     * binds the first in list order, even when that is the one already bound.
     */
    public synchronized void startService() {
        ArrayList<ComponentName> services = queryServices();
        if (services.size() == 0) {
            if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Starting new service  %s", ".");
            Intent it = new Intent(mContext, I2WService2.class);
            mContext.startService(it);
            ComponentName cn = new ComponentName(mContext, I2WService2.class);
            bindService(cn);
        } else if (services.size() == 1) {
            // Switching to a different service: unbind first so that only one binding is held.
            if (mBindedServiceName != null && !mBindedServiceName.equals(services.get(0))) {
                if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Unbind previous service : %s", mBindedServiceName);
                unbindService();
                goToBind(services.get(0));
            } else if (mBindedServiceName == null) {
                goToBind(services.get(0));
            } else {
                if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Service already binded to %s", mBindedServiceName);
            }
        } else {
            if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Detect [%d] services exist", services.size());
            unbindService();
            goToBind(services.get(0));
        }
    }

    /**
     * Binds and logs the outcome in debug builds; a failure is not retried here, only by the
     * checkService timer armed on an earlier success.
     */
    private void goToBind(ComponentName componentName) {
        if (!bindService(componentName)) {
            if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Failed to bind service %s", ".");
        } else {
            if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Bind service success %s", ".");
        }
    }

    /**
     * Sends a what-200 message carrying the text under key "data", with replies directed to
     * mHandler. Unlike the two-argument form it arms no reply timeout. Returns false when not
     * connected or when sending throws.
     */
    public synchronized boolean sendMessage(String encodeMsg) {
        boolean result = false;
        if (mServiceMessenger != null) {
            try {
                if (I2WConfig.DEBUG_MODE) L.d("Client send message : %s", encodeMsg);
                Bundle b = new Bundle();
                b.putString("data", encodeMsg);
                Message msg = Message.obtain(null, 200, 0, 0);
                msg.setData(b);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
                result = true;
            } catch (RemoteException | IllegalStateException e) {
                L.e("Send message failed : %s", e, e.toString());
            } catch (Exception e) {
                L.e("Send message failed : %s", e, e.toString());
            }
        } else {
            if (I2WConfig.DEBUG_MODE) L.e("Service is not bound yet");
        }
        return result;
    }

    /**
     * Sends with the given what and arms a 5-second no-reply timer that replaces any earlier one.
     * Any reply reaching mHandler cancels it; otherwise handleOnMessageNotReplay restarts the
     * connection.
     */
    public synchronized boolean sendMessage(String encodeMsg, int msgType) {
        boolean result = false;
        if (mServiceMessenger != null) {
            try {
                mHandler.removeCallbacks(messageNotReplayRunnable);
                if (I2WConfig.DEBUG_MODE) L.d("Client send message : %s", encodeMsg);
                Bundle b = new Bundle();
                b.putString("data", encodeMsg);
                Message msg = Message.obtain(null, msgType, 0, 0);
                msg.setData(b);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
                mHandler.postDelayed(messageNotReplayRunnable, 5000L);
                result = true;
            } catch (RemoteException | IllegalStateException e) {
                L.e("Send message failed : %s", e, e.toString());
            } catch (Exception e) {
                L.e("Send message failed : %s", e, e.toString());
            }
        } else {
            if (I2WConfig.DEBUG_MODE) L.e("Service is not bound yet");
        }
        return result;
    }

    /**
     * Holds -1 until a version reply is parsed, and is reset to -1 before each version request.
     */
    private int mServiceVersion = -1;

    /**
     * Asks the connected service for its version with what 202 and an empty bundle; the reply is
     * handled in mHandler, and no reply timer is armed for it.
     */
    private synchronized boolean getServiceVersion() {
        boolean result = false;
        if (mServiceMessenger != null) {
            try {
                mServiceVersion = -1;
                Bundle b = new Bundle();
                Message msg = Message.obtain(null, 202, 0, 0);
                msg.setData(b);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
                result = true;
            } catch (RemoteException e) {
                L.e("[I2WClient] Send get version message failed : %s", e, e.toString());
            } catch (IllegalStateException e) {
                L.e("Send message failed : %s", e, e.toString());
            } catch (Exception e) {
                L.e("Send message failed : %s", e, e.toString());
            }
        }
        return result;
    }

    /**
     * After 3 seconds, calls startService again if there is still no Messenger, which is how
     * failed or lost connections are retried. Each call posts its own runnable, and earlier ones
     * are not cancelled.
     */
    private void checkService() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isServiceBound()) {
                    startService();
                }
            }
        }, 3000L);
    }

    public interface I2WMessageHandler {
        public void onMessageReply(Message msg);
    }

    /**
     * onConnected fires only after a version reply is accepted, not on the raw binder connection;
     * onDisconnected fires on every restart.
     */
    public interface I2WClientStateHandler {
        public void onConnected();
        public void onDisconnected();
    }

    /**
     * Once the names match, isServiceBound is already true even though onConnected waits for the
     * version reply requested here.
     */
    private synchronized void handleOnServiceConnected(ComponentName name, IBinder service) {
        // only accept the connection of the service that was bound last
        if (mBindedServiceName != null && mBindedServiceName.equals(name)) {
            mServiceMessenger = new Messenger(service);
            if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " Service connected : %s", name);
            getServiceVersion();
        }
        else {
            if (I2WConfig.DEBUG_MODE) L.d("kill", mContext.getPackageName() + " out of date ComponentName : %s", name);
        }
    }

    /**
     * Debug builds write an "X|" marker with the SDK version to the service info file. The reply
     * timer is then dropped and restart begins the retry cycle; the system binding itself is not
     * released here.
     */
    private synchronized void handleOnServiceDisconnected(ComponentName name) {
        if (I2WConfig.DEBUG_MODE) {
            L.d("kill", mContext.getPackageName() + " Service disconnected : %s,[%s]", name, mServiceMessenger == null ? false : true);
            FileManager.getInstance().saveData(FileManager.getInstance().getConnectedServiceInfoPath(mContext.getPackageName()), "X|" + I2WAPI.getInstance().getSDKVersion());
        }
        mHandler.removeCallbacks(messageNotReplayRunnable);
        restart();
    }

    /**
     * Posted only by the two-argument sendMessage and removed by any reply, by a disconnect or by
     * the next such send.
     */
    private Runnable messageNotReplayRunnable = new Runnable() {
        @Override
        public void run() {
            handleOnMessageNotReplay();
        }
    };

    private synchronized void handleOnMessageNotReplay() {
        if (I2WConfig.DEBUG_MODE) L.d("kill", "no replay from service ! %s", ".");
        restart();
    }

    /**
     * Clears the connection state without calling Context.unbindService, notifies the state
     * handler and schedules checkService. It is not synchronized itself and is reached only from
     * synchronized methods.
     */
    private void restart() {
        mServiceMessenger = null;
        mBindedServiceName = null;
        if (mCSHandler != null) {
            mCSHandler.onDisconnected();
        }
        checkService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        handleOnServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        handleOnServiceDisconnected(name);
    }
}
