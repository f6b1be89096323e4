package common;

import android.view.ViewGroup;

// the Android views that the game shows, laid over the game surface
public class GameViewGroup extends ViewGroup
{
	protected TestHandler		m_clHandler = null;

	public GameViewGroup(GameActivity activity, TestHandler handler)
	{
		super(activity);
		m_clHandler = handler;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			// Every child fills the whole group, so later children are drawn over earlier ones.
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
}
