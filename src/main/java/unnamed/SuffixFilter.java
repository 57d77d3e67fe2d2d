/*
 * Accepts file names that end with the given suffix; FileCache passes separator plus key, so a
 * match covers the whole key.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter{

  final FileCache cache;
  final String suffix;

  SuffixFilter(FileCache cache, String suffix){
    this.cache = cache;
    this.suffix = suffix;
  }

  @Override
  public boolean accept(File dir, String filename) {
    return filename.endsWith(suffix);
  }
}
