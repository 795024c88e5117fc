package com.norrivex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.norrivex.zervanttracker.R;

public class ZCustomProgressDailogue extends Dialog {

	public Context context;
	public static ZCustomProgressDailogue pd;
	public static boolean isShowing = false;
	public ZCustomProgressDailogue(Context context) {

		super(context, R.style.Theme_CustomProgress);
		// Every new instance replaces the shared one returned by getInstance.
		pd = this;
		this.context = context;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress);

	}
	/**
	 * May return an instance bound to another context. A dismissed dialog is no longer returned.
	 */
	public static ZCustomProgressDailogue getInstance(Context context)
	{
		if(pd!=null)
			return pd;
		else
		{
			pd=new ZCustomProgressDailogue(context);
			return pd;
		}
	}
	@Override
	public void dismiss() {
		if (super.isShowing()) {
			super.dismiss();
		}
		isShowing = false;
		// Lets go of the dialog and its Activity once it is done with.
		if (pd == this)
			pd = null;
	}

	@Override
	public void show() {
		// The context must be an Activity. Showing over a finishing one can fail, so it is
		// skipped.
		if (!((Activity) context).isFinishing()) {
			super.show();
			isShowing = true;
		}
	}
}
