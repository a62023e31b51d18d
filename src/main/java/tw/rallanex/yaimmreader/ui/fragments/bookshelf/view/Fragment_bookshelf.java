/*
 * Shows the user's bookshelf as the view side of BookShelfPresenter, which calls back into
 * onShelfLoaded, onShelfRefreshed, showEmptyShelf, showNotLoggedIn, onError and the report
 * methods. onViewCreated sets up the toolbar, decorations, search box, pull-to-refresh and the
 * decrypt broadcast receiver. onActivityCreated then builds the presenter. The presenter is built
 * again after a 303/200 activity result or a decrypt broadcast. Most callbacks check isAdded()
 * first, so a late response does not touch views after the fragment has left its activity. Closing
 * either options dialog can swap in a fresh instance of this fragment.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidnetworking.error.ANError;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.BookShelfExpandableBean;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.adapter.BookShelfAdapter;
import tw.rallanex.yaimmreader.ui.adapter.HeaderAdapter;
import tw.rallanex.yaimmreader.ui.dialog.ChoiceSortDialog;
import tw.rallanex.yaimmreader.ui.dialog.ErrorDialogBuilder;
import tw.rallanex.yaimmreader.ui.dialog.file_management.FileManagementDialog;
import tw.rallanex.yaimmreader.ui.fragments.BaseFragment;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter.BookShelfPresenter;
import tw.rallanex.yaimmreader.util.AppUtils;
import tw.rallanex.yaimmreader.util.ComponentRegistry;
import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;

public class Fragment_bookshelf extends BaseFragment implements DialogInterface.OnDismissListener, BookshelfView {
    /**
     * Registered for "binDecrypt_completed" in onViewCreated and unregistered in onDestroy through
     * the same stored context.
     */
    private BroadcastReceiver receiver = new ShelfReceiver(this);
    /**
     * spanCount and gridSpacing are read from SharedCore in onViewCreated and feed both the grid
     * decoration and the GridLayoutManager.
     */
    private int gridSpacing;
    private int spanCount;
    private BookShelfAdapter bookAdapter;
    private HeaderAdapter magazineAdapter;
    /**
     * Both decorations are created once in onViewCreated, and onShelfLoaded attaches exactly one
     * of them for each layout.
     */
    private RecyclerView.ItemDecoration topOffsetDecoration;
    private RecyclerView.ItemDecoration gridDecoration;
    /**
     * Kept so onDestroy can dismiss a snackbar that is still showing.
     */
    Snackbar snackbar;
    /**
     * The package-private fields below are read directly by the listener classes in this package.
     */
    RecyclerView recyclerView;
    private ProgressBar loadingBar;
    SwipeRefreshLayout refreshLayout;
    SearchView searchView;
    private Button exploreButton;
    private Button loginButton;
    private RelativeLayout emptyView;
    private RelativeLayout notLoggedInView;
    /**
     * Replaced rather than reset on each rebuild, and the listeners read it only when an event
     * fires, so they always reach the newest presenter.
     */
    BookShelfPresenter presenter;
    /**
     * Stored in onAttach and used for adapters, dialogs and receiver registration.
     */
    Context context;

    public Fragment_bookshelf() {
    }

    public static Fragment_bookshelf newInstance() {
        return new Fragment_bookshelf();
    }

    /**
     * Caches the view references that the callbacks use. An id missing from the layout leaves a
     * null field, and later calls on it throw.
     */
    @Override
    protected final void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.bookshelf_recyclerView);
        this.loadingBar = view.findViewById(R.id.bookshelf_loading);
        this.refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.exploreButton = view.findViewById(R.id.explore_btn);
        this.loginButton = view.findViewById(R.id.login_btn);
        this.emptyView = view.findViewById(R.id.ShelfEmptyView);
        this.notLoggedInView = view.findViewById(R.id.ShelfNotLoggedInView);
        this.searchView = view.findViewById(R.id.search);
    }

    @Override
    public final void onError(ANError error) {
        // These two steps run for every error, before the error code is checked.
        this.loadingBar.setVisibility(View.GONE);
        this.refreshLayout.setEnabled(false);
        // A nonzero code shows the server error dialog. Code 0 with "connectionError" shows a
        // snackbar that stays until dismissed. Any other code-0 error
        // only hides the loading bar.
        if (error.getErrorCode() != 0) {
            // A response that arrives after the fragment left its activity shows nothing
            if (!isAdded()) return;
            ErrorDialogBuilder.create(context).showServerError();
        } else if (error.getErrorDetail().equals("connectionError") && this.getView() != null) {
            // The snackbar needs a view to attach to, hence the getView() check above.
            this.snackbar = Snackbar.make(this.getView(), this.getString(R.string.connect_error), Snackbar.LENGTH_INDEFINITE);
            this.snackbar.setAction(this.getString(R.string.ok), new DismissClickListener(this));
            this.snackbar.show();
        }

    }

    /**
     * Sends the display-type event only while attached and only when a tracker exists, labelled
     * with the given value.
     */
    @Override
    public final void reportDisplayType(String displayType) {
        if (this.isAdded() && TrackerState.tracker != null) {
            TrackerState.tracker.send(new HitBuilders.EventBuilder().setCategory("shelf_display_type").setAction("select")
                    .setLabel(displayType).build());
        }

    }

    /**
     * The presenter passes both a flat book list and grouped sections, and only the one that
     * matches the current mode is used.
     */
    @Override
    public final void onShelfLoaded(ArrayList<BookItem> books, ArrayList<BookShelfExpandableBean> groups) {
        if (this.isAdded()) {
            // Both decorations are removed first, so repeated loads or a switch between list and
            // grid leave exactly one decoration attached.
            this.recyclerView.removeItemDecoration(this.topOffsetDecoration);
            this.recyclerView.removeItemDecoration(this.gridDecoration);
            // Magazines sorted by name are shown as a grouped list, everything else as a grid
            if (tw.rallanex.yaimmreader.AppState.showWay == 2 && tw.rallanex.yaimmreader.AppState.sortWay == 1) {
                this.recyclerView.addItemDecoration(this.topOffsetDecoration);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            } else {
                this.recyclerView.setHasFixedSize(true);
                this.recyclerView.addItemDecoration(this.gridDecoration);
                this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, this.spanCount));
            }

            // Stops the pull-to-refresh spinner and clears the loading and empty states left by
            // earlier calls.
            this.refreshLayout.setRefreshing(false);
            this.loadingBar.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            // ShelfRefreshListener hides the list while it reloads, and it becomes visible again
            // here.
            if (this.recyclerView.getVisibility() == View.GONE) {
                this.recyclerView.setVisibility(View.VISIBLE);
            }

            if (tw.rallanex.yaimmreader.AppState.showWay == 2 && tw.rallanex.yaimmreader.AppState.sortWay == 1) {
                this.magazineAdapter = new HeaderAdapter(this.context, this.getActivity(), groups);
                this.recyclerView.setAdapter(this.magazineAdapter);
            } else if (books.size() != 0) {
                this.bookAdapter = BookShelfAdapter.create(this.context, this.getActivity(), books);
                this.recyclerView.setAdapter(this.bookAdapter);
            }

            // The query listener is attached only after a shelf has loaded, so text typed before
            // then is not passed to the presenter.
            this.searchView.setOnQueryTextListener(new ShelfQueryListener(this));
        }

    }

    @Override
    public final void setSearchVisible(boolean visible) {
        if (this.isAdded()) {
            if (visible) {
                this.searchView.setVisibility(View.VISIBLE);
            } else {
                this.searchView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public final void showEmptyShelf() {
        // The empty view replaces the loading bar and pull-to-refresh is turned off, so the user
        // leaves this state through the explore button.
        if (this.isAdded()) {
            this.refreshLayout.setEnabled(false);
            this.loadingBar.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.exploreButton.setOnClickListener(new OpenFeatureClickListener(this));
        }
    }

    @Override
    public final void reportSortType(String sortType) {
        // Same guards as reportDisplayType, under the category "shelf_sort_type".
        if (this.isAdded() && TrackerState.tracker != null) {
            TrackerState.tracker.send(new HitBuilders.EventBuilder().setCategory("shelf_sort_type").setAction("select")
                    .setLabel(sortType).build());
        }

    }

    @Override
    public final void onShelfRefreshed(ArrayList<BookItem> books, ArrayList<BookShelfExpandableBean> groups) {
        // Updates the existing adapters in place instead of creating new ones. The grid adapter is
        // updated only if onShelfLoaded created one.
        if (this.bookAdapter != null) {
            this.bookAdapter.setBooks(books);
            this.bookAdapter.notifyDataSetChanged();
        }

        // Expects onShelfLoaded to have created magazineAdapter while the same mode was active.
        if (tw.rallanex.yaimmreader.AppState.showWay == 2 && tw.rallanex.yaimmreader.AppState.sortWay == 1) {
            this.magazineAdapter.setSections(groups);
            this.magazineAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void showNotLoggedIn() {
        // Mirrors showEmptyShelf, but shows the not-logged-in view and wires the login button
        // instead.
        if (this.isAdded()) {
            this.refreshLayout.setEnabled(false);
            this.loadingBar.setVisibility(View.GONE);
            this.notLoggedInView.setVisibility(View.VISIBLE);
            this.loginButton.setOnClickListener(new LoginClickListener(this));
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated, so the views and listeners exist before the
        // presenter starts. A constructor exception is printed, and presenter keeps its previous
        // value.
        try {
            this.presenter = new BookShelfPresenter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 303 returning 200 counts. It undoes showNotLoggedIn by re-enabling refresh
        // and hiding that view, then builds a new presenter.
        if (resultCode == 200 && requestCode == 303) {
            this.refreshLayout.setEnabled(true);
            this.notLoggedInView.setVisibility(View.GONE);

            try {
                this.presenter = new BookShelfPresenter(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before super, and setHasOptionsMenu(true) makes the framework call
        // onCreateOptionsMenu for this fragment.
        this.context = context;
        this.setHasOptionsMenu(true);
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_bookshelf, menu);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bookshelf, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.snackbar != null) {
            this.snackbar.dismiss();
        }

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onViewCreated having run.
        this.context.unregisterReceiver(this.receiver);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both option dialogs report here. When attached, with the list showing and a login
        // restored, the fragment replaces itself in layFrame with a new instance, which rebuilds
        // its views, presenter and receiver from scratch.
        if (this.isAdded() && this.recyclerView.getVisibility() != View.GONE && AppUtils.LoginState.restoreLogin()) {
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            transaction.replace(R.id.layFrame, new Fragment_bookshelf());
            transaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FileManagementDialog fileDialog;
        ChoiceSortDialog sortDialog;
        // Each dialog gets this fragment as its dismiss listener. Other ids fall through, and
        // super's result is returned for every item.
        switch (item.getItemId()) {
            case R.id.file_management:
                fileDialog = new FileManagementDialog(this.context, R.style.AppTheme_NoActionBar);
                fileDialog.setOnDismissListener(this);
                fileDialog.show();
                break;
            case R.id.sort:
                sortDialog = new ChoiceSortDialog(this.context, R.style.ChoiceSortDialogStyle);
                sortDialog.setOnDismissListener(this);
                sortDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a "shelf" screen view each time the fragment resumes, if a tracker exists.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.setScreenName("shelf");
            TrackerState.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host activity to be MainActivity with a support action bar.
        ActionBar actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        ToolbarStyler.with(this.context).title(R.string.bookshelf_toolbarTitle).titleColor(R.color.rallanex_coffee_full, null).applyTo(actionBar);
        this.topOffsetDecoration = new ShelfItemDecoration(this);
        this.spanCount = com.ashokvarma.bottomnavigation.SharedCore.gridColumns();
        this.gridSpacing = com.ashokvarma.bottomnavigation.SharedCore.gridSpacing();
        // The grid decoration depends on the span count and spacing read just above, so it must be
        // created after them.
        this.gridDecoration = ComponentRegistry.createGridDecoration(this.spanCount, this.gridSpacing, true);
        // The app bar is expanded each time the view is built, and the scroll listener receives
        // it.
        AppBarLayout appBarLayout = this.getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        this.recyclerView.addOnScrollListener(new ShelfScrollListener(this, appBarLayout));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation of 2dp converted to pixels, for example 6px at density 3.0.
            this.searchView.setElevation(AppState.density * 2.0F);
        }

        // Integer.MAX_VALUE removes the width cap, so the expanded search box can fill the
        // available width.
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        this.searchView.setOnClickListener(new OpenSearchClickListener(this));
        this.searchView.setOnSearchClickListener(new SearchAnalyticsClickListener(this));
        // Spinner offsets in pixels: it starts 56dp above the top and settles 80dp down, which is
        // -112 and 160 at density 2.0.
        int progressStart = (int) (-56.0F * AppState.density);
        int progressEnd = (int) (80.0F * AppState.density);
        this.refreshLayout.setProgressViewOffset(false, progressStart, progressEnd);
        this.refreshLayout.setEnabled(true);
        this.refreshLayout.setOnRefreshListener(new ShelfRefreshListener(this));
        // Registration happens last, after the views the presenter will update are set up.
        this.context.registerReceiver(this.receiver, new IntentFilter("binDecrypt_completed"));

    }
}
