package com.cloudgarden.speech;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.speech.EngineProperties;

/**
 * Base of the synthesizer and recognizer properties. It keeps the property change listeners and
 * gives the engine's native dialogs as components.
 */
public class CGEngineProperties implements EngineProperties {
  protected MSEngine engine;
  protected Vector propertyChangeListeners = new Vector();
  private static boolean fixForInfovox330 = false;

  public CGEngineProperties(MSEngine engine) {
    this.engine = engine;
  }

  /**
   * Telia's Infovox 330 engines report word positions in their own way; while this is true
   * the synthesizer corrects them.
   */
  public static boolean useFixForInfovox330() {
    return fixForInfovox330;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if (!propertyChangeListeners.contains(listener))
      propertyChangeListeners.addElement(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeListeners.removeElement(listener);
  }

  /** The base engine keeps no property values of its own, so there is nothing to reset. */
  public void reset() {
  }

  /** The first native dialog that the engine has, or null when it has none. */
  public Component getControlComponent() {
    for (int type = 0; type <= 4; type++) {
      Component comp = getControlComponent(type);
      if (comp != null)
        return comp;
    }
    return null;
  }

  /**
   * A component that opens the engine's native dialog of this type when it is shown, or null
   * when the engine does not have that dialog.
   */
  public Component getControlComponent(int type) {
    if (!engine.uiAvailable(type))
      return null;
    return new UIWindow(engine, type);
  }
}
