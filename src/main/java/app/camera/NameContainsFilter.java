/*
 * Accepts a directory entry only when its name contains the stored fragment as a case-sensitive
 * substring.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 名前フィルタ
 */
public final class NameContainsFilter implements FilenameFilter {
  public final String fragment;

  public NameContainsFilter(final String fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean accept(File dir, String name) {
    return name.indexOf(fragment)!=-1;
  }
}
