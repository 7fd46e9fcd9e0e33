/*
 * Dagger Factory that returns the JSONSerializer built or held by AppModule.provideJSONSerializer.
 */
package com.evsavia.appointment.common;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.internal.Factory;

public final class AppModule_ProvideJSONSerializerFactory implements Factory<JSONSerializer> {
  private final AppModule module;

  public AppModule_ProvideJSONSerializerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public JSONSerializer get() {
    // Each get() goes back to the module; nothing is stored here.
    JSONSerializer provided = module.provideJSONSerializer();
    // A null serializer raises NullPointerException instead of being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<JSONSerializer> create(AppModule module) {
    return new AppModule_ProvideJSONSerializerFactory(module);
  }
}
