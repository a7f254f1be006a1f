/*
 * Stand-in for the cocos2d-x engine's Cocos2dxEditBoxDialog (outside code): a Dialog showing the
 * title and an EditText holding the content, limited to maxLength characters when that is
 * positive; the IME action closes it. The input mode, flag and return type are taken but not
 * mapped to input types here.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxEditBoxDialog extends Dialog {
	private final String mTitle;
	private final String mContent;
	private final int mMaxLength;

	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		super(context);
		mTitle = title;
		mContent = content;
		mMaxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(getContext());
		title.setText(mTitle);
		layout.addView(title);

		EditText input = new EditText(getContext());
		if (mMaxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}
		input.setText(mContent);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				dismiss();
				return true;
			}
		});
		layout.addView(input);
		setContentView(layout);
	}
}
