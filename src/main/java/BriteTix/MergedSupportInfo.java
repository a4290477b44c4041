/*
 * Combines two SupportInfo results into one support level and a merged set of partially supported
 * items. The constructor runs combine once. forceNone makes the result None outright. Otherwise
 * the level starts from the second info; if either side is None it becomes Partial or None
 * depending on allowPartial. When the result is Partial, both sides' partial items are appended
 * per clause type, the first info's before the second's. getItems returns null and properties
 * starts empty.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class MergedSupportInfo implements SupportInfo {
   private Hashtable<Object, Object> properties = new Hashtable<>();
   private Hashtable<ClauseType, List<Object>> partialItems = new Hashtable<>();
   private SupportLevel level;
   private boolean allowPartial;
   private boolean forceNone;

   MergedSupportInfo(SupportInfo first, SupportInfo second, boolean allowPartial, boolean forceNone) {
      this.level = SupportLevel.Complete;
      this.allowPartial = allowPartial;
      this.forceNone = forceNone;
      this.combine(first, second);
   }

   private void combine(SupportInfo first, SupportInfo second) {
      if (this.forceNone) {
         this.level = SupportLevel.None;
      } else {
         SupportLevel firstLevel = first.getLevel();
         SupportLevel secondLevel = second.getLevel();
         // The second info's level is the default result; Partial plus Complete is Complete only
         // when the partial side left nothing to the driver.
         this.level = secondLevel;
         if (firstLevel != SupportLevel.None && secondLevel != SupportLevel.None) {
            // For example, first Partial with no items plus second Complete gives Complete, and
            // with items it gives Partial. First Complete plus second Partial stays Partial
            // through the default.
            if (secondLevel == SupportLevel.Complete && firstLevel == SupportLevel.Partial) {
               this.level = first.getPartialItems() == null || first.getPartialItems().isEmpty() ? SupportLevel.Complete : SupportLevel.Partial;
            }
         } else {
            // With one side None, allowPartial decides between handing the rest off as Partial and
            // rejecting the whole thing as None.
            this.level = this.allowPartial ? SupportLevel.Partial : SupportLevel.None;
         }

         if (this.level == SupportLevel.Partial) {
            Hashtable<ClauseType, List<Object>> firstItems = first.getPartialItems();
            Hashtable<ClauseType, List<Object>> secondItems = second.getPartialItems();
            this.mergePartial(firstItems);
            this.mergePartial(secondItems);
         }

      }
   }

   private void mergePartial(Hashtable<ClauseType, List<Object>> items) {
      if (items != null) {
         Iterator<ClauseType> terms = items.keySet().iterator();

         while(terms.hasNext()) {
            ClauseType term = terms.next();
            // Reusing the existing list lets items from both infos build up under one clause type.
            List<Object> merged = this.partialItems.containsKey(term) ? this.partialItems.get(term) : null;
            if (merged == null) {
               merged = new ArrayList<>();
            }

            List<Object> source = items.get(term);
            if (source != null) {
               Iterator<Object> values = source.iterator();

               while(values.hasNext()) {
                  Object value = values.next();
                  merged.add(value);
               }
            }

            // The put runs even when the source list is null, so every clause type present in
            // items gets at least an empty list.
            this.partialItems.put(term, merged);
         }

      }
   }

   @Override
   public SupportLevel getLevel() {
      return this.level;
   }

   @Override
   public List<Object> getItems() {
      return null;
   }

   @Override
   public Hashtable<ClauseType, List<Object>> getPartialItems() {
      return this.partialItems;
   }

   @Override
   public Hashtable<Object, Object> getProperties() {
      return this.properties;
   }
}
