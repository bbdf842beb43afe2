/*
 * The start harness: runs the app on Robolectric as a phone would. It starts the maker's server stand-in, boots the
 * phone stand-in, switches the scooter stand-in on (it answers each search), taps the app's icon (splashActivity from
 * the launcher), lets the app run, then prints what the screen it reaches shows. Run by the README's start command; -Dscreenshot=FILE.png also saves a picture of it.
 */
package standin;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		MakerServer server = MakerServer.start();
		try {
			Phone phone = Phone.boot();
			Scooter scooter = Scooter.on("AA:BB:CC:DD:EE:01", "Scooter-01", "123456");
			phone.launch();
			for (long t = 0; t < Long.getLong("start.ms", 5000); t += 500) {
				if (!shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()) scooter.advertise();
				phone.settle(500);
			}
			System.out.println("Screen: " + phone.describe());
			String shot = System.getProperty("screenshot");
			if (shot != null) {
				phone.screenshot(new File(shot));
				System.out.println("Screenshot: " + shot);
			}
		} finally {
			server.stop();
		}
	}
}
