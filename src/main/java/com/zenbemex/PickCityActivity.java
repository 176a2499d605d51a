/*
 * Lets the user choose a city, either from a three-column grid loaded through BookService or from
 * a button showing the city reverse-geocoded from the starting intent's lat and lng extras. The
 * current city is read from preferences with defaults and sets the title. It also highlights its
 * grid cell and marks the located button when the names match. Either choice writes city and
 * province to preferences, sets an OK result and finishes. initAvailableCity builds the adapter
 * before GetAreaTask fills it, and getAddress relies on the geocoderSearch that
 * initCurrentLocation creates just before calling it.
 */
package com.zenbemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zenbemex.adapter.AreaAdapter;
import com.zenbemex.adapter.MarginDecoration;
import com.zenbemex.entity.Area;
import com.zenbemex.service.BookService;

import java.util.ArrayList;
import java.util.List;

public class PickCityActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "PickCityActivity";
    private RecyclerView recyclerView;
    private Button btnCurrentCity;
    private AreaAdapter adapter;
    /**
     * locateCity stays null until a reverse lookup succeeds; currentCity is filled from
     * preferences in onCreate.
     */
    private Area locateCity, currentCity = new Area();
    private List<Area> mCityDataSet;
    private GeocodeSearch geocoderSearch;
    /**
     * Still -1 when passed to the adapter constructor; item clicks update it afterwards.
     */
    private int selectedPos = -1;
    private BookService bs = new BookService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_city);
        recyclerView = (RecyclerView) findViewById(R.id.area_grid);
        btnCurrentCity = (Button) findViewById(R.id.current_city);
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The defaults apply when no city has been saved yet, for example on first launch.
        currentCity.setCityname(sharedPref.getString("city", "杭州市"));
        currentCity.setProvincename(sharedPref.getString("province", "浙江省"));
        initCurrentLocation();
        initAvailableCity();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("当前城市-" + currentCity.getCityname());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pick_city, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 0 with a non-null result and formatted address updates the button. Any other
        // outcome leaves the locating label and a null locateCity, so clicking the button does
        // nothing.
        if (rCode == 0 && regeocodeResult != null) {
            if (regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";
                Log.d(TAG, "onRegeocodeSearched() called with regeocodeResult = [" + regeocodeResult + "], rCode = [" + rCode + "]");
                Log.d(TAG, "onRegeocodeSearched() called with addressName = [" + addressName + "]" + regeocodeResult.getRegeocodeAddress().getCity() + regeocodeResult.getRegeocodeAddress());
                locateCity = new Area();
                locateCity.setCityname(regeocodeResult.getRegeocodeAddress().getCity());
                locateCity.setProvincename(regeocodeResult.getRegeocodeAddress().getProvince());
                btnCurrentCity.setText(locateCity.getCityname());
                // The geocoder's city name may be null, so it is checked before comparing; the
                // button is marked selected only on an exact name match.
                if (locateCity.getCityname() != null && locateCity.getCityname().equals(currentCity.getCityname())) {
                    btnCurrentCity.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // Asks for the address around the point with a radius of 200 in AMap coordinates; the
        // answer arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void initAvailableCity() {
        mCityDataSet = new ArrayList<>();
        // A grid pick returns the Area object under city and the province name under province,
        // while the located button returns only the Area.
        adapter = new AreaAdapter(mCityDataSet, new AreaAdapter.IMyAreaClickListener() {
            @Override
            public void onItemClicked(View caller, int position) {
                adapter.setSelectedPos(position);
                selectedPos = position;
                Log.d(TAG, "onItemClicked() called with caller = [" + caller + "], position = [" + position + "]");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("city", mCityDataSet.get(position));
                resultIntent.putExtra("province", mCityDataSet.get(position).getProvincename());
                setResult(RESULT_OK, resultIntent);
                SharedPreferences sharedPref = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor shEditor = sharedPref.edit();
                shEditor.putString("city", mCityDataSet.get(position).getCityname());
                shEditor.putString("province", mCityDataSet.get(position).getProvincename());
                shEditor.commit();
                finish();
            }
        }, selectedPos, 1);
        recyclerView.setLayoutManager(new GridLayoutManager(PickCityActivity.this, 3));
        // The adapter is bound to the still-empty list so GetAreaTask can refill that same list
        // and refresh the grid in place.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MarginDecoration(PickCityActivity.this));
        new GetAreaTask().execute();
    }

    private void initCurrentLocation() {
        btnCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 定位尚未完成
                if (locateCity == null) {
                    return;
                }
                SharedPreferences sharedPref = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor shEditor = sharedPref.edit();
                // Uses the same preference keys as a grid pick, so the next onCreate reads this
                // city back as the current one.
                shEditor.putString("city", locateCity.getCityname());
                shEditor.putString("province", locateCity.getProvincename());
                shEditor.commit();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("city", locateCity);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        btnCurrentCity.setText("正在定位...");
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        Intent intent = getIntent();
        // Missing extras default to 0, so the lookup then runs for the point 0,0.
        LatLonPoint latLonPoint = new LatLonPoint(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
        getAddress(latLonPoint);
    }

    //获取可选城市列表
    private class GetAreaTask extends AsyncTask<Void, Void, List<Area>> {
        @Override
        protected List<Area> doInBackground(Void... params) {
            // Any exception yields null, which is handled on the UI thread.
            List<Area> cities = null;
            try {
                cities = bs.getCityList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cities;
        }

        @Override
        protected void onPostExecute(List<Area> cities) {
            super.onPostExecute(cities);
            // A failed request leaves the list empty and says so.
            mCityDataSet.clear();
            if (cities != null) {
                mCityDataSet.addAll(cities);
            } else {
                Toast.makeText(PickCityActivity.this, "获取城市列表失败", Toast.LENGTH_SHORT).show();
            }
            //选中当前城市
            for (int i = 0; i < mCityDataSet.size(); i++) {
                // Highlights the first city whose name equals the current one. With no match or an
                // empty list nothing is selected, and notifyDataSetChanged below redraws the grid
                // either way.
                if (mCityDataSet.get(i).getCityname().equals(currentCity.getCityname())) {
                    adapter.setSelectedPos(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            Log.d(TAG, "onPostExecute() called with cities = [" + cities + "]");
        }
    }
}
