/*
 * Holds the SDK's in-memory member state as a process-wide singleton. The UID, the member-info
 * JSON and the unclaimed-reward list are loaded from files by syncProfiles, while profile fields,
 * the points history and the raw unclaims string go through PrefManager. init must run before
 * subscribe, unsubscribe or any notify path, because it creates the observer list. Mutators send
 * tracking events through I2WAPI and then call the matching notify method, which runs the
 * IDataObserver callbacks while this object's lock is held. The points history is rebuilt lazily:
 * updateMyPoints marks it dirty, and the next getMyPoints reparses and prunes it.
 */
package com.torrobex.sdk.manager;

import android.content.Context;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.model.PointsRecord;
import com.torrobex.sdk.model.UnclaimedRecord;
import com.torrobex.sdk.utility.DateTimeFormater;
import com.torrobex.sdk.utility.L;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

	/**
	 * Age limit in days shared by the expiry filter for the points history, the expiry filter for
	 * unclaimed records and the remaining-days notice.
	 */
	private static final int EXPIRED_DAYS = 3;

	private static DataManager mInstance    = null;

	private Context                     mContext        = null;
	/**
	 * Created only by init and null before that, so subscribe, unsubscribe and the notify paths
	 * need init to have run first.
	 */
	private ArrayList<IDataObserver> 	mObservers 		= null;

	/**
	 * Kept in UnclaimedRecord's own sort order; syncUnclaims swaps in a new list rather than
	 * editing this one.
	 */
	private ArrayList<UnclaimedRecord> 	mUnclaims		= new ArrayList<UnclaimedRecord>();
	/**
	 * Null until the first getMyPoints builds it from PrefManager.
	 */
	private ArrayList<PointsRecord> 	mMyPoints		= null;
	
	private String						mUID			= null;	
	private JSONObject					mMemberInfo		= null;

	/**
	 * Set when updateUnclaims stores a new unclaims string in PrefManager.
	 */
	public boolean						mIsUnclaimsDirty		= true;
	/**
	 * True means the next getMyPoints must reparse the stored history; it starts true so that the
	 * first call builds the list.
	 */
	private boolean						mIsMyPointsDirty		= true;

	/**
	 * Lifecycle flags set by the host through the setters below; this class only stores and
	 * returns them.
	 */
	private boolean						mActivityStopped = true;
	private boolean						mActivityPaused  = false;
	
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized DataManager getInstance() {
		
		if(mInstance == null) {
			mInstance = new DataManager();
		}
		
		return mInstance;
	}
	
	private DataManager() {
		super();
	}	
	
	/**
	 * Only the first context is kept and later calls are ignored, until fini resets mContext to
	 * null; after that, init keeps the new context and builds a fresh observer list.
	 */
	public synchronized void init(Context ctx) {

		if(this.mContext == null) {
			this.mContext = ctx;	
			this.mObservers = new ArrayList<IDataObserver>();
		}
	}
	
	/**
	 * Empties the observers, the unclaims and the cached points, then drops the context. mUID,
	 * mMemberInfo and the dirty flags keep their values, so getMyPoints returns the emptied list
	 * until updateMyPoints marks it dirty again.
	 */
	public synchronized void fini() {

		if (mObservers != null) {
			synchronized (mObservers) {
				mObservers.clear();
			}
		}
		
		if (mUnclaims != null) {
			synchronized (mUnclaims) {
				mUnclaims.clear();			
			}
		}
		
		if (mMyPoints != null) {	
			synchronized (mMyPoints) {
				mMyPoints.clear();						
			}
		}		
		
		this.mContext = null;
	}	
	
	/**
	 * An observer already present is not added twice, so each observer is notified once per event.
	 */
	public synchronized void subscribe(IDataObserver observer) {

		if(!mObservers.contains(observer)) {			
			mObservers.add(observer);
		} 
	} 
	
	public synchronized void unsubscribe(IDataObserver observer) {
	
		if(mObservers.contains(observer)) {	
			mObservers.remove(observer);
		}  
	}

	public synchronized void setActivityPaused(boolean paused) {
		mActivityPaused = paused;
	}

	public synchronized boolean getActivityPaused() {
		return mActivityPaused;
	}

	public synchronized void setActivityStop(boolean state) {
		mActivityStopped = state;
	}

	public synchronized boolean getActivityStop() {
		return mActivityStopped;
	}

	public synchronized String getUID() {
		return mUID;
	}

	/**
	 * Returns the first entry of the member info's emails array. It returns null when no member
	 * info is loaded, when the emails key is absent, when the array is empty or on a JSON type
	 * error.
	 */
	public synchronized String getEmail() {
		
		String email = null;
		
		if(mMemberInfo != null) {

			try {

				if(mMemberInfo.has("emails")) {

					JSONArray emails = mMemberInfo.getJSONArray("emails");
					
					if(emails.length() > 0) {
						email = emails.getString(0);
					}
				}
			} catch (JSONException e) {				
				L.e("Failed to get email", e);
			}
		} 
		
		return email;
	}

	/**
	 * True only when member info is loaded and has no firstAdTime key; with no member info loaded
	 * the answer is false.
	 */
	public synchronized boolean getIsFirstAD() {

		boolean isFirst = false;
		
		if(mMemberInfo != null) {
			
			if(mMemberInfo.has("firstAdTime")) {
				
				isFirst = false;
			} else {
			
				isFirst = true;
			}
		} 
		return isFirst;
	}

	public synchronized void setIsFirstAD(boolean isFirstAD) {

		try {	

			// Stamps the current time in milliseconds under firstAdTime, which makes getIsFirstAD
			// return false from then on. If member info is not loaded this throws; the exception
			// is logged in debug mode and no event is tracked.
			mMemberInfo.put("firstAdTime", System.currentTimeMillis());
			I2WAPI.getInstance().trackEvent("$update_firstAD", new JSONObject());

		} catch (Exception e) {
			if (I2WConfig.DEBUG_MODE) {
				L.e("[DataManager] Exception at setIsFirstAD : %s", e.toString());
			}
		}		
	}
	
	/**
	 * Answers 0 when member info is missing or its points value is absent or not an integer.
	 */
	public synchronized int getPoints() {
		
		int points = 0;
		
		if(mMemberInfo != null) {	
			
			try {
				points = mMemberInfo.getInt("points");
			} catch (Exception e) {				
				L.e("Failed to get points", e);
			}
		} 
		
		return points;
	}

	public synchronized void setPoints(int points) {

		try {
			
			// Writes the local copy first, then reports the new value as an $update_points event.
			// Observers are notified below even when either step fails.
			mMemberInfo.put("points", points);	
			
			JSONObject props = new JSONObject();
			props.put("points", points);
			I2WAPI.getInstance().trackEvent("$update_points", props);
			
		} catch (Exception e) {			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] Exception at setPoints : %s", e.toString());
			}			

		}
		
		notifyPointsChanged();
	}

	/**
	 * Callers hold this object's lock. Because the loop sits inside the try, an exception from one
	 * observer stops the loop, and later observers miss that event.
	 */
	private void notifyPointsChanged() {

		try {
			
			for(IDataObserver ido : mObservers) {			
				ido.onPointsChanged();			
			}
		} catch (Exception e){			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] Exception at notifyPointsChanged : %s", e.toString());
			}	
		}		
	}

	/**
	 * Both times come from PrefManager, where updateProfile stores them.
	 */
	public synchronized int getServerTime() {
		return PrefManager.getInstance().getServerTime();
	}

	public synchronized int getClientTime() {
		return PrefManager.getInstance().getClientTime();
	}

	public synchronized boolean hasUnclaims() {
		return mUnclaims.size() > 0;
	}
	
	public synchronized int getUnclaimCount() {		
		return mUnclaims.size();
	}
	
	/**
	 * Sums the reward points over the current list; the result is 0 when the list is empty.
	 */
	public synchronized int getUnclaimPoints() {
		
		int points = 0;
		
		for(UnclaimedRecord ur : mUnclaims) {
			points += ur.getRewardPoints();
		}		
		
		return points;
	}	
	
	/**
	 * An index at or past the end gives null. A negative index reaches ArrayList.get, which throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized UnclaimedRecord getUnclaim(int index) {
		
		if(index >= mUnclaims.size()) {
			return null;
		} 
		
		return mUnclaims.get(index);
	}

	/**
	 * Builds the notice of how many days the last unclaimed record is still kept.
	 * @return the notice text, or an empty string when there is no record or it has already expired.
	 */
	public String getLastUnclaimedRecordExpiredDayString() {
		String res = "";
		
		UnclaimedRecord rec = null;
		if(mUnclaims != null)
		{
			// The emptiness check and the lookup of the last record are both done while holding
			// the list's monitor, so they see the same list contents.
			synchronized (mUnclaims) {
				if(!mUnclaims.isEmpty())
					rec = this.getUnclaim(mUnclaims.size()- 1);
			}
			if(rec!=null)
			{
				// completionTime is in seconds and is scaled to milliseconds to match
				// System.currentTimeMillis.
				long completionTime = (long) (rec.getCompletionTime())*1000;
				long now = System.currentTimeMillis();
				// sub is the time left until the deadline that DateTimeFormater.afterNDay derives
				// from the completion time and EXPIRED_DAYS. A value of zero or less means the
				// record has expired, and the result stays empty.
				long sub = DateTimeFormater.afterNDay(completionTime, EXPIRED_DAYS) - now;
				if(sub>0)
				{
					// Counts whole days left, rounded up but capped at EXPIRED_DAYS. For example,
					// 129,600,000 ms (1.5 days) gives 1 with a remainder and becomes 2; exactly
					// 172,800,000 ms gives 2 with no remainder and stays 2; 3 days plus any
					// remainder stays 3.
					int day = (int) (sub/86400000L);
					if(sub%86400000L>0 &&day<EXPIRED_DAYS)
						day++;
					// Appends the day count to a fixed notice text that begins with a CRLF line
					// break.
					res += String.format("\r\n未領取的點數將為您保留 %d 天", day);
				}
			}
		}
		return res;
	}
	
	/**
	 * A record whose source matches an existing one is not added. The list is still sorted, and
	 * observers are still told about newUr.
	 */
	public synchronized void addUnclaim(UnclaimedRecord newUr) {
		
		boolean exists = false;
		
		for(UnclaimedRecord ur : mUnclaims) {
			if(ur.getSource().equals(newUr.getSource())) {
				exists = true;
				break;
			}
		}
		
		if(!exists) {
			mUnclaims.add(newUr);
		}
		
		Collections.sort(mUnclaims);

		notifyUnclaimAdded(newUr);
	}
	
	/**
	 * Matches by source rather than by identity, so a different object with the same source
	 * removes the stored record.
	 */
	public synchronized void removeUnclaim(UnclaimedRecord ur) {

		int removedIndex = -1;
		
		for(int i = 0; i < mUnclaims.size(); i++) {
			
			if(mUnclaims.get(i).getSource().equals(ur.getSource())) {
				removedIndex = i;
				break;
			}
		}
		
		if(removedIndex != -1) {

			try {
				
				JSONObject props = new JSONObject();
				props.put("source", ur.getSource());
				
				// The tracking event is sent before the removal; if it fails, the failure is
				// logged and the record is still removed.
				I2WAPI.getInstance().trackEvent("$remove_unclaim", props);
				
			} catch (Exception e)  {
				
				L.e("Failed to notify remove unclaim to service", e);
			}
			
			
			
			mUnclaims.remove(removedIndex);			
			
			// Observers are told only when a record was actually removed. notifyUnclaimRemoved has
			// no catch, so an observer exception propagates out of this method after the removal
			// has happened.
			notifyUnclaimRemoved(ur);
		}	
	}

	/**
	 * Both catch branches only log in debug mode, and an exception from one observer skips the
	 * remaining observers.
	 */
	private void notifyUnclaimAdded(UnclaimedRecord ur) {
		try {	
		
			for(IDataObserver ido : mObservers) {			
				ido.onAddUnclaim(ur);			
			}
			
		} catch(IllegalStateException e)  {			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] IllegalStateException at notifyUnclaimAdded : %s", e.toString());
			}	
		} catch (Exception e) {			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] Exception at notifyUnclaimAdded : %s", e.toString());
			}
		}		
	}

	private void notifyUnclaimRemoved(UnclaimedRecord ur) {

		for(IDataObserver ido : mObservers) {			
			ido.onRemoveUnclaim(ur);			
		}
	}

	/**
	 * Returns the cached list itself rather than a copy, so a caller holding it sees fini clear
	 * it.
	 */
	public final synchronized ArrayList<PointsRecord> getMyPoints() {	
		checkMyPoints(); // In case of expired data
		return mMyPoints;
	}

	/**
	 * Does work only while the dirty flag is set. It reparses the JSON stored by PrefManager,
	 * keeps the items whose time is within EXPIRED_DAYS, sorts them and caches the result. The
	 * flag is cleared even after a parse failure, and the cache then holds the items collected
	 * before the failure.
	 */
	private void checkMyPoints() {

		JSONObject newItem = new JSONObject();
		JSONArray newItems = new JSONArray();	
		boolean hasExpiredData = false;

		if(mIsMyPointsDirty) {

			ArrayList<PointsRecord> myPoints = new ArrayList<PointsRecord>();

			try {

				String myPointsString = PrefManager.getInstance().getMyPoints();

				if(myPointsString != null) {

					JSONObject myPointsObject = new JSONObject(myPointsString);

					if(myPointsObject.has("items")) {

						JSONArray items = myPointsObject.getJSONArray("items");

						for(int i = 0; i < items.length(); i++) {

							JSONObject item = items.getJSONObject(i);

							// An item without a time field is dropped, the same way an expired one
							// is.
							if(!item.has("time")) {
								hasExpiredData = true;
								// Data Error
								continue;
							}

							if(DateTimeFormater.isDataExpired(EXPIRED_DAYS, item.getLong("time"))) {
								if (I2WConfig.DEBUG_MODE) {
									L.dd("recordid " + item.getInt("recordid") + " time[" + item.getLong("time") + "] has expired");
								}
								hasExpiredData = true;
								continue;
							}

							newItems.put(item);

							// A missing field or a wrong type here throws and ends the whole
							// parse, so the remaining items are left out.
							myPoints.add(new PointsRecord(
									item.getString("memberid"),
									item.getInt("recordid"),
									item.getString("type"),
									item.getInt("time"),
									item.getInt("points"),
									item.getString("title"),
									item.getString("icon")));

							// From the first dropped item on, each kept item rewrites the stored
							// JSON with the count and the items kept so far. For example, with A
							// expired and B and C kept, the store is written once with [B] and
							// once with [B, C].
							if(hasExpiredData) {

								newItem.put("count", myPoints.size());
								newItem.put("items", newItems);
								
								if (I2WConfig.DEBUG_MODE) {
									L.dd("save new myPoints " + newItem.toString());
								}
															
								PrefManager.getInstance().setMyPoints(newItem.toString());
							}
						}
					}
				}

			} catch (Exception e) {

				if (I2WConfig.DEBUG_MODE) {

					L.e("[DataManager] Exception at checkMyPoints : %s", e.toString());
				}
			}

			Collections.sort(myPoints);
			mMyPoints = myPoints;
			mIsMyPointsDirty = false;
		}
	}
	
	/**
	 * Overwrites mUID even with null when the file can't be read, which makes isProfileReady
	 * false.
	 */
	private void syncUID() {
		mUID = FileManager.getInstance().getData(FileManager.getInstance().getValidUIDAbsPath());
	}
	
	/**
	 * A missing or unparsable file leaves the previous member info in place.
	 */
	private void syncMemberInfo() {

		String info = FileManager.getInstance().getData(FileManager.getInstance().getValidMemberInfoAbsPath());

		if (info != null) {
			try {
				 mMemberInfo = new JSONObject(info);
			} catch (JSONException e) {
				L.e("Failed to parse member_info", e);
			}			
		}		
	}

	/**
	 * Builds a new list from the unclaims file and drops records whose completionTime is older
	 * than EXPIRED_DAYS. The new list replaces mUnclaims only after the whole array has parsed; a
	 * missing file or any JSON error keeps the current list.
	 */
	public void syncUnclaims() {

		String info = FileManager.getInstance().getData(FileManager.getInstance().getValidUnclaimsAbsPath());

		if (info != null) {
			
			try {
				
				ArrayList<UnclaimedRecord> unclaims = new ArrayList<UnclaimedRecord>();
				
				JSONArray items = new JSONArray(info);
				
				for(int i = 0; i < items.length(); i++) {
					
					JSONObject item = items.getJSONObject(i);
					
					if(DateTimeFormater.isDataExpired(EXPIRED_DAYS, item.getLong("completionTime"))) {
						if (I2WConfig.DEBUG_MODE) {
							L.dd("campid " + item.getInt("campid") + " completionTime[" + item.getLong("completionTime") + "] has expired");
						}					
						continue;
					}

					unclaims.add(new UnclaimedRecord(
							item.getString("source"), 
							item.getInt("campid"), 							
							item.getString("icon"), 
							item.getString("rewardText"), 
							item.getString("notifyText"), 
							item.getInt("completionTime"), 
							item.getInt("rewardPoints")));
				}
				
				Collections.sort(unclaims);
				
				mUnclaims = unclaims;

			} catch (JSONException e) {
				L.e("Failed to parse member_info", e);
			}			
		}		
	}
	
	/**
	 * Reloads all three file-backed values; isProfileReady turns true once the UID and the member
	 * info have both loaded.
	 */
	public synchronized void syncProfiles() {
		
		syncUID();
		syncMemberInfo();
		syncUnclaims();
	}
	
	public synchronized boolean isProfileReady() {		
		return (mUID != null && mMemberInfo != null);
	}
	
	/**
	 * False when member info is missing, lacks the blacklisted key or holds a non-boolean value
	 * there.
	 */
	public synchronized boolean isBlacklisted() {
		
		boolean result = false;
	
		try {
			
			if(mMemberInfo != null) {
		
			    if(mMemberInfo.has("blacklisted")) {
				    result = mMemberInfo.getBoolean("blacklisted");
			    } else {
			    
			    	result = false;
			    }
			}
			
		} catch (JSONException e) {				
			L.e("Failed to get blacklisted", e);
		}
		
		return result;
	}
	
	/**
	 * Sends the values only as a $profile tracking event; neither this object nor PrefManager is
	 * changed here.
	 */
	public synchronized void setMemberProfile(String memberID, String email, String token, int points) {

		try {
			
			JSONObject props = new JSONObject();
			props.put("memberid", memberID);
			props.put("email", email);
			props.put("token", token);			
			props.put("points", points);
			
			I2WAPI.getInstance().trackEvent("$profile", props);
			
		} catch (Exception e) {
			
			if (I2WConfig.DEBUG_MODE) {
				
				L.e("[DataManager] Exception at setMemberProfile : %s", e.toString());
			}
		}		
	}

	/**
	 * Each of memberid, email, token, firstAD and points is written to PrefManager only when it
	 * differs from the stored value, and any such write marks the profile as changed. For example,
	 * points 10 against a stored 10 changes nothing, while 12 stores 12 and notifies observers.
	 */
	public synchronized void updateProfile(JSONObject profile) {
		
		try {
			
			PrefManager pm = PrefManager.getInstance();
			
			boolean updated = false;

			if(profile.has("memberid")) {
				
				String newMemberID = profile.getString("memberid");
				String oldMemberID = pm.getMemberID();
				if(oldMemberID == null || !oldMemberID.equals(newMemberID)) {
				
					pm.setMemberID(newMemberID);
					updated = true;
				}
			}
			
			if(profile.has("email")) {
	
				String newEmail = profile.getString("email");
				String oldEmail = pm.getEmail();
				if(oldEmail == null || !oldEmail.equals(newEmail)) {
			
					pm.setEmail(newEmail);
					updated = true;
				}
			}
			
			if(profile.has("token")) {

				String newToken = profile.getString("token");
				String oldToken = pm.getToken();
				if(oldToken == null || !oldToken.equals(newToken)) {

					pm.setToken(newToken);
					updated = true;
				}
			}
			
			if(profile.has("firstAD")) {

				boolean newFirstAD = profile.getBoolean("firstAD");
				boolean oldFirstAD = pm.getIsFirstAD();
				if(oldFirstAD != newFirstAD) {

					pm.setIsFirstAD(newFirstAD);
					updated = true;
				}
			}
			
			if(profile.has("points")) {

				int newPoints = profile.getInt("points");
				int oldPoints = pm.getPoints();
				if(oldPoints != newPoints) {

					pm.setPoints(newPoints);
					updated = true;
				}
			}

			// The server and client times are stored whenever they are present and never count as
			// a change.
			if(profile.has("serverTime")) {

				int newServerTime = profile.getInt("serverTime");
				pm.setServerTime(newServerTime);
			}
			if(profile.has("clientTime")) {

				int newClientTime = profile.getInt("clientTime");
				pm.setClientTime(newClientTime);
			}

			// Reached only after every field has parsed. A JSON error earlier skips this flag, any
			// later fields and the notification.
			pm.setIsProfileUpdated(true);
			
			if(updated) {
				notifyProfileChanged();
			}
			
		} catch (Exception e) {
			if (I2WConfig.DEBUG_MODE) {
				
				L.e("[DataManager] Exception at updateProfile : %s", e.toString());
			}
		}
	}
	
	private void notifyProfileChanged() {

		try {
			
			for(IDataObserver ido : mObservers) {			
				ido.onProfileChanged();			
			}
		} catch (Exception e){			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] Exception at notifyProfileChanged : %s", e.toString());
			}	
		}		
	}
	
	/**
	 * An identical string does nothing. A new string is stored and marks the history dirty, so the
	 * next getMyPoints reparses it; observers are told afterwards.
	 */
	public synchronized void updateMyPoints(String myPointsString) {
		
		try {
			
			PrefManager pm = PrefManager.getInstance();
			
			String oldMyPoints = pm.getMyPoints();
			
			if(oldMyPoints == null || !oldMyPoints.equals(myPointsString)) {
			
				pm.setMyPoints(myPointsString);
				
				mIsMyPointsDirty = true;
				
				notifyMyPointsChanged();
			}
		} catch (Exception e) {
			if (I2WConfig.DEBUG_MODE) {
				
				L.e("[DataManager] Exception at updateMyPoints : %s", e.toString());
			}
		}
	}
	
	private void notifyMyPointsChanged() {

		try {
			
			for(IDataObserver ido : mObservers) {			
				ido.onMyPointsChanged();			
			}
		} catch (Exception e){			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] Exception at notifyMyPointsChanged : %s", e.toString());
			}	
		}		
	}

	/**
	 * Reloads the list from the file and notifies observers every time, unlike the string
	 * overload.
	 */
	public synchronized void updateUnclaims() {

		syncUnclaims();
		notifyUnclaimsChanged();
	}
	
	/**
	 * Stores the raw string in PrefManager and notifies observers only when it differs from the
	 * stored one; mUnclaims itself is not rebuilt here.
	 */
	public synchronized void updateUnclaims(String unclaimsString) {
		
		try {
			
			PrefManager pm = PrefManager.getInstance();
			
			String oldUnclaims = pm.getUnclaims();
			
			if(oldUnclaims == null || !oldUnclaims.equals(unclaimsString)) {
			
				pm.setUnclaims(unclaimsString);
				
				mIsUnclaimsDirty = true;
				
				notifyUnclaimsChanged();
			}
		} catch (Exception e) {
			if (I2WConfig.DEBUG_MODE) {
				
				L.e("[DataManager] Exception at updateUnclaims : %s", e.toString());
			}
		}		
	}	
	
	private void notifyUnclaimsChanged() {

		try {
			for(IDataObserver ido : mObservers) {			
				ido.onUnclaimsChanged();			
			}
		} catch (Exception e){			
			if (I2WConfig.DEBUG_MODE) {				
				L.e("[DataManager] Exception at notifyUnclaimsChanged : %s", e.toString());
			}	
		}

	}
	
	/**
	 * Logs a snapshot through the same synchronized getters, and only in debug mode.
	 */
	private void dump() {
		
		if (I2WConfig.DEBUG_MODE) {
			L.e("[DataManager] Dump profile :");
			L.e("[DataManager]   - ready = %s", isProfileReady());
			L.e("[DataManager]   - isFirstAD = %s", getIsFirstAD());
			L.e("[DataManager]   - points = %d", getPoints());
			L.e("[DataManager]   - unclaims = %d", getUnclaimCount());
			L.e("[DataManager]   - unclaim points = %d", getUnclaimPoints());
			L.e("[DataManager]   - serverTime = %d", getServerTime());
			L.e("[DataManager]   - clientTime = %d", getClientTime());
		}
	}
	
	/**
	 * Every callback runs on the thread that changed the data, while DataManager's lock is held.
	 */
	public interface IDataObserver {
		void onProfileChanged();
		void onPointsChanged();
		void onMyPointsChanged();
		void onUnclaimsChanged();
		void onAddUnclaim(UnclaimedRecord ur);
		void onRemoveUnclaim(UnclaimedRecord ur);	

		void onAddFiniListener(FiniListener fl);
	}
	
	public interface FiniListener {
		public void onFini();
	}
}
