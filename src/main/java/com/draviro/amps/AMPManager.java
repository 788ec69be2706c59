/*
 * Keeps one asset manager per download path and forwards its events to a named Unity listener
 * through UnitySendMessage. Initializing a path creates the manager with its two callback handlers
 * on first use and then requests the asset catalog. Later download, version and catalog-check
 * calls look the entry up by the same path string and act only once that manager reports a current
 * local catalog. Both handlers reach the listener name through their shared AssetManagerInfo
 * back-reference.
 */
package com.draviro.amps;

import com.dmo.ampslib.DMOAsset;
import com.dmo.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.dmo.ampslib.DMOAssetManager;
import com.dmo.ampslib.DMOAssetManagerDelegateProtocol;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class AMPManager {

	/**
	 * Groups a manager with its listener name and handlers, so each path's events go to the
	 * listener given when that path was first initialized.
	 */
	public class AssetManagerInfo {

		public DMOAssetManager assetManager;
		public DownloadServerListHandler serverEventsHandler;
		public DownloadAssetHandler downloadEventsHandler;
		public String unityListenerName;

		public AssetManagerInfo(String _unityListenerName, DMOAssetManager _assetManager) {
			this.assetManager = _assetManager;
			this.unityListenerName = _unityListenerName;
			serverEventsHandler = new DownloadServerListHandler(this);
			downloadEventsHandler = new DownloadAssetHandler(this);
			assetManager.setNetworkUseWifiOnly(false);
		}
	}

	public class DownloadServerListHandler implements DMOAssetManagerDelegateProtocol {
		public AssetManagerInfo assetMgrInfo;

		public DownloadServerListHandler(AssetManagerInfo _assetMgrInfo) {
			this.assetMgrInfo = _assetMgrInfo;
		}
		@Override
		public void assetManagerServerListDidFinishLoading() {
			SendMessage(assetMgrInfo.unityListenerName, "AMPManagerDidInit", "AMPSManager is initialized ");
		}

		@Override
		public void assetManagerServerListDidFailWithError(Throwable error) {
			SendMessage(assetMgrInfo.unityListenerName, "ErrorInitAMPManager", "Error downloading asset catalogs");
		}
		
		/**
		 * Called when the network check fails, so the listener gets the same ErrorInitAMPManager
		 * method as a catalog failure and can tell the two apart only by the message text.
		 */
		public void raiseAssetManagerInitError() {
			SendMessage(assetMgrInfo.unityListenerName, "ErrorInitAMPManager", "Network connection error");
		}
	}

	public class DownloadAssetHandler implements DMOAssetDownloaderDelegateProtocol {
		public AssetManagerInfo assetMgrInfo;
		
		public DownloadAssetHandler(AssetManagerInfo _assetMgrInfo) {
			this.assetMgrInfo = _assetMgrInfo;
		}
		
		@Override
		public void onAssetDownloadComplete(String assetName) {
			System.out.println("[AMPS]: Download completed " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidFinish", assetName);
		}
		
		@Override
		public void onAssetDownloadAllFinished() {
		}

		@Override
		public void onAssetDownloadStarted(String assetName) {
			System.out.println("[AMPS]: Start downloading " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileStarted", assetName);
		}

		@Override
		public void onAssetDownloadProgressUpdate(String assetName, float progress) {
			// Progress is only logged; no Unity message is sent for it.
			System.out.println("[AMPS]: Downloading " + assetName + " " + progress);
		}

		@Override
		public void onAssetDownloadCancelled(String assetName) {
			System.out.println("[AMPS]: Download cancelled " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidCancel", assetName);
		}

		@Override
		public void onAssetDownloadFailed(String assetName, Exception e) {
			System.out.println("[AMPS]: Download failed " + assetName +" " + e.getMessage());
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidFail", assetName + " " + e.getMessage() );
		}

		@Override
		public void onAssetDownloadTotalProgressUpdate(float progress) {
		}
	}
	
	/**
	 * Keyed by the exact download path string, so paths that differ in spelling or a trailing
	 * separator get separate managers.
	 */
	private Hashtable<String, AssetManagerInfo> assetManagers = new Hashtable<String, AssetManagerInfo>();
	private static AMPManager singleton;

	/**
	 * Created lazily on the first call; every hook method goes through this one instance, so the
	 * map is shared by all calls.
	 */
	public static AMPManager GetInstance() {
		if (singleton == null) {
			singleton = new  AMPManager();
		}
		return singleton;
	}

	public void InitDMOAssetManagerWithPath(String unityListenerName, String assetDownloadPath, String appName,
			String language, String quality, String version, String size) {
		// On a repeat call for the same path, the existing entry is reused and the new listener
		// name, app name, language, quality, version and size are ignored.
		AssetManagerInfo assetMgrInfo = this.GetAssetManagerInfo(assetDownloadPath);
		if ( assetMgrInfo == null) {
			DMOAssetManager assetManager = new DMOAssetManager(assetDownloadPath, appName, language, quality, version, "android", size);
			assetMgrInfo = new AssetManagerInfo(unityListenerName, assetManager);
			assetManagers.put(assetDownloadPath, assetMgrInfo);
		}
		// Runs on every init call, including repeats, so calling init again requests the catalog
		// again.
		GetServerList(assetMgrInfo);
	}
	
	public AssetManagerInfo GetAssetManagerInfo(String assetDownloadPath) {
		return assetManagers.get(assetDownloadPath);
	}
	
	public void DownloadAssetWithName(String assetDownloadPath,String _assetName) {
		AssetManagerInfo assetMgrInfo = this.GetAssetManagerInfo(assetDownloadPath);
		// The extension is stripped before lookup, so "maps/level1.bundle" is looked up as
		// "maps/level1"; a null name throws here before the path is checked.
		_assetName = GetAssetNameWithoutExtenstion(_assetName);

		// A path that was never initialized has no listener to tell, so the error is only logged.
		if ( assetMgrInfo == null ) {
			System.out.println("[AMPS]: DMOAssetManager not initialized. You should initialize before downloading any files: " +  _assetName + " with download path: " + assetDownloadPath);
			return;
		}
		// A null current catalog counts as not initialized and, unlike the missing-entry case, is
		// reported to the listener as ErrorDownloadingAsset.
		if ( assetMgrInfo.assetManager == null || assetMgrInfo.assetManager.getCurrentLocalAssetCatalog() == null ) {
			SendMessage(assetMgrInfo.unityListenerName, "ErrorDownloadingAsset", "DMOAssetManager not initialized. You should initialize before downloading any files: " +  _assetName + " with download path: " + assetDownloadPath);
			return;
		}
		DMOAsset asset = assetMgrInfo.assetManager.getCurrentLocalAssetCatalog().get(_assetName);
		
		if (asset != null) {
			// The download is requested at the latest version the manager reports for that asset,
			// with downloadEventsHandler receiving the start, progress, completion, cancel and
			// failure callbacks.
			assetMgrInfo.assetManager.downloadAssetNamed(asset.getAssetName(), assetMgrInfo.assetManager.latestVersionForAssetNamed(asset.getAssetName()), _assetName, assetMgrInfo.downloadEventsHandler);
		} else {
			// For a name absent from the catalog, only the stripped name is sent as the error
			// message.
			SendMessage(assetMgrInfo.unityListenerName, "ErrorDownloadingAsset", _assetName);
		}
	}
	
	public String VersionOfAsset(String assetDownloadPath,String _assetName) {
		AssetManagerInfo assetMgrInfo = this.GetAssetManagerInfo(assetDownloadPath);

		// Unlike downloads, an unknown path returns an empty string without logging or messaging.
		if ( assetMgrInfo == null ) {
			return "";
		}
		if ( assetMgrInfo.assetManager == null || assetMgrInfo.assetManager.getCurrentLocalAssetCatalog() == null ) {
			SendMessage(assetMgrInfo.unityListenerName, "ErrorDownloadingAsset", _assetName);
			return "";
		}
		
		return assetMgrInfo.assetManager.latestVersionForAssetNamed(GetAssetNameWithoutExtenstion(_assetName));
	}
	
	public boolean IsCatalogDownloaded(String assetDownloadPath) {
		AssetManagerInfo assetMgrInfo = this.GetAssetManagerInfo(assetDownloadPath);

		// True only once the entry, its manager and its current local catalog all exist; no
		// network request is made here.
		if ( assetMgrInfo == null || assetMgrInfo.assetManager == null || assetMgrInfo.assetManager.getCurrentLocalAssetCatalog() == null ) {
			return false;
		}
		
		return true;
	}
 
	/**
	 * Cuts at the last dot only: "a.b.c" gives "a.b", "noext" is returned unchanged, and ".hidden"
	 * gives an empty string.
	 */
	private String GetAssetNameWithoutExtenstion(String _assetName) {
		int lastIdx = _assetName.lastIndexOf('.');
		if (lastIdx < 0) {
			return _assetName;
		}
		
		return _assetName.substring(0, lastIdx);
	}
	
	private void GetServerList(AssetManagerInfo assetMgrInfo){
		
		// Reachability is checked against Unity's current activity; without a connection, the
		// catalog request is skipped and the listener is told of a network error instead.
		if (assetMgrInfo.assetManager.isNetworkReachable(UnityPlayer.currentActivity)) {
			assetMgrInfo.assetManager.downloadAssetCatalogFromServerBuildAssetCatalog(true,assetMgrInfo.serverEventsHandler);
		} else {
			assetMgrInfo.serverEventsHandler.raiseAssetManagerInitError();
		}
		
	}

	private void SendMessage(String listenerName,String methodName,String message){
	
		// UnitySendMessage invokes the named method on the Unity GameObject called listenerName,
		// passing message as its single string argument.
		UnityPlayer.UnitySendMessage(listenerName, methodName, message);
	}
}
