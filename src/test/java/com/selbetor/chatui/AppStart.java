/*
 * Boots the app's launcher activity against a PlatformStubServer on port 8080, prints the visible
 * view tree and renders the screen to target/screen.png at 480 by 800. The class to start is read
 * from the package manager's launch intent, so it follows the manifest. The server is stopped in a
 * finally block even if booting or drawing throws.
 */
package com.selbetor.chatui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetor.platformstub.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Starts the platform stand-in on port 8080 (where the manifest's
 * SERVER_HOST points), boots the app in Robolectric at the activity the manifest declares as its
 * launcher, prints what the screen shows and writes target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PlatformStubServer server = PlatformStubServer.start(8080);
		try {
			Intent main = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			String name = main.getComponent().getClassName();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			// setup drives the activity through create, start, resume and visible, so its views
			// are attached before the tree is printed.
			Activity activity = Robolectric.buildActivity(cls, main).setup().get();
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen: " + name);
			print(root, "  ");
			// An exact measure and layout at 480 by 800 match the bitmap below, so the draw fills
			// the whole picture.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture of the screen: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first and skips an invisible view together with all its children.
	 * TextViews print with their text, other views only when they have a resource id, two more
	 * spaces per level.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 ? name(v) : "";
		if (v instanceof TextView || !id.isEmpty()) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}

	/**
	 * The resource entry name of the view's id, or an empty string when the id has none, which
	 * print then treats as no id.
	 */
	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
