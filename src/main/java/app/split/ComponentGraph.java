package app.split;

import ads.component.AppUpdateManagerFactory;
import ads.component.AssetPackManagerFactory;
import ads.component.HandlerFactory;
import ads.component.ListenerRegistryFactory;
import ads.component.ResourceHandlerFactory;
import ads.component.SaveCallbackFactory;
import ads.component.SessionRegistryFactory;
import ads.component.StorageDirectoryFactory;
import app.splitinstall.ipc.CachingProvider;
import app.splitinstall.ipc.DelegateProvider;
import app.splitinstall.ipc.Provider;

/**
 * Wires the pack dependency graph. Every node is wrapped in CachingProvider, and only the
 * PackManager provider is exposed.
 */
public final class ComponentGraph
{
    public final Provider provider;

    public ComponentGraph(ApplicationModule applicationModule)
    {
        ContextProvider contextSource = new ContextProvider(applicationModule);
        Provider saveCallbackProvider = CachingProvider.wrap(new SaveCallbackFactory(contextSource));
        Provider appDataDirectoryProvider = CachingProvider.wrap(new factories.IndexedFactory(6, contextSource, saveCallbackProvider));
        Provider contextProvider = CachingProvider.wrap(defaults.ContextFactory.INSTANCE);
        Provider executorProvider = CachingProvider.wrap(ListenerRegistryFactory.INSTANCE);
        Provider executorsProvider = CachingProvider.wrap(new ExecutorsFactory(appDataDirectoryProvider, saveCallbackProvider, executorProvider));
        Provider appUpdateManagerProvider = CachingProvider.wrap(new AppUpdateManagerFactory(contextSource, contextProvider, executorsProvider));
        Provider applicationInfoProvider = CachingProvider.wrap(new ApplicationInfoFactory(contextSource));

        // delegates are filled in once the providers that depend on them exist
        DelegateProvider applicationInfoProviderProxy = new DelegateProvider();
        Provider managerProvider = CachingProvider.wrap(singletons.ManagerFactory.INSTANCE);
        Provider sessionStateProvider = CachingProvider.wrap(new SessionRegistryFactory(appDataDirectoryProvider, applicationInfoProviderProxy, contextProvider, managerProvider));

        DelegateProvider executorProxy = new DelegateProvider();
        Provider threadPoolExecutorProvider = CachingProvider.wrap(new ThreadPoolExecutorFactory(appDataDirectoryProvider, applicationInfoProviderProxy, executorProxy, contextProvider, executorsProvider));
        // WrapperProviderFactory and CompositeProviderFactory cast positionally, so
        // appDataDirectoryProvider must yield a PackStorage.
        Provider pairProvider = CachingProvider.wrap(new WrapperProviderFactory(appDataDirectoryProvider));
        Provider handlerProvider = CachingProvider.wrap(new HandlerFactory(appDataDirectoryProvider, 8));

        Provider serviceConnectionProvider = CachingProvider.wrap(
                new ServiceConnectionFactory(appDataDirectoryProvider, applicationInfoProviderProxy,
                        sessionStateProvider, managerProvider, contextProvider, executorProvider, executorsProvider));
        Provider storageDirectoryProvider = CachingProvider.wrap(new StorageDirectoryFactory(2, appDataDirectoryProvider, applicationInfoProviderProxy));
        Provider splitInstallSupervisorProvider = CachingProvider.wrap(
                new SplitInstallSupervisorFactory(appDataDirectoryProvider, applicationInfoProviderProxy, sessionStateProvider, managerProvider, contextProvider));
        Provider resourceProvider = CachingProvider.wrap(new ResourceHandlerFactory(applicationInfoProviderProxy));
        // Argument order matters: sessionStateProvider must yield a SessionRegistry,
        // resourceProvider a ResourceHandler and executorProvider a ListenerRegistry.
        Provider splitValidatorProvider = CachingProvider.wrap(
                new CompositeProviderFactory(sessionStateProvider, appDataDirectoryProvider, resourceProvider, executorProvider));

        Provider asp = CachingProvider.wrap(
                new PackSessionFactory(sessionStateProvider, applicationInfoProviderProxy, threadPoolExecutorProvider, pairProvider, handlerProvider, serviceConnectionProvider, storageDirectoryProvider, splitInstallSupervisorProvider, splitValidatorProvider));
        Provider compatSplitInstallerProvider = CachingProvider.wrap(singletons.CompatSplitInstallerFactory.INSTANCE);
        Provider moduleStorageProvider = CachingProvider.wrap(modules.ModuleStorageFactory.INSTANCE);
        Provider activeSessionHandlerProvider = CachingProvider.wrap(
                new ActiveSessionHandlerFactory(contextSource, sessionStateProvider, asp, applicationInfoProviderProxy, contextProvider, compatSplitInstallerProvider, managerProvider, moduleStorageProvider, executorsProvider));
        // Each delegate is assigned exactly once. A non-null delegate means the graph was wired
        // twice.
        if (executorProxy.delegate != null) {
            throw new IllegalStateException();
        }
        else executorProxy.delegate = activeSessionHandlerProvider;
        // Takes executorProxy only after its delegate is set, though resolution stays deferred
        // until get().
        Provider splitInstallServiceProvider = CachingProvider.wrap(new SplitInstallServiceFactory(applicationInfoProvider, executorProxy, contextProvider, contextSource, saveCallbackProvider, managerProvider, executorsProvider));

        Provider systemSynchronizerProvider = CachingProvider.wrap(
                new SystemSynchronizerFactory(contextSource, appUpdateManagerProvider, splitInstallServiceProvider));
        if (applicationInfoProviderProxy.delegate != null) {
            throw new IllegalStateException();
        }
        else applicationInfoProviderProxy.delegate = systemSynchronizerProvider;

        Provider splitDownloaderProvider = CachingProvider.wrap(
                new factories.SplitDownloaderFactory(contextSource));
        Provider contextPublisherProvider = CachingProvider.wrap(
                new PackSyncerFactory(appDataDirectoryProvider, applicationInfoProviderProxy,
                        executorProxy, splitDownloaderProvider, sessionStateProvider, contextProvider,
                        compatSplitInstallerProvider, managerProvider, executorProvider,
                        executorsProvider));
        CachingProvider.wrap(
                new AssetPackManagerFactory(contextPublisherProvider, contextSource));
        Provider assetPackExtractorV21Provider =
                CachingProvider.wrap(new PackExtractorFactory(contextSource));

        // ContextProviderFactory casts positionally, so contextPublisherProvider must yield a
        // PackSyncer and assetPackExtractorV21Provider a PackExtractor.
        provider = CachingProvider.wrap(new ContextProviderFactory(contextSource, appDataDirectoryProvider,
                contextPublisherProvider, assetPackExtractorV21Provider));

    }
}
