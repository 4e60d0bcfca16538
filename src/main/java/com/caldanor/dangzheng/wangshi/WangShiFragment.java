package com.caldanor.dangzheng.wangshi;

import com.caldanor.dangzheng.webview.WebViewFragment;

/**
 * 网事栏目：和网页栏目一样打开栏目地址（column.url）
 */
public class WangShiFragment extends WebViewFragment {
}
