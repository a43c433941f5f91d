package com.cloudgarden.speech;

import java.awt.Component;

/**
 * A component standing for one of the engine's native dialogs: showing it opens that dialog.
 */
class UIWindow extends Component {
  private MSEngine engine;
  private int type;

  public UIWindow(MSEngine engine, int type) {
    this.engine = engine;
    this.type = type;
  }

  /** Opens the native dialog; it returns when the dialog is closed. */
  public void show() {
    engine.displayUI(type);
  }
}
