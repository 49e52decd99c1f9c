package com.velriza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定位界面
 *
 */
public class ActivityRememberMyLocations extends Activity implements View.OnClickListener
{
    private ListView locationListView;
    private EditText locationtxt;
    private ImageButton addBtn;
    private String locationPosition = "";
    private List<String> myLocations;
    private MyLocationsDB locationsDB;
    private LocationsAdapter locationsAdapter;
    private PlayMedia sound_play;
    
   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remember_my_location);
		sound_play = new PlayMedia(this);
		Intent intent = getIntent();
		Bundle parabundle = intent.getExtras();
		// The starting intent must carry extras, because getExtras() returns null without them.
		// Missing keys fall back to "". The position is saved with each new entry and shown above
		// the list.
		locationPosition = parabundle.getString("LocationPosition", "");
		String currentAddress = parabundle.getString("currentAddress", "");
		addBtn=(ImageButton)findViewById(R.id.addBtn);
        locationtxt=(EditText) findViewById(R.id.locationtxt);
        locationListView=(ListView) findViewById(R.id.locationListView);
        TextView positionmessage=(TextView) findViewById(R.id.positionmessage);
        positionmessage.setText(locationPosition);
        locationtxt.setText(currentAddress);
        addBtn.setOnClickListener(this);
        locationsDB=new MyLocationsDB(getApplicationContext());
        getMyLocations();
        locationsAdapter=new LocationsAdapter();
        locationListView.setAdapter(locationsAdapter);
        
    }

    @Override
	public void onClick(View v)
    {
        if(v.equals(addBtn))
        {
			sound_play.Play(R.raw.sound02);
            Date dNow = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String location_time = ft.format(dNow);
            
            // Only an exactly empty field is rejected, so whitespace-only names are saved.
            if(locationtxt.getText().toString().equals(""))
            {
            	Toast.makeText(getApplicationContext(),getString(R.string.function63),Toast.LENGTH_LONG).show();
            }else
            {
	            String location_name=locationtxt.getText().toString();
	            // The field is cleared before saving. The list is then reloaded from the database
	            // rather than appended to in memory.
	            locationtxt.setText("");
	            locationsDB.addMyLocation(location_name, location_time,locationPosition);
	            refreshMyLocations();
            }
        }
    }

    /**
     * Get my locations from database
     */
    private void getMyLocations()
    {
        myLocations=new ArrayList<String>();
        Cursor location_cursor=locationsDB.queryMyLocation();
        if (location_cursor.getCount()>0)
        {
            location_cursor.moveToFirst();
            do
            {
                // Each row is flattened to "name##time##position##". getView splits on "##" and
                // reads [0] as name, [1] as time and [2] as position, so no stored value may
                // contain "##". An empty position is read as "".
                myLocations.add(location_cursor.getString(0)+"##"+location_cursor.getString(1)+"##"+location_cursor.getString(2)+"##");

            }while(location_cursor.moveToNext());
        }
        location_cursor.close();
    }

    /**
     * Refresh location
     */
    private void refreshMyLocations()
    {
        myLocations=new ArrayList<String>();
        Cursor location_cursor=locationsDB.queryMyLocation();
        if (location_cursor.getCount()>0)
        {
            location_cursor.moveToFirst();
            do
            {
                myLocations.add(location_cursor.getString(0)+"##"+location_cursor.getString(1)+"##"+location_cursor.getString(2)+"##");

            }while(location_cursor.moveToNext());
        }
        location_cursor.close();
        // Rebinding the rows also rebuilds each row's listeners with indexes into the new list.
        locationsAdapter.notifyDataSetChanged();
    }

    /**
     * 定位信息ListView
     */
    public class LocationsAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return myLocations.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_locationlist, viewGroup, false);
            TextView locationName = (TextView) rowView.findViewById(R.id.locationName);
            TextView locationTime = (TextView) rowView.findViewById(R.id.locationTime);
            ImageButton locationBtn3 = (ImageButton) rowView.findViewById(R.id.locationBtn3);
            ImageButton locationBtn2 = (ImageButton) rowView.findViewById(R.id.locationBtn2);
            ImageButton locationBtn1 = (ImageButton) rowView.findViewById(R.id.locationBtn1);
            locationName.setText(myLocations.get(i).split("##")[0]);
            locationTime.setText(myLocations.get(i).split("##")[1]);
            System.out.println(myLocations.get(i).split("##")[0]);
            System.out.println(myLocations.get(i).split("##")[1]);
           // This index into myLocations is captured at bind time. It stays valid until the list
           // is rebuilt and the rows are rebound.
           final int location_position=i;

            locationBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
					sound_play.Play(R.raw.sound02);
                    // Reuses the launching intent as the result and adds the chosen position and
                    // name for the caller.
                    Intent positionIntent = getIntent();
                    positionIntent.putExtra("LocationPosition", myLocations.get(location_position).split("##", -1)[2]);
                    positionIntent.putExtra("LocationPositionName", myLocations.get(location_position).split("##")[0]);
                    setResult(RESULT_OK, positionIntent);
                    finish();
                }
            });

            locationBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
					sound_play.Play(R.raw.sound02);
                    String driveDest = "https://maps.google.com/maps?q="+myLocations.get(location_position).split("##", -1)[2];

                    Uri gmmIntentUri = Uri.parse(driveDest);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The map starts only if some app can handle the link, which avoids
                    // ActivityNotFoundException. Otherwise the tap does nothing.
                    if (getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0)
                    {
                        startActivity(mapIntent);
                    }

                }
            });

            locationBtn3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
					sound_play.Play(R.raw.sound02);
					// Entries are identified for deletion by their formatted time string, which
					// has one-second resolution.
					locationsDB.deleteMyLocation(myLocations.get(location_position).split("##")[1]);
                    refreshMyLocations();
                }
            });

            return rowView;
        }
    }
}
