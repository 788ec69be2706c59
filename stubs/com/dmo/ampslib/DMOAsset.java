// Stand-in for the AMPS client library, which is not published: one version of an asset that the
// server's catalog lists.
package com.dmo.ampslib;

public class DMOAsset {

	private final String assetName;
	final int version;
	final String file;

	DMOAsset(String assetName, int version, String file) {
		this.assetName = assetName;
		this.version = version;
		this.file = file;
	}

	public String getAssetName() {
		return assetName;
	}
}
