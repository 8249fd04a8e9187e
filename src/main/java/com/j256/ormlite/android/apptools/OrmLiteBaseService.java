package com.j256.ormlite.android.apptools;

import android.app.Service;

/**
 * Provides the setup, access to the database, and tear-down. This must be used by all your services that access the
 * database.
 * 
 * <p>
 * The onCreate() method is called when the service is created and this is a good place to do other uses of the helper.
 * </p>
 */
public abstract class OrmLiteBaseService<H extends OrmLiteSqliteOpenHelper> extends Service {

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
	public void onCreate() {
		// Acquired before super.onCreate so subclasses can use it once their super call returns.
		if (helper == null) {
			helper = (H) OpenHelperManager.getHelper(this);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseHelper();
	}
}
