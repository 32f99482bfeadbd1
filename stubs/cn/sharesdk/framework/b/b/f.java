// Stand-in for ShareSDK's share-statistics record (the SDK is not served); f.a is the shared content a
// platform reports, which the TikTok platform never fills.
package cn.sharesdk.framework.b.b;

public class f {
    public static class a {
    }
}
