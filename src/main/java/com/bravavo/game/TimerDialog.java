package com.bravavo.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A dialog that shows a short notice and closes itself. */
public class TimerDialog extends Dialog
{
	public TimerDialog(Context context)
	{
		super(context);
	}

	/** Shows the dialog, then dismisses it after ms milliseconds. */
	public void showAndDismiss(long ms)
	{
		show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				dismiss();
			}
		}, ms);
	}
}
