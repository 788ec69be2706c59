// Stand-in for the AMPS client library, which is not published: the download events.
package com.dmo.ampslib;

public interface DMOAssetDownloaderDelegateProtocol {

	void onAssetDownloadStarted(String assetName);

	void onAssetDownloadProgressUpdate(String assetName, float progress);

	void onAssetDownloadComplete(String assetName);

	void onAssetDownloadFailed(String assetName, Exception e);

	void onAssetDownloadCancelled(String assetName);

	void onAssetDownloadAllFinished();

	void onAssetDownloadTotalProgressUpdate(float progress);
}
