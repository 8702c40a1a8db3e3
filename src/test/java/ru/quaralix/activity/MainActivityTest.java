/*
 * The command service must be registered on the activity's base context before setup runs
 * onCreate. Version 1.0.0 routes Transfer calls to a proxy, and the connectK21 arguments it
 * records prove that binding happened. After checking the centred splash icon, the test prints the
 * view tree with positions and sizes for inspection.
 */
package ru.quaralix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.command.Transfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quaralix.cashboxtouchtalphar2.R;

/* Starts the app as Android does and prints what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsSplashAndBindsK21Link() {
		// ipMode values that reached connectK21; every other call on the proxy returns null.
		final List<Object> connects = new ArrayList<Object>();
		CommandTransfer service = (CommandTransfer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommandTransfer.class }, (proxy, method, args) -> {
					if (method.getName().equals("connectK21")) connects.add(args[0]);
					return null;
				});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// Registered before setup because bindService runs during onCreate.
		Shadow.<ShadowContextImpl>extract(controller.get().getBaseContext())
				.setSystemService("SoSDKService", new SoSDKManager("1.0.0", service));

		MainActivity activity = controller.setup().get();

		// The first child of the content frame is the root of the splash layout, which is expected
		// to hold the icon as its first child.
		View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageView icon = (ImageView) ((ViewGroup) splash).getChildAt(0);
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity);
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// connect(3) reaching the proxy with 3 shows that the binding made in onCreate chose the
		// service.
		Transfer.getInstance().connect(3);
		assertEquals(Collections.<Object>singletonList(3), connects);
		print(splash, "");
	}

	/**
	 * Prints depth first, adding two spaces of indent per level; for an ImageView it appends the
	 * name of the resource its drawable was created from.
	 */
	private static void print(View view, String indent) {
		String drawable = view instanceof ImageView ? " drawable "
				+ view.getResources().getResourceName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + " at " + view.getLeft() + "," + view.getTop()
				+ " size " + view.getWidth() + "x" + view.getHeight() + drawable);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
