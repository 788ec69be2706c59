// Stand-in for the AMPS client library, which is not published: the catalog events.
package com.dmo.ampslib;

public interface DMOAssetManagerDelegateProtocol {

	void assetManagerServerListDidFinishLoading();

	void assetManagerServerListDidFailWithError(Throwable error);
}
