// Stand-in for the AMPS client library, which is not published: a small working replacement with
// the members that AMPManager calls. It reads an app's catalog and files from the AMPS server at
// the URL in the system property amps.server, on the caller's thread.
package com.dmo.ampslib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DMOAssetManager {

	private final String server = System.getProperty("amps.server", "http://localhost:8000/");
	private final String homePath;
	private final String appName;
	private boolean wifiOnly;
	private List<DMOAsset> serverAssets = new ArrayList<DMOAsset>();
	private Hashtable<String, DMOAsset> localAssetCatalog;

	// The server stand-in keeps one catalog per app, so the other arguments select nothing here.
	public DMOAssetManager(String homePath, String appName, String language, String quality, String version, String device, String size) {
		this.homePath = homePath;
		this.appName = appName;
	}

	public void setNetworkUseWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	// This machine has no Wi-Fi, so a manager set to Wi-Fi only finds no network.
	public boolean isNetworkReachable(Object context) {
		if (wifiOnly) {
			return false;
		}
		try {
			new URL(server).openConnection().connect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// Reads <server><appName>/catalog, one line per asset version: "name version file".
	public void downloadAssetCatalogFromServerBuildAssetCatalog(boolean buildAssetCatalog, DMOAssetManagerDelegateProtocol delegate) {
		List<DMOAsset> assets = new ArrayList<DMOAsset>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(server + appName + "/catalog").openStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length != 3) {
					throw new IOException("Bad catalog line: " + line);
				}
				assets.add(new DMOAsset(fields[0], Integer.parseInt(fields[1]), fields[2]));
			}
		} catch (IOException | NumberFormatException e) {
			delegate.assetManagerServerListDidFailWithError(e);
			return;
		}
		serverAssets = assets;
		if (buildAssetCatalog) {
			Hashtable<String, DMOAsset> catalog = new Hashtable<String, DMOAsset>();
			for (DMOAsset asset : assets) {
				catalog.put(asset.getAssetName(), latestAssetNamed(asset.getAssetName()));
			}
			localAssetCatalog = catalog;
		}
		delegate.assetManagerServerListDidFinishLoading();
	}

	public Hashtable<String, DMOAsset> getCurrentLocalAssetCatalog() {
		return localAssetCatalog;
	}

	public String latestVersionForAssetNamed(String assetName) {
		DMOAsset latest = latestAssetNamed(assetName);
		return latest == null ? null : String.valueOf(latest.version);
	}

	private DMOAsset latestAssetNamed(String assetName) {
		DMOAsset latest = null;
		for (DMOAsset asset : serverAssets) {
			if (asset.getAssetName().equals(assetName) && (latest == null || asset.version > latest.version)) {
				latest = asset;
			}
		}
		return latest;
	}

	// Fetches that version's file from <server><appName>/<file> into <homePath>/<fileName>.
	public void downloadAssetNamed(String assetName, String version, String fileName, DMOAssetDownloaderDelegateProtocol delegate) {
		delegate.onAssetDownloadStarted(assetName);
		try {
			DMOAsset asset = null;
			for (DMOAsset listed : serverAssets) {
				if (listed.getAssetName().equals(assetName) && String.valueOf(listed.version).equals(version)) {
					asset = listed;
				}
			}
			URLConnection connection = new URL(server + appName + "/" + asset.file).openConnection();
			File target = new File(homePath, fileName);
			target.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				long length = connection.getContentLengthLong();
				long read = 0;
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					read += n;
					if (length > 0) {
						delegate.onAssetDownloadProgressUpdate(assetName, (float) read / length);
					}
				}
			}
		} catch (IOException e) {
			delegate.onAssetDownloadFailed(assetName, e);
			return;
		}
		delegate.onAssetDownloadComplete(assetName);
	}
}
