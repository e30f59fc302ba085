/*
 * Shows the state of one placed order and sends the user on according to it. onCreate reads the
 * order id, store title, image and subtotal from the default shared preferences and fills the
 * header views. It then calls send(), which posts the order id with task "1" to the faturalocation
 * string resource. The reply is either a bare status code or nine fields joined by "onmta", and
 * the status picks a label and the next step. fome() lists the saved order lines, delev() arms the
 * map button, fini() clears the saved order, and status "6" sets a "block" flag and opens
 * Launcher.
 */
package belsavo.pages.storefood;

import belsavo.pages.storefood.StaggeredGridView.StaggeredGridView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class talabak extends Activity {

	SharedPreferences prefs;
	talabakadaptor mAdapter;
	StaggeredGridView stgv;
	LinearLayout cancel,maps;
	String store_image, store_title, delevary_time,latlngs, delevary_distance;
	String Subtutals, status, driver_id, fatura_id, latlngapk,faturalocation,resturant_latlng;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talabak);



		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Subtutals = prefs.getString("Subtutals", "");
		fatura_id = prefs.getString("fatura_id", "");
		store_title = prefs.getString("store_title", "");
		store_image = prefs.getString("store_image", "");
		// Unlike the others this defaults to null; it is passed on as the "latlngs" extra, which
		// talabaklocation splits into the delivery point.
		latlngs = prefs.getString("latlngs", null);

		ImageView img = findViewById(R.id.msstore_image);

		// With no saved image the view keeps its layout default; if loading fails, Picasso shows
		// the location icon instead.
		if (!store_image.equals("")) {
			Picasso.with(getApplicationContext())
					.load(store_image)
					.error(R.drawable.location_icon_large)
					.into(img, new Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {

						}
					});
		}



		TextView sttitle = findViewById(R.id.msstore_title);
		sttitle.setText(store_title);

		TextView t = findViewById(R.id.fautraid);
		t.setText("رقم طلبك : " + fatura_id);

		TextView s = findViewById(R.id.subtit);
		s.setText(Subtutals);

		maps = findViewById(R.id.mapslocation);
		faturalocation = getString(R.string.faturalocation);


		send();
	}

	public void send() {

		class GetDataJSON extends AsyncTask<Void, Void, String> {



			@Override
			protected String doInBackground(Void... params) {

                RequestHandler rh = new RequestHandler();

                HashMap<String, String> data = new HashMap<>();


				data.put("fatura_id", fatura_id);
				data.put("task", "1");
				String result = rh.sendPostRequest(faturalocation, data);

				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				// Without the "onmta" separator the whole reply is taken as the status code, and
				// the detail views and the map fields stay unset.
				if(!(result.contains("onmta"))){
					status = result;

				}else{
					// The fields come in this order: restaurant "lat_lng", delivery price,
					// sub-invoice text, date, route points, status, driver id, delivery time and
					// delivery distance, so indexes 0 to 8 must all be present.
					String[] delevar = result.split("onmta");
					resturant_latlng = delevar[0];
					String delevary_price = delevar[1];
					String subfaturas = delevar[2];
					String dates = delevar[3];
					latlngapk = delevar[4];
					status = delevar[5];
					driver_id = delevar[6];
					delevary_time = delevar[7];
					delevary_distance = delevar[8];


					TextView subfaturass = findViewById(R.id.subfaturas);
					subfaturass.setText(subfaturas);

					TextView datess = findViewById(R.id.dates);
					datess.setText(dates);

					TextView s = findViewById(R.id.delevary_price);
					s.setText(delevary_price);

				}

				TextView st = findViewById(R.id.status);
				// The raw code is shown first and each known code below replaces it with a label,
				// so an unknown code stays visible as its number.
				st.setText(status);


				// Codes 0 to 3 list the order lines, and 11 is handled like 1. From 1 on, the map
				// button is armed as well. Codes 4 and 5 end the order through fini().
				if (status.equals("0")) {
					st.setText("تم تسجيل طلبك");
					fome();

				} else if (status.equals("1")) {
					st.setText("طلبك قيد التحضير");
					fome();
					delev();
				} else if (status.equals("11")) {
					st.setText("طلبك قيد التحضير");
					fome();
					delev();
				}else if (status.equals("2")) {
					st.setText("طلبك على الطريق");
					fome();
					delev();
				}  else if (status.equals("3")) {
					st.setText("طلبك بانتظارك - وصل السائق");
					fome();
					delev();
				} else if (status.equals("4")) {
					st.setText("تم تسليم طلبك");
					fini();
				} else if (status.equals("5")) {
					st.setText("رفض طلبك");
					fini();
				} else if (status.equals("6")) {
					st.setText("لم تستلم طلبك");
					// Unlike fini(), this keeps the saved order and only sets the "block" flag
					// before returning to Launcher.
					SharedPreferences.Editor editor = prefs.edit();


					editor.putBoolean("block",true);

					editor.apply();

					Intent intent = new Intent(talabak.this, Launcher.class);
					startActivity(intent);
				}

			}
		}


		GetDataJSON g = new GetDataJSON();
		g.execute();

	}

	public void fome() {
		// Each call builds a new adapter, which reads "order" from the preferences in its
		// constructor.
		stgv = findViewById(R.id.faturatalabak);



		stgv.setItemMargin(0);
		stgv.setPadding(0, 0, 0, 0);
		mAdapter = new talabakadaptor(this, getApplication());
		stgv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				// The task only sleeps for one second and returns nothing, so no rows are added.
				new LoadMoreTask().execute();
			}
		});

	}

	public class LoadMoreTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}



			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	public void fini() {

		SharedPreferences.Editor editor = prefs.edit();
		// "order" lists the preference keys of the order lines, separated by commas; each of those
		// keys is removed first, then the list itself.
		String orderz = prefs.getString("order", null);

		if (orderz != null) {
			String[] orders = orderz.split(",");
			for (int i = 0; i < orders.length; i++) {
				editor.remove(orders[i]);
			}
		}
		editor.remove("order");

		// Clears the keys that onCreate reads, so a later visit finds no current order.
		editor.putInt("talabak", 0);
		editor.remove("store_id");
		editor.remove("store_title");
		editor.remove("store_image");
		editor.remove("Subtutals");
		editor.remove("latlngs");
		editor.remove("fatura_id");
		editor.putBoolean("delev",false);

		editor.apply();

		Intent intent = new Intent(talabak.this, Launcher.class);
		startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	public void delev() {



		// The listener reads status and the reply fields when tapped, not when it is set, so it
		// uses whatever the latest reply stored.
		maps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent intent = new Intent(talabak.this, talabaklocation.class);
				intent.putExtra("resturant_latlng",resturant_latlng);
				intent.putExtra("latlngapk",latlngapk);
				intent.putExtra("driver_id",driver_id);
				intent.putExtra("delevary_time",delevary_time);
				intent.putExtra("delevary_distance",delevary_distance);
				intent.putExtra("latlngs",latlngs);
				intent.putExtra("store_title",store_title);

				// Codes 2 and 3 make talabaklocation poll the driver position; any other code
				// shows the map without polling.
				if(status.equals("2")){
					intent.putExtra("tatabo3",1);

				}else if(status.equals("3")){
					intent.putExtra("tatabo3",1);
				}else{
					intent.putExtra("tatabo3",0);

				}

				startActivity(intent);
			}

		});


	}

}
