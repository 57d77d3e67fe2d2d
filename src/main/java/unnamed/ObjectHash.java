/*
 * Gives an object value identity: it encodes the object with PointerEncoder, wraps it under an
 * "object" key and takes the MD5 of the JSON text, so two instances are equal when their hashes
 * match.
 */
package unnamed;

import com.teltavo.utils.Md5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过编码后 JSON 的 MD5 比较两个 Object
 */
public class ObjectHash {
   private JSONObject json;
   private String hash;

   public ObjectHash(Object obj) throws JSONException {
       json = new JSONObject();
       Object encoded = JsonEncoder.encode(obj, PointerEncoder.getInstance());
       json.put("object", encoded);
       hash = Md5.encode(json.toString());
   }

   @Override
   public boolean equals(Object o) {
       if (o == null || !(o instanceof ObjectHash)) {
           // For null or a non-ObjectHash this falls back to Object's identity comparison.
           return super.equals(o);
       }
       ObjectHash objectHash = (ObjectHash)o;
       return hash.equals(objectHash.hash);
   }

   @Override
   public int hashCode() {
       // Derived from the same MD5 string as equals, so equal instances share a hash code.
       return hash.hashCode();
   }
}
