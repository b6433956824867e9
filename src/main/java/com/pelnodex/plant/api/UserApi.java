/*
 * Wraps the user endpoints: requesting a code for a phone number, logging in with that code,
 * reading and changing profile data, and uploading images. Each static method builds a new
 * parameter map, adds device=android, and calls HttpDoGet, HttpDoPost.doImagePost or
 * HttpDoPost.doPost on a fixed endpoint. No state is kept between calls. Any exception is printed
 * and the method returns null.
 */
package com.pelnodex.plant.api;

import com.pelnodex.plant.activity.domain.Code;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.data.HttpDoGet;
import com.pelnodex.plant.data.HttpDoPost;
import com.pelnodex.plant.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关接口类
 */
public class UserApi {
    //    获取验证码

    public static Code getCode(String phone) {
        String path = "http://www.plant-app.example/plantSev/code.php";
        Map<String, String> param = new HashMap<String, String>();
        // The phone value is put as given, so a null stays null in the map.
        param.put("phone", phone);
        param.put("device","android");
        Code result = null;
        try {
            result = HttpDoGet.doGet(Code.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    // 验证登录 判断注册
    public static User validate(String phone, String code, String ccId) {

        // Sends phone, the code and ccId together; the returned User is the result of the login
        // check.
        String path = "http://www.plant-app.example/plantSev/phoneLogin.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);
        param.put("code", code);
        param.put("ccId", ccId);
        param.put("device","android");
        User result = null;
        try {
            result = HttpDoGet.doGet(User.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

//--------------------------------获取人员信息--user userId--------userinfo-----------------------------
 public static User getUserInfo(String userId) {

    // Needs only userId and no token.
    String path = "http://www.plant-app.example/plantSev/getUserInfo.php";
    Map<String, String> param = new HashMap<String, String>();
    param.put("userId", userId);
    param.put("device","android");
    User result = null;
    try {
        result = HttpDoGet.doGet(User.class, path, param);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return result;
}

// ------------------------------------------上传图片--------------------------------------------
 public static String upImage(String image_data,String name) {
        String path = "http://www.plant-app.example/plantSev/upImage.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("name", name);
        param.put("data", image_data);
        param.put("device","android");
        String result = null;
        try {
            // The upload returns the server reply as a raw String rather than a parsed object.
            result = HttpDoPost.doImagePost(path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //---------------------------------------更改资料----------------------------

    public static User updateUserInfo(String userId, String token, String imageUrl, String name,
                                          String sex, String sign) {
        String path = "http://www.plant-app.example/plantSev/userInfoChange.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("token", token);
        // Optional fields are added only when StringUtil.isEmpty says they are not empty, so
        // passing null or empty for name, for example, leaves that field out of the request.
        if (!StringUtil.isEmpty(imageUrl)) {
            param.put("imageUrl", imageUrl);
        }
        if (!StringUtil.isEmpty(name)) {
            param.put("name", name);
        }
        if (!StringUtil.isEmpty(sex)) {
            param.put("sex", sex);
        }
        if (!StringUtil.isEmpty(sign)) {
            param.put("sign", sign);
        }
        // device is added after the optional fields, so it is present whichever of them were left
        // out.
        param.put("device","android");
        User result = null;
        try {
            // The changed profile comes back as a User through the GET helper, or null on any
            // exception.
            result = HttpDoGet.doGet(User.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //-------------------------------------上传店铺图片--------------------------------------
    public static String upImageProduct(String image_data,String name) {
        // Same request shape as upImage, with name and data put as given, but sent to the product
        // image endpoint.
        String path = "http://www.plant-app.example/plantSev/upImageProduct.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("name", name);
        param.put("data", image_data);
        param.put("device","android");
        String result = null;
        try {
            result = HttpDoPost.doImagePost(path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
