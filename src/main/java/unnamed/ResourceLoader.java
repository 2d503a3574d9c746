/*
 * Shared helper that opens classpath resources relative to this class and reads the device
 * platform property.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceLoader {
   private static ResourceLoader instance = new ResourceLoader();

   public static ResourceLoader getInstance() {
      return instance;
   }

   public final InputStream getResource(String path) {
      return this.getClass().getResourceAsStream(path);
   }

   public static String getPlatform() {
      String info = null;

      try {
         info = System.getProperty("microedition.platform");
      } catch (Exception e) {
      }

      // A missing property and a failed read both end here, so callers never get null.
      if (info == null) {
         info = "";
      }

      return info;
   }
}
