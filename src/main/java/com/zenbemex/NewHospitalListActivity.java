/*
 * Shows a paged list of hospitals for one city, filtered by a two-level type menu and an area and
 * ordered by a sort type, each chosen in a popup that drops below one of three toggle buttons.
 * onCreate queues background tasks that load the areas, then the menus, then the first page of
 * results, and the area and type buttons are enabled as their data arrives. Each filter choice
 * records the selection in shared fields, clears the list, resets the page to 1 and starts a new
 * search that reads those fields, while load-more asks for the next page and appends it. A counter
 * of page-1 searches lets the results of a superseded search be dropped. The popup's content is
 * rebuilt on every show, and every dismissal hides the dim overlay and unselects the buttons.
 */
package com.zenbemex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amap.api.services.core.LatLonPoint;
import com.zenbemex.adapter.AreaAdapter;
import com.zenbemex.adapter.HospitalAdapter;
import com.zenbemex.adapter.MarginDecoration;
import com.zenbemex.adapter.SelectionAdapter;
import com.zenbemex.adapter.SortTypeAdapter;
import com.zenbemex.entity.Area;
import com.zenbemex.entity.Hospital;
import com.zenbemex.entity.Menu;
import com.zenbemex.service.BookService;
import com.zenbemex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewHospitalListActivity extends BaseActivity {


    /**
     * Log tag for the activity; the popup dismiss listener declares its own TAG that shadows this
     * one inside it.
     */
    private static final String TAG = "NewHospitalListActivity";
    private Context mContext;
    private Button toggle_btn_sort, toggle_btn_area, toggle_btn_type;
    /**
     * Holds the three toggle buttons so that only one of them is selected at a time, and so the
     * dismiss listener can clear the selection of all of them.
     */
    private List<Button> toggleButtons = new ArrayList<Button>();
    /**
     * Primary and secondary rows highlighted in the type popup, with -1 meaning none; tapping a
     * primary row changes these without committing a filter.
     */
    private int lastSelectedItemPrimary = -1;
    private int lastSelectedItemSecondary = -1;
    private List<Menu> mDataPrimaryMenu = new ArrayList<Menu>();
    private List<Menu> mDataSecondaryMenu = new ArrayList<Menu>();
    private SelectionAdapter adapterPrimary;
    private SelectionAdapter adapterSecondary;
    /**
     * Committed type positions, set only when a secondary row is picked or when the menuId extra
     * is matched; they restore the highlight when the same primary is shown again.
     */
    private int selectedPositionSecondary = -1;
    private int selectedPositionPrimary = -1;
    //service
    private BookService bs = new BookService();
    /**
     * One PopupWindow is reused for all three buttons; only its content view and size change
     * between shows.
     */
    private PopupWindow popup;
    // area data
    private List<Area> mAreaDataSet;
    // area recycler view & its adapter
    private AreaAdapter areaAdapter;
    /**
     * Area grid position last picked, -1 until a pick; it is handed to each new AreaAdapter so the
     * highlight survives rebuilding the popup.
     */
    private int selectedAreaPos = -1;
    // sort type data
    private ArrayList<Map<String, Object>> sortTypeDataSet;
    // recycler view hospital list
    private RecyclerView hospitalList;
    private HospitalAdapter hospitalAdapter;
    private SwipeRefreshLayout swiperefresh;
    private RelativeLayout dim_layout;
    /**
     * The adapter is given this list object, so the list is cleared and appended in place and then
     * notified rather than replaced.
     */
    private List<Hospital> hospitalDataSet;
    /**
     * Stays null unless the menuId extra or a secondary menu pick sets it; it is passed to the
     * search exactly as it is.
     */
    private Menu selectedMenu;
    private Area selectedArea;
    /**
     * Read from the "city" extra; the search and area tasks dereference it, so the activity needs
     * that extra.
     */
    private Area currentCity;
    /**
     * Indexed by selectedPositionType, in the same order as the three rows built in getSortView,
     * so picking the second row (index 1) searches with "distance".
     */
    String[] sortType = { "default", "distance", "score" };
    private int selectedPositionType = 0;
    private ProgressBar progressBar;
    /**
     * One-based page for the next search; SearchTask copies it when it is constructed.
     */
    private int pageNumber = 1;
    /**
     * Counts the searches started at page 1 (the first, each filter change and each refresh).
     */
    private int firstPageSearches = 0;

    /**
     * setUpView runs before initPopUpWindow because the dismiss listener uses dim_layout and
     * toggleButtons, which setUpView fills. The three tasks go to AsyncTask's default serial
     * executor, so they run one after another in the order they are queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hospital_list);

        setUpView();

        initPopUpWindow();

        new GetAreaTask().execute();

        new GetMenuTask().execute();

        // With a menuId extra the first search is already filtered, using a Menu that carries only
        // the id; GetMenuTask later maps the same id to list positions for highlighting.
        String menuId = getIntent().getStringExtra("menuId");

        if (menuId != null) {
            selectedMenu = new Menu();
            selectedMenu.setMenuid(menuId);
        }
        new SearchTask().execute();

    }


    /**
     * mContext is assigned first because the hospital click listener and the layout manager below
     * use it.
     */
    private void setUpView() {
        mContext = this;
        currentCity = (Area)getIntent().getSerializableExtra("city");
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        swiperefresh.setColorSchemeResources(R.color.colorAccent);
        // A pull-to-refresh reloads page 1 through myUpdateOperation.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myUpdateOperation();
            }
        });

        // get toggle buttons
        toggle_btn_sort = (Button) findViewById(R.id.toggle_btn_sort);
        toggle_btn_area = (Button) findViewById(R.id.toggle_btn_area);
        toggle_btn_type = (Button) findViewById(R.id.toggle_btn_type);
        //area and type buttons stay disabled until their data is loaded
        toggle_btn_area.setEnabled(false);
        toggle_btn_type.setEnabled(false);
        dim_layout = (RelativeLayout) findViewById(R.id.bac_dim_layout);
        // add buttons to the list
        toggleButtons.add(toggle_btn_type);
        toggleButtons.add(toggle_btn_area);
        toggleButtons.add(toggle_btn_sort);
        // enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tapping the toolbar or the dim overlay closes any open popup.
        getToolbar().setOnClickListener(new ClickPopUpDismiss());

        dim_layout.setOnClickListener(new ClickPopUpDismiss());

        for (Button btn : toggleButtons) {
            btn.setOnClickListener(new onMyToggleButtonClickListener());
        }

        // set up HospitalList & adapter to show its' content
        hospitalList = (RecyclerView) findViewById(R.id.hospital_recycler_list);
        // initial the data set
        hospitalDataSet = new ArrayList<>();

        hospitalList.setLayoutManager(new LinearLayoutManager(mContext));
        // A row click opens the detail screen with the hospital's hpid and hpname; SINGLE_TOP
        // reuses a detail activity already on top instead of stacking a copy.
        hospitalAdapter = new HospitalAdapter(hospitalDataSet, new HospitalAdapter.IMyHospitalClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, HospitalDetailActivity.class);
                intent.putExtra("hpid", hospitalAdapter.getHospital(position).getHpid());
                intent.putExtra("hpname", hospitalAdapter.getHospital(position).getHpname());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }, hospitalList);

        hospitalList.setAdapter(hospitalAdapter);

        // The page is incremented before the task is built because SearchTask copies pageNumber at
        // construction; after page 1, a load-more fetches page 2 and appends it.
        hospitalAdapter.setOnLoadMoreListener(new HospitalAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNumber++;
                Log.i(TAG, "onLoadMore ");
                new SearchTask().execute();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_hospital_list, menu);
        return true;
    }

    /**
     * Home finishes the activity, the search item opens HospitalSearchActivity with flag set to
     * true, and any other item goes to the superclass; handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.action_search) {

            Intent intent = new Intent(mContext, HospitalSearchActivity.class);
            intent.putExtra("flag",true);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The transparent background drawable gives the popup a background without painting over the
     * dim overlay.
     */
    private void initPopUpWindow() {
        //initial pop up window
        popup = new PopupWindow();
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every dismissal, whether from a button, the toolbar, the overlay or a selection, ends
        // here, so the overlay and button selection are always reset together.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public static final String TAG = "PopUpWindow";

            @Override
            public void onDismiss() {

                Log.d(TAG, "onDismiss() called with " + "");
                dim_layout.setVisibility(View.GONE);
                for (Button btn : toggleButtons) {
                    if (btn.isSelected()) {
                        btn.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * The content is inflated anew on each show, so what it displays comes only from the
     * activity's fields. The popup is shown first and then resized: full screen width, 60% of the
     * screen height for type and 40% for area.
     */
    private void showPopUpWindow(View anchor) {
        if (popup !=null && anchor !=null ) {
            View contentView = null;
            if (anchor.getId() == R.id.toggle_btn_type) {
                contentView = getTypeView();
            }
            if (anchor.getId() == R.id.toggle_btn_area) {
                contentView = getAreaView();
            }
            if (anchor.getId() == R.id.toggle_btn_sort) {
                contentView = getSortView();
            }
            //set element new so that the menu will reset every time showed
            popup.setContentView(contentView);
            // show the latest generated pop up window bellow
            popup.showAsDropDown(anchor);
            int width = Utils.getScreenWidth(mContext);
            // resize the pop up window width to the screen width
            //set the height of the pop up window to be the under part of the screen
            int height = Utils.getScreenHeight(mContext);
            if (anchor.getId() == R.id.toggle_btn_type) {

                popup.update(width, (int) (height * 0.6));
            }
            if (anchor.getId() == R.id.toggle_btn_area) {
                popup.update(width, (int) (height * 0.4));
            }
            if (anchor.getId() == R.id.toggle_btn_sort) {
                // The sort popup is sized to its rows. With measure(0, 0) (unspecified), a
                // ListView reports about one row's height, so the measured height is multiplied by
                // the row count: for example, 120 px × 3 rows gives 360 px.
                ListView listView = (ListView) contentView.findViewById(R.id.sort_type_list);
                contentView.measure(0, 0);
                height = contentView.getMeasuredHeight() * listView.getAdapter().getCount();
                Log.d(TAG, "showPopUpWindow  contentView.getMeasuredHeight()" + contentView.getMeasuredHeight());
                //reset the popup height so that it will not show the space at the end
                popup.update(width, height);
            }
            // The overlay is shown after the popup; the dismiss listener hides it again.
            dim_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Both lists share mDataPrimaryMenu and mDataSecondaryMenu with new adapters, and the adapter
     * fields are replaced on each show. Tapping a primary row only highlights it and refills the
     * secondary list. Tapping a secondary row commits the choice and starts a new search.
     */
    private View getTypeView() {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        //inflate the pop up view
        View contentView = layoutInflater.inflate(R.layout.layout_pop_up_type, null);
        //new primary
        RecyclerView mPrimaryRecyclerView = (RecyclerView) contentView.findViewById(R.id.primary_list);
        //new secondary
        RecyclerView mSecondaryRecyclerView = (RecyclerView) contentView.findViewById(R.id.secondary_list);


        LinearLayoutManager primaryLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager secondaryLayoutManager = new LinearLayoutManager(this);
        mPrimaryRecyclerView.setLayoutManager(primaryLayoutManager);
        mSecondaryRecyclerView.setLayoutManager(secondaryLayoutManager);

        // The primary listener calls changeSecondaryMenuContent, which uses adapterSecondary; that
        // works because clicks only arrive after both adapters are created below.
        adapterPrimary = new SelectionAdapter(mDataPrimaryMenu, lastSelectedItemPrimary, SelectionAdapter.PRIMARY_MENU, new SelectionAdapter.IMyViewHolderClicksListener() {
            @Override
            public void onItemSelected(View caller, int position) {
                lastSelectedItemPrimary = position;
                adapterPrimary.setSelectedPos(lastSelectedItemPrimary);
                //change data set of menuAdapterSecondary
                changeSecondaryMenuContent(mDataSecondaryMenu, position);
            }
        });

        adapterSecondary = new SelectionAdapter(mDataSecondaryMenu, lastSelectedItemSecondary, SelectionAdapter.SECONDARY_MENU, new SelectionAdapter.IMyViewHolderClicksListener() {
            @Override
            public void onItemSelected(View caller, int position) {
                lastSelectedItemSecondary = position;
                adapterSecondary.setSelectedPos(lastSelectedItemSecondary);
                toggle_btn_type.setText(mDataSecondaryMenu.get(position).getMenuname());
                // Copies the highlighted positions into the committed ones, so a primary highlight
                // without a secondary pick is never committed.
                selectedPositionPrimary = lastSelectedItemPrimary;
                selectedPositionSecondary = lastSelectedItemSecondary;
                selectedMenu = adapterSecondary.getMenu(position);

                popup.dismiss();

                // The old rows are removed right away so they do not stay visible while the new
                // filter's first page loads.
                hospitalDataSet.clear();
                hospitalAdapter.notifyDataSetChanged();

                pageNumber = 1;

                new SearchTask().execute();
            }
        });
        //set recyclerView adapter
        mPrimaryRecyclerView.setAdapter(adapterPrimary);
        mSecondaryRecyclerView.setAdapter(adapterSecondary);

        // When a primary has been highlighted before, this refills the secondary list for it so
        // that reopening shows its sub-menus, the committed one highlighted under its own primary.
        if (lastSelectedItemPrimary != -1) {
            changeSecondaryMenuContent(mDataSecondaryMenu, lastSelectedItemPrimary);
        }

        return contentView;
    }

    /**
     * The three rows are rebuilt on every show, and their order must match the sortType array
     * because a row's position is used as its index.
     */
    private View getSortView() {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        //inflate the pop up view
        View contentView = layoutInflater.inflate(R.layout.layout_pop_up_sort, null);
        // enable sort type selection
        ListView sortList = (ListView)contentView.findViewById(R.id.sort_type_list);

        //get resources
        sortTypeDataSet = new ArrayList<Map<String, Object>>();
        Map<String, Object> sort01 = new HashMap<String, Object>();
        sort01.put("sort_item_icon", R.drawable.list_all);
        sort01.put("sort_item_text", getResources().getString(R.string.sort_comprehensive));
        sortTypeDataSet.add(sort01);
        Map<String, Object> sort02 = new HashMap<String, Object>();
        sort02.put("sort_item_icon", R.drawable.list_distance);
        sort02.put("sort_item_text", getResources().getString(R.string.sort_distance));
        sortTypeDataSet.add(sort02);
        Map<String, Object> sort03 = new HashMap<String, Object>();
        sort03.put("sort_item_icon", R.drawable.list_comment);
        sort03.put("sort_item_text", getResources().getString(R.string.sort_comment));
        sortTypeDataSet.add(sort03);

        // The adapter starts with the current sort row highlighted.
        final SortTypeAdapter adapter = new SortTypeAdapter(NewHospitalListActivity.this, sortTypeDataSet, selectedPositionType);
        sortList.setAdapter(adapter);

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                adapter.select(position);

                selectedPositionType = position;

                Log.d(TAG, "onItemClick() called with selectedPositionType = [" + selectedPositionType + "]");

                // The button shows the text of the picked row.
                toggle_btn_sort.setText((String)((Map) adapter.getItem(position)).get("sort_item_text"));
                //dismiss the pop up window once a sort type is clicked
                popup.dismiss();

                hospitalDataSet.clear();
                hospitalAdapter.notifyDataSetChanged();

                pageNumber = 1;

                new SearchTask().execute();
            }
        });

        return contentView;

    }

    /**
     * The grid reads mAreaDataSet as GetAreaTask left it; the area button stays disabled until
     * that task finishes, so the popup cannot open before then.
     */
    private View getAreaView() {
        // Inflate the content layout of the pop up window.
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        //inflate the pop up view
        View contentView = layoutInflater.inflate(R.layout.layout_pop_up_nearby, null);
        //display the content
        RecyclerView areaView = (RecyclerView) contentView.findViewById(R.id.area_grid);

        areaAdapter = new AreaAdapter(mAreaDataSet, new AreaAdapter.IMyAreaClickListener() {
            @Override
            public void onItemClicked(View caller, int position) {
                areaAdapter.setSelectedPos(position);
                selectedAreaPos = position;
                Log.d(TAG, "onItemClicked() called with caller = [" + caller + "], position = [" + position + "]");

                toggle_btn_area.setText(areaAdapter.getArea(position).getAreaname());

                selectedArea = areaAdapter.getArea(position);
                //dismiss the pop up window if select area is clicked
                popup.dismiss();

                hospitalDataSet.clear();
                hospitalAdapter.notifyDataSetChanged();

                pageNumber = 1;

                new SearchTask().execute();
            }
        }, selectedAreaPos);

        // Three columns, and the margin decoration is added to a fresh RecyclerView each time, so
        // decorations do not stack.
        areaView.setLayoutManager(new GridLayoutManager(this, 3));
        areaView.setAdapter(areaAdapter);
        areaView.addItemDecoration(new MarginDecoration(this));

        return contentView;
    }

    /**
     * Always called with mDataSecondaryMenu, the list adapterSecondary holds, so clearing and
     * filling it changes what that adapter shows. The committed secondary highlight is restored
     * only under the committed primary: with primary 2 and secondary 1 committed, tapping primary
     * 0 shows its sub-menus with nothing highlighted, and tapping primary 2 highlights row 1
     * again.
     */
    private void changeSecondaryMenuContent(List<Menu> dataSet, int position) {
        //reset the last selected item for menuAdapterSecondary
        lastSelectedItemSecondary = -1;
        dataSet.clear();
        adapterSecondary.setSelectedPos(-1);
        // -1 means no primary, which leaves the secondary list empty.
        if (position == -1) {
            adapterSecondary.notifyDataSetChanged();
        } else {
            dataSet.addAll(mDataPrimaryMenu.get(position).getMenuList());

            if (position == selectedPositionPrimary) {
                adapterSecondary.setSelectedPos(selectedPositionSecondary);
            } else {
                adapterSecondary.notifyDataSetChanged();
            }
        }

    }


    /**
     * Starts a page-1 search without clearing the list; SearchTask clears it only when the new
     * rows arrive and the refresh spinner is still running, so the old rows stay visible until
     * then.
     */
    void myUpdateOperation() {
        pageNumber = 1;
        new SearchTask().execute();

    }

    /**
     * Closes a popup that is still showing so its window is not left attached after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * The field initializers run on the UI thread when the task is constructed. For example, a
     * page-1 search A takes token 1, a load-more B for page 2 also takes 1, and a filter change C
     * takes 2. When A and B finish, their token is not 2, so their rows are dropped and only C's
     * rows are shown; C also hides the progress bar.
     */
    private class SearchTask extends AsyncTask<Void, Void, List<Hospital>> {
        // the page asked for when the task was started, so a load-more started meanwhile does not change it
        private final int page = pageNumber;
        // a search started at page 1 after this one (a filter change or a refresh) makes its rows stale
        private final int search = page == 1 ? ++firstPageSearches : firstPageSearches;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute ");
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected List<Hospital> doInBackground(Void... params) {

            List<Hospital> hospitals = null;

            try {
                // The filter fields are read here on the background thread when the task runs, not
                // when it was created. A missing lat or lng extra is treated as 0.
                LatLonPoint position = new LatLonPoint(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
                hospitals = bs.getSearchedHospitalList(currentCity.getCityname(), selectedMenu, selectedArea, sortType[selectedPositionType], position, page,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hospitals;
        }

        @Override
        protected void onPostExecute(List<Hospital> hospitals) {
            super.onPostExecute(hospitals);
            // A result from a superseded search returns before touching the list or the progress
            // bar.
            if (search != firstPageSearches) return;

            progressBar.setVisibility(View.GONE);
            // This is where a pull-to-refresh replaces the old rows with page 1.
            if (swiperefresh.isRefreshing()) {
                hospitalDataSet.clear();
            }
            // An empty but non-null list takes this branch too and only clears the adapter's
            // loading flag; a null result keeps the rows already shown and sets the footer and
            // loading flags the other way.
            if (hospitals != null) {
                Log.d(TAG, "onPostExecute() called with hospitals = [" + hospitals.size() + "]");
                hospitalDataSet.addAll(hospitals);
                hospitalAdapter.setLoading(false);

            } else {
                Log.d(TAG, "onPostExecute() called with hospitals = [" + hospitals + "]");
                hospitalAdapter.setHasFooter(0);
                hospitalAdapter.setLoading(true);
            }

            hospitalAdapter.notifyDataSetChanged();

            swiperefresh.setRefreshing(false);

        }
    }

    /**
     * Loads the menu tree, enables the type button and, when a menuId extra was given, finds that
     * id's primary and secondary positions so the button text and the popup highlights match the
     * filter.
     */
    private class GetMenuTask extends AsyncTask<Void, Void, List<Menu>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Menu> doInBackground(Void... params) {
            // Starts as an empty list, so a failed call returns an empty list and the addAll below
            // gets a list rather than null.
            List<Menu> menus = new ArrayList<>();
            try {
                // Reads the "city" extra again instead of currentCity; both come from the same
                // extra.
                menus = bs.getMenuList((Area)getIntent().getSerializableExtra("city"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return menus;
        }

        @Override
        protected void onPostExecute(List<Menu> menus) {
            super.onPostExecute(menus);

            progressBar.setVisibility(View.GONE);
            toggle_btn_type.setEnabled(true);
            mDataPrimaryMenu.clear();
            mDataPrimaryMenu.addAll(menus);

            String menuId = getIntent().getStringExtra("menuId");

            // The length decides the matching: an id of 2 characters is compared with the primary
            // ids, and one of 4 is matched by its first 2 characters against the primaries and in
            // full against that primary's sub-menus. An odd length of 3 is treated as level 1 by
            // integer division, and other lengths match nothing.
            if (null != menuId) {
                // every menu level adds two characters to the id
                int level = menuId.length()/2;
                switch (level) {
                    case 1:
                        for (int i = 0; i < menus.size(); i++) {
                            if (menuId.equals(menus.get(i).getMenuid())) {
                                lastSelectedItemPrimary = i;
                                selectedPositionPrimary = i;

                                toggle_btn_type.setText(menus.get(i).getMenuname());

                                // The popup's adapters are touched only if the type popup is open
                                // now; otherwise the next getTypeView reads the updated fields.
                                if(popup.isShowing()){
                                    if(toggle_btn_type.isSelected()) {
                                        adapterPrimary.setSelectedPos(lastSelectedItemPrimary);

                                        changeSecondaryMenuContent(mDataSecondaryMenu, i);
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        String firstItem = menuId.substring(0,2);

                        for (int i = 0; i < menus.size(); i++) {
                            if (firstItem.equals(menus.get(i).getMenuid())) {
                                lastSelectedItemPrimary = i;
                                selectedPositionPrimary = i;

                                toggle_btn_type.setText((menus.get(i)).getMenuname());

                                List<Menu> subMenu = menus.get(i).getMenuList();

                                if(popup.isShowing()){
                                    if(toggle_btn_type.isSelected()) {
                                        adapterPrimary.setSelectedPos(lastSelectedItemPrimary);

                                        changeSecondaryMenuContent(mDataSecondaryMenu, i);
                                    }
                                }
                                // If no sub-menu id matches, only the primary is marked and the
                                // button shows the primary's name.
                                for (int j = 0; j < subMenu.size(); j++) {
                                    if (menuId.equals(subMenu.get(j).getMenuid())) {
                                        lastSelectedItemSecondary = j;
                                        selectedPositionSecondary = j;

                                        toggle_btn_type.setText(subMenu.get(j).getMenuname());

                                        //set the selected position of menuAdapterSecondary
                                        if(popup.isShowing()){
                                            if(toggle_btn_type.isSelected()) {
                                                adapterSecondary.setSelectedPos(lastSelectedItemSecondary);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Redraws both open type lists so the newly loaded menus appear.
            if(popup.isShowing()) {
                if (toggle_btn_type.isSelected()) {
                    adapterPrimary.notifyDataSetChanged();
                    adapterSecondary.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the city's areas; the result is null if the call throws, and the area button is
     * enabled either way.
     */
    private class GetAreaTask extends AsyncTask<Void, Void, List<Area>> {

        @Override
        protected List<Area> doInBackground(Void... params) {
            List<Area> areas = null;

            try {
                areas = bs.getAreaList(currentCity.getCityname(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return areas;
        }

        @Override
        protected void onPostExecute(List<Area> areas) {
            super.onPostExecute(areas);

            mAreaDataSet = areas;
            toggle_btn_area.setEnabled(true);
        }
    }


    /**
     * Used by the toolbar and the dim overlay.
     */
    private class ClickPopUpDismiss implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //dismiss the pop up window when clicked outside of it
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    /**
     * Clicking the selected button closes its popup. Clicking another button first unselects and
     * dismisses whatever is open, then selects itself; because the dismiss listener unselects
     * every button, this button has to be selected after that dismissal and not before.
     */
    private class onMyToggleButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);

                popup.dismiss();
            } else {

                //change all others to be unselected
                for (Button btn : toggleButtons) {
                    if (btn.getId() != v.getId() && btn.isSelected()) {
                        btn.setSelected(false);
                        popup.dismiss();
                    }
                }
                v.setSelected(true);

                showPopUpWindow(v);

            }
        }
    }
}
