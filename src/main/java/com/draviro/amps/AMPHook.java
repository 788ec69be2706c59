/*
 * Exposes static entry points for Unity to call into the asset manager: each one logs its
 * arguments or result with an "[AMPS]" prefix to standard output and delegates to the single
 * AMPManager instance, which keys its managers by download path. Init must run first for a given
 * path; until then, downloads are only reported as errors, and version and catalog queries return
 * an empty string or false.
 */
package com.draviro.amps;

public class AMPHook {

	public static void InitDMOAssetManagerWithPath(String unityListenerName,String assetDownloadPath, String appName,
			String language, String quality, String version, String size) {
		
		System.out.println("[AMPS]: Initializing Asset Manager with download path ");
		System.out.println("[AMPS]: Unity events listener: " + unityListenerName);
		System.out.println("[AMPS]: Path " + assetDownloadPath);
		System.out.println("[AMPS]: AppName " + appName);
		System.out.println("[AMPS]: Language " + language);
		System.out.println("[AMPS]: Quality " + quality);
		System.out.println("[AMPS]: Version " + version);
		System.out.println("[AMPS]: Size " + size);

		System.out.println("[AMPS]: **************************************************");
		
		AMPManager.GetInstance().InitDMOAssetManagerWithPath(unityListenerName, assetDownloadPath, appName, language, quality, version, size);
	}

	public static void DownloadAssetWithName(String assetDownloadPath,String assetName) {
		System.out.println("[AMPS]: Downloading asset: " + assetName);
		AMPManager.GetInstance().DownloadAssetWithName(assetDownloadPath,assetName);
	}
	
	public static String VersionOfFile(String assetDownloadPath,String assetName) {
		// The version comes back as an empty string when the path was never initialized or has no
		// catalog yet.
		String strVersion = AMPManager.GetInstance().VersionOfAsset(assetDownloadPath,assetName);
		System.out.println("[AMPS]: Version of file: " + assetName +" "+ strVersion);
		return strVersion;
	}
	
	public static boolean IsCatalogDownloaded(String assetDownloadPath){
		boolean isDownloaded =  AMPManager.GetInstance().IsCatalogDownloaded(assetDownloadPath);
		System.out.println("[AMPS]: Is catalog downloaded: " + isDownloaded);
		
		return isDownloaded;
	}
}
