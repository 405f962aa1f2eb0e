package oblafen.callsetup;

/** Listener of phone orientation changes. */
public interface OrientationListener extends VideoInput
  {
  /** Called everytime the orientation changes, to remap images. */
  void onPhoneOrientationChanged(int orientation);
  }
