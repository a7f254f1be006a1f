/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (outside code). The real one hosts the
 * game's GL surface; this one is a plain Activity with an empty FrameLayout as its content view.
 * It creates the Cocos2dxHandler that carries the game's requests, and posts the engine's own
 * dialog requests (showDialog / showEditTextDialog) to that handler.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected Cocos2dxHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Cocos2dxHandler(this);
		setContentView(new FrameLayout(this));
	}

	public void showDialog(String title, String message) {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new Cocos2dxHandler.DialogMessage(title, message);
		mHandler.sendMessage(msg);
	}

	public void showEditTextDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength);
		mHandler.sendMessage(msg);
	}
}
