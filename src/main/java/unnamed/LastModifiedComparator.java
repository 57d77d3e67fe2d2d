/*
 * Orders files oldest-modified first and breaks ties by name, so the order is total and
 * repeatable. FileCache uses it to choose files for eviction and for getOldestFiles.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator<File>{
  final FileCache cache;

  LastModifiedComparator(FileCache cache){
    this.cache = cache;
  }

  @Override
  public int compare(File f1, File f2){
    return compareFiles(f1, f2);
  }

  public int compareFiles(File f1, File f2) {
    int order = Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
    if (order == 0) {
      order = f1.getName().compareTo(f2.getName());
    }
    return order;
  }
}
