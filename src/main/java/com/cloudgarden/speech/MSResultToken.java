/*
 * A result token whose written and spoken text both equal the constructor text. Capitalization and
 * spacing hints and start and end times are always 0. The position is set and read only by package
 * code.
 */
package com.cloudgarden.speech;

import javax.speech.recognition.Result;
import javax.speech.recognition.ResultToken;

class MSResultToken implements ResultToken {
  private String spokenText;
  private String writtenText;
  private Result res;
  private int position;
  protected MSResultToken(String text, Result result) {
    writtenText = text;
    spokenText = text;
    res = result;
  }
  void setPosition(int pos) {
    this.position = pos;
  }
  int getPosition() {
    return position;
  }
  public int getCapitalizationHint() {
    return 0;
  }
  public long getEndTime() {
    return 0;
  }
  public Result getResult() {
    return res;
  }
  public int getSpacingHint() {
    return 0;
  }
  public String getSpokenText() {
    return spokenText;
  }
  public long getStartTime() {
    return 0;
  }
  public String getWrittenText() {
    return writtenText;
  }
}
