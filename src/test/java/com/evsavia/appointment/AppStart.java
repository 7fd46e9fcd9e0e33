package com.evsavia.appointment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: Robolectric plays the host. It creates the Application
 * from the manifest, launches the launcher activity (or -Dapp.activity=ClassName), lets the main
 * looper run so the start chain goes on, follows each activity that the shown one starts, and
 * prints the screen shown and its visible texts. -Dapp.seconds sets how long it runs (default 20),
 * -Dapp.png=FILE writes a picture of the last screen, -Dapp.tap=TEXT taps, as a user would, the
 * first view showing that text once it shows (e.g. the welcome page's button). Surefire leaves it
 * out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent intent;
		String name = System.getProperty("app.activity");
		if (name != null && !name.isEmpty()) {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
					name.contains(".") ? name : "com.evsavia.appointment.activity." + name);
		} else {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Activity shown = start(intent);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 20);
		String tap = System.getProperty("app.tap", "");
		while (System.currentTimeMillis() < end) {
			View target = tap.isEmpty() ? null : TestSupport.findByText(shown.getWindow().getDecorView(), tap);
			if (target != null) {
				System.out.println("TAP " + tap);
				target.performClick();
				tap = "";
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(50);
			Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
			if (next == null) {
				next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				shown = start(next);
			}
		}
		System.out.println("SCREEN " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "  ");
		String png = System.getProperty("app.png");
		if (png != null && !png.isEmpty()) {
			View root = shown.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("PNG " + png);
		}
	}

	private Activity start(Intent intent) throws ClassNotFoundException {
		System.out.println("START " + intent.getComponent().getClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
