/*
 * Wraps the product endpoints of the plant service as static calls. Each call builds a fresh
 * string-to-string parameter map, adds device=android, and passes it with a fixed endpoint and a
 * response class to HttpDoGet.doGet or HttpDoPost.doPost, which return the typed response. The
 * class keeps no state between calls and needs no call order; user-scoped calls take userId and
 * token from the caller each time. Every method catches any exception from the transport, prints
 * its stack trace and returns null, so callers must treat null as a failed request. Numbers are
 * sent as decimal text, so begin 20 and count 10 go out as "20" and "10".
 */
package com.pelnodex.plant.api;

import com.pelnodex.plant.data.HttpDoGet;
import com.pelnodex.plant.data.HttpDoPost;
import com.pelnodex.plant.domain.resp.BaseResp;
import com.pelnodex.plant.domain.resp.CollectResp;
import com.pelnodex.plant.domain.resp.ProductCommentResp;
import com.pelnodex.plant.domain.resp.ProductResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品相关接口
 */
public class ProductApi {
//-------------------------------------获取商品列表数据----------------------------------------------
    public static ProductResp getCommodityData(int begin, int count) {
        // begin and count are forwarded unchanged with no range check, so zero or negative values
        // reach the server as they are.
        String path = "http://203.0.113.10/plantSev/productLatestList.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("begin", String.valueOf(begin));
        param.put("count", String.valueOf(count));
        param.put("device","android");
        // Stays null unless doGet returns normally, which is how a failure reaches the caller.
        ProductResp result = null;
        try {
            // The class argument tells doGet which response type to produce.
            result = HttpDoGet.doGet(ProductResp.class, path, param);
        } catch (Exception e) {
            // The exception is swallowed here: the stack trace is printed and the method falls
            // through to return null.
            e.printStackTrace();
        }
        return result;
    }

    //-----------------------------------获取首页商品列表-------------------------------------------
    public static ProductResp getproductListData(String type,int sort,int begin, int count) {
        String path = "http://203.0.113.10/plantSev/productList.php";
        Map<String, String> param = new HashMap<String, String>();
        // String.valueOf on a String passes it through, but a null reference becomes the
        // four-letter text "null", so a missing type is sent as that word rather than left out.
        param.put("type", String.valueOf(type));
        // sort is an int and goes out as its decimal text, for example 2 becomes "2".
        param.put("sort", String.valueOf(sort));
        param.put("begin", String.valueOf(begin));
        param.put("count", String.valueOf(count));
        param.put("device","android");
        ProductResp result = null;
        try {
            result = HttpDoGet.doGet(ProductResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //------------------------------------获取商品评论接口------------------------------------
    public static ProductCommentResp getProductComment(String productId, int begin, int count) {
        String path = "http://203.0.113.10/plantSev/commentProductList.php";
        Map<String, String> param = new HashMap<String, String>();
        // A null productId is sent as the text "null" by the same String.valueOf rule.
        param.put("productId", String.valueOf(productId));
        param.put("begin", String.valueOf(begin));
        param.put("count", String.valueOf(count));
        param.put("device","android");
        ProductCommentResp result = null;
        try {
            result = HttpDoGet.doGet(ProductCommentResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //---------------------------------------商品相关评论--------------------------------------------
    public static BaseResp doComment(String userId, String token, String toUserId,
                                          String productId, String comment) {
        // This write goes through the GET helper like the reads; only a BaseResp comes back, so
        // callers read the outcome from its fields.
        String path = "http://203.0.113.10/plantSev/commentProduct.php";
        Map<String, String> param = new HashMap<String, String>();
        // userId and token must come from the caller's signed-in state; they are sent with each
        // request and never stored here.
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("toUserId", String.valueOf(toUserId));
        param.put("productId", String.valueOf(productId));
        param.put("comment", String.valueOf(comment));
        param.put("device","android");
        BaseResp result = null;
        try {
            result = HttpDoGet.doGet(BaseResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
   //--------------------------------------商品判断是否收藏--------------------------------------------
    public static CollectResp collectOr(String userId,String token, String productId) {
        // Returns a CollectResp rather than a BaseResp, so the caller gets the collect state for
        // this user and product.
        String path = "http://203.0.113.10/plantSev/collectionProductJudge.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("productId", String.valueOf(productId));
        param.put("device","android");
        CollectResp result = null;
        try {
            result = HttpDoGet.doGet(CollectResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
//---------------------------------------评论标为已读--------------------------------------------
    public static BaseResp getCommentOk(String userId, String token, String productId) {
        // Uses the same three identity fields as collectOr but returns a plain BaseResp.
        String path = "http://203.0.113.10/plantSev/commentReadOk.php?";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("productId", String.valueOf(productId));
        param.put("device","android");
        BaseResp result = null;
        try {
            result = HttpDoGet.doGet(BaseResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //---------------------------------------------收藏商品-----------------------------------------
    public static BaseResp collectProduct(String userId,String token, String productId, int type) {
        String path = "http://203.0.113.10/plantSev/collectionProduct.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("productId", String.valueOf(productId));
        // type is passed through as decimal text and is not checked here, so any int value reaches
        // the server.
        param.put("type", String.valueOf(type));
        param.put("device","android");
        BaseResp result = null;
        try {
            result = HttpDoGet.doGet(BaseResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

//----------------------------------------获取收藏的商品列表数据-------------------------------------------

    public static ProductResp getCollectproductListData(String userId, String token, int begin, int count) {
        // The same begin/count paging as the other list calls, scoped by userId and token.
        String path = "http://203.0.113.10/plantSev/collectionProductUser.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("begin", String.valueOf(begin));
        param.put("count", String.valueOf(count));
        param.put("device","android");
        ProductResp result = null;
        try {
            result = HttpDoGet.doGet(ProductResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //----------------------------------------获取个人发布商品列表------------------------------------
    public static ProductResp getPublicproductListData(String userId, int begin, int count) {
        // Only userId identifies the owner here, and no token is sent.
        String path = "http://203.0.113.10/plantSev/productWithUser.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("begin", String.valueOf(begin));
        param.put("count", String.valueOf(count));
        param.put("device","android");
        ProductResp result = null;
        try {
            result = HttpDoGet.doGet(ProductResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
   //-----------------------------------------发布精选----------------------------------------
    public static BaseResp publicProduct(String userId, String token, String type,String title,
                                         String contentArray) {
        // Sent with HttpDoPost instead of the GET helper, so the parameters go in the request
        // body.
        String path = "http://203.0.113.10/plantSev/sendProduct.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("type", String.valueOf(type));
        param.put("title", String.valueOf(title));
        // content is always sent blank; the body of the entry travels in contentArray, which is
        // passed through as the caller built it.
        param.put("content", String.valueOf(""));
        param.put("contentArray", String.valueOf(contentArray));
        param.put("device","android");
        BaseResp result = null;
        try {
            result = HttpDoPost.doPost(BaseResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //---------------------------------------编辑精选-------------------------------------
    public static BaseResp editProduct(String userId, String token, String productId,String title,
                                         String contentArray) {
        // Same fields as publicProduct, except productId picks the entry to edit in place of type.
        String path = "http://203.0.113.10/plantSev/productEdit.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(userId));
        param.put("token", String.valueOf(token));
        param.put("productId", String.valueOf(productId));
        param.put("title", String.valueOf(title));
        param.put("content", String.valueOf(""));
        param.put("contentArray", String.valueOf(contentArray));
        param.put("device","android");
        BaseResp result = null;
        try {
            result = HttpDoPost.doPost(BaseResp.class, path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //-------------------------------------上传图片--------------------------------------
    public static String upImageProduct(String image_data,String name) {
        String path = "http://203.0.113.10/plantSev/upImageProduct.php";
        Map<String, String> param = new HashMap<String, String>();
        // name and data are put without String.valueOf, so a null here stays null in the map
        // rather than becoming "null".
        param.put("name", name);
        param.put("data", image_data);
        // Writes the whole image_data string to standard output before the upload.
        System.out.print("image_data:"+image_data);
        param.put("device","android");
        String result = null;
        try {
            // doImagePost returns a raw String, not a parsed response object, and that String is
            // returned to the caller as it is.
            result = HttpDoPost.doImagePost(path, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
