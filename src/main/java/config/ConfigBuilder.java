package config;

import b.m0_2;

import com.google.firebase.encoders.d_2;
import com.google.firebase.encoders.f_2;

/** Registry of encoders per {@link Class}. */
public interface ConfigBuilder<T extends ConfigBuilder<T>> {

  /** Registers {@code encoder} for {@code clazz}. */
  @m0_2
  <U> T registerEncoder(@m0_2 Class<U> clazz, @m0_2 f_2<? super U> encoder);

  /** Registers {@code dataEncoder} for {@code clazz}. */
  @m0_2
  <U> T registerDataEncoder(
      @m0_2 Class<U> clazz, @m0_2 d_2<? super U> dataEncoder);
}
