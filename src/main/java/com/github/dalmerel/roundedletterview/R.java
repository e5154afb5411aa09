package com.github.dalmerel.roundedletterview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int rlv_backgroundColorValue = 2130903572;
    public static final int rlv_titleColor = 2130903573;
    public static final int rlv_titleSize = 2130903574;
    public static final int rlv_titleText = 2130903575;

    private attr() {}
  }

  public static final class styleable {
    public static final int RoundedLetterView_rlv_backgroundColorValue = 0;
    public static final int RoundedLetterView_rlv_titleColor = 1;
    public static final int RoundedLetterView_rlv_titleSize = 2;
    public static final int RoundedLetterView_rlv_titleText = 3;
    public static final int[] RoundedLetterView = {
      0x7f030214, 0x7f030215, 0x7f030216, 0x7f030217
    };

    private styleable() {}
  }
}
