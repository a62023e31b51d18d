/*
 * Gathers three concerns in one class: int constants copying the R ids of the reader screens'
 * views and one drawable, three RecyclerView item decorations each made through a static factory,
 * and an instance-level component registry for Glide. The registry keeps one store per component
 * kind. Its register and prepend methods add to a store and return this for chaining, while its
 * get methods look components up and throw Glide's Registry exceptions when nothing matches.
 * buildLoadPath and getRegisteredResourceClasses combine decoders with transcoders and cache the
 * outcome per class triple, and a single list pool is shared by the model loader registry and
 * every path built.
 */
package tw.rallanex.yaimmreader.util;

import android.graphics.Rect;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoaderRegistry;
import com.bumptech.glide.util.MultiClassKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;

/**
 * The reader's view ids, spacing decorations for RecyclerViews, and a registry of the components
 * that allow Glide to work with arbitrary types.
 */
public class ComponentRegistry {

    /**
     * Each constant takes its R value, so the class can stand in wherever these view ids are
     * needed; renaming a layout id requires changing the constant too.
     */
    public static final int bookmarkOpsButton = R.id.acbtn_reader_bookmark_ops;

    public static final int pager = R.id.pager;

    public static final int bottomToolLayout = R.id.bottom_toolLayout;

    public static final int seekBar = R.id.dbbook_seekBar;

    public static final int parentLayout = R.id.epub_reader_parent_layout;

    public static final int pageNumText = R.id.dbbook_textView_pageNum;

    public static final int titleText = R.id.dbbook_textView_title;

    public static final int pageInChapterText = R.id.dbbook_textView_pageInCh;

    public static final int settingButton = R.id.acbtn_reader_setting;

    public static final int translateButton = R.id.acbtn_translate;

    public static final int chapterButton = R.id.acbtn_reader_chapter;

    public static final int chapterTitleText = R.id.ChapterTitle_text;

    public static final int chapterRecyclerView = R.id.Chapter_RecyclerView;

    public static final int webView = R.id.dbbook_webView;

    public static final int bookmarkListButton = R.id.acbtn_reader_bookmark_list;
    
    public static final int toolbar = R.id.epub_reader_toolbar;

    public static final int fontSizeSpinner = R.id.spinner_dbbook_setting_fontsize;

    public static final int fontFamilySpinner = R.id.spinner_dbbook_setting_fontfami;

    public static final int themeSpinner = R.id.spinner_dbbook_setting_theme;

    public static final int bookWebViewRight = R.id.webView_vp_book_db_r;

    public static final int bookWebView = R.id.webView_vp_book_db;

    public static final int bookmarkList = R.id.list_reader_book_mark;

    public static final int bookmarkImage = R.id.image_bookmark;

    public static final int bookmarkTitleText = R.id.reader_bm_title;

    public static final int bookmarkSumText = R.id.reader_bm_sum;

    /**
     * Unlike the other constants, this one is a drawable resource rather than a view id.
     */
    public static final int cancelIcon = R.drawable.icon_cancel;
    
    /**
     * spanCount must be above zero, since getItemOffsets divides by it and takes the remainder by
     * it.
     */
    public static GridSpacingDecoration createGridDecoration(int spanCount, int space,
                                                             boolean includeEdge){
        return new GridSpacingDecoration(spanCount, space, includeEdge);
    }
    /**
     * Splits spacing between grid columns so that each gap between neighbours sums to exactly
     * spacing and the outer left and right edges get no inset.
     */
    public static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        private GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                         RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // column is the item's index within its row; for example, position 7 with spanCount 3
            // is column 1.
            int column = position % this.spanCount; // item column

            // With spacing 30 and spanCount 3, columns 0, 1 and 2 get left/right insets of 0/20,
            // 10/10 and 20/0, so each gap is 20 + 10 = 30. With spacing 10, integer division gives
            // 0/7, 3/4 and 6/0, and each gap still sums to 10.
            outRect.left = column * this.spacing / this.spanCount;
            outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
            // Every item gets spacing below it, so later rows are separated by the previous row's
            // bottom inset and only the first row sets a top.
            outRect.bottom = this.spacing;

            // top edge
            if (position < this.spanCount) {
                // With sortWay 1 and includeEdge set, the first row's top depends on showWay: 0
                // for showWay 2, otherwise spacing plus 56 scaled by AppState.density, so spacing
                // 10 at density 2 gives 10 + 112 = 122.
                if (AppState.sortWay == 1
                        && this.includeEdge){
                        if (AppState.showWay == 2) {
                            outRect.top = 0;
                        } else {
                            outRect.top = this.spacing
                                          + (int) (56.0F * AppState.density);
                        }
                } else {
                    // includeEdge false or any other sortWay gives the first row a top of exactly
                    // spacing.
                    outRect.top = this.spacing;
                }
            }
        }
    }

    public static VerticalSpacingDecoration createVerticalDecoration(int spacing){
        return new VerticalSpacingDecoration(spacing);
    }
    public static final class VerticalSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        private VerticalSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                         RecyclerView.State state) {
            // The spacing is scaled by AppState.density on each call and truncated, so 8 at
            // density 2.75 gives 22.
            int spacingInPx = (int) (spacing * AppState.density);
            // Every item gets the top inset, and only the last adapter item adds the same inset
            // below, so the list also ends with spacing.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = spacingInPx;
            }
            outRect.top = spacingInPx;
        }
    }

    public static HorizontalSpacingDecoration createHorizontalDecoration(int spacing){
        return new HorizontalSpacingDecoration(spacing);
    }
    public static final class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        private HorizontalSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                         RecyclerView.State state) {
            int spacingInPx = (int) (spacing * AppState.density);
            // Every item gets the right inset, and only the first adapter item adds one on its
            // left, so the row starts and ends with spacing.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacingInPx;
            }
            outRect.right = spacingInPx;
        }
    }

    /**
     * One pool of exception lists, handed to the ModelLoaderRegistry here and to each DecodePath
     * and LoadPath that buildLoadPath creates.
     */
    private final Pools.Pool<List<Throwable>> exceptionListPool;
    /** Keyed by model, resource and transcode class together. */
    private final Map<MultiClassKey, List<Class<?>>> resourceClassCache = new ConcurrentHashMap<>();
    /**
     * Caches LoadPaths per data, resource and transcode class triple, including the no-route
     * outcome described in buildLoadPath.
     */
    private final com.bumptech.glide.provider.LoadPathCache loadPathCache = new com.bumptech.glide.provider.LoadPathCache();
    private final ModelLoaderRegistry modelLoaderRegistry;
    private final com.bumptech.glide.provider.EncoderRegistry encoderRegistry = new com.bumptech.glide.provider.EncoderRegistry();
    private final com.bumptech.glide.provider.ResourceDecoderRegistry resourceDecoderRegistry = new com.bumptech.glide.provider.ResourceDecoderRegistry();
    private final com.bumptech.glide.provider.ResourceEncoderRegistry resourceEncoderRegistry = new com.bumptech.glide.provider.ResourceEncoderRegistry();
    private final com.bumptech.glide.load.data.DataRewinderRegistry rewinderRegistry = new com.bumptech.glide.load.data.DataRewinderRegistry();
    private final com.bumptech.glide.load.resource.transcode.TranscoderRegistry transcoderRegistry = new com.bumptech.glide.load.resource.transcode.TranscoderRegistry();
    private final com.bumptech.glide.provider.ImageHeaderParserRegistry imageHeaderParserRegistry = new com.bumptech.glide.provider.ImageHeaderParserRegistry();

    /**
     * The pool is created before the ModelLoaderRegistry because that registry takes it in its
     * constructor; the other stores come from their field initialisers.
     */
    public ComponentRegistry() {
        exceptionListPool = com.bumptech.glide.util.pool.FactoryPools.threadSafeList();
        modelLoaderRegistry = new ModelLoaderRegistry(exceptionListPool);
    }

    @SuppressWarnings("unchecked")
    public <Data, TResource> ComponentRegistry registerResourceDecoder(
            Class<Data> dataClass,
            Class<TResource> resourceClass,
            com.bumptech.glide.load.ResourceDecoder<Data, TResource> decoder) {
        // "legacy_append" is the bucket Glide's own Registry uses for decoders appended without one.
        resourceDecoderRegistry.append("legacy_append", decoder, dataClass, resourceClass);
        return this;
    }

    /**
     * Adds a new {@link com.bumptech.glide.load.ResourceDecoder} ahead of the decoders already registered.
     *
     * @see #registerResourceDecoder(Class, Class, com.bumptech.glide.load.ResourceDecoder)
     */
    @SuppressWarnings("unchecked")
    public <Data, TResource> ComponentRegistry prependResourceDecoder(
            Class<Data> dataClass,
            Class<TResource> resourceClass,
            com.bumptech.glide.load.ResourceDecoder<Data, TResource> decoder) {
        resourceDecoderRegistry.prepend("legacy_prepend_all", decoder, dataClass, resourceClass);
        return this;
    }

    /**
     * Adds a new {@link com.bumptech.glide.load.data.DataRewinder.Factory} that can be used to make
     * instances of {@link com.bumptech.glide.load.data.DataRewinder} that wrap arbitrary data types.
     */
    public ComponentRegistry registerRewinderFactory(com.bumptech.glide.load.data.DataRewinder.Factory factory) {
        // The factory joins the store from which getRewinder builds rewinders.
        rewinderRegistry.register(factory);
        return this;
    }

    /**
     * Adds a new {@link com.bumptech.glide.load.ImageHeaderParser} that can be used to parse image headers.
     */
    public ComponentRegistry registerImageHeaderParser(com.bumptech.glide.load.ImageHeaderParser parser) {
        // Parsers join the store that getImageHeaderParsers returns.
        imageHeaderParserRegistry.add(parser);
        return this;
    }

    /**
     * Adds a new {@link Encoder} that can be used to encode arbitrary data types.
     */
    public <Data> ComponentRegistry registerEncoder(Class<Data> dataClass,
                                                           Encoder<Data> encoder) {
        // Encoders are appended to the store that getEncoder searches by the data's class.
        encoderRegistry.append(dataClass, encoder);
        return this;
    }

    /**
     * Adds a new {@link com.bumptech.glide.load.ResourceEncoder} that can be used to encode arbitrary
     * resource types.
     */
    public <TResource> ComponentRegistry registerResourceEncoder(Class<TResource> resourceClass,
                                                                        com.bumptech.glide.load.ResourceEncoder<TResource> encoder) {
        // getResourceEncoder and hasResourceEncoder read this store by the resource's class.
        resourceEncoderRegistry.append(resourceClass, encoder);
        return this;
    }

    /**
     * Adds a new {@link ModelLoaderFactory} that can be used to generate {@link ModelLoader}s
     * that translate arbitrary models into arbitrary data types.
     */
    @SuppressWarnings("unchecked")
    public <Model, Data> ComponentRegistry registerModelLoaderFactory(Class<Model> modelClass,
                                                                             Class<Data> dataClass,
                                                                             ModelLoaderFactory<Model, Data> factory) {
        // Factories are appended after those already registered, and both getModelLoaders and
        // getRegisteredResourceClasses read this same registry.
        modelLoaderRegistry.append(modelClass, dataClass, factory);
        return this;
    }

    /**
     * Adds a new {@link com.bumptech.glide.load.resource.transcode.ResourceTranscoder} that can be used to translate a given
     * arbitrary resource type into another given arbitrary resource type.
     */
    @SuppressWarnings("unchecked")
    public <TResource, Transcode> ComponentRegistry registerTranscoder(Class<TResource> resourceClass,
                                                                              Class<Transcode> transcodeClass,
                                                                              com.bumptech.glide.load.resource.transcode.ResourceTranscoder<TResource, Transcode> transcoder) {
        // buildLoadPath and getRegisteredResourceClasses find transcoders through this store by
        // resource class and transcode class.
        transcoderRegistry.register(resourceClass, transcodeClass, transcoder);
        return this;
    }

    public List<com.bumptech.glide.load.ImageHeaderParser> getImageHeaderParsers() {
        // The registry's list is returned as is, and an empty store throws
        // NoImageHeaderParserException instead of yielding an empty list.
        List<com.bumptech.glide.load.ImageHeaderParser> parsers = imageHeaderParserRegistry.getParsers();
        if (parsers.isEmpty()) {
            throw new Registry.NoImageHeaderParserException();
        }
        return parsers;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <X> Encoder<X> getEncoder(X data) {
        // The lookup uses the runtime class of data, so data must be non-null; when no encoder
        // handles that class, NoSourceEncoderAvailableException is thrown.
        Encoder encoder = encoderRegistry.getEncoder(data.getClass());
        if (encoder != null){
            return encoder;
        }
        throw new Registry.NoSourceEncoderAvailableException(data.getClass());
    }

    /**
     * Keyed by resource.getResourceClass(). hasResourceEncoder makes the same lookup without throwing, so it can
     * be checked first.
     */
    public <X> com.bumptech.glide.load.ResourceEncoder<X> getResourceEncoder(Resource<X> resource) {
        com.bumptech.glide.load.ResourceEncoder<X> encoder = resourceEncoderRegistry.get(resource.getResourceClass());
        if (encoder != null){
            return encoder;
        }
        throw new Registry.NoResultEncoderAvailableException(resource.getResourceClass());
    }

    public <X> com.bumptech.glide.load.data.DataRewinder<X> getRewinder(X data) {
        // Unlike the other getters, this one throws nothing itself; the rewinder for data's type
        // comes from DataRewinderRegistry.build.
        return rewinderRegistry.build(data);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode>
    buildLoadPath(Class<Data> dataClass,
                                                                            Class<TResource> resourceClass,
                                                                            Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> result =
                loadPathCache.get(dataClass, resourceClass, transcodeClass);
        // Rebuilds only when the cache has no entry for the triple (get returned null); an entry
        // stored for a triple with no route comes back as the cache's empty marker and gives null.
        // The result is stored back, including null, so a triple with no route is not searched again.
        if (loadPathCache.isEmptyLoadPath(result)) {
            result = null;
        } else if (result == null) {
            // Each resource class that the decoders can make from dataClass and that fits
            // resourceClass is paired with each transcode class reachable from it, giving one
            // DecodePath per pair. For example, if decoders yield Bitmap and GifDrawable and both
            // have a transcoder to Drawable, two DecodePaths result.
            List decodePaths = new ArrayList<>();
            for (Class registeredResourceClass : resourceDecoderRegistry.getResourceClasses(dataClass, resourceClass)) {
                for (Object transcodeCandidate : transcoderRegistry.getTranscodeClasses(registeredResourceClass, transcodeClass)) {
                    Class registeredTranscodeClass = (Class) transcodeCandidate;
                    // The decoder list depends only on dataClass and the resource class, so every
                    // DecodePath for the same resource class gets the same decoders.
                    List decoders = resourceDecoderRegistry.getDecoders(dataClass, registeredResourceClass);
                    com.bumptech.glide.load.resource.transcode.ResourceTranscoder transcoder =
                            transcoderRegistry.get(registeredResourceClass, registeredTranscodeClass);
                    decodePaths.add(new com.bumptech.glide.load.engine.DecodePath(dataClass, registeredResourceClass,
                            registeredTranscodeClass, decoders, transcoder, exceptionListPool));
                }
            }
            if (decodePaths.isEmpty()) {
                result = null;
            } else {
                // The LoadPath keeps the caller's requested resourceClass and transcodeClass,
                // while its DecodePaths carry the concrete classes that were found.
                result = new LoadPath<>(dataClass, resourceClass, transcodeClass, decodePaths, exceptionListPool);
            }
            loadPathCache.put(dataClass, resourceClass, transcodeClass, result);
        }
        return result;
    }

    public <Model> List<ModelLoader<Model, ?>> getModelLoaders(Model model) {
        // An empty result throws NoModelLoaderAvailableException, so a caller never gets an empty
        // list back.
        List<ModelLoader<Model, ?>> result = modelLoaderRegistry.getModelLoaders(model);
        if (result.isEmpty()){
            throw new Registry.NoModelLoaderAvailableException(model);
        }
        return result;
    }

    public <Model, TResource, Transcode> List<Class<?>> getRegisteredResourceClasses(Class<Model> modelClass,
                                                                                   Class<TResource> resourceClass,
                                                                                   Class<Transcode> transcodeClass) {
        // A cached answer for the triple is returned at once; otherwise the list is computed below
        // and cached as an unmodifiable view.
        List<Class<?>> registeredResourceClasses = resourceClassCache.get(new MultiClassKey(modelClass, resourceClass, transcodeClass));
        if (registeredResourceClasses == null) {
            registeredResourceClasses = new ArrayList<>();
            // Walks from the model class to the data classes its loaders produce, then to the
            // resource classes decodable from each, keeping a resource class only if some
            // transcoder leads from it to transcodeClass.
            List<Class<?>> dataClasses = modelLoaderRegistry.getDataClasses(modelClass);
            for (Class<?> dataClass : dataClasses) {
                List<? extends Class<?>> resourceClasses =
                        resourceDecoderRegistry.getResourceClasses(dataClass, resourceClass);
                for (Class<?> resourceClassCandidate : resourceClasses) {
                    List<?> registeredTranscodeClasses = transcoderRegistry
                            .getTranscodeClasses(resourceClassCandidate, transcodeClass);
                    // The contains check drops repeats when two data classes decode to the same
                    // resource class, so the list keeps first-seen order; for example, loaders
                    // giving InputStream and ByteBuffer that both decode to Bitmap add Bitmap
                    // once.
                    if (!registeredTranscodeClasses.isEmpty()
                            && !registeredResourceClasses.contains(resourceClassCandidate)) {
                        registeredResourceClasses.add(resourceClassCandidate);
                    }
                }
            }
            resourceClassCache.put(new MultiClassKey(modelClass, resourceClass, transcodeClass), Collections.unmodifiableList(registeredResourceClasses));
        }

        return registeredResourceClasses;
    }

    public boolean hasResourceEncoder(Resource<?> resource) {
        return resourceEncoderRegistry.get(resource.getResourceClass()) != null;
    }

}
