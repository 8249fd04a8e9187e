/*
 * Continues an in-app review once the request for review details completes. A successful task
 * yields a ReviewInfo, which is passed with the stored activity to launchReviewFlow; a failed task
 * is only logged. The manager, activity and host are fixed at construction, and the host is only
 * handed on to the listener of the launched flow.
 */
package app.setting;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

public final class ReviewFlowListener implements OnCompleteListener
{
    public final ReviewManager reviewManager;
    public final Activity    activity;
    public final ReviewHost  host;

    @Override
    public final void onComplete(Task task)
    {
        ReviewManager reviewManager = this.reviewManager;
        Activity activity = this.activity;
        ReviewHost host = this.host;
        if (task.isSuccessful())
        {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task flowTask = reviewManager.launchReviewFlow(activity, reviewInfo);

            flowTask.addOnCompleteListener(new NoOpReviewListener(host));
        }
        else
        {
            Throwable error = task.getException();
            Log.d("Review Task Failed", error.getMessage());
        }
    }

    public ReviewFlowListener(ReviewManager manager, Activity activity, ReviewHost host)
    {
        this.reviewManager = manager;
        this.activity = activity;
        this.host = host;
    }
}
