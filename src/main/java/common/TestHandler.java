package common;

import android.os.Handler;
import android.os.Looper;

// the game thread reaches the UI thread through this handler
public class TestHandler extends Handler
{
	protected GameActivity		m_clActivity = null;

	public TestHandler(GameActivity activity)
	{
		// The main looper makes messages run on the UI thread, whichever thread posts them.
		super(Looper.getMainLooper());
		m_clActivity = activity;
	}
}
