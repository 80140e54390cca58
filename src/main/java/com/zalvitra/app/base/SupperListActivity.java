/*
 * A single callback taking an activity result's request code, result code and data intent.
 */
package com.zalvitra.app.base;

import android.content.Intent;

public interface SupperListActivity {
	void onSubActivityResult(int requestCode, int resultCode, Intent data);
}
