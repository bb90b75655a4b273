package com.brimeza.ivuelosp;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brimeza.ivuelosp.providers.iVuelosWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.WebStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Starts the web stand-in, gives the phone a network and a
 * country (-Dcountry, gb by default), opens the app as its launcher icon does and prints the
 * screen, then adds a home-screen widget as the phone's launcher does and prints it.
 * Left out of the normal test run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		WebStandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		Device.setUp(app, System.getProperty("country", "gb"));

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(app, iVuelosActivity.class));
		iVuelosActivity main = Robolectric.buildActivity(iVuelosActivity.class, intent).setup().get();
		// 50 idles of 20 ms, about a second, for background loading to post its results; there is
		// no condition to wait on as in the tests.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== iVuelos");
		print(main.getWindow().getDecorView());

		// The enabled broadcast comes before a widget is added, as a launcher sends them.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
				.setComponent(new ComponentName(app, iVuelosWidgetProvider.class)));
		shadowOf(Looper.getMainLooper()).idle();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(iVuelosWidgetProvider.class, R.layout.ivuelos_widget);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== widget " + id);
		print(shadowOf(widgets).getViewFor(id));
	}

	// The text of each visible view, top to bottom
	private static void print(View root) {
		// A view never laid out, such as the widget's, has width 0; it is measured 1080 wide with
		// unbounded height so every view gets a position.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		List<TextView> texts = new ArrayList<>();
		collect(root, texts);
		// Sorted by position from the root, top first, then left: reading order.
		texts.sort(Comparator.comparingInt((TextView v) -> offset(v, true)).thenComparingInt(v -> offset(v, false)));
		for (TextView text : texts) {
			// An empty EditText prints its hint in parentheses; other empty views are left out.
			String shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText().toString()
					: "(" + text.getHint() + ")";
			if (shown.length() > 0)
				System.out.println("  " + text.getClass().getSimpleName() + ": " + shown);
		}
	}

	private static void collect(View view, List<TextView> texts) {
		// A view not visible hides all its children too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			texts.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static int offset(View view, boolean top) {
		int offset = 0;
		// Adds the offsets of each parent up to the root; the walk stops at the first parent that
		// is not a View.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			offset += top ? v.getTop() : v.getLeft();
		return offset;
	}
}
