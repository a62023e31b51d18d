/*
 * Hosts the shelf home page and implements ShelfView for ShelfPresenter. onResume and a successful
 * login result each build a new presenter, which loads or reuses shelf data and answers through
 * showCards, showNoConnection, showError and setLoginVisible. Every display path installs a new
 * ShelfAdapter along with a newly begun fragment transaction. The package's click listeners read
 * the context and snackbar fields directly, and onViewCreated sets up the toolbar, the recycler
 * and the scroll-driven app bar elevation.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.ui.adapter.ShelfAdapter;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.dialog.ErrorDialogBuilder;
import tw.rallanex.yaimmreader.ui.fragments.BaseFragment;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.presenter.ShelfPresenter;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

/**
 * 首頁（主打頁）
 * 使用RecyclerView建置。
 */
public class Fragment_rallanex extends BaseFragment implements ShelfView {

    private RecyclerView bookTypeRecycler;
    private RelativeLayout loginLayout;
    /**
     * Set in onAttach, and read by WebLoginClickListener and by each new presenter.
     */
    Context context;
    /**
     * Read by SnackbarDismissListener; it stays null until a connection error shows a snackbar.
     */
    Snackbar snackbar;
    private ProgressBar loadingBar;
    private CardView networkReminder;
    private Button tryAgainButton;

    @Override
    public final void showNoConnection() {
        if(isAdded()) {
            // An adapter built without cards replaces whatever cards were shown before.
            ShelfAdapter recyclerAdapter = new ShelfAdapter(context);
            bookTypeRecycler.setAdapter(recyclerAdapter);

            recyclerAdapter.setTransaction(getFragmentManager().beginTransaction());
            loadingBar.setVisibility(View.GONE);
            // The reminder stays visible until a login result hides it or retry replaces the
            // fragment.
            networkReminder.setVisibility(View.VISIBLE);
            // Retry swaps in a new Fragment_rallanex instead of reloading in place.
            tryAgainButton.setOnClickListener(new RetryClickListener(this));
        }
    }

    @Override
    public final void showError(ANError anError) {
        // A non-zero error code is treated as a server error. A zero code is handled only when its
        // detail is "connectionError"; any other zero-code error leaves the screen unchanged.
        if (anError.getErrorCode() != 0) {
            // A response that arrives after the fragment left its activity shows nothing
            if (!isAdded()) return;
            loadingBar.setVisibility(View.GONE);
            ErrorDialogBuilder.create(context).showServerError();
            ShelfAdapter recyclerAdapter = new ShelfAdapter(context);
            recyclerAdapter.setTransaction(getFragmentManager().beginTransaction());
            bookTypeRecycler.setAdapter(recyclerAdapter);
        } else if (anError.getErrorDetail().equals("connectionError")) {
            // Checks getView rather than isAdded because the Snackbar needs a view to anchor to;
            // showNoConnection still applies its own isAdded check.
            if (getView() != null) {
                showNoConnection();
                // With LENGTH_INDEFINITE the bar stays until OK is tapped or onDestroy dismisses
                // it.
                snackbar = Snackbar.make(getView(), getString(R.string.connect_error), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.ok), new SnackbarDismissListener(this));
                snackbar.show();
            }
        }
    }

    @Override
    public final void showCards(ArrayList<CatEbookCardsBean> cards) {
        if(isAdded()) {
            ShelfAdapter recyclerAdapter = new ShelfAdapter(context, cards);
            recyclerAdapter.setTransaction(getFragmentManager().beginTransaction());
            bookTypeRecycler.setAdapter(recyclerAdapter);
            // The loading bar is hidden even when the card list is empty.
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setLoginVisible(boolean visible) {
        if(visible) {
            loginLayout.setVisibility(View.VISIBLE);
            // The listener starts the login activity, whose result is handled in onActivityResult.
            loginLayout.setOnClickListener(new WebLoginClickListener(this));
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 301 is the request code from WebLoginClickListener. A new
        // presenter then reloads the shelf and recomputes the login prompt.
        if (resultCode == 200 && requestCode == 301) {
            networkReminder.setVisibility(View.GONE);
            new ShelfPresenter(context, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so the context field is set from attach onward.
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_rallanex, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    protected final void initViews(View view) {
        // Each lookup returns null if the fragment_rallanex layout lacks that id, and the display
        // methods then dereference null.
        bookTypeRecycler = view.findViewById(R.id.rallanex_booktype_recyclerview);
        loadingBar = view.findViewById(R.id.rallanex_loading);
        loginLayout = view.findViewById(R.id.rallanex_login_layout);
        networkReminder = view.findViewById(R.id.network_reminder);
        tryAgainButton = view.findViewById(R.id.try_again_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics are skipped when no tracker has been set.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.setScreenName("RALLANEX_home");
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
        // Every resume reloads the page. With AppState.shelfMainJson cached, this parses that copy
        // instead of requesting again.
        new ShelfPresenter(context, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be MainActivity.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        ToolbarStyler.with(context)
                .title(R.string.rallanex_toolbarTitle)
                .titleColor(R.color.rallanex_red_full, null)
                .applyTo(actionBar);

        bookTypeRecycler.setHasFixedSize(true);
        // Turning off the recycler's own nested scrolling leaves scrolling to the enclosing
        // NestedScrollView, which drives the elevation listener.
        bookTypeRecycler.setNestedScrollingEnabled(false);
        bookTypeRecycler.addItemDecoration(ComponentRegistry.createVerticalDecoration(8));
        bookTypeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Both views are found through the activity's hierarchy, which contains this fragment's
        // view once it is added.
        final AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        // Expanding the app bar makes the toolbar fully visible each time the page's view is
        // created.
        appBarLayout.setExpanded(true);

        NestedScrollView nestedScrollView = getActivity().findViewById(R.id.rallanex_booktype_NestedScrollView);
        nestedScrollView.setOnScrollChangeListener(new ElevationScrollListener(this, appBarLayout));
    }
}
