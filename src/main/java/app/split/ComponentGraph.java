/*
 * Wires the split-install and asset-pack objects into one graph of providers, each factory wrapped
 * by CachingProvider.wrap and fed the providers it needs. The graph has two dependency cycles. In
 * the first, the system synchronizer needs the split-install service, which needs the active
 * session handler, which needs the session registry, which needs the synchronizer. In the second,
 * the active session handler needs the pack session, whose thread pool executor needs the handler
 * again. Both cycles are broken by DelegateProvider objects that are handed out first and given
 * their real delegate later, and both delegates are assigned before the constructor returns.
 */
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

public final class ComponentGraph
{
    /**
     * Top of the graph: yields the PackManager that ContextProviderFactory assembles from the
     * context, storage, pack syncer and extractor.
     */
    public final Provider provider;

    public ComponentGraph(ApplicationModule applicationModule)
    {
        // contextSource is kept as a ContextProvider rather than only a Provider, since
        // ContextProviderFactory reads its context directly through getContext.
        ContextProvider contextSource = new ContextProvider(applicationModule);
        Provider saveCallbackProvider = CachingProvider.wrap(new SaveCallbackFactory(contextSource));
        Provider storageProvider = CachingProvider.wrap(new factories.IndexedFactory(6, contextSource, saveCallbackProvider));
        Provider contextProvider = CachingProvider.wrap(defaults.ContextFactory.INSTANCE);
        Provider listenerRegistryProvider = CachingProvider.wrap(ListenerRegistryFactory.INSTANCE);
        Provider executorsProvider = CachingProvider.wrap(new ExecutorsFactory(storageProvider, saveCallbackProvider, listenerRegistryProvider));
        Provider appUpdateManagerProvider = CachingProvider.wrap(new AppUpdateManagerFactory(contextSource, contextProvider, executorsProvider));
        Provider applicationInfoProvider = CachingProvider.wrap(new ApplicationInfoFactory(contextSource));

        // delegates are filled in once the providers that depend on them exist
        DelegateProvider systemSynchronizerProxy = new DelegateProvider();
        Provider managerProvider = CachingProvider.wrap(singletons.ManagerFactory.INSTANCE);
        // The session registry already depends on the synchronizer through the proxy, which closes
        // the first cycle.
        Provider sessionRegistryProvider = CachingProvider.wrap(new SessionRegistryFactory(storageProvider, systemSynchronizerProxy, contextProvider, managerProvider));

        DelegateProvider activeSessionHandlerProxy = new DelegateProvider();
        // The thread pool executor reaches the active session handler only through
        // activeSessionHandlerProxy, since that handler's own factory needs packSessionProvider,
        // which is built from this one.
        Provider threadPoolExecutorProvider = CachingProvider.wrap(new ThreadPoolExecutorFactory(storageProvider, systemSynchronizerProxy, activeSessionHandlerProxy, contextProvider, executorsProvider));
        // WrapperProviderFactory and CompositeProviderFactory cast positionally, so
        // storageProvider must yield a PackStorage.
        Provider storageWrapperProvider = CachingProvider.wrap(new WrapperProviderFactory(storageProvider));
        Provider handlerProvider = CachingProvider.wrap(new HandlerFactory(storageProvider, 8));

        Provider serviceConnectionProvider = CachingProvider.wrap(
                new ServiceConnectionFactory(storageProvider, systemSynchronizerProxy,
                        sessionRegistryProvider, managerProvider, contextProvider, listenerRegistryProvider, executorsProvider));
        Provider storageDirectoryProvider = CachingProvider.wrap(new StorageDirectoryFactory(2, storageProvider, systemSynchronizerProxy));
        Provider splitInstallSupervisorProvider = CachingProvider.wrap(
                new SplitInstallSupervisorFactory(storageProvider, systemSynchronizerProxy, sessionRegistryProvider, managerProvider, contextProvider));
        Provider resourceProvider = CachingProvider.wrap(new ResourceHandlerFactory(systemSynchronizerProxy));
        // Argument order matters: sessionRegistryProvider must yield a SessionRegistry,
        // resourceProvider a ResourceHandler and listenerRegistryProvider a ListenerRegistry.
        Provider splitValidatorProvider = CachingProvider.wrap(
                new CompositeProviderFactory(sessionRegistryProvider, storageProvider, resourceProvider, listenerRegistryProvider));

        // PackSessionFactory takes the largest set of inputs, including the executor built on
        // activeSessionHandlerProxy, which is how the second cycle forms.
        Provider packSessionProvider = CachingProvider.wrap(
                new PackSessionFactory(sessionRegistryProvider, systemSynchronizerProxy, threadPoolExecutorProvider, storageWrapperProvider, handlerProvider, serviceConnectionProvider, storageDirectoryProvider, splitInstallSupervisorProvider, splitValidatorProvider));
        Provider compatSplitInstallerProvider = CachingProvider.wrap(singletons.CompatSplitInstallerFactory.INSTANCE);
        Provider moduleStorageProvider = CachingProvider.wrap(modules.ModuleStorageFactory.INSTANCE);
        Provider activeSessionHandlerProvider = CachingProvider.wrap(
                new ActiveSessionHandlerFactory(contextSource, sessionRegistryProvider, packSessionProvider, systemSynchronizerProxy, contextProvider, compatSplitInstallerProvider, managerProvider, moduleStorageProvider, executorsProvider));
        // Each proxy takes exactly one delegate; a second assignment throws IllegalStateException,
        // so this block must run only once per proxy.
        if (activeSessionHandlerProxy.delegate != null) {
            throw new IllegalStateException();
        }
        else activeSessionHandlerProxy.delegate = activeSessionHandlerProvider;
        // Takes activeSessionHandlerProxy only after its delegate is set, though resolution stays deferred
        // until get().
        Provider splitInstallServiceProvider = CachingProvider.wrap(new SplitInstallServiceFactory(applicationInfoProvider, activeSessionHandlerProxy, contextProvider, contextSource, saveCallbackProvider, managerProvider, executorsProvider));

        // Built only after activeSessionHandlerProxy is filled, because
        // splitInstallServiceProvider sits between the synchronizer and the active session
        // handler.
        Provider systemSynchronizerProvider = CachingProvider.wrap(
                new SystemSynchronizerFactory(contextSource, appUpdateManagerProvider, splitInstallServiceProvider));
        // From here the synchronizer proxy resolves to systemSynchronizerProvider for the session
        // registry, executor, service connection, supervisor, storage directory and resource
        // factories that captured it earlier.
        if (systemSynchronizerProxy.delegate != null) {
            throw new IllegalStateException();
        }
        else systemSynchronizerProxy.delegate = systemSynchronizerProvider;

        Provider splitDownloaderProvider = CachingProvider.wrap(
                new factories.SplitDownloaderFactory(contextSource));
        // PackSyncerFactory receives both proxies, both already set, plus the split downloader and
        // shared providers; its result also feeds AssetPackManagerFactory and the final provider.
        Provider packSyncerProvider = CachingProvider.wrap(
                new PackSyncerFactory(storageProvider, systemSynchronizerProxy,
                        activeSessionHandlerProxy, splitDownloaderProvider, sessionRegistryProvider, contextProvider,
                        compatSplitInstallerProvider, managerProvider, listenerRegistryProvider,
                        executorsProvider));
        CachingProvider.wrap(
                new AssetPackManagerFactory(packSyncerProvider, contextSource));
        Provider assetPackExtractorV21Provider =
                CachingProvider.wrap(new PackExtractorFactory(contextSource));

        // ContextProviderFactory casts positionally, so packSyncerProvider must yield a
        // PackSyncer and assetPackExtractorV21Provider a PackExtractor.
        provider = CachingProvider.wrap(new ContextProviderFactory(contextSource, storageProvider,
                packSyncerProvider, assetPackExtractorV21Provider));

    }
}
