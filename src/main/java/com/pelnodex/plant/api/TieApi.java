/*
 * Fetches the tag information as a TieResp with a GET that carries only device=android. Any
 * exception from HttpDoGet.doGet is printed and turned into a null result, so callers must check
 * for null.
 */
package com.pelnodex.plant.api;

import com.pelnodex.plant.data.HttpDoGet;
import com.pelnodex.plant.domain.resp.TieResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 标签接口类
 */
public class TieApi {
//-------------------------------获取标签信息--------------------------------------------------
    public static TieResp getTieData() {

        String path = "http://www.plant-app.example/plantSev/typeTieGet.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("device","android");
        TieResp result = null;
        try {
            result = HttpDoGet.doGet(TieResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
