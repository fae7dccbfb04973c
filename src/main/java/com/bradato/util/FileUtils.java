package com.bradato.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {

  private FileUtils() {
  }

  /**
   * Creates the directory and its parents unless it exists.
   *
   * @throws IOException when it can't be created
   */
  public static void createDirectory(final File dir) throws IOException {
    // Checked again after mkdirs, which returns false when another process created the directory
    // meanwhile.
    if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
      throw new IOException("Could not create directory " + dir);
    }
  }
}
