package net.bravatec.utils;

import android.widget.ImageView;

import org.holoeverywhere.widget.ProgressBar;

/**
 * Holder of the currently loading image indexes.
 */
public class ImageHolder {
  /**
   * Index the image belongs to; the views are kept alongside it.
   */
  public int position;
  public ImageView image;
  public ProgressBar progress;
}
