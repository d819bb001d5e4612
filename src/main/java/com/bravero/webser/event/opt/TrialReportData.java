/*
 * Serializable type holding no fields beyond its fixed serialVersionUID.
 */
package com.bravero.webser.event.opt;

import java.io.Serializable;

public class TrialReportData implements Serializable {

    private static final long serialVersionUID = 1L;
}
