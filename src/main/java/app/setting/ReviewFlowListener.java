package app.setting;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import g.e.b.c.a.h.f_2;
import g.e.b.c.a.h.g_2;
import g.e.b.c.a.k.n;
import g.e.b.c.a.k.r;

/**
 * Success-or-failure callback on the review-info request. On success it starts the review flow and
 * ignores its outcome; on failure it only logs.
 */
public final class ReviewFlowListener implements g.e.b.c.a.k.a
{
    public final g.e.b.c.a.h.b host;
    public final Activity    activity;
    public final ReviewHost  host2;

    @Override
    public final void a(r task)
    {
        g.e.b.c.a.h.b reviewManager = this.host;
        Activity activity = this.activity;
        ReviewHost host = this.host2;
        if (task.e())
        {
            ReviewInfo reviewInfo = (ReviewInfo) task.d();
            g_2 managerImpl = (g_2) reviewManager;
            Intent intent;
            r flowTask;
            // When reviewInfo.b() is true, no activity is started and a fresh task stands in for
            // the flow result.
            if (reviewInfo.b())
            {
                flowTask = new r();
                flowTask.g(null);
            }
            else
            {
                intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.a());
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                n resultSource = new n();
                // flowTask is taken from the same resultSource that the receiver wraps, so both
                // refer to one result holder.
                intent.putExtra("result_receiver", new f_2(managerImpl.b, resultSource));
                activity.startActivity(intent);
                flowTask = resultSource.a;
            }

            // Both branches end with a task in flowTask, so the listener is attached on every
            // success path.
            flowTask.a(new NoOpReviewListener(host));
        }
        else
        {
            Throwable error = task.c();
            Log.d("Review Task Failed", error.getMessage());
        }
    }

    public ReviewFlowListener(g.e.b.c.a.h.b manager, Activity activity, ReviewHost host)
    {
        this.host = manager;
        this.activity = activity;
        this.host2 = host;
    }
}
