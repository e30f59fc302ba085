/*
 * Shows a map of an active order with markers for the delivery point, the restaurant and the
 * driver, and a route line. onCreate parses the "lat_lng" intent extras and fills the time and
 * distance labels; onMapReady centres on the delivery point, and addPolyLine() draws the markers
 * and the route. When the tatabo3 extra is above zero, getData() posts the driver id with task "2"
 * to the faturalocation URL. It does this once at start and then every della milliseconds between
 * onResume and onPause. Each valid reply slides the driver marker from old to the new point. The
 * location button cycles the camera among the three places.
 */
package belsavo.pages.storefood;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class talabaklocation extends AppCompatActivity implements OnMapReadyCallback {


	Context mContext;
	Handler he = new Handler();

	Runnable runnable;

	/**
	 * Polling interval in milliseconds, so 10000 gives one driver request every ten seconds while
	 * the screen is resumed.
	 */
	int della = 10000;

	String url, myJSON,res_lat,res_lng;
	JSONArray peoples = null;
	String lociClick = "myLocation";
	Double latitude, longitude;
	String lastlocation, resturant_latlng,latlngapk,delevary_distance,delevary_time;
	RelativeLayout contener;
	TextView mLocationMarkerText;
	public static boolean tra;
	private PlacesClient mPlacesClient;
	Marker markers;
	/**
	 * old is the driver marker's last position. It starts at the restaurant and each valid reply
	 * replaces it, so it is both the start of each animation and the point where addPolyLine()
	 * places the marker.
	 */
	LatLng old = null, latLong;
	TextView delevary_times, delevary_distances;
	String del_lat, del_lng;
	private static final String TAG = "MapsActivity";
	private GoogleMap mMap;
	LatLng mDefaultLocation, r_latlng;

	private static final int DEFAULT_ZOOM = 17;
	private FusedLocationProviderClient mFusedLocationProviderClient;
	private Location mLastKnownLocation;
	List<LatLng> points = new ArrayList<LatLng>();
	PolylineOptions polylineOptions = null;
	/**
	 * Static and set from each launching intent: talabak passes 1 for order codes 2 and 3 and 0
	 * otherwise.
	 */
	public static int tatabo3 ;
	String store_title,driver_id;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setContentView(R.layout.talabaklocation);
		tra = true;

		mContext = this;
		lastlocation = getIntent().getStringExtra("latlngs");
		resturant_latlng = getIntent().getStringExtra("resturant_latlng");
		driver_id = getIntent().getStringExtra("driver_id");
		delevary_time = getIntent().getStringExtra("delevary_time");
		delevary_distance = getIntent().getStringExtra("delevary_distance");
		latlngapk = getIntent().getStringExtra("latlngapk");
		store_title = getIntent().getStringExtra("store_title");

		tatabo3 = getIntent().getIntExtra("tatabo3", 0);


		// The delivery point arrives as "lat_lng"; for example, "30.1_31.2" gives latitude 30.1
		// and longitude 31.2.
		String lastlocations[] = lastlocation.split("_");

		latitude = Double.parseDouble(lastlocations[0]);
		longitude = Double.parseDouble(lastlocations[1]);
		mDefaultLocation = new LatLng(latitude, longitude);

		url = getString(R.string.faturalocation);

		String r_location[] = resturant_latlng.split("_");

		res_lat = r_location[0];
		res_lng = r_location[1];
		r_latlng = new LatLng(Double.parseDouble(res_lat), Double.parseDouble(res_lng));
		// The driver marker starts at the restaurant until a reply gives a real position.
		old = new LatLng(Double.parseDouble(res_lat), Double.parseDouble(res_lng));

		delevary_times= findViewById(R.id.delevary_times);
		delevary_distances = findViewById(R.id.delevary_distances);
		delevary_times.setText("الوقت : " + delevary_time);
		delevary_distances.setText("المسافة : " + delevary_distance);

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		String apiKey = getString(R.string.google_maps_key);

		Places.initialize(getApplicationContext(), apiKey);

		mPlacesClient = Places.createClient(this);
		mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
		ImageView imgMyLocation = findViewById(R.id.imgMyLocation);
		mLocationMarkerText = findViewById(R.id.locationMarkertext);

		imgMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceLocations();
			}
		});

		// One immediate fetch here. onResume schedules the repeats. A position that arrives
		// before the map is ready places the marker once it is.
		if(tatabo3 > 0){
			getData();
		}


	}

	@Override
	public void onResume() {
		if(tatabo3 > 0){
			// The runnable posts itself again after each fetch, giving a chain of calls spaced
			// della apart. The first run also waits della, because onCreate has already fetched
			// once.
			he.postDelayed(runnable = new Runnable() {
				@Override
				public void run() {

					getData();
					he.postDelayed(runnable, della);
				}
			}, della);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		if(tatabo3 > 0){
			// Removes the pending repeat so no polling runs while paused; onResume starts a new
			// chain.
			he.removeCallbacks(runnable);
		}

		super.onPause();
	}





	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;

		mMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.setMyLocationEnabled(false);
		// Markers and the route are added only here, once the map exists; getData() checks for the
		// driver marker before animating it.
		addPolyLine();
	}

	// Each click moves the camera to the next point: delivery spot, restaurant, driver.
	private void getDeviceLocations() {
		if (mMap == null) {

			return;
		}

		if (lociClick.equals("myLocation")) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
			mLocationMarkerText.setText("موقع تسليم طلبك");
			// With an empty store title the cycle stays on the delivery point and skips the
			// restaurant and the driver.
			if (!store_title.isEmpty()) {
				lociClick = "rest_location";
			}
		} else if (lociClick.equals("rest_location")) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(r_latlng, DEFAULT_ZOOM));
			mLocationMarkerText.setText(store_title);
			lociClick = "dele_location";
		} else if (lociClick.equals("dele_location")) {
			// old holds the driver's latest known position, or the restaurant before any reply.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(old, DEFAULT_ZOOM));
			mLocationMarkerText.setText("طلبك");
			lociClick = "myLocation";
		}


	}

	/**
	 * The move is linear over 1000 ms, so 500 ms elapsed puts the marker halfway.
	 */
	public void animateMarker(final LatLng startPosition, final LatLng finalPosition, final boolean hideMarker) {

		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new LinearInterpolator();


		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				final float durations = (float) elapsed / 1000;
				// Clamping at 1 ends the move exactly on the target. For example, moving from (0,
				// 0) to (10, 20), at 250 ms t is 0.25 and the marker sits at (2.5, 5).
				float t = interpolator.getInterpolation(Math.min(durations, 1));
				double lng = t * finalPosition.longitude + (1 - t) * startPosition.longitude;
				double lat = t * finalPosition.latitude + (1 - t) * startPosition.latitude;
				markers.setPosition(new LatLng(lat, lng));

				// Steps of 16 ms give about 60 updates a second until t reaches 1.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						markers.setVisible(false);
					} else {
						markers.setVisible(true);

					}
				}
			}
		});

	}

	public void getData() {

		class GetDataJSON extends AsyncTask<Void, Void, String> {

			@Override
			protected String doInBackground(Void... params) {

                RequestHandler rh = new RequestHandler();

                HashMap<String, String> data = new HashMap<>();

				data.put("task", "2");
				// The driver id comes from the order reply in talabak; the server answers with the
				// driver's "lat_lng" or some other text.
				data.put("driver_id", driver_id);

				String result = rh.sendPostRequest(url, data);

				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				// Anything but "lat_lng" ("0", empty or an error text) means no position yet.
				if (!result.matches("-?[0-9.]+_-?[0-9.]+")) {
					return;
				}
				String delevar[] = result.split("_");
				del_lat = delevar[0];
				del_lng = delevar[1];

				latLong = new LatLng(Double.parseDouble(del_lat), Double.parseDouble(del_lng));



				// Before the map is ready there is no marker yet; it is then placed at this point.
				if (markers != null) {
					// The animation takes old as its start at call time, and old is then advanced,
					// so the next reply starts from this target.
					animateMarker(old, latLong, false);
				}
				old = latLong;

			}
		}

		GetDataJSON g = new GetDataJSON();
		g.execute();

	}

	public void addPolyLine() {

		mMap.addMarker(new MarkerOptions()
				.position(mDefaultLocation)
				.title("نقطة توصيل طلبك")
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.mylocation)));
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				marker.showInfoWindow();
				// Returning true consumes the tap, so the map shows the info window without its
				// default camera move. The listener set below replaces this one and behaves the
				// same.
				return true;
			}
		});

		mMap.addMarker(new MarkerOptions()
				.position(r_latlng)
				.title(store_title)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rese)));
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				marker.showInfoWindow();
				return true;
			}
		});



		// Kept in markers so getData() can move it. It is placed at old, which may already hold a
		// driver position fetched before the map was ready.
		markers = mMap.addMarker(new MarkerOptions()
				.position(old)
				.title("طلبك")
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.delman)));

		polylineOptions = new PolylineOptions();

		polylineOptions.width(5);

		polylineOptions.color(Color.rgb(0, 179, 253));

		polylineOptions.geodesic(true);


		// The route arrives as points joined by "b", each written "lng_lat" with longitude first;
		// for example, "31.2_30.1" becomes latitude 30.1 and longitude 31.2.
		String points_latlng[] = latlngapk.split("b");
		for (String s : points_latlng) {


			String splitted[] = s.split("_");

			double latitude = Double.valueOf(splitted[1]);
			double longitude = Double.valueOf(splitted[0]);


			// Points are added in the order the server sent them, and the line joins them in that
			// order.
			points.add(new LatLng(latitude, longitude));


		}

		polylineOptions.addAll(points);

		mMap.addPolyline(polylineOptions);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}



}
