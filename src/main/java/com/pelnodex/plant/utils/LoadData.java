package com.pelnodex.plant.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载显示效果
 */
public class LoadData {
    /**
     * 等待加载
     * @param loadView
     * @param loading
     * @param load_over
     */
    public static void loading(View loadView,LinearLayout loading,TextView load_over){
        // Shows the spinner and hides the end text; loadOver does the reverse, and both keep
        // loadView visible.
        loadView.setVisibility(View.VISIBLE);//加载数据view
        loading.setVisibility(View.VISIBLE);//加载动画
        load_over.setVisibility(View.GONE);//加载结束
    }

    /**
     * 隐藏加载view
     * @param loadView
     */
    public static void invisibleLoadView(View loadView){
        loadView.setVisibility(View.GONE);
    }

    /**
     * 加载结束
     * @param loadView
     * @param loading
     * @param load_over
     */
    public static void loadOver(View loadView,LinearLayout loading,TextView load_over){
        loadView.setVisibility(View.VISIBLE);////加载数据view
        loading.setVisibility(View.GONE);//加载动画
        load_over.setVisibility(View.VISIBLE);//加载结束
    }
}
