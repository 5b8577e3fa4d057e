/*
 * A process-wide singleton that sends a user's product and ringtone redemptions, reward claims,
 * referral-link requests and channel-profile fetches to the SDK's HTTP API, then reports outcomes
 * to an I2WAdEventDelegate. Each request body is built as JSON, or as a query string, and sent
 * through one AsyncHttpClient. The calling thread then blocks on an HttpHandler, so each request
 * completes within a single background task, or within the caller for ringtones. Successful
 * redemptions subtract points and successful claims add points through DataManager. Every started
 * task is kept so that fini can cancel it, and setContext registers this object so that
 * DataManager's finish callback tears the singleton down.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torrobex.sdk.manager.DataManager;
import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.manager.PropertyManager;
import com.torrobex.sdk.model.DDChannelProfile;
import com.torrobex.sdk.model.ProductRecord;
import com.torrobex.sdk.model.RingtoneRecord;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.utility.HttpHandler;
import com.torrobex.sdk.utility.L;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives DataManager's finish notification through onFini once setContext has registered it.
 */
public class I2WUserDataManager implements DataManager.FiniListener {

	/**
	 * Created lazily by getInstance and set back to null by fini, so the next getInstance after a
	 * teardown builds a fresh object.
	 */
	private static  I2WUserDataManager mInstance = null;
	private Context mContext = null;
	private I2WAdEventDelegate mDelegate = null;
	private AsyncHttpClient mHttpClient = null;
	/**
	 * Shared by both redeem paths, ClaimTask and GetReferUrlTask; each use calls clear, then sends
	 * a request, then calls waitResult before reading getResult and getResponse.
	 */
	private HttpHandler mHttpHandler = new HttpHandler();
	/**
	 * Every task started by this class is appended here; only fini empties the list, after
	 * cancelling the entries that are still pending or running.
	 */
	private ArrayList<AsyncTask> asyncTasks = new  ArrayList<AsyncTask>() ;
	/**
	 * Cached channel profile returned by getDDChannel; clearDDChannel resets it to null so the
	 * next call rebuilds it.
	 */
	private DDChannelProfile mDDChannelProfile = null;

	
	public enum State {
		Unknown,
		Fetching,
		Ready
	}
	
	/**
	 * Synchronized so that two threads making the first call at the same moment still create only
	 * one instance.
	 */
	public synchronized static I2WUserDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new I2WUserDataManager();
		}
		return mInstance;
	}
	
	
	
    private I2WUserDataManager() {
    	mHttpClient = new AsyncHttpClient();
    	// The 15000 ms timeout applies to every request this shared client sends.
    	mHttpClient.setTimeout(15000);
    }
    
    /**
     * Runs asynchronously and reports through the delegate's onRedeemSuccess or onRedeemFailed;
     * the argument order category, product, points matches RedeemTask's indexes args[0], args[1]
     * and args[2].
     */
    public synchronized void redeem(ProductRecord pr) {
    	RedeemTask rt = new RedeemTask();
    	asyncTasks.add(rt);
    	rt.execute(pr.getCategoryID(), pr.getProductID(), pr.getPoints());  	
    }
    /**
     * Runs synchronously and blocks the caller until the server answers or the client times out.
     * It returns true only when the response parses and has no "error" key. In that case the
     * ringtone's points are deducted locally; for example, a balance of 500 with a 120-point
     * ringtone becomes 380.
     */
    public synchronized boolean redeem(RingtoneRecord rr) {
    	boolean result = false;
    	DataManager dm = DataManager.getInstance();
    	PropertyManager propMgr = PropertyManager.getInstance();
    	JSONObject params = new JSONObject();
    	try {
    		params.put("uid", dm.getUID());
    		params.put("mcatid", rr.getMusicCatetoryID());
    		params.put("rtid", rr.getRTID());
    		params.put("catid", 1);
    		// The Android ID is sent only when it is non-null, and the IMEI only when it is
    		// non-null and non-empty.
    		if (propMgr.getAndroidID() != null)
    			params.put("anid", propMgr.getAndroidID());
    		if (propMgr.getIMEI() != null && propMgr.getIMEI().length() != 0)
            	params.put("imei", propMgr.getIMEI());
    	} catch (Exception e) {
    		L.e("[MessageDeliverThread] Exception at preparing redeem ringtone parameters", e);
    		return false;
    	}
    	
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(params.toString(), "UTF-8");
		} catch(UnsupportedEncodingException e) {
			L.e("[MessageDeliverThread] Failed to generate redeem ringtone parameters", e);
			return false;
		}
    	String targetUrl = String.format("%s/api/1/RedeemRT", I2WConfig.API_DOMAIN);
        // The handler is cleared before the post, and waitResult is called straight after it, so
        // the response read below belongs to this request.
        mHttpHandler.clear();
        mHttpClient.post(mContext, targetUrl, stringEntity, "application/json", mHttpHandler);
        mHttpHandler.waitResult();
        
    	// A failed transport result returns false without touching points. Parse errors and an
    	// "error" key also leave result false.
    	if (mHttpHandler.getResult()) {
			L.d("Redeem resp : %s", mHttpHandler.getResponse());        			
			try {
				JSONObject resp = new JSONObject(mHttpHandler.getResponse());
				if (resp.has("error")) {
					L.d("Redeem error : %s", resp.getString("error"));        	    			
				}
				else {								
					int currentPoints = dm.getPoints();
					currentPoints -= rr.getPoints();
					dm.setPoints(currentPoints);
					result = true;
				}
			} catch (JSONException e) {
				L.e("[I2WUserDataManager] Exception at parsing Redeem response : %s", e, e.toString());
			} catch (IllegalStateException e) {
				L.e("Catch exception   : %s", e, e.toString());
			} catch (Exception e) {
				L.e("Catch exception  : %s", e, e.toString());
			}
		} else {
			L.d("Redeem failed");        			
		}
    
    	
    	
    	return result;
    	
    }
    
    
    /**
     * Not synchronized. The delegate receives onReferUrl with the campaign id and a URL, or with
     * null when the request or the parse fails.
     */
    public void getReferUrl(String type, int campid) {
	GetReferUrlTask gr = new GetReferUrlTask(type, campid);
	asyncTasks.add(gr);
	gr.execute();
    }
    
    /**
     * Returns null only if a put throws, which would make getDDChannel build its profile from
     * null.
     */
    private JSONObject getDefaultChannelProfile(){
    	JSONObject object = null;
    	try{
	    	object = new JSONObject();
	    	object.put("channelid", 0);
	    	object.put("name", "Default Channel");
	    	object.put("image", "default_channel.jpg");
	    	object.put("icon", "default_icon.png");
    	}catch(Exception e){
    		object = null;
    	}
    	return object;
    }
    
    /**
     * Returns the cached profile when there is one. Otherwise it rebuilds the profile from the
     * saved last-channel preference string, falling back to the default profile when that string
     * is empty or fails to parse. Only on such a rebuild does it ask the delegate for a newer
     * channel.
     */
    public DDChannelProfile getDDChannel() {
    	
    	if (this.mDDChannelProfile != null) 
    		return this.mDDChannelProfile;

    	String str = PrefManager.getInstance().getLastChannel();
    	if (str.length() == 0) {
        	this.mDDChannelProfile = new DDChannelProfile(getDefaultChannelProfile());        		
    	} else {
    		
    		try {
    			JSONObject jsonObj = new JSONObject(str);
    			this.mDDChannelProfile = new DDChannelProfile(jsonObj);
    		} catch(Exception e) {        		
    			if (I2WConfig.DEBUG_MODE) {
    				L.e("[I2WUserDataManager] Exception at parsing last channel profile : %s", e, e.toString());
    			}
        		this.mDDChannelProfile = new DDChannelProfile(getDefaultChannelProfile());
    		}
    		
    	}
    	
    	// Reached only after a rebuild, so the delegate is asked once per cache miss rather than
    	// on every call.
    	if (mDelegate != null)
        	mDelegate.requestNewDDChannel();
    	
    	return this.mDDChannelProfile;
    }
    
    
    /**
     * Starts a background fetch. The new profile goes into preferences once its image and icon
     * have both loaded; it does not touch mDDChannelProfile, so getDDChannel returns it only after
     * clearDDChannel.
     */
    public void fetchDDChannel() {
    	GetDDChannelTask gd = new GetDDChannelTask();
    	asyncTasks.add(gd);
    	gd.execute();    	
    }
    
    /**
     * Forces the next getDDChannel to reread preferences and to call requestNewDDChannel on the
     * delegate again.
     */
    public void clearDDChannel() {
    	this.mDDChannelProfile = null;
    }
    
    /**
     * Fetches a referral link for one type and campaign. The campaign id is stored so
     * onPostExecute can pass it back with the URL.
     */
    private  class GetReferUrlTask extends AsyncTask<Void, Integer, String> {
	private int mCampid ;
	private String mType ;
	public GetReferUrlTask(String type, int campid) {
	    mCampid = campid;
	    mType = type;
	}
	@Override
	protected void onPreExecute() {
	    if (mDelegate != null) mDelegate.onStartProgress();
	    L.e("[I2WUserDataManager] GetReferUrl onPreExecute");
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}
	@Override
	protected void onPostExecute(String result) {
	    // result is null when the transport fails, when the response carries "error", or when
	    // parsing throws.
	    if (mDelegate != null) {
		mDelegate.onEndProgress();
		mDelegate.onReferUrl(mCampid, result);
	    }
	}
	@Override
	protected String doInBackground(Void... args) {
	    String result = null;
	    String targetUrl = String.format(
		"%s/api/GenerateReferLink?type=%s&uid=%s&aid=%s&campid=%s",
		I2WConfig.API_DOMAIN,
		mType,
		DataManager.getInstance().getUID(),
		PropertyManager.getInstance().getAppID(),
		mCampid);
	    L.e("[I2WUserDataManager] GetReferUrl url = [%s]", targetUrl);
	    mHttpHandler.clear();
	    mHttpClient.get(targetUrl, mHttpHandler);
	    mHttpHandler.waitResult();
	    if (mHttpHandler.getResult()) {
			L.d("GetReferUrl resp : %s", mHttpHandler.getResponse());        			
			try {
				JSONObject resp = new JSONObject(mHttpHandler.getResponse());
				if (resp.has("error")) {
					L.d("GetReferUrl error : %s", resp.getString("error"));        	    			
				}
				else {								
					// A missing "url" key throws JSONException, which is caught below, so the
					// delegate receives null.
					result = resp.getString("url");
				}
			} catch (JSONException e) {
				L.e("[I2WUserDataManager] Exception at parsing GetReferUrl response : %s", e, e.toString());
			} catch (IllegalStateException e) {
				L.e("Catch exception   : %s", e, e.toString());
			} catch (Exception e) {
				L.e("Catch exception  : %s", e, e.toString());
			}
		} else {
			L.d("[I2WUserDataManager] GetReferUrl failed");        			
		}
	    
	    return result;
	}
	
    }

    
    /**
     * Downloads the current channel profile and stores it in preferences only after both of its
     * images load. The two flags below record which image has arrived.
     */
    private  class GetDDChannelTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... args) {

    	// Keeps a reference to this task so the anonymous image callbacks can set and read its
    	// flags.
    	final GetDDChannelTask task = this;
    	
            String targetUrl = String.format(
    		"%s/api/GetDDChannel?uid=%s&aid=%s",
    		I2WConfig.API_DOMAIN,
    		DataManager.getInstance().getUID(),
    		PropertyManager.getInstance().getAppID());
    
            // Uses the task's own handler rather than the shared mHttpHandler.
            handler.clear();
            mHttpClient.get(targetUrl, handler);
            handler.waitResult();
            
        	if (handler.getResult()) {
    			if (I2WConfig.DEBUG_MODE) {
    	            L.d("[I2WUserDataManager] DDChannel resp : %s",  handler.getResponse()); 
    			}
    			try {
    				JSONObject resp = new JSONObject(handler.getResponse());
    				if (resp.has("error")) {
    					if (I2WConfig.DEBUG_MODE) {
    						L.d("[I2WUserDataManager] GetDDChannel error : %s", resp.getString("error"));        	    			
    					}
    				} else {
    					
    					// A response without a "ddchannel" object throws JSONException, which is
    					// caught below, and nothing is saved.
    					final JSONObject ddChannel = resp.getJSONObject("ddchannel");
    					if (I2WConfig.DEBUG_MODE) {
    						L.d("[I2WUserDataManger] Get new dd channel profile : %s", ddChannel.toString());
    					}
    					
    					
    					// the channel is saved only once both the image and the icon have loaded
    					UrlImageViewHelper.loadUrlDrawable(mContext, ddChannel.getString("image"), new UrlImageViewCallback() {
    						
    						// Marks the image as loaded, then saves the channel only if the icon
    						// has already loaded. For example, if the icon arrives first, its
    						// callback sees imgOk 0 and skips the save; this callback then sees
    						// iconOk 1 and saves. If either image never loads, nothing is saved.
    						@Override
    						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
    							task.imgOk = 1;
    							if (I2WConfig.DEBUG_MODE) {
    								L.d("load ddchannel image ok icon : %d", task.iconOk);
    							}
    							if (task.iconOk == 1 ) {
    								if (I2WConfig.DEBUG_MODE) {
    									L.d("setLastChannel : " +ddChannel.toString()) ;
    								}
    								PrefManager.getInstance().setLastChannel(ddChannel.toString());        									
    							}
    						}
    					});
    					
    					// Mirrors the image callback: whichever of the two callbacks runs second
    					// writes the channel to preferences.
    					UrlImageViewHelper.loadUrlDrawable(mContext, ddChannel.getString("icon"), new UrlImageViewCallback() {
    						
    						@Override
    						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
    							task.iconOk = 1;
    							if (I2WConfig.DEBUG_MODE) {
    								L.d("load ddchannel icon ok image : %d", task.imgOk);
    							}
    							if (task.imgOk == 1 ) {
    								if (I2WConfig.DEBUG_MODE) {
    									L.d("setLastChannel : " +ddChannel.toString()) ;
    								}
    								PrefManager.getInstance().setLastChannel(ddChannel.toString());        									
    							}
    						}
    					});
    					
    				}
    			} catch (JSONException e) {
    				L.e("[I2WUserDataManager] Exception at parsing GetDDChannel response : %s", e, e.toString());
    			} catch (IllegalStateException e) {
    				L.e("Catch exception   : %s", e, e.toString());
    			} catch (Exception e) {
    				L.e("Catch exception  : %s", e, e.toString());
    			}
    		}
            // Returns as soon as both loads are started; the saving happens later in the
            // callbacks, after this task has finished.
            return null;
        }
    
    	private HttpHandler handler = new HttpHandler();
    	/**
    	 * Both flags start at 0 and are set to 1 only by their load callbacks.
    	 */
    	private int iconOk = 0;
    	private int imgOk = 0;
    }
    

    /**
     * Redeems a product in the background; the Long result is 0 on success and -1 on any failure.
     */
    private class RedeemTask extends AsyncTask<Integer, Integer, Long> {
        @Override
        protected void onPreExecute() {
	    if (mDelegate != null) mDelegate.onStartProgress();
	    L.e("[I2WUserDataManager] redeem onPreExecute");
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
        @Override
        protected void onPostExecute(Long result) {
	    if (mDelegate != null) {
		mDelegate.onEndProgress();
		// The boxed Long is unboxed here, so only a 0 result counts as success.
		if (result == 0) {
		    L.e("[I2WUserDataManager] onReddemSuccess");
		    mDelegate.onRedeemSuccess();
		}
		else {
		    L.e("[I2WUserDataManager] onReddemFailed");
		    mDelegate.onRedeemFailed();
		}
	    }
        }
        @Override
        protected Long doInBackground(Integer... args) {
			// Starts at -1, and only a parsed response without "error" sets it to 0.
			long result = -1;
			DataManager dm = DataManager.getInstance();
			PropertyManager propMgr = PropertyManager.getInstance();
			JSONObject params = new JSONObject();
			try {
				params.put("uid", dm.getUID());
				// The parameters are positional: args[0] is the category, args[1] the product and
				// args[2] the point cost, as passed by redeem(ProductRecord).
				params.put("prodid", args[1]);
				params.put("catid", args[0]);
				params.put("email", PrefManager.getInstance().getEmail());
				if (propMgr.getAndroidID() != null)
        			params.put("anid", propMgr.getAndroidID());
				if (propMgr.getIMEI() != null && propMgr.getIMEI().length() != 0)
					params.put("imei", propMgr.getIMEI());
			} catch (Exception e) {
				L.e("[MessageDeliverThread] Exception at preparing redeem parameters", e);
				return result;
			}
			
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(params.toString(), "UTF-8");
			} catch(UnsupportedEncodingException e) {
	    L.e("[MessageDeliverThread] Failed to generate redeem parameters", e);
	    return result;
			}
			String redeemUrl = String.format("%s/api/2/Redeem", I2WConfig.API_DOMAIN);
		        mHttpHandler.clear();
		        mHttpClient.post(mContext, redeemUrl, stringEntity, "application/json", mHttpHandler);
		  mHttpHandler.waitResult();
		        if (mHttpHandler.getResult()) {
		L.d("Redeem resp : %s", mHttpHandler.getResponse());        			
		try {
		    JSONObject resp = new JSONObject(mHttpHandler.getResponse());
		    if (resp.has("error")) {
		    	L.d("Redeem error : %s", resp.getString("error"));        	    			
		    }
		    else {								
		    	int currentPoints = dm.getPoints();
		    	// Deducts the product's cost locally; for example, 1000 points with a cost of 250
		    	// leaves 750.
		    	currentPoints -= args[2].intValue();
		    	dm.setPoints(currentPoints);
		    	result = 0;
			}
		} catch (JSONException e) {
			L.e("[I2WUserDataManager] Exception at parsing Redeem response : %s", e, e.toString());
		} catch (IllegalStateException e) {
	    	L.e("Catch exception   : %s", e, e.toString());
		} catch (Exception e) {
	    	L.e("Catch exception  : %s", e, e.toString());
		}
		        } else {
		L.d("Redeem failed");        			
		        }
    	    return result;
        }
    }
    
    /**
     * Sends each unclaimed reward to the server, one request at a time; the Long result is 0 when
     * the loop ends without a marked failure and -1 otherwise.
     */
    private class ClaimTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected void onPreExecute() {
            if (mDelegate != null)
                mDelegate.onStartProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            if (mDelegate != null) {
                mDelegate.onEndProgress();
                if (result == 0) {
                    mDelegate.onClaimSuccess();
                } else {
                    mDelegate.onClaimFailed();
                }
            }
        }

        @Override
        protected Long doInBackground(Void... args) {
            // Starts at 0, so with no unclaimed records the delegate is told the claim succeeded.
            long result = 0;
            DataManager dm = DataManager.getInstance();
            PropertyManager propMgr = PropertyManager.getInstance();
            // Always takes element 0; the loop advances only because a successful claim removes
            // that record. It stops at the first failure and leaves the remaining records queued
            // for a later claim.
            while (dm.hasUnclaims()) {
                UnclaimedRecord ur = dm.getUnclaim(0);
                JSONObject params = new JSONObject();
                try {
                    params.put("uid", dm.getUID());
                    params.put("source", ur.getSource());
                    if (propMgr.getAndroidID() != null)
                        params.put("anid", propMgr.getAndroidID());
                    if (propMgr.getIMEI() != null && propMgr.getIMEI().length() != 0)
                        params.put("imei", propMgr.getIMEI());
                } catch (Exception e) {
                    L.e("[MessageDeliverThread] Exception at preparing claim parameters", e);
                    result = -1;
                    break;
                }

                StringEntity stringEntity = null;
                try {
                    stringEntity = new StringEntity(params.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    L.e("[MessageDeliverThread] Failed to generate claim parameters", e);
                    result = -1;
                    break;
                }
                String targetUrl = String.format("%s/api/2/Claim", I2WConfig.API_DOMAIN);
                mHttpHandler.clear();
                mHttpClient.post(mContext, targetUrl, stringEntity, "application/json", mHttpHandler);
                mHttpHandler.waitResult();
                // A transport failure marks the result -1 and stops; the current record stays
                // unclaimed.
                if (!mHttpHandler.getResult()) {
                    result = -1;
                    L.d("Claim failed");
                    break;
                }
                L.d("Claim resp : %s", mHttpHandler.getResponse());
                try {
                    JSONObject resp = new JSONObject(mHttpHandler.getResponse());
                    if (resp.has("error")) {
                        L.d("Claim error : %s", resp.getString("error"));
                        result = -1;
                        break;
                    }
                    // The server time is stored only when the response includes it.
                    if ( resp.has("serverTime")){
                        L.d("save Claim serverTime : %s", resp.getLong("serverTime"));
                        PrefManager.getInstance().setClaimServerTime(resp.getLong("serverTime"));
                    }
                    // The record is removed and its reward added; for example, 40 points plus a
                    // 15-point reward gives 55.
                    dm.removeUnclaim(ur);
                    // update points
                    int currentPoints = dm.getPoints();
                    currentPoints += ur.getRewardPoints();
                    dm.setPoints(currentPoints);
                } catch (JSONException e) {
                    L.e("Catch exception during parsing GetMemberInfo response : %s", e,
                            e.toString());
                    // These parse handlers end the loop without changing result, and the current
                    // record stays queued.
                    break;
                } catch (IllegalStateException e) {
                    L.e("Catch exception during parsing GetMemberInfo response : %s", e,
                            e.toString());
                    break;
                } catch (Exception e) {
                    L.e("Catch exception during parsing GetMemberInfo response : %s", e,
                            e.toString());
                    break;
                }
                try {
                    // Pauses one second between consecutive claim requests.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            return result;
        }
    }
	
	public synchronized void claim() {
        ClaimTask ct = new ClaimTask();
        asyncTasks.add(ct);
        ct.execute();
    }
    
    public synchronized void setDelegate(I2WAdEventDelegate delegate) {mDelegate = delegate;}
    /**
     * The Context must also implement DataManager.IDataObserver, because it is cast to that type
     * to register this object for the finish callback.
     */
    public synchronized void setContext(Context ctx) {
        mContext = ctx;
        PropertyManager.getInstance().init(mContext);
        ((DataManager.IDataObserver)ctx).onAddFiniListener(this);
    }

    /**
     * Cancels tasks that are pending or running, allowing interruption, then drops the delegate,
     * the context and the singleton itself. Exceptions are swallowed, including the
     * NullPointerException raised when mInstance is already null, so calling fini twice has no
     * effect.
     */
    public static void fini() {
    	try {
    		for (AsyncTask<?, ?, ?> task : mInstance.asyncTasks) {
    			if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || 
    					task.getStatus() == AsyncTask.Status.PENDING))
    				task.cancel(true);
    		}
    		mInstance.asyncTasks.clear();
    		
            mInstance.mDelegate = null;
            mInstance.mContext = null;
            mInstance = null;
    	} catch (RuntimeException e) {
    		//pass
    	} catch (Exception e) {
    		//pass
    	}
    }
    
    
    
    
    
	@Override
	public void onFini() {
		L.dd("fini " + this.getClass().getSimpleName());
		fini();
	}
    
    
}
