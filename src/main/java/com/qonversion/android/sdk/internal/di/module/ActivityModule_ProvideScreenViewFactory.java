/*
 * Supplies the screen view by delegating to ActivityModule.provideScreenView and rejecting null
 * results. get forwards to the static method, so both paths share one null check.
 */
package com.qonversion.android.sdk.internal.di.module;

import com.qonversion.android.sdk.automations.mvp.ScreenContract;

import y3.Preconditions;

import y4.Provider;

public final class ActivityModule_ProvideScreenViewFactory implements Provider<ScreenContract.View> {
  private final ActivityModule module;

  public ActivityModule_ProvideScreenViewFactory(ActivityModule module) {
    this.module = module;
  }

  public static ActivityModule_ProvideScreenViewFactory create(ActivityModule module) {
    return new ActivityModule_ProvideScreenViewFactory(module);
  }

  public static ScreenContract.View provideScreenView(ActivityModule instance) {
    // A null view from the module fails here with this message instead of reaching the presenter.
    return Preconditions.checkNotNull(instance.provideScreenView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScreenContract.View get() {
    return provideScreenView(module);
  }
}
