// Stand-in for the maker's spreadsheet export library (com.bravero.components.excel), which is not in this repository: marks a class whose fields are exported as a spreadsheet row.
package com.bravero.components.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExcelEntity {
}
