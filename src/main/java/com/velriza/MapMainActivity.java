/*
 * Shows a Google map centred on this phone and lets the user run ring, locate, lock and three
 * further commands, either on this phone after matching a stored security code or on a friend's
 * phone by SMS. Six slots are kept in parallel arrays: slot 0 is this device, and slots 1 to 5 are
 * friends parsed from the "myFiends" preference as name:number pairs and picked from a popup.
 * After a locate or lock SMS, a background thread polls shared preferences once a second for up to
 * 60 seconds, then posts to the main-thread handler, which reads any reply stored under
 * "locationTelephone", "locationData" or "messageReturn". The fix for this phone starts in the
 * first onResume, through a Runnable that retries every second until the map reports a location.
 */
package com.velriza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * The anonymous Handler below holds a reference to this activity, and this annotation silences the
 * lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class MapMainActivity extends  Activity implements OnClickListener{

	private GoogleMap googleMap; 
	/**
	 * Latitude at index 0 and longitude at index 1 of this phone. Both stay 0.0 until the first
	 * fix, and the share action treats 0,0 as having no fix yet.
	 */
	private double[] myLocation = new double[]{0.0,0.0}; 
	/**
	 * Display name per slot: index 0 gets this device's ID in onCreate, and indexes 1 to 5 get
	 * friend names, shortened to fit the popup buttons.
	 */
	private String[] telephonedevices; 
	/**
	 * Phone number per slot, used as the SMS destination and matched against the replying number.
	 * Index 0 is never filled, because commands aimed at this phone run locally instead of being
	 * texted.
	 */
	private String[] telephonetxts; 
	/**
	 * Last looked-up address text per slot, shown in locationText when that slot is chosen.
	 */
	private String[] telephoneaddresses; 
	/**
	 * Raw "name:number" entries split on ';' from the stored friend list; entry i fills slot i+1.
	 */
	private String[] myFriends;
	/**
	 * Created on the first onResume. It is dismissed by getCurrentLocation once a fix arrives, and
	 * reused with a new message while a map snapshot is being shared.
	 */
	private ProgressDialog  dialog; 
	/**
	 * Makes onResume show the waiting dialog and start location polling once only, not on every
	 * return to the activity.
	 */
	private boolean  firstTime = true;
	private SharedPreferences  sharedPrefs;
	private TextView deviceText;	
	private TextView locationText;
	private TextView mylocationText;
	private Button   ringBtn ;
	private Button   locateBtn ;	
	private Button   lockBtn ;
	private Button   moreBtn ;
	private ImageButton   addDeviceBtn;
	private PlayMedia  sound_play;
	private RelativeLayout mapLayout;
	private Handler mylocation_handler;
	private Runnable mylocation_runnable;		
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; a second press within
	 * 2000 ms of it exits.
	 */
	private long lastBackTime = 0;
	/**
	 * Popup listing this device and the friends; rebuilt whenever the names, numbers or addresses
	 * it captures change.
	 */
	private PopupWindow  mPop=null;  
	/**
	 * Popup holding the three advanced command buttons (commands 3 to 5).
	 */
	private PopupWindow  advPop =null;	 
	/**
	 * Slot chosen in the friend popup. 0 means this phone, so ShowCommandDialog runs commands
	 * locally; any value above 0 makes it text the command to that friend.
	 */
	private int selectedfriendsNumber = 0;  
	/**
	 * Preference keys checked in onCreate; if either is true, quick activation is marked done.
	 */
	private String[] checkValues = new String[] {			
			"function11","function12"		
	};


	/**
	 * Per-slot flag, set to 1 when a locate or lock SMS goes out and reset to 0 when the handler
	 * gets the matching wait-ended message.
	 */
	private int[]    locateSending = new int[6]; 
	/**
	 * Last known coordinates per slot, row index equal to slot. A 0.0 coordinate counts as
	 * unknown, so the friend button skips the camera move when either value is zero.
	 */
	private double[][] friendsLocation = {{0.0,0.0},{0.0,0.0},{0.0,0.0},{0.0,0.0},{0.0,0.0},{0.0,0.0}};
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. The waiting threads send message_id 0 when a location wait ends
	 * and 1 when a text-reply wait ends, each with the slot in friend_id.
	 */
	private Handler handler = new Handler() { //得到线程发来的消息

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int message_id  = bundle.getInt("message_id");
			int  friend_id = bundle.getInt("friend_id");

			// A location wait ended, by reply or by timeout; getYourLocation decides which and
			// updates the map.
			if(message_id == 0)
			{
				locateSending[friend_id] = 0;
				getYourLocation(friend_id);
			}

			if(message_id == 1)
			{				
				// Shows nothing when no reply was stored, since showReturnDialog ignores an empty
				// string.
				String messageReturn = sharedPrefs.getString("messageReturn", "");
				showReturnDialog(messageReturn);				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Binds the layout, then fills the slot arrays, wires the buttons and builds the map and
		// popups. It returns early when no map can be created.
		setContentView(R.layout.activity_map_main);
		sound_play = new PlayMedia(this);

		//Initialize Views 

		deviceText=(TextView)findViewById(R.id.deviceText);  
		locationText=(TextView)findViewById(R.id.locationText);		
		mylocationText = (TextView) findViewById(R.id.mylocationText);		
		mapLayout = (RelativeLayout)findViewById(R.id.mapLayout);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		

		// Sized 6 to match the six friend buttons and the six rows of friendsLocation. Every entry
		// starts as an empty string, so later setText, equals and string concatenation get a
		// non-null value.
		telephonedevices = new String[6]; 
		telephonetxts = new String[6];   
		telephoneaddresses = new String[6];
		for(int i = 0; i < telephonedevices.length; i ++)
		{
			telephonedevices[i] ="";
			telephonetxts[i] = "";
			telephoneaddresses[i] ="";
		}		

		ringBtn = (Button)findViewById(R.id.ringBtn);
		locateBtn = (Button)findViewById(R.id.locateBtn);	
		lockBtn = (Button)findViewById(R.id.lockBtn);
		moreBtn = (Button)findViewById(R.id.moreBtn);
		addDeviceBtn = (ImageButton)findViewById(R.id.addDeviceBtn);
		
        
		ringBtn.setOnClickListener(this);
		locateBtn.setOnClickListener(this);	
		lockBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		addDeviceBtn.setOnClickListener(this);
		
		

		//Initial device list
		deviceText.setText(Utility.getDeviceID(this));
		// Slot 0 takes this device's ID, which becomes the label of the first button in the friend
		// popup.
		telephonedevices[0] =deviceText.getText().toString();
		deviceText.setOnClickListener(this);     

		//Initialize map
		mapLayout.setDrawingCacheEnabled(true);
		// Enables the layout's drawing cache so captureMapScreen can read the on-screen overlay as
		// a bitmap.
		initializeMap();
		// initializeMap has already called finish() in this case. Returning here leaves
		// mylocation_handler and both popups unset, which is why onDestroy checks the handler for
		// null.
		if (googleMap == null)
		{
			return;
		}

		//Force the overflow menu by pretending there is no permanent menu key
		try 
		{
			// Android hides the action-bar overflow button on devices that report a hardware menu
			// key. Setting this private static field to false through reflection makes the
			// overflow menu appear. If the field is missing or inaccessible, the exception is
			// swallowed and the default behaviour stays.
			ViewConfiguration config = ViewConfiguration.get(this);			
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) 
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} 
		catch (Exception ex) 
		{

		}	

		//Get current location
		mylocation_handler = new Handler();
		// Each run either gets the fix or reposts itself after 1000 ms, so posting it once in
		// onResume starts the whole poll.
		mylocation_runnable = new  Runnable(){
			@Override
			public void run() 
			{
				getCurrentLocation();					
			}
		};

		//Create friend list pop windows
		initMembersPopWindow();
		//Create advanced features pop windows
		initAdvancedPopWindow();

		// Tapping anywhere on the map closes the friend popup, if it is open.
		googleMap.setOnMapClickListener(new OnMapClickListener() 
		{
			@Override
			public void onMapClick(LatLng arg0) 
			{				
				if(mPop.isShowing())
				{
					mPop.dismiss();
				}				
			}
		});

		//Pop up the one key activate window
		if(!sharedPrefs.getBoolean("quickactivate", false))
		{
			if (sharedPrefs.getBoolean("function3", false)) 
			{
				sharedPrefs.edit().putBoolean("quickactivate", true).commit();
			}		

			for (int i = 0; i < checkValues.length; i++) 
			{
				if (sharedPrefs.getBoolean(checkValues[i],false)==true)
				{
					sharedPrefs.edit().putBoolean("quickactivate", true).commit();
					break;
				}
			}
			if (sharedPrefs.getBoolean("function2", false)) 
			{
				sharedPrefs.edit().putBoolean("quickactivate", true).commit();
			}
			
			if(sharedPrefs.getBoolean("quickactivate", false)==false)
			{
				Intent intent = new Intent(this, OnekeyActivity.class);
				startActivity(intent);
			}
		}
		else 
		{
			// Once activated, and if no security code is stored yet, the code is taken as the
			// trimmed text before the first '#' of the function21 preference.
			if(sharedPrefs.getString("mySecurityCode", "").equals(""))
			{
				sharedPrefs.edit().putString("mySecurityCode", sharedPrefs.getString("function21", " # # #"	).split("#")[0].trim()).commit();
			}			
		}
		
		// Locking needs device admin. If quick activation is on but admin is inactive,
		// OnekeyActivity opens again. Because the earlier branch launches only while the flag is
		// false, onCreate starts OnekeyActivity at most once.
		if(!isEnabledDeviceAdmin())
		{
			if(sharedPrefs.getBoolean("quickactivate", false))
			{
				Intent intent = new Intent(this, OnekeyActivity.class);
				startActivity(intent);
			}
		}
	}

	//Initialize google map
	private void initializeMap() 
	{
		if (googleMap == null) 
		{
			// getMap returns null when the map cannot be provided; the activity then shows a toast
			// and closes itself.
			googleMap = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();          
			if (googleMap == null) 
			{
				Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Turning on the my-location layer is what lets getCurrentLocation read getMyLocation()
		// later.
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setRotateGesturesEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
	}

	
	
	/**
	 * Called from the polling Runnable. When the map has a fix, it stores the coordinates as this
	 * phone's and as slot 0's, redraws the map with one red marker, zooms the camera to 15 on it
	 * and geocodes the address. Without a fix, it retries after one second. Nothing reposts the
	 * Runnable after a successful fix, so the map centres on this phone once.
	 */
	private void getCurrentLocation() 
	{		
		if (googleMap != null) 
		{
			if (googleMap.getMyLocation() != null) 
			{
				// The dialog exists here because onResume creates it before the first post of the
				// Runnable.
				dialog.dismiss();
				myLocation[0] =  googleMap.getMyLocation().getLatitude();
				myLocation[1] =  googleMap.getMyLocation().getLongitude();
				friendsLocation[0][0] = myLocation[0];
				friendsLocation[0][1] = myLocation[1];	
				
				// Removes every marker, including friend and saved-place markers added before the
				// first fix.
				googleMap.clear();
				MarkerOptions mymarker = new MarkerOptions().position(new LatLng(myLocation[0], myLocation[1])).title("My Location");
				mymarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				googleMap.addMarker(mymarker);
				
				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(myLocation[0],myLocation[1])).zoom(15).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));  
				// Runs the geocoder lookup on the main thread; an empty result leaves locationText
				// blank.
				String currentAddress = getCurrentAddress(myLocation[0], myLocation[1]);
				locationText.setText(currentAddress);
				telephoneaddresses[0] = currentAddress;
				// The popup listeners capture each slot's address when they are built, so the
				// popup is rebuilt to give slot 0 the new address.
				initMembersPopWindow();
			} 
			else 
			{
				mylocation_handler.postDelayed(mylocation_runnable, 1000);
			}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
		// On the first resume only: shows a cancelable waiting dialog and starts polling for a
		// fix. Cancelling the dialog does not stop the polling.
		if(firstTime)
		{  
			//Show waiting dialog
			dialog = new ProgressDialog(this);
			dialog.setCancelable(true);
			dialog.setMessage(getString(R.string.textwarming12));
			dialog.show();
			mylocation_handler.postDelayed(mylocation_runnable, 1000);
			firstTime= false;
		}		
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops the polling for a first fix; mylocation_handler is unset when the map failed.
		if (mylocation_handler != null)
		{
			mylocation_handler.removeCallbacks(mylocation_runnable);
		}
	}

	private String getCurrentAddress(double latitude, double longitude) 
	{
		Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
		String address="";

		try 
		{
			List<Address> addresses = geo.getFromLocation(latitude,longitude, 1);
			if (!addresses.isEmpty())
			{
				if (addresses.size() > 0) 
				{
					address = addresses.get(0).getAddressLine(0) + ", "+ addresses.get(0).getLocality() + ", "
							+ addresses.get(0).getAdminArea() + ", "
							+ addresses.get(0).getCountryName() + ", "
							+ addresses.get(0).getPostalCode();
				}
			}
		}catch (IOException e) 
		{
			e.printStackTrace();
		}
		return address;		
	}

	private String getShortCurrentAddress(double latitude, double longitude) 
	{
		Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
		String address="";

		try 
		{
			List<Address> addresses = geo.getFromLocation(latitude,longitude, 1);
			if (!addresses.isEmpty())
			{
				if (addresses.size() > 0) 
				{
					address = addresses.get(0).getAddressLine(0) + ", "+ addresses.get(0).getLocality() + ", "
							+ addresses.get(0).getPostalCode();
				}
			}
		}catch (IOException e) 
		{
			e.printStackTrace();
		}
		return address;		
	}
	@Override
	public void onClick(View v) 
	{	
		// Every click plays the button sound before it is dispatched.
		sound_play.Play(R.raw.sound02);
		if(v.equals(ringBtn)) 
		{  

			dismissPopWin();
			// Ring, locate and lock map to command numbers 0, 1 and 2. The advanced popup supplies
			// 3 to 5.
			ShowCommandDialog(0);
		}		
		if(v.equals(locateBtn)) 
		{  
			dismissPopWin();
			ShowCommandDialog(1);
		}		
		if(v.equals(lockBtn)) 
		{  
			dismissPopWin();
			ShowCommandDialog(2);			
		}
		// The more button and the device label each toggle their own popup and first close the
		// other one, so at most one of the two is showing.
		if(v.equals(moreBtn)) 
		{  
			if(mPop.isShowing())
			{
				mPop.dismiss();
			}
			if( !advPop.isShowing()) 
			{
				advPop.showAtLocation(deviceText, Gravity.CENTER, 0,0);
			}
			else 
			{
				advPop.dismiss();
			}
		}
		if(v.equals(deviceText)) 
		{  
			if(advPop.isShowing())
			{
				advPop.dismiss();
			}
			if( !mPop.isShowing()) 
			{
				mPop.showAtLocation(deviceText, Gravity.CENTER, 0,0);
			}
			else 
			{
				mPop.dismiss();
			}
			
		}					
		
		if(v.equals(addDeviceBtn)) 
		{  
			dismissPopWin();
			Intent intent = new Intent(this,  MyFriendsActivity.class);
			// Request code 100 makes onActivityResult rebuild the friend popup when the friends
			// screen closes, whatever its result.
			startActivityForResult(intent, 100);
		}	
		
	}

	/**
	 * Returns true for keys handled here, so the default handling does not also run. Volume keys
	 * adjust the music stream and show the system volume UI.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		switch(keyCode)
		{

		// Back first closes an open popup. Otherwise it needs two presses within 2000 ms: a press
		// at 10000 ms shows the hint, and a press at 11500 ms exits (difference 1500). A press at
		// 12500 ms would show the hint again (difference 2500).
		case KeyEvent.KEYCODE_BACK:			
			if(mPop.isShowing())
			{
				mPop.dismiss();
			}
			else if(advPop.isShowing())
			{
				advPop.dismiss();
			}
			else 
			{
				long currentBackTime = System.currentTimeMillis();
				if(currentBackTime - lastBackTime > 2000)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.textwarming11), Toast.LENGTH_SHORT).show();
					lastBackTime = currentBackTime;
				}
				else 
				{
					// The first exit on a device that has not answered the rate prompt shows it
					// instead of leaving. Both of its buttons set RateApp and finish, so the
					// prompt appears at most once.
					if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("RateApp", false))
					{
						showRichRateDialog();
					}
					else 
					{
						ret = super.onKeyDown(keyCode, event);
					}					
				}		
			}			
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:  
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:  
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		} 

		return ret;	
	}	

	//Show returned message dialog
	private void showReturnDialog(String messageReturn) 
	{
		if(!messageReturn.equals("")) 
		{
			sharedPrefs.edit().putString("messageReturn","").commit();
			final AlertDialog dlg = new AlertDialog.Builder(this).create();      
			// The dialog is shown before setContentView, so the custom layout replaces the content
			// that AlertDialog installs on show().
			dlg.show();        
			Window window = dlg.getWindow();		
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.custom_return_layout); 

			TextView titleText = (TextView)window.findViewById(R.id.titleText);
			TextView returnText = (TextView)window.findViewById(R.id.returnText);	
			TextView okBtn = (TextView)window.findViewById(R.id.okBtn);	

			// The title is picked by case-insensitive substring match against three reply strings.
			// A later match overrides an earlier one, and with no match the layout's own title
			// stays.
			if(messageReturn.toUpperCase().contains(getString(R.string.activemessage31).toUpperCase()))
			{
				titleText.setText(getString(R.string.activemessage28));
			}

			if(messageReturn.toUpperCase().contains(getString(R.string.activemessage32).toUpperCase()))
			{
				titleText.setText(getString(R.string.activemessage29));
			}

			if(messageReturn.toUpperCase().contains(getString(R.string.activemessage33).toUpperCase()))
			{
				titleText.setText(getString(R.string.activemessage30));
			}

			returnText.setText(messageReturn);

			okBtn.setOnClickListener(new  View.OnClickListener() 
			{		
				@Override
				public void onClick(View v) 
				{
					dlg.cancel();
				}
			});	
		}		
	}


	/**
	 * Shows a custom dialog asking the user to rate the app. Yes opens the market page; either
	 * button stores RateApp and closes the activity.
	 */
	private void showRichRateDialog() 
	{
		AlertDialog dlg = new AlertDialog.Builder(this).create();      
		dlg.show();        
		Window window = dlg.getWindow();				
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.rate_dialog_layout);	

		final TextView rateTitleText=(TextView)window.findViewById(R.id.rateTitleText);        
		final TextView rateDescrText=(TextView)window.findViewById(R.id.rateDescrText);
		TextView noBtn=(TextView)window.findViewById(R.id.noBtn);        
		TextView yesBtn=(TextView)window.findViewById(R.id.yesBtn);

		// Waits for the first layout so the title has a real width, copies it to the description,
		// then unregisters itself so this runs once.
		rateTitleText.getViewTreeObserver().addOnGlobalLayoutListener(new  OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() 
			{
				rateTitleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				rateDescrText.setWidth(rateTitleText.getWidth());
			}
		});

		//Add rate event
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		yesBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				prefs.edit().putBoolean("RateApp", true).commit();
				String applink="market://details?id=com.velriza";
				Uri uri = Uri.parse(applink);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
			}			
		});

		noBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				prefs.edit().putBoolean("RateApp", true).commit();
				finish();
			}			
		});	

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Every item plays the click sound and returns true, even when no case matches.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		sound_play.Play(R.raw.sound02);
		switch(item.getItemId()) 
		{
		case R.id.action_share_location:
		    // 0,0 means no fix yet, so nothing can be shared and the warning toast is shown
		    // instead.
		    if(myLocation[0] == 0 && myLocation[1] == 0)
			{
				String textWarming = getString(R.string.textwarming12);
				Toast.makeText(getApplicationContext(), textWarming, Toast.LENGTH_SHORT).show();	
			    break;
			}			
			dialog.setMessage(getString(R.string.textwarming13));
			dialog.show();
			// Uses the last three digits of the current milliseconds (0 to 999), so names repeat:
			// 1234567 gives MyLocation567.png, and a repeat overwrites the older file.
			String filename = "MyLocation" + System.currentTimeMillis()%1000+".png" ;			
			captureMapScreen(filename);
			break;
		case R.id.action_remember_location:
			// Passes "lat,lng" and the short address. Request 101 brings back the chosen place,
			// which onActivityResult marks on the map.
			String currentAddress = getShortCurrentAddress(myLocation[0], myLocation[1]);				
			Intent intent = new Intent(this,ActivityRememberMyLocations.class);
			Bundle parabundle = new Bundle();
			parabundle.putString("LocationPosition", myLocation[0] + "," + myLocation[1]);
			parabundle.putString("currentAddress", currentAddress);
			intent.putExtras(parabundle);
			startActivityForResult(intent, 101);				
			break;
		case R.id.action_settings:
			Intent intent_adv = new Intent(this, AdvancedFeaturesActivity.class);
			startActivity(intent_adv);
			break;
		case R.id.action_myfriends:
			Intent intent_myfriends = new Intent(this, MyFriendsActivity.class);
			startActivityForResult(intent_myfriends, 100);
			break;
		case R.id.action_like:
			String applink="market://details?id=com.velriza";
			Uri uri = Uri.parse(applink);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.action_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Find My Phone");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Find My Phone helps you to find,locate and lock your mobile easily by simple phone calls and text message. To protect your phone, please install it from Google Play Store https://play.google.com/store/apps/details?id=com.velriza");
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			break;
		case R.id.action_help:
			Intent intent_help = new Intent(this, ActivityHelp.class);
			startActivity(intent_help);
			break;

		}
		return true;
	}

	//Capture google map screen
	public void  captureMapScreen(final String filename) 
	{		
		File folder = new File(Environment.getExternalStorageDirectory() + "/FindMyPhone");
		if (!folder.exists()) 
		{
			folder.mkdir();
		}

		SnapshotReadyCallback callback = new SnapshotReadyCallback() 
		{
			@Override
			public void onSnapshotReady(Bitmap snapshot) 
			{
				try 
				{   
					// The composite is sized from the layout cache. The map snapshot is drawn
					// first and the layout cache on top, so the overlay text lands over the map.
					mapLayout.setDrawingCacheEnabled(true);
					Bitmap backBitmap = mapLayout.getDrawingCache();

					Bitmap bmOverlay = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), backBitmap.getConfig());
					Canvas canvas = new Canvas(bmOverlay);
					canvas.drawBitmap(snapshot, new Matrix(), null);
					canvas.drawBitmap(backBitmap, 0,0, null);
					FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/FindMyPhone/"+ filename);  
					// PNG is lossless, so the quality value 90 has no effect.
					bmOverlay.compress(Bitmap.CompressFormat.PNG, 90, out); 
					out.close();
				}			
				catch (Exception e) 
				{
					// A failed write is only logged; the dismiss and share steps below still run.
					e.printStackTrace();
				}				

				dialog.dismiss();
				ShareMyLocation(filename, mylocationText.getText().toString());
				mylocationText.setText("");
				mylocationText.setVisibility(View.INVISIBLE);
			}
		};

		// Set before snapshot() so the address is already visible in the drawing cache when the
		// callback reads it.
		mylocationText.setText(getCurrentAddress(myLocation[0], myLocation[1]));
		mylocationText.setVisibility(View.VISIBLE);
		googleMap.snapshot(callback);		
	}


	/**
	 * Sends the saved PNG as a stream, together with the address and a Google Maps query link
	 * built from this phone's coordinates, through the system chooser.
	 */
	private void ShareMyLocation(String filename,String address) 
	{
		Intent sendIntent = new Intent();
		Uri pngUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/FindMyPhone/"+filename));
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("image/*");		
		sendIntent.putExtra(Intent.EXTRA_STREAM, pngUri);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share my location");
		sendIntent.putExtra(Intent.EXTRA_TEXT, address + "  " + "https://maps.google.com/maps?q=" +myLocation[0]+","+ myLocation[1] +"  "  +" Powered By http://goo.gl/uHvIks");
		startActivity(Intent.createChooser(sendIntent,"Share my location to"));	
	}

	/**
	 * Inflates a new popup each time. Button 0 shows slot 0, and one more button is shown per
	 * stored friend entry. Each entry is split at its first ':', with the name before it and the
	 * number after it.
	 */
	private void initMembersPopWindow() 
	{				
		View popview = getLayoutInflater().inflate(R.layout.myfriends_pop,null); 			
		Button[] friendBtns = new Button[]{(Button)popview.findViewById(R.id.friendBtn1),(Button)popview.findViewById(R.id.friendBtn2),
				(Button)popview.findViewById(R.id.friendBtn3),(Button)popview.findViewById(R.id.friendBtn4),
				(Button)popview.findViewById(R.id.friendBtn5),(Button)popview.findViewById(R.id.friendBtn6)};
		friendBtns[0].setText(telephonedevices[0]);       
		for(int i = 1; i < friendBtns.length; i ++)
		{
			friendBtns[i].setVisibility(View.GONE);
		}
		
		//Init my friends
		if(!sharedPrefs.getString("myFiends", "").equals(""))
		{
			myFriends  = sharedPrefs.getString("myFiends", "").split(";");
			for(int i= 0; i < myFriends.length; i ++)
			{
				friendBtns[i+1].setVisibility(View.VISIBLE);
				String friendName = myFriends[i].substring(0, myFriends[i].indexOf(":"));
				// Names over 15 characters are cut at the first space if it is past index 0,
				// otherwise to 15 characters. "Abcdefgh Ijklmnopq" becomes "Abcdefgh";
				// "Abcdefghijklmnopqr" becomes "Abcdefghijklmno".
				if(friendName.length() > 15) 
				{
					if(friendName.indexOf(" ") > 0)
					{
						friendName = friendName.substring(0, friendName.indexOf(" "));
					}
					else 
					{
						friendName = friendName.substring(0, 15);
					}					
				}	
				friendBtns[i+1].setText(friendName);
				telephonedevices[i+1] = friendName; 
				telephonetxts[i+1] = myFriends[i].substring(myFriends[i].indexOf(":")+1, myFriends[i].length());  
			}			
		}	
		
		
		
		// Each listener captures its slot's name and address at this moment, so later changes to
		// the arrays show only after a rebuild.
		for(int i = 0; i < friendBtns.length; i ++)
		{
			final int friendNumber = i;
			final String DeviceName = telephonedevices[i];
			final String DeviceAddress = telephoneaddresses[i];
			friendBtns[i].setOnClickListener(new  View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{						
					sound_play.Play(R.raw.sound02);						
					deviceText.setText(DeviceName);
					locationText.setText(DeviceAddress);	
					selectedfriendsNumber = friendNumber;
					mPop.dismiss();
					
					// The camera moves only when both stored coordinates are non-zero, that is,
					// once a fix or reply exists for that slot.
					if(friendsLocation[selectedfriendsNumber][0] != 0 && friendsLocation[selectedfriendsNumber][1] != 0)
					{
						moveToYourLocation(selectedfriendsNumber);
					}
				}
			});
		}

		// Replaces the previous popup object; callers use mPop afterwards, so this must run before
		// any isShowing call.
		mPop = new PopupWindow(popview,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		mPop.setAnimationStyle(R.style.PopupAnimation);
		
	}
	
	/**
	 * Builds the popup whose three buttons close it and open the command dialog as commands 3, 4
	 * and 5.
	 */
	private void initAdvancedPopWindow() 
	{
		View popview = getLayoutInflater().inflate(R.layout.advanced_features_pop,null); 
		Button[] advancedBtns = new Button[]{(Button)popview.findViewById(R.id.advancedBtn1),(Button)popview.findViewById(R.id.advancedBtn2),
				(Button)popview.findViewById(R.id.advancedBtn3)};
		for(int i = 0; i < advancedBtns.length; i ++)
		{
			final int   commandNo = i;			
			advancedBtns[i].setOnClickListener(new  View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{	
					sound_play.Play(R.raw.sound02);
					advPop.dismiss();
					ShowCommandDialog(commandNo+3); 								
				}
			});
		}
		
		advPop = new PopupWindow(popview,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);   				
		advPop.setAnimationStyle(R.style.PopupAnimation);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		// The friend list may have changed, so the popup and the slot arrays are refilled.
		if(requestCode == 100)
		{			
			initMembersPopWindow();//Update my friends members
		}			
		// Expects "LocationPosition" as "lat,lng"; an empty value means no place was chosen.
		if(requestCode == 101 && resultCode == RESULT_OK && !data.getStringExtra("LocationPosition").equals(""))
		{
			// Show on map from the saved locations: a marker with the place's name, the camera on it.
			String[] position = data.getStringExtra("LocationPosition").split(",");
			LatLng place = new LatLng(Double.valueOf(position[0]), Double.valueOf(position[1]));
			googleMap.addMarker(new MarkerOptions().position(place).title(data.getStringExtra("LocationPositionName")));
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(place).zoom(15).build()));
		}
	}
	
	/**
	 * Closes whichever popup is open before a dialog or another screen takes over.
	 */
	private void dismissPopWin() 
	{
		if(mPop.isShowing())
		{
			mPop.dismiss();
		}
		if(advPop.isShowing())
		{
			advPop.dismiss();
		}
	}
	
	//Show command dialog
	private void ShowCommandDialog(final int commandNo) 
	{
		final AlertDialog dlg = new AlertDialog.Builder(this).create();      
		dlg.setCancelable(false);
		dlg.show();        
		Window window = dlg.getWindow();	
		window.setContentView(R.layout.command_dialog_layout);
		// Clearing these flags lets the EditText inside the custom dialog content take focus and
		// bring up the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final EditText securityCodeText = (EditText)window.findViewById(R.id.securityCodeText); 
		securityCodeText.setInputType(InputType.TYPE_CLASS_PHONE);
		final TextView titleText=(TextView)window.findViewById(R.id.titleText);        
		final TextView detailText=(TextView)window.findViewById(R.id.detailText);
		final Button noBtn=(Button)window.findViewById(R.id.noBtn);        
		final Button yesBtn=(Button)window.findViewById(R.id.yesBtn);
		
		titleText.setText(getString(Utility.commandDialogTitles[commandNo]));
		detailText.setText(getString(Utility.commandDialogDetails[commandNo]));
		yesBtn.setText(getString(Utility.commandDialogTexts[commandNo]));

		noBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				sound_play.Play(R.raw.sound02);
				dlg.dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{					
				sound_play.Play(R.raw.sound02);
				// For a friend, the SMS body is the command word, a space and the typed code, sent
				// to that slot's number. The code is not checked on this phone.
				if(selectedfriendsNumber > 0)
				{
					SmsManager smsManager = SmsManager.getDefault();
					String txtMessage = Utility.securityCommands[commandNo] + " " + securityCodeText.getText().toString();					
					smsManager.sendTextMessage(telephonetxts[selectedfriendsNumber], null, txtMessage, null, null); 
					// Clears the old reply so the waiting thread reacts only to a reply that
					// arrives after this send.
					sharedPrefs.edit().putString("messageReturn","").commit();	
					
					// Locate (1) and lock (2) wait for a location reply; 3 and 4 wait for a text
					// reply; 0 and 5 start no wait.
					if(commandNo == 1)
					{
						locateSending[selectedfriendsNumber] = 1;
						waitForLocation(selectedfriendsNumber);
					}					
					if(commandNo == 2)
					{					
						locateSending[selectedfriendsNumber] = 1;
						waitForLocation(selectedfriendsNumber);
					}	
					if(commandNo == 3 || commandNo == 4 )
					{					
						waitForMessage(selectedfriendsNumber);
					}	
					String textWarming = getString(R.string.activemessage27);
					Toast.makeText(getApplicationContext(), textWarming, Toast.LENGTH_SHORT).show();
					// The same short toast is queued twice, so it stays on screen about twice as
					// long.
					Toast.makeText(getApplicationContext(), textWarming, Toast.LENGTH_SHORT).show();
				}
				else 
				{ 
					String mySecurityCode = sharedPrefs.getString("mySecurityCode", "");	
					// For this phone the typed code must equal the stored security code. On a
					// mismatch the method returns without dismissing, so the user can retry.
					if(!securityCodeText.getText().toString().equals(mySecurityCode))
					{
						String messageText = getString(R.string.textwarming28);
						Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();										
						return;
					}
					// Locate (1) has no local action here; the dialog just closes.
					if(commandNo == 0)
					{
						Intent adIntent = new Intent(MapMainActivity.this, ActivityRing.class);						
						startActivity(adIntent);					
					}					
					if(commandNo == 2)
					{					
						if(isEnabledDeviceAdmin())
						{
							LockScreen(MapMainActivity.this);
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.textwarming10), Toast.LENGTH_LONG).show();
						}
					}
					if(commandNo == 3 || commandNo == 4)
					{	
						// Commands 3 and 4 map to advanced functions 0 and 1. When the function is
						// enabled its screen starts; otherwise the settings screen opens with a
						// hint.
						if(sharedPrefs.getBoolean(Utility.functionsAdvanced[commandNo-3],false))
						{
							Intent adIntent = new Intent(MapMainActivity.this, AdvancedFeaturesImplementActivity.class);    
							Bundle parabundle = new Bundle();
							parabundle.putInt("function_number", commandNo-3);
							parabundle.putString("telephone_number","");
							adIntent.putExtras(parabundle);
							adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(adIntent);	
						}
						else 
						{
							Intent intent = new Intent(getApplicationContext(), AdvancedFeaturesActivity.class);
							startActivity(intent);
							String textWarming = getString(R.string.activemessage25);
							Toast.makeText(getApplicationContext(),textWarming,Toast.LENGTH_SHORT).show();
							Toast.makeText(getApplicationContext(),textWarming,Toast.LENGTH_SHORT).show();	
						}
					}	
					if(commandNo == 5)
					{	
						// Command 5 maps to advanced function 2, with the same enabled check and a
						// different hint.
						if(sharedPrefs.getBoolean(Utility.functionsAdvanced[commandNo-3],false))
						{
							Intent adIntent = new Intent(MapMainActivity.this, AdvancedFeaturesImplementActivity.class);    
							Bundle parabundle = new Bundle();
							parabundle.putInt("function_number", commandNo-3);
							parabundle.putString("telephone_number","");
							adIntent.putExtras(parabundle);
							adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(adIntent);	
						}
						else 
						{
							Intent intent = new Intent(getApplicationContext(), AdvancedFeaturesActivity.class);
							startActivity(intent);
							String textWarming = getString(R.string.activemessage26);
							Toast.makeText(getApplicationContext(),textWarming,Toast.LENGTH_LONG).show();
						}
					}	
				}
				dlg.dismiss();
			}
		});
	}	
	
	//lock phone, also for a lock command received by text message
	static void LockScreen(Context context)
	{
		String mySecurityCode = PreferenceManager.getDefaultSharedPreferences(context).getString("mySecurityCode", "");
		DevicePolicyManager devicePolicyManager= (DevicePolicyManager)context.getSystemService(DEVICE_POLICY_SERVICE);       
        devicePolicyManager.resetPassword(mySecurityCode, 0);                
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        devicePolicyManager.setMaximumTimeToLock(componentName, 1000);
        devicePolicyManager.lockNow();     
        devicePolicyManager.setMaximumTimeToLock(componentName, 60*1000);
	}
	
	/**
	 * Polls once a second for at most 60 checks. A non-empty reply sets i to 60, which skips the
	 * sleep and ends the loop: a reply seen on the 8th check (i = 7) ends the wait after about 7
	 * seconds. Message 1 is posted either way, and the handler shows a dialog only if a reply is
	 * stored.
	 */
	private void waitForMessage(final int friend_id) 
	{
		new  Thread() 
		{
			public void run() 
			{	
				for(int i = 0; i < 60; i ++)
				{				
					if(!sharedPrefs.getString("messageReturn", "").equals(""))
					{
						i = 60; 
					}		
					if( i < 60)
					{
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}  
					}
				}
				Message  msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("message_id", 1);
				bundle.putInt("friend_id", friend_id);
			    msg.setData(bundle);				   
			    handler.sendMessage(msg); //Send message to main thread		
			}
		}.start();
	}
	
	/**
	 * Waits the same way, up to 60 one-second checks, until the stored replying number contains
	 * this slot's number. Message 0 is then posted whether or not it matched, and getYourLocation
	 * tells a reply from a timeout.
	 */
	private void waitForLocation(final int friend_id) 
	{
		new  Thread() 
		{
			public void run() 
			{	
				for(int i = 0; i < 60; i ++)
				{				
					if(sharedPrefs.getString("locationTelephone", "").contains(telephonetxts[friend_id]))
					{
						i = 60; 
					}		
					
					System.out.println("waitSeconds = " + i);
					System.out.println("locateSending = " + locateSending[friend_id]);
					
					
					if( i < 60)
					{
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}  
					}
				}
				Message  msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("message_id", 0);
				bundle.putInt("friend_id", friend_id);
			    msg.setData(bundle);				   
			    handler.sendMessage(msg); //Send message to main thread		
			}
		}.start();
	}
	

	/**
	 * Moves the camera, at zoom 15, to the slot's stored coordinates and shows its stored address
	 * without any new lookup.
	 */
	private void moveToYourLocation(int friend_id) 
	{		
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(friendsLocation[friend_id][0], friendsLocation[friend_id][1])).zoom(15).build();	          
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)); 
        locationText.setText(telephoneaddresses[friend_id]);  
	}
	
	/**
	 * Reads the reply stored under "locationTelephone" and "locationData" and shows it for slot
	 * friend_id. If no number, or another friend's, was stored, the wait timed out and only a toast
	 * is shown; another friend's reply stays for that friend's wait.
	 */
	private void getYourLocation(int friend_id) 
	{
		String telephone = sharedPrefs.getString("locationTelephone", "");
		String yourName = telephonedevices[friend_id];
		if(telephone.equals("") || !telephone.contains(telephonetxts[friend_id]))
		{
			Toast.makeText(getApplicationContext(), "Can not get " + yourName + "'s location!", Toast.LENGTH_LONG).show();
		}
		else 
		{
			//Play alert
			sound_play.Play(R.raw.sound07);				
			// Clears the reply number so a later wait cannot match this same reply.
			sharedPrefs.edit().putString("locationTelephone","").commit();
			// locationData is read as comma-separated fields with latitude first and longitude
			// second; "12.5,-3.25" gives 12.5 and -3.25.
			String[] location_data = (sharedPrefs.getString("locationData", "") + ",").split(",");
			double[] your_locations = new double[]{0.0,0.0};
			your_locations[0] = Double.valueOf(location_data[0]);
			your_locations[1] = Double.valueOf(location_data[1]);			
			friendsLocation[friend_id][0] = your_locations[0];
			friendsLocation[friend_id][1] = your_locations[1];
			
			MarkerOptions marker = new MarkerOptions().position(new LatLng(your_locations[0], your_locations[1])).title(yourName);				
			// Each slot has its own marker hue from Utility.locationMarkers, so friends can be
			// told apart on the map.
			marker.icon(BitmapDescriptorFactory.defaultMarker(Utility.locationMarkers[friend_id]));
			googleMap.addMarker(marker);
			
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(your_locations[0], your_locations[1])).zoom(15).build();	          
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)); 
			// The address is stored per slot, so moveToYourLocation can show it again later
			// without a new geocoder lookup.
			telephoneaddresses[friend_id] = getCurrentAddress(your_locations[0], your_locations[1]);
			locationText.setText(telephoneaddresses[friend_id]);
            // A text reply that arrived with the location is shown with the looked-up address
            // appended.
            String messageReturn = sharedPrefs.getString("messageReturn", "");
            if(!messageReturn.equals(""))
            {
                showReturnDialog(messageReturn + ". Location: " + locationText.getText().toString());
            }
		}		
	}
	
	/**
	 * True when AdminReceiver is an active device admin. Locking and resetting the password depend
	 * on this.
	 */
	boolean isEnabledDeviceAdmin()
	{
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);		
		ComponentName componentName = new ComponentName(getApplicationContext(),AdminReceiver.class);
		return devicePolicyManager.isAdminActive(componentName);
	}
}
