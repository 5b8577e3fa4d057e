/*
 * Builds absolute paths for the SDK's data, assets and log files, and wraps FileTool reads, writes
 * and deletes. Every operation is gated on external-storage availability as reported by
 * SystemTool. Most paths are SystemTool.getRootPath() followed by the data or assets folder and a
 * fixed name, and every path getter returns null while external storage is unavailable.
 * DataManager passes these paths to getData to load the UID, the member info and the unclaims.
 */
package com.torrobex.sdk.manager;

import android.os.Environment;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.utility.FileTool;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.SystemTool;

import java.io.File;

public class FileManager {

	/**
	 * Singleton
	 * */
	private static FileManager mInstance = null;

	/**
	 * Data name
	 * */
	public static final String VALID_CAMPAIGN_FILE_NAME = "campaignData";
	public static final String VALID_UID_FILE_NAME = "uuid";
	public static final String VALID_MEMBER_INFO_FILE_NAME = "member_info";
	public static final String VALID_UNCLAIMS_FILE_NAME = "unclaims";
	public static final String FIRST_AD = "FIRST_AD";
	public static final String SERVER_DIFF_TIME = "SERVER_DIFF_TIME";
	public static final String CAMPAIGNS = "campaigns";
	public static final String TAG = "dd";
	public static final String FIRST_CAMPAIGN = "FIRST_CAMPAIGN";
	public static final String ASSETS = "assets";
	public static final String ASSETS_OK = "ASSETS_OK";
	
	/**
	 * Data folder
	 * */
	public static final String DATA_FOLDER = "data";
	
	public static FileManager getInstance() {
		if (mInstance == null)
			mInstance = new FileManager();

		return mInstance;
	}
	
	private FileManager() {

	}
	
	public String getFirstCampaignPath() {
		String path = null;
		if (SystemTool.isExternalStorageAvailable()) {						
			// The root is joined with no separator of its own; for example, a root R gives R +
			// "data/FIRST_CAMPAIGN".
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + FIRST_CAMPAIGN;
		}

		return path;
	}
	
	public String getConnectedServiceInfoPath(String packageName)
	{
		String path = null;
        if (SystemTool.isExternalStorageAvailable()) {
                // Unlike the other getters, this path is based on the external storage directory
                // with a fixed log subfolder per package, not on SystemTool.getRootPath.
                path = Environment.getExternalStorageDirectory() + "/ddad/log/" + packageName + "/ConnectedServiceInfo" ;
        }
        return path;
	}
	
	public String getAssetsOKAbsPath() {
		
		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			// The assets marker file sits under the assets folder rather than the data folder.
			path = SystemTool.getRootPath() + ASSETS + "/" + ASSETS_OK;
		}

		return path;
	}
		
	public String getFirstAdAbsPath() {
		
		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + FIRST_AD;
		}
		
		return path;
	}

	public String getServerDiffTImeAbsPath() {
		String path = null;

		if (SystemTool.isExternalStorageAvailable()) {
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + SERVER_DIFF_TIME;
		}

		return path;
	}

	
	public String getValidCampaignAbsPath() {

		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + VALID_CAMPAIGN_FILE_NAME;
		}
		
		return path;
	}
	
	public String getAssetsAbsPath() {
		
		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			path = SystemTool.getRootPath() + ASSETS;
		}
		
		return path;
	}

	public String getValidMemberInfoAbsPath() {

		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + VALID_MEMBER_INFO_FILE_NAME;
		}
		
		return path;
	}

	public String getValidUnclaimsAbsPath() {
		String path = null;

		if (SystemTool.isExternalStorageAvailable()) {
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + VALID_UNCLAIMS_FILE_NAME;
		}

		return path;
	}

	public String getValidUIDAbsPath() {

		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			path = SystemTool.getRootPath() + DATA_FOLDER + "/" + VALID_UID_FILE_NAME;
		}

		return path;
	}
    
    /**
     * Uses the same uuid file name as getValidUIDAbsPath, but directly under the root without the
     * data folder.
     */
    public String getValidOLDUIDAbsPath() {

		String path = null;
		
		if (SystemTool.isExternalStorageAvailable()) {						
			path = SystemTool.getRootPath() + VALID_UID_FILE_NAME;
		}

		return path;
	}

	/**
	 * Returns false without writing when external storage is unavailable; otherwise it returns
	 * FileTool.write's result.
	 */
	public boolean saveData(String absFilename, String content) {

		boolean saved = false;
		
		if (!SystemTool.isExternalStorageAvailable()) {
			
			if (I2WConfig.DEBUG_MODE) {
				L.w("[" + absFilename + "]ExternalStorage not available");
			}
		} else {

			saved = FileTool.write(absFilename, content);
		}
		
		return saved;
	}	
	
	public String getData(String absFilename) {

		String content;
		
		// Returns null only when storage is neither available nor read-only; a read-only mount
		// still goes on to FileTool.getContent.
		if (!SystemTool.isExternalStorageAvailable() && !SystemTool.isExternalStorageReadOnly()) {
		
			if (I2WConfig.DEBUG_MODE) {
				L.w("[" + absFilename + "]ExternalStorage not available");
			}
			
			content = null;
		} else {
		    
			content = FileTool.getContent(absFilename);
		}
		
		return content;
	}
	
	/**
	 * Returns false when storage is unavailable; otherwise it returns whatever FileTool.deleteFile
	 * reports.
	 */
	public boolean remove(String absFilename) {
		
		boolean removed = false;
		
		if (!SystemTool.isExternalStorageAvailable()) {
		
			if (I2WConfig.DEBUG_MODE) {
				L.w("[" + absFilename + "]ExternalStorage not available to remove");
			}
				
		} else {
			
			removed = FileTool.deleteFile(new File(absFilename));
		}
		
		return removed;
	}
}
