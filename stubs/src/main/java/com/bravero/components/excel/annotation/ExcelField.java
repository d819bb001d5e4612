// Stand-in for the maker's spreadsheet export library (com.bravero.components.excel), which is not in this repository: a field's column title and position.
package com.bravero.components.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelField {
    String title();

    int column() default 0;
}
