/*
 * Android activity that shows the terms layout with confirm and cancel buttons. Confirm starts
 * SogonSogonActivity and finishes this screen; cancel only finishes it. onCreate must set the
 * layout before the buttons are looked up and given this activity as their click listener.
 */
package com.prinolor.biscuit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prinolor.android.R;
import com.prinolor.android.SogonSogonActivity;

public class TermsActivity extends Activity implements View.OnClickListener {
	private Button mConfirmButton = null;
	private Button mCancelButton = null;
	
	@Override
	public void onClick(View actor) {
		if (actor == mConfirmButton) {
			// Calling finish after startActivity removes the terms screen from the back stack, so
			// Back does not return to it.
			Intent intent = new Intent(this, SogonSogonActivity.class);
			startActivity(intent);
			finish();
		} else if (actor == mCancelButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		System.out.println("TermsActivity.onCreate ()");

		mConfirmButton = (Button) findViewById(R.id.btnTermsConfirm);
		mConfirmButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.btnTermsCancel);
		mCancelButton.setOnClickListener(this);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
