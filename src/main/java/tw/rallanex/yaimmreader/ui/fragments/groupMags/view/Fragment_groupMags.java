/*
 * Shows a category's magazine groups as a grid or a list and serves as the view for MagsPresenter.
 * onCreateView reads the arguments set by newInstance, and onViewCreated sets up the layout. The
 * presenter is created in onActivityCreated; it fetches the data and calls back into showMags,
 * showError or showNetworkReminder. Search text goes to the presenter, which answers through
 * updateMags. Switching layout, retrying and going back each replace this fragment in layFrame
 * instead of changing this instance.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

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

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.MagsGroupBean;
import tw.rallanex.yaimmreader.ui.adapter.MagsGroupAdapter;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.dialog.ErrorDialogBuilder;
import tw.rallanex.yaimmreader.ui.fragments.BaseFragment;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.presenter.MagsPresenter;
import tw.rallanex.yaimmreader.util.ComponentRegistry;
import tw.rallanex.yaimmreader.util.AppUtils.MarginHelper;
import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;

public class Fragment_groupMags extends BaseFragment implements SearchView.OnQueryTextListener, MagsView
{
    private final String tag = getClass().getName();
    private Context context;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private CardView networkReminder;
    private Button tryAgainButton;
    /**
     * type, catId, toolbarTitle and isGridMode are package-visible because the listener classes
     * read them to build the replacement fragments.
     */
    String type;
    String catId;
    String toolbarTitle;
    boolean isGridMode;
    private MagsGroupAdapter adapter;
    /**
     * Set only when a connection error is shown and null otherwise, which is why onDestroy checks
     * it before dismissing.
     */
    Snackbar snackbar;
    
    private MagsPresenter presenter;
    
    public Fragment_groupMags()
    {
    }
    
    /**
     * All four values are stored in the argument bundle, so they survive the fragment being
     * recreated; onCreateView reads them back under the same keys.
     */
    public static Fragment_groupMags newInstance(boolean gridMode, String type, String catId, String title)
    {
        Fragment_groupMags fragment = new Fragment_groupMags();
        Bundle args = new Bundle();
        args.putBoolean("isGridMode", gridMode);
        args.putString("type", type);
        args.putString("catId", catId);
        args.putString("toolbarTitle", title);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected final void initViews(View rootView)
    {
        recyclerView = rootView.findViewById(R.id.groupBook_recyclerView);
        loadingBar = rootView.findViewById(R.id.groupBook_loading);
        networkReminder = rootView.findViewById(R.id.network_reminder);
        tryAgainButton = rootView.findViewById(R.id.try_again_btn);
    }
    
    @Override
    public final void showNetworkReminder()
    {
        loadingBar.setVisibility(View.GONE);
        networkReminder.setVisibility(View.VISIBLE);
        // The retry button replaces this fragment with a fresh one built from the same settings,
        // which repeats the fetch.
        tryAgainButton.setOnClickListener(new RefreshClickListener(this));
    }
    
    @Override
    public final void showError(ANError anError)
    {
        // A non-zero error code comes with a server response and opens the server-error dialog.
        // Code 0 with the detail connectionError means no connection was made, which shows the
        // reminder plus a snackbar. Any other code-0 detail shows nothing.
        if (anError.getErrorCode() != 0)
        {
            // A response that arrives after the fragment left its activity shows nothing
            if (!isAdded()) return;
            loadingBar.setVisibility(View.GONE);
            ErrorDialogBuilder.create(context).showServerError();
        }
        else
        {
            if (anError.getErrorDetail().equals("connectionError"))
            {
                View rootView = getView();
                if (rootView != null)
                {
                    showNetworkReminder();
                    // LENGTH_INDEFINITE keeps the message on screen until the OK action or
                    // onDestroy dismisses it.
                    snackbar = Snackbar.make(rootView, getString(R.string.connect_error), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(R.string.ok), new DismissSnackbarListener(this));
                    snackbar.show();
                }
            }
        }
    }
    
    @Override
    public final void showMags(ArrayList<MagsGroupBean> magsGroups)
    {
        // Skipped when the fragment is detached, because building the adapter needs the context
        // and getFragmentManager.
        if (isAdded())
        {
            adapter = new MagsGroupAdapter(context, magsGroups, type, catId, toolbarTitle);
            adapter.setGridMode(isGridMode);
            adapter.setTransaction(getFragmentManager().beginTransaction());
            recyclerView.setAdapter(adapter);
            loadingBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void updateMags(ArrayList<MagsGroupBean> magsGroups)
    {
        // There is no adapter until showMags has run, so filter results that arrive earlier are
        // dropped.
        if (adapter != null)
        {
            // setGroups is a static method of the adapter class; notifyDataSetChanged then makes
            // the list rebind its items.
            MagsGroupAdapter.setGroups(magsGroups);
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The presenter starts its fetch in its own constructor, so it has to be created here,
        // after onCreateView has read type and catId from the arguments.
        presenter = new MagsPresenter(type, catId, this);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onAttach(Context context)
    {
        this.context = context;
        // setHasOptionsMenu makes the host call onCreateOptionsMenu, where the search view and the
        // layout toggle are wired up.
        setHasOptionsMenu(true);
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_singlebook, menu);

        SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new SearchClickListener(this));
        // The toggle shows the icon of the mode it would switch to: a list icon while in grid
        // mode, and a grid icon while in list mode.
        if(isGridMode) menu.findItem(R.id.show).setIcon(R.drawable.icon_list);
        else menu.findItem(R.id.show).setIcon(R.drawable.icon_grid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View viewRoot = inflater.inflate(R.layout.fragment_group_book, container, false);
        if(getArguments() != null)
        {
            isGridMode = getArguments().getBoolean("isGridMode");
            type = getArguments().getString("type");
            catId = getArguments().getString("catId");
            toolbarTitle = getArguments().getString("toolbarTitle");
        }
        return viewRoot;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // An indefinite snackbar would otherwise stay on screen after this fragment is gone.
        if(snackbar != null)
        {
            snackbar.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (item.getItemId())
        {
            case R.id.show:
                // Flipping isGridMode here gives the new fragment the opposite mode. This instance
                // is then replaced, so its own layout is never rebuilt.
                isGridMode = !isGridMode;
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.layFrame, Fragment_groupMags.newInstance(isGridMode, type, catId, toolbarTitle));
                transaction.commit();
                break;
            case android.R.id.home:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.layFrame, Fragment_feature.newInstance(type));
                transaction.commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        presenter.filterMags(newText);
        // Every text change refilters through the presenter. Returning false leaves the search
        // view's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submit adds nothing, because filtering already follows every keystroke.
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When no tracker is set, no screen view is sent.
        if(TrackerState.tracker != null)
        {
            TrackerState.tracker.setScreenName("category/magazine");
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
        View rootView = getView();
        // The root view must be focusable and focused to receive key events; otherwise
        // BackKeyListener never sees the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new BackKeyListener(this));
    }
    
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        // The host activity must be MainActivity for this cast to succeed.
        android.support.v7.app.ActionBar actionbar = ((MainActivity)getActivity()).getSupportActionBar();
        ToolbarStyler.with(context).title(toolbarTitle).titleColor(R.color.rallanex_coffee_full, null).applyTo(actionbar);
        actionbar.setDisplayHomeAsUpEnabled(true);

        recyclerView.setHasFixedSize(true);
        if(isGridMode)
        {
            // Grid mode takes its column count and spacing from SharedCore and uses side margins
            // of 16. List mode uses side margins of 8 and a vertical decoration of 8.
            int gridSize = com.ashokvarma.bottomnavigation.SharedCore.gridColumns();
            int spacing = com.ashokvarma.bottomnavigation.SharedCore.gridSpacing();
            ViewGroup.MarginLayoutParams layoutParams = MarginHelper.applyDensityMargins(recyclerView, 16, 0, 16, 0);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.addItemDecoration(ComponentRegistry.createGridDecoration(gridSize, spacing, false));
            recyclerView.setLayoutManager(new GridLayoutManager(context, gridSize));
        }
        else
        {
            ViewGroup.MarginLayoutParams layoutParams = MarginHelper.applyDensityMargins(recyclerView, 8, 0, 8, 0);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.addItemDecoration(ComponentRegistry.createVerticalDecoration(8));
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

        if(TrackerState.tracker != null)
        {
            // This runs on every view creation, so each layout toggle sends one event labelled
            // gallery or list.
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("category_layout").setAction("switch").setLabel(isGridMode ? "gallery" : "list").build());
        }
        
        AppBarLayout appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.appbar);
        // The app bar starts expanded, and ScrollElevationListener then sets its elevation from
        // the list's scroll position.
        appBarLayout.setExpanded(true);
        recyclerView.addOnScrollListener(new ScrollElevationListener(this, appBarLayout));
    }
}
