package config;

import androidx.annotation.NonNull;

/**
 * Extension point that receives a {@link ConfigBuilder} to register encoders on.
 */
public interface Configurator {

  /**
   * Called with the builder that encoders are registered on.
   */
  void configure(@NonNull ConfigBuilder<?> encoderConfig);
}
