package ua.com.calvino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ua.com.calvino.api.ApiClient;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Account;
import ua.com.calvino.server.ApiServer;
import ua.com.calvino.ui.ActivityMain;
import ua.com.calvino.ui.BaseFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app as it joins itself: the replacement API server on loopback
 * (fresh seed data each test), the manifest's App, and ActivityMain started by Robolectric.
 * Seed accounts (password "secret"): client #1 client@example.com, specialist #2 master@example.com.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

	protected ActivityMain activity;

	@Before
	public void startServer() throws Exception {
		ApiClient.baseUrl = ApiServer.start(0);
	}

	@After
	public void stopServer() {
		ApiServer.stop();
	}

	/** Starts ActivityMain and lets its splash run until the first screen after it is shown. */
	protected ActivityMain startApp() {
		activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitFor(() -> activity.getCurrentScreen() != null && activity.getCurrentScreen() != ActivityMain.Screen.SPLASH);
		return activity;
	}

	/** Starts the app logged in as the given seed account, through the splash's automatic login. */
	protected ActivityMain startAs(String email) {
		App.getCredentialStore().setLogin(email);
		App.getCredentialStore().setPassword("secret");
		startApp();
		waitFor(() -> App.getAppState().account != null);
		return activity;
	}

	protected Account account() {
		return App.getAppState().account;
	}

	/** Runs the main looper, giving the worker threads real time, until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** One step: 10 ms of real time for the requests, then the main looper runs what is due. */
	protected void idle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Waits until the given screen is on top, and returns its fragment with its view made. */
	@SuppressWarnings("unchecked")
	protected <T extends BaseFragment> T screen(ActivityMain.Screen screen) {
		waitFor(() -> activity.getCurrentScreen() == screen && top() != null && top().getView() != null);
		return (T) top();
	}

	/** The fragment of the screen on top of ActivityMain's stack. */
	protected BaseFragment top() {
		ActivityMain.Screen s = activity.getCurrentScreen();
		return s == null ? null : (BaseFragment) activity.getFragmentManager().findFragmentByTag(s.toString());
	}

	protected <T extends View> T view(int id) {
		T v = top().getView().findViewById(id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	protected void click(int id) {
		tap(view(id));
	}

	/** Taps a view as a finger can: once scrolled to, it is enabled, shown and lies wholly inside its window. */
	protected void tap(View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle();
		assertInWindow(v);
		assertTrue("disabled: " + v, v.isEnabled());
		v.performClick();
		idle();
	}

	/** Fails unless the view is shown and its whole rectangle lies inside its window. */
	protected static void assertInWindow(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View window = v.getRootView();
		assertTrue("not inside the window: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0
				&& at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
	}

	/** The dialog now showing (progress dialogs aside), or null. */
	protected AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** The row view at a position of the top screen's list (a RecyclerView), once it is laid out. */
	protected View row(int listId, int position) {
		RecyclerView list = view(listId);
		list.scrollToPosition(position);
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps a row of the top screen's list just after its data changed, before a layout gives it a position again. */
	protected void tapBeforeLayout(int listId, int position) {
		View row = row(listId, position);
		this.<RecyclerView>view(listId).getAdapter().notifyDataSetChanged();
		row.performClick();
		idle();
	}

	/** Answers the image picker the top screen started, as the system picker would, with the image. */
	protected void pick(Uri image) {
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue("no picker started", picker != null && picker.requestCode == 256);
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
		idle();
	}
}
