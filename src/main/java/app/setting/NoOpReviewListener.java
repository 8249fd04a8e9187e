package app.setting;

import g.e.b.c.a.k.r;

/**
 * Completion listener for the review flow task; it ignores the result.
 */
public final class NoOpReviewListener implements g.e.b.c.a.k.a
{

    public final ReviewHost  host;

    // The outcome of the review flow is not used.
    @Override
    public final void a(r task)
    {

    }

    public NoOpReviewListener(ReviewHost host)
    {
        this.host = host;
    }
}
