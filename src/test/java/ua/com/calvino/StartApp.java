package ua.com.calvino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ua.com.calvino.api.ApiClient;
import ua.com.calvino.application.App;
import ua.com.calvino.server.ApiServer;
import ua.com.calvino.ui.ActivityMain;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): starts the replacement API server on loopback, points the
 * app at it, lets Robolectric create the manifest's App and ActivityMain and run the app's own
 * start, and writes a PNG of each screen it shows into target/, printing the screen's name.
 * With -Dcalvino.login=... -Dcalvino.password=... the credentials are stored first, so the start
 * logs in by itself. Not a test: surefire runs it only when asked (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiClient.baseUrl = ApiServer.start(0);
		if (null != System.getProperty("calvino.login")) {
			App.getCredentialStore().setLogin(System.getProperty("calvino.login"));
			App.getCredentialStore().setPassword(System.getProperty("calvino.password"));
		}
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ActivityMain.Screen shown = null;
		int n = 0;
		// Runs the main looper on in 20 ms steps, each after 20 ms of real time for the requests.
		// A screen is saved when it comes up, and saved again after 0.5 s and 1.5 s on top for what
		// its requests brought; the run ends 4 s after the last change, or after 30 s.
		for (int step = 0, still = 0; step < 1500 && still < 200; step++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			ActivityMain.Screen now = activity.isFinishing() ? null : activity.getCurrentScreen();
			still = now == shown ? still + 1 : 0;
			shown = now;
			if (null != now && (0 == still || 25 == still || 75 == still)) {
				View v = activity.getWindow().getDecorView();
				Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(b));
				File f = new File("target", "screen-" + (0 == still ? ++n : n) + "-" + now + ".png");
				f.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(f)) {
					b.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				if (0 == still) {
					System.out.println("Screen " + n + ": " + now + " -> " + f);
				}
			}
		}
		ApiServer.stop();
	}
}
