/*
 * Holds what a list dialog shows: a title, a cancel flag, and parallel arrays in which types[i] is
 * the type reported for row values[i]. It is built only through Builder, whose chained setters
 * fill the fields that build passes to the private constructor. Fields left unset stay null or
 * false. The arrays are stored and returned as the same references that were passed in.
 */
package com.dw.btime.view.dialog.v2;

/**
 * What a list dialog shows: an optional title and rows, each row with the type reported when it
 * is tapped.
 */
public class ListDialogConfig {
    private final String title;
    private final boolean canCancel;
    /**
     * This is read by index alongside values; it may be shorter than values or null.
     */
    private final int[] types;
    private final String[] values;

    private ListDialogConfig(Builder builder) {
        this.title = builder.title;
        this.canCancel = builder.canCancel;
        this.types = builder.types;
        this.values = builder.values;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public int[] getTypes() {
        return types;
    }

    public String[] getValues() {
        return values;
    }

    public static class Builder {
        private String title;
        private boolean canCancel;
        private int[] types;
        private String[] values;

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        /**
         * The varargs form accepts either an array or a list of ints; calling it with no arguments
         * stores an empty array.
         */
        public Builder withTypes(int... types) {
            this.types = types;
            return this;
        }

        public Builder withValues(String... values) {
            this.values = values;
            return this;
        }

        public ListDialogConfig build() {
            return new ListDialogConfig(this);
        }
    }
}
