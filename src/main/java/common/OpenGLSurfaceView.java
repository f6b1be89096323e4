/*
 * Sets up EGL the first time a frame is drawn while no display is held. It picks an ES 2 config
 * and makes a window surface on the holder's Surface current on the game thread, then clears to
 * black and swaps buffers each frame. ReleaseSurface tears all of it down and sets the display to
 * null, so the next DrawFrame after the surface returns builds everything again.
 */
package common;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.SurfaceHolder;

// the OpenGL ES 2 backend of the game's drawing surface; EGL lives on the game thread
public class OpenGLSurfaceView extends GameSurfaceView
{
	protected EGLDisplay		m_clDisplay;
	protected EGLContext		m_clContext;
	protected EGLSurface		m_clSurface;

	public OpenGLSurfaceView(GameActivity activity, TestHandler handler)
	{
		super(activity, handler);
	}

	@Override
	protected void DrawFrame(SurfaceHolder holder)
	{
		// Only the display field shows whether a context and surface exist; ReleaseSurface does
		// not reset the other two fields.
		if ( m_clDisplay == null )
		{
			m_clDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(m_clDisplay, version, 0, version, 1);
			int[] attributes = { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			EGL14.eglChooseConfig(m_clDisplay, attributes, 0, configs, 0, 1, count, 0);
			int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
			m_clContext = EGL14.eglCreateContext(m_clDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
			m_clSurface = EGL14.eglCreateWindowSurface(m_clDisplay, configs[0], holder.getSurface(), new int[] { EGL14.EGL_NONE }, 0);
			EGL14.eglMakeCurrent(m_clDisplay, m_clSurface, m_clSurface, m_clContext);
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		EGL14.eglSwapBuffers(m_clDisplay, m_clSurface);
	}

	@Override
	protected void ReleaseSurface()
	{
		if ( m_clDisplay != null )
		{
			// Unbinds the context and surface first, so neither is current when it is destroyed.
			EGL14.eglMakeCurrent(m_clDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(m_clDisplay, m_clSurface);
			EGL14.eglDestroyContext(m_clDisplay, m_clContext);
			EGL14.eglTerminate(m_clDisplay);
			m_clDisplay = null;
		}
	}
}
