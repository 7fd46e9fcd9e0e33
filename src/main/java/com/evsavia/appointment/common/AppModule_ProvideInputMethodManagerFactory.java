/*
 * Dagger Factory for the InputMethodManager that AppModule.provideInputMethodManager returns.
 */
package com.evsavia.appointment.common;

import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;

public final class AppModule_ProvideInputMethodManagerFactory implements Factory<InputMethodManager> {
  private final AppModule module;

  public AppModule_ProvideInputMethodManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public InputMethodManager get() {
    // The call repeats on each get(); this class holds only the module reference.
    InputMethodManager provided = module.provideInputMethodManager();
    // Because the binding is not declared @Nullable, a null manager fails here with
    // NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<InputMethodManager> create(AppModule module) {
    return new AppModule_ProvideInputMethodManagerFactory(module);
  }
}
