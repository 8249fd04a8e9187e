package app.setting;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener for the review flow task; it ignores the result.
 */
public final class NoOpReviewListener implements OnCompleteListener
{

    public final ReviewHost  host;

    // The outcome of the review flow is not used.
    @Override
    public final void onComplete(Task task)
    {

    }

    public NoOpReviewListener(ReviewHost host)
    {
        this.host = host;
    }
}
