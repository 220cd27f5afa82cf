/*
 * Builds the injection graph for ScreenActivity from an ActivityModule and a parent AppComponent.
 * The Builder needs both before build, and the constructor then wraps the module's view and
 * processor factories in DoubleCheck providers. inject fills the activity with the app's
 * automations manager, a new ScreenPresenter made from the app repository and the provided view,
 * and the screen processor, in that order.
 */
package com.qonversion.android.sdk.internal.di.component;

import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor;
import com.qonversion.android.sdk.automations.mvp.ScreenActivity;
import com.qonversion.android.sdk.automations.mvp.ScreenActivity_MembersInjector;
import com.qonversion.android.sdk.automations.mvp.ScreenContract;
import com.qonversion.android.sdk.automations.mvp.ScreenPresenter;
import com.qonversion.android.sdk.internal.di.module.ActivityModule;
import com.qonversion.android.sdk.internal.di.module.ActivityModule_ProvideScreenProcessorFactory;
import com.qonversion.android.sdk.internal.di.module.ActivityModule_ProvideScreenViewFactory;

import y3.DoubleCheck;

import y3.Preconditions;

import y4.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Parent graph; repository and automationsManager are read from it on each injection, not at
   * construction.
   */
  private final AppComponent appComponent;

  private Provider<ScreenContract.View> provideScreenViewProvider;

  private Provider<ScreenProcessor> provideScreenProcessorProvider;

  private DaggerActivityComponent(ActivityModule activityModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    initialize(activityModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private ScreenPresenter getScreenPresenter() {
    // A new presenter is created on every call, so each injected activity gets its own; a null
    // repository from the parent fails with the message shown.
    return new ScreenPresenter(Preconditions.checkNotNull(appComponent.repository(), "Cannot return null from a non-@Nullable component method"), provideScreenViewProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ActivityModule activityModuleParam,
      final AppComponent appComponentParam) {
    // Providers are set up once, during construction, so every inject through this component reads
    // the view and processor through the same wrapped provider.
    this.provideScreenViewProvider = DoubleCheck.provider(ActivityModule_ProvideScreenViewFactory.create(activityModuleParam));
    this.provideScreenProcessorProvider = DoubleCheck.provider(ActivityModule_ProvideScreenProcessorFactory.create(activityModuleParam));
  }

  @SuppressWarnings("unchecked")
  private ScreenActivity injectScreenActivity(ScreenActivity instance) {
    ScreenActivity_MembersInjector.injectAutomationsManager(instance, Preconditions.checkNotNull(appComponent.automationsManager(), "Cannot return null from a non-@Nullable component method"));
    // The view passed to the presenter comes from provideScreenViewProvider, so a null view from
    // the module fails here, before the processor is injected.
    ScreenActivity_MembersInjector.injectPresenter(instance, getScreenPresenter());
    ScreenActivity_MembersInjector.injectScreenProcessor(instance, provideScreenProcessorProvider.get());
    return instance;
  }

  @Override
  public void inject(ScreenActivity screenActivity) {
    injectScreenActivity(screenActivity);
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ActivityComponent build() {
      // Both setters already reject null, and build fails if either one was never called.
      Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerActivityComponent(activityModule, appComponent);
    }
  }
}
