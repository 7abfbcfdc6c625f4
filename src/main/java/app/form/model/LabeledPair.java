/*
 * Pairs two strings and shows the first value followed by the second in parentheses.
 */
package app.form.model;

import app.signature.Pair;

public class LabeledPair extends Pair<String,String> {
   public LabeledPair(String id, String label) {
      super(id, label);
   }

   @Override
   public String toString() {
      // For id 7 and label Name this gives 7 (Name).
      return String.format("%1$s (%2$s)", first, second);
   }
}
