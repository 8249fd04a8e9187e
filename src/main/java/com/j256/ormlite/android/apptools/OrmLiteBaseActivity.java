package com.j256.ormlite.android.apptools;

import android.app.Activity;
import android.os.Bundle;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

/**
 * Provides the setup, access to the database helper, and tear-down of the database. This must be used by all
 * your activities that access the database.
 * 
 * <p>
 * The onCreate() method is called when the activity is launched and this is a good place to do other uses of the
 * helper.
 * </p>
 */
public abstract class OrmLiteBaseActivity<H extends OrmLiteSqliteOpenHelper> extends Activity {

	public volatile H helper;
	public static Logger log = LoggerFactory.getLogger(OrmLiteBaseActivity.class);

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper is taken before super.onCreate, so it is already set when a subclass's
		// onCreate runs after its super call. An existing helper is kept.
		if (helper == null) {
			OrmLiteSqliteOpenHelper newHelper = OpenHelperManager.getHelper(this);
			log.g("{}: got new helper {} from OpenHelperManager", this, newHelper);
			helper = (H) newHelper;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Each getHelper must be matched by one releaseHelper. The local copy exists only so it
		// can be logged after the field is cleared.
		super.onDestroy();
		H local = helper;
		OpenHelperManager.releaseHelper();
		log.g("{}: helper {} was released, set to null", this, local);
		helper = null;
	}

	@Override
	public String toString() {
		// Shows the class name plus a hex hash, which is enough to tell instances apart in the log
		// lines above.
		return getClass().getSimpleName() + "@" + Integer.toHexString(super.hashCode());
	}
}
