/*
 * Hosts the featured listing: tabs, a recycler of category cards, a loading bar, an empty view and
 * a network reminder with a retry button. The segment code in bookType comes from the arguments,
 * the saved state or the tab listener, and each change builds a FeaturePresenter that calls back
 * one onXCardsLoaded per segment. Every list is kept, but only the one matching the requested
 * segment is drawn. Lifecycle order matters: onViewCreated adds the tabs and the tab listener
 * before onActivityCreated selects a tab and starts the first load.
 */
package tw.rallanex.yaimmreader.ui.fragments.feature.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.ComponentRegistry;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.ui.adapter.CategoryAdapter;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.dialog.ErrorDialogBuilder;
import tw.rallanex.yaimmreader.ui.dialog.category.view.CategoryDialog;
import tw.rallanex.yaimmreader.ui.fragments.BaseFragment;
import tw.rallanex.yaimmreader.ui.fragments.feature.presenter.FeaturePresenter;
import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;

public class Fragment_feature extends BaseFragment implements FeatureView {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    /**
     * Segment code being shown, one of "b", "m", "jb" or "jm"; it is package-private so
     * FeatureTabListener can set it.
     */
    String bookType;
    /**
     * Set by each showCards call and later handed to the category dialog; it stays null until
     * cards have been shown once.
     */
    private FragmentTransaction fragmentTransaction;
    private CategoryAdapter adapter;
    /**
     * Package-private so FeatureTabListener can hide it on a tab switch.
     */
    CardView networkReminder;
    private Button retryButton;
    Context context;
    /**
     * Created only for connection errors, and dismissed by SnackbarDismissListener or in
     * onDestroy.
     */
    Snackbar snackbar;
    private RelativeLayout emptyView;
    /**
     * Each segment's list starts empty, so the category dialog has something to show before any
     * data arrives.
     */
    private ArrayList<CatEbookCardsBean> bookCards = new ArrayList<>();
    private ArrayList<CatEbookCardsBean> magazineCards = new ArrayList<>();
    private ArrayList<CatEbookCardsBean> japaneseBookCards = new ArrayList<>();
    private ArrayList<CatEbookCardsBean> japaneseMagazineCards = new ArrayList<>();

    public Fragment_feature() {}

    /**
     * Stores the segment code under "bookType"; onCreateView reads it back from the arguments.
     */
    public static Fragment_feature newInstance(String bookType) {
        Fragment_feature fragment_feature = new Fragment_feature();
        Bundle args = new Bundle();
        fragment_feature.setArguments(args);
        args.putString("bookType", bookType);
        return fragment_feature;
    }
    private void showCards(String segment,ArrayList<CatEbookCardsBean> cards){
        // Late network replies can arrive after the fragment has left, so nothing is drawn then.
        if (isAdded()) {

            //show empty
            emptyView.setVisibility(cards.size()==0?View.VISIBLE:View.GONE);

            // Each call builds a new adapter and a new transaction for it; the empty view appears
            // only for a zero-size list, such as a segment with no categories.
            adapter = new CategoryAdapter(context, cards, segment);
            fragmentTransaction = getFragmentManager().beginTransaction();
            adapter.setTransaction(fragmentTransaction);
            recyclerView.setAdapter(adapter);
            loadingBar.setVisibility(View.GONE);
        }
    }
    /**
     * Hides the loading bar, shows the reminder card and wires retry to rebuild the fragment; the
     * presenter calls this when offline, and onError calls it on connection errors.
     */
    @Override
    public final void showNetworkReminder(){
        loadingBar.setVisibility(View.GONE);
        networkReminder.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new FeatureRetryClickListener(this));
    }

    /**
     * Only looks up views; every other method here assumes these fields are already set.
     */
    @Override
    protected final void initViews(final View fragmentView){
        recyclerView = fragmentView.findViewById(R.id.feature_booktype_recyclerview);
        loadingBar= fragmentView.findViewById(R.id.feature_loading);
        networkReminder=fragmentView.findViewById(R.id.network_reminder);
        retryButton = fragmentView.findViewById(R.id.try_again_btn);
        tabLayout = fragmentView.findViewById(R.id.tabs);
        emptyView=fragmentView.findViewById(R.id.empty_view);
    }

    /**
     * A nonzero error code leads to the server error dialog; code 0 with the detail
     * "connectionError" leads to the reminder and a snackbar, and any other code-0 detail shows
     * nothing.
     */
    @Override
    public final void onError(ANError e){
        if (e.getErrorCode()!=0){
            // A response that arrives after the fragment left its activity shows nothing
            if (!isAdded()) return;
            loadingBar.setVisibility(View.GONE);
            ErrorDialogBuilder.create(context).showServerError();
        }else{
            if (e.getErrorDetail().equals("connectionError")){
                // getView() is null before the view exists or after it is gone, and Snackbar needs
                // a view to attach to.
                if(getView()!=null){
                    showNetworkReminder();
                    // LENGTH_INDEFINITE keeps it up until the OK action or onDestroy dismisses it.
                    snackbar = Snackbar.make(getView(), getString(R.string.connect_error), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(R.string.ok), new SnackbarDismissListener(this));
                    snackbar.show();
                }
            }
        }
    }

    @Override
    public final void onBookCardsLoaded(ArrayList<CatEbookCardsBean> cards, String segment) {
            // The list is stored even when another segment is showing, so the category dialog has
            // the latest books.
            bookCards = cards;
            // Drawn and tracked only when the presenter was created for this segment; a presenter
            // for "m" still delivers book cards, which are kept but not shown.
            if (segment.equals("b")) {
                if (TrackerState.tracker!=null){
                    TrackerState.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("feature_segment")
                            .setAction("switch")
                            .setLabel("book").build());
                }
                showCards(segment, cards);
            }
    }

    @Override
    public final void onMagazineCardsLoaded(ArrayList<CatEbookCardsBean> cards, String segment) {
            // Same pattern as books: always stored, but drawn and tracked only for segment "m".
            magazineCards = cards;
            if (segment.equals("m")) {
                if (TrackerState.tracker!=null){
                    TrackerState.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("feature_segment")
                            .setAction("switch")
                            .setLabel("maganize").build());
                }
                showCards(segment, cards);
            }
    }

    @Override
    public final void onJapaneseBookCardsLoaded(ArrayList<CatEbookCardsBean> cards, String segment) {
            // The Japanese lists are stored but not passed to the category dialog; this one is
            // drawn only for "jb".
            japaneseBookCards = cards;
            if (segment.equals("jb")) {
                showCards(segment, cards);
            }
    }

    @Override
    public final void onJapaneseMagazineCardsLoaded(ArrayList<CatEbookCardsBean> cards, String segment) {
            // Drawn only for "jm", with no tracking event.
            japaneseMagazineCards = cards;
                if (segment.equals("jm")) {
                    showCards(segment, cards);
                }
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        // Arguments exist only when the fragment is built by newInstance; the plain constructor,
        // as the click listeners use it, leaves bookType null until onActivityCreated supplies the
        // default.
        if (getArguments() != null) {
            bookType = getArguments().getString("bookType");
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so presenters and dialogs can use it later; setHasOptionsMenu makes
        // the category menu appear.
        this.context = context;
        setHasOptionsMenu(true);
        super.onAttach(context);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state wins over the arguments, which win over the "b" default; for example, after
        // a rotation on the magazine tab the saved "m" is used.
        bookType=bookType==null? "b":bookType ;
        bookType = savedInstanceState!=null? savedInstanceState.getString("bookType"):bookType;
        // onViewCreated has already added two tabs and the listener, so indices 0 and 1 exist;
        // selecting a tab other than the one already selected also fires FeatureTabListener.
        switch (bookType){
            case "b":
                tabLayout.getTabAt(0).select();

                break;
            case "m":
                tabLayout.getTabAt(1).select();
                break;
            // Only the b and m tabs are added; the jb and jm cards show under the first tab.
            case "jb":
                if (tabLayout.getTabAt(2) != null) tabLayout.getTabAt(2).select();
                break;
            case "jm":
                if (tabLayout.getTabAt(3) != null) tabLayout.getTabAt(3).select();
                break;
        }
        // A reminder left from an earlier offline load is hidden before the new load starts.
        if (networkReminder.getVisibility()!=View.GONE){
            networkReminder.setVisibility(View.GONE);
        }


        // Starts the first load for the chosen segment; the results come back through the
        // FeatureView callbacks.
        new FeaturePresenter(context,this,bookType);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_feature, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.category:

                // The dialog receives only the book and magazine lists, plus the last transaction
                // from showCards, which is null if no segment has been drawn yet.
                CategoryDialog categoryDialog = new CategoryDialog(context, R.style.AppTheme_NoActionBar);
                categoryDialog.setBookCats(bookCards);
                categoryDialog.setMagCats(magazineCards);
                categoryDialog.setFragmentTransaction(fragmentTransaction);
                categoryDialog.show();
                break;
            default:
        }
        // Returns the superclass result, so the category item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // A screen view is recorded on every resume, but only when a tracker exists.
        if (TrackerState.tracker!=null){
            TrackerState.tracker.setScreenName("feature");
            TrackerState.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the indefinite snackbar so it does not outlive the fragment.
        if (snackbar!=null){
            snackbar.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be MainActivity; its support action bar loses the up arrow
        // and gets the styled featured title.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        ToolbarStyler.with(context)
                .title(R.string.feature_toolbarTitle)
                .titleColor(R.color.rallanex_coffee_full,null).applyTo(actionBar);

        recyclerView.setHasFixedSize(true);
        // Adds vertical spacing of 8 between cards, which are laid out in a vertical, unreversed
        // list.
        recyclerView.addItemDecoration(ComponentRegistry.createVerticalDecoration(8));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if (isAdded()) {
            // Expands the activity's app bar and sets its elevation to 0 on Lollipop and later,
            // where elevation exists.
            AppBarLayout bar= getActivity().findViewById(R.id.appbar);
            bar.setExpanded(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                if (bar.getElevation() != 0) {
                    bar.setElevation(0 );
                }
        }

        // Only the books and magazines tabs are added; because they are added before the listener,
        // the automatic selection of the first tab does not fire FeatureTabListener.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.freebook)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.freemags)));

        // With the two tabs added above, the count is 2, so MODE_FIXED applies.
        if(tabLayout.getTabCount()>2)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        else
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addOnTabSelectedListener(new FeatureTabListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated, where saved state takes priority over the arguments.
        outState.putString("bookType",bookType);

    }
}
