package BriteTix;

import java.text.Collator;

/** What a function sees of the statement evaluating it: text comparison and the settings of the result. */
public class EvalContext implements FunctionContext, ModelContext, EvaluationContext {
    private final boolean caseSensitive;
    private final EvalSettings settings;
    private final java.util.List<Slot> slots = new java.util.ArrayList<>();

    public EvalContext(boolean caseSensitive, EvalSettings settings) {
        this.caseSensitive = caseSensitive;
        this.settings = settings;
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public boolean isCaseInsensitive() {
        return !caseSensitive;
    }

    /** The collator text is compared with: null compares exactly, else case is ignored. */
    public Collator getCollator() {
        if (caseSensitive) {
            return null;
        }
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        return collator;
    }

    public EvalSettings getSettings() {
        return settings;
    }

    @Override
    public Slot getSlot(int index) {
        while (slots.size() <= index) {
            slots.add(new Slot());
        }
        return slots.get(index);
    }
}
