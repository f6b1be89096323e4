/*
 * Robolectric tests that drive GameActivity through its lifecycle, keys, broadcasts and picture
 * requests, and check which events reach the game by reading the lines MainLogic logs under its
 * tag. The events run on the game thread, so AssertLogged polls the log instead of checking it
 * once. Before each test a MediaStoreProvider is registered for the "media" authority, and the
 * activity is built and set up.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	@Rule
	public TemporaryFolder m_clFolder = new TemporaryFolder();

	ActivityController<GameActivity> m_clController;
	GameActivity m_clActivity;

	@Before
	public void Start()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		m_clController = Robolectric.buildActivity(GameActivity.class).setup();
		m_clActivity = m_clController.get();
	}

	static boolean Logged(String line)
	{
		// Matches the whole message, which MainLogic builds as "input" followed by the type, three
		// numbers and the text, separated by spaces; an empty text leaves a trailing space, as in
		// "input -401 4 0 0 ".
		return ShadowLog.getLogsForTag("MainLogic").stream().anyMatch(item -> item.msg.equals(line));
	}

	static void AssertLogged(String line) throws InterruptedException
	{
		// Polls up to 200 times, 10 ms apart, which gives the game thread about two seconds before
		// the assertion fails with the line as its message.
		for (int i = 0; i < 200 && !Logged(line); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(line, Logged(line));
	}

	void Broadcast(Intent intent)
	{
		m_clActivity.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the registered receivers before this
		// method returns.
		shadowOf(m_clActivity.getMainLooper()).idle();
	}

	@Test
	public void StartsAndFollowsTheLifecycle() throws InterruptedException
	{
		int flags = m_clActivity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(AudioManager.STREAM_MUSIC, m_clActivity.getVolumeControlStream());
		ViewGroup content = m_clActivity.findViewById(android.R.id.content);
		assertSame(m_clActivity.m_clLayout, content.getChildAt(0));
		assertTrue(m_clActivity.m_clGameView instanceof OpenGLSurfaceView);
		assertSame(m_clActivity.m_clGameView, m_clActivity.m_clLayout.getChildAt(0));
		assertSame(m_clActivity.ViewManager(), m_clActivity.m_clLayout.getChildAt(1));

		m_clController.pause();
		m_clActivity.m_clGameView.AddInputEvent(-1, 2, 3, 4, "paused");
		// While paused the game thread waits and leaves the queue alone, so after 100 ms the event
		// must still be missing from the log.
		Thread.sleep(100);
		assertFalse(Logged("input -1 2 3 4 paused"));
		m_clController.resume();
		AssertLogged("input -1 2 3 4 paused");
		m_clController.pause().stop().destroy();
		assertFalse(m_clActivity.m_clGameView.m_clThread.isAlive());
	}

	@Test
	public void BackGoesToTheGameAndVolumeToTheSystem() throws InterruptedException
	{
		assertTrue(m_clActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// KEYCODE_BACK is 4, so p1 logs as 4 and the text is empty.
		AssertLogged("input -401 4 0 0 ");
		// Only back and menu are taken; any other key returns false and queues nothing.
		assertFalse(m_clActivity.m_clGameView.SysKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
	}

	@Test
	public void SystemBroadcastsReachTheGame() throws InterruptedException
	{
		Uri packageUri = Uri.parse("package:com.example.app");
		Broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, packageUri));
		Broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, packageUri));
		Broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, packageUri));
		Broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		AssertLogged("input -418 1 0 0 com.example.app");
		AssertLogged("input -418 2 0 0 com.example.app");
		AssertLogged("input -418 3 0 0 com.example.app");
		AssertLogged("input -417 1 0 0 ");
		Broadcast(new Intent(Intent.ACTION_MEDIA_BAD_REMOVAL, Uri.parse("file:///sdcard")));
		AssertLogged("input -417 0 0 0 ");
	}

	@Test
	public void ThirdPartyResultsReachTheGameOnlyWhileResumed() throws InterruptedException
	{
		// Results 1001 to 1006 map in order to these type and p1 pairs, and only the fifth, 1005,
		// is expected to carry the info text.
		String[] expected = { "-421 0", "-422 0", "-423 0", "-424 1", "-424 2", "-424 3" };
		for (int i = 0; i < 6; i++)
		{
			Broadcast(new Intent("ThirdPartyActivity.WakeUp").putExtra("result", 1001 + i).putExtra("info", "order-7"));
		}
		for (int i = 0; i < 6; i++)
		{
			AssertLogged("input " + expected[i] + " 0 0 " + (i == 4 ? "order-7" : ""));
		}
		m_clController.pause();
		// 1004 maps to -424 1, so the count of one below shows that a result sent while paused is
		// not delivered, even after resume.
		Broadcast(new Intent("ThirdPartyActivity.WakeUp").putExtra("result", 1004));
		m_clController.resume();
		Thread.sleep(100);
		assertEquals(1, ShadowLog.getLogsForTag("MainLogic").stream().filter(item -> item.msg.startsWith("input -424 1")).count());
	}

	@Test
	public void TakePictureStartsTheCamera() throws Exception
	{
		File file = new File(m_clFolder.getRoot(), "photos/new/shot.jpg");
		m_clActivity.TakePicture(file.getPath());
		// TakePicture is expected to create the file, including its parent folders, before it
		// starts the camera.
		assertTrue(file.isFile());
		IntentForResult started = shadowOf(m_clActivity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		assertEquals(411, started.requestCode);
		// With RESULT_OK and no data, p1 is 1 and the null text logs as null.
		m_clActivity.onActivityResult(411, Activity.RESULT_OK, null);
		AssertLogged("input -411 1 0 0 null");
		m_clActivity.onActivityResult(411, Activity.RESULT_CANCELED, null);
		AssertLogged("input -411 0 0 0 null");

		// Clears the log so the next assertion cannot match the earlier -411 0 line.
		ShadowLog.reset();
		// When the path given is an existing folder, no activity is started and a -411 0 event is
		// expected instead.
		m_clActivity.TakePicture(m_clFolder.getRoot().getPath());
		assertNull(shadowOf(m_clActivity).getNextStartedActivityForResult());
		AssertLogged("input -411 0 0 0 null");
	}

	@Test
	public void CropPictureStartsTheCropApp() throws InterruptedException
	{
		File file = new File(m_clFolder.getRoot(), "shot.jpg");
		m_clActivity.CropPicture(file.getPath(), 64, 32);
		IntentForResult started = shadowOf(m_clActivity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", started.intent.getAction());
		assertEquals(Uri.fromFile(file), started.intent.getData());
		assertEquals(64, started.intent.getIntExtra("outputX", 0));
		assertEquals(32, started.intent.getIntExtra("outputY", 0));
		assertEquals(412, started.requestCode);
		m_clActivity.onActivityResult(412, Activity.RESULT_OK, new Intent());
		AssertLogged("input -412 1 0 0 null");
		// RESULT_OK with null data counts as a failed crop, so p1 is 0.
		m_clActivity.onActivityResult(412, Activity.RESULT_OK, null);
		AssertLogged("input -412 0 0 0 null");
	}

	@Test
	public void ChosePictureGivesThePicturePath() throws Exception
	{
		File file = m_clFolder.newFile("chosen.jpg");
		m_clActivity.ChosePicture();
		IntentForResult started = shadowOf(m_clActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals(413, started.requestCode);
		// scanFile goes through the registered provider, which returns a content Uri whose DATA
		// row holds this file's path.
		Uri uri = MediaStore.scanFile(m_clActivity.getContentResolver(), file);
		m_clActivity.onActivityResult(413, Activity.RESULT_OK, new Intent().setData(uri));
		AssertLogged("input -413 1 0 0 " + file.getPath());

		File other = m_clFolder.newFile("other.jpg");
		// A file Uri, not a content Uri, is expected to give the same kind of path.
		m_clActivity.onActivityResult(413, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
		AssertLogged("input -413 1 0 0 " + other.getPath());
		m_clActivity.onActivityResult(413, Activity.RESULT_CANCELED, null);
		AssertLogged("input -413 0 0 0 null");
	}

	@Test
	public void ResumeSurfaceSetsTheLayoutAgain()
	{
		// Replaces the content view, so ResumeSurface has to put the layout back as the first
		// child.
		m_clActivity.setContentView(new View(m_clActivity));
		m_clActivity.ResumeSurface();
		ViewGroup content = m_clActivity.findViewById(android.R.id.content);
		assertSame(m_clActivity.m_clLayout, content.getChildAt(0));
		assertSame(m_clActivity.ViewManager(), m_clActivity.m_clLayout.getChildAt(1));
	}
}
