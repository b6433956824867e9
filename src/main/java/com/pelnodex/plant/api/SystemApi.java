/*
 * Asks the server about the given app version number, sent as decimal text with device=android
 * through HttpDoGet, and returns the resulting VersionResp, or null if the request throws.
 */
package com.pelnodex.plant.api;

import com.pelnodex.plant.data.HttpDoGet;
import com.pelnodex.plant.domain.resp.VersionResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统相关接口
 */
public class SystemApi {
    public static VersionResp getVersion(int version) {
        String path = "http://203.0.113.10/plantSev/versionCheck.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", String.valueOf(version));
        param.put("device","android");
        VersionResp result = null;
        try {
            result = HttpDoGet.doGet(VersionResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
