/*
 * CMSManager loads content lists from HTTP endpoints: products, product detail, categories, points
 * history, about categories and items, ringtones and music categories. Each public fetch method
 * starts a new worker thread and returns at once. The thread sends a GET request, reads the whole
 * body with readToEnd, parses it as JSON and, for the list calls, turns the "items" array into
 * sorted record objects. It then reports through the caller's listener on that same worker thread.
 * Apart from the lazily created singleton, no state is shared between calls, so several fetches
 * can be in flight together and may finish in any order.
 */
package com.torrobex.sdk.manager;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.model.AboutCategoryRecord;
import com.torrobex.sdk.model.AboutItemRecord;
import com.torrobex.sdk.model.CategoryRecord;
import com.torrobex.sdk.model.MusicCategoryRecord;
import com.torrobex.sdk.model.PointsRecord;
import com.torrobex.sdk.model.ProductRecord;
import com.torrobex.sdk.model.RingtoneRecord;
import com.torrobex.sdk.utility.L;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every fetch builds its own DefaultHttpClient and keeps no cache, so calling the same method
 * twice always makes two network requests.
 */
public class CMSManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static CMSManager mInstance = null;
	
	/**
	 * Synchronized so that two threads racing on the first call cannot each build their own
	 * instance.
	 */
	public static synchronized CMSManager getInstance() {
		if (mInstance == null) {
			mInstance = new CMSManager();
		}
		return mInstance;
	}
	
	/**
	 * onLoaded hands back the requested catid so a caller running several category fetches at once
	 * can tell which list a callback belongs to.
	 */
	public interface OnProductLoadedListener {
		public void onLoaded(int catid, List<ProductRecord> products);
		public void onError();
	}
	
	/**
	 * Returns before any network work happens. The result arrives later through listener on the
	 * new thread, so callers must hand results to their own thread if they touch thread-bound
	 * state.
	 */
	public void fetchProductList(final int catid, final OnProductLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching product list for category[%d] from server!!", catid);
				}
				
				// Starts true and is cleared only by the catch blocks, so the finally block calls
				// exactly one of onLoaded or onError.
				boolean okFlag = true;
				// For example, with catid 7 the request becomes PRODUCT_URL followed by
				// "?catid=7&state=enabled".
				String URL = String.format("%s?catid=%d&state=enabled", I2WConfig.PRODUCT_URL, catid);
				ArrayList<ProductRecord> products = new ArrayList<ProductRecord>();
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URL);
					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					
					// The whole body is read into memory before parsing. A malformed body, or one
					// without an "items" array, throws JSONException and ends in onError.
					JSONObject productList = new JSONObject(readToEnd(is));			
					is.close();
		
					JSONArray items = productList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject product = items.getJSONObject(i);
						// Every key read here is required, so one item missing a field fails the
						// whole list instead of skipping that item. The last two constructor
						// arguments are fixed at 100 and 13000 for every product and are not taken
						// from the JSON.
						products.add(new ProductRecord(product.getInt("catid"),
													   product.getInt("prodid"),
													   product.getString("name"),
													   product.getString("icon"),
													   product.getString("image"),
													   product.getInt("price"),
													   product.getInt("points"),
													   product.getString("content"),
													   product.getString("detail"),
													   100, 13000));
					}
		
					// The order comes from ProductRecord's own comparison, not from the order of
					// the server's array.
					Collections.sort(products);
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching product list[%d]: %s", catid, e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching product list[%d]: %s", catid, e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching product list[%d]: %s", catid, e.toString());
				} finally {
					// A null listener is allowed: the fetch still runs, but its result is thrown
					// away.
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(catid, products);
						} else {
							listener.onError();
						}
					}
				}			
			}
		};
		
		thread.start();
	}
	
	/**
	 * Unlike the list listeners, this one returns two plain integers for one product rather than a
	 * list of records.
	 */
	public interface OnProductDetailListener {
		public void onLoaded(int prodid, int expirationTime, int freeItems);
		public void onError();
	}
	
	/**
	 * Runs on its own thread like the list fetches. It needs only prodid and sends no state
	 * filter.
	 */
	public void fetchProductDetail(final int prodid, final OnProductDetailListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching product detail for product[%d] from server!!", prodid);
				}
			
				boolean okFlag = true;
				String URL = String.format("%s?prodid=%d", I2WConfig.PRODUCT_DETAIL_URL, prodid); 
				// These defaults are reported when the server leaves a key out, so a 0 in onLoaded
				// can mean either an absent key or an explicit zero.
				int expirationTime = 0;
				int freeItems = 0;
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URL);
					
					HttpResponse response = client.execute(get);			
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					
					JSONObject product = new JSONObject(readToEnd(is));
					is.close();
					// Written whether or not DEBUG_MODE is set, so the full response body reaches
					// the log on every call.
					L.d("--- Product Detail :\n%s", product.toString());
					
					// Both keys are optional here because of the has() checks, unlike the list
					// parsers, where a missing key fails the call.
					if (product.has("expirationTime")) {
						expirationTime = product.getInt("expirationTime");
					}
					if (product.has("freeItems")) {
						freeItems = product.getInt("freeItems");
					}
					
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching product detail[%d]: %s", prodid, e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching product detail[%d]: %s", prodid, e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching product detail[%d]: %s", prodid, e.toString());
				} finally {
			
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(prodid, expirationTime, freeItems);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	public interface OnCategoryLoadedListener {
		public void onLoaded(List<CategoryRecord> categories);
		public void onError();
	}
	
	/**
	 * Fetches every category and delivers the kept ones sorted by CategoryRecord's natural order.
	 */
	public void fetchCategoryList(final OnCategoryLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching category list from server!!");
				}
				
				boolean okFlag = true;
				ArrayList<CategoryRecord> categories = new ArrayList<CategoryRecord>();
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(I2WConfig.CATEGORY_URL + "?state=enabled");
					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					JSONObject categoryList = new JSONObject(readToEnd(is));
					is.close();
					
					JSONArray items = categoryList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject category = items.getJSONObject(i);
						// The state filter is applied again on the client. An item with
						// "state":"disabled" is dropped, while "enabled", any other value or no
						// state key at all is kept. The comparison is case-sensitive, so
						// "Disabled" passes.
						if (!category.has("state") || !category.getString("state").equals("disabled")) {
							categories.add(new CategoryRecord(category.getInt("catid"),
															  category.getString("name"),
															  category.getInt("rank"),
															  category.getString("iconNormal"),
															  category.getString("iconActive")));
						}
					}
	
					Collections.sort(categories);
					
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] JSONException at fetching category list: %s", e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] IOException at fetching category list: %s", e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching category list: %s", e.toString());
				} finally {
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(categories);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	public interface OnPointsHistoryLoadedListener {
		public void onLoaded(List<PointsRecord> records);
		public void onError();
	}
	
	/**
	 * The member id comes from DataManager, which must already hold a UID when the thread runs.
	 */
	public void fetchPointsHistory(final OnPointsHistoryLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching points history for member[%s] from server!!", DataManager.getInstance().getUID());
				}
				boolean okFlag = true;
				ArrayList<PointsRecord> points = new ArrayList<PointsRecord>();
				// The UID is read here inside run(), not when fetchPointsHistory is called, so a
				// UID change between the two moments changes which member is queried.
				String URL = String.format("%s?uid=%s", I2WConfig.POINTS_URL, DataManager.getInstance().getUID());
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URL);
					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					
					JSONObject pointsList = new JSONObject(readToEnd(is));
					is.close();
					
					JSONArray items = pointsList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject pointsRecord = items.getJSONObject(i);
						// The second PointsRecord argument is the constant 0 for every entry and
						// is not read from the response.
						points.add(new PointsRecord(pointsRecord.getString("uid"),
													0,
													pointsRecord.getString("type"),
													pointsRecord.getInt("time"),
													pointsRecord.getInt("points"),
													pointsRecord.getString("title"),
													pointsRecord.getString("icon")));
			
					}
			
					Collections.sort(points);
				
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] JSONException at fetching points history: %s", e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] IOException at fetching points history: %s", e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching points history: %s", e.toString());
				} finally {
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(points);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	public interface OnAboutCategoryLoadedListener {
		public void onLoaded(List<AboutCategoryRecord> records);
		public void onError();
	}
	
	/**
	 * Every about category the server returns is kept. Unlike fetchCategoryList, this method does
	 * no client-side state filtering.
	 */
	public void fetchAboutCategory(final OnAboutCategoryLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching about category from server!!");
				}
				
				boolean okFlag = true;
				ArrayList<AboutCategoryRecord> aboutCategoryRecords = new ArrayList<AboutCategoryRecord>();
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(I2WConfig.ABOUT_CATEGORY_URL + "?state=enable");
					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					JSONObject categoryList = new JSONObject(readToEnd(is));
					is.close();
					
					// Logs the parsed list on every call, independent of DEBUG_MODE.
					L.d("--- About category List :\n%s", categoryList.toString());
					JSONArray items = categoryList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject acRecord = items.getJSONObject(i);
						// "content" is the only optional field. When it is absent, null is passed,
						// so code reading AboutCategoryRecord content must handle null. All the
						// other keys are still required.
						if (acRecord.has("content")) {
							aboutCategoryRecords.add(new AboutCategoryRecord(acRecord.getInt("aboutid"),
																			 acRecord.getString("name"),
																			 acRecord.getInt("rank"),
																			 acRecord.getString("type"),
																			 acRecord.getString("content")));
						} else {
							aboutCategoryRecords.add(new AboutCategoryRecord(acRecord.getInt("aboutid"),
																			 acRecord.getString("name"),
																			 acRecord.getInt("rank"),
																			 acRecord.getString("type"),
																			 null));
						}
					}
		
					Collections.sort(aboutCategoryRecords);
					
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] JSONException at fetching about categories: %s", e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] IOException at fetching about categories: %s", e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching about categories: %s", e.toString());
				} finally {
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(aboutCategoryRecords);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	public interface OnAboutItemLoadedListener {
		public void onLoaded(int aboutid, List<AboutItemRecord> records);
		public void onError();
	}
	
	/**
	 * onLoaded echoes the requested aboutid so concurrent item fetches for different about
	 * categories can be told apart.
	 */
	public void fetchAboutItem(final int aboutid, final OnAboutItemLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching about categories[%d] from server!!", aboutid);
				}
				
				boolean okFlag = true;
				// For example, with aboutid 3 the query part reads "?state=enable&aboutid=3".
				String URL = String.format("%s?state=enable&aboutid=%d", I2WConfig.ABOUT_ITEM_URL, aboutid);
				ArrayList<AboutItemRecord> aboutItemRecords = new ArrayList<AboutItemRecord>();
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URL);
					
					HttpResponse response = client.execute(get);			
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					JSONObject itemList = new JSONObject(readToEnd(is));
					is.close();
					L.d("--- About item list :\n%s", itemList.toString());
		
					JSONArray items = itemList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject aiRecord = items.getJSONObject(i);
						// Each record takes its aboutid from the item's own JSON, while onLoaded
						// reports the aboutid that was requested, so the two can differ if the
						// server returns other items.
						aboutItemRecords.add(new AboutItemRecord(aiRecord.getInt("aboutid"),
																 aiRecord.getInt("itemid"),
																 aiRecord.getInt("rank"),
																 aiRecord.getString("title"),
																 aiRecord.getString("content")));
 					}
		
					Collections.sort(aboutItemRecords);
					
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] JSONException at fetching about items: %s", e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] IOException at fetching about items: %s", e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching about items: %s", e.toString());
				} finally {
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(aboutid, aboutItemRecords);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	public interface OnRingtoneLoadedListener {
		public void onLoaded(int mcatid, List<RingtoneRecord> ringtones);
		public void onError();
	}
	
	/**
	 * The mcatid argument is both sent in the query and stamped onto every RingtoneRecord, so
	 * records carry the requested category rather than one read from the response.
	 */
	public void fetchRingtoneList(final int mcatid, final OnRingtoneLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("Start fetching ringtone list from server!!");
				}
				
				boolean okFlag = true;
				String URL = String.format("%s?mcatid=%d", I2WConfig.RINGTONE_URL, mcatid);
				ArrayList<RingtoneRecord> ringtones = new ArrayList<RingtoneRecord>();
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URL);
					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					JSONObject ringtoneList = new JSONObject(readToEnd(is));
					is.close();
					
					JSONArray items = ringtoneList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject ringtone = items.getJSONObject(i);
						// Eleven fields per ringtone, ten of them read from JSON with required
						// getters, so one item missing a field sends the whole call to onError.
						ringtones.add(new RingtoneRecord(mcatid,
														 ringtone.getInt("rtid"),
														 ringtone.getString("name"),
														 ringtone.getString("author"),
														 ringtone.getInt("length"),
														 ringtone.getString("icon"),
														 ringtone.getString("image"),
														 ringtone.getInt("points"),
														 ringtone.getString("mp3"),
														 ringtone.getInt("downloads"),
														 ringtone.getInt("rankOffset")));
					}
		
					// Sorted by RingtoneRecord's natural order before delivery. That order may use
					// the downloads and rankOffset values passed in.
					Collections.sort(ringtones);
					
				} catch (JSONException e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching ringtone list[%d]: %s", mcatid, e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching ringtone list[%d]: %s", mcatid, e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.d("[CMSManager] Exception at fetching ringtone list[%d]: %s", mcatid, e.toString());
				} finally {
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(mcatid, ringtones);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	public interface OnMusicCategoryLoadedListener {
		public void onLoaded(List<MusicCategoryRecord> musics);
		public void onError();
	}
	
	/**
	 * catid is not sent to the server. It is only copied into each MusicCategoryRecord, so every
	 * call receives the same server list tagged with a different catid.
	 */
	public void fetchMusicCategoryList(final int catid, final OnMusicCategoryLoadedListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (I2WConfig.DEBUG_MODE) {
					L.d("[CMSManager] Start fetching music category list from server!!");
				}
				boolean okFlag = true;
				ArrayList<MusicCategoryRecord> musics = new ArrayList<MusicCategoryRecord>();
				
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(I2WConfig.MUSIC_CATEGORY_URL + "?state=enabled");
					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					JSONObject mcatList = new JSONObject(readToEnd(is));
					is.close();
					
					JSONArray items = mcatList.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject music = items.getJSONObject(i);
						musics.add(new MusicCategoryRecord(catid,
														   music.getInt("mcatid"),
														   music.getString("name"),
														   music.getInt("maxDisplay"),
														   music.getInt("downloads"),
														   music.getInt("rankOffset")));
					}
					
					// The sort happens after catid has been set on every record, so records for
					// one call always share the same catid.
					Collections.sort(musics);
					
				} catch (JSONException e) {
					okFlag = false;
					// Failures here are logged through L.e rather than L.d as in the other
					// fetches.
					L.e("[CMSManager] Exception at fetching music category list: %s", e.toString());
				} catch (IOException e) {
					okFlag = false;
					L.e("[CMSManager] Exception at fetching music category list: %s", e.toString());
				} catch (Exception e) {
					okFlag = false;
					L.e("[CMSManager] Exception at fetching music category list: %s", e.toString());
				} finally {
					if (listener != null) {
						if (okFlag) {
							listener.onLoaded(musics);
						} else {
							listener.onError();
						}
					}
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. A
	 * 2500-byte body, for example, might arrive as 1024, 1024 and 452 bytes. It does not close
	 * input; each caller closes the stream after this returns. An empty body yields an empty
	 * string, which the JSONObject constructor rejects with JSONException.
	 */
	private String readToEnd(InputStream input) throws IOException {
		DataInputStream dis = new DataInputStream(input);
		byte[] stuff = new byte[1024];
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		int read = 0;
		// read may return fewer bytes than the buffer holds, so only the first read bytes of each
		// chunk are written.
		while ((read = dis.read(stuff)) != -1) {
			buff.write(stuff, 0, read);
		}
		
		// Decoded with the platform default charset, since no encoding is given.
		return new String(buff.toByteArray());
	}
}
