/*
 * Shows one order-list fragment chosen by the intent's Source extra: 1 gives PayShopFragment, 2
 * SendShopFragment, 3 ReceiverShopFragment and 4 CommentShopFragment. The choice is made once in
 * onCreate through a single fragment transaction.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ui.me.fragment.CommentShopFragment;
import com.zalvitra.app.ui.me.fragment.PayShopFragment;
import com.zalvitra.app.ui.me.fragment.ReceiverShopFragment;
import com.zalvitra.app.ui.me.fragment.SendShopFragment;
import com.zalvitra.app.ioc.view.annotation.ContentView;

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseFinishActivity{
	private int source;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing Source extra defaults to 1.
		source = getIntent().getIntExtra("Source", 1);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// A value outside 1 to 4 adds no fragment, so the committed transaction is empty.
		switch (source) {
		case 1:
			fragmentTransaction.replace(android.R.id.tabcontent, new PayShopFragment());
			break;
		case 2:
			fragmentTransaction.replace(android.R.id.tabcontent, new SendShopFragment());
			break;
		case 3:
			fragmentTransaction.replace(android.R.id.tabcontent, new ReceiverShopFragment());
			break;
		case 4:
			fragmentTransaction.replace(android.R.id.tabcontent, new CommentShopFragment());
			break;
		}
		// The transaction is committed once for whichever fragment was chosen.
		fragmentTransaction.commit();
	}
}
