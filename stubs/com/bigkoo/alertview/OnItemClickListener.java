/* Stand-in for Bigkoo AlertView's listener (com.bigkoo:alertview, not served). */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position: destructive choices first, then the others; -1 is the cancel button. */
    void onItemClick(Object alertView, int position);
}
