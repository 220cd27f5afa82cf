/*
 * Supplies ScreenProcessor instances by delegating to ActivityModule.provideScreenProcessor and
 * rejecting null results. get forwards to the static method, so callers with or without a factory
 * instance share one null check.
 */
package com.qonversion.android.sdk.internal.di.module;

import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor;

import y3.Preconditions;

import y4.Provider;

public final class ActivityModule_ProvideScreenProcessorFactory implements Provider<ScreenProcessor> {
  private final ActivityModule module;

  public ActivityModule_ProvideScreenProcessorFactory(ActivityModule module) {
    this.module = module;
  }

  public static ActivityModule_ProvideScreenProcessorFactory create(ActivityModule module) {
    return new ActivityModule_ProvideScreenProcessorFactory(module);
  }

  public static ScreenProcessor provideScreenProcessor(ActivityModule instance) {
    // A null from the module fails here with this message instead of being passed on.
    return Preconditions.checkNotNull(instance.provideScreenProcessor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScreenProcessor get() {
    return provideScreenProcessor(module);
  }
}
