package config;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ObjectEncoder;

/** Registry of encoders per {@link Class}. */
public interface ConfigBuilder<T extends ConfigBuilder<T>> {

  /** Registers {@code encoder} for {@code clazz}. */
  @NonNull
  <U> T registerEncoder(@NonNull Class<U> clazz, @NonNull ObjectEncoder<? super U> encoder);

  /** Registers {@code dataEncoder} for {@code clazz}. */
  @NonNull
  <U> T registerDataEncoder(
      @NonNull Class<U> clazz, @NonNull ValueEncoder<? super U> dataEncoder);
}
