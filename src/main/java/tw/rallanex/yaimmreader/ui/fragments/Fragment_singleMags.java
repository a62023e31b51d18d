/*
 * Shows a given list of magazine issues as either a grid or a vertical list, with a search box
 * that filters by name and a menu item that switches between the two layouts. The book list,
 * layout mode and navigation strings travel in the fragment arguments and are read back in
 * onCreateView. The adapter is built in onActivityCreated, after BaseFragment has found the views.
 * Switching layout replaces the fragment with a new instance instead of changing this one, and
 * both the toolbar home button and the Back key lead to the group-magazines screen.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.adapter.SingleBookAdapter;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.view.Fragment_groupMags;
import tw.rallanex.yaimmreader.util.AppUtils;
import tw.rallanex.yaimmreader.util.ComponentRegistry;
import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;

public class Fragment_singleMags extends BaseFragment implements
        SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private Context context;
    private SingleBookAdapter adapter;
    private boolean gridMode;
    private ArrayList<BookItem> bookList;

    /**
     * Package-private so BackKeyListener can pass them on when it builds the group-magazines
     * fragment. They are filled from the arguments in onCreateView.
     */
    String type;
    String categoryId;
    String backKeyName;
    private String toolbarTitle;

    private ProgressBar loadingBar;

    /**
     * Each book is stored under its own key, SingleMagsList plus its index, next to a
     * SingleMagsListSize count. Three books give SingleMagsList0 to SingleMagsList2 and a size of
     * 3, and an empty list stores a size of 0.
     */
    public static Fragment_singleMags newInstance(boolean gridMode, ArrayList<BookItem> book_list, String type, String catId, String backKeyName, String toolbarTitle) {
        Fragment_singleMags fragment = new Fragment_singleMags();
        Bundle bundle = new Bundle();
        int size = book_list.size();
        bundle.putBoolean("isGridMode", gridMode);
        bundle.putString("type", type);
        bundle.putString("catId", catId);
        bundle.putString("backKeyName", backKeyName);
        bundle.putString("toolbarTitle", toolbarTitle);
        bundle.putInt("SingleMagsListSize", size);
        for (int i = 0; i < size; i++)
            bundle.putParcelable("SingleMagsList" + i, book_list.get(i));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final void initViews(View view) {
        recyclerView = view.findViewById(R.id.singleBook_recyclerView);
        loadingBar = view.findViewById(R.id.singleBook_loading);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView and onViewCreated, so bookList and the views are already set.
        // The adapter starts with the full list, and the loading bar is hidden only while the
        // fragment is added.
        if (isAdded()) {
            adapter = SingleBookAdapter.create(context, bookList, gridMode);
            recyclerView.setAdapter(adapter);
            loadingBar.setVisibility(View.GONE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment. The context kept here is later used for the adapter, the toolbar styling and
        // the layout managers.
        this.setHasOptionsMenu(true);
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_singlebook, menu);
        MenuItem search = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) search.getActionView();

        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new SearchClickListener(this));

        // The icon shows the other layout: grid mode gets the list icon and list mode gets the
        // grid icon.
        if (gridMode)
            menu.findItem(R.id.show).setIcon(R.drawable.icon_list);
        else
            menu.findItem(R.id.show).setIcon(R.drawable.icon_grid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_book, container, false);

        // Without arguments, every field keeps its default value and bookList stays null.
        if (getArguments() != null) {
            final int listSize = getArguments().getInt("SingleMagsListSize");
            this.gridMode = getArguments().getBoolean("isGridMode");
            this.type = getArguments().getString("type");
            this.categoryId = getArguments().getString("catId");
            this.backKeyName = getArguments().getString("backKeyName");
            this.toolbarTitle = getArguments().getString("toolbarTitle");
            bookList = new ArrayList<>();
            for (int i = 0; i < listSize; i++)
                bookList.add(getArguments().getParcelable("SingleMagsList" + i));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (menuItem.getItemId()) {
            case R.id.show: //grid <-> list
                // The flipped mode goes into a fresh instance, because the layout manager and
                // decorations are only set up in onViewCreated. The new instance also sends its
                // own layout analytics event.
                gridMode = !gridMode;
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.replace(R.id.layFrame, newInstance(gridMode, bookList, type, categoryId, backKeyName, toolbarTitle));
                fragmentTransaction.commit();
                break;
            // Returns to the group-magazines screen the same way BackKeyListener does, but with a
            // fade transition.
            case android.R.id.home:
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.replace(R.id.layFrame, Fragment_groupMags.newInstance(false, type, categoryId, backKeyName));
                fragmentTransaction.commit();
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        final ArrayList<BookItem> filteredModelList = new ArrayList<BookItem>();
        // Matching is a case-insensitive substring test on the book name, so the query ok keeps a
        // book named Cooking. An empty query restores the full list.
        final String q = newText.toLowerCase();
        if (q.length() == 0) {
            filteredModelList.addAll(bookList);
        } else {
            for (BookItem book : bookList) {
                String bookName = book.getName().toLowerCase();
                if (bookName.contains(q))
                    filteredModelList.add(book);
            }
        }
        // Before onActivityCreated there is no adapter, so the text change is ignored. The method
        // returns false in every case.
        if (adapter == null)
            return false;
        // The filtered list replaces this adapter's list.
        adapter.setBooks(filteredModelList);
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(TrackerState.tracker != null){
            TrackerState.tracker.setScreenName("category/magazine/issue");
            TrackerState.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // The view must take focus in touch mode to receive key events. This lets BackKeyListener,
        // which is set anew on each resume, see the Back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be MainActivity. The toolbar shows the title from the
        // arguments and an up arrow, which arrives as android.R.id.home in onOptionsItemSelected.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        ToolbarStyler.with(context).title(toolbarTitle).titleColor(R.color.rallanex_coffee_full, null).applyTo(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView.setHasFixedSize(true);
        // Grid mode takes its column count and spacing from SharedCore and passes 16, 0, 16, 0 to
        // the margin helper. List mode passes 8, 0, 8, 0 and adds a vertical item decoration of 8.
        if (gridMode) {
            final int spanCount = com.ashokvarma.bottomnavigation.SharedCore.gridColumns();
            final int spacing = com.ashokvarma.bottomnavigation.SharedCore.gridSpacing() ;
            ViewGroup.MarginLayoutParams layoutParams = AppUtils.MarginHelper.applyDensityMargins(recyclerView, 16, 0, 16, 0);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.addItemDecoration(ComponentRegistry.createGridDecoration(spanCount, spacing, false));
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        } else {
            ViewGroup.MarginLayoutParams layoutParams = AppUtils.MarginHelper.applyDensityMargins(recyclerView, 8, 0, 8, 0);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.addItemDecoration(ComponentRegistry.createVerticalDecoration(8));
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        // Records which layout is shown, gallery for grid and list otherwise, each time a view is
        // created, including after a switch.
        final String name = gridMode ? "gallery" : "list";
        if(TrackerState.tracker != null)
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("category_layout")
                .setAction("switch")
                .setLabel(name).build());
        // The app bar is expanded on entry, and the scroll listener then sets its elevation from
        // the list position.
        final AppBarLayout appBarLayout = ((AppBarLayout)getActivity().findViewById(R.id.appbar));
        appBarLayout.setExpanded(true);

        recyclerView.addOnScrollListener(new ScrollElevationListener(this, appBarLayout));
    }
}
