// Part of the Robolectric host: does what Android does between the app's screens — starts the activity an
// intent names, keeps the back stack, hands results back, lets the app's worker threads finish and runs the
// main looper; and what a user does — taps a view by its text, reads the screen, takes a picture of it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvitra.app.base.BaseTaskPool;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class Host {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> callers = new ArrayList<>();

	/** Starts the app from its launcher activity, as the launcher does. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(intent, null);
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Presses back on the top screen, then lets the app settle. */
	public Activity back() {
		top().onBackPressed();
		return settle();
	}

	/** Runs the app until nothing is left to do: worker threads, the main looper, started and finished activities. */
	public Activity settle() {
		for (int round = 0; round < 200; round++) {
			waitForWorkers();
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() == null) {
				outside(next);
				continue;
			}
			if (next != null) {
				start(next, top());
				continue;
			}
			if (!finishOne()) {
				waitForWorkers();
				ShadowLooper.idleMainLooper();
				if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && !anyFinishing()) {
					relayout();
					return top();
				}
			}
		}
		throw new IllegalStateException("the app does not settle");
	}

	/** Lays out again a shown list that has items but no rows: its layout was asked for while a layout ran (filled from another list's getView). */
	private void relayout() {
		if (top() != null && relayout(top().getWindow().getDecorView())) {
			ShadowLooper.idleMainLooper();
		}
	}

	private static boolean relayout(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && ((AdapterView<?>) v).getAdapter().getCount() > 0
				&& ((AdapterView<?>) v).getChildCount() == 0 && v.getHeight() > 0) {
			v.requestLayout();
			return true;
		}
		boolean asked = false;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				asked |= relayout(((ViewGroup) v).getChildAt(i));
			}
		}
		return asked;
	}

	private boolean anyFinishing() {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().isFinishing()) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Activity caller) {
		// An intent without a component is only recorded in outside, never started. Android would
		// resolve it to a matching activity, possibly one in another app.
		if (intent.getComponent() == null) {
			outside(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The found activity is kept and gets onNewIntent. In standard launch mode without
		// FLAG_ACTIVITY_SINGLE_TOP, Android instead finishes and recreates it.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() > i + 1) {
						remove(stack.size() - 1);
					}
					stack.get(i).newIntent(intent).resume();
					return;
				}
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		callers.add(intent);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private boolean finishOne() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing()) {
				Intent started = callers.get(i);
				Intent result = copy(shadowOf(a).getResultIntent());
				remove(i);
				if (i > 0 && i == stack.size()) {
					Activity below = stack.get(i - 1).get();
					shadowOf(below).receiveResult(started, shadowOf(a).getResultCode(), result);
					stack.get(i - 1).restart().start().resume();
				}
				return true;
			}
		}
		return false;
	}

	/** A result crosses processes on Android: the caller gets a copy of its extras, taken before the sender is destroyed. */
	private static Intent copy(Intent in) {
		if (in == null) {
			return null;
		}
		Parcel p = Parcel.obtain();
		try {
			in.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	private void remove(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		callers.remove(i);
		try {
			c.pause().stop().destroy();
		} catch (RuntimeException e) {
			// already past that state
		}
	}

	/** The app's task pool, counted: a task is pending from execute() until it has run. */
	private static class CountedPool extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		CountedPool() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable task) {
			pending.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable t) {
			pending.decrementAndGet();
		}
	}

	public Host() {
		if (!(ReflectionHelpers.getStaticField(BaseTaskPool.class, "taskPool") instanceof CountedPool)) {
			ReflectionHelpers.setStaticField(BaseTaskPool.class, "taskPool", new CountedPool());
		}
		// the app's AsyncTasks run on the counted pool too, so settling waits for them
		ShadowPausedAsyncTask.overrideExecutor(ReflectionHelpers.getStaticField(BaseTaskPool.class, "taskPool"));
	}

	/** Intents for apps outside this one (dialer, SMS, map…), in order; the camera is answered with a photo. */
	public final List<Intent> outside = new ArrayList<>();

	private void outside(Intent intent) {
		outside.add(intent);
		// Android would start a camera app. Here a 64×48 JPEG is written to EXTRA_OUTPUT at once,
		// and RESULT_OK comes back without leaving the app.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
			c.pause().stop();
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.rgb(200, 120, 40));
			try (FileOutputStream file = new FileOutputStream(out.getPath())) {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent());
			c.restart().start().resume();
		}
	}

	/** Clicks the view that shows this text in the popup window shown last (itself, not as a list row), then lets the app settle. */
	public Activity tapPopup(String text) {
		View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" in the popup");
		}
		v.performClick();
		return settle();
	}

	/** Lets the app's task pool finish what it was given, then delivers its messages. */
	public static void waitForWorkers() {
		Object pool = ReflectionHelpers.getStaticField(BaseTaskPool.class, "taskPool");
		for (int i = 0; i < 3000; i++) {
			ShadowLooper.idleMainLooper();
			if (!(pool instanceof CountedPool) || ((CountedPool) pool).pending.get() == 0) {
				ShadowLooper.idleMainLooper();
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Taps the view that shows this text (a list row by its item click, unless the row has its own listener), then lets the app settle. */
	public Activity tap(String text) {
		return tap(top().getWindow().getDecorView(), text);
	}

	/** Taps the view that shows this text inside the shown view with this id (e.g. one tab's list). */
	public Activity tap(int id, String text) {
		return tap(view(id), text);
	}

	/** Taps the view that shows this text inside root (e.g. a dialog's or pop-up's content). */
	public Activity tapIn(View root, String text) {
		return tap(root, text);
	}

	public Activity tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts());
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			if (row.isClickable()) {
				break;
			}
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !row.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			if (!list.performItemClick(row, position, list.getItemIdAtPosition(position))) {
				row.performClick(); // a row that listens for its own clicks
			}
		} else {
			row.performClick();
		}
		return settle();
	}

	/** The content of the popup window shown last, while it shows; else null. */
	public View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w != null && w.isShowing() ? w.getContentView() : null;
	}

	/** Long-presses the view that shows this text (or its clickable row), then lets the app settle. */
	public Activity longTap(String text) {
		View v = find(top().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts());
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isLongClickable()) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !row.isLongClickable()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		} else {
			row.performLongClick();
		}
		return settle();
	}

	/** Taps the view that shows this text in the latest shown dialog, then lets the app settle. */
	public Activity dialogTap(String text) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no shown dialog shows \"" + text + "\"");
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		return settle();
	}

	/** Clicks the nearest clickable view around this text (a list row with its own click listener), then lets the app settle. */
	public Activity press(String text) {
		View v = find(top().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts());
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		return settle();
	}

	/** Settles until the condition holds (work the app hands to threads of its own, e.g. a pay SDK's), for two seconds at most. */
	public Activity until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			settle();
		}
		return top();
	}

	/** Lets ms of time pass on the main looper, so delayed messages run, then lets the app settle. */
	public Activity pass(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		return settle();
	}

	/** The shown view with this id on the top screen (tab pages included). */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		return (T) find(top().getWindow().getDecorView(), id);
	}

	private static View find(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the shown field with this id. */
	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** Clicks the shown view with this id, then lets the app settle. */
	public Activity click(int id) {
		View v = view(id);
		if (v == null) {
			throw new AssertionError("no view " + top().getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
		}
		v.performClick();
		return settle();
	}

	/** The shown view with this text; a field the user types into only when nothing else shows it. */
	public static View find(View v, String text) {
		View found = find(v, text, false);
		return found != null ? found : find(v, text, true);
	}

	private static View find(View v, String text, boolean fields) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && (fields || !(v instanceof android.widget.EditText)) && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text, fields);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the top screen shows, in layout order. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(top().getWindow().getDecorView(), out);
		return out;
	}


	/** The content of the dialog shown last. */
	public View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The texts shown inside the shown view with this id. */
	public List<String> texts(int id) {
		List<String> out = new ArrayList<>();
		collect(view(id), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the top window into a PNG file, once what moves on it (a pager turning to the chosen tab) has ended. */
	public void picture(String path) throws Exception {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
