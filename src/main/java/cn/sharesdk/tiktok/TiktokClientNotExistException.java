/*
 * Checked exception with a fixed message, reported when the sharing client app is not installed.
 */
package cn.sharesdk.tiktok;

/**
 * 类描述：未安装TikTok客户端时分享报给监听的错误
 */
public class TiktokClientNotExistException extends Exception {
    public TiktokClientNotExistException() {
        super("TikTok client is not installed");
    }
}
