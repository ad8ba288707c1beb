package com.obdario.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of Android for the app run in Robolectric, and no more: it starts the
 * activities and services the app asks for (one task, with singleTask and the usual flags), hands
 * back activity results to the activity that asked, finishes what the app finishes, and runs the
 * main looper while the app's worker threads talk to the stub server. Its phone has a storage card
 * and a gallery. It also reads the screen on top (its visible texts, the dialog and toast over it)
 * and draws it into a PNG (GraphicsMode NATIVE). Runs list {@link Callers} in
 * {@code @Config(shadows)}, so results reach the activity that asked.
 */
public class AppHost {

	private static final Pattern CODE = Pattern.compile("\\[stub-server\\] .*验证码 .*: (\\d+)");

	/** One activity in the task. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		Activity caller;
		int requestCode = -1;
		boolean stopped;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/** Robolectric keeps one list of started activities with their request codes; any activity reads it. */
	private final Activity anyActivity = new Activity();
	private final List<Screen> task = new ArrayList<Screen>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private final List<String> startedServices = new ArrayList<String>();
	/** Intents the app sent outside itself (gallery, camera, home...), with the caller for results. */
	private final List<Screen> outside = new ArrayList<Screen>();
	private final File screens;
	/** the phone's cameras, storage card, video and downloads */
	private final HostMedia media = new HostMedia();
	private int shots;
	private static volatile String lastCode;
	private Gallery gallery;

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				Matcher m = CODE.matcher(String.valueOf(line));
				if (m.find())
					lastCode = m.group(1);
				super.println(line);
			}
		});
	}

	public AppHost(File screens) {
		this.screens = screens;
		allowEmbeddedActivities();
		Callers.asked.clear();
		mountCard();
	}

	/**
	 * Robolectric's Instrumentation shadow, noting which activity asked for each start (a page in a
	 * tab host asks through its parent), so that its result goes back to it.
	 */
	@Implements(Instrumentation.class)
	public static class Callers extends ShadowInstrumentation {
		static final Map<Intent, Activity> asked = Collections.synchronizedMap(new IdentityHashMap<Intent, Activity>());

		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
				Activity target, Intent intent, int requestCode, Bundle options) {
			if (target != null)
				asked.put(intent, target);
			return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
		}
	}

	/**
	 * The phone's storage card is in: mounted, and the app hears it as from the system once its
	 * start-up threads have looked at the storage. Its pictures are in the phone's media store.
	 */
	private void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settle();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		gallery = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
		settle();
	}

	/** The phone's media store: the pictures on the card, as content://media/external/images/media/N. */
	public static class Gallery extends ContentProvider {
		private final List<File> pictures = new ArrayList<File>();

		Uri add(File picture) {
			pictures.add(picture);
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(pictures.size()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** All pictures are JPEG, oldest first. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED });
			for (int i = 0; i < pictures.size(); i++) {
				if (args == null || java.util.Arrays.asList(args).contains("image/jpeg"))
					cursor.addRow(new Object[] { i + 1, pictures.get(i).getPath(), "image/jpeg", pictures.get(i).lastModified() / 1000 });
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Android 15's ActivityThread asks the SDK sandbox about every activity it starts, which
	 * Robolectric can't answer for an embedded one (a TabActivity page). The flag is off here as on a
	 * device without the sandbox.
	 */
	public static void allowEmbeddedActivities() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Object fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl").getConstructor().newInstance();
			fake.getClass().getMethod("setFlag", String.class, boolean.class).invoke(fake,
					flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null), false);
			java.lang.reflect.Field field = flags.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			field.set(null, fake);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last verification code the stub server printed on its console. */
	public static String lastCode() {
		return lastCode;
	}

	/** Starts the app's launcher activity as the home screen does, then lets the app run. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(intent);
	}

	/** Starts an activity of the app as Android would, then lets the app run. */
	public Activity start(Intent intent) {
		open(intent, null, -1);
		return settle();
	}

	public Activity top() {
		return task.isEmpty() ? null : task.get(task.size() - 1).activity;
	}

	/** Runs the main looper and the app's worker threads until the app is quiet. */
	public Activity settle() {
		long end = System.currentTimeMillis() + 15000;
		long quietSince = -1;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (handleServices() | handleStarts() | handleFinishes() | workerBusy() | media.handleDownloads()) {
				quietSince = -1;
				sleep(5);
				continue;
			}
			if (quietSince < 0)
				quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince > 400)
				break;
			sleep(20);
		}
		return top();
	}

	/**
	 * Whether one of the app's worker threads is running (not waiting, sleeping or long-polling the
	 * SIP relay as a daemon): the next screen may still be on its way.
	 */
	private static boolean workerBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t == Thread.currentThread() || t.isDaemon()
					|| (t.getState() != Thread.State.RUNNABLE && t.getState() != Thread.State.BLOCKED))
				continue;
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith("com.obdario.") || frame.getClassName().startsWith("com.calmevik."))
					return true;
			}
		}
		return false;
	}

	/**
	 * Lets time pass on the main looper (timers, delayed work) and, as on a device, on the clock the
	 * app's own timers and threads go by (java.util.Timer), starting what the app starts meanwhile;
	 * then settles.
	 */
	public Activity waitFor(Duration time) {
		long start = System.currentTimeMillis();
		for (long done = 0; done < time.toMillis(); ) {
			long step = Math.min(100, time.toMillis() - done);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			while (handleServices() | handleStarts() | handleFinishes() | media.handleDownloads())
				shadowOf(Looper.getMainLooper()).idle();
			done += step;
			sleep(Math.max(0, start + done - System.currentTimeMillis()));
		}
		return settle();
	}

	/** Answers the latest request the app sent outside itself, as that app would. */
	public Activity answer(int resultCode, Intent data) {
		deliver(outside.remove(outside.size() - 1), resultCode, data);
		return settle();
	}

	/**
	 * Takes a picture on the phone, made on the spot, and answers the latest request sent outside the
	 * app with it if it went to the gallery (a content URI of the media store) or the camera (written
	 * to the file it names). Else the picture is just taken with the phone's camera and kept in the
	 * gallery.
	 */
	public Activity picture() {
		Screen request = outside.isEmpty() ? null : outside.get(outside.size() - 1);
		Intent asked = request == null ? new Intent() : request.intent;
		if (Intent.ACTION_CHOOSER.equals(asked.getAction()))
			asked = asked.getParcelableExtra(Intent.EXTRA_INTENT);
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			photo(new File(output.getPath()));
			outside.remove(request);
			deliver(request, Activity.RESULT_OK, null);
		} else {
			File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			Uri picked = gallery.add(photo(new File(camera, "IMG_" + System.currentTimeMillis() + ".jpg")));
			if (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
				outside.remove(request);
				deliver(request, Activity.RESULT_OK, new Intent().setData(picked));
			}
		}
		return settle();
	}

	/** A photo as a phone's camera saves it: a JPEG of a plain colour, different each time. */
	private File photo(File file) {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.HSVToColor(new float[] { System.nanoTime() % 360, 0.5f, 0.8f }));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	private static void deliver(Screen request, int resultCode, Intent data) {
		if (request.caller != null && request.requestCode >= 0)
			deliver(request.caller, request.requestCode, resultCode, data);
	}

	/**
	 * Hands a result to the activity that asked; a page embedded in a tab host gets it through its
	 * parent, as ActivityGroup.dispatchActivityResult routes it.
	 */
	private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
		try {
			// Robolectric's getParent() doesn't tell the parent LocalActivityManager set.
			Activity parent = (Activity) field("mParent").get(caller);
			String who = parent != null ? (String) field("mEmbeddedID").get(caller) : null;
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class,
					Intent.class, String.class);
			dispatch.setAccessible(true);
			dispatch.invoke(parent != null ? parent : caller, who, requestCode, resultCode, data, "ACTIVITY_RESULT");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The intents the app sent outside itself and that no one answered yet. */
	public List<Intent> outsideRequests() {
		List<Intent> list = new ArrayList<Intent>();
		for (Screen s : outside)
			list.add(s.intent);
		return list;
	}

	/** The class names of the services the app started, in order. */
	public List<String> startedServices() {
		return startedServices;
	}

	private boolean handleServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			changed = true;
			ComponentName component = intent.getComponent();
			startedServices.add(component.getClassName());
			try {
				ServiceController<? extends Service> controller = services.get(component);
				if (controller == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
					controller = Robolectric.buildService(cls, intent).create();
					services.put(component, controller);
				} else {
					controller.withIntent(intent);
				}
				controller.startCommand(0, services.size());
			} catch (Throwable e) {
				System.out.println("[host] service " + component.getClassName() + " failed: " + e);
				e.printStackTrace(System.out);
			}
		}
		return changed;
	}

	private boolean handleStarts() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			changed = true;
			ShadowActivity.IntentForResult forResult = shadowOf(anyActivity).getNextStartedActivityForResult();
			Activity caller = Callers.asked.remove(intent);
			open(intent, caller != null ? caller : top(), forResult != null ? forResult.requestCode : -1);
		}
		return changed;
	}

	private void open(Intent intent, Activity caller, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			Screen request = new Screen();
			request.intent = intent;
			request.caller = caller;
			request.requestCode = requestCode;
			outside.add(request);
			System.out.println("[host] outside the app: " + intent);
			return;
		}
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("[host] not in the manifest: " + component.getClassName());
		}
		boolean clearTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		for (int i = task.size() - 1; i >= 0; i--) {
			Screen s = task.get(i);
			boolean same = s.activity.getClass().getName().equals(component.getClassName()) && !s.activity.isFinishing();
			if (same && (clearTop || (singleTop && i == task.size() - 1))) {
				for (int j = task.size() - 1; j > i; j--)
					task.get(j).activity.finish();
				handleFinishes();
				if (s.stopped) {
					s.controller.restart();
					s.stopped = false;
				}
				s.controller.newIntent(intent);
				return;
			}
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
			Screen below = task.isEmpty() ? null : task.get(task.size() - 1);
			if (below != null && !below.activity.isFinishing())
				below.controller.pause();
			Screen s = new Screen();
			s.controller = Robolectric.buildActivity(cls, intent);
			s.activity = s.controller.get();
			s.intent = intent;
			s.caller = caller;
			s.requestCode = requestCode;
			task.add(s);
			s.controller.setup();
			statusBar(s.activity);
			if (below != null && !below.activity.isFinishing()) {
				below.controller.stop();
				below.stopped = true;
			}
		} catch (ClassNotFoundException e) {
			System.out.println("[host] no class " + component.getClassName());
		}
	}

	/** Hands the screen the status bar's height as insets, as a device does for translucent status bars. */
	private static void statusBar(Activity a) {
		int id = a.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? a.getResources().getDimensionPixelSize(id) : 0;
		a.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setInsets(WindowInsets.Type.statusBars(), Insets.of(0, height, 0, 0)).build());
	}

	private boolean handleFinishes() {
		boolean changed = false;
		for (int i = task.size() - 1; i >= 0; i--) {
			Screen s = task.get(i);
			if (!s.activity.isFinishing())
				continue;
			changed = true;
			boolean wasTop = i == task.size() - 1;
			task.remove(i);
			if (!s.stopped) {
				s.controller.pause().stop();
			}
			s.controller.destroy();
			if (s.caller != null && s.requestCode >= 0 && !s.caller.isFinishing()) {
				deliver(s.caller, s.requestCode, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
			}
			if (wasTop && !task.isEmpty()) {
				Screen now = task.get(task.size() - 1);
				if (!now.activity.isFinishing()) {
					if (now.stopped) {
						now.controller.restart();
						now.stopped = false;
					}
					now.controller.resume();
				}
			}
		}
		return changed;
	}

	// ---- what a person does on the screen ----

	/** A view of the top screen (or of the dialog over it) by its id name. */
	public View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0)
			throw new IllegalArgumentException("no id " + idName);
		Dialog dialog = dialog();
		View v = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (v == null && popup != null && popup.isShowing())
			v = popup.getContentView().findViewById(id);
		if (v == null)
			v = top().getWindow().getDecorView().findViewById(id);
		// A page embedded in a tab host has its own window, which findViewById doesn't enter.
		if (v == null && top() instanceof ActivityGroup && ((ActivityGroup) top()).getCurrentActivity() != null)
			v = ((ActivityGroup) top()).getCurrentActivity().getWindow().getDecorView().findViewById(id);
		if (v == null)
			throw new IllegalArgumentException(idName + " is not on " + screenName());
		return v;
	}

	public Activity type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		return settle();
	}

	public Activity click(String idName) {
		View v = view(idName);
		if (!v.isEnabled())
			System.out.println("[host] " + idName + " is disabled");
		return press(v);
	}

	/** Clicks the visible view that shows this text (in the dialog first). */
	public Activity tap(String text) {
		View v = null;
		Dialog dialog = dialog();
		if (dialog != null)
			v = findText(dialog.getWindow().getDecorView(), text);
		if (v == null)
			v = findText(top().getWindow().getDecorView(), text);
		if (v == null)
			throw new IllegalArgumentException("\"" + text + "\" is not on " + screenName());
		return press(v);
	}

	/** Clicks the view, or the list row or the clickable view it stands in. */
	private Activity press(View v) {
		while (!v.isClickable() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return settle();
			}
			v = (View) v.getParent();
		}
		v.performClick();
		return settle();
	}

	/** Drags a view by dy pixels (down when positive) in small moves over the given time, then lets go. */
	public Activity drag(String idName, int dy, Duration time) {
		View v = view(idName);
		for (int i = 0, action = android.view.MotionEvent.ACTION_DOWN; i <= 11; i++) {
			long now = android.os.SystemClock.uptimeMillis();
			android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, dy * Math.min(i, 10) / 10f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			if (i < 10)
				waitFor(time.dividedBy(10));
			action = i < 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
		}
		return settle();
	}

	public Activity page(String idName, int page) {
		((android.support.v4.view.ViewPager) view(idName)).setCurrentItem(page, false);
		return settle();
	}

	public Activity item(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** Long-presses row N of a list: the row's own long-click, else the list's item long-click. */
	public Activity hold(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null || !row.isLongClickable() || !row.performLongClick()) {
			if (list.getOnItemLongClickListener() != null)
				list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		}
		return settle();
	}

	/** Sets the date (Y-M-D) or time (H:M) picker dialog showing and presses its OK button. */
	public Activity set(String value) {
		Dialog dialog = dialog();
		String[] v = value.split("[-:]");
		if (dialog instanceof DatePickerDialog)
			((DatePickerDialog) dialog).updateDate(Integer.parseInt(v[0]), Integer.parseInt(v[1]) - 1, Integer.parseInt(v[2]));
		else if (dialog instanceof TimePickerDialog)
			((TimePickerDialog) dialog).updateTime(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
		else
			throw new IllegalArgumentException("no date or time picker on " + screenName());
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return settle();
	}

	/** The top screen made again, as after a change of the phone's configuration. */
	public Activity recreate() {
		Screen top = task.get(task.size() - 1);
		top.activity = top.controller.recreate().get();
		return settle();
	}

	public Activity back() {
		Activity a = top();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	private static View findText(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	// ---- what a person sees ----

	/** The dialog showing over the top screen, if any. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing())
				return shown.get(i);
		}
		return null;
	}

	public String screenName() {
		Activity a = top();
		if (a == null)
			return "(none)";
		String name = a.getClass().getSimpleName();
		try {
			// Container_Activity hosts a page (BaseView); the name tells which.
			Object page = a.getClass().getMethod("GetMainView").invoke(a);
			if (page != null)
				name += "-" + page.getClass().getSimpleName();
		} catch (ReflectiveOperationException e) {
		}
		return name;
	}

	/** The visible texts of a view tree ("[hint]" for an empty field). */
	public static List<String> texts(View v) {
		WebPage.load(v);
		List<String> list = new ArrayList<String>();
		collect(v, list);
		return list;
	}

	private static void collect(View v, List<String> list) {
		if (v instanceof android.webkit.WebView && v.isShown())
			list.addAll(WebPage.texts((android.webkit.WebView) v));
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().trim();
			if (text.isEmpty() && t instanceof EditText && t.getHint() != null)
				text = "[" + t.getHint() + "]";
			if (!text.isEmpty())
				list.add(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), list);
		}
	}

	/** Prints the screen on top with its texts, the dialog and toast over it, and saves its PNG. */
	public String show() {
		StringBuilder sb = new StringBuilder();
		sb.append("== screen: ").append(screenName()).append('\n');
		if (top() != null)
			sb.append("   texts: ").append(texts(top().getWindow().getDecorView())).append('\n');
		Dialog dialog = dialog();
		if (dialog != null)
			sb.append("   dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("   toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		File png = shot();
		if (png != null)
			sb.append("   saved: ").append(png.getPath()).append('\n');
		System.out.print(sb);
		return sb.toString();
	}

	/** Draws the top screen, with its dialog over it, into target/screens/NN-Name.png. */
	public File shot() {
		Activity a = top();
		if (a == null)
			return null;
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			if (d.getWidth() == 0)
				d.layout(0, 0, Math.min(decor.getWidth(), d.getMeasuredWidth()), Math.min(decor.getHeight(), d.getMeasuredHeight()));
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			canvas.save();
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		screens.mkdirs();
		File file = new File(screens, String.format("%02d-%s.png", ++shots, screenName()));
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes.toByteArray());
			out.close();
		} catch (IOException e) {
			System.out.println("[host] could not save " + file + ": " + e);
			return null;
		}
		return file;
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field field = Activity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
