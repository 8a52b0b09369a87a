/*
 * Holds the resolved colors, click target and image position for a channel view, as an object that
 * only its Builder can create. The builder collects values through chained setters, and build()
 * copies each field into a new instance, so later builder changes leave instances already built
 * untouched. The built object exposes only getters. ProgramChannelView builds one in its
 * constructor and passes it to its item adapter.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.annotation.ColorInt;

import com.fenvitor.player.library.ui.engine.UIObject;

public class ProgramChannelViewParams {

  /**
   * These two names are the only values Builder.setImagePosition accepts.
   */
  enum Position {
    TOP, LEFT
  }

  @ColorInt
  private int channelHeaderColor;
  @ColorInt
  private int channelHeaderTextColor;
  @ColorInt
  private int channelContentTextColor;
  @ColorInt
  private int channelCardBackground;
  @ColorInt
  private int channelCardTextColor;
  @ColorInt
  private int channelButtonTextColor;
  /**
   * Stays 0 unless setProgressColor is called, since unset int fields default to 0.
   */
  @ColorInt
  private int progressColor;
  @ColorInt
  private int accentBackgroundColor;
  @ColorInt
  private int ctaBackgroundColor;

  private UIObject target;
  /**
   * Null if setImagePosition was never called on the builder.
   */
  private Position imagePosition;

  @ColorInt
  public int getChannelHeaderColor() {
    return channelHeaderColor;
  }

  @ColorInt
  public int getChannelHeaderTextColor() {
    return channelHeaderTextColor;
  }

  @ColorInt
  public int getChannelContentTextColor() {
    return channelContentTextColor;
  }

  @ColorInt
  public int getChannelCardBackground() {
    return channelCardBackground;
  }

  @ColorInt
  public int getChannelCardTextColor() {
    return channelCardTextColor;
  }

  @ColorInt
  public int getChannelButtonTextColor() {
    return channelButtonTextColor;
  }

  @ColorInt
  public int getProgressColor() {
    return progressColor;
  }

  @ColorInt
  public int getAccentBackgroundColor() {
    return accentBackgroundColor;
  }

  @ColorInt
  public int getCtaBackgroundColor() {
    return ctaBackgroundColor;
  }

  public UIObject getTarget() {
    return target;
  }

  public Position getImagePosition() {
    return imagePosition;
  }

  /**
   * False both for LEFT and when no position was set.
   */
  public boolean isImagePositionTop() {
    return imagePosition == Position.TOP;
  }

  /**
   * Private, so instances come only from Builder.build().
   */
  private ProgramChannelViewParams() {
  }

  public static class Builder {
    @ColorInt
    private int channelHeaderColor;
    @ColorInt
    private int channelHeaderTextColor;
    @ColorInt
    private int channelContentTextColor;
    @ColorInt
    private int channelCardBackground;
    @ColorInt
    private int channelCardTextColor;
    @ColorInt
    private int channelButtonTextColor;
    @ColorInt
    private int progressColor;
    @ColorInt
    private int accentBackgroundColor;
    @ColorInt
    private int ctaBackgroundColor;

    /**
     * Stored as given, null included. The built object holds the same UIObject reference.
     */
    private UIObject target;
    private Position imagePosition;

    /**
     * Each setter returns this so that calls can be chained, as in ProgramChannelView's
     * constructor.
     */
    public Builder setChannelHeaderColor(@ColorInt int channelHeaderColor) {
      this.channelHeaderColor = channelHeaderColor;
      return this;
    }

    public Builder setChannelHeaderTextColor(@ColorInt int channelHeaderTextColor) {
      this.channelHeaderTextColor = channelHeaderTextColor;
      return this;
    }

    public Builder setChannelContentTextColor(@ColorInt int channelContentTextColor) {
      this.channelContentTextColor = channelContentTextColor;
      return this;
    }

    public Builder setChannelCardBackground(@ColorInt int channelCardBackground) {
      this.channelCardBackground = channelCardBackground;
      return this;
    }

    public Builder setChannelCardTextColor(@ColorInt int channelCardTextColor) {
      this.channelCardTextColor = channelCardTextColor;
      return this;
    }

    public Builder setChannelButtonTextColor(@ColorInt int channelButtonTextColor) {
      this.channelButtonTextColor = channelButtonTextColor;
      return this;
    }

    public Builder setProgressColor(@ColorInt int progressColor) {
      this.progressColor = progressColor;
      return this;
    }

    public Builder setAccentBackgroundColor(@ColorInt int accentBackgroundColor) {
      this.accentBackgroundColor = accentBackgroundColor;
      return this;
    }

    public Builder setCtaBackgroundColor(int ctaBackgroundColor) {
      this.ctaBackgroundColor = ctaBackgroundColor;
      return this;
    }

    public Builder setTarget(UIObject target) {
      this.target = target;
      return this;
    }

    /**
     * Upper-cases the name before Enum.valueOf, so "top" maps to TOP. Any other name throws
     * IllegalArgumentException, and a null name throws NullPointerException.
     */
    public Builder setImagePosition(String imagePosition) {
      this.imagePosition = Position.valueOf(imagePosition.toUpperCase());
      return this;
    }

    /**
     * Copies every builder field, so one builder can produce several independent instances. Fields
     * never set keep Java defaults: 0 for the colors, null for target and position.
     */
    public ProgramChannelViewParams build() {
      ProgramChannelViewParams obj = new ProgramChannelViewParams();
      obj.channelHeaderColor = channelHeaderColor;
      obj.channelHeaderTextColor = channelHeaderTextColor;
      obj.channelContentTextColor = channelContentTextColor;
      obj.channelCardBackground = channelCardBackground;
      obj.channelCardTextColor = channelCardTextColor;
      obj.channelButtonTextColor = channelButtonTextColor;
      obj.progressColor = progressColor;
      obj.accentBackgroundColor = accentBackgroundColor;
      obj.ctaBackgroundColor = ctaBackgroundColor;
      obj.target = target;
      obj.imagePosition = imagePosition;

      return obj;
    }
  }
}
