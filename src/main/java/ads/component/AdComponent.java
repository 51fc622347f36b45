/*
 * Builds a scoped dependency graph for ads on top of a RootComponent. The constructor creates or
 * picks up each factory and source in dependency order. It reads shared sources from the parent
 * and the given modules, and passes each new source into the later ones that need it. Most results
 * are wrapped with SynchronizedCache.wrap, and groups are gathered into SourceSet and SourceMap
 * collections. The handler set feeds a request preprocessor, which feeds the ad tracker and the
 * auction chain; these, with the rendering, token, network and signal sources, converge in
 * adFormatRegistry. After construction, the factory methods hand the parent and this component to
 * each new ad, and the two getters cast what adFormatRegistry and bidSourceProvider supply.
 */
package ads.component;

import callback.BannerCallback;
import inject.SourceSetBuilder;
import json.JsonEncoderFactory;
import locator.FileStoreModule;
import network.NetworkModule;
import pipeline.PipelineStageFactory;
import render.RendererFactory;
import scripting.ScriptHandlerFactory;
import signals.SignalsFactory;
import tasks.RegistrySignalsFactory;

/**
 * Scoped component of the dependency graph.
 *
 * <p>It wires its own sources on top of the parent {@link RootComponent}
 * and creates the ad objects bound to this component.</p>
 *
 * <ul>
 *   <li><strong>Parent access</strong> – shared sources are read from the
 *       parent component.</li>
 *   <li><strong>Factory methods</strong> – {@link #createBannerAd} and
 *       {@link #createInterstitialAd} hand this component to each ad object.</li>
 * </ul>
 */
public final class AdComponent extends AbstractAdComponent {

    // ── Self-reference ──────────────────────────────────────────────

    public final AdComponent self = this;

    // ── Parent reference ─────────────────────────────────────────────

    public final RootComponent parentComponent;

    // ── Scoped dependencies ────────────────────────────────────────

    public final ContextModule baseContext;

    /**
     * Fields from here down to consentListener are non-final, while those from auctionRunner on
     * are final, so Java requires the constructor to assign each of those exactly once.
     * settingsProvider is built from the bridge module and is read by the request builder, data
     * refresher, network client, many handlers and adFormatRegistry.
     */
    public SettingsFactory settingsProvider;

    /**
     * Wraps a CookieManagerFactory over the parent's cookieSource. The request builder,
     * preprocessor, sessionIdProvider, adRendering, networkTask and responsePipeline all take this
     * one source.
     */
    public Source cookieManager;

    public Source clockProvider;

    /**
     * Combines the parent's data and time sources with settingsProvider, clockProvider and the
     * consent module's default source. requestBuilder, jsonBridge, bannerLoader and
     * adResponseParser read it.
     */
    public Source dataRefresher;

    public RequestBuilderFactory requestBuilder;

    public StateMachineFactory stateMachine;

    /**
     * Wraps IdGeneratorFactory.INSTANCE. It is read by eventDispatcher, fileStore, adTracker and
     * an inline ReloadSchedulerFactory in the handler set.
     */
    public Source idGenerator;

    public Source eventDispatcher;

    public Source signalsProvider;

    public Source rendererProvider;

    public Source webViewPool;

    public Source jsonBridge;

    /**
     * A one-element set holding PipelineStageFactory.INSTANCE; assetLoader reads it together with
     * fileStore.
     */
    public SourceSet pipelineSet;

    public Source fileStore;

    public Source assetLoader;

    public Source viewRegistry;

    public Source cacheManager;

    public SessionTrackerFactory sessionTracker;

    public Source timerProvider;

    public LocationProviderFactory locationProvider;

    public Source consentChecker;

    /**
     * Built over a listener group of webViewPool, viewRegistry, sessionTracker and consentChecker.
     * Among later sources, it is taken by viewabilityChecker, adTracker, both third-party
     * renderers, adRendering, loaderTask, responsePipeline and adFormatRegistry.
     */
    public Source adLoader;

    public MeasurementNpaFactory appMeasurementNpaSetter;

    public InspectorDataFactory inspectorDataSetter;

    /**
     * Maps the names setAppMeasurementNPA and setInspectorServerData to their setter factories;
     * nativeBridge receives it next to the seven-entry settings map.
     */
    public SourceMap nativeMethods;

    /**
     * Built from the bridge module and the application context. It is passed on to cookieSetter,
     * bannerSession, impressionTracker, viewabilityChecker, mediaCoordinator, webViewLoader,
     * bidRequestBuilder, rtbAuctionRunner, the renderer and mediation factories, and the network
     * cache.
     */
    public Source clientConfig;

    public CookieSetterFactory cookieSetter;

    public RenderInBrowserFactory renderInBrowserSetter;

    public Source contentUrlOptOut;

    public CookieManagerFactory contentVerticalOptOut;

    public ConsentConfigFactory consentConfigSetter;

    public InspectorGestureFactory inspectorGestureSetter;

    public TestModeFactory testModeSetter;

    public NativeBridgeFactory nativeBridge;

    public DialogPresenterFactory dialogPresenter;

    public Source deviceInfo;

    public Source bannerRenderer;

    public Source requestFactory;

    public AdViewFactory adViewFactory;

    public FixedSource deferredHandlerSource;

    /**
     * Read by pingSender, tokenProvider, bidTokenSource, screenStateProvider, clickTrackerHolder
     * and videoEventSource.
     */
    public Source rtbAuctionSlot;

    public Source pingSender;

    public Source bannerLoader;

    public Source interstitialLoader;

    public Source rewardLoader;

    public CookieStoreFactory cookieStore;

    /**
     * Holds a FileStoreFactory over sdkRegistry, which bannerPipeline takes with addCollection
     * rather than addElement.
     */
    public FileStoreFactory uiThreadExecutor;

    public Source networkClientProvider;

    public MetricsCollectorFactory metricsCollector;

    /**
     * Built from clientConfig and shared by impressionTracker, mediaPlaybackHandler and adTracker.
     */
    public BannerSessionFactory bannerSession;

    public Source impressionTracker;

    public Source viewabilityChecker;

    public AdEventSubscriberFactory adEventSubscriber;

    public BannerLifecycleFactory bannerLifecycle;

    public ResourceFactory resourceProvider;

    public TemplateStoreFactory templateStore;

    public CookieSetterFactory activityCookieSetter;

    /**
     * One collection, activityCookieSetter, plus one element, sharedSource. mediaCoordinator,
     * adTimeoutHandler and adPreloader all take this same set.
     */
    public SourceSet activityPipeline;

    public MediaCoordinatorFactory mediaCoordinator;

    public Source sharedTaskRunner;

    /**
     * Built over the parent's background executor and sharedTaskRunner. It is read by
     * interstitialHolder, adResponseParser, configPing, preferenceMetrics, nonceGenerator,
     * requestTracker, adTimeoutTracker and adSlotSource.
     */
    public Source adConfigProvider;

    public InterstitialHolderFactory interstitialHolder;

    public AdResponseParserFactory adResponseParser;

    public ImpressionSinkFactory adImpressionSink;

    public MetricsLoggerFactory bannerMetricsLogger;

    public InterstitialLoaderFactory adTimeoutHandler;

    public MediaDownloaderFactory adMediaDownloader;

    public WebViewLoaderFactory webViewLoader;

    public PreloaderFactory adPreloader;

    public EventSinkFactory timerEventSink;

    public EventSinkFactory viewTimerEventSink;

    public WebViewPoolFactory mediaPlaybackHandler;

    public ConsentConfigFactory contentOptOutSetter;

    public ClickTrackerFactory adClickTracker;

    public StateObserverFactory adStateObserver;

    public Source videoAdCoordinator;

    public RewardedCallbackFactory rewardedCallbacks;

    public JsonBridgeFactory fullscreenAdHandler;

    public EventSinkFactory backgroundHandler;

    public OrientationHandlerFactory orientationHandler;

    public StorageHandlerFactory storageHandler;

    public LoadTrackerFactory adLoadTracker;

    public ConfigLoaderFactory adConfigLoader;

    public ReloadSchedulerFactory adReloadScheduler;

    public Source sessionDataProvider;

    public BidRequestFactory bidRequestBuilder;

    public ViewabilityCheckerFactory adSizeValidator;

    public ConsentListenerFactory consentListener;

    /**
     * First of the final fields. It ends the chain that starts at the request preprocessor and is
     * read by auctionResultHandler and sdkInfoSource.
     */
    public final Source auctionRunner;

    public final Source auctionResultHandler;

    /**
     * Built from sdkRegistry and the seven-member bannerPipeline; getResponseCache returns what it
     * supplies.
     */
    public final Source bidSourceProvider;

    public final Source idleDetector;

    public final Source rtbAuctionRunner;

    public final Source networkConfigFetcher;

    public final Source adIdProvider;

    public final Source sessionIdProvider;

    public final Source bannerDelivery;

    public final Source dnsResolver;

    public final Source mediationLoader;

    public final Source rendererRegistry;

    public final Source mediationAdapterRegistry;

    public final Source tokenProvider;

    public final Source tokenCache;

    public final Source bidTokenSource;

    public final Source urlBuilder;

    public final Source consentSignalsProvider;

    public final Source publisherSettings;

    public final Source postBodyBuilder;

    /**
     * The source read by getFormatRegistry. Because it takes thirteen inputs gathered across the
     * constructor, it is assigned only after all of them exist.
     */
    public final Source adFormatRegistry;

    public final AdIdFactory activityTracker;

    public final CrashReporterFactory crashReporter;

    public final NonceFactory nonceGenerator;

    public final InterstitialLoaderFactory adRefreshHandler;

    public final LoggerBridgeFactory loggerBridge;

    public final DeviceStateFactory deviceStateMonitor;

    public final RequestTrackerFactory requestTracker;

    public final Source screenStateProvider;

    public final PingTrackerFactory pingTracker;

    public final UrlResolverFactory urlResolverHolder;

    public final TimeoutTrackerFactory adTimeoutTracker;

    public final Source clickTrackerHolder;

    public final EventTrackerFactory eventTracker;

    public final BannerStateFactory bannerStateHolder;

    public final AppStateFactory appStateSetter;

    public final LifecycleMonitorFactory lifecycleMonitor;

    public final NetworkMonitorFactory networkMonitor;

    public final Source adSlotSource;

    public final Source videoEventSource;

    public final Source fullscreenSource;

    public final NetworkClientFactory sessionMonitor;

    public final ConfigSyncFactory configSyncer;

    public final DeviceSettingsFactory deviceSettings;

    public final Source sdkInfoSource;

    public final Source consentSource;

    public final PreloaderFactory screenSizeProvider;

    public final OrientationSourceFactory orientationSource;

    public final AudioFocusFactory audioFocusManager;

    public final VolumeFactory volumeController;

    public final LoadTrackerFactory displayCutoutHelper;

    public final AdEventSubscriberFactory deepLinkHandler;

    public final DeviceLocationFactory deviceLocationProvider;

    /**
     * The last field the constructor assigns, built over a set holding one IdleSignalFactory
     * collection.
     */
    public final Source idleMonitor;

    // ── Constructor ────────────────────────────────────────────────

    /**
     * Creates a new AdComponent and wires its sources from the parent
     * {@link RootComponent} and the given modules.
     */
    public AdComponent(
            RootComponent parentComponent,
            ResourceModule resourceModule,
            ContextModule baseContext,
            PreferenceModule preferenceLoader,
            FileStoreModule fileStoreLocator,
            ConsentModule consentStore,
            AdvertisingIdModule advertisingIdBridge,
            SdkRegistry sdkRegistry,
            BridgeModule bridge,
            RewardedModule rewardedProvider,
            DeferredHandler deferredHandler,
            ZoneChecker zoneChecker) {
        // Later steps read the constructor parameter, which shadows this field, so this assignment
        // serves the factory methods and code reached through this component rather than the
        // wiring below.
        this.parentComponent = parentComponent;
        this.baseContext = baseContext;
        // In Java a field read in the constructor before its assignment is still null. For that
        // reason each step below comes after every source it takes, and reordering steps can hand
        // a null to a factory.
        this.settingsProvider = new SettingsFactory(bridge);

        // The cookie manager goes through the wrapper before anything reads it, so every consumer
        // gets the wrapped source, not the bare factory.
        this.cookieManager = SynchronizedCache.wrap(new CookieManagerFactory(parentComponent.cookieSource, 3));

        // ClockFactory.INSTANCE is wrapped instead of constructed. clockProvider feeds
        // dataRefresher, deviceInfo, networkClientProvider and an inline ReloadSchedulerFactory in
        // the handler set.
        this.clockProvider = SynchronizedCache.wrap(ClockFactory.INSTANCE);

        // Read once from ConsentModule.defaultSource into a local. This one reference is reused by
        // dataRefresher, requestBuilder, activityPipeline, bidRequestBuilder, two inline handlers
        // and urlBuilder.
        SharedSourceFactory sharedSource = ConsentModule.defaultSource;

        // Needs settingsProvider and clockProvider, which are assigned above, and sharedSource
        // from the line before.
        this.dataRefresher = SynchronizedCache.wrap(new DataRefresherFactory(parentComponent.dataSource, parentComponent.timeSource, settingsProvider, clockProvider, sharedSource, 0));

        // Read once from PoolModule.INSTANCE and kept only in this local. It is handed to most
        // pool-based factories below, including the handlers, the token sources and the signal
        // factories.
        SharedPoolFactory sharedPool = PoolModule.INSTANCE;

        // Takes both cookieManager and dataRefresher, so both must already be wrapped at this
        // point.
        this.requestBuilder = new RequestBuilderFactory(parentComponent.configInstance, parentComponent.applicationContext, parentComponent.sdkInfo, settingsProvider, sharedSource, cookieManager, dataRefresher);

        this.stateMachine = new StateMachineFactory(parentComponent.applicationContext);

        this.idGenerator = SynchronizedCache.wrap(IdGeneratorFactory.INSTANCE);

        // Needs stateMachine and idGenerator from the two steps above, and passes
        // DispatchModule.INSTANCE alongside them.
        this.eventDispatcher = SynchronizedCache.wrap(new EventDispatcherFactory(parentComponent.applicationContext, stateMachine, parentComponent.sdkInfo, DispatchModule.INSTANCE, idGenerator, 0));

        this.signalsProvider = SynchronizedCache.wrap(SignalsFactory.INSTANCE);

        this.rendererProvider = SynchronizedCache.wrap(RendererFactory.INSTANCE);

        // Two entries keyed by ChannelType.SIGNALS and ChannelType.RENDERER, each mapped to the
        // wrapped source built just above.
        SourceMapBuilder channelBuilder = SourceMap.builder(2);
        channelBuilder.put(ChannelType.SIGNALS, signalsProvider);
        channelBuilder.put(ChannelType.RENDERER, rendererProvider);
        SourceMap channels = channelBuilder.build();

        // Joins sharedPool with a ChannelMapFactory over eventDispatcher and the channel map. The
        // listener set below adds this source as a collection.
        this.webViewPool = SynchronizedCache.wrap(new WebViewPoolFactory(sharedPool, new ChannelMapFactory(eventDispatcher, channels), 1));

        // The two arguments of SourceSet.builder equal the number of addElement and addCollection
        // calls that follow, here two and zero. Every builder in this constructor keeps that
        // match, for example 37 and 1 for the handler set.
        SourceSetBuilder encoderBuilder = SourceSet.builder(2, 0);
        encoderBuilder.addElement(JsonEncoderFactory.INSTANCE);
        encoderBuilder.addElement(ScriptHandlerFactory.INSTANCE);
        SourceSet encoders = encoderBuilder.build();
        // Combines dataRefresher, the two-element encoder set and the parent's background
        // executor; viewRegistry takes the result.
        this.jsonBridge = SynchronizedCache.wrap(new JsonBridgeFactory(dataRefresher, encoders, parentComponent.backgroundExecutor, 2));

        SourceSetBuilder stageBuilder = SourceSet.builder(1, 0);
        stageBuilder.addElement(PipelineStageFactory.INSTANCE);
        this.pipelineSet = stageBuilder.build();

        // fileStore, assetLoader and viewRegistry form a chain: viewRegistry needs jsonBridge and
        // assetLoader, and assetLoader needs pipelineSet and fileStore. These assignments must
        // therefore stay in this order.
        this.fileStore = SynchronizedCache.wrap(new FileStoreFactory(idGenerator, 3));

        this.assetLoader = SynchronizedCache.wrap(new AssetLoaderFactory(pipelineSet, fileStore, 0));

        this.viewRegistry = SynchronizedCache.wrap(new ViewRegistryFactory(jsonBridge, assetLoader, 1));

        // Built over the parent's cacheSource and configInstance. sessionTracker, cookieStore,
        // trackingSignals, activityTracker, adRefreshHandler, pingTracker, eventTracker,
        // sessionMonitor and the consent tracker all take it together with or without
        // advertisingIdBridge.
        this.cacheManager = SynchronizedCache.wrap(new CacheManagerFactory(parentComponent.cacheSource, parentComponent.configInstance, 2));

        this.sessionTracker = new SessionTrackerFactory(advertisingIdBridge, cacheManager);

        // Wraps ConsentModule.timerSource. consentChecker, auctionRequestBuilder and networkTask
        // read it.
        this.timerProvider = SynchronizedCache.wrap(ConsentModule.timerSource);

        // Pairs a reader over the application context with the parent's location source. The
        // location request inside consentChecker and auctionRequestBuilder both take it.
        this.locationProvider = new LocationProviderFactory(new LocationReaderFactory(parentComponent.applicationContext), parentComponent.locationSource);

        // Nests three factories: a LocationRequestFactory over locationProvider and the UI
        // executor, a ConsentCheckFactory over that and timerProvider, and a ConsentCheckerFactory
        // with sharedPool around both.
        this.consentChecker = SynchronizedCache.wrap(new ConsentCheckerFactory(new ConsentCheckFactory(timerProvider, new LocationRequestFactory(locationProvider, parentComponent.uiExecutor)), sharedPool, 4));

        // Two elements, viewRegistry and consentChecker, plus two collections, webViewPool and
        // sessionTracker. All four must be assigned before this builder reads them.
        SourceSetBuilder listenerBuilder = SourceSet.builder(2, 2);
        listenerBuilder.addCollection(webViewPool);
        listenerBuilder.addElement(viewRegistry);
        listenerBuilder.addCollection(sessionTracker);
        listenerBuilder.addElement(consentChecker);
        SourceSet listeners = listenerBuilder.build();
        // Wraps the listener set in a ListenerGroupFactory and joins it with sharedPool and the
        // parent's request queue.
        this.adLoader = SynchronizedCache.wrap(new AdLoaderFactory(sharedPool, parentComponent.requestQueue, new ListenerGroupFactory(listeners), 2));

        // This factory and the next both serve the native method map, each reading one parent
        // source.
        this.appMeasurementNpaSetter = new MeasurementNpaFactory(parentComponent.measurementSource, 0);

        this.inspectorDataSetter = new InspectorDataFactory(parentComponent.inspectorSource, 1);

        SourceMapBuilder nativeBuilder = SourceMap.builder(2);
        nativeBuilder.put("setAppMeasurementNPA", appMeasurementNpaSetter);
        nativeBuilder.put("setInspectorServerData", inspectorDataSetter);
        this.nativeMethods = nativeBuilder.build();

        // Built from the bridge module and the application context. cookieSetter directly below is
        // the first of many factories that take it.
        this.clientConfig = SynchronizedCache.wrap(new ClientConfigFactory(bridge, parentComponent.applicationContext, 0));

        this.cookieSetter = new CookieSetterFactory(clientConfig, 0);

        this.renderInBrowserSetter = new RenderInBrowserFactory(parentComponent.browserSource, 0);

        this.contentUrlOptOut = SynchronizedCache.wrap(new ContentUrlOptOutFactory(parentComponent.uiExecutor, 0));

        this.contentVerticalOptOut = new CookieManagerFactory(parentComponent.uiExecutor, 0);

        this.consentConfigSetter = new ConsentConfigFactory(parentComponent.applicationContext, 0);

        this.inspectorGestureSetter = new InspectorGestureFactory(parentComponent.inspectorSource, 0);

        this.testModeSetter = new TestModeFactory(parentComponent.inspectorSource, 0);

        // Seven names mapped to setter sources. Of these, only contentUrlOptOut is wrapped; the
        // other six are plain factories.
        SourceMapBuilder settingBuilder = SourceMap.builder(7);
        settingBuilder.put("setCookie", cookieSetter);
        settingBuilder.put("setRenderInBrowser", renderInBrowserSetter);
        settingBuilder.put("contentUrlOptedOutSetting", contentUrlOptOut);
        settingBuilder.put("contentVerticalOptedOutSetting", contentVerticalOptOut);
        settingBuilder.put("setAppMeasurementConsentConfig", consentConfigSetter);
        settingBuilder.put("setInspectorGesture", inspectorGestureSetter);
        settingBuilder.put("setTestMode", testModeSetter);
        SourceMap settingMethods = settingBuilder.build();
        // Joins the native method map with the settings map; adFormatRegistry later takes it.
        this.nativeBridge = new NativeBridgeFactory(nativeMethods, settingMethods);

        // Built from four parent sources; bannerRenderer is its only reader in this constructor.
        this.dialogPresenter = new DialogPresenterFactory(parentComponent.dialogSource, parentComponent.dialogSettings, parentComponent.flagsSource, parentComponent.clockSource);

        // Uses the two-argument AssetLoaderFactory over the bridge module and clockProvider. It is
        // read by bannerRenderer, recursiveRenderer, adRendering and adFormatRegistry.
        this.deviceInfo = SynchronizedCache.wrap(new AssetLoaderFactory(bridge, clockProvider));

        // Takes rewardedProvider, dialogPresenter and deviceInfo. It feeds rtbAuctionRunner,
        // recursiveRenderer, rendererRegistry and adRendering.
        this.bannerRenderer = SynchronizedCache.wrap(new BannerRendererFactory(rewardedProvider, parentComponent.backgroundExecutor, dialogPresenter, deviceInfo, parentComponent.rendererSettings));

        // Read by adViewFactory and adResponseParser.
        this.requestFactory = SynchronizedCache.wrap(new RequestSourceFactory(parentComponent.applicationContext, parentComponent.timeSource, 3));

        // Joins the file store module with requestFactory and becomes the first element of
        // bannerPipeline.
        this.adViewFactory = new AdViewFactory(fileStoreLocator, requestFactory);

        // Unlike FixedSource.of(this) below, this uses ofNullable, so a null deferredHandler is
        // accepted here. Consumers of deferredHandlerSource, namely rtbAuctionSlot and
        // contentOptOutSetter, must handle that case.
        this.deferredHandlerSource = FixedSource.ofNullable(deferredHandler);

        // Built over eventDispatcher and deferredHandlerSource, so both must be assigned first.
        this.rtbAuctionSlot = SynchronizedCache.wrap(new ConsentCheckerFactory(eventDispatcher, deferredHandlerSource, 3));

        this.pingSender = SynchronizedCache.wrap(new PingSenderFactory(rtbAuctionSlot, 0));

        // bannerLoader and interstitialLoader are used in pairs: rewardLoader, publisherSettings
        // and fullscreenSource each take both of them.
        this.bannerLoader = SynchronizedCache.wrap(new BannerLoaderFactory(dataRefresher, parentComponent.dataSource, 3));

        this.interstitialLoader = SynchronizedCache.wrap(new InterstitialLoaderFactory(fileStore, parentComponent.clockSource, parentComponent.timeSource, 1));

        this.rewardLoader = SynchronizedCache.wrap(new RewardLoaderFactory(bannerLoader, interstitialLoader, 1));

        // Built over advertisingIdBridge and cacheManager, and added to bannerPipeline as a
        // collection.
        this.cookieStore = new CookieStoreFactory(advertisingIdBridge, cacheManager);

        this.uiThreadExecutor = new FileStoreFactory(sdkRegistry, 2);

        // Built from the parent's inspectorSource, settingsProvider and clockProvider.
        // metricsCollector, networkSignals and deepLinkHandler read it.
        this.networkClientProvider = SynchronizedCache.wrap(new NetworkClientFactory(parentComponent.inspectorSource, settingsProvider, clockProvider));

        this.metricsCollector = new MetricsCollectorFactory(networkClientProvider, sharedPool, 2);

        this.bannerSession = new BannerSessionFactory(clientConfig);

        // The three-argument MetricsCollectorFactory over clientConfig and bannerSession, which
        // differs from the form used for metricsCollector above.
        this.impressionTracker = SynchronizedCache.wrap(new MetricsCollectorFactory(clientConfig, bannerSession, 0));

        this.viewabilityChecker = SynchronizedCache.wrap(new ViewabilityCheckerFactory(adLoader, clientConfig, 4));

        // The only member the handler set takes as a collection; it nests an InspectorDataFactory
        // over sharedPool.
        this.adEventSubscriber = new AdEventSubscriberFactory(new InspectorDataFactory(sharedPool, 4), parentComponent.requestQueue, 3);

        // Reads impressionTracker, so it must come after that source is wrapped.
        this.bannerLifecycle = new BannerLifecycleFactory(settingsProvider, impressionTracker, parentComponent.uiExecutor);

        // templateStore is read by activityCookieSetter here and by mediationAdapterRegistry much
        // later.
        this.resourceProvider = new ResourceFactory(resourceModule);

        this.templateStore = new TemplateStoreFactory(baseContext);

        this.activityCookieSetter = new CookieSetterFactory(templateStore, 2);

        SourceSetBuilder activityBuilder = SourceSet.builder(1, 1);
        activityBuilder.addCollection(activityCookieSetter);
        activityBuilder.addElement(sharedSource);
        this.activityPipeline = activityBuilder.build();

        // Takes activityPipeline, which the preceding builder finishes, together with
        // resourceProvider and clientConfig.
        this.mediaCoordinator = new MediaCoordinatorFactory(this.resourceProvider, clientConfig, activityPipeline);

        // sharedTaskRunner, adConfigProvider, interstitialHolder and adResponseParser each need
        // the one before them, so this order is fixed.
        this.sharedTaskRunner = SynchronizedCache.wrap(new TaskRunnerFactory(parentComponent.backgroundExecutor, parentComponent.timeSource, settingsProvider, 1));

        this.adConfigProvider = SynchronizedCache.wrap(new RequestSourceFactory(parentComponent.backgroundExecutor, sharedTaskRunner, 0));

        this.interstitialHolder = new InterstitialHolderFactory(adConfigProvider);

        this.adResponseParser = new AdResponseParserFactory(interstitialHolder, parentComponent.taskSource, adConfigProvider, requestFactory, settingsProvider, dataRefresher);

        // Except videoAdCoordinator and sessionDataProvider, every factory assigned from here
        // through consentListener is read in this constructor only when it is added to the handler
        // set.
        this.adImpressionSink = new ImpressionSinkFactory(parentComponent.impressionSource, settingsProvider, parentComponent.applicationContext, parentComponent.reloadSource, 1);

        this.bannerMetricsLogger = new MetricsLoggerFactory(parentComponent.backgroundExecutor, settingsProvider, 2);

        this.adTimeoutHandler = new InterstitialLoaderFactory(sharedPool, parentComponent.applicationContext, activityPipeline, 2);

        this.adMediaDownloader = new MediaDownloaderFactory(sharedPool, parentComponent.sessionSource, parentComponent.mediaSource, parentComponent.downloadSource, 1);

        this.webViewLoader = new WebViewLoaderFactory(clientConfig, sharedPool, 1);

        this.adPreloader = new PreloaderFactory(activityPipeline, 0);

        // Wraps a BridgeTimerFactory over the bridge module, so this sink reaches the bridge
        // indirectly.
        this.timerEventSink = new EventSinkFactory(sharedPool, new BridgeTimerFactory(bridge), 2);

        this.viewTimerEventSink = new EventSinkFactory(parentComponent.applicationContext, sharedPool, 1);

        this.mediaPlaybackHandler = new WebViewPoolFactory(bannerSession, impressionTracker, 4);

        this.contentOptOutSetter = new ConsentConfigFactory(deferredHandlerSource, 4);

        this.adClickTracker = new ClickTrackerFactory(settingsProvider, parentComponent.sdkInfo, parentComponent.timeSource);

        this.adStateObserver = new StateObserverFactory(parentComponent.applicationContext);

        // The only reader of videoAdCoordinator in this constructor is rewardedCallbacks, built
        // next.
        this.videoAdCoordinator = SynchronizedCache.wrap(new VideoCoordinatorFactory(parentComponent.videoSource, parentComponent.applicationContext, sharedPool, 0));

        this.rewardedCallbacks = new RewardedCallbackFactory(videoAdCoordinator, sharedPool, 3);

        this.fullscreenAdHandler = new JsonBridgeFactory(sharedPool, parentComponent.applicationContext, parentComponent.sdkInfo, 3);

        this.backgroundHandler = new EventSinkFactory(sharedPool, parentComponent.applicationContext, 3);

        this.orientationHandler = new OrientationHandlerFactory(sharedPool, 2);

        this.storageHandler = new StorageHandlerFactory(parentComponent.storageSource, sharedPool, parentComponent.applicationContext, 2);

        this.adLoadTracker = new LoadTrackerFactory(sharedPool, 2);

        this.adConfigLoader = new ConfigLoaderFactory(sharedPool, parentComponent.browserSource, 1);

        this.adReloadScheduler = new ReloadSchedulerFactory(sharedPool, parentComponent.reloadSource, 1);

        // Read by bidRequestBuilder and, later, by sessionRenderer.
        this.sessionDataProvider = SynchronizedCache.wrap(new SessionDataFactory(parentComponent.sessionSource, 2));

        // Takes eight inputs: parent request, bid and session sources, sharedSource, clientConfig,
        // settingsProvider, sessionDataProvider and the parent's bidSettings.
        this.bidRequestBuilder = new BidRequestFactory(parentComponent.requestQueue, sharedSource, parentComponent.bidSource, clientConfig, settingsProvider, sessionDataProvider, parentComponent.sessionSource, parentComponent.bidSettings);

        this.adSizeValidator = new ViewabilityCheckerFactory(sharedPool, parentComponent.applicationContext, 6);

        // zoneChecker goes through FixedSource.ofNullable, so a null zoneChecker is accepted at
        // this point, just as deferredHandler is.
        this.consentListener = new ConsentListenerFactory(FixedSource.ofNullable(zoneChecker), 1);

        // Counted member by member, this set holds 37 elements and one collection,
        // adEventSubscriber. If a handler is added or removed, the builder arguments change with
        // it.
        SourceSetBuilder handlerBuilder = SourceSet.builder(37, 1);
        handlerBuilder.addCollection(adEventSubscriber);
        handlerBuilder.addElement(bannerLifecycle);
        handlerBuilder.addElement(mediaCoordinator);
        handlerBuilder.addElement(adResponseParser);
        handlerBuilder.addElement(adImpressionSink);
        handlerBuilder.addElement(bannerMetricsLogger);
        handlerBuilder.addElement(adTimeoutHandler);
        handlerBuilder.addElement(adMediaDownloader);
        handlerBuilder.addElement(webViewLoader);
        handlerBuilder.addElement(adPreloader);
        handlerBuilder.addElement(timerEventSink);
        handlerBuilder.addElement(viewTimerEventSink);
        handlerBuilder.addElement(mediaPlaybackHandler);
        handlerBuilder.addElement(contentOptOutSetter);
        handlerBuilder.addElement(adClickTracker);
        handlerBuilder.addElement(adStateObserver);
        handlerBuilder.addElement(rewardedCallbacks);
        handlerBuilder.addElement(fullscreenAdHandler);
        // impressionSource and backgroundSource come straight from the parent component instead of
        // from factories built here.
        handlerBuilder.addElement(parentComponent.impressionSource);
        handlerBuilder.addElement(backgroundHandler);
        handlerBuilder.addElement(parentComponent.backgroundSource);
        handlerBuilder.addElement(orientationHandler);
        handlerBuilder.addElement(storageHandler);
        handlerBuilder.addElement(adLoadTracker);
        handlerBuilder.addElement(adConfigLoader);
        handlerBuilder.addElement(adReloadScheduler);
        handlerBuilder.addElement(bidRequestBuilder);
        handlerBuilder.addElement(adSizeValidator);
        handlerBuilder.addElement(consentListener);
        // The nine factories from here through SdkSettingsFactory are created inline. They are
        // kept in no field, so the handler set is the only path to them.
        handlerBuilder.addElement(new ReloadSchedulerFactory(idGenerator, clockProvider, 2));
        handlerBuilder.addElement(new PingDispatchFactory(parentComponent.pingSource, settingsProvider, sharedSource, 1));
        handlerBuilder.addElement(new InspectorLinkFactory(sharedPool, parentComponent.inspectorSource, 1));
        handlerBuilder.addElement(new RequestSignalFactory(parentComponent.requestQueue, sharedSource, clientConfig, settingsProvider, parentComponent.configInstance));
        handlerBuilder.addElement(new SettingsSyncFactory(sharedPool, settingsProvider, 1));
        handlerBuilder.addElement(new ReloadTaskFactory(parentComponent.applicationContext, parentComponent.reloadSource, parentComponent.requestQueue, sharedPool, 2));
        handlerBuilder.addElement(new TaskRunnerFactory(sharedPool, settingsProvider, parentComponent.formatSource, 4));
        handlerBuilder.addElement(new LifecycleMonitorFactory(parentComponent.applicationContext, 1));
        handlerBuilder.addElement(new SdkSettingsFactory(parentComponent.applicationContext, settingsProvider, parentComponent.sdkInfo));
        // handlers now holds every member added above; the preprocessor built next receives this
        // finished set.
        SourceSet handlers = handlerBuilder.build();

        // handlers must be complete before this line, since the set is built once above and handed
        // on here. The chain adTracker, auctionRequestBuilder, auctionRunner and
        // auctionResultHandler all rests on this preprocessor.
        RequestPreprocessorFactory preprocessor = new RequestPreprocessorFactory(parentComponent.applicationContext, handlers, this.cookieManager, parentComponent.flagsSource);

        // Takes ten inputs, including the preprocessor. It goes to auctionRequestBuilder and also
        // straight to adFormatRegistry.
        AdTrackerFactory adTracker = new AdTrackerFactory(adLoader, parentComponent.sdkInfo, bannerSession, stateMachine, impressionTracker, viewabilityChecker, parentComponent.uiExecutor, idGenerator, preprocessor, settingsProvider);

        AuctionRequestFactory auctionRequestBuilder = new AuctionRequestFactory(parentComponent.applicationContext, adTracker, timerProvider, locationProvider, parentComponent.uiExecutor);

        // auctionRunner must be wrapped before auctionResultHandler reads it. sdkInfoSource reads
        // auctionRunner again near the end.
        this.auctionRunner = SynchronizedCache.wrap(new AuctionRunnerFactory(auctionRequestBuilder, parentComponent.uiExecutor, 2));

        this.auctionResultHandler = SynchronizedCache.wrap(new EventSinkFactory(auctionRunner, sharedPool, 0));

        // Five elements and two collections. auctionResultHandler is the last element, so the
        // whole preprocessor and auction chain must exist before this set is built.
        SourceSetBuilder bannerBuilder = SourceSet.builder(5, 2);
        bannerBuilder.addElement(adViewFactory);
        bannerBuilder.addElement(pingSender);
        bannerBuilder.addElement(rewardLoader);
        bannerBuilder.addCollection(cookieStore);
        bannerBuilder.addCollection(uiThreadExecutor);
        bannerBuilder.addElement(metricsCollector);
        bannerBuilder.addElement(auctionResultHandler);
        SourceSet bannerPipeline = bannerBuilder.build();

        this.bidSourceProvider = SynchronizedCache.wrap(new BidSourceFactory(sdkRegistry, bannerPipeline, 0));

        // A plain local used only by rtbAuctionRunner.
        BridgeLoggerFactory bridgeLogger = new BridgeLoggerFactory(bridge);

        this.idleDetector = SynchronizedCache.wrap(IdleModule.INSTANCE);

        // Takes nine inputs, among them bannerRenderer, interstitialHolder, bridgeLogger and
        // idleDetector; adRendering later reads it.
        this.rtbAuctionRunner = SynchronizedCache.wrap(new RtbAuctionFactory(bannerRenderer, parentComponent.sdkInfo, interstitialHolder, parentComponent.taskSource, clientConfig, bridgeLogger, idleDetector, parentComponent.backgroundExecutor, parentComponent.videoSource));

        // componentUpdater, clientRefGetter and translationsFetcher are each passed to both
        // recursiveRenderer and rendererRegistry.
        ComponentUpdaterFactory componentUpdater = new ComponentUpdaterFactory(baseContext);

        ClientRefFactory clientRefGetter = new ClientRefFactory(bridge);

        TranslationsFactory translationsFetcher = new TranslationsFactory(sdkRegistry);

        RecursiveRendererFactory recursiveRenderer = new RecursiveRendererFactory(parentComponent.configInstance, componentUpdater, clientRefGetter, translationsFetcher, bannerRenderer, deviceInfo, 0);

        // A one-entry map under the name RecursiveRendererNative; mediationAdapterRegistry takes
        // it as the first of three renderer maps.
        SourceMapBuilder serviceBuilder = SourceMap.builder(1);
        serviceBuilder.put("RecursiveRendererNative", recursiveRenderer);
        SourceMap recursiveRenderers = serviceBuilder.build();

        // Exposes this component to the renderer factories
        FixedSource selfSource = FixedSource.of(this);
        // selfSource also goes to rtbContext and firstPartyRenderer. Fields assigned after this
        // point stay null until the constructor reaches them, even though this component is
        // already reachable through selfSource.
        RendererContextFactory rtbRenderer = new RendererContextFactory(clientConfig, selfSource, parentComponent.renderSource, 0);

        // Both web renderers are ThirdPartyRendererFactory instances over adLoader and the
        // parent's webViewSource. They differ in their last two inputs: the parent's
        // thirdPartySource with rtbRenderer, or sessionRenderer with rtbContext.
        ThirdPartyRendererFactory thirdPartyRenderer = new ThirdPartyRendererFactory(adLoader, parentComponent.webViewSource, parentComponent.thirdPartySource, rtbRenderer);
        SessionRendererFactory sessionRenderer = new SessionRendererFactory(sessionDataProvider);
        VideoCoordinatorFactory rtbContext = new VideoCoordinatorFactory(clientConfig, selfSource, parentComponent.sdkInfo, 1);
        ThirdPartyRendererFactory rtbNativeRenderer = new ThirdPartyRendererFactory(adLoader, parentComponent.webViewSource, sessionRenderer, rtbContext);

        // Maps the names ThirdPartyRenderer and RtbRendererNative to the two renderers above.
        SourceMapBuilder jsServiceBuilder = SourceMap.builder(2);
        jsServiceBuilder.put("ThirdPartyRenderer", thirdPartyRenderer);
        jsServiceBuilder.put("RtbRendererNative", rtbNativeRenderer);
        SourceMap webRenderers = jsServiceBuilder.build();

        // These are the only two sources wrapped with SingleCache.wrap instead of
        // SynchronizedCache.wrap. adIdProvider reads networkConfigFetcher, so that one comes
        // first.
        this.networkConfigFetcher = SingleCache.wrap(new NetworkConfigFactory(parentComponent.applicationContext, 0));

        this.adIdProvider = SingleCache.wrap(new AdIdFactory(networkConfigFetcher, parentComponent.backgroundExecutor));

        // Needs cookieManager and parent sources; bannerDelivery is its only reader.
        this.sessionIdProvider = SynchronizedCache.wrap(new SessionIdSourceFactory(parentComponent.applicationContext, parentComponent.requestQueue, parentComponent.sessionIdFactory, cookieManager, 0));

        AdapterInfoFactory adapterInfo = new AdapterInfoFactory(parentComponent.adapterSource, 1);

        // Takes sessionIdProvider, eventDispatcher and adapterInfo among its seven inputs.
        // mediationLoader and mediationRequest both read it.
        this.bannerDelivery = SynchronizedCache.wrap(new BannerDeliveryFactory(clientConfig,
                parentComponent.videoSource, sessionIdProvider, parentComponent.sdkInfo, parentComponent.deliverySettings, eventDispatcher, adapterInfo));

        this.dnsResolver = SynchronizedCache.wrap(FileStoreModule.sharedSource);

        // dnsResolver, wrapped just above from FileStoreModule.sharedSource, is read here and also
        // by mediationRequest and firstPartyRenderer.
        this.mediationLoader = SynchronizedCache.wrap(new MediationLoaderFactory(settingsProvider, parentComponent.renderSource, bannerDelivery, clientConfig, parentComponent.flagsSource,
                parentComponent.clockSource, parentComponent.rendererSettings, parentComponent.mediationSettings, dnsResolver));

        // Fifteen inputs. Besides mediationLoader itself, eight of them are the same ones
        // mediationLoader received; adIdProvider and the parent's video, SDK, delivery and request
        // sources are added.
        MediationRequestFactory mediationRequest = new MediationRequestFactory(
                clientConfig,
                adIdProvider,
                parentComponent.videoSource,
                parentComponent.sdkInfo,
                parentComponent.deliverySettings,
                eventDispatcher,
                settingsProvider,
                mediationLoader,
                bannerDelivery,
                parentComponent.requestQueue,
                parentComponent.flagsSource,
                parentComponent.clockSource,
                parentComponent.rendererSettings,
                parentComponent.mediationSettings,
                dnsResolver);
        // mediationRequest goes to both mediationSession and firstPartyLoader, and
        // firstPartyLoader also takes the session.
        MediationSessionFactory mediationSession = new MediationSessionFactory(mediationRequest);
        FirstPartyLoaderFactory firstPartyLoader = new FirstPartyLoaderFactory(mediationRequest, mediationSession);
        FirstPartyRendererFactory firstPartyRenderer = new FirstPartyRendererFactory(selfSource, firstPartyLoader, parentComponent.firstPartySource, dnsResolver);

        // A one-entry map under the name FirstPartyRenderer, the third renderer map.
        SourceMapBuilder firstPartyBuilder = SourceMap.builder(1);
        firstPartyBuilder.put("FirstPartyRenderer", firstPartyRenderer);
        SourceMap firstPartyRenderers = firstPartyBuilder.build();

        this.rendererRegistry = SynchronizedCache.wrap(new RendererRegistryFactory(parentComponent.configInstance, clientRefGetter,
                translationsFetcher, componentUpdater, parentComponent.adapterSource, bannerRenderer));
        // Joins the recursive, web and first-party renderer maps with rendererRegistry and
        // templateStore.
        this.mediationAdapterRegistry = SynchronizedCache.wrap(new AdapterRegistryMapFactory(recursiveRenderers, webRenderers, firstPartyRenderers, rendererRegistry, templateStore));

        // Ten inputs, including bidSourceProvider, rtbAuctionRunner and mediationAdapterRegistry;
        // it is passed only to adFormatRegistry.
        AdRenderingFactory adRendering = new AdRenderingFactory(parentComponent.applicationContext, adLoader, bannerRenderer, bidSourceProvider, rtbAuctionRunner,
                parentComponent.rendererSettings, mediationAdapterRegistry, parentComponent.requestQueue, deviceInfo, cookieManager);

        PingSenderFactory configPing = new PingSenderFactory(adConfigProvider);

        // tokenProvider and configPing form the two-element token set that tokenCache wraps.
        this.tokenProvider = SynchronizedCache.wrap(new RequestSourceFactory(rtbAuctionSlot, sharedPool, 2));

        SourceSetBuilder tokenBuilder = SourceSet.builder(2, 0);
        tokenBuilder.addElement(configPing);
        tokenBuilder.addElement(tokenProvider);
        SourceSet tokens = tokenBuilder.build();

        this.tokenCache = SynchronizedCache.wrap(new InspectorDataFactory(tokens, 3));

        // A FixedSource over null that fills one argument slot of adFormatRegistry.
        FixedSource emptySource = FixedSource.ofNullable(null);

        // networkDefaults is shared by httpClient and httpRequest. httpClient in turn feeds
        // networkFetcher and cachedClient, which wraps it with a NetworkCacheFactory over
        // clientConfig.
        NetworkContextFactory networkContext = new NetworkContextFactory(parentComponent.applicationContext);
        NetworkDefaultsFactory networkDefaults = new NetworkDefaultsFactory(parentComponent.networkDefaults);
        HttpClientFactory httpClient = new HttpClientFactory(parentComponent.applicationContext, parentComponent.networkSettings, networkDefaults, parentComponent.networkSource, parentComponent.cookieSource);
        NetworkFetcherFactory networkFetcher = new NetworkFetcherFactory(networkContext, httpClient, parentComponent.cookieSource, parentComponent.applicationContext, parentComponent.sdkInfo);
        CachedClientFactory cachedClient = new CachedClientFactory(new NetworkCacheFactory(clientConfig), httpClient);
        NetworkTaskFactory networkTask = new NetworkTaskFactory(parentComponent.applicationContext, settingsProvider, cachedClient, sharedPool, parentComponent.requestQueue, timerProvider, cookieManager, 1);

        // A lazy map with one entry, Network, mapped to networkTask; signalTask takes it.
        LazySourceMapBuilder networkBuilder = LazySourceMap.builder();
        networkBuilder.put("Network", networkTask);
        LazySourceMap networkTasks = networkBuilder.build();

        MetricsLoggerFactory preferenceMetrics = new MetricsLoggerFactory(preferenceLoader, adConfigProvider);

        this.bidTokenSource = SynchronizedCache.wrap(new ViewabilityCheckerFactory(rtbAuctionSlot, sharedPool, 3));

        // Reads four parent values through RootComponent's static accessors and also takes
        // sharedSource. consentSignalsProvider then wraps it with consentStore.
        this.urlBuilder = SynchronizedCache.wrap(new UrlBuilderFactory(parentComponent.applicationContext, settingsProvider,
                RootComponent.sdkInfoOf(parentComponent), RootComponent.uiExecutorOf(parentComponent), RootComponent.sharedSourceOf(parentComponent), RootComponent.settingsSourceOf(parentComponent),
                sharedSource));

        this.consentSignalsProvider = SynchronizedCache.wrap(new ConsentSignalsFactory(consentStore, urlBuilder, 1));

        this.publisherSettings = SynchronizedCache.wrap(new PublisherSettingsFactory(bannerLoader, interstitialLoader, 1));

        TrackingSignalsFactory trackingSignals = new TrackingSignalsFactory(advertisingIdBridge, cacheManager, sharedPool, 1);
        RegistrySignalsFactory registrySignals = new RegistrySignalsFactory(sdkRegistry, 1);
        WebViewPoolFactory networkSignals = new WebViewPoolFactory(networkClientProvider, sharedPool, 2);
        ParserFactory parser = new ParserFactory(RootComponent.appContextOf(parentComponent), RootComponent.parserSourceOf(parentComponent));

        this.postBodyBuilder = SynchronizedCache.wrap(new PostBodyFactory(parser, sharedPool, 2));

        // Six elements and two collections. trackingSignals and registrySignals are the
        // collections, and postBodyBuilder is the last element.
        SourceSetBuilder signalBuilder = SourceSet.builder(6, 2);
        signalBuilder.addElement(preferenceMetrics);
        signalBuilder.addElement(bidTokenSource);
        signalBuilder.addElement(consentSignalsProvider);
        signalBuilder.addElement(publisherSettings);
        signalBuilder.addCollection(trackingSignals);
        signalBuilder.addCollection(registrySignals);
        signalBuilder.addElement(networkSignals);
        signalBuilder.addElement(postBodyBuilder);
        SourceSet signals = signalBuilder.build();

        // signalCollector is shared by signalTask and responsePipeline.
        SignalCollectorFactory signalCollector = new SignalCollectorFactory(signals);
        SignalTaskFactory signalTask = new SignalTaskFactory(networkTasks, signalCollector);

        // loaderTask and requestReader read the same two parent values through
        // RootComponent.appContextOf and loaderSourceOf.
        LoaderTaskFactory loaderTask = new LoaderTaskFactory(new LoaderFactory(new LoaderContextFactory(RootComponent.appContextOf(parentComponent), RootComponent.loaderSourceOf(parentComponent))), adLoader);
        RequestReaderFactory requestReader = new RequestReaderFactory(RootComponent.appContextOf(parentComponent), RootComponent.loaderSourceOf(parentComponent));
        HttpRequestFactory httpRequest = new HttpRequestFactory(RootComponent.appContextOf(parentComponent), RootComponent.networkStackOf(parentComponent), RootComponent.networkConfigOf(parentComponent),
                NetworkTimeouts.INSTANCE, networkDefaults, NetworkModule.INSTANCE, 0);
        // requestPipeline joins requestReader and httpRequest, and responsePipeline takes it along
        // with signalCollector and adLoader.
        RequestPipelineFactory requestPipeline = new RequestPipelineFactory(requestReader, httpRequest);
        ResponsePipelineFactory responsePipeline = new ResponsePipelineFactory(signalCollector, requestPipeline, adLoader, settingsProvider,
                RootComponent.sdkInfoOf(parentComponent), RootComponent.settingsSourceOf(parentComponent), cookieManager, RootComponent.appContextOf(parentComponent));

        // Every one of these thirteen inputs is assigned above, and tokenCache, networkFetcher,
        // adTracker, signalTask and responsePipeline are each built only a few steps earlier.
        this.adFormatRegistry = SynchronizedCache.wrap(new FormatRegistryFactory(requestBuilder, settingsProvider, adLoader, nativeBridge,
                adRendering, tokenCache, emptySource,
                networkFetcher,
                adTracker,
                signalTask,
                deviceInfo, loaderTask, responsePipeline));

        // No other step of the constructor reads the final fields assigned from here to the end.
        // Their order matters only for the sources each one takes.
        this.activityTracker = new AdIdFactory(cacheManager);

        this.crashReporter = new CrashReporterFactory(sdkRegistry, 1);

        this.nonceGenerator = new NonceFactory(adConfigProvider);

        this.adRefreshHandler = new InterstitialLoaderFactory(advertisingIdBridge, cacheManager);

        this.loggerBridge = new LoggerBridgeFactory(sdkRegistry, 1);

        this.deviceStateMonitor = new DeviceStateFactory(bridge);

        this.requestTracker = new RequestTrackerFactory(preferenceLoader, adConfigProvider, 0);

        this.screenStateProvider = SynchronizedCache.wrap(new MetricsLoggerFactory(rtbAuctionSlot, sharedPool, 0));

        this.pingTracker = new PingTrackerFactory(cacheManager);

        this.urlResolverHolder = new UrlResolverFactory(sdkRegistry, 1);

        this.adTimeoutTracker = new TimeoutTrackerFactory(adConfigProvider);

        this.clickTrackerHolder = SynchronizedCache.wrap(new AdViewFactory(rtbAuctionSlot, sharedPool, 1));

        this.eventTracker = new EventTrackerFactory(advertisingIdBridge, cacheManager);

        this.bannerStateHolder = new BannerStateFactory(sdkRegistry, 1);

        this.appStateSetter = new AppStateFactory(sdkRegistry);

        this.lifecycleMonitor = new LifecycleMonitorFactory(sdkRegistry, 0);

        this.networkMonitor = new NetworkMonitorFactory(sdkRegistry, 3);

        this.adSlotSource = SynchronizedCache.wrap(new ConsentSignalsFactory(preferenceLoader, adConfigProvider, 0));

        this.videoEventSource = SynchronizedCache.wrap(new RewardedCallbackFactory(rtbAuctionSlot, sharedPool, 1));

        this.fullscreenSource = SynchronizedCache.wrap(new SdkInfoSourceFactory(bannerLoader, sharedPool, interstitialLoader, 2));

        this.sessionMonitor = new NetworkClientFactory(advertisingIdBridge, cacheManager);

        this.configSyncer = new ConfigSyncFactory(sdkRegistry, 0);

        this.deviceSettings = new DeviceSettingsFactory(sdkRegistry, 1);

        // Reads auctionRunner, which was wrapped much earlier.
        this.sdkInfoSource = SynchronizedCache.wrap(new AuctionResultSourceFactory(auctionRunner, 1));

        // A set with no elements and two collections, built over cacheManager and sdkRegistry;
        // consentSource wraps it.
        SourceSetBuilder consentBuilder = SourceSet.builder(0, 2);
        consentBuilder.addCollection(new ConsentTrackerFactory(cacheManager));
        consentBuilder.addCollection(new ConsentRegistryFactory(sdkRegistry));
        SourceSet consentSources = consentBuilder.build();

        this.consentSource = SynchronizedCache.wrap(new ConsentSourceFactory(consentSources, 1));

        // This factory and most of the following ones take sdkRegistry, with or without a number.
        this.screenSizeProvider = new PreloaderFactory(sdkRegistry, 3);

        this.orientationSource = new OrientationSourceFactory();

        this.audioFocusManager = new AudioFocusFactory(sdkRegistry);

        this.volumeController = new VolumeFactory(sdkRegistry);

        this.displayCutoutHelper = new LoadTrackerFactory(sdkRegistry, 1);

        this.deepLinkHandler = new AdEventSubscriberFactory(networkClientProvider, sharedPool, 2);

        this.deviceLocationProvider = new DeviceLocationFactory(sdkRegistry, 1);

        // A set with no elements and one collection; idleMonitor wraps it.
        SourceSetBuilder idleBuilder = SourceSet.builder(0, 1);
        idleBuilder.addCollection(new IdleSignalFactory(sdkRegistry, 1));
        SourceSet idleSignals = idleBuilder.build();

        this.idleMonitor = SynchronizedCache.wrap(new IdleMonitorFactory(idleSignals, 1));
    }

    // ── Public factory methods ───────────────────────────────────

    /**
     * Creates a {@link BannerAd} bound to this component.
     */
    @Override
    public final BannerAd createBannerAd(
            AdResultHandler resultHandler,
            NonceProvider nonceProvider,
            BannerCallback callback) {
        // self is set to this by its field initializer before the constructor body runs, so both
        // factory methods hand over this same component. A new BannerAd is built on every call.
        return new BannerAd(parentComponent, self, resultHandler, nonceProvider, callback);
    }

    /**
     * Creates an {@link InterstitialAd} bound to this component.
     */
    @Override
    public final InterstitialAd createInterstitialAd(
            AdResultHandler resultHandler,
            NonceProvider nonceProvider,
            InterstitialCallback callback) {
        // Takes the same arguments as createBannerAd apart from the callback type, and builds a
        // new InterstitialAd on every call.
        return new InterstitialAd(parentComponent, self, resultHandler, nonceProvider, callback);
    }

    /**
     * Returns the format registry for this component.
     */
    @Override
    public final FormatRegistry getFormatRegistry() {
        // Casts whatever adFormatRegistry supplies. A value of another type throws
        // ClassCastException here, while a null passes through as null.
        return (FormatRegistry) adFormatRegistry.get();
    }

    /**
     * Returns the response cache for this component.
     */
    @Override
    public final ResponseCache getResponseCache() {
        // Casts the value bidSourceProvider supplies, so it follows the same cast rule as
        // getFormatRegistry.
        return (ResponseCache) bidSourceProvider.get();
    }
}
