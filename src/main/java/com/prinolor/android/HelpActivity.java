/*
 * Shows a web page in a JavaScript-enabled WebView on a black background, with a confirm button
 * that closes the activity; the intent's nparam picks which page is shown.
 */
package com.prinolor.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class HelpActivity
extends Activity
implements View.OnClickListener
{
	private WebView mWebView = null;
	private ImageButton mConfirmButton = null;
	
	@Override
	public void onCreate( final Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.adwebview );
	    
		mWebView = ( WebView ) findViewById( R.id.webView );
		
		mConfirmButton = ( ImageButton ) findViewById( R.id.btnConfirm );
		mConfirmButton.setOnClickListener(this);
		
		mWebView.setBackgroundColor(Color.BLACK);
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient ( new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url)
			{
				view.loadUrl(url);	// 현재의 웹뷰에서 처리
				return true;
		 	}
		});
		
		// The default value 1, and any value not listed, give the help page; 2 gives the minimap
		// page and 100 the terms page.
		int nParam = getIntent().getIntExtra("nparam", 1);
		String strUrl = "http://www.game.example/apps/help";			
		if( nParam == 2 )
			strUrl = "http://www.game.example/apps/minimap/map.php";	// 미니맵
		if( nParam == 100 )
			strUrl = "http://www.game.example/apps/notice/tos.php";
		
		
	    mWebView.loadUrl( strUrl );
	}
	
	@Override
	protected void onPause( )
	{
		super.onPause( );
	}
	
	@Override
	protected void onResume( ) 
	{	
		super.onResume( );
	}
	
	@Override
	protected void onDestroy( ) 
	{
		// Fields are cleared before the superclass teardown; after that, onClick compares against
		// null and matches no view.
		mWebView = null;		
		mConfirmButton = null;
		super.onDestroy( );
	}
	@Override
	public void onClick(View v) {
		if( v == mConfirmButton )			
			finish();
	}
}
