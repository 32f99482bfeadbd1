/*
 * Single-method callback that ReportHandler.httpRequest invokes, possibly from a network thread.
 */
package com.elvano.analysis.callback;

/**
 * GET 请求的应答正文，失败时为 ""
 */
public interface OnHttpRequestCallback {
    void onResult(String result);
}
