/*
 * Runs one daemon game thread that, about every 16 ms, hands queued input events to
 * MainLogic.InputEvent and then draws a frame through the subclass's DrawFrame, or calls
 * ReleaseSurface while no surface exists. The UI thread adds events through AddInputEvent and
 * SysKeyDown. Pause, Resume and Release set flags under the object's monitor and wake the thread
 * with notifyAll. The thread starts on the first Resume, and the surface callbacks only switch a
 * volatile flag that the loop reads outside the lock.
 */
package common;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

// the game's drawing surface: its game thread hands the input events to the engine, then draws a frame
public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	protected GameActivity		m_clActivity = null;
	protected TestHandler		m_clHandler = null;
	protected Thread			m_clThread = null;
	/**
	 * The queue is concurrent because the UI thread adds events while the game thread polls them;
	 * events added while paused wait here and run in order after Resume.
	 */
	protected final ConcurrentLinkedQueue<Runnable> m_clEvents = new ConcurrentLinkedQueue<Runnable>();
	protected boolean			m_bPaused = false;
	protected boolean			m_bReleased = false;
	protected volatile boolean	m_bSurface = false;

	public GameSurfaceView(GameActivity activity, TestHandler handler)
	{
		super(activity);
		m_clActivity = activity;
		m_clHandler = handler;
		getHolder().addCallback(this);
		m_clThread = new Thread(this, "GameThread");
		m_clThread.setDaemon(true);
	}

	// draws one frame on the surface, on the game thread
	protected abstract void DrawFrame(SurfaceHolder holder);

	// lets go of what was made for the surface, on the game thread
	protected void ReleaseSurface()
	{
	}

	public void AddInputEvent(final int type, final int p1, final int p2, final int p3, final String text)
	{
		m_clEvents.add(() -> MainLogic.InputEvent(type, p1, p2, p3, text));
	}

	public boolean SysKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU )
		{
			AddInputEvent(-401, keyCode, 0, 0, "");
			return true;
		}
		return false;
	}

	public synchronized void Pause()
	{
		m_bPaused = true;
	}

	public synchronized void Resume(boolean bReset)
	{
		m_bPaused = false;
		if ( m_clThread.getState() == Thread.State.NEW )
		{
			m_clThread.start();
		}
		notifyAll();
	}

	public void Release()
	{
		synchronized (this)
		{
			m_bReleased = true;
			notifyAll();
		}
		try
		{
			// Waits at most one second; if the thread has not ended by then, Release returns
			// anyway.
			m_clThread.join(1000);
		}
		catch ( InterruptedException cException )
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run()
	{
		try
		{
			while ( true )
			{
				synchronized (this)
				{
					while ( m_bPaused && !m_bReleased )
					{
						wait();
					}
					if ( m_bReleased )
					{
						break;
					}
					Runnable event;
					// Events run while the monitor is held, so a Pause or Release called meanwhile
					// blocks until the queue is empty.
					while ( (event = m_clEvents.poll()) != null )
					{
						event.run();
					}
				}
				if ( m_bSurface )
				{
					DrawFrame(getHolder());
				}
				else
				{
					ReleaseSurface();
				}
				Thread.sleep(16);
			}
		}
		catch ( InterruptedException cException )
		{
			// interrupted: the game thread ends
		}
		ReleaseSurface();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		m_bSurface = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_bSurface = false;
	}
}
