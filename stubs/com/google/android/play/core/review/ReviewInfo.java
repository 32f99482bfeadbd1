// Stand-in for Play Core 1.x's ReviewInfo: the token of one review flow, made by ReviewManager.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
