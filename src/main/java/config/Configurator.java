package config;

import b.m0_2;

/**
 * Extension point that receives a {@link ConfigBuilder} to register encoders on.
 */
public interface Configurator {

  /**
   * Called with the builder that encoders are registered on.
   */
  void configure(@m0_2 ConfigBuilder<?> encoderConfig);
}
