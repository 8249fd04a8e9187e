package com.j256.ormlite.android.apptools;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * Provides the setup, access to the database, and tear-down. This must be used by all your tab activities that access
 * the database.
 * 
 * <p>
 * The onCreate() method is called when the activity is launched and it is a good place to do other uses of the helper.
 * </p>
 */
public abstract class OrmLiteBaseTabActivity<H extends OrmLiteSqliteOpenHelper> extends TabActivity {

	public volatile H helper;

	/**
	 * Release the helper that was previously acquired.
	 */
	public void releaseHelper() {
		// Pairs with the getHelper in onCreate. The field is cleared so the released helper is not
		// used again.
		OpenHelperManager.releaseHelper();
		helper = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Acquired before super.onCreate so it is ready for the subclass's onCreate. A helper that
		// is already set is kept.
		if (helper == null) {
			helper = (H) OpenHelperManager.getHelper(this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseHelper();
	}
}
