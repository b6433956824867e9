package com.pelnodex.plant.domain.resp;

/**
 * Answer of versionCheck: succ 1 up to date, 2 update required, 3 update offered; url of the newest file.
 */
public class VersionResp extends BaseResp {
	private String url;

	public String getUrl() {
		return url;
	}
}
