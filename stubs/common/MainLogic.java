package common;

import android.util.Log;

// Stand-in for the game engine, which is not part of this project: it logs each input event that the game thread hands it.
public class MainLogic
{
	public static void InputEvent(int type, int p1, int p2, int p3, String text)
	{
		Log.i("MainLogic", "input " + type + " " + p1 + " " + p2 + " " + p3 + " " + text);
	}
}
