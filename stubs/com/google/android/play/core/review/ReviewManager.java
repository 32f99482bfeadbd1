// Stand-in for Play Core 1.x's ReviewManager: a plain store whose review flow is granted and
// completes at once (the user "closes" the review card).
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow shown for " + activity.getPackageName());
        return new Task<>(reviewInfo != null, null);
    }
}
