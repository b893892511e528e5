/*
 * Base activity that shares one HandlerManager across activities. It creates the manager lazily on
 * first use, registers a BaseActivityHandler for each activity in onCreate, and removes that
 * handler in onDestroy. On create it also toggles the soft keyboard through InputMethodManager.
 */
package com.rendara.airworkcallno;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import app.common.core.manager.HandlerManager;
import app.common.ui.BaseActivityHandler;

public class BaseActivity extends AppCompatActivity {

	public Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Whichever activity is created first builds the shared manager; later activities reuse
		// it.
		if(HandlerManager.instance == null)
		{
			HandlerManager.instance = new HandlerManager();
		}
		if (mHandler == null) {
			mHandler = new BaseActivityHandler(this);
		}
		// Paired with the removal in onDestroy so the manager does not keep a destroyed activity's
		// handler.
		HandlerManager.instance.addHandler(mHandler);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
				InputMethodManager.HIDE_NOT_ALWAYS);

		getIntent().getIntExtra("module_flag", 8);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerManager.instance.handlers.remove(mHandler);
	}

}
