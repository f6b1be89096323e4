/*
 * Each frame locks a Canvas, fills it with black and posts it, and skips the frame when lockCanvas
 * gives null because the surface is not ready.
 */
package common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

// the Canvas backend of the game's drawing surface
public class CanvasSurfaceView extends GameSurfaceView
{
	public CanvasSurfaceView(GameActivity activity, TestHandler handler)
	{
		super(activity, handler);
	}

	@Override
	protected void DrawFrame(SurfaceHolder holder)
	{
		Canvas canvas = holder.lockCanvas();
		if ( canvas != null )
		{
			canvas.drawColor(Color.BLACK);
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
