/*
 * Narrows the return type of two RequestOptions methods by casting, so chained calls keep the
 * GlideOptions type; the casts hold because the superclass returns this instance or a clone of it.
 */
package com.sx.sxmvapp.module;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} type GlideRequests keeps as its defaults; apply and clone keep the
 * GlideOptions type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  @Override
  @NonNull
  @CheckResult
  public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
    return (GlideOptions) super.apply(options);
  }

  @Override
  @CheckResult
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }
}
