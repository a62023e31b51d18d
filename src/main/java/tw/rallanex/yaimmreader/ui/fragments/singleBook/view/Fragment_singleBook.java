/*
 * Screen that lists the books of one category as a grid or a list and can search them by title.
 * Arguments from newInstance are read in onCreateView, the RecyclerView layout is set up in
 * onViewCreated, and the BookPresenter is created in onActivityCreated, which starts the request.
 * The presenter then calls back through the SingleBookView methods. Toggling the layout, retrying
 * and leaving all replace the layFrame container with a new fragment instead of changing this one.
 * The package's listener classes read the package-private fields type, catId, toolbarTitle,
 * gridMode and snackbar.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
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
import android.widget.Button;
import android.widget.ProgressBar;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.adapter.SingleBookAdapter;
import tw.rallanex.yaimmreader.ui.dialog.ErrorDialogBuilder;
import tw.rallanex.yaimmreader.ui.fragments.BaseFragment;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.fragments.singleBook.presenter.BookPresenter;
import tw.rallanex.yaimmreader.util.AppUtils;
import tw.rallanex.yaimmreader.util.ComponentRegistry;
import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;

public class Fragment_singleBook extends BaseFragment implements SearchView.OnQueryTextListener, SingleBookView {
    private final String TAG = Fragment_singleBook.class.getName();
    private RecyclerView recyclerView;
    private CardView networkReminder;
    private Button tryAgainButton;
    private ProgressBar loadingBar;
    /**
     * Null until showBooks runs. updateBooks does nothing before then, so a search typed before
     * the list arrives is dropped.
     */
    private SingleBookAdapter adapter;
    /**
     * Kept from onAttach for the toolbar styling, layout managers, adapter and error dialog.
     */
    private Context context;
    private BookPresenter presenter;

    //for catalog
    String type;
    String catId;
    String toolbarTitle;
    /**
     * Chooses the grid or linear layout manager and the adapter's layout. The show menu item flips
     * it.
     */
    boolean gridMode = false;
    /**
     * Set only for connection errors. It is dismissed in onDestroy or by DismissClickListener.
     */
    Snackbar snackbar;

    public Fragment_singleBook() {
    }

    /**
     * These argument keys must match the ones read back in onCreateView. Keeping the values in the
     * Bundle lets them survive fragment recreation.
     */
    public static Fragment_singleBook newInstance(boolean gridMode, String type, String catId, String categoryName) {
        Fragment_singleBook fragment = new Fragment_singleBook();
        Bundle args = new Bundle();

        args.putBoolean("isGridMode", gridMode);
        args.putString("type", type);
        args.putString("catId", catId);
        args.putString("toolbarTitle", categoryName);
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        // Without this call, onCreateOptionsMenu is not called, so neither search nor the layout
        // toggle appears.
        setHasOptionsMenu(true);

        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Assumes the host is MainActivity. toolbarTitle was already read in onCreateView, which
        // runs before this method.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        ToolbarStyler.with(context)
                .title(toolbarTitle)
                .titleColor(R.color.rallanex_coffee_full, null)
                .applyTo(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        recyclerView.setHasFixedSize(true);

        // The grid gets wider side margins (16 rather than 8 passed to applyDensityMargins). Its
        // decoration uses the same span count as the layout manager, so the spacing matches the
        // columns.
        if (gridMode) {
            final int spanCount = com.ashokvarma.bottomnavigation.SharedCore.gridColumns();
            final int gapSize = com.ashokvarma.bottomnavigation.SharedCore.gridSpacing();
            ViewGroup.MarginLayoutParams layoutParams =
                    AppUtils.MarginHelper.applyDensityMargins(recyclerView, 16, 0, 16, 0);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.addItemDecoration(ComponentRegistry.createGridDecoration(spanCount, gapSize, false));
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        } else {
            ViewGroup.MarginLayoutParams layoutParams =
                    AppUtils.MarginHelper.applyDensityMargins(recyclerView, 8, 0, 8, 0);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.addItemDecoration(ComponentRegistry.createVerticalDecoration(8));
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

        // Records which layout was shown. Nothing is sent when no tracker has been set.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("category_layout")
                    .setAction("switch")
                    .setLabel(gridMode ? "gallery" : "list")
                    .build());
        }

        // The app bar is expanded on entry, and from then on its elevation follows scrolling.
        AppBarLayout appBar = getActivity().findViewById(R.id.appbar);
        appBar.setExpanded(true);
        recyclerView.addOnScrollListener(new ScrollElevationListener(this, appBar));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Created here, after onViewCreated, so the views that the presenter's callbacks touch
        // already exist. The request starts from the presenter's constructor.
        presenter = new BookPresenter(type, catId, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_book, container, false);

        // Without arguments, type, catId and toolbarTitle stay null and gridMode stays false.
        if (getArguments() != null) {
            gridMode = getArguments().getBoolean("isGridMode");
            catId = getArguments().getString("catId");
            type = getArguments().getString("type");
            toolbarTitle = getArguments().getString("toolbarTitle");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An indefinite snackbar has no timeout, so it is dismissed here explicitly.
        if (snackbar != null)
            snackbar.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (TrackerState.tracker != null) {
            TrackerState.tracker.setScreenName("category/book");
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
        // The root view must be focusable and focused to receive key events for the
        // BackKeyListener set next.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_singlebook, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Integer.MAX_VALUE lets the expanded search field use the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new SearchClickListener(this));

        // The icon shows the layout the toggle switches to: a list icon in grid mode and a grid
        // icon in list mode.
        if (gridMode) {
            menu.findItem(R.id.show).setIcon(R.drawable.icon_list);
        } else {
            menu.findItem(R.id.show).setIcon(R.drawable.icon_grid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A transaction is begun for every item but committed only for home and show.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (item.getItemId()) {
            case android.R.id.home:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.layFrame, Fragment_feature.newInstance(type));
                transaction.commit();
                break;
            case R.id.show:
                // The flipped value is used only to build the replacement fragment, whose
                // onViewCreated sets up the other layout. The search query and loaded books are
                // not carried over, so the new fragment requests the list again.
                gridMode = !gridMode;
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.layFrame,
                        newInstance(gridMode, type, catId, toolbarTitle)
                );
                transaction.commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void initViews(View view) {
        recyclerView = view.findViewById(R.id.singleBook_recyclerView);
        loadingBar = view.findViewById(R.id.singleBook_loading);
        networkReminder = view.findViewById(R.id.network_reminder);
        tryAgainButton = view.findViewById(R.id.try_again_btn);
    }

    @Override
    public final void showNetworkReminder() {
        loadingBar.setVisibility(View.GONE);
        networkReminder.setVisibility(View.VISIBLE);
        tryAgainButton.setOnClickListener(new ReloadClickListener(this));
    }

    @Override
    public final void showError(ANError error) {
        // A nonzero code is handled with the server error dialog. Code 0 is examined further by
        // its detail text.
        if (error.getErrorCode() != 0) {
            // A response that arrives after the fragment left its activity shows nothing
            if (!isAdded()) return;
            loadingBar.setVisibility(View.GONE);
            ErrorDialogBuilder.create(context).showServerError();
        } else {
            // The snackbar needs getView() as its anchor, so a connection error after the view is
            // gone shows nothing. Other code-0 details also show nothing and leave the loading bar
            // visible.
            if (error.getErrorDetail().equals("connectionError") && getView() != null) {
                showNetworkReminder();
                snackbar = Snackbar.make(getView(), getString(R.string.connect_error),
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.ok), new DismissClickListener(this));
                snackbar.show();
            }
        }
    }

    @Override
    public final void showBooks(ArrayList<BookItem> books) {
        // A response that arrives after the fragment is detached is ignored. Each call builds a
        // fresh adapter, which replaces any earlier one.
        if (isAdded()) {
            adapter = SingleBookAdapter.create(context, books, gridMode);
            recyclerView.setAdapter(adapter);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void updateBooks(ArrayList<BookItem> filteredList) {
        // The filtered list replaces the adapter's data while the presenter keeps the full list,
        // so clearing the query restores every book.
        if (adapter != null) {
            adapter.setBooks(filteredList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because filtering already runs on each change. Returning false
        // leaves the default handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change filters from the presenter's full list, so going from "ab" back to "a"
        // widens the result again.
        presenter.filterBooks(newText);
        return false;
    }
}
