/*
 * Chooses the server host list once per process and builds HTTPS endpoint URLs from it. init reads
 * sp_url_type and, through isOnlyURL, game_type and pay_mode, picks a row of encoded hosts,
 * decodes it into mURLS and sets BCoreHttp.mTimeout as a side effect; every host-list getter calls
 * init first. A second path, setLastUrl, records the base of a chosen order-id URL so getOtherUrl,
 * getOrderUrl and getNotifyUrl reuse that same host. mUrlType only has an effect if it is set
 * before the first init.
 */
package com.elvano.bcore.base;

import android.text.TextUtils;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.EncryptUtils;

import java.util.Arrays;
import java.util.Random;

/**
 * 类描述：服务端域名的选择与拼接
 */
public class BCoreUrls {

    private static final String GAME_TYPE_ONLINE = "1";//线上游戏
    private static final String URL_TYPE_CHINA = "1";//china
    private static final String URL_TYPE_FOREIGN = "2";//foreign
    private static final String URL_TYPE_FOREIGN_TW = "3";//foreign tw
    private static final String URL_TYPE_DEBUG = "0";//debug

    /**
     * Milliseconds written to BCoreHttp.mTimeout: 10000 for the two foreign types, 5000 otherwise.
     */
    private static final int URL_TIMEOUT_FOREIGN = 10 * 1000;
    private static final int URL_TIMEOUT_DEFAULT = 5 * 1000;

    // 前缀
    public final String STRING_HTTP = "http://";
    /**
     * Every splice in this class uses this prefix.
     */
    public final String STRING_HTTPS = "https://";
    // 校验url
    public final String CLIENT_VERIFY = "/Api/ClientVerify";
    // 获取 orderid url
    public final String GET_ORDER_ID = "/Api/GetOrderId";
    // 其它 url
    public final String OTHER = "/Api/Other";
    // 支付 url
    public final String ORDER = "/Api/Order";
    // 支付结果回调通知
    public final String NOTIFY = "/Api/Notify/";
    public final String USER_AGREEMENT = "/policy_v4.0";

    /**
     *  DEFAULT  随机选择一组域名
     *  JH       第一组域名
     *  DH       第二组域名
     */
    public static final int URL_TYPE_DEFAULT = 0;
    /**
     * mUrlType selects the row for the China and debug tables: JH takes row 0, DH row 1, DEFAULT a
     * random row.
     */
    public static final int URL_TYPE_DH = 1;
    public static final int URL_TYPE_JH = 2;
    public int mUrlType = URL_TYPE_DEFAULT;

    /**
     * Both rows hold the same two encoded hosts in swapped order, so the row only decides which
     * host comes first in mURLS.
     */
    private static final String[][] URLS_CHINA = {
            {"c3VwZXJzZGsuc3VwZXJzZGsuY24=", "c3VwZXJzZGstZHUuc3VwZXJzZGsuY24="},
            {"c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=", "c3VwZXJzZGsuc3VwZXJzZGsuY24="}
    };

    /**
     * For the foreign types the row is fixed by sp_url_type, 2 taking row 0 and 3 row 1; mUrlType
     * is ignored.
     */
    private static final String[][] URLS_FOREIGN = {
            {"c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t", "c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t"},
            {"c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t", "c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t"}
    };

    /**
     * Debug URL
     */
    private static final String[][] URLS_DEBUG = {
            {"cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=", "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20="},
            {"cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=", "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20="}
    };

    /**
     * Decoded hosts without scheme or path; null until init, and its being non-empty is what stops
     * init from running again.
     */
    private String[] mURLS;
    /**
     * Base URL recorded by setLastUrl; null until then.
     */
    private String mURL;

    /**
     * 是否海外服
     */
    private boolean isForeign = false;

    private static class InstanceImpl {
        private static final BCoreUrls mInstance = new BCoreUrls();
    }

    private BCoreUrls() {
    }

    public static synchronized BCoreUrls getInstance() {
        return InstanceImpl.mInstance;
    }

    private void init() {
        // sp_url_type defaults to 1, which matches none of 2, 3 or 0 and so selects the China
        // branch, as does any other unknown value.
        if (mURLS == null || mURLS.length <= 0) {//init one time in app life
            BCoreLog.d("init url start");
            String urlType = ConfigHandler.getInstance().getConfigInfo("sp_url_type", "1");

            boolean onlyType = isOnlyURL();

            int index = -1;
            if (URL_TYPE_FOREIGN.equals(urlType)) {//外服
                if (onlyType) {
                    mURLS = decodeUrls(new String[]{URLS_FOREIGN[0][0]});
                } else {
                    mURLS = decodeUrls(URLS_FOREIGN[0]);
                }
                BCoreHttp.mTimeout = URL_TIMEOUT_FOREIGN;
                isForeign = true;
            } else if (URL_TYPE_FOREIGN_TW.equals(urlType)) {//外服 tw
                if (onlyType) {
                    // Single-host TW uses URLS_FOREIGN[0][1], the same entry that leads row 1.
                    mURLS = decodeUrls(new String[]{URLS_FOREIGN[0][1]});
                } else {
                    mURLS = decodeUrls(URLS_FOREIGN[1]);
                }
                BCoreHttp.mTimeout = URL_TIMEOUT_FOREIGN;
                isForeign = true;
            } else if (URL_TYPE_DEBUG.equals(urlType)) {//DEBUG
                if (onlyType) {
                    mURLS = decodeUrls(new String[]{URLS_DEBUG[0][0]});
                } else {
                    // mUrlType must be one of the three constants; any other value leaves index at
                    // -1 and the row lookup throws.
                    if (mUrlType == URL_TYPE_DEFAULT) {
                        Random random = new Random();
                        index = random.nextInt(2);
                    } else {
                        if (mUrlType == URL_TYPE_JH) {
                            index = 0;
                        } else if (mUrlType == URL_TYPE_DH) {
                            index = 1;
                        }
                    }
                    mURLS = decodeUrls(URLS_DEBUG[index]);
                }
                if (mURLS != null) {
                    LogUtils.d("debug urls:" + Arrays.toString(mURLS));
                }
                BCoreHttp.mTimeout = URL_TIMEOUT_DEFAULT;
                isForeign = false;
            } else {//国内
                if (onlyType) {
                    mURLS = decodeUrls(new String[]{URLS_CHINA[0][0]});
                } else {
                    if (mUrlType == URL_TYPE_DEFAULT) {
                        Random random = new Random();
                        index = random.nextInt(2);
                    } else {
                        if (mUrlType == URL_TYPE_JH) {
                            index = 0;
                        } else if (mUrlType == URL_TYPE_DH) {
                            index = 1;
                        }
                    }
                    mURLS = decodeUrls(URLS_CHINA[index]);
                }
                if (mURLS != null) {
                    LogUtils.d("china urls:" + Arrays.toString(mURLS));
                }
                isForeign = false;
                BCoreHttp.mTimeout = URL_TIMEOUT_DEFAULT;
            }

            BCoreLog.v(isForeign + ": " + mURLS);
            BCoreLog.d("init url end");
        }
    }

    public boolean isOnlyURL() {
        // Single host when game_type is anything but 1, or when it is 1 and pay_mode is 2; for
        // example game_type 1 with pay_mode 1 gives false and the full two-host row. Config is
        // read again on each call.
        boolean onlyType = false;

        String gameType = ConfigHandler.getInstance().getConfigInfo("game_type", "1");

        if (!GAME_TYPE_ONLINE.equals(gameType)) {//离线游戏
            onlyType = true;
            BCoreLog.v("单域名");
        } else {//线上
            String payMode = ConfigHandler.getInstance().getConfigInfo("pay_mode", "1");
            if ("2".equals(payMode)) {//单域名
                onlyType = true;
                BCoreLog.v("单域名");
            }
        }

        return onlyType;
    }

    /**
     * True only after init chose sp_url_type 2 or 3.
     */
    public boolean isForeign() {
        init();
        return isForeign;
    }

    public String[] getUrls() {
        init();
        return mURLS;
    }

    public String[] getLoginVerifyUrls() {//登录校验的域名
        init();
        return spliceUrls(mURLS, STRING_HTTPS, CLIENT_VERIFY);
    }

    public String[] getOrderIDUrls() {//获取OrderID的域名
        init();
        return spliceUrls(mURLS, STRING_HTTPS, GET_ORDER_ID);
    }

    public String[] getOtherUrls() {//登出以及其他回调的域名
        init();
        return spliceUrls(mURLS, STRING_HTTPS, OTHER);
    }

    public String[] getOrderUrls() {//支付校验的域名
        init();
        return spliceUrls(mURLS, STRING_HTTPS, ORDER);
    }

    public String[] getHttpUrls() {//域名
        init();
        return spliceUrls(mURLS, STRING_HTTPS, null);
    }

    public String[] getHttpsUrls() {//域名
        init();
        return spliceUrls(mURLS, STRING_HTTPS, null);
    }

    /**
     * Does not call init; null until setLastUrl has accepted a URL.
     */
    public String getlastUrl() {//setLastUrl 后的基础域名
        return mURL;
    }

    /**
     * 生成orderid时，设置基础URL，后面addXXXUrl使用
     *
     * @param url
     */
    public void setLastUrl(String url) {
        if (url != null && url.contains(GET_ORDER_ID)) {
            int index = url.indexOf(GET_ORDER_ID);
            if (index > -1) {
                mURL = url.substring(0, index);
            }
        }
    }

    public String getOtherUrl() {//domain+port+/Api/Other
        return TextUtils.isEmpty(mURL) ? null : (mURL + OTHER);
    }

    public String getOrderUrl() {//domain+port+/Api/Order
        return TextUtils.isEmpty(mURL) ? null : (mURL + ORDER);
    }

    public String getNotifyUrl() {//domain+port+/Api/Notify/
        return TextUtils.isEmpty(mURL) ? null : (mURL + NOTIFY);
    }


    public String getFirstUrl() {
        // Does not call init, so it returns null until a getter that calls init has run; the value
        // is a bare host without scheme.
        return (null != mURLS && mURLS.length > 0) ? mURLS[0] : null;
    }

    private String[] spliceUrls(String[] urls, String prefix, String suffix) {
        if (prefix == null) prefix = "";
        if (suffix == null) suffix = "";

        String[] new_urls = new String[urls.length];
        for (int i = 0, size = urls.length; i < size; ++i) {
            new_urls[i] = prefix + urls[i] + suffix;
        }
        return new_urls;
    }

    /**
     * Returns null for null input; each entry is decoded on its own via
     * EncryptUtils.deBase64fromString.
     */
    private String[] decodeUrls(String[] encodedUrls) {
        String[] urls = null;
        if (encodedUrls != null) {
            urls = new String[encodedUrls.length];
            for (int i = 0, size = encodedUrls.length; i < size; ++i) {
                urls[i] = EncryptUtils.deBase64fromString(encodedUrls[i]);
            }
        }

        return urls;
    }

    /**
     * 用户协议网址
     *
     * @return
     */
    public String[] getUserAgreementUrls() {
        // One agreement URL per host, in the same order as mURLS.
        init();
        return spliceUrls(mURLS, STRING_HTTPS, USER_AGREEMENT);
    }
}
