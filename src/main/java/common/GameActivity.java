/*
 * Hosts the game's full-screen view and connects it to Android events: system broadcasts,
 * third-party result broadcasts, key presses and picture activities (camera, crop, gallery). Each
 * outside event is reported to the game view through AddInputEvent as a negative type code, a
 * small status number and an optional string. The system receiver lives from onCreate to
 * onDestroy, while the wake receiver lives from onResume to onPause. The picture methods set
 * m_iCallActivityType before starting an activity, and onActivityResult checks that field before
 * it handles the result.
 */
package common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public class GameActivity extends Activity 
{
	/**
	 * Root container holding the game view with the GameViewGroup above it, and reused by
	 * ResumeSurface.
	 */
	protected FrameLayout 		m_clLayout = null;
	GameViewGroup			    m_clViews = null;
	protected GameSurfaceView 	m_clGameView = null;
	protected TestHandler       m_clHandler = null;
					
	// -411 take picture, -412 crop picture, -413 choose picture
	protected int			    m_iCallActivityType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Window features and flags are set before setContentView, because requestWindowFeature
        // has no effect once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        	      WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        requestWindowFeature(Window.FEATURE_NO_TITLE);   

        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
    	// The hardware volume keys control music volume while this activity is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	this.getFilesDir();
		
        // The handler is built first and shared by the game view and the view group.
        m_clHandler = new TestHandler(this);
        
    	boolean useOpenGL = true;
		if (useOpenGL)
		{
			m_clGameView = new OpenGLSurfaceView( this, m_clHandler );
		}
		else
		{
			m_clGameView = new CanvasSurfaceView( this, m_clHandler );
		}
    	
        m_clLayout = new FrameLayout(this);
        // The game view is added first and the GameViewGroup second, so the FrameLayout draws the
        // view group on top of the game surface.
        m_clLayout.addView(m_clGameView);
        m_clViews = new GameViewGroup( this, m_clHandler);
		m_clLayout.addView(m_clViews);
        
        setContentView(m_clLayout);

        // One filter holds both groups of actions. An intent matches only when its data scheme is
        // also listed, so package intents match through "package" and media intents through
        // "file".
        _broadcastIntentFilter_Sys = new IntentFilter();
        _broadcastIntentFilter_Sys.addAction(Intent.ACTION_MEDIA_MOUNTED);
		_broadcastIntentFilter_Sys.addAction(Intent.ACTION_MEDIA_REMOVED);
		_broadcastIntentFilter_Sys.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		_broadcastIntentFilter_Sys.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		_broadcastIntentFilter_Sys.addDataScheme("file");
        _broadcastIntentFilter_Sys.addAction(Intent.ACTION_PACKAGE_ADDED);
        _broadcastIntentFilter_Sys.addAction(Intent.ACTION_PACKAGE_REPLACED);
        _broadcastIntentFilter_Sys.addAction(Intent.ACTION_PACKAGE_REMOVED);
        _broadcastIntentFilter_Sys.addDataScheme("package");

        // -418: package changed (1 added, 2 replaced, 3 removed); -417: sd card changed (1 mounted, 0 removed)
        _broadcastReceiver_Sys = new BroadcastReceiver() 
        {				
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// The package name is the scheme-specific part of the package: URI. For example, a
				// package:some.app URI reports -418 with status 2 when it arrives as
				// ACTION_PACKAGE_REPLACED.
				if ( intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ) 
				{
					String packageName = intent.getData().getSchemeSpecificPart();
					m_clGameView.AddInputEvent(-418, 1, 0, 0, packageName );
				}
				else if ( intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) ) 
				{
					String packageName = intent.getData().getSchemeSpecificPart();
					m_clGameView.AddInputEvent(-418, 2, 0, 0, packageName );
				}
				else if ( intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) ) 
				{
					String packageName = intent.getData().getSchemeSpecificPart();
					m_clGameView.AddInputEvent(-418, 3, 0, 0, packageName );
				}
				else if ( intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) ) 
				{
					m_clGameView.AddInputEvent(-417, 1, 0, 0, "" );
				}
				else if ( intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) ||
						intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
						intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ) 
				{
					m_clGameView.AddInputEvent(-417, 0, 0, 0, "" );
				}
			}
		};

		// Registered here and unregistered only in onDestroy, so it also receives broadcasts while
		// the activity is paused.
		registerReceiver( _broadcastReceiver_Sys, _broadcastIntentFilter_Sys );
		

		// Listens for a custom action whose intent carries an int "result" extra. A missing extra
		// reads as 0 and falls through to the default log branch.
		_broadcastIntentFilter_Wake = new IntentFilter();
		_broadcastIntentFilter_Wake.addAction( "ThirdPartyActivity.WakeUp" );

		// third party results: 1001 login, 1002 logout, 1003 change account, 1004-1006 payment
		_broadcastReceiver_Wake = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				final int code = intent.getIntExtra("result", 0 );			
				switch (code) 
				{
					case 1001:
						m_clGameView.AddInputEvent(-421, 0, 0, 0, "" );
						break;
					case 1002:
						m_clGameView.AddInputEvent(-422, 0, 0, 0, "" );
						break;
					case 1003:
						m_clGameView.AddInputEvent(-423, 0, 0, 0, "");
						break;
					case 1004:
						m_clGameView.AddInputEvent(-424, 1, 0, 0, "" );
						break;
					case 1005:
						// Only this case forwards a string, taken from the "info" extra, which may
						// be null if the sender left it out.
						m_clGameView.AddInputEvent(-424, 2, 0, 0, intent.getStringExtra("info"));
						break;
					case 1006:
						m_clGameView.AddInputEvent(-424, 3, 0, 0, "" );
						break;
					default:
						Log.i("MainLogic", "未知唤醒广播" + code);
						break;
				}
			}
		};					
	}
	
	public void ResumeSurface() 
	{
		// Sets the same m_clLayout instance again instead of building new views.
		this.setContentView(m_clLayout);
	}

	@Override
	protected void onDestroy() 
	{		
		m_clGameView.Release();
		// Pairs with the registration in onCreate. The wake receiver is not touched here because
		// onPause has already unregistered it.
		unregisterReceiver( _broadcastReceiver_Sys );
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();		
		// Must balance the registerReceiver call in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver( _broadcastReceiver_Wake );
		m_clGameView.Pause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		registerReceiver( _broadcastReceiver_Wake, _broadcastIntentFilter_Wake );
		m_clGameView.Resume(false);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		// The game view sees every key first. Only keys it does not consume reach the default
		// Activity handling, such as finishing on back.
		if ( m_clGameView.SysKeyDown( keyCode, event ) )
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
    }  
	
	@Override  
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Results are ignored until one of the three picture methods has set the type field.
        if ( m_iCallActivityType==-411 || 
        	 m_iCallActivityType==-412 ||
        	 m_iCallActivityType==-413 )
        {
        	switch (requestCode) 
	        {
	        case 411:
	        	// For the camera, only resultCode is checked, since the photo is written to the
	        	// EXTRA_OUTPUT file rather than returned in data.
	        	this.finishActivity(requestCode);
	        	if ( resultCode == RESULT_OK )
	        	{	        
	        		m_clGameView.AddInputEvent(-411, 1, 0, 0, null );
	        	}
	        	else
	        	{
	        		m_clGameView.AddInputEvent(-411, 0, 0, 0, null );
	        	}
	        	break;
	        case 412:
	        	this.finishActivity(requestCode);
	        	if ( resultCode == RESULT_OK && data != null ) 
	        	{
	        		m_clGameView.AddInputEvent(-412, 1, 0, 0, null );
	        	}
	        	else
	        	{
	        		m_clGameView.AddInputEvent(-412, 0, 0, 0, null );
	        	}
	    		
	        	break;
	        case 413:
	        	// Unlike 411 and 412, finishActivity is not called here. On success,
	        	// RecvChosePicture sends the event itself.
	        	if(resultCode == RESULT_OK && data != null)
	        	{
	        		RecvChosePicture(data);
	        	}
	        	else
	    		{
	    			m_clGameView.AddInputEvent(-413, 0, 0, 0, null);
	    		}

	        	break;
	        default:
	        	break;
	        }           
        }

    }
	
	public GameViewGroup ViewManager()
	{
		return m_clViews;
	}	
	
	/**
	 * Takes the bitmap from the result URI, or from the "data" extra when there is no URI, then
	 * reports the file path with status 1. When the bitmap came from extras, the URI is null, so
	 * GetFilePathFromUrl returns null and the event is -413, 1 with a null path. Only IOException
	 * from loading the bitmap is turned into a failure event.
	 */
	private void RecvChosePicture(Intent data)
	{
		try
		{
			ContentResolver resolver = getContentResolver();
			
			Uri originalUri = data.getData();
			Bitmap bm = null;

			if (originalUri != null) 
			{
				bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
			}
			else
			{
				Bundle bundle = data.getExtras();
				if(bundle == null)
				{
					m_clGameView.AddInputEvent(-413, 0, 0, 0, null );
					return;
				}
				bm = (Bitmap) bundle.get("data");
			}
			
			String[] proj = {MediaStore.Images.Media.DATA};
			// Uses managedQuery, so the activity manages this cursor and it is not closed here.
			Cursor cursor = originalUri == null ? null : managedQuery(originalUri, proj, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(column_index);
				m_clGameView.AddInputEvent(-413, 1, 0, 0, path );
			}
			else
			{
				String path = GetFilePathFromUrl(originalUri);
				m_clGameView.AddInputEvent(-413, 1, 0, 0, path );
			}
			
			// The bitmap is only loaded and then released; the game receives the path, not the
			// pixels.
			if(bm != null)
			{
				bm.recycle();
			}
		}
		catch (IOException e)
		{
			m_clGameView.AddInputEvent(-413, 0, 0, 0, e.toString() );
		}
	}
	
	/**
	 * Returns the MediaStore DATA column for content: URIs, or the URI path for file: URIs.
	 * Returns null for a null URI, for any other scheme, or when the query yields no row.
	 */
	private String GetFilePathFromUrl(Uri fileUrl)
	{
		String fileName = null;
		if (fileUrl != null) 
		{	
			if (fileUrl.getScheme().compareTo("content") == 0)
			{
				Cursor cursor = getApplicationContext().getContentResolver().query(fileUrl, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) 
				{
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(column_index);
				}
				if (cursor != null)
				{
					cursor.close();
				}
			 }
			 else if (fileUrl.getScheme().compareTo("file") == 0)
			 {
				 fileName = fileUrl.getPath();	
			 }
		}
		
		return fileName;
	}
	
	public void ChosePicture()
	{
		m_iCallActivityType = -413;
		
		// Lowers the priority of the calling thread before the picker starts. This method does not
		// restore it.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
        startActivityForResult(photoPickerIntent, 413);
	}
	
	public void TakePicture(String filePath)
	{
		m_iCallActivityType = -411;
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// filePath must name a file. A directory is rejected with -411, 0 and the camera is not
		// started.
		File fFile = new File(filePath);		
		if ( fFile.isDirectory() )
		{
			Log.i("MainLogic", "拍照的路径" + filePath + "是文件夹路径,需要文件路径!" );
			
			m_clGameView.AddInputEvent(-411, 0, 0, 0, null );
			return;
		}
		else
		{
			// Missing parent directories and an empty target file are created before the camera is
			// given the file URI as EXTRA_OUTPUT.
			File fFileParent = new File( fFile.getParent() );
			if ( !fFileParent.exists() )
			{
				try
				{
					fFileParent.mkdirs();
				}
				catch ( Exception cException )
				{
					Log.i("MainLogic", "创建目录" + fFile.getParent() + "失败!" );
					m_clGameView.AddInputEvent(-411, 0, 0, 0, null );
					return;
				}				
			}
			
			if ( !fFile.exists() )
			{
				try
				{
					fFile.createNewFile();
				}
				catch ( Exception cException )
				{
					Log.i("MainLogic", "创建文件" + filePath + "失败!" );
					m_clGameView.AddInputEvent(-411, 0, 0, 0, null );
					return;
				}
			}
		}
					
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fFile));
		this.startActivityForResult(cameraIntent, 411);	
	}
	
	public void CropPicture(String filePath, int newWidth, int newHeight)
	{
		
		m_iCallActivityType = -412;
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// The same URI serves as both input and "output", so the crop overwrites the source image.
		Uri photoUri = Uri.fromFile(new File(filePath));
		
		if (photoUri != null) 
    	{
			Intent cropIntent = new Intent("com.android.camera.action.CROP");  
			cropIntent.setDataAndType(photoUri, "image/*");
			cropIntent.putExtra("crop", "true");
	        // The 1:1 aspect extras ask the crop screen for a square selection, scaled to newWidth
	        // by newHeight.
	        cropIntent.putExtra("aspectX", 1);
	        cropIntent.putExtra("aspectY", 1);
	        cropIntent.putExtra("outputX", newWidth);
	        cropIntent.putExtra("outputY", newHeight);
	        cropIntent.putExtra("scale", true);
	        cropIntent.putExtra("output", photoUri);
	        cropIntent.putExtra("outputFormat", "JPEG");
	        cropIntent.putExtra("return-data", true);
	        cropIntent.putExtra("noFaceDetection", true);
	        startActivityForResult(cropIntent, 412);
		} 
		else
		{
			m_clGameView.AddInputEvent(-412, 0, 0, 0, null );
		}
	}
	
	
	/**
	 * These bodies are empty in this class, so calls do nothing unless a subclass overrides them.
	 */
	public void ChargeCT10000(String gameId, String gameName, String toolId, String price,
			String cpCode, String customString, String outTradeNo ) 
	{}
	
	public void SkyworthPurch(String tradeID, final float chargeTotal) 
	{}

	public void SkyworthQueryBalance() {}

	public void SkyworthCharge() {}

	public void CreateShare(){}
	
	public void ShowShare(String context, String title, String imageUrl, String description)
	{}
	
	public void Share_WechatFriends(String context, String title, String imageUrl, String clickUrl)
	{}
	
	public void Share_WechatMoments(String title, String imageUrl, String clickUrl)
	{}
	
	public void Share_QQZone(String title, String titleUrl, String context, String imageUrl,
			String site, String siteUrl)
	{}
	
	public void AlipayCharge(final String productName,
		final String description, float price, final String outTradeNo,
		final String partner, final String sellerAccount,
		final String privateKey){}
	
	public void UnionpayCharge( final String tn ){}
	
	public void GetThirdPlatformUserInfo( String strPlatform ){}
	
	public void MM10086_Init(String strAppID, String strAppKey){}

	public void MM10086_Order(String strOrderID, String strOrderIF){}
	

	public void IAppPay_SMSCharge( String strTranseq, String strGoodName, float price, String strOrderID )
	{}

	public void IAppPayPurchase(String strOrderID, int iOnlinePayType){}
	
	public void WanDouJia_Charge(String appKey, String securityKey,
			String orderDesc, float moneyInFen, String outTradeNo){}

	public void Login360( boolean bIsLandScape){}

	public void SwitchAccount360( boolean bIsLandScape){}

	public void WeiXinCharge( String appID, String merchantID, String apiKey,
			String prepayId){}

	
	/**
	 * Receivers and filters are created in onCreate and registered with the lifecycle pairing
	 * described above.
	 */
	BroadcastReceiver 					_broadcastReceiver_Sys = null;
	BroadcastReceiver 					_broadcastReceiver_Wake = null;
	IntentFilter						_broadcastIntentFilter_Sys = null;
	IntentFilter						_broadcastIntentFilter_Wake = null;
}
